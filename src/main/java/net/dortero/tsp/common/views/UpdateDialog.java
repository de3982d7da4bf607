/*
 * Shows an update notice in a dialog and passes the user's choice to a listener. The constructor
 * stores the text and force flag. onCreate inflates the layout, and init wires the views and
 * formats the text. For a forced update, init also blocks cancelling and hides the cancel area
 * before setUI sizes the window. Confirm and cancel clicks call the listener directly, so
 * setListener must come before any click.
 */
package net.dortero.tsp.common.views;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.duohuo.dhroid.util.DhUtil;
import net.dortero.tsp.R;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	
	
	private TextView cancelBtn;
	private TextView confirmBtn;

	private WebView mWebView;
	private MyBaseActivity mContext;
	final String mimeType = "text/html";
	private String info;
	private TextView hintTV;
	private boolean isForce;
	
	final String encoding = "utf-8";
	private RelativeLayout cancelLayout;
	public UpdateDialog(MyBaseActivity base, String info, boolean isforce) {
		super(base, R.style.common_dialog);

		this.mContext = base;
		this.info = info;
		this.isForce =isforce;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.dialog_update);
		init();

	}

	private void init() {
		hintTV = (TextView) findViewById(R.id.hint);
		
		// The raw info goes through sortText, so "a;b" shows as two lines.
		hintTV.setText(sortText(info));
		cancelLayout = (RelativeLayout) findViewById(R.id.cancel_layout);
		cancelLayout.setOnClickListener(this);
		
		cancelBtn = (TextView) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
		confirmBtn = (TextView) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);
		
		// A forced dialog cannot be dismissed with Back, its cancel area is gone, and the hint
		// turns red.
		if(isForce){
			setCancelable(false);
			cancelLayout.setVisibility(View.GONE);
			hintTV.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			cancelBtn = (TextView) findViewById(R.id.btn_cancel);
		}
		setUI();
	}
	
	/** Puts each ';'-separated part of the text on its own line. */
	private String  sortText(String text){
		String content = text;
		StringBuilder builder = new StringBuilder();
		if(content!=null && !content.isEmpty()){
			if(content.contains(";")){
				// split drops trailing empty parts, so "a;b;" gives parts a and b and becomes
				// "a\nb"; null or empty text yields "".
				String []parts = content.split(";");
				for(int i=0;i<parts.length;i++){
					builder.append(parts[i]);
					if(i!=parts.length-1) builder.append("\n");
				}
			}else{
				builder.append(content);
			}
		}
		return builder.toString();
	}
	

	private void setUI() {

		final Window window = this.getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);

		final WindowManager.LayoutParams lp = window.getAttributes();

		window.setGravity(Gravity.CENTER);
		// Width is the display width less 32 dp, leaving 16 dp on each side once centered.
		lp.width = window.getWindowManager().getDefaultDisplay().getWidth()
				- DhUtil.dip2px(mContext, 32);
		// alpha applies to the whole window, making it 80% opaque.
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		// The cancel_layout id matches no case, so a click on that area reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_confirm:
			mListener.onUpdateDialogConfirm();
			break;
		case R.id.btn_cancel:
			mListener.onUpdateDialogCancel();
			break;
		default:
			break;
		}
	}

	private UpdateDialogListener mListener;

	public void setListener(UpdateDialogListener listener) {
		mListener = listener;
	}

	public void setInfo(String info) {
		this.info = info;
		// Unlike init, this sets the text as given, without splitting on ';'.
		hintTV.setText(info);
	}

	public interface UpdateDialogListener {
		void onUpdateDialogConfirm();
		void onUpdateDialogCancel();
	}

}
