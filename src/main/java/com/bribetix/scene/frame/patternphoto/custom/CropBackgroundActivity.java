/*
 * Lets the user choose a wallpaper area from a gallery or camera image and saves it as a full-size
 * JPEG and a reduced JPEG. A background HandlerThread decodes the image into the shared bitmap
 * field. showBitmapTask, running on the main thread, then hands that bitmap to the ZoomImageView;
 * rotating replaces the bitmap and shows it again. On confirm, cropAndSave maps the view's crop
 * rectangle back onto a scaled copy, renders a screen-sized result and writes it on the loader
 * thread; cancel or a crop failure goes to saveOriginal, which scales the whole source instead.
 * Both paths end with RESULT_OK and the small file's path under "final_path".
 */
package com.bribetix.scene.frame.patternphoto.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperStorage;
import com.bribetix.scene.frame.patternphoto.stats.EventTracker;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.FileUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ZTBottomBtns;
import com.bribetix.scene.frame.patternphoto.ztui.ZoomImageView;

import java.io.File;
import java.io.InputStream;

public class CropBackgroundActivity extends BaseLockActivity implements View.OnClickListener {

    private ZoomImageView zoomImageView;
    private Bitmap bitmap;
    private Uri imageUri;
    private String imagePath;
    /**
     * Single background thread for decoding and file writing; because it has one looper, a save
     * posted after a decode waits for that decode to finish.
     */
    private HandlerThread loaderThread;
    private Handler loaderHandler;
    private final Handler mainHandler = new Handler();

    private LinearLayout noticeLayout;
    /**
     * Blocks a second crop or save from starting while one is pending; it is cleared only when a
     * save attempt fails, so the user can retry.
     */
    public boolean isCropping;
    private ScreenConfig screenSize;
    private String imageSource;
    private BasedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_background);

        prefs = new BasedPreferences(LockerApplication.getInstance());
        screenSize = ScreenConfig.getInstance();

        // The hint stays up until it is tapped or one second passes; either way the preference is
        // cleared, so later visits skip it.
        if (prefs.getBoolean("SHOW_CROP_NOTICE", true)) {
            noticeLayout = (LinearLayout) findViewById(R.id.crop_bg_notice);
            noticeLayout.setVisibility(View.VISIBLE);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeLayout.setVisibility(View.GONE);
                    prefs.setBoolean("SHOW_CROP_NOTICE", false);
                }
            });
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noticeLayout.setVisibility(View.GONE);
                    prefs.setBoolean("SHOW_CROP_NOTICE", false);
                }
            }, 1000);
        }

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);

        ZTBottomBtns zTBottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
        zTBottomBtns.setPositiveBtnClickListener(this);
        zTBottomBtns.setCancelBtnClickListener(this);

        // Only the gallery source sets the URI and path here; the camera source is later read from
        // LockerUtils.getTempPath(), and any other value leaves bitmap null, so nothing is shown.
        imageSource = getIntent().getStringExtra("EXTRA_IMAGE_FROM");
        if ("EXTRA_IMAGE_FROM_GALLERY".equals(imageSource)) {
            imageUri = getIntent().getData();
            imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);
        }

        // Must run before enableLockerService, which posts to the loaderHandler created here.
        setupToolbar();
        enableLockerService();

        // Result reported if the user backs out; both save paths overwrite it with RESULT_OK
        // before finishing.
        setResult(RESULT_CANCELED);

        EventTracker.getInstance(getApplicationContext())
                .recordEvent("COMMON_CLICK",
                        "CLICK_ADD",
                        "WALLPAPER", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Quitting the looper drops any decode or save runnables still queued on the loader
        // thread.
        loaderThread.getLooper().quit();
        loaderHandler.removeCallbacks(showBitmapTask);

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful pick switches the source to the gallery and decodes again, so a camera
        // image can be replaced by a gallery one.
        if (requestCode == 16
                && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            imagePath = LockerUtils.getRealPathFromUri(getContentResolver(), imageUri);
            imageSource = "EXTRA_IMAGE_FROM_GALLERY";
            enableLockerService();
        }
    }

    private void setupToolbar() {
        // Background priority keeps decoding and JPEG encoding from competing with the UI thread.
        loaderThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        loaderThread.start();
        loaderHandler = new Handler(loaderThread.getLooper());
    }

    /**
     * Decodes the current source into bitmap on the loader thread. A gallery image with a
     * resolvable file path gets options sized to the screen; without a path, the stream is decoded
     * at full size. On OutOfMemoryError it retries with RGB_565, which uses half the bytes per
     * pixel of ARGB_8888, and finishes the activity if that also fails. The camera branch follows
     * the same pattern on the temp file, retrying with getScaledRgbOptions.
     */
    private void enableLockerService() {
        loaderHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = null;
                if ("EXTRA_IMAGE_FROM_GALLERY".equals(imageSource)) {
                    try {
                        if (!TextUtils.isEmpty(imagePath)) {
                            options = LockerUtils.getScaledArgbOptions(imagePath,
                                    screenSize.screenWidth, screenSize.screenHeight);
                            Log.i("Test", "mGlobalSize.sScreenWidth = " + screenSize.screenWidth
                                    + " mGlobalSize.sScreenHeight = " + screenSize.screenHeight);
                            bitmap = BitmapFactory.decodeStream(getContentResolver()
                                    .openInputStream(imageUri), null, options);
                            Log.i("Test", "mBitmap.getWidth() = " + bitmap.getWidth()
                                    + " mBitmap.getHeight() = " + bitmap.getHeight());
                        } else {
                            bitmap = BitmapFactory.decodeStream(getContentResolver()
                                    .openInputStream(imageUri), null, null);
                        }
                    } catch (Exception ex) {
                        // Any failure to open or decode the URI is passed to
                        // LockerUtils.ensureDownloadsEnabled instead of retrying.
                        LockerUtils.ensureDownloadsEnabled(CropBackgroundActivity.this);
                    } catch (OutOfMemoryError ex) {
                        try {
                            // options is still null when the error came from the branch without a
                            // path, so a fresh Options object is built before switching to
                            // RGB_565.
                            if (options == null) {
                                options = new BitmapFactory.Options();
                            }
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            bitmap = BitmapFactory.decodeStream(getContentResolver()
                                    .openInputStream(imageUri), null, options);
                        } catch (Exception ex2) {

                        } catch (OutOfMemoryError ex2) {
                            finish();
                        }
                    }
                } else if ("EXTRA_IMAGE_FROM_CAMERA".equals(imageSource)) {
                    try {
                        bitmap = BitmapFactory.decodeFile(LockerUtils.getTempPath(),
                                LockerUtils.getScaledArgbOptions(LockerUtils.getTempPath(),
                                        screenSize.screenWidth, screenSize.screenHeight));
                    } catch (Exception ex) {

                    } catch (OutOfMemoryError ex) {
                        try {
                            bitmap = BitmapFactory.decodeFile(LockerUtils.getTempPath(),
                                    LockerUtils.getScaledRgbOptions(LockerUtils.getTempPath(),
                                            screenSize.screenWidth, screenSize.screenHeight));
                        } catch (Exception ex2) {

                        } catch (OutOfMemoryError ex2) {
                            finish();
                        }
                    }
                }
                // Called even after a failed decode; showBitmap skips the display when bitmap is
                // null or finish() has already run.
                showBitmap();
            }
        });
    }

    /**
     * Views may only be touched on the main thread, so the display is posted there instead of done
     * on the loader thread.
     */
    private void showBitmap() {
        if (!isFinishing() && bitmap != null) {
            mainHandler.post(showBitmapTask);
        }
    }

    /**
     * Runs on the UI thread and compares the displayed image size (scaledWidth/scaledHeight) with
     * the crop rectangle, both truncated to int, to pick one of four layouts. Together the
     * conditions cover every size pair, and equal sizes fall into the first branch. Each branch
     * builds a screenWidth x screenHeight ARGB_8888 bitmap, so the saved wallpaper always matches
     * the screen. Only the JPEG writing is moved to the loader thread.
     */
    private void cropAndSave() {
        if (!isCropping) {
            isCropping = true;
            Bitmap tmpBitmap = null;
            float tmpWidth = zoomImageView.scaledWidth;
            float tmpHeight = zoomImageView.scaledHeight;
            float cropWidth = zoomImageView.cropRect.right - zoomImageView.cropRect.left;
            float cropHeight = zoomImageView.cropRect.bottom - zoomImageView.cropRect.top;
            try {
                // Image covers the crop area in both directions
                if ((int) tmpWidth >= (int) cropWidth && (int) tmpHeight >= (int) cropHeight) {
                    float translateX = zoomImageView.totalTranslateX;
                    float translateY = zoomImageView.totalTranslateY;
                    // Resetting the view's own matrix to a pure |scale| renders tmpBitmap at
                    // on-screen size with no translation. This overwrites the matrix the
                    // ZoomImageView holds.
                    float scale = Math.abs(zoomImageView.scale);
                    float sideMargin = zoomImageView.sideMargin / 2;
                    float topMargin = zoomImageView.topMargin / 2;
                    // Offsets measure how far the image is shifted past half the margin. For
                    // example, totalTranslateX -120 with sideMargin 80 gives a half margin of 40
                    // and offsetX 160; with outerRect.left 40, left becomes 40 + 160 - 40 = 160 in
                    // tmpBitmap pixels.
                    float offsetX = Math.abs(translateX - sideMargin);
                    float offsetY = Math.abs(translateY - topMargin);
                    zoomImageView.matrix.reset();
                    zoomImageView.matrix.postScale(scale, scale);
                    tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), zoomImageView.matrix, true);
                    int left = (int) (zoomImageView.outerRect.left + offsetX - sideMargin);
                    int right = (int) (zoomImageView.outerRect.right + offsetX - sideMargin);
                    int top = (int) (zoomImageView.outerRect.top + offsetY - topMargin);
                    int bottom = (int) (zoomImageView.outerRect.bottom + offsetY - topMargin);
                    // This region of the scaled image is drawn stretched over the whole screen
                    // rectangle.
                    final Rect srcRect = new Rect(left, top, right, bottom);
                    final Bitmap result = Bitmap.createBitmap(screenSize.screenWidth,
                            screenSize.screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    canvas.drawBitmap(tmpBitmap, srcRect,
                            new Rect(0, 0, screenSize.screenWidth, screenSize.screenHeight),
                            null);
                    // The intermediate copy is freed once drawn, and tmpBitmap is pointed at the
                    // result so the save below works the same in every branch.
                    tmpBitmap.recycle();
                    tmpBitmap = result;
                } else if ((int) tmpWidth <= (int) cropWidth && (int) tmpHeight <= (int) cropHeight) {
                    // Image fits inside the crop area: draw it centered
                    tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), zoomImageView.matrix, true);
                    // Here the view's matrix is used as the view left it, without the reset the
                    // other branches perform.
                    final Bitmap result = Bitmap.createBitmap(screenSize.screenWidth,
                            screenSize.screenHeight, Bitmap.Config.ARGB_8888);
                    // The ratios convert crop-area units to screen pixels. With a 1080x1920
                    // screen, a 540x960 crop and a 400x600 image, both ratios are 2, dest is
                    // 800x1200, and it is centred at left 1080/2 - 800/2 = 140, top 960 - 600 =
                    // 360.
                    float ratioWidth = screenSize.screenWidth / cropWidth;
                    float ratioHeight = screenSize.screenHeight / cropHeight;
                    int destWidth = (int) (ratioWidth * tmpWidth);
                    int destHeight = (int) (ratioHeight * tmpHeight);
                    // The source is the whole image at displayed size, measured from its top-left
                    // corner.
                    final Rect srcRect = new Rect(0, 0, (int) tmpWidth, (int) tmpHeight);
                    Canvas canvas = new Canvas(result);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    int left = screenSize.screenWidth / 2 - destWidth / 2;
                    int top = screenSize.screenHeight / 2 - destHeight / 2;
                    canvas.drawBitmap(tmpBitmap, srcRect,
                            new Rect(left, top, left + destWidth, top + destHeight),
                            null);
                    tmpBitmap.recycle();
                    tmpBitmap = result;
                } else if ((int) tmpWidth <= (int) cropWidth) {
                    // Image is narrower than the crop area: center horizontally
                    float translateY = zoomImageView.totalTranslateY;
                    // The width already fits, so only the vertical offset is needed: the full
                    // width is kept and a horizontal band matching outerRect's top and bottom is
                    // taken.
                    float scale = Math.abs(zoomImageView.scale);
                    float topMargin = zoomImageView.topMargin / 2;
                    float offsetY = Math.abs(translateY - topMargin);
                    zoomImageView.matrix.reset();
                    zoomImageView.matrix.postScale(scale, scale);
                    tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), zoomImageView.matrix, true);
                    // With a 1080-wide screen, a 540-wide crop and a 300-wide image, destWidth is
                    // 600 and left is 540 - 300 = 240; the band fills the full screen height.
                    int destWidth = (int) (screenSize.screenWidth / cropWidth * tmpWidth);
                    int top = (int) (zoomImageView.outerRect.top + offsetY - topMargin);
                    int bottom = (int) (zoomImageView.outerRect.bottom + offsetY - topMargin);
                    final Rect srcRect = new Rect(0, top, (int) tmpWidth, bottom);
                    final Bitmap result = Bitmap.createBitmap(screenSize.screenWidth,
                            screenSize.screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    int left = screenSize.screenWidth / 2 - destWidth / 2;
                    canvas.drawBitmap(tmpBitmap, srcRect,
                            new Rect(left, 0, left + destWidth, screenSize.screenHeight),
                            null);
                    tmpBitmap.recycle();
                    tmpBitmap = result;
                } else if ((int) tmpHeight <= (int) cropHeight) {
                    // Image is shorter than the crop area: center vertically
                    float translateX = zoomImageView.totalTranslateX;
                    // Mirror of the previous branch: the full height is kept, a vertical strip
                    // matching outerRect's left and right is taken, and it is centred vertically
                    // at screen width.
                    float scale = Math.abs(zoomImageView.scale);
                    float sideMargin = zoomImageView.sideMargin / 2;
                    float offsetX = Math.abs(translateX - sideMargin);
                    zoomImageView.matrix.reset();
                    zoomImageView.matrix.postScale(scale, scale);
                    tmpBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), zoomImageView.matrix, true);
                    int destHeight = (int) (screenSize.screenHeight / cropHeight * tmpHeight);
                    int left = (int) (zoomImageView.outerRect.left + offsetX - sideMargin);
                    int right = (int) (zoomImageView.outerRect.right + offsetX - sideMargin);
                    final Rect srcRect = new Rect(left, 0, right, (int) tmpHeight);
                    final Bitmap result = Bitmap.createBitmap(screenSize.screenWidth,
                            screenSize.screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);
                    canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                    int top = screenSize.screenHeight / 2 - destHeight / 2;
                    canvas.drawBitmap(tmpBitmap, srcRect,
                            new Rect(0, top, screenSize.screenWidth, top + destHeight),
                            null);
                    tmpBitmap.recycle();
                    tmpBitmap = result;
                }
                // Copied into a final local so the Runnable can capture it; the JPEG encoding then
                // queues behind any decode still on the loader thread.
                final Bitmap cropped = tmpBitmap;
                loaderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveCroppedBitmap(CropBackgroundActivity.this, cropped);
                    }
                });
            } catch (Exception ex) {
                // The flag must be cleared first, because saveOriginal does nothing while
                // isCropping is true; the user then gets the uncropped image instead of an error.
                isCropping = false;
                saveOriginal();
            } catch (OutOfMemoryError ex) {
                isCropping = false;
                saveOriginal();
            }
        }
    }

    /**
     * Runs on the loader thread. It writes the cropped bitmap as a JPEG under a fresh name, then
     * scales that file to a fifth of the screen (1080x1920 gives 216x384) into the small path.
     * Recycling, setting the result and finishing are posted back to the main thread after both
     * writes; the caller receives the small path, not the full-size one.
     */
    private void saveCroppedBitmap(Context context, final Bitmap croppedBitmap) {
        final String fileName = WallpaperStorage.newWallpaperFileName();
        final String originPath = WallpaperStorage.resolveDownloadPath(context, fileName);
        final String smallPath = WallpaperStorage.resolveSmallPath(context, fileName);

        LockerUtils.saveBitmapJpeg(originPath, croppedBitmap);
        LockerUtils.saveScaledJpeg(originPath, smallPath,
                screenSize.screenWidth / 5, screenSize.screenHeight / 5);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                croppedBitmap.recycle();

                Intent data = new Intent();
                data.putExtra("final_path", smallPath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Saves the whole image without cropping; cancel uses it, and so does a failed crop. Gallery
     * content is first copied to temp.png in the app's data directory because cropFromFile works
     * on file paths, while camera images already sit at the temp path. On an exception the flag is
     * cleared on the main thread so the user can retry. On OutOfMemoryError the activity finishes
     * with the result left at RESULT_CANCELED from onCreate.
     */
    private void saveOriginal() {
        if (!isCropping) {
            isCropping = true;
            loaderHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Assigned once on each branch, so it is effectively final and the inner
                        // Runnable can capture it.
                        String finalPath;
                        if ("EXTRA_IMAGE_FROM_GALLERY".equals(imageSource)) {
                            InputStream in = getContentResolver().openInputStream(imageUri);
                            String tmpFile = getApplicationInfo().dataDir + File.separator + "temp.png";
                            FileUtils.copyStreamToFile(in, tmpFile);
                            finalPath = cropFromFile(tmpFile);
                        } else {
                            finalPath = cropFromFile(LockerUtils.getTempPath());
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The preview bitmap is freed before finishing; the isRecycled
                                // check in onDestroy keeps it from being recycled twice.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }

                                Intent data = new Intent();
                                data.putExtra("final_path", finalPath);
                                setResult(RESULT_OK, data);
                                finish();
                            }
                        });
                    } catch (Exception ex) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                isCropping = false;
                            }
                        });
                    } catch (OutOfMemoryError ex) {
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Writes two JPEG copies of filePath under one fresh name, one scaled to the screen and one to
     * a fifth of it. It returns the small path, matching what saveCroppedBitmap reports.
     */
    private String cropFromFile(String filePath) {
        String fileName = WallpaperStorage.newWallpaperFileName();
        String originPath = WallpaperStorage.resolveDownloadPath(getApplicationContext(), fileName);
        String smallPath = WallpaperStorage.resolveSmallPath(getApplicationContext(), fileName);
        LockerUtils.saveScaledJpeg(filePath, originPath,
                screenSize.screenWidth, screenSize.screenHeight);
        LockerUtils.saveScaledJpeg(filePath, smallPath,
                screenSize.screenWidth / 5, screenSize.screenHeight / 5);
        return smallPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button:
                cropAndSave();
                break;
            case R.id.cancel_button:
                // Cancel still reports RESULT_OK, with the uncropped image, rather than leaving
                // the result cancelled.
                saveOriginal();
                break;
            case R.id.left_rotate:
                // The rotated copy replaces bitmap and is shown again; the later crop works on
                // this rotated bitmap.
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
        }
    }

    /**
     * Reads the bitmap field when it runs, not when it is posted, so it shows the latest decode or
     * rotation.
     */
    private Runnable showBitmapTask = new Runnable() {
        @Override
        public void run() {
            zoomImageView.setImageBitmap(bitmap);
        }
    };

}
