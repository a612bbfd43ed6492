package com.bribetix.scene.frame.patternphoto.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperStorage;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ZoomImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A picked picture, as the gallery hands it over. */
    public static Intent picked(Application app, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return new Intent(Intent.ACTION_PICK, Uri.fromFile(file));
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static <T extends Activity> T saveWhenReady(final T activity, final int saveId) throws InterruptedException {
        // the picture is decoded on a loader thread, then the crop frame is set up on the main one
        await(() -> {
            activity.findViewById(saveId).performClick();
            return activity.isFinishing();
        });
        return activity;
    }

    /** Saves the wallpaper crop once its picture is decoded and fitted in the crop frame, as the first draw does. */
    public static CropBackgroundActivity saveWallpaperWhenShown(CropBackgroundActivity activity) throws InterruptedException {
        ZoomImageView frame = activity.findViewById(R.id.zoom_image_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        await(() -> {
            frame.draw(canvas);
            return frame.scaledWidth > 0;
        });
        return saveWhenReady(activity, R.id.positive_button);
    }

    private static Bitmap decoded(String path) throws InterruptedException {
        await(() -> BitmapFactory.decodeFile(path) != null);
        return BitmapFactory.decodeFile(path);
    }

    @Test
    public void stylePictureIsCroppedToASquareOfTheConfiguredSize() throws Exception {
        Intent intent = picked(app, 400, 300).setClass(app, CropPictureActivity.class).putExtra("UNLOCK_BITMAP_PATH", "myphoto.jpg");
        CropPictureActivity activity = saveWhenReady(Robolectric.buildActivity(CropPictureActivity.class, intent).setup().get(), R.id.button_save);
        Bitmap saved = decoded(LockerUtils.getDataFilePath(app, "myphoto.jpg"));
        int side = ScreenConfig.getInstance().sixthWidth;
        assertEquals(side, saved.getWidth());
        assertEquals(side, saved.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A gallery that hands over the picked picture but has no row with its file path. */
    public static class PathlessGallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return new MatrixCursor(columns); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "picked.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void stylePictureFromAGalleryWithoutAPathRowIsCropped() throws Exception {
        picked(app, 400, 300);
        Robolectric.setupContentProvider(PathlessGallery.class, "gallery");
        Intent intent = new Intent(app, CropPictureActivity.class).setData(Uri.parse("content://gallery/1")).putExtra("UNLOCK_BITMAP_PATH", "myphoto.jpg");
        saveWhenReady(Robolectric.buildActivity(CropPictureActivity.class, intent).setup().get(), R.id.button_save);
        assertEquals(ScreenConfig.getInstance().sixthWidth, decoded(LockerUtils.getDataFilePath(app, "myphoto.jpg")).getWidth());
    }

    @Test
    public void onlineStylePictureIsTheAskedSize() throws Exception {
        String output = new File(app.getFilesDir(), "image_crop_0.png").getPath();
        Intent intent = picked(app, 300, 500).setClass(app, CropOnLinePictureActivity.class)
                .putExtra("EXTRA_IMAGE_SIZE", 150).putExtra("EXTRA_FILE_NAME", output);
        saveWhenReady(Robolectric.buildActivity(CropOnLinePictureActivity.class, intent).setup().get(), R.id.button_save);
        Bitmap saved = decoded(output);
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
    }

    @Test
    public void gridPictureIsCutIntoTwelveTiles() throws Exception {
        Intent intent = picked(app, 600, 900).setClass(app, CropGridPictureActivity.class);
        saveWhenReady(Robolectric.buildActivity(CropGridPictureActivity.class, intent).setup().get(), R.id.button_save);
        int width = ScreenConfig.getInstance().screenWidth / 3 * 2;
        for (int i = 0; i < 12; i++) {
            Bitmap tile = decoded(LockerUtils.getGpInPath(app, String.valueOf(i)));
            assertEquals(width / 3, tile.getWidth());
            assertEquals(width / 3 * 4 / 4, tile.getHeight());
        }
    }

    @Test
    public void patternDotIsCutToTheChosenShape() throws Exception {
        Intent intent = picked(app, 500, 400).setClass(app, CropShapeActivity.class).putExtra("PATTERN_BITMAP_PATH", "ptnormal.png");
        saveWhenReady(Robolectric.buildActivity(CropShapeActivity.class, intent).setup().get(), R.id.button_save);
        Bitmap dot = decoded(LockerUtils.getPtNormalPath(app));
        int size = ScreenConfig.getInstance().cropBitmapSize;
        assertEquals(size, dot.getWidth());
        // the default shape is a circle: its corners stay clear
        assertEquals(0, dot.getPixel(0, 0) >>> 24);
    }
    @Test
    public void galleryWallpaperIsSavedWholeWithAFifthSizeThumbnail() throws Exception {
        Intent intent = picked(app, 720, 1280).setClass(app, CropBackgroundActivity.class)
                .putExtra("EXTRA_IMAGE_FROM", "EXTRA_IMAGE_FROM_GALLERY");
        CropBackgroundActivity activity = saveWallpaperWhenShown(
                Robolectric.buildActivity(CropBackgroundActivity.class, intent).setup().get());
        await(() -> shadowOf(activity).getResultIntent() != null);
        String thumbnail = shadowOf(activity).getResultIntent().getStringExtra("final_path");
        ScreenConfig screen = ScreenConfig.getInstance();
        Bitmap small = decoded(thumbnail);
        // sampled down by a power of two, never below a fifth of the screen
        assertTrue(small.getWidth() >= screen.screenWidth / 5 && small.getWidth() < screen.screenWidth);
        assertTrue(small.getHeight() >= screen.screenHeight / 5 && small.getHeight() < screen.screenHeight);
        File full = new File(WallpaperStorage.getDownloadDir(app), new File(thumbnail).getName());
        assertEquals(screen.screenWidth, BitmapFactory.decodeFile(full.getPath()).getWidth());
        assertTrue(full.getName().matches("background_\\d{4}(-\\d\\d){5}\\.jpg"));
    }
}
