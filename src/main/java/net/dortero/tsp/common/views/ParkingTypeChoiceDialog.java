/*
 * Runs a filter dialog with two yes-or-no choices, lot type and free spaces, each a pair of
 * buttons styled by changeColor. show loads the stored flags from MapUtil as a baseline and
 * highlights the matching buttons. Clicks change only the local flags. cancel writes them back and
 * calls doSame only when either flag differs from the baseline.
 */
package net.dortero.tsp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.DialogUtil;
import net.dortero.tsp.common.utils.MapUtil;

public class ParkingTypeChoiceDialog extends Dialog implements View.OnClickListener{
	
	private Button btn_type_all,btn_type_lingbo,//车位类型
	btn_state_all,btn_state_enough,//剩余车位
	btn_sift_sure;//确定
	
	private Drawable dGray,dBlue;
	private int write,black;
	
	private Context mContext;
	private doSameDataListener doSame;
	
	/**
	 * Snapshot taken at show; cancel compares against it to decide whether to notify.
	 */
	boolean beginState,beginType;
	private boolean bln_state,bln_type;//true 为仅显示零伯券  //true 仅显示有剩余路边
	
	public ParkingTypeChoiceDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	public void initbackListener(doSameDataListener doSame){
		this.doSame = doSame;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parking_type_choice);
		initRes();
	}

	/**
	 * super.show first, so onCreate has created the buttons before initChoice styles them.
	 */
	public void show(){
		super.show();
		beginType = MapUtil.getSiftType();
		beginState = MapUtil.getSiftState();
		initChoice();
	}
	
	/**
	 * A true type flag highlights the lingbo button and a true state flag the enough button, the
	 * same meaning the click handlers use.
	 */
	private void initChoice() {
		
		if(beginType){
			changeColor(btn_type_all, btn_type_lingbo);
		}else{
			changeColor(btn_type_lingbo, btn_type_all);
		}
		
		if(beginState){
			changeColor(btn_state_all, btn_state_enough);
		}else{
			changeColor(btn_state_enough, btn_state_all);
		}
		
		bln_type = beginType;
		bln_state = beginState;
	}
	
	public Context getCurrentContext() {
		return mContext;
	}

	private void initRes(){
		// An outside touch is ignored, so only the buttons or back can close it.
		setCanceledOnTouchOutside(false);
		btn_type_all = (Button) findViewById(R.id.btn_type_all);
		btn_type_lingbo = (Button) findViewById(R.id.btn_type_lingbo);
		btn_state_all = (Button) findViewById(R.id.btn_state_all);
		btn_state_enough = (Button) findViewById(R.id.btn_state_enough);
		btn_sift_sure = (Button) findViewById(R.id.btn_sift_sure);
		
		dGray = mContext.getResources().getDrawable(R.drawable.gray);
		dBlue = mContext.getResources().getDrawable(R.drawable.shape_bluegray_160);
		
		black = mContext.getResources().getColor(R.color.black);
		write = mContext.getResources().getColor(R.color.white);
		
		btn_type_all.setOnClickListener(this);
		btn_type_lingbo.setOnClickListener(this);
		btn_state_all.setOnClickListener(this);
		btn_state_enough.setOnClickListener(this);
		btn_sift_sure.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sift_sure:
			// Closing goes through cancel(), which stores the flags.
			DialogUtil.openOrCloseDialog(false, (Activity)getCurrentContext(), this);
			break;
		case R.id.btn_type_all:
			// Each button acts only when it changes the flag, so tapping the already selected one
			// does nothing.
			if(bln_type){
				bln_type = false;
				changeColor(btn_type_lingbo, btn_type_all);
			}
			break;
		case R.id.btn_type_lingbo:
			if(!bln_type){
				bln_type = true;
				changeColor(btn_type_all, btn_type_lingbo);
			}
			break;
		case R.id.btn_state_all:
			if(bln_state){
				bln_state=false;
				changeColor(btn_state_enough, btn_state_all);
			}
			break;
		case R.id.btn_state_enough:
			if(!bln_state){
				bln_state=true;
				changeColor(btn_state_all, btn_state_enough);
			}
			break;
		}
	}
	
	/**
	 * unselected is drawn gray with black text and selected blue with white text.
	 */
	private void changeColor(Button unselected,Button selected){
		unselected.setBackground(dGray);
		unselected.setTextColor(black);
		selected.setBackground(dBlue);
		selected.setTextColor(write);
	}
	
	
	
	

	
	@Override
	public void cancel() {
		super.cancel();
		MapUtil.setSiftType(bln_type);
		MapUtil.setSiftState(bln_state);
		if(beginState!=bln_state||beginType!=bln_type){
			doSame.getData(bln_type,bln_state);
		}
		
	}

	public interface doSameDataListener{
		public void getData(boolean bln_type,boolean bln_state);
	}
}
