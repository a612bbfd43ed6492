/*
 * A view that draws a filled circular badge, optionally with a number centred in it, either alone
 * or over the top-right corner of an icon bitmap. The constructor reads NoteImage attributes,
 * loads the icon, fixes the view size through setShowHeight and prepares a circle paint and a text
 * paint. onMeasure reports that fixed size whatever the parent asks. The bitmap is recycled on
 * detach and decoded again on attach.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;

public class NoteImageview extends View {
	/**
	 * icon资源
	 */
	protected int iconRes;
	/**
	 * 数字
	 */
	protected String noteNumber;

	// 显示高度
	private int mHeight;
	// 显示宽度定义
	private int mWidth;

	/**
	 * 显示状态，默认true, 为true时显示，false隐藏
	 */
	protected boolean showCircle;

	/**
	 * 背景圆点大小
	 */
	protected int dotSize;

	/**
	 * 背景颜色
	 */
	protected int noteColor;

	/**
	 * 字体颜色
	 */
	protected int textColor;

	/**
	 * 字体大小,默认大小为圆点大小的2/3
	 */
	protected int textSize;

	/**
	 * 画笔绘制圆点
	 */
	private Paint paint;

	/**
	 * Draws the number, centred horizontally on the badge.
	 */
	private Paint textpaint;

	private Bitmap iconBitmap;

	public NoteImageview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NoteImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NoteImage, defStyle, 0);
		// -1 means no icon; onDraw and loadIcon both test for it.
		iconRes = a.getResourceId(R.styleable.NoteImage_noteIcon, -1);
		showCircle = a.getBoolean(R.styleable.NoteImage_noteShowCircle, true);
		dotSize = a.getDimensionPixelSize(R.styleable.NoteImage_noteDotSize,
				getResources().getDimensionPixelSize(R.dimen.dot_size));
		noteNumber = a
				.getString(R.styleable.NoteImage_noteNumber);
		noteColor = a.getColor(R.styleable.NoteImage_noteColor,
				getResources().getColor(R.color.dot_red_color));
		textColor = a.getColor(R.styleable.NoteImage_noteTextColor,
				getResources().getColor(android.R.color.white));
		a.recycle();
		loadIcon();
		setShowHeight();
		// Integer division applies first: dotSize 30 gives 20, and 31 gives 10 * 2 = 20.
		textSize = (dotSize / 3) * 2;

		//paint绘制圆点
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setColor(noteColor);

		// 设置属性文字画笔
		textpaint = new Paint();
		textpaint.setAntiAlias(true);
		textpaint.setTextSize(textSize);
		textpaint.setTextAlign(Paint.Align.CENTER);
		textpaint.setColor(textColor);
	}

	/**
	 * A decode failure, including out-of-memory, is swallowed and leaves iconBitmap as it was.
	 */
	private void loadIcon() {
		if (iconRes != -1) {
			try {
				iconBitmap = BitmapFactory.decodeResource(getResources(),
						iconRes);
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
		}
	}

	/**
	 * The size depends on the icon, so it is recomputed and a new layout is requested.
	 */
	public void setIcon(int resourceId) {
		this.iconRes = resourceId;
		loadIcon();
		setShowHeight();
		requestLayout();
		invalidate();
	}

	public void setmNoteColor(int mNoteColor) {
		this.noteColor = mNoteColor;
		this.paint.setColor(mNoteColor);
		invalidate();
	}


	public void setNoteNumber(String number) {
		this.noteNumber = number;
		invalidate();
	}

	/**
	 * A 48x48 icon with dotSize 30 gives 63x63, leaving half a dot of room to the right and above
	 * the icon for the badge.
	 */
	private void setShowHeight() {
		mHeight = dotSize;
		mWidth = dotSize;
		if (iconBitmap != null && !iconBitmap.isRecycled()) {
			mHeight = iconBitmap.getHeight() + dotSize / 2;
			mWidth = iconBitmap.getWidth() + dotSize / 2;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Parent constraints are ignored.
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (iconRes != -1 && iconBitmap != null && !iconBitmap.isRecycled()) {
			// 画icon
			canvas.drawBitmap(iconBitmap, 0, 0, null);
			// 红点
			float positionX = mWidth - (dotSize / 2);
			float positionY = dotSize / 2;
			drawBadge(canvas, positionX, positionY);
		} else {
			// 画红点
			float positionX = mWidth / 2;
			float positionY = mHeight / 2;
			drawBadge(canvas, positionX, positionY);
		}
	}

	private void drawBadge(Canvas canvas, float positionX, float positionY) {
		if (showCircle) {
			canvas.drawCircle(positionX, positionY, dotSize / 2, paint);
			if (!TextUtils.isEmpty(noteNumber)) {
				Rect bounds = new Rect();
				textpaint.getTextBounds(noteNumber, 0, noteNumber.length(),
						bounds);
				// The baseline drops by half the text height so the digits sit vertically centred
				// on the circle.
				canvas.drawText(noteNumber, positionX, positionY
								+ bounds.height() / 2, textpaint);
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The icon recycled at detach is loaded again.
		if (iconBitmap == null) {
			loadIcon();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The icon is recycled until the view is attached again. The measured size is kept.
		recycleBitmap();
	}



	/**
	 * After this, onDraw takes the centred-badge branch until loadIcon runs again.
	 */
	public void recycleBitmap(){
		if(iconBitmap != null){
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}
}
