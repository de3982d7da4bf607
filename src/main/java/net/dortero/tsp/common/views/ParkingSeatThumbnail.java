/*
 * Draws a bitmap given by inputRes at the view's top-left corner, on top of whatever the ImageView
 * itself draws.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParkingSeatThumbnail extends ImageView {
    private Bitmap mBitmap;
    private Paint mPaint;

    public ParkingSeatThumbnail(Context context) {
        super(context);
    }

    public ParkingSeatThumbnail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not invalidate, so the bitmap appears on the next draw.
     */
    public void inputRes(Bitmap bitmap){
    	this.mBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        }
    }
    
    
}
