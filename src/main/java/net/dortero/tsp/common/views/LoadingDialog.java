/*
 * Shows a modal dialog in one of two layouts: a hint card with a confirm button, or a loading card
 * with a hint text and either an animated clip image or a round progress bar. The constructor
 * chosen sets the mode flags, and onCreate picks the layout and calls init, which binds views
 * according to those flags. In animated mode a background thread raises a shared level value and
 * posts messages to a Handler, which applies the level to the drawable. dismiss stops that loop by
 * setting isFinish.
 */
package net.dortero.tsp.common.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.duohuo.dhroid.util.DhUtil;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.StringUtil;

/**
 * 加载等待框
 *
 * @ClassName: LoadingDialog
 */
public class LoadingDialog extends Dialog implements View.OnClickListener {
    /**
     * Callback for the confirm button; the argument is the dialog's isCancel flag.
     */
    public interface DialogListener {
        public void onConfirm(boolean flag);
    }

    private DialogListener mListener;
    private Context mContext;
    private ClipDrawable clipDrawable;
    private int level;
    private TextView hintTV;
    private boolean isCenter;
    private String mHint;
    private boolean isForHint;
    private TextView hintTV1;
    private TextView hintTV2;
    private TextView hintTV3;
    private TextView confirmBtn;
    private boolean isCancel;
    /**
     * Only read in retrieval mode; when non-empty it switches both hint lines to the free-time
     * texts.
     */
    private String freeTime; //到访提示所需空闲车位

    // 是否有进度条
    private boolean isProgress;
    private RoundProgressBar pb_show;
    private FrameLayout fl_wait;

    //召回
    private boolean isRetrieval;



    /**
     * Loading mode with an animated clip image; the hint comes from a string resource.
     */
    public LoadingDialog(Context context, int resId, boolean isCenter) {
        super(context, R.style.common_dialog);
        mContext = context;
        this.isCenter = isCenter;
        mHint = context.getResources().getString(resId);
    }

    /**
     * Loading mode; when isProgress is true, the round progress bar replaces the animated image.
     */
    public LoadingDialog(Context context, int resId, boolean isCenter, boolean isProgress) {
        super(context, R.style.common_dialog);
        mContext = context;
        this.isCenter = isCenter;
        mHint = context.getResources().getString(resId);
        this.isProgress = isProgress;
    }

    /**
     * Hint mode; with isCancel set, the top line shows the reserve-return text and the half-line
     * is hidden.
     */
    public LoadingDialog(Context context, boolean isForHint, String hint, boolean isCenter, boolean isCancel) {
        super(context, R.style.common_dialog);
        mContext = context;
        this.isForHint = isForHint;
        this.isCenter = isCenter;
        mHint = hint;
        this.isCancel = isCancel;
    }

    /**
     * Hint mode with retrieval texts; mHint stays null because hint mode never reads it.
     */
    public LoadingDialog(Context context,boolean isForHint, boolean isCenter, boolean isRetrieval) {
        super(context, R.style.common_dialog);
        mContext = context;
        this.isForHint = isForHint;
        this.isCenter = isCenter;
        this.isRetrieval = isRetrieval;
    }


    public LoadingDialog(Context context,boolean isForHint, boolean isCenter, boolean isRetrieval, String freeTime) {
        super(context, R.style.common_dialog);
        mContext = context;
        this.isForHint = isForHint;
        this.isCenter = isCenter;
        this.isRetrieval = isRetrieval;
        this.freeTime = freeTime;
    }


    @Override
    public void dismiss() {
        // Setting isFinish ends the animation thread's loop on its next check, so the thread stops
        // once the dialog goes away.
        isFinish = true;
        super.dismiss();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must match the mode, because init looks up view ids that exist only in the
        // chosen layout.
        setContentView(isForHint ? R.layout.dialog_hint : R.layout.dialog_loading);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows Back while the dialog is showing, so the user cannot close it that way; only
        // dismiss or the listener's response closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void init() {
        setUI();
        if (isForHint) {
            hintTV1 = (TextView) findViewById(R.id.top_hint);
            hintTV2 = (TextView) findViewById(R.id.hint);
            hintTV3 = (TextView) findViewById(R.id.top_hint_half);
            if(isCancel){
                hintTV3.setVisibility(View.GONE);
                hintTV1.setText(mContext.getResources().getString(R.string.dialog_reserve_return_top_hint));
            }
            if(isRetrieval){
                hintTV3.setVisibility(View.GONE);
                hintTV1.setTextSize(16);
                hintTV2.setTextSize(16);
                String hint1 = mContext.getResources().getString(R.string.retrieval_hint1);
                String hint2 = mContext.getResources().getString(R.string.retrieval_hint2);
                // With a free time, hint1 fills the free_time format string with it, e.g. freeTime
                // "30" goes in the format's placeholder.
                if(!StringUtil.isEmpty(freeTime)){
                    hint1 = String.format(mContext.getResources().getString(R.string.free_time), freeTime);
                    hint2 = mContext.getResources().getString(R.string.free_time_hint);
                }
                hintTV1.setText(hint1);
                hintTV2.setText(hint2);
            }
            confirmBtn = (TextView) findViewById(R.id.btn_confirm);
            confirmBtn.setOnClickListener(this);
        } else {
            if (!isProgress) {   // 没有进度条
                // The clip starts partly revealed at 500 on the drawable's level scale.
                level = 500;
                clipDrawable = (ClipDrawable) ((ImageView) findViewById(R.id.loading_white)).getDrawable();
                clipDrawable.setLevel(level);
                // The thread object is created once per dialog instance, so this start relies on
                // init running only once per instance.
                myThread.start();
            } else {
                fl_wait = (FrameLayout) findViewById(R.id.fl_wait);
                fl_wait.setVisibility(View.GONE);
                pb_show = (RoundProgressBar) findViewById(R.id.pb_show);
                pb_show.setVisibility(View.VISIBLE);
            }
            hintTV = (TextView) findViewById(R.id.hint);
            hintTV.setText(mHint);
        }
        // Reset after setup so the loop started just above keeps running until dismiss.
        isFinish = false;
    }

    /**
     * Each 100 ms tick adds 200 to level; starting at 500 it reaches 10100 after 48 ticks and then
     * resets to 500, so one sweep takes about 4.9 seconds.
     */
    private Thread myThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (!isFinish) {
                if (level < 10000) {
                    level = level + 200;
                } else {
                    level = 500;
                }
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException e) {
                    // On interrupt, the level is forced to 10000 for this tick; the loop still
                    // continues until isFinish is set.
                    level = 10000;
                }

                // Views may only be touched on the handler's thread, so the worker only sends a
                // message and MyCallback applies the level.
                mHandler.sendEmptyMessage(0x989691);
            }
        }
    });
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new MyCallback());

    /**
     * Valid only in loading mode after onCreate, because hintTV is assigned there.
     */
    public void setHintTV(int res){
        hintTV.setText(mContext.getResources().getString(res));
    }

    /**
     * Valid only in progress mode after onCreate; pb_show is not assigned in the other modes.
     */
    public void setProgress( int progress){
        pb_show.setProgress(progress);

    }



    private class MyCallback implements android.os.Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x989691:
                    clipDrawable.setLevel(level);
                    break;
            }
            return true;
        }
    }

    private boolean isFinish;

    private void setUI() {
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (isCenter) {
                window.setGravity(Gravity.CENTER);
            } else {
                window.setGravity(Gravity.TOP | Gravity.CENTER);
                // When not centred, the dialog sits at the top, pushed down by the sum of the
                // dp_56 and dp_32 dimensions.
                lp.y = (int) mContext.getResources().getDimension(R.dimen.dp_56) + (int) mContext.getResources().getDimension(R.dimen.dp_32);
            }
            // Width is the screen width minus 32 dp, leaving a 16 dp margin on each side; alpha
            // 0.7 makes the whole window partly transparent.
            lp.width = window.getWindowManager().getDefaultDisplay().getWidth() - DhUtil.dip2px(mContext, 32);
            lp.alpha = 0.7f;
            window.setAttributes(lp);
        }
    }

    public String getHint() {
        return mHint;
    }

    /**
     * Only read in init, so a change after onCreate does not update the shown text.
     */
    public void setHint(String mHint) {
        this.mHint = mHint;
    }

    public boolean isCenter() {
        return isCenter;
    }

    public void setCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    public void setListener(DialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:   // 确认按钮
                // A listener must be set before the button is tapped, since it is called without a
                // null check.
                mListener.onConfirm(isCancel);
                break;
        }
    }
}
