package com.bribetix.scene.frame.patternphoto.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File copies and reads used by the wallpaper, style and crop code. */
public class FileUtils {

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    /** Writes in to the file at path and closes both. */
    public static void copyStreamToFile(InputStream in, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            copyStream(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /** The file's text as UTF-8. */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Deletes the files directly in dir; folders are kept. */
    public static void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    /** Copies the files of from whose names start with prefix into to, skipping those already there. */
    public static void copyFiles(String from, String to, String prefix) throws IOException {
        File[] files = new File(from).listFiles();
        if (files == null) {
            return;
        }
        new File(to).mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isFile() && file.getName().startsWith(prefix) && !target.exists()) {
                copyStreamToFile(new FileInputStream(file), target.getPath());
            }
        }
    }
}
