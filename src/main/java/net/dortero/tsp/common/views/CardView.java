/*
 * A card with a logo, name, validity date and renew button, inflated from either an empty
 * placeholder layout or the full one. The state code passed at construction decides whether the
 * card starts disabled, meaning a greyscale logo and a visible state text. setUI fills the card
 * in, resetUI recomputes the disabled flag from the date, and recoverUI restores normal colours.
 * Renew clicks go to the OnActionListener.
 */
package net.dortero.tsp.common.views;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.TimeUtil;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class CardView extends RelativeLayout implements View.OnClickListener {
	private MyBaseActivity mContext;
	private OnActionListener mListener;
	private TextView nameTV, timeTV, stateTV;
	private TextView renewBtn;
	private ImageView paIV;
	private boolean isEmpty, isDisabled;
	private int state;
	
	/**
	 * Defaults the state to 1, the only state that leaves the card enabled.
	 */
	public CardView(MyBaseActivity context, boolean isEmpty) {
		this(context, isEmpty, 1);
	}

	public CardView(MyBaseActivity context, boolean isEmpty, int state) {
		super(context, null);
		this.mContext = context;
		this.isEmpty = isEmpty;
		this.state = state;
		// Any state other than 1 marks the card disabled. States 3 and 4 set their own texts;
		// other non-1 values show the state view with whatever text the layout holds.
		isDisabled = 1!=state;
		init(context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.renew_btn://续费
			mListener.doAction();
			break;
		}
	}

	private void init(Context context) {
		// The empty layout looks up no views, so setUI, resetUI and recoverUI may only be called
		// on cards built with isEmpty false.
		if (isEmpty) {
			LayoutInflater.from(context).inflate(R.layout.card_view_empty, this);
		} else {
			LayoutInflater.from(context).inflate(R.layout.card_view, this);
			paIV = (ImageView) findViewById(R.id.pa_img);
			nameTV = (TextView) findViewById(R.id.pa_name);
			timeTV = (TextView) findViewById(R.id.card_valid_date);
			renewBtn = (TextView) findViewById(R.id.renew_btn);
			renewBtn.setOnClickListener(this);
			stateTV = (TextView) findViewById(R.id.state_text);
			stateTV.setVisibility(isDisabled?VISIBLE:GONE);
			// 3 已到期 4 已失效
			if(3==state){
				stateTV.setText(getResources().getString(R.string.out_of_date_hint));
			}else if(4==state){
				stateTV.setText(getResources().getString(R.string.out_of_service_hint));
				renewBtn.setBackgroundResource(R.drawable.bg_button_oval_gray);
				// This runs after setOnClickListener, which turns clicking back on, so the order
				// keeps state 4 from ever reaching doAction.
				renewBtn.setClickable(false);
			}
		}
	}

	public void setOnActionListener(OnActionListener listener) {
		this.mListener = listener;
	}

	public void setUI(String name, String time,String logo) {
		nameTV.setText(name);
		timeTV.setText(String.format(getResources().getString(R.string.card_valid_date),time));
		ImageUtil.displayImage(MyBaseActivity.mImageLoader,paIV,"http://file-host.example/"+logo);
		if(isDisabled){
			setImage(paIV,true);
		}
	}
	
	public void resetUI(String name, String time,String logo) {
		nameTV.setText(name);
		timeTV.setText(String.format(getResources().getString(R.string.card_valid_date),time));
		ImageUtil.displayImage(MyBaseActivity.mImageLoader, paIV, "http://file-host.example/" + logo);
		isDisabled = TimeUtil.checkTime(time);
		if (isDisabled) {
			setImage(paIV, true);
			stateTV.setVisibility(VISIBLE);
			stateTV.setText(getResources().getString(R.string.out_of_date_hint));
		}else{
			setImage(paIV,false);
			stateTV.setVisibility(GONE);
		}
	}	
	

	/**
	 * A saturation of 0 gives a greyscale image; 1 leaves the colours unchanged.
	 */
	private void setImage(ImageView iv, boolean isBW) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(isBW?0:1);
		iv.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * 去续费
	 *
	 */
	public interface OnActionListener {
		void doAction();
	}
	
	public void recoverUI() {
		setImage(paIV,false);
		stateTV.setVisibility(GONE);
	}
}
