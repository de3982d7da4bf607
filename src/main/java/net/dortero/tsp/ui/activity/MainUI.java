/*
 * Hosts the app's four main tabs as fragments and switches between them with hide and show
 * transactions, so each fragment, once created, stays in the fragments map and is reused. onCreate
 * builds the tab widget and shows tab 0. It then either marks the first launch in mACache or, on
 * later launches, starts MqttService when a user is logged in. Last, on API 23 and above, it
 * requests storage, location and phone permissions. MQTT events that arrive while tab 1 is current
 * are handled here, and events on other tabs go to the base class.
 */
package net.dortero.tsp.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.common.views.CancelDialog;
import net.dortero.tsp.common.views.CarHintDialog;
import net.dortero.tsp.common.views.MyTabWidget;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.service.MqttService;
import net.dortero.tsp.ui.base.MyBaseActivity;
import net.dortero.tsp.ui.fragment.ApplicationFragment;
import net.dortero.tsp.ui.fragment.BaiduMapFragment;
import net.dortero.tsp.ui.fragment.ContentFragment;
import net.dortero.tsp.ui.fragment.TakingCarFragment;

public class MainUI extends MyBaseActivity implements MyTabWidget.OnTabSelectedListener {

    private final String TAG = getClass().getSimpleName();
    @InjectView(id = R.id.keyboard_view)
    private KeyboardView mKeyboardView;

    @InjectView(id = R.id.tab_widget)
    private MyTabWidget mTabWidget;
    /**
     * Its callback acts on no message code, so responses posted here are consumed without effect.
     */
    private Handler mHandler = new Handler(new MyCallback());
    /**
     * A value of -1 means no tab is shown yet, so the first switchFragment(0) always runs.
     */
    private int currentIndex = -1;
    private Map<Integer, Fragment> fragments;
    /**
     * Set from the "parkUnable" extra of a new intent, and false when that extra is absent.
     */
    private boolean parkUnable;

    private CarHintDialog hintDialog;

    /**
     * Package name used to build the app-details settings URI when a permission is denied.
     */
    String mPackName="net.dortero.tsp";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main);
        init();

        // Falls back to the cache stored under the app's files directory when the base class has
        // not set one.
        if (mACache == null)
            mACache = ACache.get(getFilesDir());

        // A null result marks the first launch, and "isFirst" is written so later launches take
        // the else branch; only those later launches start MqttService, and only for a logged-in
        // user.
        if (SystemUtil.checkIsFirst(mACache) == null) {
            mACache.put("isFirst", "not_first");
        } else {
            if (CommonUtil.checkIsLogged()) {
                startService(new Intent(this, MqttService.class));
            }
        }

        initPermissionXX();

    }

    private void initPermissionXX(){
        // Runtime permission requests exist from Android 6.0 (M), so older versions skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(this)
                    // 申请多个权限
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean all) {
                            // When a grant arrives while the map tab (index 0) is showing, the map
                            // fragment is asked to locate again, since location permission may now
                            // be available.
                            if(currentIndex == 0){
                                BaiduMapFragment baiduMapFragment = (BaiduMapFragment) getFragment(currentIndex);
                                baiduMapFragment.locationAgain();
                            }
                        }
                        @Override
                        public void noPermission(List<String> denied, boolean never) {
                            // Any denial shows a dialog whose confirm action opens this app's
                            // system settings page, where permissions can be granted.
                            showCancelDL(new CancelDialog.DialogListener() {
                                @Override
                                public void onConfirm() {
                                    Uri packageURI = Uri.parse("package:" + mPackName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            } , "1");
                        }
                    });
        }
    }

    @Override
    public void onMqttEvent(RecordPojo recordPojo, int code) {
        LogUtil.e(TAG, "takingCar" + "---code====" + code);
        // Only tab 1 intercepts events. The pending MQTT_TIMEOUT message is removed first. Code 3
        // opens PaymentUINew with the record and detail_type 2, code 8 shows the failure cue, and
        // any other code is dropped.
        switch (currentIndex) {
            case 1:
                baseHanler.removeMessages(MQTT_TIMEOUT);
                if (code == 3) {
                    dismissLoadingDL();
                    Intent intent = new Intent(MainUI.this, PaymentUINew.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record", recordPojo);
                    bundle.putInt("detail_type", 2);
                    intent.putExtras(bundle);
                    isLocked = true;
                    startActivity(intent);
                } else if (code == 8) {
                    dismissLoadingDL();
                    errorCue(R.string.dialog_taking_false);
                }
                return;

        }
        super.onMqttEvent(recordPojo, code);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            parkUnable = intent.getBooleanExtra("parkUnable", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MqttManager.release();
    }

    public boolean isParkUnable() {
        return parkUnable;
    }

    public KeyboardView getKeyboardView() {
        return mKeyboardView;
    }

    public ACache getCookie() {
        return mACache;
    }

    public void setParkUnable(boolean parkUnable) {
        this.parkUnable = parkUnable;
    }

    @Override
    public void onTabSelected(int sectionNumber) {
        dismissLoadingDL();
        // Moving to tab 1 from another tab shows CarHintDialog once, because "retrieval_hint" is
        // written before the dialog opens. Reselecting the current tab reaches switchFragment,
        // which does nothing when the index is unchanged.
        if (currentIndex != sectionNumber && sectionNumber == 1) {
            switchFragment(1);
            if (mACache.getAsString("retrieval_hint") == null) {
                mACache.put("retrieval_hint", "no_show");
                if (hintDialog == null) {
                    hintDialog = new CarHintDialog(this);
                }
                hintDialog.show();
            }
        } else {
            switchFragment(sectionNumber);
        }

    }

    private void init() {
        fragments = new HashMap<Integer, Fragment>();
        mTabWidget.setOnTabSelectedListener(this);
        mTabWidget.setTabsDisplay(this, 0);
        switchFragment(0);
    }

    /**
     * Returns the stored fragment for an index or creates one. An unknown index such as -1 creates
     * a map fragment stored under 0; for example, the first switchFragment(0) calls
     * getFragment(-1), which stores the map fragment at 0, and getFragment(0) then returns that
     * same instance.
     */
    private Fragment getFragment(int index) {
        Fragment fragment;
        if (fragments.containsKey(index)) {
            fragment = fragments.get(index);
        } else {
            switch (index) {
                case 0:
                    fragment = new BaiduMapFragment();
                    break;
                case 1:
                    fragment = new TakingCarFragment();
                    break;
                case 2:
                    fragment = new ContentFragment();
                    break;
                case 3:
                    fragment = new ApplicationFragment();
                    break;
                default:
                    fragment = new BaiduMapFragment();
                    index = 0;
                    break;

            }
            fragments.put(index, fragment);
        }

        return fragment;
    }

    private void switchFragment(int newFlagIndex) {
        if (newFlagIndex != currentIndex) {
            // On the first switch, fromFragment and toFragment are the same map fragment, so the
            // transaction hides it, adds it to center_layout and shows it again.
            Fragment fromFragment = getFragment(currentIndex);
            Fragment toFragment = getFragment(newFlagIndex);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Fragments already added are only shown, and new ones are added to center_layout; no
            // fragment is removed or replaced, so each keeps its state.
            if (toFragment.isAdded()) {
                transaction.hide(fromFragment).show(toFragment);
            } else {
                transaction.hide(fromFragment);
                transaction.add(R.id.center_layout, toFragment);
                transaction.show(toFragment);
            }
            transaction.commit();
            // commit schedules the transaction rather than running it at once, while currentIndex
            // changes immediately.
            currentIndex = newFlagIndex;
        }
    }

    public void clearCook() {
        // Clears every entry in the activity's cache, including the "isFirst" and "retrieval_hint"
        // keys this class reads.
        mACache.clear();
    }

    private class MyCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Consumes every message without acting on it.
            return true;
        }
    }

    private class MyResponseListener extends BaseResponseListener {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // Posts the response body to mHandler together with its what code.
            HandleUtil.sendMessage(mHandler, response.get(), what);
        }
    }
}
