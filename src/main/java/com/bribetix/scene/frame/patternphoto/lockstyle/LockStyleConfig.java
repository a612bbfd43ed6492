/*
 * Holds the lock screen's appearance settings in one process-wide object, loaded once from two
 * stores when getInstance is first called. The constructor reads most values from a
 * BasedPreferences store, each with a default. It reads the main screen style and the password
 * style from a SettingsStore, after asking that store to migrate legacy preferences. Callers then
 * read the public fields or the getters. Setters and direct field writes change only this
 * in-memory copy, because no code here writes back to either store. Once an instance exists,
 * getInstance keeps returning it, so later changes made to the stores elsewhere do not appear
 * here.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.content.Context;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;

import java.util.List;

public class LockStyleConfig {
    /**
     * Both store fields are static but are assigned in the private constructor, so they are set
     * only once, at the same moment the singleton is built.
     */
    private static SettingsStore lockStyleStore;
    private static BasedPreferences settingsStore;
    private static LockStyleConfig instance;
    /**
     * getInstance synchronizes on this object so that two threads calling it at the same time
     * still build only one instance.
     */
    static final Object lock = new Object();
    /**
     * Comes from LockerUtils.getBackgroundPath rather than from either store.
     */
    public String backgroundPath;
    public int unlockStyle;
    public int mainScreenStyle;
    /**
     * The private fields below have getters but no setters, except slideText and patternItems,
     * which have both; patternStyleId has neither.
     */
    private float calendarTimeSize;
    private float calendarDateSize;
    public int calendarColor;
    public boolean calendarEnabled;
    public int calendarFont;
    private String onlyText;
    private int onlyTextColor;
    private float onlyTextSize;
    public boolean onlyTextEnabled;
    /**
     * countUpTime and countDownTime are epoch milliseconds, because their defaults are built from
     * System.currentTimeMillis.
     */
    private long countUpTime;
    private float countUpTextSize;
    private float countUpTimeSize;
    private int countUpColor;
    private long countDownTime;
    private float countDownTextSize;
    private float countDownTimeSize;
    private int countDownColor;
    public boolean countDownEnabled;
    public boolean notShowCamera;
    public boolean notShowFirefly;
    private int patternStyleId;
    public String lockPatternSource;
    public int slideColor;
    public int slideFont;
    private String slideText;
    public float slideFontSize;
    public int verticalUnlockColor;
    public int currentBackgroundIndex;
    public int digitColor;
    public int digitShapeResId;
    public int pictureFontColor;
    public boolean pictureShowDigit;
    public boolean pictureShowBorder;
    public boolean pictureShowAnimation;
    public int pictureBorderAlpha;
    public int pictureStyleShape;
    public float pictureScale;
    public int largePictureFontColor;
    public boolean largePictureShowDigit;
    public int largePictureStyleShape;
    public boolean largePictureShowBorder;
    public boolean largePictureShowAnimation;
    public int largePictureBorderAlpha;
    public float largePictureScale;
    public int circleFontColor;
    public boolean circleShowDigit;
    public int circleStyleShape;
    public boolean circleShowBorder;
    public boolean circleShowAnimation;
    public int circleBorderAlpha;
    public float circlePictureScale;
    public boolean timePasscode;
    public int unlockMyName;
    public int myNameColor;
    public String myNameText;
    public boolean myNameShowBorder;
    public int myNameShape;
    public int myNameBorderAlpha;
    /**
     * myNameFont, myLoverFont and puzzleFont are not read by the constructor, so they keep the
     * Java default 0 until a caller assigns them.
     */
    public int myNameFont;
    public int pPictureBorderAlpha;
    public int pPictureBorderColor;
    public int pPictureStyleShape;
    public boolean pPictureShowBorder;
    public boolean pPictureShowAnimation;
    public float pPictureScale;
    public int unlockMyLover;
    public int myLoverColor;
    public String myLoverText;
    public int myLoverBorderAlpha;
    public int myLoverBorderShape;
    public boolean myLoverShowBorder;
    public int myLoverFont;
    public int unlockPuzzle;
    public int puzzleColor;
    public String puzzleText;
    public int puzzleShape;
    public int puzzleFont;
    public int gridFontColor;
    public boolean gridShowDigit;
    public boolean gridShowBorder;
    public boolean gridShowAnimation;
    public int gridStyleShape;
    public int gridBorderAlpha;
    public float gridPictureScale;
    public int cameraColor;
    public int fireflyColor;
    public boolean showCropStrokes;
    public int pluginStyle;
    /**
     * Not loaded from any store; getPatternItems returns null until setPatternItems is called.
     */
    private List<PatternCell> patternItems;
    public int unlockPasswordStyle;
    /**
     * The fields from here to lastShowTime are not loaded by the constructor, so they start at 0,
     * false or null.
     */
    public int styleVariant;
    public int extraMode;
    public int pageIndex;
    public int extraIndex;
    public int extraCount;
    public boolean extraFlag;
    public String defaultName;
    public String displayName;
    public long lastCheckTime;
    public long lastUpdateTime;
    public long lastResetTime;
    public long lastShowTime;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The context
     * passed on later calls is ignored, so only the first caller's context supplies the resource
     * defaults.
     */
    public static LockStyleConfig getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LockStyleConfig(context);
            }
            return instance;
        }
    }

    /**
     * The context is used only to resolve default colors and strings. Both stores and the
     * background path are built from LockerApplication.getInstance() instead.
     */
    private LockStyleConfig(Context context) {
        settingsStore = new BasedPreferences(LockerApplication.getInstance());
        lockStyleStore = SettingsStore.getInstance(LockerApplication.getInstance());
        // Migration runs before any read from lockStyleStore, so MAIN_SCREEN_STYLE and
        // UNLOCK_PASSWORD_STYLE are read only after migrateLegacyPrefs has returned.
        lockStyleStore.migrateLegacyPrefs();
        this.backgroundPath = LockerUtils.getBackgroundPath(LockerApplication.getInstance());
        this.unlockStyle = settingsStore.getInt("UNLOCK_STYLE", 0);
        // This getInt call takes no default, so the value for a missing key is whatever
        // SettingsStore itself returns.
        this.mainScreenStyle = lockStyleStore.getInt("MAIN_SCREEN_STYLE");
        this.calendarTimeSize = settingsStore.getFloat("PLUGIN_CALENDAR_TIME_SIZE_ONE", 66.0F);
        this.calendarDateSize = settingsStore.getFloat("PLUGIN_CALENDAR_DATE_SIZE_ONE", 44.0F);
        // Color and text defaults are looked up in resources through the passed context while the
        // instance is being built.
        this.calendarColor = settingsStore.getInt("PLUGIN_CALENDAR_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
        // calendarEnabled, onlyTextEnabled and countDownEnabled all default to true.
        this.calendarEnabled = settingsStore.getBoolean("PLUGIN_CALENDAR", true);
        this.calendarFont = settingsStore.getInt("PLUGIN_CALENDAR_FONT", 0);
        this.onlyText = settingsStore.getString("PLUGIN_ONLY_TEXT_TEXT", context.getString(R.string.plugin_only_text));
        this.onlyTextColor = settingsStore.getInt("PLUGIN_ONLY_TEXT_COLOR", context.getResources().getColor(R.color.plugin_only_text_color));
        this.onlyTextSize = settingsStore.getFloat("PLUGIN_ONLY_TEXT_SIZE_ONE", 61.0F);
        this.onlyTextEnabled = settingsStore.getBoolean("PLUGIN_ONLY_TEXT", true);
        // count-up and count-down default to twelve hours before / after now
        this.countUpTime = settingsStore.getLong("PLUGIN_COUNT_UP_TIME", System.currentTimeMillis() - 43200000);
        this.countUpTextSize = settingsStore.getFloat("PLUGIN_COUNT_UP_TEXT_SIZE", 30.0F);
        this.countUpTimeSize = settingsStore.getFloat("PLUGIN_COUNT_UP_TIME_SIZE", 20.0F);
        this.countUpColor = settingsStore.getInt("PLUGIN_COUNT_UP_COLOR", context.getResources().getColor(R.color.plugin_count_up_color));
        // Each default is computed once, during construction. With nothing stored, the count-down
        // target is therefore fixed relative to the first getInstance call in the process, not to
        // each read.
        this.countDownTime = settingsStore.getLong("PLUGIN_COUNT_DOWN_TIME", System.currentTimeMillis() + 43200000);
        this.countDownTextSize = settingsStore.getFloat("PLUGIN_COUNT_DOWN_TEXT_SIZE", 30.0F);
        this.countDownTimeSize = settingsStore.getFloat("PLUGIN_COUNT_DOWN_TIME_SIZE", 20.0F);
        this.countDownColor = settingsStore.getInt("PLUGIN_COUNT_DOWN_COLOR", context.getResources().getColor(R.color.plugin_count_down_color));
        this.countDownEnabled = settingsStore.getBoolean("PLUGIN_COUNT_DOWN", true);
        this.notShowCamera = settingsStore.getBoolean("NOT_SHOW_CAMERA", false);
        this.notShowFirefly = settingsStore.getBoolean("NOT_SHOW_FIREFLY", true);
        // patternStyleId defaults to -1, as gridStyleShape does further down, while the other
        // shape fields default to 0 or 1.
        this.patternStyleId = settingsStore.getInt("PATTERN_STYLE_ID", -1);
        this.lockPatternSource = settingsStore.getString("LOCK_PATTERN_SOURCE", "PATTERN_IN_APP");
        // The literal resource id used here is also the default for most of the color fields
        // below, each resolved through getColor on the passed context.
        this.slideColor = settingsStore.getInt("SLIDE_COLOR", context.getResources().getColor(17170443));
        this.slideFont = settingsStore.getInt("SLIDE_FONT", 0);
        this.slideText = settingsStore.getString("SLIDE_TEXT", context.getString(R.string.silde_to_unlock));
        this.slideFontSize = settingsStore.getFloat("SLIDE_FONT_SIZE", 60.0F);
        this.verticalUnlockColor = settingsStore.getInt("VERTICAL_UNLOCK_COLOR", context.getResources().getColor(17170443));
        this.currentBackgroundIndex = settingsStore.getInt("CURRENT_BACKGROUND_INDEX", 0);
        this.digitColor = settingsStore.getInt("DIGIT_COLOR", context.getResources().getColor(17170443));
        this.digitShapeResId = settingsStore.getInt("DIGIT_SHAPE_RESID", 0);
        this.pictureFontColor = settingsStore.getInt("PICTURE_FONT_COLOR", context.getResources().getColor(17170443));
        this.pictureShowDigit = settingsStore.getBoolean("PICTURE_SHOW_DIGIT", true);
        this.pictureShowBorder = settingsStore.getBoolean("PICTURE_SHOW_BORDER", false);
        this.pictureShowAnimation = settingsStore.getBoolean("PICTURE_SHOW_ANIMATION", false);
        // Keys such as PICTURE_BORDER_ALPH, MYNAME_SHAP and PUZZLE_SHAP must stay spelled exactly
        // as written, since they are the names under which the values are stored.
        this.pictureBorderAlpha = settingsStore.getInt("PICTURE_BORDER_ALPH", 100);
        this.pictureStyleShape = settingsStore.getInt("PICTURE_STYLE_SHAPE", 0);
        // The picture, large-picture, circle and pPicture scales default to 1.2, while the grid
        // scale further down defaults to 1.0.
        this.pictureScale = settingsStore.getFloat("PICTURE_PICTURE_SCALE", 1.2F);
        // The LPICTURE_ keys mirror the PICTURE_ group, but the style shape defaults to 1 here
        // instead of 0.
        this.largePictureFontColor = settingsStore.getInt("LPICTURE_FONT_COLOR", context.getResources().getColor(17170443));
        this.largePictureShowDigit = settingsStore.getBoolean("LPICTURE_SHOW_DIGIT", true);
        this.largePictureStyleShape = settingsStore.getInt("LPICTURE_STYLE_SHAPE", 1);
        this.largePictureShowBorder = settingsStore.getBoolean("LPICTURE_SHOW_BORDER", false);
        this.largePictureShowAnimation = settingsStore.getBoolean("LPICTURE_SHOW_ANIMATION", false);
        this.largePictureBorderAlpha = settingsStore.getInt("LPICTURE_BORDER_ALPH", 100);
        this.largePictureScale = settingsStore.getFloat("LPICTURE_PICTURE_SCALE", 1.2F);
        this.circleFontColor = settingsStore.getInt("CIRCLE_FONT_COLOR", context.getResources().getColor(17170443));
        this.circleShowDigit = settingsStore.getBoolean("CIRCLE_SHOW_DIGIT", true);
        this.circleStyleShape = settingsStore.getInt("CIRCLE_STYLE_SHAPE", 1);
        this.circleShowBorder = settingsStore.getBoolean("CIRCLE_SHOW_BORDER", false);
        this.circleShowAnimation = settingsStore.getBoolean("CIRCLE_SHOW_ANIMATION", false);
        this.circleBorderAlpha = settingsStore.getInt("CIRCLE_BORDER_ALPH", 100);
        this.circlePictureScale = settingsStore.getFloat("CIRCLE_PICTURE_SCALE", 1.2F);
        this.timePasscode = settingsStore.getBoolean("TIME_PASSCODE", false);
        this.unlockMyName = settingsStore.getInt("UNLOCK_MYNAME", 0);
        this.myNameColor = settingsStore.getInt("MYNAME_COLOR", context.getResources().getColor(17170443));
        this.myNameText = settingsStore.getString("MYNAME_TEXT", context.getString(R.string.my_name));
        this.myNameShowBorder = settingsStore.getBoolean("MYNAME_SHOW_BORDER", false);
        this.myNameShape = settingsStore.getInt("MYNAME_SHAP", 0);
        this.myNameBorderAlpha = settingsStore.getInt("MYNAME_BORDER_ALPH", 100);
        this.pPictureBorderAlpha = settingsStore.getInt("PPICTURE_BORDER_ALPH", 100);
        this.pPictureBorderColor = settingsStore.getInt("PPICTURE_BORDER_COLOR", context.getResources().getColor(17170443));
        this.pPictureStyleShape = settingsStore.getInt("PPICTURE_STYLE_SHAPE", 0);
        this.pPictureShowBorder = settingsStore.getBoolean("PPICTURE_SHOW_BORDER", true);
        this.pPictureShowAnimation = settingsStore.getBoolean("PPICTURE_SHOW_ANIMATION", false);
        this.pPictureScale = settingsStore.getFloat("PPICTURE_PICTURE_SCALE", 1.2F);
        this.unlockMyLover = settingsStore.getInt("UNLOCK_MYLOVER", 0);
        this.myLoverColor = settingsStore.getInt("MYLOVER_COLOR", context.getResources().getColor(17170443));
        this.myLoverText = settingsStore.getString("MYLOVER_TEXT", context.getString(R.string.my_lover));
        this.myLoverBorderAlpha = settingsStore.getInt("MYLOVER_BORDER_ALPH", 100);
        this.myLoverBorderShape = settingsStore.getInt("MYLOVER_BORDER_SHAP", 1);
        this.myLoverShowBorder = settingsStore.getBoolean("MYLOVER_SHOW_BORDER", false);
        this.unlockPuzzle = settingsStore.getInt("UNLOCK_PUZZLE", 0);
        this.puzzleColor = settingsStore.getInt("PUZZLE_COLOR", context.getResources().getColor(17170443));
        this.puzzleText = settingsStore.getString("PUZZLE_TEXT", context.getString(R.string.puzzle));
        this.puzzleShape = settingsStore.getInt("PUZZLE_SHAP", 0);
        this.gridFontColor = settingsStore.getInt("GRID_FONT_COLOR", context.getResources().getColor(17170443));
        this.gridShowDigit = settingsStore.getBoolean("GRID_SHOW_DIGIT", true);
        // This key has no underscore between GRID and STYLE, unlike its sibling keys, and must be
        // read and written under that exact name.
        this.gridStyleShape = settingsStore.getInt("GRIDSTYLE_SHAPE", -1);
        this.gridShowBorder = settingsStore.getBoolean("GRID_SHOW_BORDER", false);
        this.gridShowAnimation = settingsStore.getBoolean("GRID_SHOW_ANIMATION", false);
        this.gridBorderAlpha = settingsStore.getInt("GRID_BORDER_ALPH", 100);
        this.gridPictureScale = settingsStore.getFloat("GRID_PICTURE_SCALE", 1.0F);
        this.cameraColor = settingsStore.getInt("CAMERA_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
        // Unlike the other colors, the default here is the literal 12 rather than a color resolved
        // from resources.
        this.fireflyColor = settingsStore.getInt("FIREFLY_COLOR", 12);
        this.showCropStrokes = settingsStore.getBoolean("SHOW_CROP_STROKES", true);
        this.pluginStyle = settingsStore.getInt("PLUGIN_STYLE", 1);
        // Like mainScreenStyle, this is read from lockStyleStore rather than from the preferences
        // store, and after the migration step.
        this.unlockPasswordStyle = lockStyleStore.getInt("UNLOCK_PASSWORD_STYLE");
    }

    /**
     * Changes only the in-memory value. The next load reads SLIDE_FONT_SIZE from the store again,
     * so the change is kept only if some caller writes it there.
     */
    public void setSlideFontSize(float sildeFontSize) {
        this.slideFontSize = sildeFontSize;
    }

    public float getSlideFontSize() {
        return this.slideFontSize;
    }

    public float getCalendarTimeSize() {
        return this.calendarTimeSize;
    }

    public float getCalendarDateSize() {
        return this.calendarDateSize;
    }

    public int getOnlyTextColor() {
        return this.onlyTextColor;
    }

    public float getOnlyTextSize() {
        return this.onlyTextSize;
    }

    public String getOnlyText() {
        return this.onlyText;
    }

    public long getCountUpTime() {
        return this.countUpTime;
    }

    public float getCountUpTextSize() {
        return this.countUpTextSize;
    }

    public float getCountUpTimeSize() {
        return this.countUpTimeSize;
    }

    public int getCountUpColor() {
        return this.countUpColor;
    }

    public long getCountDownTime() {
        return this.countDownTime;
    }

    public float getCountDownTextSize() {
        return this.countDownTextSize;
    }

    public float getCountDownTimeSize() {
        return this.countDownTimeSize;
    }

    public int getCountDownColor() {
        return this.countDownColor;
    }

    public int getPluginStyle() {
        return this.pluginStyle;
    }

    public List<PatternCell> getPatternItems() {
        return this.patternItems;
    }

    /**
     * Stores the list reference as given, so the caller and this object share the same list.
     */
    public void setPatternItems(List<PatternCell> patternItems) {
        this.patternItems = patternItems;
    }

    public String getSlideText() {
        return this.slideText;
    }

    /**
     * Updates memory only. SLIDE_TEXT is read from the store again only when a new instance is
     * built.
     */
    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }
}
