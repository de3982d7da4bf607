/*
 * Draws a circular progress indicator. The constructor reads colours, sizes, max, the text flag
 * and the style from XML attributes, with defaults scaled by density. onDraw paints the background
 * ring, then the progress arc or sector, then the centred percentage, using one shared Paint whose
 * style, stroke and colour are set again before each part. setProgress clamps the value and asks
 * for a redraw, so the next draw uses the stored progress.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.dortero.tsp.R;

/**
 * Round progress: a ring in roundColor with an arc in roundProgressColor from the top, clockwise,
 * for progress out of max, and the percentage in the middle when textIsDisplayable. The style
 * attribute picks a stroked arc (0) or a filled sector (1).
 */
public class RoundProgressBar extends View {

    public static final int STROKE = 0;
    public static final int FILL = 1;

    /**
     * One Paint and one RectF are reused across draws, so onDraw allocates nothing but the
     * percentage string.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The defaults are in dp: with density 2 the ring is 6 px wide and the text 28 px.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.WHITE);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 3 * density);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.WHITE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 14 * density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width gives the centre on both axes, so the ring fits the top square of the view.
        // Half the stroke is taken off the radius so the stroke stays inside the edge.
        float centre = getWidth() / 2f;
        float radius = centre - roundWidth / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setColor(roundColor);
        canvas.drawCircle(centre, centre, radius, mPaint);

        mPaint.setColor(roundProgressColor);
        mOval.set(centre - radius, centre - radius, centre + radius, centre + radius);
        // For progress 37 of max 100 the sweep is 133.2 degrees, starting at -90 (twelve o'clock)
        // and running clockwise.
        float sweep = 360f * progress / max;
        if (style == FILL) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(mOval, -90, sweep, true, mPaint);
        } else {
            canvas.drawArc(mOval, -90, sweep, false, mPaint);
        }

        if (textIsDisplayable) {
            // The cast truncates, so progress 1 of max 3 shows 33%.
            String text = (int) (100f * progress / max) + "%";
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(textColor);
            mPaint.setTextSize(textSize);
            float textWidth = mPaint.measureText(text);
            // The baseline is a third of the text size below the centre, which puts the digits
            // roughly mid-circle.
            canvas.drawText(text, centre - textWidth / 2, centre + textSize / 3, mPaint);
        }
    }

    /**
     * Kept between 0 and max; safe to call from any thread.
     */
    public void setProgress(int progress) {
        // With max 100, a call with 150 stores 100 and a call with -5 stores 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }
}
