package com.elderix.sdk.log;

import android.content.Context;

import com.elderix.sdk.model.asset.AdCreative;
import com.elderix.sdk.model.asset.AdCreative.AssetType;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;

import java.io.File;
import java.util.List;
import java.util.Map;

public class AssetFiles {
    /**
     * Returns 0 for any type other than image or video.
     */
    public static long getExpectedSize(AdCreative asset) {
        long size = 0;
        switch (asset.getType()) {
            case IMAGE:
                size = ((ImageAsset)asset).getSize();
                break;
            case VIDEO:
                size = ((VideoAsset)asset).getSize();
                break;
        }
        return size;
    }

    /**
     * A missing file counts as 0 bytes.
     */
    public static long getFileSize(Context context, AdCreative asset) {
        File file = getLocalFile(context, asset);
        if (file == null || !file.exists()) {
            return 0L;
        }
        return file.length();
    }

    // 1 = missing, 2 = size mismatch, 4 = saved
    public static int getFileStatus(Context context, AdCreative asset) {
        int result = 4;
        File file = getLocalFile(context, asset);
        if (file != null && file.exists()) {
            if (file.length() != getExpectedSize(asset) && getExpectedSize(asset) != -1L) {
                result = 2;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Only required assets are checked. An empty map returns true.
     */
    public static boolean isAllCached(Context context, AssetMap alAssets) {

        for (Map.Entry<com.elderix.sdk.model.asset.AssetType, AdCreative> entry : alAssets.entrySet()) {
            AdCreative asset = entry.getValue();

            if (asset.isRequired() && getFileStatus(context, asset) != 4) {
                return false;
            }
        }

        return true;
    }

    private static File getLocalFile(Context context, AdCreative asset) {
        String filename = null;
        switch (asset.getType()) {
            case IMAGE:
                filename = ((ImageAsset)asset).getFileName();
                break;
            case VIDEO:
                filename = ((VideoAsset)asset).getFileName();
                break;
        }

        if (filename != null) {
            // The root path is joined directly to the file name, so it must end with a separator.
            return new File(StorageUtils.getStorage(context).getRootPath() + filename);
        }

        return null;
    }

    /**
     * Returns false if the list contains IMAGE while off wifi, or VIDEO while on wifi. An empty
     * list returns true.
     */
    public static boolean isAllowedFor(boolean wifi, List<AssetType> allowedFor) {
        for (AssetType type : allowedFor) {
            if (type == AssetType.IMAGE && !wifi) {
                return false;
            }
            if (type == AssetType.VIDEO && wifi) {
                return false;
            }
        }

        return true;
    }
}
