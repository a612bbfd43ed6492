package com.bribetix.scene.frame.patternphoto.activity.wallpaper;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the online wallpaper at EXTRA_POSITION of LockerApplication.wallpapers. Setting it
 * downloads the image and its thumbnail into the wallpaper folders, copies the image over the
 * background and returns RESULT_OK.
 */
public class WallpaperOnlinePreviewActivity extends AppCompatActivity implements View.OnClickListener {

	private WallPaper wallPaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper_preview);
		wallPaper = LockerApplication.wallpapers.get(getIntent().getIntExtra("EXTRA_POSITION", 0));
		com.bumptech.glide.Glide.with(this)
				.load(wallPaper.fileName + "_320x480.jpg")
				.apply(new RequestOptions().centerCrop())
				.into((ImageView) findViewById(R.id.preview));
		findViewById(R.id.button_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		v.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = WallpaperStorage.buildWallpaperPath(getApplicationContext(), wallPaper.fileName);
				final boolean saved = download(wallPaper.fileName, path)
						&& download(wallPaper.fileName + "_320x480.jpg",
								WallpaperStorage.buildSmallWallpaperPath(getApplicationContext(), wallPaper.fileName));
				if (saved) {
					LockerUtils.copyAssetToWallpaper(path);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (saved) {
							LockerUtils.broadcastWallpaperChanged(WallpaperOnlinePreviewActivity.this);
							LockerUtils.broadcastRebuildBlurWallpaper(WallpaperOnlinePreviewActivity.this);
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtils.showToast(WallpaperOnlinePreviewActivity.this, R.string.wallpaper_set_failed);
							v.setEnabled(true);
						}
					}
				});
			}
		}).start();
	}

	private static boolean download(String url, String path) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(path);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.close();
				return true;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
