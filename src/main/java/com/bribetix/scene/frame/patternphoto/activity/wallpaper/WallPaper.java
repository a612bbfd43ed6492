/*
 * Describes one wallpaper and carries it between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, so adding a field means changing
 * both at the same position. The private downloaded flag is set by checkDownloaded and travels
 * with the parcel.
 */
package com.bribetix.scene.frame.patternphoto.activity.wallpaper;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class WallPaper implements Parcelable {
    public String note;
    public String thumbPath;
    public String title;
    public int width;
    public int height;
    public String author;
    public String fileName;
    public boolean checked = false;
    public String previewPath;
    private boolean downloaded;

    /**
     * Sets downloaded from whether a file exists at the small-wallpaper path WallpaperStorage
     * builds for fileName, and returns it.
     */
    public boolean checkDownloaded(Context context) {
        String filePath = WallpaperStorage.buildSmallWallpaperPath(context, fileName);
        File file = new File(filePath);
        if (file.exists())
            downloaded = true;
        else
            downloaded = false;
        return downloaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(title);
        out.writeInt(width);
        out.writeInt(height);
        out.writeString(author);
        out.writeString(fileName);
        // Booleans are written as one byte, 1 or 0, and read back as true for any nonzero byte.
        out.writeByte((byte) (downloaded ? 1 : 0));
        out.writeString(previewPath);
        out.writeString(thumbPath);
        out.writeByte((byte) (checked ? 1 : 0));
        out.writeString(note);
    }

    public static final Parcelable.Creator<WallPaper> CREATOR
            = new Parcelable.Creator<WallPaper>() {
        @Override
        public WallPaper createFromParcel(Parcel in) {
            return new WallPaper(in);
        }

        @Override
        public WallPaper[] newArray(int size) {
            return new WallPaper[size];
        }
    };

    public WallPaper() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public WallPaper(Parcel in) {
        title = in.readString();
        width = in.readInt();
        height = in.readInt();
        author = in.readString();
        fileName = in.readString();
        downloaded = in.readByte() != 0;
        previewPath = in.readString();
        thumbPath = in.readString();
        checked = in.readByte() != 0;
        note = in.readString();
    }
}
