/*
 * A square progress view that draws three layers from attributes read once at construction. The
 * inner filled disc can carry a bitmap. The outer ring has a thin track with a thicker progress
 * arc scaled by maxProgress. Between them, a thin white ring shows progress on a fixed 0–100 scale
 * starting at the top. updateProgress sets one of the two progress values and requests a redraw,
 * and onDraw recomputes all geometry from the view width each time.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.dortero.tsp.R;

public class CircleProgressBar extends View {
	/**
	 * 画笔
	 */
	private Paint paint;

	/**
	 * 圆环颜色
	 */
	private int roundColor;
	private int ringColor;

	/**
	 * 圆环进度的颜色
	 */
	private int progressColor;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;
	private float ringWidth;
	/**
	 * 最大进度
	 */
	private int maxProgress;

	/**
	 * Progress of the small white ring, on a 0 to 100 scale.
	 */
	private float sCurrentProgress;
	/**
	 * Progress of the outer ring, measured against maxProgress.
	 */
	private float lCurrentProgress;
	/**
	 * The gap between the outer ring and the inner disc; the small ring is placed in its middle.
	 */
	private float distance;
	private float textWidth;
	private String text;

	private float roundStartAngle;
	private float roundSweepAngle;
	private float ringStartAngle;
	private boolean isAntiAlias;

	private Drawable roundDrawable;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	/**
	 * This is the inflation constructor. It and the three-argument one create the paint and read
	 * the attributes.
	 */
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		init(context, attrs);
	}

	public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// The width alone gives both centre coordinates, so the drawing assumes a square view.
		int center = getWidth() / 2; // 获取圆心的x坐标

		paint.setAntiAlias(isAntiAlias); // 设置画笔为抗锯齿
		paint.setColor(roundColor); // 设置画笔颜色
		
		paint.setStyle(Paint.Style.FILL); // 设置实心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		// Example with width 200, ringWidth 10, distance 12 and roundWidth 1: the centre is 100,
		// the outer ring radius is 95 (so its stroke reaches the edge), and the inner disc radius
		// is 95 - 12 - 0.5 = 82.5.
		float lRingRadius = center - ringWidth / 2;
		float RoundRadius = lRingRadius - distance - roundWidth/2;
		RectF roundOval = new RectF(center - RoundRadius, center	- RoundRadius, center + RoundRadius, center + RoundRadius); // 用于定义的圆弧的形状和大小的界限
		// With FILL style and the default 360° sweep, the arc covers the whole inner disc.
		canvas.drawArc(roundOval, roundStartAngle, roundSweepAngle, false, paint);
		
		// roundDrawable, when set, must be a BitmapDrawable. It is scaled into roundOval.
		if (roundDrawable != null) {
			canvas.drawBitmap(((BitmapDrawable) roundDrawable).getBitmap(), null, roundOval, new Paint());
		}
		
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setColor(ringColor); // 设置画笔颜色
		// The track is drawn at half the ring width, and the progress arc goes over it at full
		// width. Both use roundSweepAngle as the full extent.
		paint.setStrokeWidth(ringWidth/2); // 设置圆环的宽度

		RectF oval = new RectF(center - lRingRadius, center	- lRingRadius, center + lRingRadius, center + lRingRadius); // 用于定义的圆弧的形状和大小的界限
		canvas.drawArc(oval, ringStartAngle, roundSweepAngle, false, paint);
		
		paint.setStrokeWidth(ringWidth);
		paint.setColor(progressColor);
		// The sweep is progress / max × roundSweepAngle, so 50 of 100 with 360° draws a half
		// circle from ringStartAngle.
		canvas.drawArc(oval, ringStartAngle, (lCurrentProgress/maxProgress)*roundSweepAngle, false, paint);

		/*
		 * 显示小圆环的进度情况
		 */
		float sRingWidth = 2f;
		int sRingColor = getResources().getColor(R.color.white);
		// With the numbers above, the small ring radius is 95 - 6 - 1 = 88, inside the gap.
		float sRingRadius = lRingRadius - distance / 2 - 1;
		RectF sRingOval = new RectF(center - sRingRadius, center - sRingRadius, center + sRingRadius, center + sRingRadius);
		paint.setStyle(Paint.Style.STROKE);// 空心
		paint.setStrokeWidth(sRingWidth);// ring的宽度
		paint.setColor(sRingColor);// 进度条颜色
		// A progress of 25 gives a 90° arc clockwise from the top (-90°).
		float sAngle = sCurrentProgress / 100 * 360;
		canvas.drawArc(sRingOval, -90, sAngle, false, paint);// 绘制圆弧
	}

	private void init(Context context, AttributeSet attrs) {
		paint = new Paint();

		// 获取自定义属性和默认值（按 R.styleable.CircleProgressBar 中的下标读取）
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.CircleProgressBar);

		roundColor = mTypedArray.getColor(R.styleable.CircleProgressBar_round_color, getResources().getColor(R.color.transparent));
		ringColor = mTypedArray.getColor(R.styleable.CircleProgressBar_ring_color, getResources().getColor(R.color.white));
		progressColor = mTypedArray.getColor(R.styleable.CircleProgressBar_progress_color, getResources().getColor(R.color.white));
		roundWidth = mTypedArray.getDimension(R.styleable.CircleProgressBar_round_width, 1);
		ringWidth = mTypedArray.getDimension(R.styleable.CircleProgressBar_ring_width, 10f);
		maxProgress = mTypedArray.getInteger(R.styleable.CircleProgressBar_max_progress, 100);
		roundStartAngle = mTypedArray.getFloat(R.styleable.CircleProgressBar_round_start_angle, -90f);
		roundSweepAngle = mTypedArray.getFloat(R.styleable.CircleProgressBar_round_sweep_angle, 360f);
		ringStartAngle = mTypedArray.getFloat(R.styleable.CircleProgressBar_ring_start_angle, -90f);
		isAntiAlias = mTypedArray.getBoolean(R.styleable.CircleProgressBar_antiAlias_enable, true);
		distance = mTypedArray.getDimension(R.styleable.CircleProgressBar_round_ring_distance, 12);
		roundDrawable = mTypedArray.getDrawable(R.styleable.CircleProgressBar_round_background);

		mTypedArray.recycle(); // 回收内存
	}

	/**
	 * 更新进度
	 * 
	 * @param process
	 */
	public void updateProgress(float process, boolean isSmallRing, boolean isUIThread) {
		// Only one ring changes per call; the other keeps its last value.
		if(isSmallRing) {
			sCurrentProgress = process;
		}else {
			lCurrentProgress = process;
		}
		// invalidate must be called on the UI thread, while postInvalidate schedules the redraw
		// from any thread.
		if(isUIThread) {
			invalidate();
		}else {
			postInvalidate();
		}
	}
	
	/**
	 * Replaces the inner disc's image and redraws with the same thread rule as updateProgress.
	 */
	public void updateRoundBackground(int drawableId, boolean isUiThread) {
		setRoundDrawable(getResources().getDrawable(drawableId));
		if(isUiThread) {
			invalidate();
		}else {
			postInvalidate();
		}
	}
	
	private void setRoundDrawable(Drawable drawable) {
		this.roundDrawable = drawable;
	}
}
