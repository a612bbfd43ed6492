/*
 * Empty abstract base that adds nothing to PatternPhotoActivity.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import com.bribetix.scene.frame.patternphoto.activity.PatternPhotoActivity;

public abstract class LockStyleAbstractActivity extends PatternPhotoActivity {
}
