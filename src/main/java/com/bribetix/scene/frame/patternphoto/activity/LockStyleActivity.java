/*
 * Shows the lock styles as two rows in a ListView, each row a GridView of thumbnails: the first
 * holds only currentStyle, and the second holds every other style id from 0 to 11. Tapping the
 * current style records an analytics event and opens that style's settings screen for request code
 * 3. A successful result from that screen is passed back to this activity's caller, and then this
 * activity finishes. Tapping any other style either launches a separate app or, when that app is
 * not installed, shows a recommend dialog. Taps are throttled to one per 500 ms through
 * clickEnabled and clickHandler.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockMyLoverStyleActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockMyNameStyleActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockPuzzleStyleActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockSlideStyleActivity;
import com.bribetix.scene.frame.patternphoto.custom.CustomImageActivity;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockCircleStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockDPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockGPictureActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockLPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockNumberStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.ztui.LoadingDialog;

import java.util.ArrayList;

public class LockStyleActivity extends BaseLockActivity {
	/**
	 * One title per row, indexed by ListView position, so its length has to match
	 * styleGroups.size(), which is two.
	 */
	private static int[] styleTitles;
	/**
	 * Fixed at 4, which decides the second row's ids, the first title and the only thumbnail that
	 * opens a settings screen.
	 */
	public int currentStyle = 4;
	private com.bribetix.scene.frame.patternphoto.stats.EventTracker eventLogger;
	/**
	 * Eleven slots, which is enough for the twelve style ids 0 to 11 minus the current one.
	 */
	private int[] styleOrder = new int[11];
	private LayoutInflater inflater;
	private ArrayList<int[]> styleGroups = new ArrayList<>();

	private ListView styleList;
	private StyleListAdapter styleAdapter;
	private boolean focusRequested = false;
	private LinearLayout contentLayout;
    private boolean clickEnabled = true;
	private LoadingDialog loadingDialog;
	/**
	 * A public static that onCreate resets and then uses as loop state; after the loop it is true.
	 */
	public static boolean styleUnlocked;
	/**
	 * Message 1 re-enables taps; onClick posts it 500 ms after disabling them.
	 */
	private Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				clickEnabled = true;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_style_password);
		eventLogger = com.bribetix.scene.frame.patternphoto.stats.EventTracker.getInstance(getApplicationContext());
		inflater = LayoutInflater.from(getApplicationContext());

		styleUnlocked = false;
		// The index is used as the id until currentStyle is reached, and the id is i+1 from then
		// on, so the current id is skipped. With currentStyle 4 this gives
		// [0,1,2,3,5,6,7,8,9,10,11].
		for (int i = 0; i < styleOrder.length; i++) {
			if (i != currentStyle && styleUnlocked) {
				styleOrder[i] = i + 1;

			} else if (i == currentStyle) {
				styleOrder[i] = currentStyle + 1;
				styleUnlocked = true;
			} else {
				styleOrder[i] = i;
			}
		}
		// Picks the first row's title by style family; currentStyle 4 falls into the gesture
		// branch, and the second title is always the pro one.
		if (currentStyle == 0) {
			styleTitles = new int[] { R.string.lock_style_none,
					R.string.lock_style_pro };
		} else if (currentStyle == 6 || currentStyle == 7 || currentStyle == 9) {
			styleTitles = new int[] { R.string.lock_style_mixed,
					R.string.lock_style_pro };
		} else if (currentStyle == 10 || currentStyle == 4
				|| currentStyle == 1) {
			styleTitles = new int[] { R.string.lock_style_gesture,
					R.string.lock_style_pro };
		} else {
			styleTitles = new int[] { R.string.lock_style_number,
					R.string.lock_style_pro };
		}

		// Order matters: row 0 is the single current style and row 1 is the rest, matching the
		// order of styleTitles.
		styleGroups.add(new int[] { currentStyle });
		styleGroups.add(styleOrder);

        contentLayout = (LinearLayout)findViewById(R.id.linearLayout);
		styleList = (ListView) findViewById(R.id.listview);
		styleAdapter = new StyleListAdapter();
		styleList.setAdapter(styleAdapter);
	}

	public class StyleListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return styleGroups.size();
		}

		@Override
		public Object getItem(int position) {
			return styleGroups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StyleRowHolder holder = null;
			if (convertView == null) {
				holder = new StyleRowHolder();
				convertView = inflater.inflate(R.layout.item_lock_style,
						parent, false);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.style_title);
				holder.gridView = (GridView) convertView
						.findViewById(R.id.default_grid);
				convertView.setTag(holder);
			} else {
				holder = (StyleRowHolder) convertView.getTag();
			}
			// A new GridStyleAdapter is built on every bind, so a recycled row always shows the
			// group for its current position.
			holder.titleView.setText(styleTitles[position]);
			holder.gridView.setAdapter(new GridStyleAdapter(position));
			return convertView;
		}

		private class StyleRowHolder {
			public TextView titleView;
			public GridView gridView;
		}
	}

	// Grid of style thumbnails for one group of styles
	public class GridStyleAdapter extends BaseAdapter {
		private int[] styles;

		public GridStyleAdapter(int index) {
			// Shares the array held in styleGroups rather than a copy; position index is 0 for the
			// current style and 1 for the others.
			styles = styleGroups.get(index);
		}

		@Override
		public int getCount() {
			return styles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder = null;
			// optimization: use holder
			final int style = styles[position];
			if (convertView == null) {
				holder = new GridItemHolder();
				convertView = inflater.inflate(R.layout.item_lock_style_grid,
						parent, false);
				holder.background = (FrameLayout) convertView
						.findViewById(R.id.background_layout);
				holder.image = (ImageView) convertView
						.findViewById(R.id.background_image);
				holder.newBadge = (ImageView) convertView
						.findViewById(R.id.style_new);
				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			// A new listener is set on every bind, replacing the one left from the cell's previous
			// position.
			holder.background.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) { 
                    // The first tap clears the flag; taps in the next 500 ms are ignored until
                    // message 1 sets it again.
                    if (clickEnabled) {
                       clickEnabled = false;
                       clickHandler.sendEmptyMessageDelayed(1, 500);
                       selectStyle(currentStyle, style);
                    }
				}
			});
			// Constants.lockStyleImages is indexed by style id, so it needs an entry for every id
			// up to 11.
			com.bumptech.glide.Glide.with(LockStyleActivity.this)
					.load(Constants.lockStyleImages[style])
					.into(holder.image);
			// Only style 11 can show the new badge, and only while SHOW_NEW_STYLE_GPICTURE is
			// unset or true; the else branch hides the badge on a recycled cell.
			if(style ==11&& store.getBoolean("SHOW_NEW_STYLE_GPICTURE", true)){
				holder.newBadge.setVisibility(View.VISIBLE);
			}else{
				holder.newBadge.setVisibility(View.GONE);
			}

			return convertView;
		}

		class GridItemHolder {
			FrameLayout background;
			ImageView image;
			ImageView newBadge;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only on the first resume; the flag stops later resumes from moving focus back to
		// the scroll view.
		if (!focusRequested) {
			focusRequested = true;
			ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview);
			scrollview.setFocusable(true);
			scrollview.setFocusableInTouchMode(true);
			scrollview.requestFocus();
		}
	}

    private void selectStyle(int currentStyleId, int chosenStyle) {
		// Only a tap on the first row's cell passes this test, because the second row never
		// contains currentStyle.
		if (currentStyleId == chosenStyle) {
            Intent intent = null;
			switch (chosenStyle) {
            case 0:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "FSLIDE", null);
                intent = new Intent(this, LockSlideStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            // Style 1 only records the event and starts no screen.
            case 1:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "PATTERN", null);
                break;
            case 2:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "NUMBER", null);
                intent = new Intent(this, LockNumberStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 3:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "PICTURE", null);
                intent = new Intent(this, LockDPictureStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 4:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "PPICTURE", null);
                intent = new Intent(this, LockPPictureStyleActivity.class);
                startActivityForResult(intent, 3);

                break;
            case 5:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "LPICTURE", null);
                intent = new Intent(this, LockLPictureStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 6:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "MYNAME", null);
                intent = new Intent(this, LockMyNameStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 7:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "MYLOVER", null);
                intent = new Intent(this, LockMyLoverStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 8:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "CIRCLR", null);
                intent = new Intent(this, LockCircleStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 9:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "PUZZLE", null);
                intent = new Intent(this, LockPuzzleStyleActivity.class);
                startActivityForResult(intent, 3);
                break;
            case 10:
                eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "CPATTERN", null);
                intent = new Intent(this,CustomImageActivity.class);
                startActivityForResult(intent,3);
                break;
			case 11:
				eventLogger.recordEvent("APP_UNLOCK", "UNLOCK_STYLE",
						"UNLOCK_STYLE", null);
				intent = new Intent(this, LockGPictureActivity.class);
				startActivityForResult(intent, 3);
				break;
			default:
				break;
			}
		} else {
			// Any other style is handled through the separate pro package: a recommend dialog
			// appears when it is not installed, and otherwise the package is launched.
			if (!LockerUtils.isPackageInstalled(
					LockerApplication.getInstance(),
					"com.ztapps.bribetix")) {
                CommonUtils.showRecommendDialog(this, 0);
			} else {
				// launch the pro app
				LockerUtils.launchPackage(LockStyleActivity.this , "com.ztapps.bribetix");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request code 3 is passed to the caller and finishes this screen; a
		// cancel leaves the style list open.
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		enableLockerService();
	}

	private void enableLockerService() {
		// Dismisses the loading dialog only when it exists and is still showing; a null dialog is
		// skipped.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
}
