/*
 * Lets the user pick an image, frame part of it with one of ten shapes, and save that shape as a
 * PNG pattern bitmap. An image URI comes from the launching intent or a later pick and is decoded
 * on a background HandlerThread. A runnable on the UI handler then shows the image in the
 * CropImageView and installs a CropOverlay centred on it. Rotation and shape choice replace
 * sourceBitmap or shape and repost that same runnable, so the overlay is always rebuilt from the
 * current pair. Saving composites the selected region into a shape mask on the UI thread, writes
 * the file on the loader thread, and finishes the activity from the UI thread.
 */
package com.bribetix.scene.frame.patternphoto.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.custom.CropOverlay.ClipMode;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ShapeImageView;

import java.util.ArrayList;

/**
 * Handles clicks for its own buttons and for every shape entry in the popup through the one
 * onClick switch.
 */
public class CropShapeActivity extends BaseLockActivity implements View.OnClickListener {

	private RelativeLayout editLayout;
	/**
	 * Shows sourceBitmap; its highlightView field holds the overlay whose crop rectangle is read
	 * at save time.
	 */
	private CropImageView cropImageView;
	private ImageView shapePreview;

	private Button saveButton;
	private ScreenConfig shapeConfig;
	private LockStyleConfig lockStyleSettings;
	private LayoutInflater inflater;
	private PopupWindow shapePopup;

	// the Bitmap of the image to be cropped.
	private Bitmap sourceBitmap;

	// the Uri of sourceBitmap.
	private Uri imageUri;

	/**
	 * Filesystem path resolved from imageUri; when it is empty, loadBitmap decodes the image at
	 * full size without sampling options.
	 */
	private String imagePath;

	/**
	 * Same object as cropImageView.highlightView after each crop update; it stays null until the
	 * first decode finishes, which keeps saving disabled until then.
	 */
	private CropOverlay shapeDrawer;
	/**
	 * Entries of the shape popup; all ten are rebound each time the popup is inflated.
	 */
	private ShapeImageView starView;
	private ShapeImageView pentagonView;
	private ShapeImageView rectView;
	private ShapeImageView circleView;
	private ShapeImageView triangleView;
	private ShapeImageView diamondView;
	private ShapeImageView octagonView;
	private ShapeImageView ovalView;
	private ShapeImageView loveView;
	private ShapeImageView hexagonView;

	// circle as default.
	private ClipMode shape = ClipMode.CIRCLE;

	/**
	 * When true, the image is drawn slightly inset inside the shape with a white stroke; read once
	 * from the lock style settings at creation.
	 */
	private boolean hasBorder;
	/**
	 * Set on the first save and checked there, so repeated taps on save cannot start a second
	 * composite.
	 */
	public boolean isSaving;

	// the size of the crop result.
	private int cropSize;

	/**
	 * Background thread for decoding and file writing; its handler must exist before loadBitmap
	 * posts to it.
	 */
	private HandlerThread loaderThread;
	private LoaderHandler loaderHandler;
	/**
	 * Created while the activity is constructed on the main thread, so its runnables run on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Popup entries in display order; empty until the popup is first shown, so setupToolbar does
	 * nothing before then.
	 */
	private ArrayList<ShapeImageView> shapeViews = new ArrayList<ShapeImageView>();
	/**
	 * Extra from the launching intent that selects which pattern file the result overwrites in
	 * saveShapeResult.
	 */
	private String patternBitmapPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_shape);
		shapeConfig = ScreenConfig.getInstance();
		lockStyleSettings = LockStyleConfig.getInstance(this.getApplicationContext());
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shapePreview = (ImageView) findViewById(R.id.crop_shape);
		shapePreview.setOnClickListener(this);
		editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
		cropImageView = (CropImageView) findViewById(R.id.image);
		saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(this);
		findViewById(R.id.select_image).setOnClickListener(this);
		findViewById(R.id.left_rotate).setOnClickListener(this);
		findViewById(R.id.right_rotate).setOnClickListener(this);

		patternBitmapPath = getIntent().getStringExtra("PATTERN_BITMAP_PATH");
		this.hasBorder = lockStyleSettings.showCropStrokes;
		this.cropSize = shapeConfig.cropBitmapSize;

		// The image to crop arrives as the intent's data URI; path resolution may give an empty
		// string, which loadBitmap handles.
		imageUri = getIntent().getData();
		imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);

		cropSize = shapeConfig.cropBitmapSize;
		// Must run before loadBitmap, which posts to the handler created here.
		enableLockerService();

		loadBitmap();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Quitting the looper drops loader tasks still queued, such as a pending decode or file
		// write.
		loaderThread.getLooper().quit();
		loaderHandler.removeCallbacks(updateCropRunnable);
		// Skips the recycle when no image was ever decoded or it is already recycled.
		if ((sourceBitmap != null) && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
		}
	}

	/**
	 * Marks the popup entry whose shape equals the current shape as pressed and every other entry
	 * as normal.
	 */
	public void setupToolbar() {
		ShapeImageView shapeView;
		for (int i = 0; i < shapeViews.size(); i++) {
			shapeView = shapeViews.get(i);
			if (shapeView.shape == shape) {
				shapeView.showPressed();
			} else {
				shapeView.showNormal();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result carrying data for request code 16 replaces the image; it is
		// decoded like the first one, which also rebuilds the overlay.
		if (requestCode == 16 && resultCode == RESULT_OK && data != null) {
			imageUri = data.getData();
			imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);
			loadBitmap();
		}
	}

	private void enableLockerService() {
		// Runs at background priority so decoding does not compete with the UI thread.
		loaderThread = new HandlerThread("Bitmap.Loader", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		loaderThread.start();
		loaderHandler = new LoaderHandler(loaderThread.getLooper());

	}

	/**
	 * Decodes the image on the loader thread, because opening an input stream may be slow.
	 */
	private void loadBitmap() {
		loaderHandler.post(new Runnable() {

			@Override
			public void run() {
				// Declared outside the try so the out-of-memory retry can reuse the sampled
				// options.
				BitmapFactory.Options options = null;
				try {
					if (!TextUtils.isEmpty(imagePath)) {
						// Options are sized against the screen dimensions so large photos decode
						// at reduced size.
						options = LockerUtils.getScaledArgbOptions(imagePath, shapeConfig.screenWidth, shapeConfig.screenHeight);
						sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
					} else {

						sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, null);
					}
				} catch (Exception e) {
					// On any decode exception the user is told the picture is lost and asked to
					// pick again; sourceBitmap keeps its previous value.
					LockerUtils.showPictureLostAndPick(CropShapeActivity.this);
				} catch (OutOfMemoryError e) {
					try {
						if (options == null) {
							options = new BitmapFactory.Options();
						}
						// The retry keeps the same sampling but uses 2 bytes per pixel instead of
						// 4, halving memory; if that also runs out of memory, the activity
						// finishes.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
					} catch (Exception e1) {
						// no act.
					} catch (OutOfMemoryError e1) {
						finish();
					}

				}
				// Runs after every outcome; postCropUpdate itself drops the update when no bitmap
				// exists.
				postCropUpdate();
			}
		});
	}

	/**
	 * Called from the loader thread and from click handlers; posting to uiHandler keeps view work
	 * on the UI thread. Nothing is posted while the activity is finishing or when there is no
	 * bitmap.
	 */
	private void postCropUpdate() {
		if (!isFinishing() && (sourceBitmap != null)) {
			uiHandler.post(updateCropRunnable);
		}
	}

	/**
	 * Rebuilds the overlay from scratch for the current sourceBitmap and shape, so any rotation or
	 * shape change resets the crop square to the centre.
	 */
	private Runnable updateCropRunnable = new Runnable() {

		@Override
		public void run() {
			cropImageView.setDisplayedBitmap(sourceBitmap, true);
			Matrix mImageMatrix = cropImageView.getImageMatrix();
			CropOverlay hv = new CropOverlay(cropImageView);
			final int width = sourceBitmap.getWidth();
			final int height = sourceBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);

			// Example: a defaultCropRadius of 150 gives 300. On an 800x600 bitmap the shorter side
			// is 600, so the diameter stays 300 and the square is (250,150)-(550,450) in bitmap
			// pixels. On a 200x400 bitmap the diameter is capped at 200, giving (0,100)-(200,300).
			int defaultDiameter = shapeConfig.defaultCropRadius * 2;
			int sideSize = width < height ? width : height;

			int diameter = defaultDiameter >= sideSize ? sideSize : defaultDiameter;
			int cropWidth = (width - diameter) / 2;
			int cropHeight = (height - diameter) / 2;
			RectF cropRect = new RectF(cropWidth, cropHeight, cropWidth + diameter, cropHeight + diameter);

			// The overlay receives the view's image matrix so it can map between bitmap and screen
			// coordinates.
			hv.setup(mImageMatrix, imageRect, cropRect, shape);
			cropImageView.highlightView = hv;
			cropImageView.invalidate();

			// Keeping this reference is what enables saving; setting focus makes it the active
			// overlay.
			shapeDrawer = cropImageView.highlightView;
			shapeDrawer.setFocus(true);
		}
	};

	/**
	 * Plain handler bound to the loader thread's looper; it only runs the runnables posted to it.
	 */
	private class LoaderHandler extends Handler {
		public LoaderHandler(Looper looper) {
			super(looper);
		}

	}

	/**
	 * Composites the crop region into a cropSize square through a shape mask. Each branch first
	 * draws the shape opaque with the default paint, then draws the bitmap with SRC_IN, so only
	 * pixels inside the mask take image content and the rest stay transparent.
	 */
	private void saveShapeBitmap() {
		if ((shapeDrawer != null) && !isSaving) {
			isSaving = true;
			// Crop rectangle in bitmap pixel coordinates, used as the source region of every
			// drawBitmap below.
			Rect cropRect = shapeDrawer.getCropRect();
			int shapeWidth = cropSize;
			int shapeHeight = cropSize;
			// Example: cropSize 300 and screenDensity 2 give a diameter of 292 and a stroke of 10.
			// cropWidth is then 150 - 146 = 4, so the bordered image rect is (4,4)-(296,296).
			int diameter = (int) (cropSize - 4 * shapeConfig.screenDensity);
			float strokeWidth = 5 * (shapeConfig.screenDensity);
			Bitmap bitmap = Bitmap.createBitmap(shapeWidth, shapeHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			int cropWidth = (shapeWidth / 2) - (diameter / 2);
			int cropHeight = cropWidth;
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

			Rect cropCanvasRect = null;
			// Without a border, the image fills the whole square and the stroke width is zeroed.
			if (hasBorder) {
				cropCanvasRect = new Rect(cropWidth, cropHeight, cropWidth + diameter, cropHeight + diameter);
			} else {
				cropCanvasRect = new Rect(0, 0, shapeWidth, shapeHeight);
				strokeWidth = 0;
			}

			try {
				// In the bordered case the whole canvas is filled white and the image replaces
				// that white only inside the inset rect, so the margin around it (4 pixels in the
				// example above) stays white as the border.
				if (shape == ClipMode.RECT) {
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						Rect rect = new Rect(0, 0, cropSize, cropSize);
						canvas.drawRect(rect, paint);
						paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					} else {
						canvas.drawRect(cropCanvasRect, paint);
						paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
						canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					}
				} else if (shape == ClipMode.CIRCLE) {
					Path path = new Path();
					path.addCircle((float) shapeWidth / 2, (float) shapeHeight / 2, (float) shapeWidth / 2, Path.Direction.CW);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					// The paint still carries SRC_IN when the white stroke is drawn, so only the
					// half of the stroke inside the shape lands on opaque pixels and shows.
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.TRIANGLE) {
					// Isosceles triangle with its apex at the top centre and its base along the
					// bottom edge of the square.
					Path path = new Path();
					path.moveTo(shapeWidth / 2, 0);
					path.lineTo(shapeWidth, shapeHeight);
					path.lineTo(0, shapeHeight);
					path.lineTo(shapeWidth / 2, 0);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.DIAMOND) {
					// Vertices sit at the top and bottom centres and 20 pixels in from the left
					// and right edges; the inset is in raw pixels and is not scaled by density.
					Path path = new Path();
					path.moveTo(shapeWidth / 2, 0);
					path.lineTo(shapeWidth - 20, shapeHeight / 2);
					path.lineTo(shapeWidth / 2, shapeHeight);
					path.lineTo(20, shapeHeight / 2);
					path.lineTo(shapeWidth / 2, 0);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.OCTAGON) {
					// Cuts each corner at a quarter of the side; for a 300 square the vertices lie
					// at 75 and 225 along each edge.
					Path path = new Path();
					path.moveTo(shapeWidth / 4, 0);
					path.lineTo(shapeWidth * 3 / 4, 0);
					path.lineTo(shapeWidth, shapeHeight / 4);
					path.lineTo(shapeWidth, shapeHeight * 3 / 4);
					path.lineTo(shapeWidth * 3 / 4, shapeHeight);
					path.lineTo(shapeWidth / 4, shapeHeight);
					path.lineTo(0, shapeHeight * 3 / 4);
					path.lineTo(0, shapeHeight / 4);
					path.lineTo(shapeWidth / 4, 0);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.OVAL) {
					// Full width but 20 pixels in from the top and bottom, so a 300 square gives a
					// 300 by 260 oval.
					Path path = new Path();
					RectF ovalRect = new RectF();
					ovalRect.left = 0;
					ovalRect.top = 20;
					ovalRect.right = shapeWidth;
					ovalRect.bottom = shapeHeight - 20;
					path.addOval(ovalRect, Path.Direction.CW);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.STAR) {
					Path path = new Path();
					// getStarPoints is given half the width; its row 0 is read as x offsets and
					// row 1 as y offsets from the centre. The loop reads 11 entries per row,
					// indices 0 to 10.
					int[][] starPoints = shapeDrawer.getStarPoints(shapeWidth / 2);
					path.moveTo(shapeWidth / 2 + starPoints[0][0], shapeHeight / 2 + starPoints[1][0]);
					for (int i = 1; i < 11; i++) {
						path.lineTo(shapeWidth / 2 + starPoints[0][i], shapeHeight / 2 + starPoints[1][i]);
					}
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.PENTAGON) {
					// For a 300 square the vertices are (150,0), (280,140), (260,280), (40,280)
					// and (20,140), using fixed pixel insets.
					Path path = new Path();
					path.moveTo(shapeWidth / 2, 0);
					path.lineTo(shapeWidth - 20, shapeHeight / 2 - 10);
					path.lineTo(shapeWidth - 40, shapeHeight - 20);
					path.lineTo(40, shapeHeight - 20);
					path.lineTo(20, shapeHeight / 2 - 10);
					path.lineTo(shapeWidth / 2, 0);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.LOVE) {
					Path path = new Path();
					// Integer arithmetic happens before the float conversion; a height of 300
					// gives 120, the level where both lobes start and meet.
					float heartStartBorder = shapeHeight * 2 / 5;
					float halfWidth = shapeWidth / 2;
					path.moveTo(0, heartStartBorder);
					// Two cubic lobes run from the left edge to the centre and from the centre to
					// the right edge at that level, each bulging toward the top edge.
					path.cubicTo(0, 0, halfWidth, 0, halfWidth, heartStartBorder);
					path.cubicTo(halfWidth, 0, shapeWidth, 0, shapeWidth, heartStartBorder);
					// The right side curves down to the bottom centre point; the path then
					// restarts at the left edge and draws the matching left side to the same
					// point.
					path.cubicTo(shapeWidth - 20, shapeHeight - 30, halfWidth, shapeHeight - 10, halfWidth, shapeHeight);
					path.moveTo(0, heartStartBorder);
					path.cubicTo(20, shapeHeight - 30, halfWidth, shapeHeight - 10, halfWidth, shapeHeight);
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				} else if (shape == ClipMode.HEXAGON) {
					Path path = new Path();
					// Same row layout as the star points, here read for indices 0 to 6.
					int[][] hexagonPoints = shapeDrawer.getHexagonPoints(shapeWidth / 2);
					path.moveTo(shapeWidth / 2 + hexagonPoints[0][0], shapeHeight / 2 + hexagonPoints[1][0]);
					for (int i = 1; i < 7; i++) {
						path.lineTo(shapeWidth / 2 + hexagonPoints[0][i], shapeHeight / 2 + hexagonPoints[1][i]);
					}
					canvas.drawPath(path, paint);
					paint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
					canvas.drawBitmap(sourceBitmap, cropRect, cropCanvasRect, paint);
					if (hasBorder) {
						paint.setColor(getResources().getColor(android.R.color.white));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeWidth(strokeWidth);
						canvas.drawPath(path, paint);
					}
				}

				// The file write is handed to the loader thread so disk work stays off the UI
				// thread.
				final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, cropSize, cropSize, true);
				loaderHandler.post(new Runnable() {

					@Override
					public void run() {
						saveShapeResult(CropShapeActivity.this, scaled);
					}
				});
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Runs on the loader thread. patternBitmapPath must be non-null, since equals is called on it.
	 * Only the two names below write a file; any other value skips the write but still clears the
	 * view and finishes.
	 */
	private void saveShapeResult(Context context, final Bitmap bitmap) {
		if (patternBitmapPath.equals("ptnormal.png")) {
			LockerUtils.saveBitmapWithFormat(LockerUtils.getPtNormalPath(context), bitmap, Bitmap.CompressFormat.PNG);
		} else if (patternBitmapPath.equals("ptpressed.png")) {
			LockerUtils.saveBitmapWithFormat(LockerUtils.getPtPressedPath(context), bitmap, Bitmap.CompressFormat.PNG);
		}
		// Clearing the view, recycling and finishing go back through the UI handler because they
		// touch views and the activity.
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				cropImageView.clear();
				bitmap.recycle();
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_image:
			LockerUtils.pickImage(this);
			break;

		// The rotation buttons replace sourceBitmap with a rotated copy (270 degrees for left, 90
		// for right) and then rebuild the overlay.
		case R.id.left_rotate:
			sourceBitmap = LockerUtils.rotateBitmap(270, sourceBitmap);
			postCropUpdate();
			break;

		case R.id.right_rotate:
			sourceBitmap = LockerUtils.rotateBitmap(90, sourceBitmap);
			postCropUpdate();
			break;

		case R.id.button_save:
			saveShapeBitmap();
			break;
		case R.id.crop_shape:
			showShapePopup();
			break;
		// Each shape entry acts only when it differs from the current shape: it stores the shape,
		// rebuilds the overlay, closes the popup, updates the preview icon and restores the edit
		// controls. Choosing the current shape again leaves the popup open.
		case R.id.shape_love:
			if (shape != ClipMode.LOVE) {
				shape = ClipMode.LOVE;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.love_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_star:
			if (shape != ClipMode.STAR) {
				shape = ClipMode.STAR;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.star_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_pentagon:
			if (shape != ClipMode.PENTAGON) {
				shape = ClipMode.PENTAGON;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.pentagon_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_circle:
			if (shape != ClipMode.CIRCLE) {
				shape = ClipMode.CIRCLE;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.circle_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_rect:
			if (shape != ClipMode.RECT) {
				shape = ClipMode.RECT;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.rect_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_hexagon:
			if (shape != ClipMode.HEXAGON) {
				shape = ClipMode.HEXAGON;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.hexagon_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_triangle:
			if (shape != ClipMode.TRIANGLE) {
				shape = ClipMode.TRIANGLE;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.triangle_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_octagon:
			if (shape != ClipMode.OCTAGON) {
				shape = ClipMode.OCTAGON;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.octagon_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_oval:
			if (shape != ClipMode.OVAL) {
				shape = ClipMode.OVAL;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.oval_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.shape_diamond:
			if (shape != ClipMode.DIAMOND) {
				shape = ClipMode.DIAMOND;
				postCropUpdate();
				shapePopup.dismiss();
				shapePreview.setImageResource(R.drawable.diamond_pressed);
				editLayout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Runs after every click so the popup entries reflect the current shape.
		setupToolbar();
	}

	/**
	 * Inflates a fresh popup on each call, so the shape fields and shapeViews are rebound to the
	 * new views every time.
	 */
	private void showShapePopup() {
		// The edit controls are hidden while the popup is up; the dismiss listener shows them
		// again however the popup closes.
		editLayout.setVisibility(View.GONE);
		View contentView = inflater.inflate(R.layout.window_crop_shape, null);

		starView = (ShapeImageView) contentView.findViewById(R.id.shape_star);
		pentagonView = (ShapeImageView) contentView.findViewById(R.id.shape_pentagon);
		circleView = (ShapeImageView) contentView.findViewById(R.id.shape_circle);
		rectView = (ShapeImageView) contentView.findViewById(R.id.shape_rect);
		triangleView = (ShapeImageView) contentView.findViewById(R.id.shape_triangle);
		diamondView = (ShapeImageView) contentView.findViewById(R.id.shape_diamond);
		octagonView = (ShapeImageView) contentView.findViewById(R.id.shape_octagon);
		ovalView = (ShapeImageView) contentView.findViewById(R.id.shape_oval);
		loveView = (ShapeImageView) contentView.findViewById(R.id.shape_love);
		hexagonView = (ShapeImageView) contentView.findViewById(R.id.shape_hexagon);

		starView.shape = ClipMode.STAR;
		pentagonView.shape = ClipMode.PENTAGON;
		circleView.shape = ClipMode.CIRCLE;
		rectView.shape = ClipMode.RECT;
		triangleView.shape = ClipMode.TRIANGLE;
		diamondView.shape = ClipMode.DIAMOND;
		octagonView.shape = ClipMode.OCTAGON;
		ovalView.shape = ClipMode.OVAL;
		loveView.shape = ClipMode.LOVE;
		hexagonView.shape = ClipMode.HEXAGON;

		starView.setOnClickListener(this);
		pentagonView.setOnClickListener(this);
		circleView.setOnClickListener(this);
		rectView.setOnClickListener(this);
		triangleView.setOnClickListener(this);
		diamondView.setOnClickListener(this);
		octagonView.setOnClickListener(this);
		ovalView.setOnClickListener(this);
		loveView.setOnClickListener(this);
		hexagonView.setOnClickListener(this);

		shapeViews.clear();
		shapeViews.add(starView);
		shapeViews.add(pentagonView);
		shapeViews.add(circleView);
		shapeViews.add(rectView);
		shapeViews.add(triangleView);
		shapeViews.add(diamondView);
		shapeViews.add(octagonView);
		shapeViews.add(ovalView);
		shapeViews.add(loveView);
		shapeViews.add(hexagonView);

		// Focusable, with outside touches enabled, so a tap outside the popup dismisses it.
		shapePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		shapePopup.setBackgroundDrawable(getApplicationContext().getResources().getDrawable(R.drawable.transparent));
		shapePopup.setAnimationStyle(R.style.anim_menu_bottombar);
		shapePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		shapePopup.setTouchable(true);
		shapePopup.setOutsideTouchable(true);
		contentView.setFocusableInTouchMode(true);
		// Anchored to the bottom of the window and raised by 100 times screenDensity pixels.
		shapePopup.showAtLocation(saveButton, Gravity.BOTTOM, 0, (int) (shapeConfig.screenDensity * 100));
		shapePopup.update();
		shapePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				editLayout.setVisibility(View.VISIBLE);
			}
		});

	}

}
