/*
 * Works out where the SDK keeps creative and data files and hands those folders to callers. init
 * must run first: it chooses between external app storage and fallbacks, depending on
 * SdkConfig.USE_DATA_DIR and on whether external storage can be written. addPaths and
 * getCreativesDir only read the fields init set, so before init they return nulls.
 */
package com.elderix.sdk.log;

import android.content.Context;

import com.elderix.sdk.config2.BuildConfig;
import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.contract.NetworkProvider;

import java.util.ArrayList;

public class DataPaths implements NetworkProvider {
    private String subDir = null;
    private String creativesDir = null;
    private String dataDir = null;
    private boolean externalWritable = false;

    @Override
    public boolean init(Context context, String defaultCreativesDir) {
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, so it is
            // null-checked before canWrite is called.
            this.externalWritable = context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).canWrite();
            if (SdkConfig.USE_DATA_DIR) {
                if (this.externalWritable) {
                    this.creativesDir = context.getExternalFilesDir(null) + BuildConfig.SDK_DIR + "/Creatives/";
                    this.dataDir = context.getExternalFilesDir(null) + BuildConfig.SDK_DIR + "/Data/";
                } else {
                    // Without writable external storage, creatives go to the caller's default
                    // folder and data goes under internal storage.
                    this.creativesDir = defaultCreativesDir;
                    this.dataDir = context.getFilesDir() + BuildConfig.SDK_DIR + "/Data/";
                }
            } else {
                if (this.externalWritable == false) {
                    this.creativesDir = defaultCreativesDir;
                } else {
                    // per-device subfolder named after the first 8 characters of the device id
                    String uid = DeviceInfo2.getDeviceId(context).substring(0, 8);
                    // A device id shorter than eight characters makes substring throw, and the
                    // catch below turns that into a false return. In this mode without external
                    // storage, subDir stays null, so addPaths adds null.
                    this.subDir = BuildConfig.SDK_DIR + "/" + uid;
                    this.creativesDir = context.getExternalFilesDir(null) + this.subDir + "/Creatives/";
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        }
        return true;
    }

    @Override
    public void addPaths(Context context, ArrayList<String> output) {
        // The order of the two entries depends on the mode: creatives then data, or subfolder then
        // creatives.
        if (SdkConfig.USE_DATA_DIR) {
            output.add(creativesDir);
            output.add(dataDir);
        } else {
            output.add(subDir);
            output.add(creativesDir);
        }
    }

    @Override
    public String getCreativesDir() {
        return this.creativesDir;
    }
}
