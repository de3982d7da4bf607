/*
 * The layout holds two full-size children: an ImageView drawn through mMatrix, and BorderView
 * above it. The frame size (width minus twice mPadding, vertically centred) is computed the same
 * way in fitImage, clip and BorderView, so the cut matches the outline. setImage stores the bitmap
 * and clears isFitted, and the next layout fits it. After that, pinch and drag gestures
 * post-multiply the same matrix, so each one builds on the last. The matrix has no limits, so the
 * frame may show area past the picture, and clip returns that area transparent.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Avatar cropper: the picture can be dragged and pinched under a square frame centred in the
 * layout, HORIZONTAL_PADDING dp in from the left and right edges; the area outside the frame is
 * dimmed. {@link #clip()} returns the part of the picture inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

    private static final int HORIZONTAL_PADDING = 20;

    private final ImageView mImageView;
    private final BorderView mBorderView;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final int mPadding;
    private Bitmap mBitmap;
    private boolean isFitted;
    private float mLastX, mLastY;
    private int mLastPointerCount;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 20 dp to pixels, e.g. density 3 gives 60 px.
        mPadding = (int) (HORIZONTAL_PADDING * getResources().getDisplayMetrics().density);
        mImageView = new ImageView(context);
        // MATRIX makes the ImageView draw through whatever setImageMatrix supplies.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mBorderView = new BorderView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mImageView, lp);
        // Added second, so it draws over the picture.
        addView(mBorderView, lp);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling about the focus point keeps the spot between the fingers still.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        isFitted = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Refitting runs on the first layout after setImage and again whenever the size changes,
        // which discards the user's pan and zoom.
        if ((changed || !isFitted) && mBitmap != null && getWidth() > 0) {
            fitImage();
        }
    }

    /**
     * Scales the picture so its shorter side fills the frame, centred on it.
     */
    private void fitImage() {
        int size = getWidth() - 2 * mPadding;
        // With width 1080 and padding 60, the frame is 960. A 2000 x 1500 picture then gets scale
        // 0.64 and is shown at 1280 x 960.
        float scale = (float) size / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Centring in the whole layout also centres the picture on the frame, since the frame is
        // centred both ways.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBitmap.getHeight() * scale) / 2f);
        mImageView.setImageMatrix(mMatrix);
        isFitted = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The drag follows the centre of all fingers, restarting whenever their count changes.
        float x = 0, y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        // Adding or lifting a finger moves the centroid suddenly, so the reference point restarts
        // there instead of causing a jump.
        if (count != mLastPointerCount) {
            mLastX = x;
            mLastY = y;
            mLastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mMatrix.postTranslate(x - mLastX, y - mLastY);
                mImageView.setImageMatrix(mMatrix);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A zero count makes the next touch, which has at least one pointer, restart the
                // reference point.
                mLastPointerCount = 0;
                break;
        }
        // Consuming every event keeps the whole gesture coming to this view.
        return true;
    }

    /**
     * Draws the picture as it is shown and cuts out the square inside the frame.
     */
    public Bitmap clip() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the ImageView is drawn, so the dimming and outline stay out of the result.
        mImageView.draw(canvas);
        int size = getWidth() - 2 * mPadding;
        // The top offset matches BorderView. The layout must be at least as tall as the frame, or
        // createBitmap throws for a negative or overflowing area.
        return Bitmap.createBitmap(bitmap, mPadding, (getHeight() - size) / 2, size, size);
    }

    /**
     * Dims everything outside the square frame and outlines it in white.
     */
    private class BorderView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BorderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int size = getWidth() - 2 * mPadding;
            int top = (getHeight() - size) / 2;
            Path outside = new Path();
            // With EVEN_ODD the inner square becomes a hole, so only the band around the frame is
            // filled.
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(mPadding, top, mPadding + size, top + size, Path.Direction.CW);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xaa000000);
            canvas.drawPath(outside, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2);
            // The white outline is drawn on the frame's edge with a 2 px stroke.
            canvas.drawRect(mPadding, top, mPadding + size, top + size, mPaint);
        }
    }
}
