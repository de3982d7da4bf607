/*
 * Shows the about screen with the installed version name and, when the application flag says an
 * update exists, a new-version icon. Tapping the version row asks the server for the latest
 * version; MyResponseListener forwards the response body and its request code to mHandler, and
 * MyCallback parses it on the handler's thread. If the server reports a newer version, the
 * download path is stored in the inherited filePath before the update dialog opens, so the dialog
 * can use it. Any download request still pending is cancelled when the activity is destroyed.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.ParkingApplication;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.VersionPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class AboutUsUI extends MyBaseActivity {
    private final String TAG = getClass().getSimpleName();

    /**
     * Created without an explicit Looper, so it uses the looper of the thread building the
     * activity, and MyCallback runs there.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    @InjectView(id = R.id.icon_new)
    private ImageView newIV;
    @InjectView(id = R.id.version_name)
    private TextView versionTV;
    @InjectView(click = "manageAllClickEvents", id = R.id.version_layout)
    private LinearLayout versionLV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_introduction_new);

        init();
    }

    @Override
    protected void onDestroy() {
        // Cancels any download the base class may still have running, so it does not keep going
        // after this screen is destroyed.
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void manageAllClickEvents(View view) {
        // The click goes ahead only when CommonUtil.isFastDoubleClick() returns true; otherwise it
        // is dropped.
        if (view == null || !CommonUtil.isFastDoubleClick())
            return;
        switch (view.getId()) {
            case R.id.version_layout://版本
                // The last argument is the request code that comes back as what in onSucceed and
                // then as msg.what in MyCallback, so it must match the case label there.
                ApiUtil.fetchVersion(new MyResponseListener(), SystemUtil.getCurrentVersionName(this),
                        1, 10000014);
                break;
            case R.id.title_return:
                finish();
                break;
        }
    }

    private void init() {
        setTitle(baseLayout);
        topTV.setText(mResources.getString(R.string.about_text));
        versionTV.setText(String.format(mResources.getString(R.string.version_text),
                SystemUtil.getCurrentVersionName(this)));
        if (ParkingApplication.getIsUpdate()) {
            newIV.setVisibility(View.VISIBLE);
        }
    }


    private class MyCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The loading dialog is closed before parsing, so it goes away even when the
                // response shows no update.
                case 10000014:
                    dismissLoadingDL();
                    String result = msg.obj.toString();
                    // A response that fails the success check also shows the already-latest toast,
                    // not an error.
                    if (JsonUtil.checkSuccess(result, JsonDataPojo.class)) {
                        VersionPojo vp = JsonUtil.getData(result, VersionPojo.class);
                        // If no version data can be read, no dialog or toast is shown.
                        if (vp != null) {
                            LogUtil.e(TAG, "VersionPojo ==== null");
                            // A dialog is offered only when the server's code is newer than the
                            // installed one; equal or older codes show the already-latest toast.
                            if (SystemUtil.isNewerVersion(getApplicationContext(), vp.getCurCode())) {
                                String info = vp.getInfo();
                                filePath = vp.getFilePath();
                                if (info != null) {
                                    LogUtil.e(TAG, "infor ==== null");
                                    showUpdateDialog(AboutUsUI.this, info, false);
                                }
                            } else {
                                hintUtil.showToastShort(AboutUsUI.this, R.string.version_is_last);
                            }
                        }
                    } else {
                        hintUtil.showToastShort(AboutUsUI.this, R.string.version_is_last);
                    }
                    break;
            }
            // Returning true marks every message as handled, including codes with no case.
            return true;
        }
    }

    private class MyResponseListener extends MyBaseActivity.BaseResponseListener {

        @Override
        public void onSucceed(int what, Response<String> response) {
            // Only successful responses reach the handler; failures fall to the base listener.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }
    }
}
