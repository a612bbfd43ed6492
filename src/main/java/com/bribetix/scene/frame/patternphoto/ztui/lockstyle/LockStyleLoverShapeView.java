/*
 * Shows two pictures side by side, each clipped to a shape path from SvgMaskLoader and drawn over
 * its own background drawable, with an optional border stroke. setup() must run first: it derives
 * all sizes from dimension resources times a scale, decodes the pictures, builds the path, styles
 * the border paint and builds the shaped mask bitmaps. The border setters and reload methods
 * rebuild the masks from the kept source bitmaps, since the border is part of each mask's pixels.
 * Taps are reported as left or right through ShapeClickListener. The caller releases every bitmap
 * with recycleAll().
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SvgMaskLoader;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

import java.io.File;

public class LockStyleLoverShapeView extends View
{
    /**
     * Shaped results of maskWidth x maskHeight, rebuilt from the sources whenever the path, border
     * or picture changes; they are what onDraw paints and what saveMasks writes.
     */
    private Bitmap girlMask;
    private Bitmap boyMask;
    private ShapeClickListener shapeClickListener;
    
    private int viewWidth;
    private int maskWidth;
    private int margin;
    private int maskHeight;
    private int viewHeight;
    /**
     * The 15f start value is replaced in the constructor by 5 * screen density, e.g. density 3
     * gives 15 px.
     */
    private float strokeWidth = 15f;
    /**
     * Kept after the masks are built so border changes can redraw the masks without decoding the
     * file again.
     */
    private Bitmap girlSource;
    
    private Bitmap boySource;
    
    private boolean drawBorder;
    private int borderColor;
    /**
     * Used as an alpha of 0..255 on the border paint.
     */
    private int borderAlpha;
    private Paint fillPaint = new Paint();
    private Path shapePath;
    private SvgMaskLoader shapeFactory;
    private Paint borderPaint;
    
    private ScreenConfig styleConfig;
    private PaintFlagsDrawFilter drawFilter;
    private Bitmap.Config bitmapConfig;
    
    private Bitmap boyBackground;
    private Bitmap girlBackground;
    
    public LockStyleLoverShapeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fillPaint.setAntiAlias(true);
        shapePath = new Path();
        styleConfig=ScreenConfig.getInstance();
        strokeWidth = 5 * styleConfig.screenDensity;
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        // DST_OVER puts the stroke under pixels already on the mask canvas, so the half of the
        // stroke inside the shape is hidden by the picture and only the outer half shows.
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        borderPaint.setStrokeWidth(strokeWidth);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // On screens denser than 2.0 masks use ARGB_4444, two bytes per pixel instead of four.
        bitmapConfig = styleConfig.screenDensity > 2.0f ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
        // Defaults apply only until setup() passes its own border values.
        resetDefaults();
    }
    
    /**
     * Until this runs, viewWidth and viewHeight are 0, so onMeasure gives the view no size. Sizes
     * must be set before loadImages() scales to them, and the path must exist before
     * refreshMasks() fills it.
     */
    public void setup(String maskType, float scale, int shapeIndex, boolean drawBorder, int color, int alph)
    {
        shapeFactory = new SvgMaskLoader(maskType);
        this.drawBorder = drawBorder;
        borderColor = color;
        borderAlpha = alph;
        margin = getResources().getDimensionPixelSize(R.dimen.mylover_size_margin);
        // The margin scales with the rest, e.g. 10 px at scale 1.5 becomes 15 px.
        margin = (int)(margin * scale);
        
        maskWidth = (int)(getResources().getDimensionPixelSize(R.dimen.mylover_size) * scale);
        // Masks are always square.
        maskHeight = maskWidth;
        
        int tempWidth = getResources().getDimensionPixelSize(R.dimen.mylover_size_width);
        int tempHeight = getResources().getDimensionPixelSize(R.dimen.mylover_size_height);
        
        // Twice the per-person width, so each picture gets one half of the view.
        viewWidth = (int)(2 * tempWidth * scale);
        viewHeight = (int)(tempHeight * scale);
        
        loadImages();
        
        setShapePath(shapeIndex);
        applyBorderPaint();
        refreshMasks();
        invalidate();
    }
    
    private void resetDefaults()
    {
        drawBorder = true;
        borderColor = Color.WHITE;
        borderAlpha = 100;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored; the size comes only from setup().
        setMeasuredDimension(viewWidth, viewHeight);
    }
    
    /**
     * The border is baked into the mask bitmaps, so changing it means rebuilding both masks.
     */
    public void setBorderAlph(int alph)
    {
        borderAlpha = alph;
        applyBorderPaint();
        refreshMasks();
        invalidate();
    }
    
    public void setDrawBorder(boolean drawBorder)
    {
        // Color and alpha are unchanged, so only the masks need rebuilding.
        this.drawBorder = drawBorder;
        refreshMasks();
        invalidate();
    }
    
    public void setBorderColor(int color)
    {
        borderColor = color;
        applyBorderPaint();
        refreshMasks();
        invalidate();
    }
    
    private void setShapePath(int shapeIndex)
    {
        // The old path is cleared and then replaced by a new path sized to the mask.
        shapePath.rewind();
        shapePath = shapeFactory.buildPath(getContext(), shapeIndex, maskWidth, maskHeight);
    }
    
    private void applyBorderPaint()
    {
        borderPaint.setColor(borderColor);
        // Alpha is set after color because setColor also overwrites the paint's alpha with the
        // color's own alpha.
        borderPaint.setAlpha(borderAlpha);
    }
    
    public static interface ShapeClickListener
    {
        public void onLeftClick();
        
        public void onRightClick();
    }
    
    public void setOnShapeClickListener(ShapeClickListener l)
    {
        this.shapeClickListener = l;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only ACTION_UP acts, but true is returned for every action; without true on ACTION_DOWN
        // the view would not receive the ACTION_UP.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                handleTap((int)event.getX(), (int)event.getY());
                break;
        }
        return true;
    }
    
    // Left half is the boy's picture, right half the girl's
    private void handleTap(int x, int y)
    {
        // Hit boxes are exclusive of their edges. With viewWidth 400, margin 10 and maskHeight
        // 150, the left box is x 11..189 and the right box x 211..389, both y 11..159; taps in the
        // margins are ignored.
        if (x > margin && x < (viewWidth / 2 - margin) && y > margin && y < (maskHeight + margin))
        {
            if (shapeClickListener != null)
            {
                shapeClickListener.onLeftClick();
            }
        } else
            if (x > (viewWidth / 2 + margin) && x < (viewWidth - margin) && y > margin && y < (maskHeight + margin))
            {
                if (shapeClickListener != null)
                {
                    shapeClickListener.onRightClick();
                }
            }
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        
        // Each half draws its background at the half's origin, then its mask inset by the margin
        // on top; unusable bitmaps are skipped.
        if (isUsable(boyBackground))
        {
            canvas.drawBitmap(boyBackground, 0, 0, fillPaint);
        }
        
        if (isUsable(boyMask))
        {
            canvas.drawBitmap(boyMask, margin, margin, fillPaint);
        }
        
        if (isUsable(girlBackground))
        {
            canvas.drawBitmap(girlBackground, viewWidth / 2, 0, fillPaint);
        }
        
        if (isUsable(girlMask))
        {
            canvas.drawBitmap(girlMask, viewWidth / 2 + margin, margin, fillPaint);
        }
        
    }
    
    /**
     * Old masks are recycled before being replaced; a null source leaves its mask null.
     */
    private void refreshMasks()
    {
        recycleBitmap(boyMask);
        boyMask = createMaskBitmap(boySource);
        
        recycleBitmap(girlMask);
        girlMask = createMaskBitmap(girlSource);
    }
    
    private Bitmap createMaskBitmap(Bitmap sourceBitmap)
    {
        Bitmap result = null;
        
        // Returns null when the source is null or already recycled.
        if (sourceBitmap != null && (sourceBitmap == null || !sourceBitmap.isRecycled()))
        {
            int width = maskWidth;
            int height = maskHeight;
            
            result = Bitmap.createBitmap(width, height, bitmapConfig);
            
            Canvas canvas = new Canvas(result);
            
            canvas.setDrawFilter(drawFilter);
            
            // The PathShape's standard size equals the drawable bounds, so path coordinates map
            // one to one onto the mask.
            ShapeDrawable drawable = new ShapeDrawable(new PathShape(shapePath, width, height));
            
            // CLAMP repeats the edge pixels wherever the source is smaller than the mask.
            BitmapShader shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            
            drawable.getPaint().setShader(shader);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            
            if (drawBorder)
            {
                // The stroke comes after the fill so that DST_OVER has the picture to sit behind.
                canvas.drawPath(shapePath, borderPaint);
            }
        }
        
        return result;
    }
    
    /**
     * Returns the live bitmap, which becomes unusable after recycleAll or the next rebuild.
     */
    public Bitmap getBoyMaskBitmap()
    {
        return boyMask;
    }
    
    public Bitmap getGirlMaskBitmap()
    {
        return girlMask;
    }
    
    /**
     * Recycles the old source before decoding the current boy picture, then rebuilds only the
     * boy's mask.
     */
    public void reloadBoy()
    {
        recycleBitmap(boySource);
        String path = LockerUtils.getMyBoyPath(LockerApplication.getInstance());
        boySource = BitmapScaler.scaleBitmap(decodeSource(path), maskWidth, maskHeight);
        
        recycleBitmap(boyMask);
        boyMask = createMaskBitmap(boySource);
        invalidate();
    }
    
    public void reloadGirl()
    {
        recycleBitmap(girlSource);
        String path = LockerUtils.getMyGirlPath(LockerApplication.getInstance());
        girlSource = BitmapScaler.scaleBitmap(decodeSource(path), maskWidth, maskHeight);
        
        recycleBitmap(girlMask);
        girlMask = createMaskBitmap(girlSource);
        invalidate();
    }
    
    /**
     * Pictures are scaled to the mask size and backgrounds to half the view width by the full view
     * height, so viewWidth and viewHeight must already be set.
     */
    private void loadImages()
    {
        Bitmap bit = null;
        String path = LockerUtils.getMyBoyPath(LockerApplication.getInstance());
        bit = decodeSource(path);
        boySource = BitmapScaler.scaleBitmap(bit, maskWidth, maskHeight);
        
        String gril = LockerUtils.getMyGirlPath(LockerApplication.getInstance());
        bit = decodeSource(gril);
        girlSource = BitmapScaler.scaleBitmap(bit, maskWidth, maskHeight);
        
        bit = loadDrawable(R.drawable.myboy);
        boyBackground = BitmapScaler.scaleBitmap(bit, viewWidth / 2, viewHeight);
        
        bit = loadDrawable(R.drawable.mygirl);
        girlBackground = BitmapScaler.scaleBitmap(bit, viewWidth / 2, viewHeight);
    }
    
    /**
     * A null or empty path gives null; a path whose file does not exist gives the picture_add
     * drawable instead.
     */
    private Bitmap decodeSource(String path)
    {
        Bitmap bit = null;
        if (TextUtils.isEmpty(path) == false)
        {
            File file = new File(path);
            if (file.exists())
            {
                bit = BitmapFactory.decodeFile(path);
            } else
            {
                bit = loadDrawable(R.drawable.picture_add);
            }
        }
        return bit;
    }
    
    private Bitmap loadDrawable(int id)
    {
        Bitmap bit = null;
        // From KitKat the resource decodes with the default config; earlier versions use ARGB_4444
        // to halve its memory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            bit = BitmapFactory.decodeResource(getResources(), id);
        } else
        {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
            opt.inJustDecodeBounds = false;
            bit = BitmapFactory.decodeResource(getResources(), id, opt);
        }
        return bit;
    }
    
    /**
     * After this, onDraw skips every bitmap through isUsable, and the view needs setup() again to
     * show anything.
     */
    public void recycleAll()
    {
        recycleBitmap(boySource);
        recycleBitmap(boyMask);
        recycleBitmap(girlSource);
        recycleBitmap(girlMask);
        recycleBitmap(boyBackground);
        recycleBitmap(girlBackground);
    }
    
    private void recycleBitmap(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
    
    private boolean isUsable(Bitmap bitmap)
    {
        return bitmap != null && !bitmap.isRecycled();
    }
    
    /**
     * Writes the current mask bitmaps, so it must run before recycleAll.
     */
    public void saveMasks()
    {
        String path = LockerUtils.getDataFilePath(getContext(), "myboy_mask.jpg");
        LockerUtils.saveBitmapPng(path, boyMask);
        path = LockerUtils.getDataFilePath(getContext(), "mygirl_mask.jpg");
        LockerUtils.saveBitmapPng(path, girlMask);
    }
}
