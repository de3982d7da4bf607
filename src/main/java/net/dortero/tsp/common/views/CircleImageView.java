/*
 * Each onDraw derives the circle from the padded content box, then paints up to three layers in
 * order: fill, image through a scaled bitmap shader, and border stroke. The image is turned into a
 * bitmap by getBitmap on every draw. Attributes are read only in the constructor.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.dortero.tsp.R;

/**
 * ImageView that shows its image centre-cropped into a circle, with an optional fill behind it
 * (civ_fill_color) and a border ring (civ_border_width, civ_border_color). With
 * civ_border_overlay the image runs under the border instead of inside it.
 */
public class CircleImageView extends ImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    private int mBorderWidth;
    private int mBorderColor = Color.BLACK;
    private boolean mBorderOverlay;
    private int mFillColor = Color.TRANSPARENT;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        mBorderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        mFillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle's radius is half the shorter padded side, e.g. 100 x 80 content gives 40.
        float outerRadius = Math.min(width, height) / 2f;
        // With a border width of 4 and no overlay, the image radius is 36, inside the ring. With
        // overlay it stays 40, and the ring is painted over the image's edge.
        float imageRadius = mBorderOverlay ? outerRadius : outerRadius - mBorderWidth;

        if (mFillColor != Color.TRANSPARENT) {
            mFillPaint.setColor(mFillColor);
            canvas.drawCircle(cx, cy, imageRadius, mFillPaint);
        }

        Bitmap bitmap = getBitmap(getDrawable());
        // When the border is at least as wide as the radius, the image is skipped.
        if (bitmap != null && imageRadius > 0) {
            // Centre crop: scale the bitmap so its shorter side covers the circle's diameter.
            float diameter = imageRadius * 2;
            // For example, a 200 x 100 bitmap and a radius of 36 give scale 72 / 100 = 0.72, so
            // the bitmap is drawn at 144 x 72. The shorter side then exactly spans the diameter,
            // and 36 px are cut off each side.
            float scale = diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
            mShaderMatrix.setScale(scale, scale);
            // After scaling, the bitmap is shifted so its centre lands on (cx, cy).
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            // CLAMP would repeat edge pixels, but the scaled bitmap always covers the circle, so
            // none show.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
        }

        if (mBorderWidth > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside the content box. For example, outer 40 and width 4 give a path at 38
            // and a ring from 36 to 40.
            canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    /**
     * The drawable as a bitmap; drawables that are not bitmaps are drawn into one at their own
     * size, or at the view's size when they have none.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, fall back to the view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Before the first layout the view's size is 0, so such drawables produce no bitmap and
        // nothing is drawn.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // A new bitmap is created on each draw for drawables that are not bitmaps.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
