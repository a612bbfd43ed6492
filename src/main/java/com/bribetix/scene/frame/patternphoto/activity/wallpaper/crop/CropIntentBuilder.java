package com.bribetix.scene.frame.patternphoto.activity.wallpaper.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.R;

public class CropIntentBuilder {
	private Intent intent = new Intent();

	public static CropIntentBuilder create(Uri data, Uri saveTo) {
		return new CropIntentBuilder(data, saveTo);
	}

	private CropIntentBuilder(Uri data, Uri saveTo) {
		intent.setData(data);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveTo);
	}

	public CropIntentBuilder setSquareAspect() {
		intent.putExtra("aspect_x", 1);
		intent.putExtra("aspect_y", 1);
		return this;
	}

	public void start(Activity activity) {
		// Uses request code 32; call startForResult to pass any other code.
		startForResult(activity, 32);
	}

	public void startForResult(Activity activity, int requestCode) {
		activity.startActivityForResult(toIntent(activity), requestCode);
	}

	public Intent toIntent(Context context) {
		intent.setClass(context, CropActivity.class);
		return intent;
	}

	public static void pickImage(Activity activity) {
		pickImageForResult(activity, 9162);
	}

	public static void pickImageForResult(Activity activity, int requestCode) {
		// When no app can handle the pick intent, a short toast is shown instead of the exception
		// propagating.
		try {
			activity.startActivityForResult(buildPickIntent(), requestCode);
		} catch (ActivityNotFoundException e) {
			showPictureLostToast(activity);
		}
	}

	private static Intent buildPickIntent() {
		return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
	}

	private static void showPictureLostToast(Context context) {
		Toast.makeText(context, R.string.picture_lost, Toast.LENGTH_SHORT).show();
	}
	
}
