/*
 * Builds the slide-unlock settings panel for LockSlideStyleActivity, with a word-size bar and a
 * background-blur bar. newInstance stores the mode and the starting blur value in static fields,
 * and onCreateView reads them. Those values are therefore shared by every instance and reflect the
 * latest newInstance call. In mode 0 the word-size bar is shown and reports each change to the
 * host's onTextSizeChanged, while any other mode hides the word layout. The blur bar reports to
 * the host's setBlurProgress only when the user lets go.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockSlideStyleActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class SlideSettingFragment extends Fragment {
    private LockSlideStyleActivity host;
    private static int mode = 0;
    private static int blurProgress;
    private LockStyleConfig settings;
    private DiscreteSeekBar blurBar;
    private DiscreteSeekBar wordSizeBar;

    public static SlideSettingFragment newInstance(int mode, int blurProgress) {
        SlideSettingFragment sf = new SlideSettingFragment();
        SlideSettingFragment.mode = mode;
        SlideSettingFragment.blurProgress = blurProgress;
        return sf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // settings is used only for the starting slide font size in onCreateView, which runs after
        // onCreate.
        this.settings = LockStyleConfig.getInstance(getActivity());
        this.host = (LockSlideStyleActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_slide_setting, container, false);
        if (mode == 0) {
            this.wordSizeBar = (DiscreteSeekBar) root.findViewById(R.id.word_size);
            // The starting position is the stored slide font size times 0.6, truncated to an int.
            // For the default size of 60 that gives 36.
            this.wordSizeBar.setProgress((int) (this.settings.getSlideFontSize() * 0.6f));
            this.wordSizeBar.setOnProgressChangeListener(new WordSizeProgressListener());
        } else {
            root.findViewById(R.id.word_layout).setVisibility(View.GONE);
        }
        this.blurBar = (DiscreteSeekBar) root.findViewById(R.id.background_blur_progress_sb);
        this.blurBar.setOnProgressChangeListener(new BlurProgressListener());
        this.blurBar.setMax(100);
        this.blurBar.setProgress(blurProgress);
        return root;
    }

    private class WordSizeProgressListener implements DiscreteSeekBar.OnProgressChangeListener {

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            // host stays null until onCreate has run, and this check keeps an early callback from
            // failing.
            if (SlideSettingFragment.this.host != null) {
                SlideSettingFragment.this.host.onTextSizeChanged(value);
            }
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }

    /**
     * onProgressChanged only keeps the latest value. Blur is applied solely from onStopTrackingTouch, so it isn't
     * recomputed for every intermediate step.
     */
    private class BlurProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
        /**
         * Holds the last value seen, starting at 0 until the first change arrives.
         */
        int progress;

        private BlurProgressListener() {
            this.progress = 0;
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            this.progress = value;
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            SlideSettingFragment.this.applyBlur(this.progress);
        }
    }

    private void applyBlur(int progress) {
        // Passes the value straight to the host, which applies the blur.
        this.host.setBlurProgress(progress);
    }
}
