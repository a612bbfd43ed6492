/*
 * Fixes the SDK's environment at compile time and derives two values from it: the DEBUG flag and
 * the base server URL, which is looked up by the enum's ordinal.
 */
package com.torrobex.sdk.config;

public class SdkConfig {

    public static boolean DEBUG = false;

    /**
     * Indexed by Environment.ordinal(), so the entry order must match the enum order.
     */
    private static String[] serverUrls = {
            "http://s3-ap-northeast-1.amazonaws.com/ce-global-metadata-dev/cdn/sdk", //0
            "http://d2qmdcga8xwxzj.cloudfront.net/cdn/sdk", //1
            "http://s3.cn-north-1.amazonaws.com.cn/ce-dev/cdn/sdk", //2
            "http://crystalexpress.optimix.cn/cdn/sdk" //3
    };

    public static final Environment environment =
              Environment.CN_PRODUCTION;

    static {
        // Only the two develop environments enable DEBUG; with CN_PRODUCTION it stays false.
        DEBUG = environment == Environment.GLOBAL_DEVELOP ||
                environment == Environment.CN_DEVELOP;
    }

    public final static String appKey = "I2WAPI";
    /**
     * Example: CN_PRODUCTION has ordinal 3, so the fourth array entry is used, and formatting it
     * with "%s" returns it unchanged.
     */
    public final static String baseUrl = String.format("%s", serverUrls[environment.ordinal()]);

    public enum Environment {
        GLOBAL_DEVELOP, // 0
        GLOBAL_PRODUCTION, // 1
        CN_DEVELOP, // 2
        CN_PRODUCTION, // 3
    }

}
