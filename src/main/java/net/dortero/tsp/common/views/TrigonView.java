package net.dortero.tsp.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

import net.dortero.tsp.R;

/**
 * Draws three stacked triangles whose colours rotate one step every 300 ms.
 */
public class TrigonView extends View {
    /**
     * Field initializers run after super(context), so getResources is already available here.
     */
    int one = getResources().getColor(R.color.one);
    int two = getResources().getColor(R.color.two);
    int three = getResources().getColor(R.color.three);
    private Timer timer;
    public TrigonView(Context context) {
        super(context);

    }

    public TrigonView(Context context, AttributeSet attrs){
        super(context, attrs);
        // Only the XML constructor starts this timer; views built by the other constructors keep
        // fixed colours. The swap runs off the UI thread, hence postInvalidate, and holds the
        // view's lock so that onDraw never sees it half done.
        timer = new Timer();
        timer.schedule(new TimerTask(){
            public void run(){
                synchronized (TrigonView.this) {
                    int tmp = one;
                    one = two;
                    two = three;
                    three = tmp;
                }
                postInvalidate();
            }
        },0, 300);

    }

    public TrigonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each triangle is 80px wide and 40px tall, with its apex on the centre line. For a width
        // of 200 the first triangle is (100,0),(60,40),(140,40). The drawing is 120px tall
        // whatever the view height.
        int x = getWidth()/2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(one);//设置颜色
        Path path = new Path();
        path.moveTo(x, 0);
        path.lineTo(x -40, 40);//点1
        path.lineTo(x +40, 40);//点2
        path.close();//闭环
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(x, 40);
        path.lineTo(x -40, 80);//点1
        path.lineTo(x +40, 80);//点2
        paint.setColor(two);
        path.close();//闭环
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(x, 80);
        path.lineTo(x -40, 120);//点1
        path.lineTo(x +40, 120);//点2
        paint.setColor(three);
        path.close();//闭环
        canvas.drawPath(path, paint);
    }

}
