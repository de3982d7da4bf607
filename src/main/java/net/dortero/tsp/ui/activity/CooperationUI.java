/*
 * Shows the ui_cooperation layout under the cooperation_text title; its only handled click,
 * title_return, closes the screen.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.view.View;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 参与智慧平台
 */
public class CooperationUI extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_cooperation);
		init();
	}

	private void init() {
		setTitle(baseLayout);
		topTV.setText(mResources.getString(R.string.cooperation_text));
	}

	@Override
	public void manageAllClickEvents(View v) {
		// Both checks must pass before any click is acted on.
		if (v != null && CommonUtil.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.title_return:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
