/*
 * Shows a QR code image whose long press reveals a save button. Saving writes the image's bitmap
 * to the device gallery through MediaStore, titled with the current time in milliseconds, and
 * hides the button again.
 */
package net.dortero.tsp.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class ImageUI extends MyBaseActivity {

    @InjectView(click = "manageAllClickEvents",id=R.id.img_qr_code,longClick = "onLongClick")
    private ImageView codeIV;
    @InjectView(click = "manageAllClickEvents",id=R.id.btn_save)
    private TextView saveBtn;

    private long long_click_time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_qr_code);
    }

    @Override
    public void manageAllClickEvents(View v) {
        if(v == null || !CommonUtil.isFastDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.img_qr_code:
                // A tap within one second of the last long press leaves the button shown, so a
                // click arriving right after the long press does not undo it; later taps hide it.
                if(System.currentTimeMillis() - long_click_time > 1000 && saveBtn.isShown()){
                    saveBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_save:
                saveImage();
                break;

        }
    }

    public void onLongClick(View v) {
        if(v == null){
            return;
        }
        switch (v.getId()){
            case R.id.img_qr_code:
                long_click_time = System.currentTimeMillis();
                saveBtn.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void saveImage() {
        // 获取图片保存到相册
        MediaStore.Images.Media.insertImage(this.getContentResolver(),
                ((BitmapDrawable)codeIV.getDrawable()).getBitmap(),
                String.valueOf(System.currentTimeMillis()), "");
        saveBtn.setVisibility(View.GONE);
        hintUtil.showToastShort(this,R.string.save_img_success_hint);
    }
}
