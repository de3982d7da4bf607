/*
 * Draws a pill-shaped toggle whose state lives in isChecked, while the drawn place of the button
 * lives in mPosition, from 0 to 1. A click goes to onClick, which flips the state through
 * setChecked and then calls the listener. setChecked either jumps mPosition to its end or runs a
 * ValueAnimator whose updates move mPosition and redraw. So the state changes at once, while the
 * picture catches up over effectDuration milliseconds.
 */
package net.dortero.tsp.common.views;

import android.animation.ValueAnimator;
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
 * On/off switch: a rounded track with a round button that slides right when checked. A click
 * toggles it and tells the listener; setChecked changes it quietly.
 */
public class SwitchButton extends View implements View.OnClickListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int checkedColor;
    private int uncheckColor;
    private int buttonColor;
    private int backgroundColor;
    private float borderWidth;
    private boolean enableEffect;
    private int effectDuration;

    private boolean isChecked;
    /**
     * Where the button is drawn: 0 at the left (off), 1 at the right (on).
     */
    private float mPosition;
    /**
     * Kept so that a new state change can cancel a slide that is still running before it starts
     * its own.
     */
    private ValueAnimator mAnimator;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton, defStyleAttr, 0);
        // Colours are ARGB ints; the border width defaults to 1 dp and the slide to 300 ms.
        checkedColor = a.getColor(R.styleable.SwitchButton_sb_checked_color, 0xff51d367);
        uncheckColor = a.getColor(R.styleable.SwitchButton_sb_uncheck_color, 0xffdddddd);
        buttonColor = a.getColor(R.styleable.SwitchButton_sb_button_color, Color.WHITE);
        backgroundColor = a.getColor(R.styleable.SwitchButton_sb_background, Color.WHITE);
        borderWidth = a.getDimension(R.styleable.SwitchButton_sb_border_width, density);
        enableEffect = a.getBoolean(R.styleable.SwitchButton_sb_enable_effect, true);
        effectDuration = a.getInt(R.styleable.SwitchButton_sb_effect_duration, 300);
        isChecked = a.getBoolean(R.styleable.SwitchButton_sb_checked, false);
        a.recycle();
        // Starts the button at the end that matches the XML state, so the first draw shows it
        // without animating.
        mPosition = isChecked ? 1 : 0;
        // The view is its own click listener. A later setOnClickListener call from outside
        // replaces it, and clicks then no longer toggle.
        setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 32 dp; resolveSize keeps an exact size from the parent and shrinks to an
        // at-most limit when that is smaller.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float radius = height / 2;
        // Inset by half the border so the stroke, which is centred on the rectangle edge, stays
        // inside the view.
        mRect.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, height - borderWidth / 2);

        // Track: the background inside an unchecked-colour border, filled with the checked colour
        // as the button moves right.
        mPaint.setStyle(Paint.Style.FILL);
        // The colours switch when the button passes the middle of its slide, not when the
        // animation ends.
        mPaint.setColor(mPosition > 0.5f ? checkedColor : backgroundColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setColor(mPosition > 0.5f ? checkedColor : uncheckColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float buttonRadius = radius - borderWidth;
        // The button centre moves from radius to width minus radius. For a 156 by 96 view it goes
        // from 48 to 108, and sits at 78 when mPosition is 0.5.
        float cx = radius + (getWidth() - 2 * radius) * mPosition;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(buttonColor);
        canvas.drawCircle(cx, radius, buttonRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(uncheckColor);
        canvas.drawCircle(cx, radius, buttonRadius, mPaint);
    }

    @Override
    public void onClick(View v) {
        // The state is already flipped when the listener runs, while any slide has only just
        // started.
        setChecked(!isChecked);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked);
        }
    }

    /**
     * Moves the button to the new state (animated when sb_enable_effect) without telling the
     * listener.
     */
    public void setChecked(boolean checked) {
        // For the same state nothing restarts, so repeated calls do not jerk the button.
        if (isChecked == checked) {
            return;
        }
        isChecked = checked;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float target = checked ? 1 : 0;
        if (!enableEffect) {
            mPosition = target;
            invalidate();
            return;
        }
        // Starting from the current mPosition lets a reversal halfway through slide back from
        // where the button is.
        mAnimator = ValueAnimator.ofFloat(mPosition, target);
        mAnimator.setDuration(effectDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Called only after a click, never by setChecked.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }
}
