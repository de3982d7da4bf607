/*
 * Base for the app's fragments. onAttach keeps the host as a MyBaseActivity, and setView inflates
 * the layout at most once into fragmentView, which subclasses return from onCreateView.
 * onViewCreated then runs field injection and caches Resources. BaseResponseListener is an inner
 * listener for string HTTP responses whose failure path reports through the host activity, so it
 * needs mContext to have been set by onAttach first.
 */
package net.dortero.tsp.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.ioc.InjectUtil;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.HandleUtil;
import net.dortero.tsp.interfaces.ClickManager;
import net.dortero.tsp.ui.activity.login.LoginMobileUI;

public abstract class MyBaseFragment extends Fragment implements ClickManager {

    /**
     * Set in onAttach by a cast, so a host that is not a MyBaseActivity throws ClassCastException
     * at attach time.
     */
    protected MyBaseActivity mContext;
    protected Resources mResources;

    /**
     * Kept when the view is recreated: setView inflates only while this is null, so a later
     * onCreateView returns the same view tree.
     */
    protected View fragmentView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (MyBaseActivity) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    protected void setView(LayoutInflater inflater, ViewGroup container, int resId) {
        if (fragmentView == null) {
            fragmentView = inflater.inflate(resId, container, false);
        }
    }

    private void init() {
        if (Const.auto_inject) {
            InjectUtil.inject(this);
        }
        mResources = getResources();
    }

    protected void jumpToLogin() {
        Intent intent = new Intent(mContext, LoginMobileUI.class);
        intent.putExtra("isDelayed", true);
        startActivity(intent);
    }

    /**
     * Subclasses supply only onSucceed, and start and finish do nothing. On failure, an exception
     * carried by the response is posted to the host's baseHanler with what 0. Any other failure
     * shows the generic HTTP error hint. In every case the host's loading dialog is dismissed.
     */
    public abstract class BaseResponseListener implements OnResponseListener<String> {

        protected BaseResponseListener() {
        }

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            if (response != null) {
                Throwable t = response.getException();
                if (t != null) {
                    HandleUtil.sendMessage(mContext.baseHanler, t, 0);
                } else {
                    mContext.errorCue(R.string.http_error_hint);
                }
            } else {
                mContext.errorCue(R.string.http_error_hint);
            }
            mContext.dismissLoadingDL();
        }

        @Override
        public void onFinish(int what) {
        }

    }

}
