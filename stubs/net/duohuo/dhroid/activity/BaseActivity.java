/*
 * Small working replacement for dhroid's BaseActivity: a support FragmentActivity that keeps
 * itself on the ActivityTack and injects its annotated fields right after the content view is set.
 */
package net.duohuo.dhroid.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import net.duohuo.dhroid.Const;
import net.duohuo.dhroid.ioc.InjectUtil;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTack.getInstanse().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityTack.getInstanse().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView();
    }

    protected void afterSetContentView() {
        if (Const.auto_inject) {
            InjectUtil.inject(this);
        }
    }
}
