/*
 * Shows a drawable through one shared Matrix that starts as a centred fit and is then changed by
 * pinch zoom and one-finger drag. onTouchEvent passes every event to the ScaleGestureDetector and
 * tracks drags itself. Both gestures post a change onto the matrix and then call applyMatrix,
 * which pulls the image back against the view edges and notifies the listener. A new drawable or a
 * new view size calls fitImage, which resets the matrix and the zoom to 1. getZoomedRect and
 * getScrollPosition read the current matrix back as fractions of the image.
 */
package app.bribenex.pathways_residentapp.ACTIVITIES;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image, zooms it with a pinch (1x to 4x) and pans it with a drag while
 * zoomed. The listener hears of every zoom or pan.
 */
public class TouchImageView extends ImageView {

    /**
     * onMove runs after each pinch step and each drag step, once the matrix has been re-clamped to
     * the view.
     */
    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Previous touch point; successive ACTION_MOVE events are turned into drag deltas against it.
     */
    private final PointF last = new PointF();
    /**
     * Zoom relative to the fitted image: onScale keeps it within 1 to 4, and fitImage resets it to
     * 1.
     */
    private float currentZoom = MIN_ZOOM;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The total zoom is clamped first and only the ratio is applied to the matrix, so
                // the matrix never goes past the limits. For example, at 3.5x a detector factor of
                // 1.5 gives zoom 4 and factor 4 / 3.5 ≈ 1.14.
                float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, currentZoom * detector.getScaleFactor()));
                float factor = zoom / currentZoom;
                currentZoom = zoom;
                // Scaling about the focus point keeps the spot under the fingers still;
                // applyMatrix then corrects any gap at the edges.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (matrix != null) { // null while ImageView's constructor sets android:src
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Shows the whole image centred in the view, unzoomed. */
    private void fitImage() {
        Drawable d = getDrawable();
        currentZoom = MIN_ZOOM;
        matrix.reset();
        // Without a drawable of positive size and a laid-out view, the matrix stays identity.
        // onSizeChanged calls this again once the view has a size.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first so it can follow pinches; ACTION_MOVE then checks
        // isInProgress so that a pinch is not also treated as a pan.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && isZoomed()) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    applyMatrix();
                }
                // The anchor moves on every move event, even when nothing is panned, so the first
                // pan after a pinch starts with no jump.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the pointer that stays becomes the drag anchor: index 1 if
                // index 0 lifted, otherwise index 0. This stops the next move from jumping by the
                // distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Consuming every event keeps the ACTION_MOVE and ACTION_POINTER_UP events of the gesture
        // coming to this view.
        return true;
    }

    /** Keeps the image over the whole view (or centred where it is smaller), then tells the listener. */
    private void applyMatrix() {
        RectF image = imageBounds();
        matrix.postTranslate(fix(image.left, image.right, getWidth()), fix(image.top, image.bottom, getHeight()));
        setImageMatrix(matrix);
        if (touchImageViewListener != null) {
            touchImageViewListener.onMove();
        }
    }

    /**
     * Returns the shift needed along one axis. An image no longer than the view is centred; a
     * longer one is pushed so that no gap shows at either edge. For example, with a view of 1000:
     * an image from 100 to 1500 gets -100, and one from -800 to 700 gets +300.
     */
    private static float fix(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < viewSize ? viewSize - end : 0;
    }

    /**
     * Needs a drawable: getDrawable() is dereferenced with no check, so callers must have an image
     * set.
     */
    private RectF imageBounds() {
        Drawable d = getDrawable();
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(bounds);
        return bounds;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public boolean isZoomed() {
        return currentZoom > MIN_ZOOM;
    }

    /** The visible part of the image, each side as a fraction of the image's width or height. */
    public RectF getZoomedRect() {
        RectF image = imageBounds();
        float w = image.width();
        float h = image.height();
        // Each edge comes from the mapped bounds. For example, with left -500, width 2000 and a
        // view 1000 wide, the sides are 0.25 and 0.75. clamp holds them within 0 to 1 where the
        // image does not fill the view.
        return new RectF(clamp(-image.left / w), clamp(-image.top / h),
                clamp((getWidth() - image.left) / w), clamp((getHeight() - image.top) / h));
    }

    /** The centre of the visible part, as fractions of the image's width and height. */
    public PointF getScrollPosition() {
        RectF rect = getZoomedRect();
        return new PointF(rect.centerX(), rect.centerY());
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}
