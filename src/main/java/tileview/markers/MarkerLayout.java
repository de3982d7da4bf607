package tileview.markers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Marker layer of a TileView, as large as the scaled map. Each marker has a size and a position in
 * map pixels; both are multiplied by the current scale, and the anchor points shift the marker by
 * a fraction of its size (-0.5, -0.5 centres it on its position). A tap on a marker goes to the
 * MarkerTapListener with the marker's map position.
 */
public class MarkerLayout extends ViewGroup {

	private float mScale = 1;
	private float mAnchorX;
	private float mAnchorY;
	private MarkerTapListener mMarkerTapListener;

	public MarkerLayout(Context context) {
		super(context);
	}

	public void setScale(float scale) {
		mScale = scale;
		requestLayout();
	}

	public void setAnchors(float anchorX, float anchorY) {
		mAnchorX = anchorX;
		mAnchorY = anchorY;
		requestLayout();
	}

	public void setMarkerTapListener(MarkerTapListener listener) {
		mMarkerTapListener = listener;
	}

	/**
	 * Adds view as a marker width x height map pixels large at map position (x, y).
	 */
	public View addMarker(View view, int width, int height, final int x, final int y) {
		addView(view, new MarkerParams(width, height, x, y));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerTapListener != null) {
					mMarkerTapListener.onMarkerTap(v, x, y);
				}
			}
		});
		if (mMarkerTapListener != null) {
			mMarkerTapListener.onAddMark();
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarkerParams params = (MarkerParams) child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec((int) (params.markerWidth * mScale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (params.markerHeight * mScale), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MarkerParams params = (MarkerParams) child.getLayoutParams();
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = (int) (params.x * mScale + mAnchorX * width);
			int top = (int) (params.y * mScale + mAnchorY * height);
			child.layout(left, top, left + width, top + height);
		}
	}

	private static class MarkerParams extends LayoutParams {
		final int markerWidth;
		final int markerHeight;
		final int x;
		final int y;

		MarkerParams(int markerWidth, int markerHeight, int x, int y) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.markerWidth = markerWidth;
			this.markerHeight = markerHeight;
			this.x = x;
			this.y = y;
		}
	}

	public interface MarkerTapListener {
		void onMarkerTap(View view, int x, int y);

		void onAddMark();
	}
}
