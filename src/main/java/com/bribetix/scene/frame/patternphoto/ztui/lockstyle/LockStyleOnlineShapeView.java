/*
 * Draws a set of shaped pictures at the positions a LockStyle gives, with an optional overlay
 * image painted above them. setUpView() stores the style, takes the view size from it and decodes
 * each item's image, scaled to the item's size, into a SparseArray keyed by item index.
 * replaceShapeBitmap() clips a new picture to an item's path and swaps it in at that index. A
 * touch that starts within an item's hit circle reports that item's index, size and crop path on
 * release. saveShapeBitmaps() writes each item's bitmap back to the file it was loaded from.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockstyle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.FrameRect;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.LockStyle;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.MaskItem;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

public class LockStyleOnlineShapeView extends View
{
    private ShapeDetectedListener shapeDetectedListener;
    
    private LockStyle shapeConfig;
    
    /**
     * The hit circle's radius is this fraction of the smaller of an item's width and height.
     */
    private float hitRadiusRatio = 0.35f;
    /**
     * Keyed by item index; an item whose image failed to decode has no entry.
     */
    private SparseArray<Bitmap> shapeBitmaps = new SparseArray<Bitmap>();
    
    private Paint bitmapPaint = new Paint();
    private Bitmap.Config bitmapConfig;
    private PaintFlagsDrawFilter drawFilter;
    
    private Paint borderPaint;
    /**
     * Drawn after the items, so it covers them.
     */
    private Bitmap overlayBitmap;
    private float viewWidth;
    private float viewHeight;
    
    public LockStyleOnlineShapeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        bitmapPaint.setAntiAlias(true);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        borderPaint.setStrokeWidth(5f);
        // Shaped bitmaps are always ARGB_8888 here.
        bitmapConfig = Bitmap.Config.ARGB_8888;
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }
    
    public void setOnViewDetectedListener(ShapeDetectedListener shapeDetectedListener)
    {
        this.shapeDetectedListener = shapeDetectedListener;
    }
    
    public static interface ShapeDetectedListener
    {
        public void onPictureChosen(int position, int size, String path);
    }
    
    /**
     * Must run before the view is measured, since viewWidth and viewHeight stay 0 until then.
     */
    public void setUpView(LockStyle shapesConfig)
    {
        this.shapeConfig = shapesConfig;
        viewWidth = shapesConfig.getWidth();
        viewHeight = shapeConfig.getHeight();
        loadShapeBitmaps();
        invalidate();
    }
    
    private void loadShapeBitmaps()
    {
        // Any exception or OutOfMemoryError ends loading without notice; items decoded before it
        // keep their bitmaps.
        try
        {
            for (int i = 0; i < shapeConfig.getItemCount(); i++)
            {
                MaskItem shapePath = shapeConfig.getItems().get(i);
                Bitmap bit = BitmapFactory.decodeFile(shapePath.getUrl());
                if (bit != null && !bit.isRecycled())
                {
                    // Each item is scaled to a square of its frame's size.
                    int size = shapePath.getCategory().getSize();
                    Bitmap targetBit = scaleBitmap(bit, size, size);
                    shapeBitmaps.put(i, targetBit);
                }
            }
            
            // The overlay is loaded only when the style names a path, and is scaled to the overlay
            // rectangle.
            if (TextUtils.isEmpty(shapeConfig.getOverlayPath()) == false)
            {
                overlayBitmap = BitmapFactory.decodeFile(shapeConfig.getOverlayPath());
                overlayBitmap = scaleBitmap(overlayBitmap, shapeConfig.getOverlayRect().getWidth(), shapeConfig.getOverlayRect().getHeight());
            }
            
        } catch (Exception e)
        {
        } catch (OutOfMemoryError e)
        {
        }
    }
    
    public void replaceShapeBitmap(int position, String path)
    {
        try
        {
            // Positions past the end are ignored; a negative position throws inside the try and is
            // swallowed.
            if (shapeConfig.getItems().size() > position)
            {
                MaskItem shapePath = shapeConfig.getItems().get(position);
                Bitmap bit = BitmapFactory.decodeFile(path);
                
                if (bit != null && (bit == null || !bit.isRecycled()))
                {
                    int size = shapePath.getCategory().getSize();
                    Bitmap scaled = scaleBitmap(bit, size, size);
                    
                    // Unlike the initial load, a replacement picture is clipped to the item's path
                    // on a new square bitmap.
                    Bitmap temp = Bitmap.createBitmap(size, size, bitmapConfig);
                    Canvas canvas = new Canvas(temp);
                    
                    canvas.setDrawFilter(drawFilter);
                    
                    // The standard size equals the bounds, so the item's path is drawn at its own
                    // coordinates.
                    ShapeDrawable drawable = new ShapeDrawable(new PathShape(shapePath.getPath(), size, size));
                    
                    BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    
                    drawable.getPaint().setShader(shader);
                    drawable.setBounds(0, 0, size, size);
                    drawable.draw(canvas);
                    
                    // The intermediates and the item's previous bitmap are recycled only after
                    // drawing into the new bitmap is done.
                    recycleBitmap(scaled);
                    recycleBitmap(bit);
                    recycleBitmap(shapeBitmaps.get(position));
                    shapeBitmaps.put(position, temp);
                    invalidate();
                }
            }
        } catch (Exception ex)
        {
        } catch (OutOfMemoryError e)
        {
        }
    }
    
    /**
     * Stretches each axis on its own, e.g. 200x100 to 150x150 scales by 0.75 and 1.5. A null
     * bitmap or failed allocation returns null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float toWidth, float toHeight)
    {
        Bitmap targetBit = null;
        try
        {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            
            Matrix matrix = new Matrix();
            float scaleWidth = toWidth / w;
            float scaleHeight = toHeight / h;
            
            matrix.postScale(scaleWidth, scaleHeight);
            
            targetBit = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        } catch (Exception ex)
        {
        } catch (OutOfMemoryError e)
        {
        }
        return targetBit;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Float sizes from the style are truncated to whole pixels.
        setMeasuredDimension((int)viewWidth, (int)viewHeight);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // ACTION_DOWN returns false when no item is hit, so the rest of that gesture, including
        // its ACTION_UP, does not come to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            float x = event.getX();
            float y = event.getY();
            if (shapeConfig != null)
            {
                // Items are checked from last to first, so where hit circles overlap, the item
                // drawn on top wins.
                for (int i = shapeConfig.getItemCount() - 1; i >= 0; i--)
                {
                    MaskItem temp = shapeConfig.getItems().get(i);
                    if (isHit(temp, x, y))
                    {
                        return true;
                    }
                }
            }
            return false;
        } else
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                float x = event.getX();
                float y = event.getY();
                if (shapeConfig != null)
                {
                    for (int i = shapeConfig.getItemCount() - 1; i >= 0; i--)
                    {
                        MaskItem temp = shapeConfig.getItems().get(i);
                        FrameRect shapeMeta = temp.getCategory();
                        if (isHit(temp, x, y))
                        {
                            if (shapeDetectedListener != null)
                            {
                                // The crop path comes from the style name and the item index.
                                shapeDetectedListener.onPictureChosen(i, shapeMeta.getSize(), LockerUtils.getCropImagePath(shapeConfig.getName(), i));
                            }
                            return true;
                        }
                    }
                }
            }
        // Other actions return true so the gesture keeps arriving until ACTION_UP.
        return true;
    }
    
    // A touch hits a shape when it lies within a circle around the shape's centre
    private boolean isHit(MaskItem shapePath, float x, float y)
    {
        boolean isHit = false;
        FrameRect shapeMeta = shapePath.getCategory();
        // Example: left 100, top 50, size 80 gives centre (140, 90); width and height 80 give
        // radius 28, so a touch at (160, 100), about 22.4 away, hits.
        float cx = shapeMeta.getLeft() + shapeMeta.getSize() / 2;
        float cy = shapeMeta.getTop() + shapeMeta.getSize() / 2;
        float dx = x - cx;
        float dy = y - cy;
        double distance = Math.sqrt((dx * dx + dy * dy));
        if (distance < Math.min(shapeMeta.getHeight(), shapeMeta.getWidth()) * hitRadiusRatio)
        {
            isHit = true;
        }
        return isHit;
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Items are drawn in index order at their frame's top-left corner, then the overlay at its
        // rectangle.
        if (shapeConfig != null)
        {
            for (int i = 0; i < shapeConfig.getItemCount(); i++)
            {
                MaskItem shapePath = shapeConfig.getItems().get(i);
                Bitmap bitmap = shapeBitmaps.get(i);
                if (bitmap != null && !bitmap.isRecycled())
                {
                    canvas.drawBitmap(bitmap, shapePath.getCategory().getLeft(), shapePath.getCategory().getTop(), bitmapPaint);
                }
            }
            
            if (overlayBitmap != null && !overlayBitmap.isRecycled())
            {
                canvas.drawBitmap(overlayBitmap, shapeConfig.getOverlayRect().getLeft(), shapeConfig.getOverlayRect().getTop(), bitmapPaint);
            }
        }
    }
    
    /**
     * The SparseArray is emptied; the overlay reference stays but is skipped in onDraw once
     * recycled.
     */
    public void recycleBitmaps()
    {
        recycleBitmap(overlayBitmap);
        for (int i = 0; i < shapeBitmaps.size(); i++)
        {
            recycleBitmap(shapeBitmaps.valueAt(i));
        }
        shapeBitmaps.clear();
    }
    
    private void recycleBitmap(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }
    
    /**
     * Overwrites each item's source file with its current bitmap as PNG, so setUpView must have
     * run first.
     */
    public void saveShapeBitmaps()
    {
        for (int i = 0; i < shapeConfig.getItemCount(); i++)
        {
            MaskItem shapePath = shapeConfig.getItems().get(i);
            LockerUtils.saveBitmapWithFormat(shapePath.getUrl(), shapeBitmaps.get(i), Bitmap.CompressFormat.PNG);
        }
    }
}
