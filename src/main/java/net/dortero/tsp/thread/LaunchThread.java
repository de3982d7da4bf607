/*
 * A Runnable that looks up the cached token object stored under "token_bean" and reports the
 * outcome to the given Handler as an empty message, using one code when no token is cached and
 * another when one is.
 */
package net.dortero.tsp.thread;

import android.content.Context;
import android.os.Handler;

import net.duohuo.dhroid.ioc.InjectUtil;
import net.dortero.tsp.common.utils.ACache;
import net.dortero.tsp.common.utils.LogUtil;
import net.dortero.tsp.pojo.TokenPojo;

public class LaunchThread implements Runnable {
    private final String TAG = getClass().getSimpleName();

    private ACache mACache;
    private Handler mHandler;
    private Context mContext;

    public LaunchThread(Context context, ACache cache, Handler handler) {
        InjectUtil.inject(this);
        mContext = context;
        mACache = cache;
        mHandler = handler;
    }


    @Override
    public void run() {
        // Defaults to the no-token code; only a non-null cached object switches it to the other
        // code.
        int result = 110003;
        // The cast throws ClassCastException if something other than a TokenPojo is cached under
        // this key.
        TokenPojo token = (TokenPojo) mACache.getAsObject("token_bean");
        LogUtil.i(TAG, "get === token");
        if (token != null) {
            result = 110005;
        } else {
            LogUtil.i(TAG, "token === null");
        }
        // Only the code is sent, with no payload, so the receiver must branch on msg.what.
        mHandler.sendEmptyMessage(result);
    }
}
