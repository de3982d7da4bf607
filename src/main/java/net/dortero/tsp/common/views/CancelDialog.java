/*
 * A confirmation dialog whose texts depend on the plateNum string. Empty or absent keeps the
 * layout's default texts, "1" swaps in permission texts, and any other value shows plate-adding
 * texts with the plate formatted into the top line. Views are looked up and filled in onCreate, so
 * constructor arguments take effect when the dialog is first shown. Confirm forwards to the
 * DialogListener given to setListener.
 */
package net.dortero.tsp.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.duohuo.dhroid.util.DhUtil;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.StringUtil;

public class CancelDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView cancelBtn, confirmBtn, secondHint, topHint, ThreeHint, hint;
	private DialogListener mListener;
	private String plateNum;
	
	public CancelDialog(Context context) {
		super(context,R.style.common_dialog);
		this.mContext = context;
	}

	public CancelDialog(Context context,String plateNum) {
		super(context,R.style.common_dialog);
		this.mContext = context;
		this.plateNum = plateNum;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_hint_cancel);
		init();
	}

	private void init() {
		cancelBtn = (TextView) findViewById(R.id.btn_cancel);
		confirmBtn = (TextView) findViewById(R.id.btn_confirm);
		topHint = (TextView) findViewById(R.id.top_hint);
		secondHint = (TextView) findViewById(R.id.second_hint);
		ThreeHint=(TextView) findViewById(R.id.three_hint);
		hint = (TextView) findViewById(R.id.hint);
		// Any plate other than "1" shows the two extra hint lines, hides the plain hint and
		// relabels the confirm button; the top line's format string receives the plate as its
		// argument.
		if(!StringUtil.isEmpty(plateNum)&&!"1".equals(plateNum)){
			secondHint.setVisibility(View.VISIBLE);
			ThreeHint.setVisibility(View.VISIBLE);
			topHint.setText(String.format(mContext.getResources().getString(R.string.plate_num_add), plateNum));
			secondHint.setText(mContext.getResources().getString(R.string.plate_num_add_content));
			ThreeHint.setText(mContext.getResources().getString(R.string.plate_num_add_often));
			hint.setVisibility(View.GONE);
			confirmBtn.setText(mContext.getResources().getString(R.string.plate_num_add_btn));
		}else if(!StringUtil.isEmpty(plateNum)&&"1".equals(plateNum)){
			topHint.setText(mContext.getResources().getString(R.string.permission_top));
			hint.setText(mContext.getResources().getString(R.string.permission_hint));
		}
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		setUI();
	}
	
	private void setUI() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// 设置宽度
		lp.width = window.getWindowManager().getDefaultDisplay().getWidth() - DhUtil.dip2px(mContext,32);
		lp.alpha=0.7f;
		window.setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			// Only the permission mode ("1") closes itself on confirm. In the other modes the
			// dialog stays open and the listener decides, and the listener must be set before
			// confirm is tapped.
			if(!StringUtil.isEmpty(plateNum)&&"1".equals(plateNum)){
			   dismiss();
			}
			mListener.onConfirm();
			break;
		case R.id.btn_cancel:
			this.dismiss();
			break;
		}
	}

	public void setListener(DialogListener mListener){
		this.mListener = mListener;
	}
	
	public interface DialogListener {
		void onConfirm();
	}
}
