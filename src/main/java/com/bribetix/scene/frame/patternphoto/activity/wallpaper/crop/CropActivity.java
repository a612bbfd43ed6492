package com.bribetix.scene.frame.patternphoto.activity.wallpaper.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.custom.CropOverlay;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the intent's data image to the area the user frames (aspect_x:aspect_y when given) and
 * writes it as JPEG to EXTRA_OUTPUT, returning RESULT_OK with that Uri. See CropIntentBuilder.
 */
public class CropActivity extends AppCompatActivity {
	private CropImageView imageView;
	private CropOverlay highlight;
	private Bitmap bitmap;
	private Uri saveUri;
	private boolean saving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		saveUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		bitmap = decode(getIntent().getData());
		if (bitmap == null || saveUri == null) {
			Toast.makeText(this, R.string.picture_lost, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageView = new CropImageView(this, null, 0);
		imageView.host = this;
		((FrameLayout) findViewById(R.id.crop_container)).addView(imageView);
		imageView.setDisplayedBitmap(bitmap, true);

		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int aspectX = getIntent().getIntExtra("aspect_x", 0), aspectY = getIntent().getIntExtra("aspect_y", 0);
		float cropWidth = width * 4 / 5f, cropHeight = height * 4 / 5f;
		if (aspectX > 0 && aspectY > 0) {
			if (cropWidth * aspectY > cropHeight * aspectX) {
				cropWidth = cropHeight * aspectX / aspectY;
			} else {
				cropHeight = cropWidth * aspectY / aspectX;
			}
		}
		float left = (width - cropWidth) / 2, top = (height - cropHeight) / 2;
		highlight = new CropOverlay(imageView);
		highlight.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height),
				new RectF(left, top, left + cropWidth, top + cropHeight), CropOverlay.ClipMode.RECT);
		highlight.setFocus(true);
		imageView.addHighlight(highlight);

		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	public boolean isSaving() {
		return saving;
	}

	private void save() {
		if (saving) {
			return;
		}
		saving = true;
		Rect r = highlight.getCropRect();
		try {
			Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
			OutputStream out = getContentResolver().openOutputStream(saveUri);
			try {
				cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
		} catch (Exception e) {
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
