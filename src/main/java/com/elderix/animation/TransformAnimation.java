package com.elderix.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * This class encapsulates the transformation on a View. The following properties can be transformed:
 * <ul>
 * <li>rotationX, rotationY and rotationZ</li>
 * <li>scaleX and scaleY</li>
 * <li>pivotX and pivotY</li>
 * <li>translationX and translationY</li>
 * <li>x and y</li>
 * <li>alpha</li>
 * </ul>
 */
public final class TransformAnimation extends Animation {

    /**
     * Build.VERSION.SDK is a string, so it is parsed here. The property setters on View, such as
     * setAlpha and setRotation, exist only from API level 11, and devices below that need this
     * class to show the transforms.
     */
    public static final boolean isLegacyDevice = Integer.valueOf(Build.VERSION.SDK) < 11;

    /**
     * Weak keys let an entry vanish once its view is collected. This only works because a
     * TransformAnimation holds its view through a WeakReference; a strong reference from the value
     * would keep the key alive forever. The map is not synchronized.
     */
    private static final WeakHashMap<View, TransformAnimation> animators = new WeakHashMap<>();

    private final WeakReference<View> viewRef;
    private final Camera camera = new Camera();
    /**
     * Defaults are the identity transform: alpha and scale 1, rotations and translations 0.
     */
    private float rotationX, rotationY, rotationZ, translationX, translationY, alpha = 1, scaleX = 1, scaleY = 1;
    private float pivotX, pivotY;
    /**
     * While false, the pivot is the view's centre, taken from the current size at draw time.
     * Either pivot setter turns it on for both axes, so setPivotX(10) alone gives pivot (10, 0),
     * not (10, height / 2).
     */
    private boolean hasPivot;
    /**
     * Bounds of the view before the latest property change, unioned into the next invalidation so
     * the area the view left is redrawn.
     */
    private final RectF lastBounds = new RectF();
    private final RectF tempBounds = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * Returns a transformation associated with the given view. If no transformation was created for the
     * view yet, or the view's current animation is not that transformation, a new TransformAnimation is
     * assigned to the view.
     * 
     * @param view
     *            The view to be transformed.
     * @return A transformation for the container view.
     */
    public static TransformAnimation forView(View view) {
        // A cached animator is reused only while it is still the view's current animation. If
        // anything replaced or cleared that animation, a new one starts from the defaults, and
        // earlier values are lost.
        TransformAnimation animator = animators.get(view);
        if (animator == null || animator != view.getAnimation()) {
            animator = new TransformAnimation(view);
            animators.put(view, animator);
        }
        return animator;
    }

    private TransformAnimation(View view) {
        // A zero duration with fill-after means the transform is applied at once and kept after
        // the animation ends.
        setDuration(0); // Transform immediately
        setFillAfter(true); // Persist transforms
        // Installing itself as the view's animation is what lets forView recognise this instance
        // as current later.
        view.setAnimation(this); // Associate the animation with the view
        viewRef = new WeakReference<>(view);
    }

    /**
     * Returns the alpha transparency of the view referenced by this transformation.
     *
     * @see View#getAlpha()
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Sets the alpha transparency of the view.
     *
     * @see View#setAlpha(float)
     */
    public void setAlpha(final float alpha) {
        // Alpha cannot move the view's bounds, so only the view itself is invalidated and no
        // bounds are captured.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View view = viewRef.get();
            if (view != null)
                view.invalidate();
        }
    }

    /**
     * Returns the X coordinate of the pivot for the rotation and scale operations. The pivot point does not
     * change when the view is translated.
     * 
     * @see View#getPivotX()
     */
    public float getPivotX() {
        return pivotX;
    }

    /**
     * Specifies the X coordinate of the pivot for the rotation and scale operations. The pivot point does not
     * change when the view is translated.
     * 
     * @see View#setPivotX(float)
     */
    public void setPivotX(float value) {
        // The !hasPivot test makes the first call take effect even when the value equals the
        // stored default of 0.
        if (!hasPivot || pivotX != value) {
            captureBounds();
            hasPivot = true;
            pivotX = value;
            invalidateParent();
        }
    }

    /**
     * Returns the Y coordinate of the pivot for the rotation or scale operations. The pivot point does not
     * change when the view is translated.
     * 
     * @see View#getPivotY()
     */
    public float getPivotY() {
        return pivotY;
    }

    /**
     * Specifies the Y coordinate of the pivot for the rotation or scale operations. The pivot point does not
     * change when the view is translated.
     * 
     * @see View#setPivotY(float)
     */
    public void setPivotY(float value) {
        if (!hasPivot || pivotY != value) {
            captureBounds();
            hasPivot = true;
            pivotY = value;
            invalidateParent();
        }
    }

    /**
     * Returns the degrees that the view is rotated around the pivot point. Increasing values result in
     * clockwise rotation. The default value is 0.
     * 
     * @see View#getRotation()
     */
    public float getRotationZ() {
        return rotationZ;
    }

    /**
     * Specifies the degrees that the view is rotated around the pivot point. Increasing values result in
     * clockwise rotation. The default value is 0.
     * 
     * @see View#setRotation(float)
     */
    public void setRotationZ(float degrees) {
        if (rotationZ != degrees) {
            // Capture before changing the field: lastBounds must describe the old geometry for
            // invalidateParent to cover both the old and the new area.
            captureBounds();
            rotationZ = degrees;
            invalidateParent();
        }
    }

    /**
     * Returns the degrees that the view is rotated around the horizontal axis through the pivot point.
     * 
     * @see View#getRotationX()
     */
    public float getRotationX() {
        return rotationX;
    }

    /**
     * Specifies the degrees that the view is rotated around the horizontal axis through the pivot point.
     * 
     * @see View#setRotationX(float)
     */
    public void setRotationX(float degrees) {
        if (rotationX != degrees) {
            captureBounds();
            rotationX = degrees;
            invalidateParent();
        }
    }

    /**
     * Returns the degrees that the view is rotated around the vertical axis through the pivot point.
     * 
     * @see View#getRotationY()
     */
    public float getRotationY() {
        return rotationY;
    }

    /**
     * Specifies the degrees that the view is rotated around the vertical axis through the pivot point.
     * 
     * @see View#setRotationY(float)
     */
    public void setRotationY(float degrees) {
        if (rotationY != degrees) {
            captureBounds();
            rotationY = degrees;
            invalidateParent();
        }
    }

    /**
     * Returns the scale factor in the X direction.
     * 
     * @see View#getScaleX()
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * Specifies the horizontal scale factor of the view. A value of 1 shows the view at its original size.
     * The value of this property is initially 1.
     * 
     * @see View#setScaleX(float)
     */
    public void setScaleX(float scale) {
        if (scaleX != scale) {
            captureBounds();
            scaleX = scale;
            invalidateParent();
        }
    }

    /**
     * Returns the scale factor in the Y direction.
     * 
     * @see View#getScaleY()
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * Specifies the vertical scale factor of the view. A value of 1 shows the view at its original size.
     * The value of this property is initially 1.
     * 
     * @see View#setScaleY(float)
     */
    public void setScaleY(float scale) {
        if (scaleY != scale) {
            captureBounds();
            scaleY = scale;
            invalidateParent();
        }
    }

    /**
     * Horizontal scroll position as provided by the view to which this class is attached.
     * 
     * @see View#getScrollX()
     */
    public int getScrollX() {
        // Returns 0 once the view has been collected.
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    /**
     * Vertical scroll position as provided by the view to which this class is attached
     *
     * @see View#getScrollY()
     */
    public int getScrollY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    /**
     * Returns the horizontal translation applied to a View.
     * 
     * @see View#getTranslationX()
     */
    public float getTranslationX() {
        return translationX;
    }

    /**
     * Specifies the horizontal translation applied to a View.
     * 
     * @see View#setTranslationX(float)
     */
    public void setTranslationX(float value) {
        if (translationX != value) {
            captureBounds();
            translationX = value;
            invalidateParent();
        }
    }

    /**
     * Returns the vertical translation applied to a View.
     * 
     * @see View#getTranslationY()
     */
    public float getTranslationY() {
        return translationY;
    }

    /**
     * Specifies the vertical translation applied to a View.
     * 
     * @see View#setTranslationY(float)
     */
    public void setTranslationY(float value) {
        if (translationY != value) {
            captureBounds();
            translationY = value;
            invalidateParent();
        }
    }

    /**
     * Returns the horizontal offset of the container view plus the horizontal translation attribute.
     * 
     * @see View#getX()
     */
    public float getX() {
        View view = viewRef.get();
        // Uses the view's layout left plus the stored translation. It returns 0 when the view is
        // gone, which is also a valid coordinate.
        return view == null ? 0 : view.getLeft() + translationX;
    }

    /**
     * Sets the horizontal offset and translation attributes. This is the container view's X relative to its
     * parent.
     * 
     * @see View#setX(float)
     */
    public void setX(float value) {
        // The value is turned into a translation against the current layout left. For example,
        // left 100 and setX(130) store translationX 30. If the view is later laid out elsewhere,
        // the 30 stays and x moves with it. Does nothing when the view is gone.
        View view = viewRef.get();
        if (view != null)
            setTranslationX(value - view.getLeft());
    }

    /**
     * Returns this container view's Y coordinate, which is simply top + translationY.
     * 
     * @see View#getY()
     */
    public float getY() {
        View view = viewRef.get();
        return view == null ? 0 : view.getTop() + translationY;
    }

    /**
     * Sets the vertical offset and translation attributes. This is the container view's Y relative to its
     * parent.
     * 
     * @see View#setY(float)
     */
    public void setY(float value) {
        View view = viewRef.get();
        if (view != null)
            setTranslationY(value - view.getTop());
    }

    /**
     * Stores the current bounds of the view before a property changes.
     */
    private void captureBounds() {
        // Must run before a property changes. If the view is gone, lastBounds keeps its previous
        // value.
        View view = viewRef.get();
        if (view != null)
            computeBounds(lastBounds, view);
    }

    /**
     * Invalidate the parent of the container view.
     */
    private void invalidateParent() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF bounds = tempBounds;
            // New bounds are unioned with lastBounds, then rounded outward so that partly covered
            // pixels are redrawn. For example, left 10.4 becomes 10 and right 50.2 becomes 51.
            computeBounds(bounds, view);
            // Extend the area to invalidate to include the previous bounds
            bounds.union(lastBounds);
            ((View) view.getParent()).invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    /**
     * Computes the bounding rectangle of the container view in its parent.
     * 
     * @param bounds
     *            The output bounding rectangle
     */
    private void computeBounds(RectF bounds, View view) {
        // Bounding rectangle of view in its own coordinate space
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        // Apply the transformation and move into the parent's coordinate space
        Matrix matrix = this.matrix;
        // The matrix must start as identity. When there is no rotation, buildMatrix only
        // post-multiplies, so without the reset the previous transform would compound.
        matrix.reset();
        buildMatrix(matrix, view);
        // mapRect yields the axis-aligned box around the mapped corners. A 100x50 view turned 90
        // degrees about its centre gives (25, -25, 75, 125).
        matrix.mapRect(bounds);
        // Moves from the view's own coordinates into its parent's, using the layout position.
        bounds.offset(view.getLeft(), view.getTop());

        // Correct possible negative bounds
        if (bounds.right < bounds.left) {
            float temp = bounds.right;
            bounds.right = bounds.left;
            bounds.left = temp;
        }
        if (bounds.bottom < bounds.top) {
            float temp = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = temp;
        }
    }

    /**
     * Create a transformation matrix for the current properties of a container view.
     * 
     * @param matrix
     *            The matrix that receives the transformation.
     */
    private void buildMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        // The default pivot is the current centre; a 200x100 view gives (100, 50).
        float pivotX = hasPivot ? this.pivotX : width / 2;
        float pivotY = hasPivot ? this.pivotY : height / 2;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;

        // Apply rotation
        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;
            // save/restore keeps the camera's rotations from piling up across calls, so every
            // build starts from an unrotated camera.
            camera.save();
            camera.rotateX(rotationX); // Rotation around the x-axis
            camera.rotateY(rotationY); // Rotation around the y-axis
            // Negated so that positive degrees give the clockwise turn described on setRotationZ.
            camera.rotateZ(-rotationZ); // Rotation around the z-axis
            camera.getMatrix(matrix);
            camera.restore();

            // Use translation to ensure the container view rotates around the pivot point
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        // Apply scaling
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        // postScale scales about the origin. The translation after it equals -pivot * (scale - 1).
        // For example, width 200, pivotX 50 and scaleX 2 give -(50/200) * (400 - 200) = -50, so x
        // = 50 maps to 100 - 50 = 50 and stays put. A width or height of 0 makes the division
        // yield NaN.
        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);
            // Use a translation to ensure the pivot point remains in the same place
            matrix.postTranslate(-(pivotX / width) * (scaleX * width - width), -(pivotY / height)
                                                                                       * (scaleY * height - height));
        }

        // Apply translation
        matrix.postTranslate(translationX, translationY);
    }

    /**
     * Called by the framework on every draw of the view, because of the zero duration and
     * fill-after. If the view has been collected, the transformation is left unchanged.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = viewRef.get();

        if (view != null) {
            transformation.setAlpha(alpha);
            buildMatrix(transformation.getMatrix(), view);
        }
    }

}
