/*
 * Extracts every entry of a zip file under location and returns the absolute path of the first
 * directory entry met, or null if there is none. Each entry name is checked to resolve inside
 * location before that entry is written. Directories are made with mkdir, and files go through
 * createFileWithDirs, which creates missing parents. Directory paths are built by string
 * concatenation, so location is expected to end with a separator.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
    public static String unzip(String zipFile, String location) throws Exception {
        int size;
        String rootPath = null;
        int BUFFER = 1024;
        InputStream is;
        String filename;

        ZipFile zipFileH = new ZipFile(zipFile);
        Enumeration<? extends ZipEntry> entrys = zipFileH.entries();
        ZipEntry ze = null;
        byte[] buffer = new byte[BUFFER];
        while (entrys.hasMoreElements()) {
            ze = entrys.nextElement();
            filename = ze.getName();
            checkEntryInside(location, filename);

            // Need to create directories if not exists, or
            // it will generate an Exception...
            if (ze.isDirectory()) {
                //解压目录一定要用location，因为有可能解压的文件在子目录，
                // 如果用rootpath的话，改变rootpath会影响还没有解压的文件
                File fmd = new File(location + filename);
                fmd.mkdir();
                if(TextUtils.isEmpty(rootPath)) {
                    rootPath = fmd.getAbsolutePath();
                }
                continue;
            }
            OutputStream fout = new BufferedOutputStream(new FileOutputStream(createFileWithDirs(location, filename)));
            is = new BufferedInputStream(zipFileH.getInputStream(ze));
            while((size = is.read(buffer, 0, buffer.length)) != -1) {
                fout.write(buffer, 0, size);
            }
            is.close();
            fout.close();
        }

        zipFileH.close();
        return rootPath;
    }

    /**
     * Canonical paths resolve ".." and links, so location /data/x with entry ../y resolves to
     * /data/y and throws. Appending the separator stops a sibling such as /data/xy from passing
     * the prefix test.
     */
    private static void checkEntryInside(String location, String entryName) throws IOException {
        File base = new File(location).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Splits on "/" and creates every parent directory: base /out with a/b/c.txt creates /out/a/b
     * and returns /out/a/b/c.txt, while a single-segment name creates nothing.
     */
    public static File createFileWithDirs(String base, String path) {
        String[] fullPath = path.split("/");
        File file = new File(base);
        if (fullPath.length > 1) {
            for (int i = 0; i < fullPath.length - 1; i++) {
                file = new File(file, fullPath[i]);
            }
            if (!file.exists()) file.mkdirs();
        }
        return new File(file, fullPath[fullPath.length - 1]);
    }
}
