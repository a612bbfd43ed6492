/*
 * Lets the user frame part of a picture in a fixed 3:4 crop rectangle and saves it as twelve JPEG
 * tiles in three columns and four rows. The image is decoded on a background HandlerThread into
 * bitmap. setupCropTask, on the main thread, then shows it in the CropImageView and attaches a
 * CropOverlay, whose rectangle cropAndSave later reads. After writing every tile it returns
 * RESULT_OK with the incoming intent; tiles are found by index through LockerUtils.getGpInPath
 * rather than passed back.
 */
package com.bribetix.scene.frame.patternphoto.custom;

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
import android.view.View;
import android.widget.Button;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class CropGridPictureActivity extends BaseLockActivity implements View.OnClickListener {

    private CropImageView cropImageView;
    private Button saveButton;
    private Bitmap bitmap;
    private Uri imageUri;
    private String imagePath;
    private HandlerThread loaderThread;
    private LoaderHandler loaderHandler;
    private final Handler mainHandler = new Handler();

    private ScreenConfig screenSize;
    private CropOverlay cropOverlay;
    private CropOverlay.ClipMode cropMode = CropOverlay.ClipMode.RECT_CLIP;
    private int cropWidth, cropHeight;

    public boolean isSaving;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_picture);

        screenSize = ScreenConfig.getInstance();

        // Integer division runs first: a 1080-wide screen gives 1080/3*2 = 720 by 720/3*4 = 960,
        // which cuts into square 240x240 tiles.
        cropWidth = screenSize.screenWidth / 3 * 2;
        cropHeight = cropWidth / 3 * 4;

        cropImageView = (CropImageView) findViewById(R.id.image);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);

        // The image URI must arrive as the intent's data; there is no source extra and no camera
        // path here.
        imageUri = getIntent().getData();
        imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);

        // Must run before enableLockerService, which posts to the handler created here.
        setupToolbar();
        enableLockerService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        loaderThread.getLooper().quit();
        loaderHandler.removeCallbacks(setupCropTask);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 16
                && resultCode == RESULT_OK && data != null) {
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

    /**
     * Decodes imageUri on the loader thread with options sized to the screen, retries with RGB_565
     * after an OutOfMemoryError, and finishes on a second one; an exception is passed to
     * LockerUtils.ensureDownloadsEnabled. showBitmap runs afterwards either way.
     */
    private void enableLockerService() {
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = null;
                try {
                    options = LockerUtils.getScaledArgbOptions(imagePath,
                            screenSize.screenWidth, screenSize.screenHeight);
                    bitmap = BitmapFactory.decodeStream(getContentResolver()
                            .openInputStream(imageUri), null, options);
                } catch (Exception ex) {
                    LockerUtils.ensureDownloadsEnabled(CropGridPictureActivity.this);
                } catch (OutOfMemoryError ex) {
                    try {
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        bitmap = BitmapFactory.decodeStream(getContentResolver()
                                .openInputStream(imageUri), null, options);
                    } catch (Exception ex2) {

                    } catch (OutOfMemoryError ex2) {
                        finish();
                    }
                }
                showBitmap();
            }
        });
    }

    private void showBitmap() {
        if (!isFinishing() && bitmap != null) {
            mainHandler.post(setupCropTask);
        }
    }

    /**
     * Requires the overlay that setupCropTask creates; before it exists, taps do nothing. The
     * overlay's rectangle, in bitmap coordinates, is scaled to cropWidth x cropHeight. The drawing
     * and every tile write run on the UI thread.
     */
    private void cropAndSave() {
        if (cropOverlay != null && !isSaving) {
            isSaving = true;
            Rect srcRect = cropOverlay.getCropRect();
            int destWidth = cropWidth;
            int destHeight = cropHeight;
            try {
                Bitmap result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Rect destRect = new Rect(0, 0, destWidth, destHeight);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                // The default paint fills the target opaquely, then SRC_IN draws the bitmap only
                // where the destination has alpha, so source transparency is kept rather than
                // turning black.
                canvas.drawRect(destRect, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, srcRect, destRect, paint);
                // The source is freed before the tiles are written; if a later step throws,
                // onSaveFailed finds it recycled and decodes it again.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Split the cropped picture into a 3x4 grid of tiles
                int gridWidth = destWidth / 3;
                int gridHeight = destHeight / 4;
                // Row i and column j give file index i*3+j, numbering tiles 0 to 11 row by row
                // (row 1, column 2 is 5); pixels left over from integer division at the right and
                // bottom edges are dropped.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 3; j++) {
                        Bitmap gridBitmap = Bitmap.createBitmap(result, j * gridWidth, i * gridHeight,
                                gridWidth, gridHeight);
                        LockerUtils.saveBitmapWithFormat(LockerUtils
                                .getGpInPath(this, String.valueOf(i * 3 + j)), gridBitmap, Bitmap.CompressFormat.JPEG);
                    }
                }
                if (result != null && !result.isRecycled()) {
                    result.recycle();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cropImageView.clear();
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
            } catch (Exception ex) {
                onSaveFailed();
            } catch (OutOfMemoryError ex) {
                onSaveFailed();
            }
        }
    }

    /**
     * Clears the guard so Save can be tapped again, and re-decodes from imageUri when the bitmap
     * was already recycled; that fresh decode does not keep earlier rotations.
     */
    private void onSaveFailed() {
        isSaving = false;
        if (bitmap == null || bitmap.isRecycled()) {
            enableLockerService();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_rotate:
                bitmap = LockerUtils.rotateBitmap(270, bitmap);
                showBitmap();
                break;
            case R.id.right_rotate:
                bitmap = LockerUtils.rotateBitmap(90, bitmap);
                showBitmap();
                break;
            case R.id.select_image:
                LockerUtils.pickImage(this);
                break;
            case R.id.button_save:
                cropAndSave();
                break;
        }
    }

    /**
     * Shows bitmap and places the largest centred rectangle with the crop aspect ratio that fits,
     * capped at the crop size. For example, a 1000x600 bitmap with a 720x960 crop gives 720 and
     * 600 after capping; 720 > 720*600/960 = 450, so the width becomes 450, giving a 450x600
     * rectangle at left 275, top 0.
     */
    private Runnable setupCropTask = new Runnable() {
        @Override
        public void run() {
            cropImageView.setDisplayedBitmap(bitmap, true);
            Matrix matrix = cropImageView.getImageMatrix();
            // This local overlay hides the field of the same name; the field is assigned only
            // after the overlay is set up and attached to the view.
            CropOverlay cropOverlay = new CropOverlay(cropImageView);
            int res = bitmap.getWidth();
            int res2 = bitmap.getHeight();
            Rect rect = new Rect(0, 0, res, res2);
            // Largest centered area with the crop aspect ratio that fits the bitmap
            if (res < cropWidth) res = res;
            else res = cropWidth;
            if (res2 < cropHeight) res2 = res2;
            else res2 = cropHeight;
            if (res > cropWidth * res2 / cropHeight)
                res = cropWidth * res2 / cropHeight;
            else res2 = cropHeight * res / cropWidth;
            int left = (bitmap.getWidth() - res) / 2;
            int top = (bitmap.getHeight() - res2) /2;
            RectF rectF = new RectF(left, top, left + res, top + res2);
            cropOverlay.setup(matrix, rect, rectF, cropMode);
            cropImageView.highlightView = cropOverlay;
            cropImageView.invalidate();
            CropGridPictureActivity.this.cropOverlay = cropImageView.highlightView;
            CropGridPictureActivity.this.cropOverlay.setVisible(true);
        }
    };

    private class LoaderHandler extends Handler {

        public LoaderHandler(Looper looper) {
            super(looper);
        }
    }
}
