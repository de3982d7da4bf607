/*
 * A hint dialog pinned near the top of the screen that spans the full display width, with dp_16
 * side padding on its decor view, and closes when its confirm view is tapped.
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

import net.dortero.tsp.R;

public class CarHintDialog extends Dialog {
	private Context mContext;
	private TextView confirmTV;
	
	public CarHintDialog(Context context) {
		super(context, R.style.common_dialog_transparent);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_hint_dialog);
		init();
	}

	private void init() {
		// setUI touches only the window, so it can run before the views are looked up.
		setUI();
		confirmTV = (TextView) findViewById(R.id.btn_confirm);
		confirmTV.setOnClickListener(new MyOnClickListener());
	}

	private void setUI() {
		Window window = getWindow();
		window.getDecorView().setPadding((int) mContext.getResources().getDimension(R.dimen.dp_16), 0, (int) mContext.getResources().getDimension(R.dimen.dp_16), 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
		// 设置顶部偏移
		lp.y = (int) mContext.getResources().getDimension(R.dimen.dp_56) + (int) mContext.getResources().getDimension(R.dimen.dp_32);
		// 设置宽度
		lp.width = window.getWindowManager().getDefaultDisplay().getWidth();
		window.setAttributes(lp);
	}

	/**
	 * Handles only the confirm id and ignores any other view.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_confirm:
				CarHintDialog.this.dismiss();
				break;
			}
		}
	}
}
