/*
 * Names the ad creative formats as enum constants and turns a type string into one of them. parse
 * matches the string case-insensitively against the constant names, then folds each STREAM_ and
 * CONTENT_ variant, plus SPLASH2_VIDEO_ROTATE_P, onto one CARD_ or SPLASH2 counterpart, so parse
 * never returns those constants; any failure yields UNKNOWN. The static predicates classify a type
 * by a prefix or substring of its constant name, or by fixed constant lists, so renaming or adding
 * a constant can change their answers.
 */
package com.elderix.sdk.model.creative;

import com.elderix.sdk.log.Logger;

import java.util.Locale;

public enum CreativeType {
    /**
     * Fallback that parse returns for null or unrecognized strings.
     */
    UNKNOWN,

    SPLASH_VIDEO_ENDCARD,
    SPLASH_VIDEO_SYNCHCARD,
    SPLASH_VIDEO_APPCARD,
    SPLASH_VIDEO_BRANDCARD,
    SPLASH_VIDEO_STICKER,
    SPLASH_VIDEO_ROTATE,
    SPLASH_VIDEO_CUSTOMCARD,
    SPLASH_VIDEO_GENERAL,
    SPLASH2_VIDEO_GENERAL_L,
    SPLASH2_VIDEO_GENERAL_P,
    SPLASH2_VIDEO_VAST_P,
    SPLASH2_VIDEO_APPINSTALL_L,
    SPLASH2_VIDEO_ROTATE_P,
    SPLASH2_VIDEO_ROTATE,
    SPLASH2_WEBVIEW,

    SPLASH_WEBVIEW,

    SPLASH_ANIMATION,
    SPLASH_ANIMATION_GENERAL,
    SPLASH_IMAGE,
    SPLASH_IMAGE_GENERAL,
    SPLASH2_IMAGE_GENERAL_L,
    SPLASH2_IMAGE_GENERAL_P,
    SPLASH2_IMAGE_APPINSTALL_L,
    SPLASH2_IMAGE_APPINSTALL_P,

    SPLASH_MULTISTREAM,
    SPLASH_MULTISTREAM_LBS,

    STREAM_VIDEO_PULLDOWN,
    STREAM_VIDEO_APPCARD,
    STREAM_VIDEO_BRANDCARD,
    STREAM_VIDEO_SYNCHCARD,
    STREAM_VIDEO_CUSTOMCARD,

    STREAM_ANIMATION,
    STREAM_ANIMATION_APPCARD,
    STREAM_ANIMATION_BRANDCARD,
    STREAM_ANIMATION_VBRANDCARD,
    STREAM_ANIMATION_CUSTOMCARD,

    STREAM_IMAGE,
    STREAM_IMAGE_APPCARD,
    STREAM_IMAGE_BRANDCARD,

    CONTENT_VIDEO_PULLDOWN,
    CONTENT_VIDEO_APPCARD,
    CONTENT_VIDEO_BRANDCARD,
    CONTENT_VIDEO_SYNCHCARD,
    CONTENT_VIDEO_CUSTOMCARD,

    CONTENT_ANIMATION,
    CONTENT_ANIMATION_APPCARD,
    CONTENT_ANIMATION_BRANDCARD,
    CONTENT_ANIMATION_VBRANDCARD,
    CONTENT_ANIMATION_CUSTOMCARD,

    CONTENT_IMAGE,
    CONTENT_IMAGE_APPCARD,
    CONTENT_IMAGE_BRANDCARD,

    CARD_VIDEO_GENERAL,
    CARD_VIDEO_PULLDOWN,
    CARD_VIDEO_APPCARD,
    CARD_VIDEO_BRANDCARD,
    CARD_VIDEO_SYNCHCARD,
    CARD_VIDEO_CUSTOMCARD,
    CARD_VIDEO_POSTER,
    CARD_VIDEO_VAST,

    CARD_ANIMATION_GENERAL,
    CARD_ANIMATION_CUSTOMCARD,
    CARD_ANIMATION_APPCARD,
    CARD_ANIMATION_BRANDCARD,
    CARD_ANIMATION_VBRANDCARD,
    CARD_ANIMATION_POSTER,
    CARD_ANIMATION_SWIPE,
    CARD_ANIMATION_SWIPE_BRANDCARD,
    CARD_ANIMATION_SLIDER,

    CARD_IMAGE_GENERAL,
    CARD_IMAGE_APPCARD,
    CARD_IMAGE_BRANDCARD,
    CARD_IMAGE_POSTER,

    BANNER_VIDEO_SYNCHCARD,
    BANNER_ANIMATION,
    BANNER_IMAGE,

    NATIVE_IMAGE,
    NATIVE_VIDEO,
    NATIVE_ANIMATION,
    ;

    /**
     * Null or unmatched input is logged and gives UNKNOWN rather than throwing; for example
     * "card_image_poster" gives CARD_IMAGE_POSTER, and "Content_Image" gives CARD_IMAGE_GENERAL.
     */
    public static CreativeType parse(final String value) {
        CreativeType ret = CreativeType.UNKNOWN;
        try {

            // Upper-casing with Locale.US keeps matching independent of the device locale; a null
            // value throws NullPointerException here and a name with no constant throws
            // IllegalArgumentException, and both are caught below.
            ret = CreativeType.valueOf(value.toUpperCase(Locale.US));
            // stream and content types are folded into their card counterparts
            switch (ret) {
                // The portrait rotate variant is folded into the plain rotate type, so callers
                // never see SPLASH2_VIDEO_ROTATE_P from parse.
                case SPLASH2_VIDEO_ROTATE_P:
                    ret = CreativeType.SPLASH2_VIDEO_ROTATE;
                    break;

                case STREAM_VIDEO_PULLDOWN:
                case CONTENT_VIDEO_PULLDOWN:
                    ret = CreativeType.CARD_VIDEO_PULLDOWN;
                    break;
                case STREAM_VIDEO_APPCARD:
                case CONTENT_VIDEO_APPCARD:
                    ret = CreativeType.CARD_VIDEO_APPCARD;
                    break;
                case STREAM_VIDEO_BRANDCARD:
                case CONTENT_VIDEO_BRANDCARD:
                    ret = CreativeType.CARD_VIDEO_BRANDCARD;
                    break;
                case STREAM_VIDEO_SYNCHCARD:
                case CONTENT_VIDEO_SYNCHCARD:
                    ret = CreativeType.CARD_VIDEO_SYNCHCARD;
                    break;
                case STREAM_VIDEO_CUSTOMCARD:
                case CONTENT_VIDEO_CUSTOMCARD:
                    ret = CreativeType.CARD_VIDEO_CUSTOMCARD;
                    break;

                case STREAM_ANIMATION:
                case CONTENT_ANIMATION:
                    ret = CreativeType.CARD_ANIMATION_GENERAL;
                    break;
                case STREAM_ANIMATION_APPCARD:
                case CONTENT_ANIMATION_APPCARD:
                    ret = CreativeType.CARD_ANIMATION_APPCARD;
                    break;
                case STREAM_ANIMATION_BRANDCARD:
                case CONTENT_ANIMATION_BRANDCARD:
                    ret = CreativeType.CARD_ANIMATION_BRANDCARD;
                    break;
                case STREAM_ANIMATION_VBRANDCARD:
                case CONTENT_ANIMATION_VBRANDCARD:
                    ret = CreativeType.CARD_ANIMATION_VBRANDCARD;
                    break;
                case STREAM_ANIMATION_CUSTOMCARD:
                case CONTENT_ANIMATION_CUSTOMCARD:
                    ret = CreativeType.CARD_ANIMATION_CUSTOMCARD;
                    break;
                case STREAM_IMAGE:
                case CONTENT_IMAGE:
                    ret = CreativeType.CARD_IMAGE_GENERAL;
                    break;
                case STREAM_IMAGE_APPCARD:
                case CONTENT_IMAGE_APPCARD:
                    ret = CreativeType.CARD_IMAGE_APPCARD;
                    break;
                case STREAM_IMAGE_BRANDCARD:
                case CONTENT_IMAGE_BRANDCARD:
                    ret = CreativeType.CARD_IMAGE_BRANDCARD;
                    break;
                // Every other constant, including UNKNOWN itself, passes through unchanged.
                default:
                    break;
            }

        } catch (Exception e) {
            Logger.exception(e);
            ret = CreativeType.UNKNOWN;
        }

        return ret;
    }

    /**
     * Checks the constant name prefix, so SPLASH2_WEBVIEW counts but SPLASH_VIDEO_GENERAL does
     * not; a null argument throws NullPointerException.
     */
    public static boolean isSplash2(final CreativeType cr) {
        return cr.toString().startsWith("SPLASH2");
    }

    public static boolean isSplash2GeneralImage(final CreativeType cr) {
        // Only the two SPLASH2 general image orientations match; a null argument returns false.
        return cr == SPLASH2_IMAGE_GENERAL_P || cr == SPLASH2_IMAGE_GENERAL_L;
    }

    /**
     * Only the four SPLASH2 constants ending in _L are landscape; the _P and unsuffixed types
     * return false, and a null argument throws NullPointerException from the switch.
     */
    public static boolean isLandscape(final CreativeType cr) {
        switch(cr) {
            case SPLASH2_VIDEO_GENERAL_L:
            case SPLASH2_VIDEO_APPINSTALL_L:
            case SPLASH2_IMAGE_GENERAL_L:
            case SPLASH2_IMAGE_APPINSTALL_L:
                return true;
            default:
                return false;
        }
    }

    public static boolean isVideo(final CreativeType creativeType) {
        // Matches VIDEO anywhere in the name, so SPLASH2_VIDEO_VAST_P and NATIVE_VIDEO are video
        // while SPLASH_ANIMATION is not; null throws NullPointerException.
        return creativeType.toString().contains("VIDEO");
    }
}
