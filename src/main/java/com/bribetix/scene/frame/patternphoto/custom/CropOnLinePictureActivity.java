/*
 * Lets the user crop a square from the picture in the launching intent's data URI and writes it as
 * a JPEG to the path in the EXTRA_FILE_NAME extra. A background HandlerThread decodes the image.
 * applyCropRunnable is then posted to the main thread, where it shows the bitmap with a centred
 * square CropOverlay. The rotate buttons replace the bitmap and rebuild the overlay, and picking
 * another image reloads through the same decode path. Saving renders the overlay's rectangle into
 * an imageSize square on the main thread, writes the file on the loader thread, and finishes with
 * RESULT_OK back on the main thread.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class CropOnLinePictureActivity extends BaseLockActivity implements View.OnClickListener {

    private static final String TAG = CropOnLinePictureActivity.class.getSimpleName();
    /**
     * Set by the first save so later taps on the save button return early. Nothing in this class
     * clears it.
     */
    public boolean saving;

    /**
     * Image being cropped. The loader thread assigns it, and the main thread shows, rotates and
     * recycles it.
     */
    private Bitmap bitmap;
    private Button saveButton;
    private CropOverlay highlightView;
    private CropImageView cropImageView;
    /**
     * Side in pixels of the saved square; it also caps the first crop square. It stays 0 when the
     * extra is missing.
     */
    private int imageSize;
    private CropOverlay.ClipMode cropShape = CropOverlay.ClipMode.RECT;
    /**
     * Created while the activity is constructed, so its posts run on the main thread.
     */
    private final Handler mainHandler = new Handler();

    private HandlerThread loaderThread;
    private LoaderHandler loaderHandler;
    private ScreenConfig config;

    private Uri imageUri;
    private String imagePath;

    private String outputPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_picture);
        config = ScreenConfig.getInstance();
        Intent intent = getIntent();
        if (null != intent) {
            imageSize = intent.getIntExtra("EXTRA_IMAGE_SIZE", 0);
            outputPath = intent.getStringExtra("EXTRA_FILE_NAME");
        }

        cropImageView = (CropImageView) findViewById(R.id.image);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(this);
        imageUri = getIntent().getData();
        // When this path comes back empty, the decode below reads the URI with no options.
        imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);
        // Must come before enableLockerService, which posts to the loaderHandler created here.
        setupToolbar();
        enableLockerService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the loader thread's looper, then releases the source bitmap if it is still live.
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
        // Handles only request code 16 with a successful result. The new URI is resolved and
        // decoded just as at startup, which also rebuilds the overlay.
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
                        // Options are built from the file path and the screen size before the
                        // stream is decoded.
                        options = LockerUtils.getScaledArgbOptions(imagePath, config.screenWidth, config.screenHeight);
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, options);
                    } else {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageUri), null, null);
                    }
                } catch (Exception e) {
                    LockerUtils.showPictureLostAndPick(CropOnLinePictureActivity.this);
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
                // Called whether or not decoding worked. showCropOverlay posts nothing while
                // bitmap is null or the activity is finishing.
                showCropOverlay();
            }
        });

    }

    private void showCropOverlay() {
        if (!(isFinishing() || bitmap == null)) {
            // The overlay setup touches views, so it is handed to the main thread.
            mainHandler.post(applyCropRunnable);
        }
    }

    /**
     * Places a square crop centred in the bitmap, with a side equal to the shorter edge capped at
     * imageSize. For an 800x600 bitmap and imageSize 300, len is 300 and the crop is
     * (250,150)-(550,450). With imageSize 1000, len is 600 and the crop is (100,0)-(700,600).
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
            // The overlay gets the view's image matrix to map image rectangles to the screen.
            // CropImageView refreshes that matrix on later layouts.
            crop.setup(matrix, imageRect, cropRect, cropShape);
            cropImageView.highlightView = crop;
            cropImageView.invalidate();
            highlightView = cropImageView.highlightView;
            // Also kept here because saveCroppedImage reads it; until this runs, save returns at
            // once.
            highlightView.setFocus(true);
        }
    };

    /**
     * Adds no behaviour of its own; it only binds posts to the loader thread's looper.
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
        // Used below as drawBitmap's source rectangle, so it is read in bitmap pixels.
        Rect r = highlightView.getCropRect();
        int width = imageSize;
        int height = imageSize;
        try {
            Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedImage);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect dstRect = new Rect(0, 0, width, height);
            Paint persistentPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // First fills the square with the paint's default opaque colour. SRC_IN then keeps the
            // source wherever the destination is covered, so region r is scaled into the whole
            // square; for example, a 300x300 r into imageSize 150 is halved.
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
            // The file write is queued on the loader thread so compressing does not block the UI.
            loaderHandler.post(new Runnable() {

                @Override
                public void run() {
                    writeBitmapAndFinish(croppedBitmap);
                }
            });

        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }


    }

    /**
     * Runs on the loader thread. After writing, it goes back to the main thread to clear the view,
     * release the bitmap, and return RESULT_OK with the launching intent.
     */
    private void writeBitmapAndFinish(Bitmap croppedBitmap) {
        LockerUtils.saveBitmapWithFormat(outputPath, croppedBitmap, Bitmap.CompressFormat.JPEG);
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
        switch (v.getId()) {
            case R.id.select_image:
                LockerUtils.pickImage(this);
                break;
            case R.id.left_rotate:
                // Replaces the bitmap with a copy rotated by 270 and rebuilds the overlay, because
                // width and height swap.
                bitmap = LockerUtils.rotateBitmap(270, bitmap);
                showCropOverlay();
                break;
            case R.id.right_rotate:
                bitmap = LockerUtils.rotateBitmap(90, bitmap);
                showCropOverlay();
                break;
            case R.id.button_save:
                saveCroppedImage();
                break;
        }
    }

}
