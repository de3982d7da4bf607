/*
 * A short message dialog tied to an activity that closes itself after a delay. show schedules
 * message 10008, and the handler callback closes the dialog through DialogUtil if it is still
 * showing. The type flag picks both the look and the delay. Tapping the content area fires an
 * optional one-shot callback, while the close icon closes the dialog at once and cancels the
 * pending message.
 */
package net.dortero.tsp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.DialogUtil;
import net.dortero.tsp.common.utils.HandleUtil;

public class ErrorCue extends Dialog implements View.OnClickListener {
	private ImageView iv_error_close;
	private TextView tv_error_content;
	private Activity mContext;
	private String mHint;
	private boolean isClick;//是否可被点击
	/**
	 * When true, the dialog keeps the layout's look and closes after 2500 ms; when false, it uses
	 * the notify style and closes after 10000 ms.
	 */
	private boolean type;//提示类型   
	/**
	 * The handler is created during construction, so its messages run on the constructing thread's
	 * looper.
	 */
	private Handler mHandle = new Handler(new handleCallBack());
	private OnErrorCueClick errorCueClick;//被点击的回掉接口
	private RelativeLayout rl_content;
	private ImageView iv_biao;

	public ErrorCue(Activity context,int theme,String hint) {
		this(context, theme, hint, false);
	}
	
	public ErrorCue(Activity context,int theme,String hint, boolean type) {
		this(context, theme, hint, type, false);
	}

	public ErrorCue(Activity context,int theme,String hint, boolean type, boolean isClick) {
		this(context, theme, hint, type, isClick, null);
	}

	public ErrorCue(Activity context,int theme,String hint, boolean type, boolean isClick, OnErrorCueClick errorCueClick) {
		super(context, theme);
		this.mContext = context;
		this.mHint = hint;
		this.isClick = isClick;
		this.errorCueClick = errorCueClick;
		this.type = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error_cue);
		initRes();
	}
	
	public void initRes() {
		tv_error_content = (TextView) findViewById(R.id.tv_error_content);
		iv_error_close = (ImageView) findViewById(R.id.iv_error_close);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_content.setOnClickListener(this);
		iv_biao = (ImageView) findViewById(R.id.iv_biao);
		iv_error_close.setOnClickListener(this);
		tv_error_content.setText(mHint);
		// !type 为顶部广播样式
		if(!type) {
			rl_content.setBackgroundResource(R.drawable.error_cue_notify);
			iv_biao.setBackgroundResource(R.drawable.tag_notify_horn);
		}
	}
	
	@Override
	public void show() {
		// Skips both showing and scheduling the close when the activity is destroyed or finishing.
		if(mContext.isDestroyed() || mContext.isFinishing()) {
			return ;
		}
		delaySendHandle();
		super.show();
	}
	
	/**
     * 延迟关闭错误提示
     */
    public void delaySendHandle() {
    	HandleUtil.sendDelayMessage(mHandle, 10008, type?2500:10000);
    }
    
    public interface OnErrorCueClick{
    	public void onclick();
    }
	
	public class handleCallBack implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 10008:
				// The close icon or other code may already have closed the dialog, so the message
				// does nothing then.
				if(isShowing()) {
					DialogUtil.openOrCloseDialog(false, mContext, ErrorCue.this);
				}
				break;
			}
			return true;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_content:
			// 如果被点击监听
			if (isClick) {
				// 避免多次点击造成多次跳转
				isClick = false;
				// 点击触发回掉接口
				if (errorCueClick != null) {
					errorCueClick.onclick();
				}
			}
			break;
		case R.id.iv_error_close:
			DialogUtil.openOrCloseDialog(false, mContext, this);
			mHandle.removeMessages(10008);
			break;
		}
	}
}
