package com.elderix.sdk.log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View helpers of the cards: adding views, showing or hiding several at once, pressed-state
 * images, loading a creative image from its file, and the bitmaps views hold.
 */
public class ImageLoader {
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	public static void addViews(ViewGroup parent, View[] views) {
		for (View view : views) {
			if (view != null) parent.addView(view);
		}
	}

	public static void attachViews(ViewGroup parent, View[] views) {
		addViews(parent, views);
	}

	public static void setVisibility(int visibility, View... views) {
		for (View view : views) {
			if (view != null) view.setVisibility(visibility);
		}
	}

	/** Shows the pressed image while the view is touched, the normal one otherwise. */
	public static View.OnTouchListener createTouchListener(final Drawable pressed, final Drawable normal) {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Drawable image = (event.getAction() == MotionEvent.ACTION_DOWN) ? pressed
						: (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) ? normal : null;
				if (image != null) {
					if (view instanceof ImageView) ((ImageView) view).setImageDrawable(image);
					else view.setBackground(image);
				}
				return false;
			}
		};
	}

	/** Decodes the image file off the main thread and sets it on the view through handler. */
	public static void load(Context context, final Handler handler, final String path, final ImageView imageView,
			String key, boolean fade) {
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapFactory.decodeFile(path);
				if (bitmap == null) return;
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/** The bitmap an image view shows, or null. */
	public static Bitmap getBitmap(ImageView view) {
		Drawable drawable = (view != null) ? view.getDrawable() : null;
		return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	/** The bitmap of a view's background, or null. */
	public static Bitmap getBackgroundBitmap(View view) {
		Drawable drawable = (view != null) ? view.getBackground() : null;
		return (drawable instanceof BitmapDrawable) ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
	}

	/** Text with its gravity, line limits, ellipsis and text size in sp (0 keeps the size). */
	public static void setupTextView(TextView view, int gravity, String text, int maxLines, int minLines,
			boolean ellipsize, boolean includePadding, int textSizeSp) {
		if (gravity != 0) view.setGravity(gravity);
		view.setText(text);
		if (maxLines > 0) view.setMaxLines(maxLines);
		if (minLines > 0) view.setMinLines(minLines);
		if (ellipsize) view.setEllipsize(TextUtils.TruncateAt.END);
		view.setIncludeFontPadding(includePadding);
		if (textSizeSp > 0) view.setTextSize(textSizeSp);
	}
}
