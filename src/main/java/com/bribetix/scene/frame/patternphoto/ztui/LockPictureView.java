/*
 * Draws a keypad of eleven cells, ten photo cells keyed "0" to "9" and one cancel cell, and turns
 * touches on them into key events for listeners. configure stores style, scale and tint, then
 * reloadBitmaps lays out cell positions, builds the tint filter, labels the cells and fills the
 * shared bitmap map; touch and draw code need that to have run. Pressing selects a cell, sliding
 * adds each new cell crossed, and lifting or cancelling releases the selection. enteredCount
 * follows how many keys are held, up to maxDigits, and decides whether the cancel cell shows its
 * back or clear image.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

import java.io.File;
import java.util.HashMap;

public class LockPictureView extends View {
	/**
	 * Ten digit cells plus the cancel cell, which takes the last index.
	 */
	private static final int MAX_CELL_COUNT = 11;

	private Context appContext;
	private ScreenConfig prefs;

	private static final String Key_Cancel = "Cancel";
	private static final String Key_Back = "Back";

	/**
	 * Reference color for the tint; updateColorFilter scales each channel by the tint channel
	 * divided by this channel.
	 */
	private static final int COLOR_DEFAULT = 0xfff0f0f0;
	private int tintColor = 0xff555555;

	private int bitmapWidth, bitmapHeight;
	/**
	 * Scales the picture inside its cell and the touch box, while sizeScale scales the cell
	 * itself.
	 */
	private float drawScale = 1f;
	private float sizeScale = 1f;

	private boolean cancelVisible = true;

	private PictureSelectListener selectListener;
	private PicturePressListener pressListener;
	private PictureDrawListener dpListener;

	private int style;
	/**
	 * selectedIndex is the cell drawn as pressed; lastIndex is the last cell added during the
	 * current gesture, so a move that stays inside it adds nothing.
	 */
	private int selectedIndex = -1, lastIndex = -1;
	private int enteredCount = 0;
	private int viewWidth, viewHeight;
	private float cellWidth, cellHeight;
	private int maxDigits;

	private float cellRatio = 0.8f;
	private boolean dimInactive;

	private Paint paint = new Paint();
	private final Matrix matrix = new Matrix();
	/**
	 * Holds the ten digit pictures under "0" to "9" plus the cancel and back images;
	 * releaseBitmaps recycles and empties it.
	 */
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	private Point[] cellPoints = new Point[MAX_CELL_COUNT];
	private String[] cellLabels = new String[MAX_CELL_COUNT];

	private boolean touchEnabled = true;
	private boolean hapticEnabled = false;

	public LockPictureView(Context context) {
		this(context, null);
	}

	public LockPictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
		prefs = ScreenConfig.getInstance();

		hapticEnabled = new SettingsStore(appContext).getBoolean("VIBRATE_FEEDBACK",
				false);

		setClickable(true);
	}

	public void configure(int style, float scale, float drawScale,
			int tintColor, boolean dimInactive) {
		this.style = style;
		this.drawScale = drawScale;
		this.tintColor = tintColor;
		this.sizeScale = scale;
		this.dimInactive = dimInactive;
		reloadBitmaps();
	}

	/**
	 * Layout, filter and labels come first because the two tinted copies below are drawn through
	 * paint, which holds the filter at that point.
	 */
	private void reloadBitmaps() {
		layoutPoints();
		updateColorFilter();
		initLabels();
		loadPictures();

		try {
			// The clear and back drawables are copied through the filtered paint so the tint is
			// baked in; onDraw resets paint, so it draws them with no filter.
			Bitmap clear = BitmapFactory.decodeResource(getResources(),
					R.drawable.clear);
			Bitmap clear2 = Bitmap.createBitmap(clear.getWidth(),
					clear.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(clear2);
			canvas.drawBitmap(clear, 0, 0, paint);
			clear.recycle();
			bitmaps.put(Key_Cancel, clear2);

			Bitmap back = BitmapFactory.decodeResource(getResources(),
					R.drawable.back);
			Bitmap back2 = Bitmap.createBitmap(back.getWidth(),
					back.getHeight(), Bitmap.Config.ARGB_4444);
			canvas = new Canvas(back2);
			canvas.drawBitmap(back, 0, 0, paint);
			back.recycle();
			bitmaps.put(Key_Back, back2);

		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// Under memory pressure the untinted drawables are stored directly instead of tinted
			// copies.
			try {
				bitmaps.put(Key_Cancel,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.clear));
				bitmaps.put(Key_Back,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.back));
			} catch (OutOfMemoryError e1) {
			}
		}

		invalidate();
	}

	/**
	 * Cells are square, sized from the screen's fifth width, and the view is 5.5 cells wide and 6
	 * tall; a fifth width of 200 at scale 1 gives 1100 by 1200. Only styles 3, 5 and 8 place
	 * points, and indexAt and onDraw read every point.
	 */
	private void layoutPoints() {		
		cellWidth = prefs.fifthWidth * sizeScale;
		cellHeight = cellWidth;
		viewWidth = (int) (cellWidth * 5.5f);
		viewHeight = (int) (cellWidth * 6.0f);
		switch (style) {
		case 3:
			for (int i = 0; i <= 10; i++) {
				cellPoints[i] = LockerUtils.getDiagonalCellPoint(i, viewWidth,
						viewHeight, (int) cellWidth, (int) cellHeight);
			}
			break;
		case 5:
			for (int i = 0; i <= 10; i++) {
				cellPoints[i] = LockerUtils.getCornerPoint(i, viewWidth,
						viewHeight, (int) cellWidth, (int) cellHeight);
			}
			break;
		case 8:
			for (int i = 0; i <= 10; i++) {
				cellPoints[i] = LockerUtils.getSideCellPoint(i, viewWidth,
						viewHeight, (int) cellWidth, (int) cellHeight);
			}
			break;
		}
	}

	/**
	 * Builds a diagonal color matrix with no offsets; tint 0xff555555 gives red 85/240 ≈ 0.35, so
	 * a channel value of 240 becomes 85, and alpha 255/255 stays 1.
	 */
	public void updateColorFilter() {
		float[] matrix = new float[20];
		matrix[0] = Color.red(tintColor) / (float) Color.red(COLOR_DEFAULT);
		matrix[6] = Color.green(tintColor) / (float) Color.green(COLOR_DEFAULT);
		matrix[12] = Color.blue(tintColor) / (float) Color.blue(COLOR_DEFAULT);
		matrix[18] = Color.alpha(tintColor) / (float) Color.alpha(COLOR_DEFAULT);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
		paint.setColorFilter(cf);
	}

	/**
	 * For each digit the style's mask picture is used if its file exists, then the plain picture,
	 * then the picture_add placeholder; out of memory also falls back to the placeholder.
	 */
	private void loadPictures() {		
		for (int i = 0; i < 10; i++) {
			String fileName = "";
			try {
				switch (style) {
				case 3:
					fileName = LockerUtils.getPnInMaskPath(appContext,
							String.valueOf(i));
					break;
				case 5:
					fileName = LockerUtils.getLnInMaskPath(appContext,
							String.valueOf(i));
					break;
				case 8:
					fileName = LockerUtils.getCnInMaskPath(appContext,
							String.valueOf(i));
					break;
				}
				File file = new File(fileName);
				Bitmap photoBitmap = null;
				if (file.exists()) {
					photoBitmap = BitmapFactory.decodeFile(fileName);
				} else {
					switch (style) {
					case 3:
						fileName = LockerUtils.getPnInPath(appContext,
								String.valueOf(i));
						break;
					case 5:
						fileName = LockerUtils.getLnInPath(appContext,
								String.valueOf(i));
						break;
					case 8:
						fileName = LockerUtils.getCnInPath(appContext,
								String.valueOf(i));
						break;
					}
					file = new File(fileName);
					if (file.exists()) {
						photoBitmap = BitmapFactory.decodeFile(fileName);
					} else {
						photoBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.picture_add);
					}
				}
				bitmaps.put(String.valueOf(i), photoBitmap);
			} catch (Exception ex) {
			} catch (OutOfMemoryError error) {
				try {
					Bitmap photoBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.picture_add);
					bitmaps.put(String.valueOf(i), photoBitmap);
				} catch (Exception ex) {
				} catch (OutOfMemoryError er) {
				}
			}
		}
	}

	public void setPasswordDigit(int digit) {
		maxDigits = digit;
	}

	public void setOnPictureListener(PictureSelectListener selectListener) {
		this.selectListener = selectListener;
	}

	public void setOnPicturePressed(PicturePressListener pressListener) {
		this.pressListener = pressListener;
	}
	
	public void setOnPictureFirstDraw(PictureDrawListener drawListener) {
		this.dpListener = drawListener;
	}
	
	/**
	 * Cancel lowers the count but not below zero; any other key raises it up to maxDigits, so with
	 * maxDigits 4 a fifth key leaves it at 4.
	 */
	private void selectCell() {
		String key = cellLabels[selectedIndex];
		if (Key_Cancel.equals(key)) {
			enteredCount = enteredCount > 0 ? (enteredCount - 1) : 0;
		} else {
			enteredCount = enteredCount < maxDigits ? (enteredCount + 1)
					: maxDigits;
		}
		if (selectListener != null) {
			selectListener.onCellSelected(key);
		}
	}

	/**
	 * Runs before clearSelection, so key is the last selected cell. The modulo restarts a full
	 * entry: with maxDigits 4 a count of 4 becomes 0, while 3 stays 3.
	 */
	private void releaseCell() {
		String key = selectedIndex != -1 ? cellLabels[selectedIndex] : null;
		enteredCount = enteredCount % maxDigits;
		if (selectListener != null) {
			selectListener.onCellReleased(key);
		}
	}

	public void clearSelection() {
		selectedIndex = -1;
		invalidate();
	}

	private void initLabels() {
		for (int i = 0; i < 10; i++) {
			cellLabels[i] = String.valueOf(i);
		}
		cellLabels[10] = Key_Cancel;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * A miss leaves selectedIndex unchanged and returns -1.
	 */
	private int pickCell(float x, float y) {
		int index = indexAt(x, y);
		if (index != -1) {
			selectedIndex = index;
			return selectedIndex;
		}
		return -1;
	}

	/**
	 * The hit box is the drawn square centred in the cell: with cellHeight 200, cellRatio 0.8 and
	 * drawScale 1 it is 160 wide, offset 20, so x must lie strictly between point.x+20 and
	 * point.x+180. Overlapping boxes go to the higher index since the loop never stops early.
	 */
	private int indexAt(float x, float y) {
		float xOffset, yOffset, size;
		size = cellHeight * cellRatio * drawScale;
		xOffset = (cellHeight - size) / 2;
		yOffset = xOffset;
		int i = -1;
		for (int j = 0; j < MAX_CELL_COUNT; j++) {
			Point point = cellPoints[j];
			if (x > point.x + xOffset && x < point.x + xOffset + size
					&& y > point.y + yOffset && y < point.y + yOffset + size) {
				i = j;
			}
		}
		return i;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the event pass to other views.
		if (! touchEnabled || ! isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishTouch();
			break;
		// Other actions, such as extra pointers, are not consumed.
		default:
			return false;
		}
		return true;
	}

	private void finishTouch() {
		releaseCell();
		clearSelection();
		lastIndex = -1;
	}

	private void onTouchDown(MotionEvent event) {
		// Clearing first means a press that misses every cell leaves nothing selected.
		clearSelection();
		int index = pickCell(event.getX(), event.getY());
		if (index == -1) {
			
		} else {
			lastIndex = index;
			float left = cellPoints[index].x;
			float top = cellPoints[index].y;
			selectCell();
			// Only the pressed cell's rectangle is redrawn.
			invalidate((int) left, (int) top, (int) (left + cellWidth),
					(int) (top + cellHeight));
			// haptic feedback for cell selection
			if (hapticEnabled) {
				performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
		}
	}

	private void onTouchMove(MotionEvent event) {
		int index = pickCell(event.getX(), event.getY());
		// Moves are ignored once the entry is full, off every cell, or still inside the last added
		// cell, so lingering on a cell adds it once.
		if (enteredCount >= maxDigits || index == -1
				|| lastIndex == index) { // exceed max entered digits
			
		} else { // select a cell
			float leftBenchmark = 0;
			float topBenchmark = 0;
			if (lastIndex != -1) {
				leftBenchmark = cellPoints[lastIndex].x;
				topBenchmark = cellPoints[lastIndex].y;
			}
			lastIndex = index;
			// Sliding onto the cancel cell only records it as lastIndex; it is not counted or
			// reported.
			if (cellLabels[index].equals(Key_Cancel)) {
			} else {
				float selectedLeft = cellPoints[index].x;
				float selectedTop = cellPoints[index].y;
				// Points are top-left corners, so the dirty area spans both cells with half a cell
				// before and one and a half after; last at (0,0), new at (300,0), cell 200 gives
				// -100,-100 to 600,300. With no last cell the area reaches the origin.
				int left = (int) (Math.min(leftBenchmark, selectedLeft) - cellWidth * 0.5f);
				int top = (int) (Math.min(topBenchmark, selectedTop) - cellHeight * 0.5f);
				int right = (int) (Math.max(leftBenchmark, selectedLeft) + cellWidth * 1.5f);
				int bottom = (int) (Math.max(topBenchmark, selectedTop) + cellHeight * 1.5f);

				selectCell();
				invalidate(left, top, right, bottom);
				// haptic feedback for cell selection
				if (hapticEnabled) {
					performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
							HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
									| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
				}
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// Reset each frame so alpha from a previous draw does not carry over; this also drops
			// the color filter.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);

			int cellIndex = 0;

			for (cellIndex = 0; cellIndex < MAX_CELL_COUNT; cellIndex++) {
				if (selectedIndex == cellIndex) {
					drawCell(canvas, cellPoints[cellIndex], true,
							cellLabels[cellIndex], cellIndex);
				} else {
					drawCell(canvas, cellPoints[cellIndex], false,
							cellLabels[cellIndex], cellIndex);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * When cancelVisible is false the cancel cell is skipped entirely. It shows the back image
	 * while nothing is entered and the clear image otherwise.
	 */
	private void drawCell(Canvas canvas, Point point, boolean selected,
			String drawingKey, int drawingIndex) {
		boolean back = false;
		if (Key_Cancel.equals(drawingKey)) {
			if (cancelVisible) {
				back = true;
			} else {
				return;
			}
		}
		Bitmap branch = null;
		if (back && enteredCount == 0) {
			branch = bitmaps.get(Key_Back);
		} else {
			branch = bitmaps.get(drawingKey);
		}
		// A picture that could not be decoded leaves its cell empty.
		if (branch == null) {
			return;
		}
		bitmapWidth = branch.getWidth();
		bitmapHeight = branch.getHeight();
		float drawWidth = cellWidth;
		float drawHeight = cellHeight;
		// The matrix scales about the picture centre, and the offsets put that centre on the cell
		// centre; a 100 px picture in a 200 px cell with drawScale 1 gets offset 50 and scale 2,
		// filling the cell, while cancel or back at 0.6 covers 120 px.
		int offsetX = (int) ((drawWidth - bitmapWidth) / 2);
		int offsetY = (int) ((drawHeight - bitmapHeight) / 2);
		float scaleX, scaleY;
		scaleX = (back ? 0.6f : 1f) * drawWidth / bitmapWidth
				* drawScale;
		scaleY = (back ? 0.6f : 1f) * drawHeight / bitmapHeight
				* drawScale;		
		matrix.setTranslate(point.x + offsetX, point.y + offsetY);
		matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
		matrix.preScale(scaleX, scaleY);
		matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
		
		// With no press listener the picture is drawn here, the selected cell at alpha 150 when
		// dimInactive is set.
		if (pressListener == null) {
			if (dimInactive) {
				if (selected) {
					paint.setAlpha(150);
				} else {
					paint.setAlpha(255);
				}
			}
			canvas.drawBitmap(branch, matrix, paint);
		} else {
			if (dpListener != null) {
				dpListener.onDrawCell(drawingIndex, point.x + offsetX, point.y + offsetY, bitmapWidth, bitmapHeight, scaleX, scaleY, branch);
			}
			if (selected && pressListener != null) {
				pressListener.onCellPressed(drawingIndex);
			}
		}
	}
	
	/**
	 * Recomputes layout and requests measuring because onMeasure reports the derived size; bitmaps
	 * are not reloaded.
	 */
	public void setScale(float scale) {
		sizeScale = scale;
		layoutPoints();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseBitmaps();
	}

	public interface PictureSelectListener {
		public void onCellSelected(String key);

		public void onCellReleased(String key);
	}
	
	public interface PicturePressListener {
		public void onCellPressed(int key);
	}
	
	public interface PictureDrawListener {
		public void onDrawCell(int index, int x, int y, int width, int height, float sX, float sY, Bitmap bitmap);
	}

	/**
	 * After clearing, drawCell finds no bitmaps and skips every cell until configure reloads them.
	 */
	public void releaseBitmaps() {
		try {
			for (int i = 0; i < 10; i++) {
				Bitmap bitmap = bitmaps.get(String.valueOf(i));
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			Bitmap bitmap = bitmaps.get(Key_Cancel);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmap = bitmaps.get(Key_Back);
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			bitmaps.clear();
		} catch (Exception ex) {
		}
	}
}
