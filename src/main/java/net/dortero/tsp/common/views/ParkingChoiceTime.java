/*
 * Lets the user step through a list of time labels with add and subtract buttons, and reports the
 * chosen index through OnParkingReserveTimeBack once the taps settle. setRes supplies the labels,
 * and initResState resets the index and makes the buttons unclickable. inputTimeListener must
 * register the callback before any tap, because both choiceTime and the timer task call it. Each
 * tap is timed against the previous one: after more than a minute the callback is asked to refresh
 * the data instead. Otherwise the index moves by one, and a Timer may fire timeCallBack 800 ms
 * later. The timer is cancelled when the view leaves the window.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.TimeUtil;

public class ParkingChoiceTime extends RelativeLayout implements View.OnClickListener{
    private Button btn_time_add;
    
    private Button btn_time_sub;
    
    private TextView tv_year_month;
    
    private TextView tv_hour;
    
    /**
     * Index into times of the label now shown; choiceTime keeps it between 0 and timeLength - 1.
     */
    private int curPosition = 0;
    
    private long currentTime;
    
    /**
     * Time in ms of the last tap that moved the index, or of the last initResState; choiceTime
     * measures each gap from it.
     */
    private long lastTime;
    
    private int timeLength;
    
    /**
     * Index left by the previous tap that moved it; it is compared with the new index before a
     * task is scheduled.
     */
    private int lastPosition;
    
    private boolean alongClick = true;
    
    String[] times;
    
    private OnParkingReserveTimeBack reserveTimeBack;
    
    private Timer timer;
    
    private NewTimeTask newTimeTask;
    
    private Context mContext;

    public ParkingChoiceTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.parking_map_time, this);
        initRes();
    }

    private void initRes() {
        
        btn_time_add = (Button) findViewById(R.id.btn_time_add);
        btn_time_add.setOnClickListener(this);
        btn_time_sub = (Button) findViewById(R.id.btn_time_sub);
        btn_time_sub.setOnClickListener(this);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);
    }
    
    /**
     * Shows the current hour and date from TimeUtil rather than times[0]. The buttons stay
     * unclickable until isClick(true) is called.
     */
    public void initResState(){
        curPosition = 0;
        lastPosition = 0;
        lastTime = System.currentTimeMillis();
        tv_hour.setText(TimeUtil.getTypeHH(lastTime));
        tv_year_month.setText(TimeUtil.getTypeYYYY(lastTime));
        isClick(false);
    }
    
    //设置时间加减按钮是否可点击
    public void isClick(boolean isClick){
        btn_time_add.setClickable(isClick);
        btn_time_sub.setClickable(isClick);
    }

    public void inputTimeListener(OnParkingReserveTimeBack back){
        this.reserveTimeBack = back;
    }
    
    //设置默认值
    public void setRes(String[] res, String year) {
        // The array is kept by reference and timeLength caches its length. res needs at least one
        // element, since res[0] is shown.
        times = res;
        tv_year_month.setText(year);
        tv_hour.setText(res[0]);
        timeLength = res.length;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_time_sub:
            choiceTime(false);
            break;
        case R.id.btn_time_add:
            choiceTime(true);
            break;
        default:
            break;
        }
    }

    private void choiceTime(boolean state){
        //记录当前时间
        currentTime = System.currentTimeMillis();
        //当前时间-上次时间
        long elapsed = currentTime - lastTime;
        // On this path nothing moves and lastTime is not updated. Every later tap therefore keeps
        // calling updataRes until initResState resets lastTime.
        if(elapsed > 60 * 1000){
            //如果大于一分钟,重新更新数据
            LogUtil.e("dddddddd", "\u93c7\u5b58\u67ca\u93c1\u7248\u5d41");
            reserveTimeBack.updataRes();
            return;
        }else{
            if(state){
                // At either end the tap is ignored, and neither lastPosition nor lastTime changes.
                if(curPosition == timeLength - 1){
                    LogUtil.e("dddddddd", "\u74d2\u546d\u56ad\u93bb\u612e\u305a+");
                    return;
                }
                curPosition ++;
                tv_hour.setText(times[curPosition]);
            }else{
                if(curPosition <= 0){
                    LogUtil.e("dddddddd", "\u74d2\u546d\u56ad\u93bb\u612e\u305a-");
                    return;
                }
                curPosition --;
                tv_hour.setText(times[curPosition]);
            }
            // A gap of 300 ms or of 2 s cancels any pending task and schedules a new one 800 ms
            // out, so a quick series of taps reports only once. A gap of 500 to 799 ms moves the
            // index but schedules nothing; a task already pending still fires.
            if(elapsed >= 800 && elapsed <= 60 * 1000){
                if(lastPosition != curPosition){
                    closeTimer();
                    getTimer();
                    timer.schedule(newTimeTask, 800);
                }
            }else if(elapsed < 500){
                closeTimer();
                getTimer();
                timer.schedule(newTimeTask, 800);
            }
            
        }
        lastPosition = curPosition;
        lastTime = currentTime;
    }
    
    /**
     * Creates the timer and task only where closeTimer left them null. A TimerTask cannot be
     * scheduled twice, so every schedule call is preceded by closeTimer.
     */
    private void getTimer(){
        if(timer == null){
            timer = new Timer();
        }
        if(newTimeTask == null){
            newTimeTask = new NewTimeTask();
        }
    }
    
    /**
     * Cancelling the Timer ends its thread and drops any pending task. Both fields are nulled so
     * that getTimer builds fresh ones.
     */
    private void closeTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(newTimeTask != null){
            newTimeTask.cancel();
            newTimeTask = null;
        }
    }
    
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        closeTimer();
    }

    /**
     * Runs on the Timer's background thread, not the UI thread. It reads curPosition when it
     * fires, so it reports the index as of that moment.
     */
    public class NewTimeTask extends TimerTask {

        @Override
        public void run() {
            LogUtil.e("dddddddd", "\u7481\uff04\u757b\u95bd\ufffd");
            reserveTimeBack.timeCallBack(curPosition);
        }
        
    }

    public interface OnParkingReserveTimeBack {

        void timeCallBack(int position);
        
        void updataRes();
    }
    
}
