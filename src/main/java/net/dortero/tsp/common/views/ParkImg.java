/*
 * Draws a parking marker icon in a frame whose layout holds two image views. The icon's colour
 * comes from the free ratio, and its size is a fraction of the given width. A red dot can be
 * painted on it, using a paint set up once at construction.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.BitmapUtil;

public class ParkImg extends FrameLayout {

	private ImageView iv_park_img, iv_already_reserve;
	Paint paint;

	public ParkImg(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {

		View view_start = LayoutInflater.from(context).inflate(
				R.layout.park_dian_img, this, true);

		iv_park_img = (ImageView) view_start.findViewById(R.id.iv_park_img);
		iv_already_reserve = (ImageView) view_start
				.findViewById(R.id.iv_already_reserve);

		// The red fill paint is made once and reused for every dot drawn.
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.red));
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

	}

	public void isReserveAndSetImg(boolean showDot, int zoomLevel,
			double percent, int width) {

		int drawable = R.drawable.un_our_big;
		// Picks the colour by ratio: above 0.5 up to 1.0 green, above 0.2 up to 0.5 yellow, 0 to
		// 0.2 red, e.g. 0.35 gives yellow. Values below 0 or above 1.0 keep un_our_big.
		if (percent > 0.5 && percent <= 1.0)
			drawable = R.drawable.p_green_big;
		else if (percent > 0.2 && percent <= 0.5)
			drawable = R.drawable.p_yellow_big;
		else if (percent <= 0.2 && percent >= 0)
			drawable = R.drawable.p_red_big;

		smallOrBig(showDot, zoomLevel, BitmapFactory.decodeResource(getResources(), drawable), width);
	}

	private Bitmap changeImage(int resource, int x, int y) {
		Bitmap bit = BitmapFactory.decodeResource(getResources(), resource);
		return BitmapUtil.getBitmap(bit, x / y, x / y);
	}

	private void smallOrBig(boolean showDot, int zoomLevel, Bitmap bitmap, int width) {

		Bitmap out = null;

		// The side is width/15 when zoomLevel equals 10010 and width/11 otherwise, e.g. width 1080
		// gives 72 or 98. The width must be at least 15 or 11, or the side is zero.
		if (zoomLevel == 10010)
			out = Bitmap.createScaledBitmap(bitmap, width / 15, width / 15, true);
		else
			out = Bitmap.createScaledBitmap(bitmap, width / 11, width / 11, true);

		if (showDot) {
			Canvas canvas;
			int w = out.getWidth();
			int h = out.getHeight();
			canvas = new Canvas(out);

			// 在图标右上角画红点
			canvas.drawCircle(w / 4 * 3, h / 5, w / 5, paint);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}

		iv_park_img.setImageBitmap(out);

	}

}
