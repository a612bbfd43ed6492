/*
 * Loads SVG path strings for masks from an asset file and turns one of them into a Path sized to a
 * requested width and height. Each asset line holds a label and path data joined by the separator,
 * and only the part after it is kept. The lines are read on the first buildPath call that needs
 * them and reused afterwards.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.support.v4.graphics.PathParser;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SvgMaskLoader {

    private final String separator = "-->>"; // 分隔符
    /**
     * Side length of the square coordinate space the stored path data is drawn in.
     */
    private final float baseSize = 120;

    private List<String> lines; // 列表
    private String assetPath;

    public SvgMaskLoader(String mask) {
        assetPath = mask;
    }

    private List<String> loadLines(Context context) {
        if (lines == null) {
            lines = new ArrayList<String>();
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets()
                    .open(assetPath)));
            String line = br.readLine();
            // Reading stops at end of file or at the first empty line. A line without the
            // separator throws, since split then yields only one element.
            while (!TextUtils.isEmpty(line)) {
                lines.add(line.split(separator)[1]);
                line = br.readLine();
            }
        } catch (IOException e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return lines;
    }

    /**
     * create mask path according to index and size
     * 
     * @param index start at 0, -1 means create a rect path
     */
    public Path buildPath(Context context, int index, int width, int height) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postTranslate(0, 0);
        // For width 240 and height 360 the path is scaled by 2 and 3, so it can stretch unevenly.
        matrix.postScale((float) width / baseSize, (float) height / baseSize);

        Path path = null;
        if (index == -1) {
            path = createRectPath(width, height);
        } else {
            // lines stays non-null even if reading failed, so a failed load is not retried and an
            // index beyond what was read throws.
            if (lines == null) {
                loadLines(context);
            }
            path = PathParser.createPathFromPathData(lines.get(index));
            path.transform(matrix);
        }
        return path;
    }

    /**
     * create a rect path
     */
    public Path createRectPath(int width, int height) {
        final Path drawPath = new Path();
        drawPath.moveTo(0, 0);
        drawPath.lineTo(0, height);
        drawPath.lineTo(width, height);
        drawPath.lineTo(width, 0);
        drawPath.close();
        return drawPath;
    }
}
