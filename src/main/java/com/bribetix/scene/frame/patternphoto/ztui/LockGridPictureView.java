/*
 * Shows twelve picture cells as a keypad and turns touches into keys. Each cell's picture is taken
 * from a mask file, a plain file or a placeholder. A touch down or move hit-tests the cells and
 * maps the cell index through order to a key. It then updates the pathLength counter and reports
 * the key to PictureTouchListener; lifting or cancelling reports the pattern's end. When a press
 * listener is set, onDraw paints nothing and instead hands each cell's geometry and the selected
 * index to the draw and press listeners. configure or setScale must run first, since layout fields
 * start at zero and points starts empty.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

import java.io.File;

public class LockGridPictureView extends View {
    private Context appContext;

	/**
	 * Size of one square cell in pixels, derived from screen width by layoutCells; cellHeight
	 * always equals cellWidth.
	 */
	private float cellWidth;
	private float cellHeight;

	/**
	 * Scratch values overwritten by each drawCell call with the current bitmap's size.
	 */
	private int bitmapWidth;
	private int bitmapHeight;

	private int gridWidth;
	private int gridHeight;

    private float cellScale = 1.0f;
	private float hitScale = 0.8f; // share of a cell that reacts to touches

    /**
     * selectedIndex is the last cell hit and the one drawn as selected; touchedIndex is the last
     * cell counted in the current gesture, which handleMove uses to skip repeats while the finger
     * stays on one cell.
     */
    private int selectedIndex = -1;
    private int touchedIndex = -1;

    private int defaultColor = 0xFF555555;
	private Paint paint = new Paint();
	private float pictureScale = 1.0f;

	private final Matrix matrix = new Matrix();

    private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
	private PictureTouchListener listener;

	/**
	 * Top-left corners of the twelve cells and the key reported for each; points is filled by
	 * layoutCells and order by initOrder.
	 */
	private Point[] points = new Point[12];
	private int[] order = new int[12];

	private boolean vibrate = false;

	/**
	 * Count of keys entered, kept between 0 and passwordDigit by advancePath and wrapped to 0 by
	 * commitPath once it reaches passwordDigit.
	 */
	private int pathLength = 0;
	private boolean touchEnabled = true;
	private ScreenConfig config;
	private int passwordDigit = 4;
	private boolean dimUnselected;
	private PicturePressListener pressListener;
	private PictureDrawListener firstDrawListener;

	public LockGridPictureView(Context context) {
		this(context, null);
	}

	public LockGridPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
        appContext = context.getApplicationContext();
		config = ScreenConfig.getInstance();
		SettingsStore settingsStore = new SettingsStore(appContext);
		// Read once here, so changing the setting later does not affect an existing view.
		vibrate = settingsStore.getBoolean("VIBRATE_FEEDBACK", false);

		setClickable(true);
	}

	/**
	 * Until this or setScale runs, gridWidth and gridHeight are 0 and points holds nulls.
	 */
	public void configure(float cellScale, float pictureScale, int defaultColor, boolean dimUnselected) {
		this.pictureScale = pictureScale;
		this.defaultColor = defaultColor;
		this.cellScale = cellScale;
		this.dimUnselected = dimUnselected;
		refresh();
	}

	private void refresh() {
		initOrder();
		layoutCells();
		loadBitmaps();
		invalidate();
	}

	/**
	 * With a 1080 px screen and cellScale 1: 1080/3 = 360, *2 = 720, /3 = 240 px per cell; if the
	 * truncated clampScale result is 3, padding is 12, giving 3*240+4*12 = 768 by 4*240+5*12 =
	 * 1020 px, room for three cells across and four down with padding around and between.
	 */
	private void layoutCells() {
		cellWidth = (config.screenWidth / 3 * 2 / 3) * cellScale;
		cellHeight = cellWidth;

		int padding = (int) ((int) DeviceUtils.clampScale(config.screenDensity) * 4 * cellScale);
		gridWidth = (int) (3 * cellWidth + 4 * padding);
		gridHeight = (int) (4 * cellHeight + 5 * padding);

		for (int i = 0; i < points.length; i ++) {
			points[i] = LockerUtils.getGridCellPoint(i, (int) cellWidth, (int) cellHeight, padding);
		}
	}

	/**
	 * Produces keys 1 to 9 for indices 0 to 8, 10 for index 9, 0 for index 10 and 12 for index 11.
	 */
	private void initOrder() {
		for (int i = 0; i < points.length; i++) {
			order[i] = i + 1;
		}
		order[10] = 0;
	}

	/**
	 * Each slot prefers the mask picture, then the plain picture, then the placeholder resource.
	 * An exception leaves the slot unset, an OutOfMemoryError falls back to the placeholder, and a
	 * decode returning null stores null; drawCell skips unset and null slots.
	 */
	private void loadBitmaps() {
        for (int i = 0; i < points.length; i++) {
			try {
                final String maskPicturePath = LockerUtils.getGpInMaskPath(appContext, String.valueOf(i));
                final File maskPicture = new File(maskPicturePath);
                Bitmap picture;
				if (maskPicture.exists()) {
                    picture = BitmapFactory.decodeFile(maskPicturePath);
				} else {
					final String picturePath = LockerUtils.getGpInPath(appContext, String.valueOf(i));
					final File file = new File(picturePath);

					if (file.exists()) {
						picture = BitmapFactory.decodeFile(picturePath);
					} else {
						picture = BitmapFactory.decodeResource(getResources(), R.drawable.picture_add);
					}
				}
				bitmaps.put(i, picture);
            } catch (final Exception e) {
            } catch (final OutOfMemoryError e) {
				try {
					bitmaps.put(i, BitmapFactory.decodeResource(getResources(), R.drawable.picture_add));
				} catch (final Exception e2) {
				} catch (final OutOfMemoryError e2) {
				}
			}
		}
	}

	public void setPasswordDigit(int digit) {
		passwordDigit = digit;
	}

	public void setOnPictureListener(PictureTouchListener listener) {
		this.listener = listener;
	}

	public void setOnPicturePressed(PicturePressListener pressListener) {
		this.pressListener = pressListener;
	}

	public void setOnPictureFirstDraw(PictureDrawListener listener) {
		firstDrawListener = listener;
	}

	/**
	 * Key 12 takes one from pathLength (not below 0), key 10 clears it, any other key adds one up
	 * to passwordDigit; with 4 digits, keys 3, 5, 12 leave pathLength at 1. The listener hears
	 * every key, including 10 and 12.
	 */
	private void advancePath() {
		if (selectedIndex != -1) {

			int key = order[selectedIndex];

			if (key == 12) {
				pathLength = pathLength > 0 ? --pathLength : 0;
			} else if (key == 10) {
				pathLength = 0;
			} else {
				pathLength = pathLength < passwordDigit ? ++pathLength : passwordDigit;
			}
            if (listener != null) {
                listener.onPictureTouched(key);
            }
        }
	}

	/**
	 * Runs before clearSelection on release, so keyCode is the last hit cell's key, or -1 if none.
	 * The modulo resets a full path: with passwordDigit 4, length 4 becomes 0 and 3 stays 3;
	 * passwordDigit must not be 0.
	 */
	private void commitPath() {
		int keyCode = -1;
		if (selectedIndex != -1) {
			keyCode = order[selectedIndex];
		}
		pathLength %= passwordDigit;
		if (listener != null) {
			listener.onPatternEnd(keyCode);
		}
	}

	public void clearSelection() {
		selectedIndex = -1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs; half a cell of extra height is added below the grid.
		setMeasuredDimension(gridWidth, gridHeight + (int)(cellHeight / 2f));
	}

	/**
	 * A miss returns -1 but keeps the previous selectedIndex.
	 */
	private int selectAt(float x, float y) {
		int newSelectedIndex = -1;
		int touchIndex = hitTest(x, y);
		if (touchIndex != -1) {
			newSelectedIndex = selectedIndex = touchIndex;
		}
		return newSelectedIndex;
	}

	/**
	 * The hot zone is a centered square of cellHeight * hitScale * pictureScale; for a 240 px cell
	 * at scale 1 that is 192 px with a 24 px margin, so only x in (p.x+24, p.x+216) counts. Where
	 * zones overlap, the highest index wins.
	 */
	private int hitTest(float x, float y) {
		int newSelectedIndex = -1;
		float sensibleWidth = cellHeight * hitScale * pictureScale;
		float padding = (cellHeight - sensibleWidth) / 2f;

		for (int i = 0; i < points.length; i++) {
			Point p = points[i];
			if (x > p.x + padding && x < p.x + padding + sensibleWidth && y > p.y + padding
					&& y < p.y + padding + sensibleWidth) {
				newSelectedIndex = i;
			}
		}
		return newSelectedIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false lets the touch pass to other views; getAction is not masked, so
		// multi-pointer actions reach the default branch and are not consumed.
		if (!touchEnabled || !isEnabled()) {
			return false;
		}

		final int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			handleDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			handleMove(ev);
			break;

		case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	release();
			break;

		default:
			return false;
		}
		return true;
	}

	private void release() {
		commitPath();
		clearSelection();
		touchedIndex = -1;
	}

	/**
	 * A new gesture first clears the selection; only a hit counts a key, sets touchedIndex and
	 * redraws just that cell.
	 */
	private void handleDown(MotionEvent ev) {
		clearSelection();

		int newSelectedIndex = selectAt(ev.getX(), ev.getY());
		if (newSelectedIndex != -1) {

			touchedIndex = newSelectedIndex;

			float pointX = points[newSelectedIndex].x;
			float pointY = points[newSelectedIndex].y;

			invalidate((int) pointX, (int) pointY, (int) (pointX + cellWidth), (int) (pointY + cellHeight));
			advancePath();
			if (vibrate) {
				// The flags make the feedback happen even when haptics are off for the view or
				// system-wide.
				this.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
		}
	}

	/**
	 * Counts a key only while the path is not full, the finger is on a cell, and that cell differs
	 * from the last counted one; going A to B and back to A counts three keys.
	 */
	private void handleMove(MotionEvent ev) {
		int newSelectedIndex = selectAt(ev.getX(), ev.getY());

		if (pathLength < passwordDigit && newSelectedIndex != -1 && touchedIndex != newSelectedIndex) {
			float oldPointX = 0, oldPointY = 0;

			if (touchedIndex != -1) {
				oldPointX = points[touchedIndex].x;
				oldPointY = points[touchedIndex].y;
			}
			touchedIndex = newSelectedIndex;

			if (newSelectedIndex != 12) {
				float newPointX = points[newSelectedIndex].x;
				float newPointY = points[newSelectedIndex].y;

				// Redraws the box spanning the old and new cells, widened by half a cell on each
				// side; with no earlier cell the box starts at (0,0).
				invalidate((int) (Math.min(oldPointX, newPointX) - 0.5f * cellWidth),
						  (int) (Math.min(oldPointY, newPointY) - 0.5f * cellHeight),
						  (int) (Math.max(oldPointX, newPointX) + 1.5f * cellWidth),
						  (int) (Math.max(oldPointY, newPointY) + 1.5f * cellHeight));

				advancePath();

				if (vibrate) {
					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
							HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Exceptions are swallowed, so a cell that throws ends drawing for this frame. Cells
		// with an empty bitmap slot are skipped.
		try {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			for (int i = 0; i < points.length; i++) {
				if (selectedIndex == i) {
					drawCell(canvas, points[i], true, i);
				} else {
					drawCell(canvas, points[i], false, i);
				}
			}
		} catch (final Exception e) {}
	}

    /**
     * Centers the bitmap in the cell and scales it about its own center to cellWidth *
     * pictureScale; a 120 px bitmap in a 240 px cell is offset by 60 and scaled by 2, filling the
     * cell at pictureScale 1.
     */
    private void drawCell(Canvas canvas, Point offset, boolean selected, int index) {
        final Bitmap picture = bitmaps.get(index);
        if (picture == null) {
            return;
        }
        bitmapWidth = picture.getWidth();
        bitmapHeight = picture.getHeight();

        float cellWidth = this.cellWidth;
        float cellHeight = this.cellHeight;

        int cellOffsetX = (int) ((cellWidth - bitmapWidth) / 2f);
        int cellOffsetY = (int) ((cellHeight - bitmapHeight) / 2f);

        float scalePictureX = cellWidth / (float) bitmapWidth * pictureScale;
        float scalePictureY = cellHeight / (float) bitmapHeight * pictureScale;

        matrix.setTranslate(offset.x + cellOffsetX, offset.y + cellOffsetY);

        matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
        matrix.preScale(scalePictureX, scalePictureY);
        matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);

        // Without a press listener the bitmap is drawn; with dimUnselected the selected cell gets
        // alpha 150 and the rest 255, otherwise the alpha from paint.reset stays.
        if (pressListener == null) {
            if (dimUnselected) {
                if (selected) {
                    paint.setAlpha(150);
                } else {
                    paint.setAlpha(255);
                }
            }
            canvas.drawBitmap(picture, matrix, paint);
            return;
        }

        // With a press listener set, nothing is drawn here: each onDraw reports every loaded
        // cell's placement and scale, and the selected cell's index, so the listeners must render
        // the grid.
        if (firstDrawListener != null) {
            firstDrawListener.onPictureDraw(
                    index,
                    offset.x + cellOffsetX,
                    offset.y + cellOffsetY,
                    bitmapWidth,
                    bitmapHeight,
                    scalePictureX,
                    scalePictureY,
                    picture
            );
        }

        if (selected && pressListener != null) {
            pressListener.onPicturePressed(index);
        }
    }

	/**
	 * Stores the scale, then lays the cells out again and remeasures and redraws the view.
	 */
	public void setScale(float scale) {
		this.cellScale = scale;
		layoutCells();
		requestLayout();
		invalidate();
	}

	/**
	 * onPictureTouched gets the key from order and onPatternEnd the last key or -1, whereas the
	 * press and draw listeners get cell indices, not keys.
	 */
	public static interface PictureTouchListener {
		public void onPictureTouched(int order);
		public void onPatternEnd(int order);
	}

	public static interface PicturePressListener {
		public void onPicturePressed(int order);
	}

	public static interface PictureDrawListener {
		public void onPictureDraw(int pictureOrder, int x, int y, int pWidth, int pHeight, float scaleX, float scaleY, Bitmap bitmap);
	}
}
