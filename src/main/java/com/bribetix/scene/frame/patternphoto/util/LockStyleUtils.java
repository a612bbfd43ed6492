package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.content.Intent;

import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockGPicturePasswordActivity;

/**
 * Maps lock styles (UNLOCK_STYLE) and password kinds (UNLOCK_PASSWORD_STYLE) to the screens and
 * rules that go with them.
 * <p>
 * Styles: 0 slide (no password), 1 pattern, 2 digits, 3 digit pictures, 4 picture pattern,
 * 5 large pictures, 6 my name, 7 my lover, 8 circle pictures, 9 puzzle, 10 custom-image pattern,
 * 11 grid pictures, 12 mixed pattern. Password kinds: 0 none, 1 PIN (password.key),
 * 2 pattern (gesture.key).
 */
public class LockStyleUtils {

    /** Styles whose password is a PIN typed on a keypad. */
    public static boolean isNumberStyle(int style) {
        return style == 2 || style == 3 || style == 5 || style == 8 || style == 11;
    }

    /** Styles whose password is a pattern drawn on the grid. */
    private static boolean isGestureStyle(int style) {
        return style == 1 || style == 4 || style == 10 || style == 12;
    }

    /** Main-screen styles (my name, my lover, puzzle), which carry either kind of password. */
    private static boolean isMainScreenStyle(int style) {
        return style == 6 || style == 7 || style == 9;
    }

    /** A main-screen style locked by a PIN. */
    public static boolean isNumberStyle(int style, int passwordStyle) {
        return isMainScreenStyle(style) && isNumberPassword(passwordStyle);
    }

    /** A main-screen style, or the mixed pattern, locked by a pattern: the lock screen's pattern grid. */
    public static boolean isPatternStyle(int style, int passwordStyle) {
        return (isMainScreenStyle(style) || style == 12) && isPatternPassword(passwordStyle);
    }

    public static boolean isNumberPassword(int passwordStyle) {
        return passwordStyle == 1;
    }

    public static boolean isPatternPassword(int passwordStyle) {
        return passwordStyle == 2;
    }

    /** No password was set before, so a new style needs only its own set-up screen. */
    public static boolean isStyleLock(int passwordStyle) {
        return passwordStyle == 0;
    }

    public static boolean isPatternLock(int passwordStyle) {
        return isPatternPassword(passwordStyle);
    }

    public static boolean isPinLock(int passwordStyle) {
        return isNumberPassword(passwordStyle);
    }

    /** No password: unlocking, opening an app or a message needs no check. */
    public static boolean skipsPassword(int passwordStyle) {
        return passwordStyle == 0;
    }

    public static boolean skipsMessagePassword(int passwordStyle) {
        return skipsPassword(passwordStyle);
    }

    /** A style with no password screen of its own, so a verified password is all it takes. */
    public static boolean isDirectUnlockStyle(int style) {
        return !isNumberStyle(style) && !isGestureStyle(style);
    }

    /** Whether the stored password kind is the one the style asks for. */
    public static boolean isPasswordStyleMatched(int style, int passwordStyle) {
        if (isNumberStyle(style)) {
            return isNumberPassword(passwordStyle);
        }
        if (isGestureStyle(style)) {
            return isPatternPassword(passwordStyle);
        }
        return true;
    }

    /** The screen that sets (or with verify extras checks) the pattern of a pattern style. */
    public static Intent createPatternIntent(Context context, int style) {
        if (style == 4) {
            return new Intent(context, LockPPicturePasswordActivity.class);
        } else if (style == 12) {
            return new Intent(context, PatternPasswordActivity.class);
        }
        return new Intent(context, LockPatternPasswordActivity.class);
    }

    /** The screen that sets (or with verify extras checks) the PIN of a keypad style. */
    public static Intent createPinIntent(Context context, int style) {
        if (style == 11) {
            return new Intent(context, LockGPicturePasswordActivity.class);
        }
        return new Intent(context, LockNumberPasswordActivity.class);
    }

    /** The password screen of a style; null for a style without one. */
    public static Intent createStyleIntent(Context context, int style) {
        if (isNumberStyle(style)) {
            return createPinIntent(context, style);
        } else if (isGestureStyle(style)) {
            return createPatternIntent(context, style);
        }
        return null;
    }
}
