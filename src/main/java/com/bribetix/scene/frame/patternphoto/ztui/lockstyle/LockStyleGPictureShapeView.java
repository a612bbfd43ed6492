/*
 * Renders a twelve-key keypad in which every key is a picture cut to a shape outline, optionally
 * stroked. Each key carries a digit, except keys 9 and 11, which show a back or delete icon
 * instead. configure sets sizes, paints, labels, the shape path and both icons, then loads the key
 * pictures from files and composes each one into a cached mask bitmap; the setters only recompose
 * the masks. onDraw scales the cached masks into the grid and reschedules itself while the
 * prepared flag is false. Failed recompositions are retried through a weak handler message.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockstyle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.DeviceUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SvgMaskLoader;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.WeakHandler;

import java.io.File;

/**
 * 带图形遮罩的数字键盘视图
 *
 */
@SuppressLint("HandlerLeak")
public class LockStyleGPictureShapeView extends View {
	// /handler
	private ShapeHandler handler = new ShapeHandler(this);
	// 背景Paint
	private Paint bitmapPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint maskPaint = new Paint();// 绘制遮罩的画笔

	private final Matrix matrix = new Matrix();
	// 每个单元格的宽和高
	private float cellWidth;
	private float cellHeight;
	// 文字大小和居中位置
	private float textSize = 30;
	private float textBaseline;
	// 文字对应的数字
	private Point[] cellPositions = new Point[12];
	/**
	 * Keys 0 to 8 read 1 to 9 and key 10 reads 0. The strings stored for keys 9 and 11 are never
	 * drawn, because those keys show icons.
	 */
	private String[] labels = new String[12];
	// 视图的宽和高
	private int measuredWidth;
	private int measuredHeight;
	// 尺寸比例
	private float sizeRatio = 1.0f;
	// 配置
	private ScreenConfig config;
	private Context appContext;
	private int borderAlpha;
	// 需要数字
	private boolean showNumbers = true;
	// 需要描边
	private boolean showOutline = false;
	// 描边宽
	private float strokeWidth = 15;
	private int color;
	/**
	 * Side of every composed mask, fixed at construction from config.fifthWidth; onDraw scales it
	 * to cellWidth, so sizeRatio never changes mask resolution.
	 */
	private int cellBitmapWidth;
	private int cellBitmapHeight;
	private float scale = 1f;

	private Path shapePath;
	/**
	 * Key pictures by index 0 to 11; an entry is null when its file does not exist or failed to
	 * load.
	 */
	private SparseArray<Bitmap> normalBitmaps = new SparseArray<Bitmap>();
	/**
	 * Composed keys by index, each cellBitmapWidth square, which are what onDraw actually paints.
	 */
	private SparseArray<Bitmap> maskBitmaps = new SparseArray<Bitmap>();
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * Cleared at the start of each buildMaskBitmap and set again only when that build completes.
	 * onDraw therefore keeps postponing while a build is running or after one threw.
	 */
	private boolean prepared = false;
	private Bitmap.Config bitmapConfig;

	private Bitmap gridBackBitmap;
	private Bitmap gridDeleteBitmap;

	public LockStyleGPictureShapeView(Context context) {
		this(context, null);
	}

	public LockStyleGPictureShapeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
		config = ScreenConfig.getInstance();
		setClickable(true);// 点击事件
		// Outline width is 5 dp in pixels, e.g. 15 px at density 3.0.
		strokeWidth = 5 * config.screenDensity;
		cellBitmapWidth = (int) (config.fifthWidth * 1.5f);
		cellBitmapHeight = cellBitmapWidth;
		color = 0xffffffff;
		showNumbers = true;
		shapePath = new Path();
		// 初始化画笔
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		strokePaint.setAntiAlias(true);// 抗锯齿
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND); // 定义线条的结合处样式
		// DST_OVER puts the stroke behind pixels already on the mask, so only the part of the
		// outline lying outside the clipped picture stays visible.
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
		strokePaint.setStrokeWidth(strokeWidth);

		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		maskPaint.setDither(true);

		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);// 抗锯齿、过滤
		bitmapConfig = Bitmap.Config.ARGB_8888;
		shapeLoader = new SvgMaskLoader("path/shape_path.txt");
	}

	// 配置并更新
	public void configure(float sizeRatio, int shape, boolean showNumbers, boolean showOutline, int color, int borderAlph,float scale) {
		// Order matters: computeSizes sets textSize before updateTextPaint reads it. The shape
		// path, both icons and the key pictures must exist before rebuildMaskBitmaps composes
		// them.
		this.showNumbers = showNumbers;
		this.showOutline = showOutline;
		this.borderAlpha = borderAlph;
		this.sizeRatio = sizeRatio;
		this.scale = scale;
		computeSizes();
		updateTextPaint();
		setColor(color);
		fillLabels();
		updateStrokePaint();
		setShapePath(shape);
		loadGridBackBitmap();
		loadGridDeleteBitmap();
		buildNormalBitmaps();
		rebuildMaskBitmaps();
	}

	// 配置	   
	public void configureBitmaps(float sizeRatio, int shape, boolean showNumbers, boolean showOutline, int color, int borderAlpha,float scale) {
		// Same setup as configure, but it stops before loading key pictures and composing masks.
		// Those can come from setmPMap, setmMaskPMap and setmIsPrepare, or drawCell composes any
		// missing mask at draw time.
		this.showNumbers = showNumbers;
		this.showOutline = showOutline;
		this.borderAlpha = borderAlpha;
		this.sizeRatio = sizeRatio;
		this.scale = scale;
		computeSizes();
		updateTextPaint();
		setColor(color);
		fillLabels();
		updateStrokePaint();
		setShapePath(shape);
		loadGridBackBitmap();
		loadGridDeleteBitmap();
	}

	private void computeSizes() {
		// Three keys span two thirds of the screen width; e.g. a width of 1080 gives 1080/3*2/3 =
		// 240, before sizeRatio is applied.
		cellWidth = config.screenWidth / 3 *2 / 3  * sizeRatio;
		cellHeight = cellWidth;
		// Gap is 4 times the int value of DeviceUtils.clampScale for the density, times sizeRatio,
		// truncated; if clampScale returns 3 and sizeRatio is 1, the gap is 12.
		int innerGap = (int) (4 * (int) DeviceUtils.clampScale(config.screenDensity)* sizeRatio);
		// Width holds three keys and four gaps, height four rows and five gaps: with 240 and 12
		// that gives 768 by 1020.
		measuredWidth = (int) (3 * cellWidth + 4 * innerGap);
		measuredHeight = (int) (4 * cellHeight + 5 * innerGap);
		textSize = cellWidth * 0.6f;
		for (int i = 0; i < 12; ++i) {
			Point point = LockerUtils.getGridCellPoint(i, (int) cellWidth,
					(int) cellHeight, innerGap);
			cellPositions[i] = point;
		}
	}

	/**
	 * Shape, outline, digits, colour and border alpha are baked into the masks, so each of these
	 * setters ends with rebuildMaskBitmaps. setColor alone only updates the paints.
	 */
	public void setShape(int shape) {
		setShapePath(shape);
		rebuildMaskBitmaps();
	}

	public void setBorderAlph(int borderAlph) {
		this.borderAlpha = borderAlph;
		updateStrokePaint();
		rebuildMaskBitmaps();
	}

	public void setShowOutline(boolean enable) {
		this.showOutline = enable;
		rebuildMaskBitmaps();
	}

	public void setShowNumbers(boolean enable) {
		this.showNumbers = enable;
		rebuildMaskBitmaps();
	}

	public void setColorAndRebuild(int color) {
		setColor(color);
		rebuildMaskBitmaps();
	}

	public void setColor(int color) {
		this.color = color;
		textPaint.setColor(color);
		updateColorFilter();
		updateStrokePaint();
	}

	/**
	 * Key scaling in onDraw uses the new value at the next draw, but icon size stays as
	 * drawOverlay computed it when the masks were last built.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		invalidate();
	}

	private void updateStrokePaint() {
		strokePaint.setColor(color);
		strokePaint.setAlpha(borderAlpha);
	}

	private void updateTextPaint() {
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(color);
		// Compute the vertical offset for the baseline, assuming that the
		// y coordinate provided in draw text is the vertical *center* of the
		// text (half way between the ascent and descent lines).
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Example: ascent -28 and bottom 8 give (8+28)/2-8 = 10, so drawing at centre y+10 centres
		// the glyph box on y.
		textBaseline = (fontMetrics.bottom - fontMetrics.ascent) / 2 - fontMetrics.bottom;
	}
	private void updateColorFilter() {
		// Diagonal colour matrix: red, green and blue are each multiplied by the selected channel
		// over 240, and alpha by the selected alpha over 255. An icon channel of 240 therefore
		// becomes exactly the selected value; only maskPaint, used for the icons, gets this
		// filter.
		float[] colorChange = new float[] {
				Color.red(color) / (float) Color.red(0xfff0f0f0), 0, 0, 0, 0,
				0, Color.green(color) / (float) Color.green(0xfff0f0f0), 0, 0,
				0, 0, 0, Color.blue(color) / (float) Color.blue(0xfff0f0f0), 0,
				0, 0, 0, 0, Color.alpha(color) / (float) Color.alpha(0xfff0f0f0),
				0 };
		ColorMatrixColorFilter superColorFilter = new ColorMatrixColorFilter(
				colorChange);
		maskPaint.setColorFilter(superColorFilter);
	}

	private SvgMaskLoader shapeLoader;
	private void setShapePath(int shape) {
		// The loader builds the new path at the mask size, so the outline matches cellBitmapWidth
		// rather than cellWidth.
		shapePath.rewind();
		shapePath = shapeLoader.buildPath(getContext(), shape, cellBitmapWidth,
				cellBitmapHeight);
	}

	/**
	 * 构造正常的12个Bitmap
	 */
	private void buildNormalBitmaps() {
		// A missing or failed picture leaves null at that index instead of stopping the loop.
		for (int i = 0; i < 12; i++) {
			try {
				Bitmap normalBitmap = loadNormalBitmap(i);
				normalBitmaps.put(i, normalBitmap);
			} catch (Exception | OutOfMemoryError e) {
			}
		}
	}

	private void loadGridBackBitmap() {
		try {
			recycleBitmap(gridBackBitmap);
			gridBackBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.grid_back);
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	private void loadGridDeleteBitmap() {
		try {
			recycleBitmap(gridDeleteBitmap);
			gridDeleteBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.grid_delete);
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	private Bitmap loadNormalBitmap(int i) {
		String normalBitmapName = LockerUtils.getGpInPath(appContext,
				String.valueOf(i));
		// Missing files give null without any decode attempt.
		Bitmap normalBitmap = (new File(normalBitmapName).exists()) ? BitmapFactory
				.decodeFile(normalBitmapName) : null;
		return normalBitmap;
	}

	public void refreshNormalBitmaps() {
		for (int i = 0; i < 12; i++) {
			refreshBitmap(i);
		}
		invalidate();
	}

	private void refreshBitmap(int i) {
		// Reloads one key picture and recomposes its mask. If composing throws, message 1 is sent
		// after 100 ms and retries by rebuilding all twelve masks.
		Bitmap oldBitmap = normalBitmaps.get(i);
		try {
			recycleBitmap(oldBitmap);
			Bitmap normalBitmap = loadNormalBitmap(i);
			normalBitmaps.put(i, normalBitmap);
			recycleBitmap(maskBitmaps.get(i));
			try {
				buildMaskBitmap(i);
			} catch (Exception e) {
				//如果还未准备ok，则等待
				handler.sendEmptyMessageDelayed(1, 100);
			}
		} catch (Exception | OutOfMemoryError e) {
		}
	}

	/**
	 * 填充12个要显示的文字
	 */
	private void fillLabels() {
		for (int i = 0; i < 12; ++i) {
			if (i == 10) {
				labels[i] = String.valueOf(0);
			} else {
				labels[i] = String.valueOf(i + 1);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and adds half a key of extra height below the four rows.
		setMeasuredDimension(measuredWidth, measuredHeight+(int)(cellHeight/2));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// While prepared is false nothing is drawn, and a redraw is posted every 100 ms.
		if (prepared) {
			canvas.setDrawFilter(drawFilter);// 抗锯齿
			bitmapPaint.reset();
			bitmapPaint.setAntiAlias(true);
			bitmapPaint.setXfermode(null);
			// Each mask is centred on its key and scaled about its own centre by
			// cellWidth/cellBitmapWidth times scale; a 324-pixel mask on a 240-pixel key gives
			// offset -42 and factor about 0.74.
			float scaleX = (cellWidth / (float) (cellBitmapWidth)) * scale;
			float scaleY = (cellHeight / (float) (cellBitmapHeight)) * scale;
			int offsetX = (int) ((cellWidth - cellBitmapWidth) / 2.0f);
			int offsetY = (int) ((cellHeight - cellBitmapHeight) / 2.0f);
			for (int i = 0; i < 12; i++) {
				//画在中心
				matrix.setTranslate(cellPositions[i].x + offsetX,
						cellPositions[i].y + offsetY);
				matrix.preTranslate(cellBitmapWidth / 2, cellBitmapHeight / 2);// 平移
				matrix.preScale(scaleX, scaleY);// 缩放
				matrix.preTranslate(-cellBitmapWidth / 2, -cellBitmapHeight / 2);// 平移
				drawCell(canvas, i);
			}

		} else {
			// wait
			postInvalidateDelayed(100);
		}
	}

	private void drawCell(Canvas canvas, int i) {
		try {
			// A missing or recycled mask is composed on the spot. If it is still unusable the key
			// is skipped, and exceptions from composing are swallowed here.
			Bitmap bitmap = maskBitmaps.get(i);
			if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
				buildMaskBitmap(i);
				bitmap = maskBitmaps.get(i);
				if (bitmap == null || (bitmap != null && bitmap.isRecycled()))
					return;
			}
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
		} catch (Exception e) {
		}
	}

	public void rebuildMaskBitmaps() {
		try {
			for (int i = 0; i < 12; ++i) {
				// An exception ends the loop at that key, and the handler retry then rebuilds all
				// twelve.
				Bitmap oldMaskBitmap = maskBitmaps.get(i);
				if (oldMaskBitmap != null && !oldMaskBitmap.isRecycled()) {
					oldMaskBitmap.recycle();
				}
				buildMaskBitmap(i);
			}
			invalidate();
		} catch (Exception e) {
			// errorCount is static, so it is shared by every instance, and it is not reset on
			// success. The eleventh counted failure resets it and stops retrying until the next
			// call.
			errorCount++;
			// 异常超过10次，等待下次调用在处理了
			if (errorCount <= 10) {
				handler.sendEmptyMessageDelayed(1, 50);
			} else {
				errorCount = 0;
			}
		}
	}

	private static int errorCount;// 错误次数
  
	/**
	 * 根据原图根据轮廓得到一个新的bitmap,
	 */
	private void buildMaskBitmap(int index) {
		try {
			prepared = false;
			int width = cellBitmapWidth;
			int height = cellBitmapHeight;
			// The picture is scaled to the mask size, painted through a clamped shader inside the
			// shape path, then optionally stroked and labelled. Only OutOfMemoryError is caught,
			// so other exceptions reach the caller with prepared left false.
			Bitmap tempBitmap = BitmapScaler.scaleBitmap(normalBitmaps.get(index),
					width, height);
			// 将一个图片缩放到宽度为 cellBitmapWidth，高度为cellBitmapHeight，
			Bitmap bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
			Canvas canvas = new Canvas(bitmap);
			canvas.setDrawFilter(drawFilter);
			ShapeDrawable mShapeDrawable = new ShapeDrawable(new PathShape(
					shapePath, width, height));
			// 以BitmapShader类为画笔和图像源
			BitmapShader shader = new BitmapShader(tempBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			mShapeDrawable.getPaint().setShader(shader);
			mShapeDrawable.setBounds(0, 0, width, height);
			mShapeDrawable.draw(canvas);
			if (showOutline) {
				canvas.drawPath(shapePath, strokePaint);
			}
			if (index == 9) {
				//画返回按键
				drawOverlay(canvas, gridBackBitmap);
			} else if (index == 11) {
				//画删除按键
				drawOverlay(canvas, gridDeleteBitmap);
			} else if (showNumbers) {
				// Both coordinates use cellBitmapWidth/2 because the mask is square; textBaseline
				// shifts the baseline so the digit sits vertically centred.
				canvas.drawText(labels[index], cellBitmapWidth / 2, cellBitmapWidth / 2
						+ textBaseline, textPaint);
			}
			recycleBitmap(tempBitmap);
			maskBitmaps.put(index, bitmap);
			prepared = true;
		} catch (OutOfMemoryError ex) {
		}
	}

	/**
	 * 画返回，删除图片
	 * @param canvas
	 * @param overlayBitmap
	 */
	private void drawOverlay(Canvas canvas, Bitmap overlayBitmap) {
		int bitmapWidth = overlayBitmap.getWidth();
		int bitmapHeight = overlayBitmap.getHeight();
		// Icons are fitted to 40% of the mask side times scale, then centred with the same
		// translate-scale-translate sequence as onDraw. For example, a 324-pixel mask and a
		// 100-pixel icon give factor 1.296 at scale 1.
		float scaleX = (cellBitmapWidth / (float) bitmapWidth)
				* scale * 0.4f;
		float scaleY = (cellBitmapHeight / (float) bitmapHeight)
				* scale * 0.4f;
		int offsetX1 = (int) ((cellBitmapWidth - bitmapWidth) / 2.0f);
		int offsetY1 = (int) ((cellBitmapHeight - bitmapHeight) / 2.0f);
		matrix.setTranslate(offsetX1, offsetY1);
		matrix.preTranslate(bitmapWidth / 2, bitmapHeight / 2);
		matrix.preScale(scaleX, scaleY);
		matrix.preTranslate(-bitmapWidth / 2, -bitmapHeight / 2);
		canvas.drawBitmap(overlayBitmap, matrix, maskPaint);
	}

	public int getViewHeight() {
        return measuredHeight;
    }

	public int getmViewWidth() {
		return measuredWidth;
	}

	public void setmIsPrepare(boolean value) {
		this.prepared = value;
	}

	/**
	 * These accessors hand out and replace the live maps, not copies. Changes made through them
	 * affect what is drawn and what releaseBitmaps recycles.
	 */
	public SparseArray<Bitmap> getmPMap() {
		return normalBitmaps;
	}

	public void setmPMap(SparseArray<Bitmap> mMap) {
		this.normalBitmaps = mMap;
	}

	public SparseArray<Bitmap> getmMaskPMap() {
		return maskBitmaps;
	}

	public void setmMaskPMap(SparseArray<Bitmap> mPMaskBitmap) {
		this.maskBitmaps = mPMaskBitmap;
	}

	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Recycles both icons and every key picture and mask, then empties both maps. The icon fields
	 * still point at recycled bitmaps, which recycleBitmap skips on the next load.
	 */
	public void releaseBitmaps() {
		try {
			recycleBitmap(gridBackBitmap);
			recycleBitmap(gridDeleteBitmap);
			for (int i = 0; i < 12; i++) {
				Bitmap pBitmap = normalBitmaps.get(i);
				Bitmap pMaskBitmap = maskBitmaps.get(i);

				recycleBitmap(pBitmap);
				recycleBitmap(pMaskBitmap);
			}
			normalBitmaps.clear();
			maskBitmaps.clear();
		} catch (Exception e) {
		}
	}

	public void saveMaskBitmaps() {
		// Writes all twelve masks as PNG files by index, passing whatever is stored, including
		// null for a key never composed.
		for (int i = 0; i < 12; i++) {
			String maskBitmapName = LockerUtils.getGpInMaskPath(appContext,
					String.valueOf(i));
			LockerUtils.saveBitmapPng(maskBitmapName, maskBitmaps.get(i));
		}
	}

	/**
	 * Message 1 calls rebuildMaskBitmaps on the held view; any other message code goes to
	 * handleMessage.
	 */
	private static class ShapeHandler extends WeakHandler {
		public ShapeHandler(Object activity) {
			super(activity);
		}

		@Override
		protected void onMessage(Object activity, Message msg) {
			if (null != activity) {
				switch (msg.what) {
				case 1: {
					((LockStyleGPictureShapeView) activity).rebuildMaskBitmaps();
				}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}
		}
	}
}
