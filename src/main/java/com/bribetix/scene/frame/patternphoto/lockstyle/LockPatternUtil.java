/*
 * Keeps three hashed secrets, a gesture, a password and a backup password, as gesture.key,
 * password.key and backup.key in the app data directory, and checks input against them. The first
 * instance fixes the paths in static fields and reads each file's length into an is-set flag. It
 * also starts a FileObserver on the directory, so later writes, renames, creations and deletions
 * refresh those flags. Gestures are stored one byte per cell (row*3+column) and hashed with SHA-1,
 * while passwords become the uppercase hex of their SHA-1 followed by their MD5. Verification
 * accepts any input when the file is empty, missing or unreadable.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.content.Context;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.bribetix.scene.frame.patternphoto.util.PatternCell;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utilities for the lock pattern and its settings.
 */
public class LockPatternUtil {
    /**
     * Set once by the first constructor call and shared by every instance.
     */
    private static String gesturePath;
    private static String passwordPath;
    private static String backupPath;

    /**
     * Written from the observer's thread and read by callers on other threads; true means the
     * matching file is non-empty.
     */
    private static final AtomicBoolean hasGesture = new AtomicBoolean(false);
    private static final AtomicBoolean hasPassword = new AtomicBoolean(false);
    private static final AtomicBoolean hasBackup = new AtomicBoolean(false);

    /**
     * Held in a static field so the watcher stays referenced after the constructor returns.
     */
    private static FileObserver fileObserver;

    private static class LockFileObserver extends FileObserver {

        public LockFileObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            // path is the file name relative to the watched directory. A deleted file reports
            // length 0, so a DELETE event clears its flag the same way.
            if (("gesture.key".equals(path))) {
                Log.d("LockPatternUtil", "lock pattern file changed");
                LockPatternUtil.hasGesture.set(new File(gesturePath).length() > 0);
            } else if ("password.key".equals(path)) {
                Log.d("LockPatternUtil", "lock password file changed");
                LockPatternUtil.hasPassword.set(new File(passwordPath).length() > 0);
            } else if ("backup.key".equals(path)) {
                Log.d("LockPatternUtil", "lock backup file changed");
                LockPatternUtil.hasBackup.set(new File(backupPath).length() > 0);
            }
        }
    }

    public LockPatternUtil(Context context) {
        // Only the first instance sets up the paths, flags and observer; later instances reuse
        // them even when built with another Context.
        if (gesturePath == null) {
            String base = context.getApplicationInfo().dataDir + File.separator;
            gesturePath = base + "gesture.key";
            passwordPath = base + "password.key";
            backupPath = base + "backup.key";
            hasGesture.set(new File(gesturePath).length() > 0);
            hasPassword.set(new File(passwordPath).length() > 0);
            hasBackup.set(new File(backupPath).length() > 0);

            // Watch the data directory so the "is set" flags follow changes to the key files
            fileObserver = new LockFileObserver(base, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO
                    | FileObserver.CREATE | FileObserver.DELETE);
            fileObserver.startWatching();
        }
    }

    public boolean verifyGesture(List<PatternCell> patternCells) {
        try {
            RandomAccessFile raf = new RandomAccessFile(gesturePath, "r");
            byte[] stored = new byte[(int) raf.length()];
            int got = raf.read(stored, 0, stored.length);
            raf.close();
            // An empty gesture file means no gesture is set, and then any pattern passes; the same
            // holds when the file is missing or the read fails.
            if (got <= 0) {
                return true;
            }
            // The stored bytes are the 20-byte SHA-1 of the cell bytes written by writeGesture.
            return Arrays.equals(stored, hashCells(patternCells));
        } catch (FileNotFoundException fnfe) {
            return true;
        } catch (IOException ioe) {
            return true;
        }
    }

    public boolean verifyPassword(String password) {
        try {
            RandomAccessFile raf1 = new RandomAccessFile(passwordPath, "r");
            byte[] stored1 = new byte[(int) raf1.length()];
            int got1 = raf1.read(stored1, 0, stored1.length);
            raf1.close();
            // Same rule as verifyGesture: if password.key is empty, missing or unreadable, any
            // input is accepted.
            if (got1 <= 0) {
                return true;
            }
            // Compared against the 72-byte hex form from hashString. A null password hashes to
            // null, so it never equals a non-empty file.
            return Arrays.equals(stored1, hashString(password));
        } catch (FileNotFoundException fnfe) {
            return true;
        } catch (IOException ioe) {
            return true;
        }
    }

    public boolean verifyBackup(String password) {
        try {
            RandomAccessFile raf2 = new RandomAccessFile(backupPath, "r");
            byte[] stored2 = new byte[(int) raf2.length()];
            int got2 = raf2.read(stored2, 0, stored2.length);
            raf2.close();
            // backup.key follows the same rules as password.key.
            if (got2 <= 0) {
                return true;
            }
            return Arrays.equals(stored2, hashString(password));
        } catch (FileNotFoundException fnfe) {
            return true;
        } catch (IOException ioe) {
            return true;
        }
    }

    /**
     * Deserialize a pattern.
     *
     * @param string The pattern serialized with {@link #cellsToString(java.util.List)}
     * @return The pattern.
     */
    public static List<PatternCell> stringToCells(String string) {
        List<PatternCell> patternCells = new ArrayList<PatternCell>();
        if (!TextUtils.isEmpty(string)) {
            byte[] bytes = string.getBytes();
            for (int i = 0; i < bytes.length; ++i) {
                byte b = bytes[i];
                // Each character's byte is a cell index: 5 gives row 1, column 2, and 7 gives row
                // 2, column 1. Null or empty input gives an empty list.
                patternCells.add(PatternCell.of(b / 3, b % 3));
            }
        }
        return patternCells;
    }

    /**
     * Serialize a pattern.
     *
     * @param patternCells The pattern.
     * @return The pattern in string form.
     */
    public static String cellsToString(List<PatternCell> patternCells) {
        if (patternCells == null) {
            return "";
        }
        final int patternSize = patternCells.size();

        byte[] bytes = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            PatternCell cell = patternCells.get(i);
            // The cell index is row*3+column, so a 3x3 grid maps to 0 to 8 and row 1, column 2
            // becomes 5. It round-trips through stringToCells only while row and column stay
            // within 0 to 2.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(bytes);
    }

    /**
     * Serialize a pattern and hash it with SHA-1.
     *
     * @param patternCells The pattern.
     * @return The hashed pattern in byte array form.
     */
    public static byte[] hashCells(List<PatternCell> patternCells) {
        if (patternCells == null) {
            return null;
        }
        final int patternSize = patternCells.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            PatternCell cell = patternCells.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            // SHA-1 gives 20 bytes; if that algorithm is missing, the raw cell bytes are returned
            // unhashed.
            return MessageDigest.getInstance("SHA-1").digest(res);
        } catch (NoSuchAlgorithmException nsa) {
            return res;
        }
    }

    /**
     * @return Whether the user stored a pattern.
     */
    public boolean isGestureSet() {
        return hasGesture.get();
    }

    public boolean isPasswordSet() {
        return hasPassword.get();
    }

    /**
     * Save a pattern.
     *
     * @param pattern The pattern to hash.
     */
    public void saveGesture(List<PatternCell> pattern) {
        writeGesture(pattern, false);
    }

    /**
     * Save a pattern.
     *
     * @param pattern The pattern to save.
     */
    public void writeGesture(final List<PatternCell> pattern, boolean isFallback) {
        final byte[] hash = hashCells(pattern);

        try {
            RandomAccessFile raf = new RandomAccessFile(gesturePath, "rw");
            // A null pattern truncates the file to zero bytes. Once the observer sees the write,
            // isGestureSet turns false and verifyGesture accepts any pattern. Otherwise the 20
            // hash bytes are written from offset 0.
            if (pattern == null) {
                raf.setLength(0);
            } else {
                raf.write(hash, 0, hash.length);
            }
            raf.close();
        } catch (FileNotFoundException fnfe) {
            Log.e("LockPatternUtil", "Unable to save lock pattern to " + gesturePath);
        } catch (IOException ioe) {
            Log.e("LockPatternUtil", "Unable to save lock pattern to " + gesturePath);
        }
    }

    public void savePassword(final String password, int i) {
        final byte[] hash = hashString(password);

        try {
            RandomAccessFile raf1 = new RandomAccessFile(passwordPath, "rw");
            // Same scheme for the password: null empties password.key, and anything else writes
            // the 72 hash bytes.
            if (password == null) {
                raf1.setLength(0);
            } else {
                raf1.write(hash, 0, hash.length);
            }
            raf1.close();
        } catch (FileNotFoundException fnfe) {
            Log.e("LockPatternUtil", "Unable to save lock pattern to " + passwordPath);
        } catch (IOException ioe) {
            Log.e("LockPatternUtil", "Unable to save lock pattern to " + passwordPath);
        }
    }

    public void saveBackup(final String password) {
        final byte[] hash = hashString(password);

        try {
            RandomAccessFile raf2 = new RandomAccessFile(backupPath, "rw");
            // The backup password uses the same scheme in backup.key.
            if (password == null) {
                raf2.setLength(0);
            } else {
                raf2.write(hash, 0, hash.length);
            }
            raf2.close();
        } catch (FileNotFoundException fnfe) {
            Log.e("LockPatternUtil", "Unable to save lock pattern to " + backupPath);
        } catch (IOException ioe) {
            Log.e("LockPatternUtil", "Unable to save lock pattern to " + backupPath);
        }
    }

    public byte[] hashString(String string) {
        if (string == null) {
            return null;
        }
        // Tracks which digest is being requested, so the warning can name the one that was
        // missing.
        String algo = null;

        try {
            final byte[] bytes = string.getBytes();
            algo = "SHA-1";
            byte[] hash = java.security.MessageDigest.getInstance(algo).digest(bytes);
            algo = "MD5";
            byte[] hasht = java.security.MessageDigest.getInstance(algo).digest(bytes);

            // SHA-1 gives 40 hex characters and MD5 gives 32, so a non-null input always yields 72
            // ASCII bytes.
            return (bytesToHex(hash) + bytesToHex(hasht)).getBytes();

        } catch (NoSuchAlgorithmException nsa) {
            Log.w("LockPatternUtil", "Failed to encode string because of missing algorithm: "
                    + algo);
            return null;
        }
    }

    private static String bytesToHex(byte[] bytes) {
        String hashstring = "";
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first, then low. Masking with 0x0f undoes sign extension: byte 0xA7
            // (-89) >> 4 is -6, and -6 & 0x0f is 10, giving 'A'; the low nibble 7 then gives '7'.
            hashstring += "0123456789ABCDEF".charAt((bytes[i] >> 4) & 0x0f);
            hashstring += "0123456789ABCDEF".charAt(bytes[i] & 0x0f);
        }
        return hashstring;
    }
}
