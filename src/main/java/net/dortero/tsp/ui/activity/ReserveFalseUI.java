/*
 * Shows the error text from the launching intent for a failed reservation. The left button opens
 * ReserveDetailUI with the same record. The return button, the right button and onSpecialEvent all
 * call backDo, which sends the user to MainUI when the "code" extra is "1012" and otherwise to
 * ParkingMapUI with the record's paId, then closes.
 */
package net.dortero.tsp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.IntentUtil;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 预约订单失败界面
 * */
public class ReserveFalseUI extends MyBaseActivity
{
	@InjectView(id = R.id.base_top)
	private View base_top;// 顶部
	@InjectView(id = R.id.title_return,inView="base_top")
	private ImageView base_return;// 顶部_返回按钮
	@InjectView(id = R.id.title_text,inView="base_top")
	private TextView base_text;// 顶部_标题
	@InjectView(id = R.id.tv_reserve_type_text)
	TextView tv_reserve_type_text;// 预约类型
	
	@InjectView(id = R.id.btn_left,click="manageAllClickEvents")
	Button btn_left;// 详情按钮
	@InjectView(id = R.id.btn_right,click="manageAllClickEvents")
	Button btn_right;// 确定按钮
	
	private RecordPojo mRecord; // 预约对象
	private String error;// 错误
	private String code;// 错误码
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reserve_false);
		
		setTitle(base_top, base_text, base_return, this, getResources().getString(R.string.reserve_false));
		initRes();
	
	}
	
	private void initRes()
	{
		Bundle bundle=getIntent().getExtras();
		
		// Without extras, error, code and mRecord stay null and the text view is cleared.
		if(bundle!=null){
			error=bundle.getString("error");
			code=bundle.getString("code");
			mRecord = (RecordPojo) bundle.getSerializable("record");
		}
		
		tv_reserve_type_text.setText(error);
	}
	
	@Override
	protected void onSpecialEvent(Activity act)
	{
		backDo();
	}
	
	/**
	 * 处理全部点击事件
	 */
	@Override
	public void manageAllClickEvents(View v)
	{
		// A click is handled only when CommonUtil.isFastDoubleClick() returns true.
		if(v!=null&&CommonUtil.isFastDoubleClick())
		{
			switch (v.getId())
			{
				case R.id.title_return:
					backDo();
	    			break;
				case R.id.btn_left:// 详情按钮
					Bundle bundle = new Bundle();
					bundle.putSerializable("record", mRecord);
					IntentUtil.sendIntent(this, ReserveDetailUI.class, bundle);
					break;
				case R.id.btn_right:// 确定按钮
					backDo();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 返回按钮操作
	 *
	 */
	private void backDo(){
		Intent intent=new Intent();
		// Both targets receive "parkUnable" set to true.
		intent.putExtra("parkUnable", true);
		// code must be non-null here, and for the map target so must mRecord.
		if(code.equals(String.valueOf(1012))){
			intent.setClass(this, MainUI.class);
		}else{
			intent.setClass(this, ParkingMapUI.class);
			Bundle bundle=new Bundle();
			bundle.putLong("paId", mRecord.getPaId());
			intent.putExtras(bundle);
		}
		startActivity(intent);
		finish();
	}
}
