/*
 * Runs a guide pager of up to three pictures taken from the "contents" intent extra, with
 * indicator dots and a skip button that counts down. A background thread lowers timeSum once a
 * second and posts each tick to mHandler. MyCallback then updates the skip text, or calls
 * CommonUtil.jumpUI when the count reaches zero. The shared isCancel flag stops that countdown. It
 * is set by the skip button, by reaching the second page, by a dot click and by opening a link.
 * Page changes from GuideView and dot clicks both go through setCurPoint, which keeps mCurSel and
 * the disabled dot in step. Tapping a page opens that content's link in WebUI.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.views.GuideView;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 引导页
 */
public class GuideUI extends MyBaseActivity implements GuideView.OnViewChangeListener, View.OnClickListener {

    @InjectView(id = R.id.view_main)
    private GuideView mView;
    @InjectView(click = "manageAllClickEvents", id = R.id.btn_skip)
    private TextView skipBtn;
    @InjectView(id = R.id.layout_point)
    private LinearLayout pointLayout;
    @InjectView(id = R.id.pic1)
    private ImageView pic1;
    @InjectView(id = R.id.pic2)
    private ImageView pic2;
    @InjectView(id = R.id.pic3)
    private ImageView pic3;

    /**
     * Starts as the GuideView child count in init, and setImage then replaces it with the number
     * of contents. With two contents it is 2, so only indexes 0 and 1 are valid pages; with no
     * contents it is 0.
     */
    private int mViewCount;
    /**
     * Indicator dots taken from pointLayout, one per GuideView child; the dot for the current page
     * is the disabled one.
     */
    private ImageView[] mImageViews;
    private ImageView[] mPicIVs;
    private int mCurSel;
    /**
     * Built on the activity's thread, so MyCallback runs there although ticks are sent from the
     * countdown thread.
     */
    private final Handler mHandler = new Handler(new MyCallback());
    private int timeSum = 3;
    /**
     * Once true, the countdown thread stops at its next check, and MyCallback ignores any tick
     * still queued.
     */
    private boolean isCancel;
    private List<ContentPojo> mContents;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_guide);
        init();


    }

    @Override
    public void manageAllClickEvents(View v) {
        if(v == null || !CommonUtil.isFastDoubleClick()){
            return;
        }
        switch(v.getId()){
            case R.id.title_return:
                finish();
                break;
            case R.id.btn_skip:
                // Zeroing timeSum with isCancel ends the countdown loop and makes queued ticks be
                // ignored, so only this jump is made.
                timeSum = 0;
                isCancel = true;
                CommonUtil.jumpUI(this, mACache);
                break;
        }
    }

    private void init() {
        skipBtn.setText(String.format(mResources.getString(R.string.skip),timeSum));
        mContents = (List<ContentPojo>) getIntent().getSerializableExtra("contents");
        // The countdown starts before pages and dots are set up; its first tick comes about a
        // second later.
        countDown();
        mPicIVs = new ImageView[3];
        mPicIVs[0] = pic1;
        mPicIVs[1] = pic2;
        mPicIVs[2] = pic3;
        mView = (GuideView) findViewById(R.id.view_main);

        mViewCount = mView.getChildCount();
        mImageViews = new ImageView[mViewCount];

        // Needs pointLayout to hold at least as many ImageView children as GuideView; each dot's
        // tag is its index, read back in onClick.
        for (int i = 0; i < mViewCount; i++) {
            mImageViews[i]  = (ImageView) pointLayout.getChildAt(i);
            mImageViews[i].setEnabled(true);
            mImageViews[i].setOnClickListener(this);
            mImageViews[i].setTag(i);
        }
        mView.setPageSize(mImageViews.length);
        mCurSel = 0;
        mImageViews[mCurSel].setEnabled(false);

        mView.SetOnViewChangeListener(this);

        // setImage runs last because it overwrites mViewCount and hides dots and pictures beyond
        // the content count.
        setImage();
    }

    private void setCurPoint(int index) {
        // Out-of-range or unchanged indexes are ignored, with the range set by the mViewCount from
        // setImage.
        if(index < 0 || index > mViewCount - 1 || mCurSel == index) {
            return;
        }

        if(index > 0 && skipBtn.isShown()){
            skipBtn.setVisibility(View.GONE);
        }

        mImageViews[mCurSel].setEnabled(true);
        mImageViews[index].setEnabled(false);
        mView.setPosition(index);
        mCurSel = index;
    }

    @Override
    public void OnViewChange(int view) {
        // Reaching the second page stops the countdown for good.
        if(view == 1){
            isCancel = true;
            skipBtn.setVisibility(View.GONE);
        }
        setCurPoint(view);
    }

    @Override
    public void onPageClick() {
        openLink(mCurSel);
    }

    @Override
    public boolean isEnd() {
        // With three contents mViewCount is 3, so this is true once mCurSel is 2.
        return mCurSel >= mViewCount - 1;
    }

    @Override
    public void onClick(View v) {
        isCancel = true;
        skipBtn.setVisibility(View.GONE);
        // The tag is the dot index set in init.
        int pos = (Integer)(v.getTag());
        setCurPoint(pos);
        mView.snapToScreen(pos);
    }

    private void countDown(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With timeSum 3 the thread sends 2, 1 and 0, one second apart; 2 and 1 update the
                // button and 0 triggers the jump.
                while(timeSum > 0){
                    // Cancel is checked only before each sleep, so a cancel during a sleep still
                    // lowers the count and posts one more tick, which MyCallback drops.
                    if(isCancel){
                        return;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    timeSum --;
                    HandleUtil.sendMessage(mHandler,timeSum,110002);
                }
            }
        }).start();
    }

    private class MyCallback implements Handler.Callback{
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case 110002:
                    // A tick that comes after the screen was closed is dropped too.
                    if(!isUpdate && !isCancel && !isFinishing()) {
                        if(timeSum > 0) {
                            // The shown number comes from msg.obj, while the choice to jump uses
                            // the shared timeSum field.
                            int time = (int) msg.obj;
                            skipBtn.setText(String.format(mResources.getString(R.string.skip), time));
                        } else {
                            CommonUtil.jumpUI(GuideUI.this, mACache);
                        }
                    }
                    break;
            }
            return true;
        }
    }

    public class MyResponseListener extends BaseResponseListener {

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Replies go to mHandler under their request code; MyCallback acts only on 110002.
            HandleUtil.sendMessage(mHandler,response.get(),what);
        }
    }

    private void openLink(int index) {
        if(mContents == null || mContents.size() == 0){
            return;
        }
        // The index is the current page, so contents must be in page order.
        ContentPojo cp = mContents.get(index);
        String link = cp.getLink();
        // Without a link the tap does nothing and the countdown keeps running.
        if(StringUtil.isEmpty(link)){
            return;
        }
        skipBtn.setVisibility(View.GONE);
        // Cancelling keeps the automatic jump from firing while WebUI is open.
        isCancel = true;
        Intent intent = new Intent(this,WebUI.class);
        intent.putExtra("title",cp.getTitle());
        // 判断是否为URL
        // 是：直接跳转
        // 否：按内容id拼接详情页地址，然后跳转
        if(StringUtil.isEmpty(link) || !link.contains("http")){
            link = String.format("http://m.portal.example//app/content/fContentHtmlById.do?id=%s", String.valueOf(cp.getId()));
        }
        intent.putExtra("web_url",link);
        startActivity(intent);
    }

    private void setImage() {
        int count = 0;
        if(mContents != null && mContents.size() > 0){
            count = mContents.size();
        }
        mViewCount = count;
        if(mContents != null && count > 0){
            // No more than three pictures load, one per picture view; each address is a fixed
            // prefix plus the content's picture path.
            for(int i = 0;i < mContents.size() && i <= 2; i++){
                ContentPojo ct = mContents.get(i);
                ImageUtil.displayImage(mImageLoader,mPicIVs[i], "http://files.example/" + ct.getPicture());
            }
        }
        // One content hides every dot and the second and third pictures; two hide the third dot
        // and picture. These lines index dots 0 to 2, so at least three dots must exist.
        if(count == 1){
            mImageViews[0].setVisibility(View.GONE);
            mImageViews[1].setVisibility(View.GONE);
            mImageViews[2].setVisibility(View.GONE);
            mPicIVs[1].setVisibility(View.GONE);
            mPicIVs[2].setVisibility(View.GONE);
        }else if(count == 2){
            mImageViews[2].setVisibility(View.GONE);
            mPicIVs[2].setVisibility(View.GONE);
        }
    }

}
