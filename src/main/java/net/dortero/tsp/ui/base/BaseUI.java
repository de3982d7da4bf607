package net.dortero.tsp.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import net.duohuo.dhroid.activity.BaseActivity;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.ApiUtil;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.common.utils.HintUtil;
import net.dortero.tsp.common.utils.HttpUtil;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.common.utils.NotifictionUtil;
import net.dortero.tsp.common.views.CancelDialog;
import net.dortero.tsp.common.views.ErrorCue;
import net.dortero.tsp.common.views.LoadDataLayout;
import net.dortero.tsp.common.views.LoadingDialog;
import net.dortero.tsp.common.views.UpdateDialog;
import net.dortero.tsp.interfaces.ClickManager;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.ui.activity.CouponUI;
import net.dortero.tsp.ui.activity.MainUI;
import net.dortero.tsp.ui.activity.ReserveDetailUI;

/**
 * Everything MyBaseActivity offers: the shared cache, title bar, dialogs, MQTT and update hooks
 * and the HTTP listener bases. Kept free of type parameters (see MyBaseActivity).
 */
public class BaseUI extends BaseActivity implements ClickManager, LoadingDialog.DialogListener,
        LoadDataLayout.OnReloadListener {
    private final String TAG = getClass().getSimpleName();

    /** what of the message that ends the wait for an MQTT result. */
    protected static final int MQTT_TIMEOUT = 10054;
    private static final long MQTT_WAIT_MILLIS = 30 * 1000L;
    /** Host of the update APK when filePath is a relative path. */
    private static final String APK_HOST = "https://files.service.example/";

    /** True while a loading or hint dialog is showing, so a second request or dialog is not started. */
    public static boolean isActive;
    public static ImageLoader mImageLoader = ImageLoader.getInstance();

    public ACache mACache;
    public HintUtil hintUtil = new HintUtil();
    protected Resources mResources;
    protected IWXAPI iwxapi;

    /** The title bar (R.id.fl_top) of the content view, under both names. */
    protected View baseLayout;
    protected View emptyLayout;
    /** Views of the bar last given to setTitle. */
    protected ImageView returnBtn;
    protected TextView topTV;
    protected ImageView rightIV;
    protected Button rightBtn;

    /** Path of the APK an update dialog offers. */
    protected String filePath;
    /** Set while an update is forced or downloading, so start-up does not move on. */
    protected boolean isUpdate;
    protected DownloadRequest mDownloadRequest;
    /** Set by a screen that has handed the flow on to the next screen. */
    protected boolean isLocked;

    /**
     * what 0: a request failed with msg.obj as its Throwable; MQTT_TIMEOUT: the MQTT wait timed out.
     */
    protected Handler baseHanler = new Handler(new BaseCallback());

    /** True between onResume and onPause. */
    private boolean inFront;
    private LoadingDialog mLoadingDialog;
    private LoadingDialog mHintDialog;
    private CancelDialog mCancelDialog;
    private UpdateDialog mUpdateDialog;
    private ErrorCue mErrorCue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiUtil.setContext(getApplicationContext());
        mResources = getResources();
        mACache = ACache.get(getFilesDir());
        // No WeChat app id exists in the code; the API only reports whether WeChat is there.
        iwxapi = WXAPIFactory.createWXAPI(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inFront = false;
    }

    @Override
    protected void onDestroy() {
        baseHanler.removeCallbacksAndMessages(null);
        dismissLoadingDL();
        dismissHintDL();
        dismissCancelDL();
        super.onDestroy();
    }

    @Override
    protected void afterSetContentView() {
        super.afterSetContentView();
        findTitleBar();
    }

    /**
     * Finds the title bar and binds it, so a screen that never calls setTitle (ClipHeadUI) still
     * has its views and clicks.
     */
    private void findTitleBar() {
        baseLayout = findViewById(R.id.fl_top);
        emptyLayout = baseLayout;
        if (baseLayout != null) {
            setTitle(baseLayout);
        }
    }

    /**
     * Binds returnBtn, topTV, rightIV and rightBtn to the children of this title bar and sends
     * their clicks to manageAllClickEvents.
     */
    public void setTitle(View bar) {
        returnBtn = (ImageView) bar.findViewById(R.id.title_return);
        topTV = (TextView) bar.findViewById(R.id.title_text);
        rightIV = (ImageView) bar.findViewById(R.id.icon_help);
        rightBtn = (Button) bar.findViewById(R.id.top_btn_right);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageAllClickEvents(v);
            }
        };
        for (View v : new View[]{returnBtn, rightIV, rightBtn}) {
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    /**
     * Binds the bar as setTitle(View) does, shows title (if not null) in titleView and makes
     * backView call onSpecialEvent(act). A null view means the bar's own one.
     */
    public void setTitle(View bar, TextView titleView, ImageView backView, final Activity act, String title) {
        setTitle(bar);
        if (titleView == null) {
            titleView = topTV;
        }
        if (backView == null) {
            backView = returnBtn;
        }
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSpecialEvent(act);
                }
            });
        }
    }

    /**
     * The return button of a bar set with setTitle(5 args): closes act.
     */
    protected void onSpecialEvent(Activity act) {
        act.finish();
    }

    /**
     * Screens override this. By default the title bar's return button closes the screen.
     */
    @Override
    public void manageAllClickEvents(View v) {
        if (v != null && v.getId() == R.id.title_return) {
            finish();
        }
    }

    /**
     * Confirm of the hint dialog: closes it.
     */
    @Override
    public void onConfirm(boolean flag) {
        dismissHintDL();
    }

    @Override
    public void onReload(View v, int status) {
    }

    public boolean isActive() {
        return isActive;
    }

    private void updateActive() {
        isActive = (mLoadingDialog != null && mLoadingDialog.isShowing())
                || (mHintDialog != null && mHintDialog.isShowing());
    }

    /**
     * Shows the loading dialog with this text, or changes the text of the one showing.
     */
    public void showLoadingDL(int resId, boolean isCenter) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.setHintTV(resId);
            return;
        }
        if (isFinishing()) {
            return;
        }
        mLoadingDialog = new LoadingDialog(this, resId, isCenter);
        mLoadingDialog.show();
        updateActive();
    }

    /**
     * Changes the text of the loading dialog (showing it if it is closed).
     */
    public void changeContent(int resId) {
        showLoadingDL(resId, true);
    }

    public void dismissLoadingDL() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
        updateActive();
    }

    /**
     * Hint dialog whose confirm passes isCancel to the listener (cancel reservation or open).
     */
    public void showHintDL(LoadingDialog.DialogListener listener, boolean isCancel) {
        showHintDialog(new LoadingDialog(this, true, null, true, isCancel), listener);
    }

    /**
     * Hint dialog; isRetrieval shows the retrieval texts.
     */
    public void showHintDL(LoadingDialog.DialogListener listener, boolean isCenter, boolean isRetrieval) {
        showHintDialog(new LoadingDialog(this, true, isCenter, isRetrieval), listener);
    }

    /**
     * Retrieval hint dialog telling the free time left.
     */
    public void showHintDL(LoadingDialog.DialogListener listener, boolean isCenter, boolean isRetrieval, String freeTime) {
        showHintDialog(new LoadingDialog(this, true, isCenter, isRetrieval, freeTime), listener);
    }

    private void showHintDialog(LoadingDialog dialog, LoadingDialog.DialogListener listener) {
        dismissHintDL();
        if (isFinishing()) {
            return;
        }
        dialog.setListener(listener);
        mHintDialog = dialog;
        mHintDialog.show();
        updateActive();
    }

    public void dismissHintDL() {
        if (mHintDialog != null && mHintDialog.isShowing()) {
            mHintDialog.dismiss();
        }
        mHintDialog = null;
        updateActive();
    }

    public void showCancelDL(CancelDialog.DialogListener listener) {
        showCancelDL(listener, null);
    }

    /**
     * Confirm dialog; plateNum picks its texts (see CancelDialog).
     */
    public void showCancelDL(CancelDialog.DialogListener listener, String plateNum) {
        dismissCancelDL();
        if (isFinishing()) {
            return;
        }
        mCancelDialog = new CancelDialog(this, plateNum);
        mCancelDialog.setListener(listener);
        mCancelDialog.show();
    }

    public void dismissCancelDL() {
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            mCancelDialog.dismiss();
        }
        mCancelDialog = null;
    }

    public void errorCue(int resId) {
        errorCue(mResources.getString(resId));
    }

    /**
     * Error cue at the top of the screen; it closes itself after 2.5 s.
     */
    public void errorCue(String hint) {
        showCue(new ErrorCue(this, R.style.dialogtou_no_gray, hint, true));
    }

    private void showCue(ErrorCue cue) {
        if (mErrorCue != null && mErrorCue.isShowing()) {
            mErrorCue.dismiss();
        }
        mErrorCue = cue;
        cue.getWindow().setGravity(Gravity.TOP);
        cue.show();
    }

    /**
     * Starts waiting for the MQTT result of a request: the loading dialog stays up until the
     * screen's onMqttEvent removes message MQTT_TIMEOUT, or the wait times out.
     */
    public void ReceiveMqttMessage() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            showLoadingDL(R.string.dialog_wait_hint, true);
        }
        baseHanler.removeMessages(MQTT_TIMEOUT);
        HandleUtil.sendDelayMessage(baseHanler, MQTT_TIMEOUT, MQTT_WAIT_MILLIS);
    }

    /**
     * An MQTT record event reached this screen (the top one). Screens that wait for it override
     * this; here it only marks the reservation data as changed, so the map and lists reload.
     */
    public void onMqttEvent(RecordPojo record, int code) {
        LogUtil.d(TAG, "onMqttEvent code=" + code);
        CommonUtil.setReserveState(true);
    }

    /**
     * A coupon notice from MQTT; tapping it opens the coupon list.
     */
    public void notifyReserveTime(String content) {
        notice(content, new Intent(this, CouponUI.class), 11);
    }

    /**
     * A reservation reminder from MQTT; tapping it opens the reservation.
     */
    public void notifyReserveTime(RecordPojo record, String content) {
        Intent intent = new Intent(this, ReserveDetailUI.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("record", record);
        bundle.putBoolean("pay_to", true);
        intent.putExtras(bundle);
        notice(content, intent, 4);
    }

    /**
     * Shows the notice as a cue while this screen is in front, else as a system notification.
     * Either one opens intent when tapped.
     */
    private void notice(String content, final Intent intent, int id) {
        if (inFront) {
            showCue(new ErrorCue(this, R.style.dialogtou_no_gray, content, false, true, new ErrorCue.OnErrorCueClick() {
                @Override
                public void onclick() {
                    startActivity(intent);
                }
            }));
        } else {
            NotifictionUtil.showNotifiction(this, content, intent, id);
        }
    }

    /**
     * A system notification that opens the main screen.
     */
    public void showNotify(String content) {
        NotifictionUtil.showNotifiction(this, content, new Intent(this, MainUI.class), 0);
    }

    /**
     * Offers the update at filePath. Confirm downloads and installs it; cancel calls
     * onUpdateDialogCancel(). A forced update can't be cancelled.
     */
    public void showUpdateDialog(final Activity act, String info, final boolean force) {
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        mUpdateDialog = new UpdateDialog((MyBaseActivity) act, info, force);
        mUpdateDialog.setListener(new UpdateDialog.UpdateDialogListener() {
            @Override
            public void onUpdateDialogConfirm() {
                mUpdateDialog.dismiss();
                downloadApk(act, force);
            }

            @Override
            public void onUpdateDialogCancel() {
                BaseUI.this.onUpdateDialogCancel();
            }
        });
        mUpdateDialog.show();
    }

    /**
     * The update was turned down: closes the dialog.
     */
    public void onUpdateDialogCancel() {
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
    }

    /**
     * Downloads the APK into the external cache dir, showing the progress in the loading dialog.
     */
    private void downloadApk(Activity act, boolean force) {
        isUpdate = true;
        String url = filePath.startsWith("http") ? filePath : APK_HOST + filePath;
        File apk = new File(getExternalCacheDir(), mResources.getString(R.string.apk_name));
        dismissLoadingDL();
        mLoadingDialog = new LoadingDialog(this, R.string.download_hint, true, true);
        mLoadingDialog.show();
        updateActive();
        mDownloadRequest = HttpUtil.downloadFile(new UpdateDownloadListener(act, force), url, apk, 0);
    }

    /**
     * Hands the APK to the system installer.
     */
    private void installApk(Activity act, File apk) {
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.startActivity(intent);
    }

    private class UpdateDownloadListener extends BaseDownloadListener {
        private final Activity act;
        private final boolean force;

        UpdateDownloadListener(Activity act, boolean force) {
            this.act = act;
            this.force = force;
        }

        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            onProgress(what, 0, allCount, 0);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount, long speed) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.setProgress(progress);
            }
        }

        @Override
        public void onFinish(int what, String path) {
            mDownloadRequest = null;
            dismissLoadingDL();
            installApk(act, new File(path));
        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            LogUtil.e(TAG, "update download: " + exception);
            mDownloadRequest = null;
            dismissLoadingDL();
            errorCue(R.string.fetch_version_error_hint);
            // A forced update offers the download again; an optional one counts as turned down.
            if (force) {
                mUpdateDialog.show();
            } else {
                isUpdate = false;
                onUpdateDialogCancel();
            }
        }

        @Override
        public void onCancel(int what) {
            mDownloadRequest = null;
            dismissLoadingDL();
        }
    }

    private class BaseCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    errorCue(errorHint((Throwable) msg.obj));
                    break;
                case MQTT_TIMEOUT:
                    dismissLoadingDL();
                    errorCue(R.string.mqtt_receive_error);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * The hint for a failed request: timeout, bad address, no connection, or unknown.
     */
    private int errorHint(Throwable t) {
        if (t instanceof SocketTimeoutException) {
            return R.string.error_timeout;
        } else if (t instanceof MalformedURLException) {
            return R.string.error_url_error;
        } else if (t instanceof IOException) {
            return R.string.http_error_hint;
        }
        return R.string.error_unknow;
    }

    /**
     * Base of the screens' request listeners. A failure shows its error cue and closes the loading
     * dialog; with a LoadDataLayout it also shows the layout's error state, and a reply its content.
     */
    public abstract class BaseResponseListener implements OnResponseListener<String> {
        private LoadDataLayout mLoadDataLayout;
        private boolean failed;

        protected BaseResponseListener() {
        }

        protected BaseResponseListener(LoadDataLayout loadDataLayout) {
            mLoadDataLayout = loadDataLayout;
        }

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            Throwable t = response == null ? null : response.getException();
            if (t != null) {
                HandleUtil.sendMessage(baseHanler, t, 0);
            } else {
                errorCue(R.string.http_error_hint);
            }
            dismissLoadingDL();
            failed = true;
            if (mLoadDataLayout != null) {
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }
        }

        /**
         * A reply came: the layout shows the content (the screen may still set it empty).
         */
        @Override
        public void onFinish(int what) {
            if (mLoadDataLayout != null && !failed) {
                mLoadDataLayout.setStatus(LoadDataLayout.SUCCESS);
            }
            failed = false;
        }
    }

    /**
     * Base of the screens' download listeners.
     */
    public abstract class BaseDownloadListener implements DownloadListener {
    }
}
