package tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import tileview.graphics.BitmapProvider;
import tileview.graphics.BitmapProviderAssets;
import tileview.markers.MarkerLayout;
import tileview.tiles.Tile;

/**
 * Zoomable, pannable map drawn from 256x256 tiles, with markers on top.
 * <p>
 * The map is setSize pixels large at scale 1. Each detail level is a scale with a file-path pattern
 * for its tiles (filled with column, then row); the level drawn is the smallest one at or above the
 * current scale, or the largest one. Tiles are read from the file system when first drawn and kept
 * while their level is in use. A drag pans, a pinch scales within the limits, and a double tap
 * doubles the scale (looping back to the smallest when setShouldLoopScale). The view scrolls over
 * the scaled map; a map smaller than the view is centred.
 */
public class TileView extends ViewGroup {

	private static final int TILE_SIZE = 256;

	private final MarkerLayout mMarkerLayout;
	private final BitmapProvider mBitmapProvider = new BitmapProviderAssets();
	private final TreeMap<Float, String> mDetailLevels = new TreeMap<Float, String>();
	private final Map<String, Bitmap> mTiles = new HashMap<String, Bitmap>();
	private String mTilesPattern;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF mTileRect = new RectF();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private int mBaseWidth;
	private int mBaseHeight;
	/**
	 * 0 until the view knows its size; then it starts at the smallest scale.
	 */
	private float mScale;
	private float mMinScale = 1;
	private float mMaxScale = 1;
	private boolean shouldScaleToFit;
	private boolean shouldLoopScale;
	private boolean shouldRenderWhilePanning = true;
	private boolean isPanning;

	private double mBoundsLeft;
	private double mBoundsTop;
	private double mBoundsRight;
	private double mBoundsBottom;
	private boolean hasBounds;
	private double[] mPendingCenter;

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
		mMarkerLayout = new MarkerLayout(context);
		addView(mMarkerLayout);
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScaleFromPosition(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * Size of the map at scale 1, in pixels. The scale starts again from the smallest.
	 */
	public void setSize(int width, int height) {
		mBaseWidth = width;
		mBaseHeight = height;
		mScale = 0;
		requestLayout();
	}

	public void setScaleLimits(float min, float max) {
		mMinScale = min;
		mMaxScale = max;
	}

	/**
	 * When true the smallest scale is the one that fits the whole map into the view, in place of
	 * the minimum from setScaleLimits.
	 */
	public void setShouldScaleToFit(boolean shouldScaleToFit) {
		this.shouldScaleToFit = shouldScaleToFit;
	}

	public void setShouldLoopScale(boolean shouldLoopScale) {
		this.shouldLoopScale = shouldLoopScale;
	}

	/**
	 * When false, tiles not read yet are left out while the finger pans, and read once it lifts.
	 */
	public void setShouldRenderWhilePanning(boolean shouldRenderWhilePanning) {
		this.shouldRenderWhilePanning = shouldRenderWhilePanning;
	}

	/**
	 * The coordinates that frame positions use: left/top is the map's top-left corner and
	 * right/bottom its bottom-right one. Without bounds, positions are map pixels.
	 */
	public void defineBounds(double left, double top, double right, double bottom) {
		mBoundsLeft = left;
		mBoundsTop = top;
		mBoundsRight = right;
		mBoundsBottom = bottom;
		hasBounds = true;
	}

	public void addDetailLevel(float detailScale, String pattern) {
		mDetailLevels.put(detailScale, pattern);
		invalidate();
	}

	public void setMarkerAnchorPoints(float anchorX, float anchorY) {
		mMarkerLayout.setAnchors(anchorX, anchorY);
	}

	public void setMarkerTapListener(MarkerLayout.MarkerTapListener listener) {
		mMarkerLayout.setMarkerTapListener(listener);
	}

	/**
	 * Adds view as a marker width x height map pixels large at map pixel (x, y).
	 */
	public View addMarker(View view, int width, int height, int x, int y) {
		return mMarkerLayout.addMarker(view, width, height, x, y);
	}

	public void removeAllMarker() {
		mMarkerLayout.removeAllViews();
	}

	/**
	 * Removes the markers, the detail levels and the tiles read, e.g. before another floor.
	 */
	public void removeAllMarkerAndMap() {
		removeAllMarker();
		mDetailLevels.clear();
		mTiles.clear();
		mTilesPattern = null;
		invalidate();
	}

	/**
	 * Scrolls so that position (x, y), in the bounds' coordinates, is in the middle of the view.
	 * It is done at the next layout, once the size and scale are known.
	 */
	public void scrollToAndCenter(double x, double y) {
		mPendingCenter = new double[]{x, y};
		requestLayout();
	}

	private float getMinScale() {
		if (shouldScaleToFit && mBaseWidth > 0 && mBaseHeight > 0 && getWidth() > 0) {
			return Math.min((float) getWidth() / mBaseWidth, (float) getHeight() / mBaseHeight);
		}
		return mMinScale;
	}

	/**
	 * Sets the scale (kept within the limits) so that the map point under view position
	 * (focusX, focusY) stays there.
	 */
	private void setScaleFromPosition(float scale, float focusX, float focusY) {
		if (mScale <= 0) {
			return;
		}
		scale = Math.max(getMinScale(), Math.min(mMaxScale, scale));
		float mapX = (getScrollX() + focusX) / mScale;
		float mapY = (getScrollY() + focusY) / mScale;
		mScale = scale;
		mMarkerLayout.setScale(scale);
		requestLayout();
		scrollTo((int) (mapX * scale - focusX), (int) (mapY * scale - focusY));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		mMarkerLayout.measure(MeasureSpec.makeMeasureSpec((int) (mBaseWidth * mScale), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) (mBaseHeight * mScale), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mScale == 0 && mBaseWidth > 0 && getWidth() > 0) {
			mScale = getMinScale();
			mMarkerLayout.setScale(mScale);
			mMarkerLayout.measure(MeasureSpec.makeMeasureSpec((int) (mBaseWidth * mScale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (mBaseHeight * mScale), MeasureSpec.EXACTLY));
		}
		mMarkerLayout.layout(0, 0, mMarkerLayout.getMeasuredWidth(), mMarkerLayout.getMeasuredHeight());
		if (mPendingCenter != null && mScale > 0) {
			double x = mPendingCenter[0];
			double y = mPendingCenter[1];
			if (hasBounds) {
				x = (x - mBoundsLeft) / (mBoundsRight - mBoundsLeft) * mBaseWidth;
				y = (y - mBoundsTop) / (mBoundsBottom - mBoundsTop) * mBaseHeight;
			}
			mPendingCenter = null;
			scrollTo((int) (x * mScale - getWidth() / 2), (int) (y * mScale - getHeight() / 2));
		} else {
			scrollTo(getScrollX(), getScrollY());
		}
	}

	/**
	 * Keeps the view over the scaled map: a map smaller than the view is centred.
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(constrain(x, mBaseWidth * mScale, getWidth()), constrain(y, mBaseHeight * mScale, getHeight()));
	}

	private int constrain(int scroll, float contentSize, int viewSize) {
		if (contentSize <= viewSize) {
			return -(int) ((viewSize - contentSize) / 2);
		}
		return Math.max(0, Math.min(scroll, (int) (contentSize - viewSize)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDetailLevels.isEmpty() || mScale <= 0) {
			return;
		}
		Map.Entry<Float, String> level = mDetailLevels.ceilingEntry(mScale);
		if (level == null) {
			level = mDetailLevels.lastEntry();
		}
		float levelScale = level.getKey();
		String pattern = level.getValue();
		if (!pattern.equals(mTilesPattern)) {
			mTiles.clear();
			mTilesPattern = pattern;
		}
		// A tile covers TILE_SIZE pixels of its level, which is this many pixels on screen.
		float ratio = mScale / levelScale;
		float tileSize = TILE_SIZE * ratio;
		int columns = (int) Math.ceil(mBaseWidth * levelScale / TILE_SIZE);
		int rows = (int) Math.ceil(mBaseHeight * levelScale / TILE_SIZE);
		int firstColumn = Math.max(0, (int) (getScrollX() / tileSize));
		int lastColumn = Math.min(columns - 1, (int) ((getScrollX() + getWidth()) / tileSize));
		int firstRow = Math.max(0, (int) (getScrollY() / tileSize));
		int lastRow = Math.min(rows - 1, (int) ((getScrollY() + getHeight()) / tileSize));
		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = firstColumn; column <= lastColumn; column++) {
				Bitmap bitmap = getTile(row, column, pattern);
				if (bitmap != null) {
					// Tiles on the right and bottom edges may be smaller than TILE_SIZE.
					mTileRect.set(column * tileSize, row * tileSize,
							column * tileSize + bitmap.getWidth() * ratio, row * tileSize + bitmap.getHeight() * ratio);
					canvas.drawBitmap(bitmap, null, mTileRect, mPaint);
				}
			}
		}
	}

	private Bitmap getTile(int row, int column, String pattern) {
		String key = column + "_" + row;
		if (!mTiles.containsKey(key)) {
			if (isPanning && !shouldRenderWhilePanning) {
				return null;
			}
			// A tile that can't be read is remembered as null, so it is not tried again.
			mTiles.put(key, mBitmapProvider.getBitmapBySd(new Tile(row, column, pattern), getContext()));
		}
		return mTiles.get(key);
	}

	/**
	 * Every touch also goes to the gesture detectors, so a drag that starts on a marker still pans.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isPanning) {
			isPanning = false;
			invalidate();
		}
		return true;
	}

	/**
	 * Once a pan or pinch has begun, the markers no longer see the touch (so it is no tap).
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isPanning || mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			isPanning = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mScaleDetector.isInProgress()) {
				isPanning = true;
				scrollBy((int) distanceX, (int) distanceY);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float scale = mScale * 2;
			if (scale > mMaxScale) {
				scale = shouldLoopScale && mScale >= mMaxScale ? getMinScale() : mMaxScale;
			}
			setScaleFromPosition(scale, e.getX(), e.getY());
			return true;
		}
	}
}
