/*
 * A help dialog using the help_dialog style, whose confirm text and close icon both just dismiss
 * it; the views are wired in onCreate.
 */
package net.dortero.tsp.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.dortero.tsp.R;

public class HelpDialog extends Dialog {
	private TextView confirmTV;
	private ImageView closeIV;
	
	public HelpDialog(Context context) {
		super(context, R.style.help_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_help);
		init();
	}

	private void init() {
		confirmTV = (TextView) findViewById(R.id.confirm_tv);
		closeIV = (ImageView) findViewById(R.id.close_IV);
		confirmTV.setOnClickListener(new MyOnClickListener());
		closeIV.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * Both views get their own instance of this listener. Any id other than the two is ignored.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.confirm_tv:
				HelpDialog.this.dismiss();
				break;
			case R.id.close_IV:
				HelpDialog.this.dismiss();
				break;
			}
		}
	}
}
