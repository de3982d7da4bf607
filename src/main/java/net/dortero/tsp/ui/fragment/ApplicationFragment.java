/*
 * Shows the account page in one of two states, chosen by switchUI each time the view is created
 * and each time the fragment resumes. Logged in, it shows the mobile number, nickname, avatar and
 * quit button, read from the host's cache; logged out, it shows only a login button. Most rows
 * open a feature screen, or the login screen when no user is logged in. The avatar flow runs
 * through request codes: a camera (1) or gallery (2) result goes to ClipHeadUI, whose result (3)
 * updates the avatar, and a nickname edit returns as 4. Logout clears the cached credentials,
 * notifies the server and opens the login screen.
 */
package net.dortero.tsp.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.BuildConfig;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.ImageUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.common.utils.SystemUtil;
import net.dortero.tsp.common.views.CancelDialog;
import net.dortero.tsp.common.views.SelectPopupWindow;
import net.dortero.tsp.pojo.TokenPojo;
import net.dortero.tsp.service.MqttManager;
import net.dortero.tsp.ui.activity.AboutUsUI;
import net.dortero.tsp.ui.activity.CardUI;
import net.dortero.tsp.ui.activity.ClipHeadUI;
import net.dortero.tsp.ui.activity.CooperationUI;
import net.dortero.tsp.ui.activity.CouponUI;
import net.dortero.tsp.ui.activity.NickNameUI;
import net.dortero.tsp.ui.activity.PlateNumberUI;
import net.dortero.tsp.ui.activity.ServiceUI;
import net.dortero.tsp.ui.activity.TradingRecordUI;
import net.dortero.tsp.ui.activity.login.LoginMobileUI;
import net.dortero.tsp.ui.base.MyBaseActivity;
import net.dortero.tsp.ui.base.MyBaseFragment;

/**
 * There are two click paths. Injected views route to manageAllClickEvents, while onClick serves
 * the buttons of the avatar popup, which is given this fragment as its listener. The quit dialog
 * calls back into onConfirm.
 */
public class ApplicationFragment extends MyBaseFragment implements View.OnClickListener, CancelDialog.DialogListener {

    @InjectView(id = R.id.main_layout)
    private LinearLayout mainLayout;

    @InjectView(id = R.id.base_head_empty)
    private FrameLayout topLayout;
    @InjectView(id = R.id.text_mobile)
    private TextView mobileTV;
    @InjectView(click = "manageAllClickEvents", id = R.id.text_nick)
    private TextView nickTV;
    @InjectView(click = "manageAllClickEvents", id = R.id.user_img)
    private ImageView headIV;
    @InjectView(click = "manageAllClickEvents", id = R.id.btn_quit)
    private ImageView quitBtn;
    @InjectView(click = "manageAllClickEvents", id = R.id.text_login)
    private TextView loginBtn;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_card)
    private LinearLayout cardLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_ticket)
    private LinearLayout ticketLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_reserve)
    private LinearLayout reserveLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_retrieval)
    private LinearLayout retrievalLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_plate_number)
    private LinearLayout layoutPlateNumber;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_service)
    private LinearLayout serviceLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_cooperation)
    private LinearLayout cooperationLayout;
    @InjectView(click = "manageAllClickEvents", id = R.id.layout_about)
    private LinearLayout aboutLayout;

    /**
     * Current nickname, reloaded from the cached token on each switchUI and set after a nickname
     * edit; it is passed to NickNameUI as "nick".
     */
    private String mNick;
    /**
     * Created lazily by operatePopWindow and reused afterwards. Request code 3 is only started
     * from the popup's camera and photo buttons, so the popup exists when that result arrives.
     */
    private SelectPopupWindow mPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.setView(inflater, container, R.layout.ui_application);
        return fragmentView;
    }


    /**
     * Runs after the base onViewCreated, so the injected views are already filled in when init
     * uses them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the login state on every resume, so a login finished on another screen appears
        // as soon as this fragment is shown again.
        switchUI();
    }

    /**
     * Request codes: 1 is the camera capture, 2 the gallery pick, 3 the crop and upload in
     * ClipHeadUI, and 4 the nickname edit. The superclass call runs last for every code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent mIntent = null;
        switch (requestCode) {
            // 判断是否是拍照返回
            case 1:
                // A cancelled camera writes no new head.jpg, so nothing is cropped.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                mIntent = new Intent(mContext, ClipHeadUI.class);
                // This is the same file the camera intent in mHandler wrote to: head.jpg at the
                // external storage root.
                mIntent.putExtra("image_path", Environment.getExternalStorageDirectory() + "/head.jpg");
                // Chaining to request 3 means the crop result, not the camera result, decides
                // whether the avatar changes.
                startActivityForResult(mIntent, 3);
                break;
            // 判断是否是从图片中选择
            case 2:
                if (data != null) {
                    // The URI comes from the ACTION_PICK intent started in onClick.
                    Uri photoUri = data.getData();
                    Bitmap bt = null;
                    mIntent = new Intent(mContext, ClipHeadUI.class);
                    try {
                        // The decoded bitmap is not passed on. It is recycled once the file path
                        // has been resolved, so ClipHeadUI receives only the path.
                        bt = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), photoUri);
                        mIntent.putExtra("image_path", ImageUtil.getFileFromMediaUri(mContext, photoUri).getAbsolutePath());
                        bt.recycle();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Without an image path there is nothing to crop.
                        break;
                    }
                    startActivityForResult(mIntent, 3);
                }
                break;
            case 3:
                // The popup closes whether or not the upload succeeded.
                mPopupWindow.dismiss();
                if (resultCode == Activity.RESULT_OK) {
                    mContext.hintUtil.showToastShort(mContext, R.string.upload_head_image_success);
                    // ClipHeadUI returns the uploaded image as "photo_url", which displayPhoto
                    // appends to the image server base.
                    displayPhoto(data.getStringExtra("photo_url"));
                } else {
                    mContext.hintUtil.showToastShort(mContext, R.string.upload_head_image_failed);
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    mContext.hintUtil.showToastShort(mContext, R.string.nickname_success_commit);
                    mNick = data.getStringExtra("nickname");
                    nickTV.setText(mNick);
                }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void manageAllClickEvents(View view) {
        if (view == null) {
            return;
        }
        if (!CommonUtil.isFastDoubleClick()) {
            return;
        }
        Intent intent = null;
        switch (view.getId()) {
            case R.id.btn_quit:
                // Opens the confirm dialog with this fragment as its listener; the logout itself
                // happens in onConfirm.
                mContext.showCancelDL(this);
                break;
            case R.id.user_img:
                if (CommonUtil.checkIsLogged()) {
                    // When logged in, this toggles the photo-source popup instead of launching a
                    // screen, so intent stays null.
                    operatePopWindow();
                } else {
                    intent = new Intent(mContext, LoginMobileUI.class);
                }
                break;
            case R.id.text_nick:
                if (CommonUtil.checkIsLogged()) {
                    Intent nickIntent = new Intent(mContext, NickNameUI.class);
                    nickIntent.putExtra("nick", mNick);
                    startActivityForResult(nickIntent, 4);
                } else {
                    intent = new Intent(mContext, LoginMobileUI.class);
                }
                break;
            case R.id.text_login:
                intent = new Intent(mContext, LoginMobileUI.class);
                break;
            case R.id.layout_card:
                intent = new Intent(mContext, CommonUtil.checkIsLogged() ? CardUI.class : LoginMobileUI.class);
                break;
            case R.id.layout_ticket: {
                if (CommonUtil.checkIsLogged()) {
                    intent = new Intent(mContext, CouponUI.class);
                    intent.putExtra("isSelect", false);
                } else {
                    intent = new Intent(mContext, LoginMobileUI.class);
                }
            }
            break;
            case R.id.layout_reserve:
                if (CommonUtil.checkIsLogged()) {
                    intent = new Intent(mContext, TradingRecordUI.class);
                    // TradingRecordUI serves both record rows, which are told apart by
                    // record_type: 1 here and 2 for layout_retrieval.
                    intent.putExtra("record_type", 1);
                } else {
                    intent = new Intent(mContext, LoginMobileUI.class);
                }
                break;
            case R.id.layout_retrieval:
                if (CommonUtil.checkIsLogged()) {
                    intent = new Intent(mContext, TradingRecordUI.class);
                    intent.putExtra("record_type", 2);
                } else {
                    intent = new Intent(mContext, LoginMobileUI.class);
                }
                break;
            case R.id.layout_plate_number:
                if (CommonUtil.checkIsLogged()) {
                    intent = new Intent(mContext, PlateNumberUI.class);
                } else {
                    intent = new Intent(mContext, LoginMobileUI.class);
                }
                break;
            case R.id.layout_service:
                intent = new Intent(mContext, ServiceUI.class);
                break;
            case R.id.layout_cooperation:
                intent = new Intent(mContext, CooperationUI.class);
                break;
            case R.id.layout_about:
                intent = new Intent(mContext, AboutUsUI.class);
                break;
            default:
                break;
        }
        // intent stays null for the quit button, the popup toggle, the nickname edit and unknown
        // ids, so nothing is started for them.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * switchUI also runs from onResume, so on first display the state is applied twice.
     */
    private void init() {
        mContext.setTitle(topLayout);
        switchUI();
    }

    /**
     * The logged-in branch reads "mobile" and the TokenPojo under "token_bean" from the host's
     * cache. tp is dereferenced directly, so a TokenPojo must be cached whenever checkIsLogged
     * returns true.
     */
    private void switchUI() {
        if (CommonUtil.checkIsLogged()) {
            quitBtn.setVisibility(View.VISIBLE);
            loginBtn.setVisibility(View.GONE);
            mobileTV.setVisibility(View.VISIBLE);
            nickTV.setVisibility(View.VISIBLE);
            mobileTV.setText(StringUtil.formatMobile(mContext.mACache.getAsString("mobile"), false));
            TokenPojo tp = (TokenPojo) mContext.mACache.getAsObject("token_bean");
            String photo = tp.getPhoto();
            String nick = tp.getNickName();
            // A null nickname is shown as empty text.
            mNick = nick == null ? "" : nick;
            nickTV.setText(mNick);
            // When no photo is cached, the avatar keeps its current image; only the logged-out
            // branch resets it to the default drawable.
            if (photo != null && !photo.isEmpty()) {
                displayPhoto(tp.getPhoto());
            }
        } else {
            // The avatar is reset so that a previous user's photo does not stay visible after
            // logout.
            headIV.setImageResource(R.drawable.head_img_default);
            quitBtn.setVisibility(View.GONE);
            loginBtn.setVisibility(View.VISIBLE);
            nickTV.setVisibility(View.GONE);
            mobileTV.setVisibility(View.GONE);
        }
    }

    /**
     * Used both for the app-settings URI and as the FileProvider authority prefix,
     * "net.dortero.tsp.fileprovider". That authority must match the provider declared for the
     * app.
     */
    String mPackName = BuildConfig.APPLICATION_ID;

    /**
     * From API 23 the camera permission is requested at run time; once granted, message 1 to
     * mHandler builds and starts the capture intent. If it is denied, a cancel dialog is shown
     * whose confirm opens this app's system details settings page, where the permission can be
     * granted.
     */
    private void initPermissionXX() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            XXPermissions.with(getActivity())
                    .permission(Manifest.permission.CAMERA)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // Both the granted path and the pre-23 path post the same message, so
                            // the capture intent is built in one place.
                            mHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            mContext.showCancelDL(new CancelDialog.DialogListener() {
                                @Override
                                public void onConfirm() {
                                    Uri packageURI = Uri.parse("package:" + mPackName);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    startActivity(intent);
                                }
                            }, "1");
                        }
                    });
        } else {
            // Before API 23 the camera permission is granted at install time.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Handles the SelectPopupWindow buttons. Cancel toggles the open popup closed, camera goes
     * through the permission check, and photo opens the gallery picker with request code 2.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent mIntent = null;
            switch (view.getId()) {
                case R.id.btn_cancel:
                    operatePopWindow();
                    break;
                case R.id.btn_camera:
                    initPermissionXX();
                    break;
                case R.id.btn_photo:
                    mIntent = new Intent(Intent.ACTION_PICK, null);
                    mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(mIntent, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the popup is hidden it is shown at the bottom centre of mainLayout; when it is showing
     * it is dismissed.
     */
    private void operatePopWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = new SelectPopupWindow(mContext, this, false);
        }
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    private void displayPhoto(String photo) {
        // A null or empty path is ignored, so the current avatar stays.
        if (photo == null || photo.isEmpty()) {
            return;
        }
        // The path is appended to a fixed server base to form the full image URL, and the static
        // loader shared through MyBaseActivity displays it.
        ImageUtil.displayImage(MyBaseActivity.mImageLoader, headIV, "http://api.parking.example/" + photo);
    }

    /**
     * Runs when the user confirms the quit dialog. The server logout is sent first, and its
     * response is not awaited. The login flags and cached credentials are then cleared, and
     * switchUI redraws the logged-out state before the login screen opens.
     */
    @Override
    public void onConfirm() {
        // The token is read here, before remove("token") below, so this call has to stay ahead of
        // the cache removals.
        ApiUtil.loginOut(new MyResponseListener(), mContext.mACache.getAsString("token"), SystemUtil.getDeviceId(mContext));
        Intent intent = new Intent(mContext, LoginMobileUI.class);
        CommonUtil.setLoginState(false);
        CommonUtil.setReserveState(true);
        mContext.mACache.remove("uid");
        mContext.mACache.remove("token");
        mContext.mACache.remove("token_bean");
        switchUI();
        mContext.dismissCancelDL();
        MobclickAgent.onProfileSignOff();
        MqttManager.release();
        startActivity(intent);
    }

    /**
     * Listener for the logout request: success needs no handling, and failures use the base
     * class's error hint and dismissal of the loading dialog.
     */
    public class MyResponseListener extends MyBaseFragment.BaseResponseListener {

        @Override
        public void onSucceed(int what, Response<String> response) {
        }

    }

    /**
     * Message 1 launches the camera. The output file is passed as EXTRA_OUTPUT, so the full-size
     * photo lands in head.jpg, where case 1 of onActivityResult picks it up.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File imgFile = new File(Environment.getExternalStorageDirectory(), "head.jpg");
                    Uri imgUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imgUri = FileProvider.getUriForFile(getActivity(), mPackName + ".fileprovider", imgFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imgUri = Uri.fromFile(imgFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                    startActivityForResult(intent, 1);
                    break;

                default:
                    break;
            }
        }
    };

}
