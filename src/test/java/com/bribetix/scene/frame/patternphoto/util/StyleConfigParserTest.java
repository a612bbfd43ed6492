package com.bribetix.scene.frame.patternphoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.LockStyle;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.MaskItem;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleConfigParserTest {

    private static String styleDir(String name, String conf) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "conf.json"));
        w.write(conf);
        w.close();
        return dir.getPath();
    }

    @Test
    public void readsMasksAndForegroundScaledToTheScreen() throws Exception {
        String dir = styleDir("heart", "{\"mask_count\":1,\"width\":1080,\"height\":1920,"
                + "\"masks\":[{\"frame\":{\"x\":100,\"y\":200,\"w\":300,\"h\":400,\"size\":300},"
                + "\"svg\":\"M0,0 L200,0 L200,200 Z\",\"image\":\"mask1.png\"}],"
                + "\"foreground_frame\":{\"x\":0,\"y\":0,\"w\":1080,\"h\":1920},\"foreground_image\":\"fg.png\"}");
        LockStyle style = new StyleConfigParser(540, 1200).parseStyle(dir);

        assertEquals(dir + File.separator, style.getName());
        assertEquals(540, style.getWidth());
        assertEquals(960, style.getHeight());
        assertEquals(1, style.getItemCount());
        MaskItem mask = style.getItems().get(0);
        assertEquals(50, mask.getCategory().getLeft());
        assertEquals(100, mask.getCategory().getTop());
        assertEquals(150, mask.getCategory().getSize());
        assertEquals(dir + File.separator + "mask1.png", mask.getUrl());
        RectF bounds = new RectF();
        mask.getPath().computeBounds(bounds, true);
        assertEquals(100f, bounds.right, 0.01f);
        assertEquals(dir + File.separator + "fg.png", style.getOverlayPath());
        assertEquals(540, style.getOverlayRect().getWidth());
    }

    @Test
    public void malformedOrIncompleteConfigGivesNull() throws Exception {
        StyleConfigParser parser = new StyleConfigParser(1080, 1920);
        assertNull(parser.parseStyle(styleDir("broken", "{\"mask_count\":1,\"masks\":[")));
        // no foreground_frame
        assertNull(parser.parseStyle(styleDir("noforeground", "{\"mask_count\":0,\"masks\":[]}")));
        assertNull(parser.parseStyle(new File(RuntimeEnvironment.getApplication().getFilesDir(), "absent").getPath()));
    }
}
