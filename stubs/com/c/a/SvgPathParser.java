package com.c.a;

import android.graphics.Path;
import android.support.v4.graphics.PathParser;

/** Stands for the SVG path-data parser the style and mask loaders call: path data to a Path. */
public class SvgPathParser {
    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}
