/*
 * Lists four media kinds: video, image, web view and motion picture.
 */
package com.elderix.sdk.model.creative;

public enum MediaType2 {
    VIDEO,
    IMAGE,
    WEBVIEW,
    MOTION_PICTURE
}
