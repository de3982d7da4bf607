/*
 * A dialog that lets the user pick one floor from a list of names and returns its index on
 * confirm. inputRes must supply the list before the dialog is first shown, because onCreate builds
 * one ParkingDetailButton chip per entry inside ParkingDetailFloor. inputOnBack must register the
 * listener before the confirm button is pressed. Tapping a chip moves the highlight and
 * lastPosition to it. The confirm button closes the dialog through DialogUtil and reports
 * lastPosition.
 */
package net.dortero.tsp.common.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.DensityUtils;
import net.dortero.tsp.common.utils.DialogUtil;

public class ParkingDetailChoiceDialog extends Dialog implements View.OnClickListener {

    private ParkingDetailFloor floorLayout;

    private Button btn_sift_sure;
    
    private List<String> res;
    
    private int width;
    
    private int lastPosition;
    
    private ParkingDetailButton lastBtn;
    
    private OnParkingFloorListener floorListener;
    
    private Context mContext;

    public ParkingDetailChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parking_map_choice);
        initRes();
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    public void inputOnBack(OnParkingFloorListener listener){
        this.floorListener = listener;
    }
    
    /**
     * The list is kept by reference and read only while onCreate builds the chips.
     */
    public void inputRes(List<String> floors){
        this.res = floors;
    }

    //初始化点击的控件
    private void initRes() {
        // Screen width minus 24 dp converted to pixels; for example, a 1080 px screen at 3x
        // density gives 1080 - 72 = 1008.
        width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - DensityUtils.dp2px(mContext, 24.0F);
        btn_sift_sure = (Button) findViewById(R.id.btn_sift_sure);
        btn_sift_sure.setOnClickListener(this);
        floorLayout = (ParkingDetailFloor) findViewById(R.id.custom_list);
        floorLayout.setHorizontalSpace(30);
        floorLayout.setVerticalSpace(20);
        floorLayout.setOnTagClickListener(new OnTagClick());
        initChoice();
    }
    
    /**
     * The chip at lastPosition (0 at first) is highlighted and kept in lastBtn. With an empty res no
     * chips are added and lastBtn stays null.
     */
    private void initChoice(){
        for(int i = 0; i < res.size(); i++){
            ParkingDetailButton chip = new ParkingDetailButton(mContext, res.get(i));
            if(i == lastPosition ){
                chip.changeColor();
                lastBtn = chip;
            }
            floorLayout.addView(chip);
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sift_sure:
            // mContext is cast to Activity, so the dialog must be constructed with an Activity
            // context.
            DialogUtil.openOrCloseDialog(false, (Activity)mContext, ParkingDetailChoiceDialog.this);
            floorListener.choiceFloorBack(lastPosition);
            break;
        default:
            break;
        }

    }

    public class OnTagClick implements ParkingDetailFloor.OnTagClickListener {

        @Override
        public void onTagClick(int position) {
            // Tapping the chip that is already selected does nothing. Otherwise the old chip
            // reverts to gray and the child at position turns selected; that child matches the
            // list index because initChoice adds the chips in order.
            if(lastPosition != position){
                lastBtn.initColor();
                ParkingDetailButton chip = (ParkingDetailButton) floorLayout.getChildAt(position);
                chip.changeColor();
                lastBtn = chip;
                
                lastPosition = position;
            }
        }

    }
    
    public interface OnParkingFloorListener{
        
        void choiceFloorBack(int position);
    }

}
