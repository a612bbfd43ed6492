package com.bribetix.scene.frame.patternphoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private File zip(String... names) throws IOException {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void unzipsFoldersAndFilesAndReturnsTheFirstFolder() throws Exception {
        File out = folder.newFolder("style");
        String root = ZipUtils.unzip(zip("theme/", "theme/conf.json", "theme/a/b.svg").getPath(), out.getPath() + "/");
        assertEquals(new File(out, "theme").getAbsolutePath(), root);
        assertEquals("theme/a/b.svg", new String(Files.readAllBytes(new File(out, "theme/a/b.svg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesAnEntryThatClimbsOutOfTheTarget() throws Exception {
        File out = folder.newFolder("out");
        try {
            ZipUtils.unzip(zip("../evil.txt").getPath(), out.getPath() + "/");
            fail("an entry outside the folder was written");
        } catch (IOException expected) {
            assertFalse(new File(folder.getRoot(), "evil.txt").exists());
        }
    }
}
