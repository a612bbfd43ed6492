/*
 * Crops a square from the picture in the launching intent's data URI and stores it as a PNG in the
 * app's data files, under the name from the UNLOCK_BITMAP_PATH extra. The flow matches
 * CropOnLinePictureActivity. A HandlerThread decodes the image, and applyCropRunnable shows it on
 * the main thread with a centred square overlay. The rotate buttons swap in a rotated bitmap and
 * rebuild the overlay. Save renders the crop, writes it on the loader thread, and finishes with
 * RESULT_OK. The output side comes from ScreenConfig.sixthWidth rather than from an intent extra.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class CropPictureActivity extends BaseLockActivity implements View.OnClickListener {

    /**
     * Blocks repeat saves once the first tap has started one; it is not cleared afterwards.
     */
    public boolean saving;

    private Bitmap bitmap;
    private Button saveButton;
    private CropOverlay highlightView;
    private CropImageView cropImageView;
    /**
     * Bare file name, turned into a full path only at write time through
     * LockerUtils.getDataFilePath.
     */
    private String unlockBitmapPath;
    private int imageSize;
    private CropOverlay.ClipMode cropShape = CropOverlay.ClipMode.RECT;
    private final Handler mainHandler = new Handler();

    private HandlerThread loaderThread;
    private LoaderHandler loaderHandler;
    private ScreenConfig config;

    private Uri imageUri;

    private String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_picture);
		config = ScreenConfig.getInstance();
        // The output size follows the screen config rather than the caller. If sixthWidth is 180,
        // the PNG is 180x180 and the first crop square is at most 180 wide.
        imageSize = config.sixthWidth;

		cropImageView = (CropImageView) findViewById(R.id.image);
		findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.button_save);
		saveButton.setOnClickListener(this);
		unlockBitmapPath = getIntent().getStringExtra("UNLOCK_BITMAP_PATH");
		imageUri = getIntent().getData();
		imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);
		// Must run first, because enableLockerService posts to the handler created here.
		setupToolbar();
		enableLockerService();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader looper, then releases the source bitmap unless it is already recycled.
        loaderThread.getLooper().quit();
        loaderHandler.removeCallbacks(applyCropRunnable);
        if (!(bitmap == null || bitmap.isRecycled())) {
            bitmap.recycle();
            bitmap = null;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful pick with request code 16, the new URI is resolved and decoded again,
		// and that rebuilds the overlay.
		if (requestCode == 16 && resultCode == RESULT_OK && data != null) {
			imageUri = data.getData();
			imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);
            enableLockerService();
		}
	}

	private void setupToolbar() {
        loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();
        loaderHandler = new LoaderHandler(loaderThread.getLooper());
	}

    
    private void enableLockerService() {
        loaderHandler.post(new Runnable() {

            @Override
            public void run() {
                BitmapFactory.Options options = null;
                try {
                    if (!TextUtils.isEmpty(imagePath)) {
                        // A resolved path lets the helper build decode options from the file and
                        // the screen size. Without a path, the URI is decoded as is.
                        options = LockerUtils.getScaledArgbOptions(imagePath, config.screenWidth, config.screenHeight);
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
                    } else {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, null);
                    }
                } catch (Exception e) {
                    LockerUtils.showPictureLostAndPick(CropPictureActivity.this);
                } catch (OutOfMemoryError e) {
                    try {
                        if (options == null) {
                            options = new BitmapFactory.Options();
                        }
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory
                                .decodeStream(getContentResolver().openInputStream(imageUri), null, options);
                    } catch (Exception e2) {
                    } catch (OutOfMemoryError e2) {
                        finish();
                    }
                }
                // Called even after a failure; showCropOverlay ignores a null bitmap or a
                // finishing activity.
                showCropOverlay();
            }
        });

    }

    private void showCropOverlay() {
        if (!(isFinishing() || bitmap == null)) {
            mainHandler.post(applyCropRunnable);
        }
    }

    /**
     * Centres a square whose side is the shorter bitmap edge capped at imageSize. For a 1080x1920
     * bitmap and imageSize 180, len is 180 and the crop is (450,870)-(630,1050).
     */
    private Runnable applyCropRunnable = new Runnable() {

        @Override
        public void run() {
            cropImageView.setDisplayedBitmap(bitmap, true);
            Matrix matrix = cropImageView.getImageMatrix();
            CropOverlay crop = new CropOverlay(cropImageView);
            Rect imageRect;
            RectF cropRect;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            imageRect = new Rect(0, 0, width, height);
            int len = width < height ? width : height;
            if (imageSize < len) {
                len = imageSize;
            }
            int x = (width - len) / 2;
            int y = (height - len) / 2;
            cropRect = new RectF(x, y, x + len, y + len);
            crop.setup(matrix, imageRect, cropRect, cropShape);
            cropImageView.highlightView = crop;
            cropImageView.invalidate();
            // Kept so saveCroppedImage has an overlay to read; until then, save returns early.
            highlightView = cropImageView.highlightView;
            highlightView.setFocus(true);
        }
    };

    /**
     * Only binds posts to the background looper; it handles no messages itself.
     */
    private class LoaderHandler extends Handler {

        public LoaderHandler(Looper looper) {
            super(looper);

        }
    }

    private void saveCroppedImage() {
        if (highlightView == null || saving)
            return;
        saving = true;
        // Serves as the source rectangle into bitmap, so it is taken in bitmap pixels.
        Rect r = highlightView.getCropRect();
        int width = imageSize;
        int height = imageSize;
        try {
            Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedImage);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect dstRect = new Rect(0, 0, width, height);
            Paint persistentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // The opaque fill followed by SRC_IN leaves exactly the scaled source in the square,
            // so the crop region is stretched to fill imageSize by imageSize.
            canvas.drawRect(dstRect, persistentPaint);
            persistentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, r, dstRect, persistentPaint);
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
            final Bitmap croppedBitmap = Bitmap.createScaledBitmap(croppedImage, imageSize, imageSize, true);
            if (!(croppedImage == null || croppedImage.isRecycled())) {
                croppedImage.recycle();
            }
            // The PNG is written on the loader thread to keep compression off the UI thread.
            loaderHandler.post(new Runnable() {

                @Override
                public void run() {
                    writeBitmapAndFinish(CropPictureActivity.this, croppedBitmap);
                }
            });
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Runs on the loader thread, then moves to the main thread to clear the view, release the
     * bitmap, and finish with RESULT_OK.
     */
    private void writeBitmapAndFinish(Context context, Bitmap croppedBitmap) {
        LockerUtils.saveBitmapWithFormat(LockerUtils.getDataFilePath(context, unlockBitmapPath), croppedBitmap, Bitmap.CompressFormat.PNG);
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                cropImageView.clear();
                croppedBitmap.recycle();
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.button_save) {
			saveCroppedImage();
		} else if (vid == R.id.left_rotate) {
            // The rotate buttons replace the bitmap with a rotated copy and rebuild the overlay
            // for the new dimensions.
            bitmap = LockerUtils.rotateBitmap(270, bitmap);
            showCropOverlay();
        } else if (vid == R.id.right_rotate) {
            bitmap = LockerUtils.rotateBitmap(90, bitmap);
            showCropOverlay();
        } else if (vid == R.id.select_image) {
			LockerUtils.pickImage(this);
		}
	}

}
