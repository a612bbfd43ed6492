/*
 * Builds a LockStyle from a style directory's JSON config, converting coordinates from a 1080x1920
 * design space to the screen. Each mask entry yields a scaled frame rectangle, an SVG path scaled
 * by the same factor, and an image path resolved against the directory. The foreground frame,
 * foreground image and canvas size are read the same way. Any failure while reading or parsing
 * makes parseStyle return null instead of throwing.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.graphics.Matrix;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;
import android.text.TextUtils;

import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.FrameRect;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.LockStyle;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.MaskItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StyleConfigParser {

    private static final String TAG = StyleConfigParser.class.getSimpleName();

    /**
     * Uniform factor taken as the smaller of the width and height ratios, so scaled content fits
     * both dimensions.
     */
    private float scale;

    public StyleConfigParser(final int screenWidth, final int screenHeight) {
        float wScale = screenWidth / 1080f;
        float hScale = screenHeight / 1920f;
        // For 720x1280 both ratios are about 0.667; for 1080x2340 they are 1.0 and 1.21875, so 1.0
        // is used.
        scale = wScale < hScale ? wScale : hScale;
    }

    /**
     *
     * @param dirPath style directory, without a trailing separator
     */
    public LockStyle parseStyle(final String dirPath) {
        LockStyle style = null;
        try {
            String confPath = LockerUtils.getConfPath(dirPath);
            String baseDir = dirPath + File.separator;
            String jsonStr = FileUtils.readFile(confPath);
            JSONObject jobj = new JSONObject(jsonStr);
            // Stored as given and never compared with the number of entries in masks.
            int mask_count = jobj.optInt("mask_count");

            //-- masks
            JSONArray jarr = jobj.optJSONArray("masks");
            List<MaskItem> masks = new ArrayList<MaskItem>();
            if (jarr != null) {
                JSONObject jo, frameObj;
                MaskItem mask;
                FrameRect frame;
                String svg, img;
                for (int i = 0; i < jarr.length(); i++) {
                    jo = jarr.optJSONObject(i);
                    // A mask entry without a frame object throws on the next line, which the outer
                    // catch turns into a null style.
                    frameObj = jo.optJSONObject("frame");

                    // Missing keys read as 0, and the cast truncates, so 100 at scale 0.667
                    // becomes 66.
                    int x = (int) (frameObj.optInt("x") * scale);
                    int y = (int) (frameObj.optInt("y") * scale);
                    int w = (int) (frameObj.optInt("w") * scale);
                    int h = (int) (frameObj.optInt("h") * scale);
                    int size = (int) (frameObj.optInt("size") * scale);

                    frame = new FrameRect(x, y, w, h, size);

                    svg = jo.optString("svg");
                    img = jo.optString("image");
                    if (!TextUtils.isEmpty(img)) {
                        img = baseDir + img;
                    }
                    {
                        //-- build path;
                        float superScale = scale;
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        matrix.postTranslate(0, 0);
                        matrix.postScale(superScale, superScale);
                        // The path data uses design units too; scaling it by the same factor keeps
                        // the outline aligned with its frame rectangle.
                        Path drawPath = PathParser.createPathFromPathData(svg);
                        drawPath.transform(matrix);

                        mask = new MaskItem(frame, svg, img, drawPath);
                    }
                    masks.add(mask);
                }
            }

            //-- foreground item
            JSONObject fobj = jobj.optJSONObject("foreground_frame");
            // foreground_frame is required: if it is absent, fobj is null and the whole parse
            // returns null.
            int x = (int) (fobj.optInt("x") * scale);
            int y = (int) (fobj.optInt("y") * scale);
            int w = (int) (fobj.optInt("w") * scale);
            int h = (int) (fobj.optInt("h") * scale);
            int size = (int) (fobj.optInt("size") * scale);
            FrameRect foreFrame = new FrameRect(x, y, w, h, size);

            String foreImg = jobj.optString("foreground_image");
            if (!TextUtils.isEmpty(foreImg)) {
                foreImg = baseDir + foreImg;
            }

            int cW = (int) (jobj.optInt("width") * scale);
            int cH = (int) (jobj.optInt("height") * scale);
            // The preview is expected under a fixed name in the directory; the file's existence is
            // not checked.
            String previewPath = baseDir + "preview.jpg";
            style = new LockStyle(baseDir, mask_count, masks, foreImg, foreFrame, cW, cH, previewPath);
        } catch (Exception e) {
        }
        return style;
    }

}
