/*
 * An ImageView that forces a square size equal to its measured width and draws its bitmap scaled
 * into a centred square, with ScreenConfig.innerWidth as the side. setImageBitmap keeps the bitmap
 * here without passing it to super, so onDraw's matrix draw is the only path that paints it.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PictureImageView extends ImageView {

	private ScreenConfig config;

	private  int viewWidth, viewHeight;
	private  int bitmapWidth, bitmapHeight;
	private  int targetWidth, targetHeight;

	public  Matrix imageMatrix = new Matrix();
	
	private Bitmap bitmap;

	public PictureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		config = ScreenConfig.getInstance();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is forced equal to width, whatever the height spec.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = viewWidth;
		targetWidth = this.config.innerWidth;
		targetHeight = targetWidth;
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The bitmap must be non-null, since its size is read at once.
		bitmapWidth = this.bitmap.getWidth();
		bitmapHeight = this.bitmap.getHeight();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			imageMatrix.reset();
			// 缩放到目标尺寸
			float scaleX = (float) (targetWidth * 1.0 / bitmapWidth);
			float scaleY = (float) (targetHeight * 1.0 / bitmapHeight);
			imageMatrix.postScale(scaleX, scaleY);
			// 绘制位置
			int left = (viewWidth - targetWidth) / 2;
			int top = (viewHeight - targetHeight) / 2;
			imageMatrix.postTranslate(left, top);
			canvas.drawBitmap(bitmap, imageMatrix, null);
		}
	}

}
