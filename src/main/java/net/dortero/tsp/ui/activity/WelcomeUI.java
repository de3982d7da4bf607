/*
 * Runs the launch screen: it shows the installed version, reports it to the server and starts a
 * LaunchThread, then reacts to server replies until it moves to either the guide screen or the
 * main screen. Every network reply comes through MyResponseListener, which posts the body to
 * mHandler with the request code as msg.what, so all result handling runs in MyCallback. A version
 * reply with state 1 raises a forced-update dialog and blocks the switch. Otherwise a second
 * version fetch may raise an optional dialog, and content loading through finishWelcome leads to
 * jump, which changes screens after a delay.
 */
package net.dortero.tsp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.Serializable;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.ParkingApplication;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.JsonUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.pojo.json.JsonDataPojo;
import net.dortero.tsp.pojo.json.JsonDatasPojo;
import net.dortero.tsp.pojo.json.VersionPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.thread.LaunchThread;
import net.dortero.tsp.ui.base.MyBaseActivity;

public class WelcomeUI extends MyBaseActivity {
    private static final String TAG = "WelcomeUI";
    @InjectView(id = R.id.version_name)
    private TextView versionTV;
    @InjectView(id = R.id.btn_check_update, click = "manageAllClickEvents")
    private TextView mBtn_check_update;
    /**
     * The handler is created with a Callback at field initialisation, so it binds to the looper of
     * the thread that constructs the activity; both server replies and the delayed jump run there.
     */
    private final Handler mHandler = new Handler(new MyCallback());

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_welcome);
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Because the activity finishes as soon as it is paused, the user can never come back to
        // it once another screen covers it or the app goes to the background.
        finish();
    }

    @Override
    public void onUpdateDialogCancel() {
        super.onUpdateDialogCancel();
        // Closing the update dialog resumes the normal flow by requesting content, which is what
        // eventually triggers the jump.
        finishWelcome();
    }

    /**
     * Starts two paths at once: the version upload reply comes back through the handler, while
     * LaunchThread receives the cache and the same handler.
     */
    private void init() {
        // If the version name cannot be read, the error is only logged and the label keeps its
        // layout text; the upload below still runs.
        try {
            versionTV.setText("V" + SystemUtil.getCurrentVersionName(this));
        } catch (Exception e) {
            LogUtil.e(TAG, "init: error");
        }
        ApiUtil.uploadVersion(new MyResponseListener(), SystemUtil.getCurrentVersionName(getApplication()));
        new Thread(new LaunchThread(this, mACache, mHandler)).start();
    }

    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && CommonUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_check_update:
                    // The retry button is hidden while a new upload runs, so it reappears only if
                    // that request fails again.
                    mBtn_check_update.setVisibility(View.GONE);
                    ApiUtil.uploadVersion(new MyResponseListener(), SystemUtil.getCurrentVersionName(getApplication()));
                    break;
                default:
                    break;
            }
        }
    }

    private class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 110005:
                    // Checks the cached token with the server; the reply returns through the same
                    // listener.
                    String token = mACache.getAsString("token");
                    ApiUtil.checkToken(new MyResponseListener(), token);
                    break;
                case 10000002:
                    // An invalid token clears the local session: the server is told to log out,
                    // login state is set false, the uid, token and token_bean entries are removed,
                    // an analytics sign-off is recorded and MqttManager is released.
                    if (!JsonUtil.checkSuccess(msg.obj.toString(), JsonDataPojo.class)) {
                        ApiUtil.loginOut(new MyResponseListener(), mACache.getAsString("token"), SystemUtil.getDeviceId(WelcomeUI.this));
                        CommonUtil.setLoginState(false);
                        CommonUtil.setReserveState(true);
                        mACache.remove("uid");
                        mACache.remove("token");
                        mACache.remove("token_bean");
                        MobclickAgent.onProfileSignOff();
                        MqttManager.release();
                    } else {
                        CommonUtil.setLoginState(true);
                    }
                    break;
                case 10000022:
                    String json = msg.obj.toString();
                    VersionPojo vp = JsonUtil.getData(json, VersionPojo.class);
                    if (null != vp) {
                        // filePath is an inherited field and is stored before the state check, so
                        // it is set even when no forced update follows.
                        filePath = vp.getFilePath();
                        // State 1 marks a forced update; setting the inherited isUpdate flag also
                        // stops any pending jump from leaving this screen.
                        if (vp.getState() == 1) {
                            isUpdate = true;
                            showUpdateDialog(WelcomeUI.this, mResources.getString(R.string.update_force_hint), true);
                        } else {
                            // Otherwise a version fetch is made with request code 10000024, whose
                            // reply is handled by the next case.
                            ApiUtil.fetchVersion(new MyResponseListener(), SystemUtil.getCurrentVersionName(getApplicationContext()), 1, 10000024);
                        }
                    } else {
                        // An unreadable version reply skips the update check and goes straight to
                        // content loading.
                        finishWelcome();
                    }

                    break;
                case 10000024:
                    dismissLoadingDL();
                    // isFinish starts true so that every path that shows no dialog ends in
                    // finishWelcome; only showing the optional dialog clears it, leaving
                    // onUpdateDialogCancel to continue the flow.
                    boolean isFinish = true;
                    if (JsonUtil.checkSuccess(msg.obj.toString(), JsonDataPojo.class)) {
                        VersionPojo vp_fetch = JsonUtil.getData(msg.obj.toString(), VersionPojo.class);
                        if (vp_fetch != null) {
                            if (SystemUtil.isNewerVersion(getApplicationContext(), vp_fetch.getCurCode())) {
                                // The application-wide flag records that a newer version exists
                                // even when the dialog is not shown this time.
                                ParkingApplication.setIsUpdate(true);
                                if (vp_fetch.getInfo() != null) {
                                    String lastTime = mACache.getAsString("common_cookie_update");
                                    long currentTime = System.currentTimeMillis();
                                    // 每隔三天最多提示一次升级
                                    if (lastTime == null || currentTime - Long.parseLong(lastTime) > 259200000L) {
                                        mACache.put("common_cookie_update", String.valueOf(currentTime));
                                        isFinish = false;
                                        showUpdateDialog(WelcomeUI.this, vp_fetch.getInfo(), false);
                                    }
                                }
                            } else {
                                ParkingApplication.setIsUpdate(false);
                            }
                        }
                    }
                    if (isFinish) {
                        finishWelcome();
                    }
                    break;
                case 10000007:
                    String content_json = msg.obj.toString();
                    if (JsonUtil.checkSuccess(content_json, JsonDatasPojo.class)) {
                        // If getDatas yields null despite a success status, jump still routes to
                        // MainUI; a non-null list opens GuideUI.
                        List<ContentPojo> cps = JsonUtil.getDatas(content_json, ContentPojo.class);
                        jump(cps);
                    } else {
                        jump(null);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Every path that ends version handling in this class calls this method to request content.
     */
    private void finishWelcome() {
        ApiUtil.requestContent(new MyResponseListener(), 1, 3, 1);
    }

    private void jump(final List<ContentPojo> cps) {
        // The switch runs 2000 ms later on mHandler and checks isUpdate only at that moment, so a
        // forced update raised during the wait cancels it; the activity finishes only when it
        // actually leaves.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isUpdate) {//避免在跳转的过程中应用内更新升级弹出升级提示框
                    Intent intent;
                    if (cps == null) {
                        intent = new Intent(WelcomeUI.this, MainUI.class);
                    } else {
                        intent = new Intent(WelcomeUI.this, GuideUI.class);
                        intent.putExtra("contents", (Serializable) cps);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, 2000L);
    }

    private class MyResponseListener extends BaseResponseListener {
        @Override
        public void onSucceed(int what, Response response) {
            // Forwards the reply body with its request code as msg.what, so MyCallback does all
            // the work on the handler thread.
            HandleUtil.sendMessage(mHandler, response.get(), what);
            LogUtil.e("onSucceed", response.get().toString() + "----" + what);
        }

        @Override
        public void onFailed(int what, Response response) {
            super.onFailed(what, response);
            // Failures on codes 0, 10000024 and 10000007 go to MainUI after the usual delay; a
            // failure on 10000022 only shows the retry button and leaves the user on this screen.
            switch (what) {
                case 0:
                case 10000024:
                case 10000007:
                    jump(null);
                    break;
                case 10000022:
                    mBtn_check_update.setVisibility(View.VISIBLE);
                    break;
                case 10000002:
                    mHandler.sendEmptyMessage(110003);
                    break;
                default:
                    break;
            }
        }
    }
}
