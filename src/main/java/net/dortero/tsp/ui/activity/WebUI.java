/*
 * Shows one web page in a WebView under a title bar with a close icon. The title comes from the
 * title extra or a default string. In article mode a ContentPojo in the content extra supplies the
 * heading, time and URL; otherwise those views are hidden and the padding removed. A missing URL
 * falls back to a bundled error page. The WebViewClient keeps navigation inside the view and
 * replaces the page with an inline message on load errors, and the WebChromeClient drives the
 * progress bar.
 */
package net.dortero.tsp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.duohuo.dhroid.ioc.annotation.InjectExtra;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.dortero.tsp.R;
import net.dortero.tsp.common.utils.CommonUtil;
import net.dortero.tsp.common.utils.StringUtil;
import net.dortero.tsp.pojo.ContentPojo;
import net.dortero.tsp.ui.base.MyBaseActivity;

/**
 * 网页 Activity
 */
public class WebUI extends MyBaseActivity {
    /**
     * // 网页标题
     */
    @InjectExtra(name = "title")
    private String title;
    /**
     * // 加载的网络地址
     */
    @InjectExtra(name = "web_url")
    private String mUrl;
    /**
     * // 是否是文章
     */
    @InjectExtra(def = "false", name = "isArticle")
    private Boolean isArticle;
    /**
     * -- 标题
     */
    @InjectView(id = R.id.title_return, click = "manageAllClickEvents")
    private ImageView returnBtn;
    /**
     * // 除去标题的剩余布局
     */
    @InjectView(id = R.id.rl_content_web)
    private RelativeLayout rl_content_web;
    /**
     * // 文章的标题
     */
    @InjectView(id = R.id.artile_title_text)
    private TextView titleTV;
    /**
     * // 文章日期
     */
    @InjectView(id = R.id.time_text)
    private TextView timeTV;
    @InjectView(id = R.id.web_view)
    private WebView mWebView;
    /**
     * // 进度条
     */
    @InjectView(id = R.id.progress_bar)
    private ProgressBar mBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_web);
        init();
    }

    /**
     * 标题栏 关闭按钮
     *
     * @param view
     */
    @Override
    public void manageAllClickEvents(View view) {
        if (view != null && CommonUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.title_return:
                    finish();
                    break;
            }
        }
    }

    /**
     * 网页 初始化   加载标题   webView 等
     */
    private void init() {
        // Uses the layout without the base content area; the close icon replaces the default
        // return image.
        setTitle(emptyLayout);
        topTV.setText(title == null ? mResources.getString(R.string.webview_title) : title);
        returnBtn.setImageResource(R.drawable.title_close_img);
        // isArticle defaults to false when the extra is absent, which takes the non-article
        // branch.
        if (isArticle) {//是否是文章
            ContentPojo cp = (ContentPojo) getIntent().getExtras().getSerializable("content");
            if (cp != null) {
                titleTV.setText(cp.getTitle());
                timeTV.setText(cp.getCrtTime());
                String link = cp.getLink();
                // Same rule as ServiceUI: a link containing "http" is used as is, otherwise the
                // content page for the item's id; either way this overrides any web_url extra.
                this.mUrl = !StringUtil.isEmpty(link) && link.contains("http")
                        ? link
                        : String.format("http://m.parking.example//app/content/fContentHtmlById.do?id=%s",
                        String.valueOf(cp.getId()));
            }
        } else {
            // Without the article heading, the web area takes the full space below the title.
            rl_content_web.setPadding(0, 0, 0, 0);
            titleTV.setVisibility(View.GONE);
            timeTV.setVisibility(View.GONE);
        }
        // mUrl is null when no web_url was passed and no article content replaced it; the bundled
        // error page is shown instead.
        if (mUrl == null) mUrl = "file:///android_asset/page/html/error.html";
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        // Scripts and DOM storage are on, while file access from pages is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each clicked link in this same view and returns true so no other app
                // handles it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with an inline HTML message and stops further loading.
                view.loadData("\"<html><body><h1>\u7f03\u6220\u7cb6\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6 ,\u7487\u950b\ue5c5\u93cc\u30e7\u7d89\u7f01\u6ec6\u7e5b\u93ba\ufffd!</h1></body></html>\"", "text/html", "UTF-8");
                view.stopLoading();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Below 100 the bar shows the percentage, e.g. 40 fills it to 40; at 100 it is
                // hidden.
                if (progress < 100) {//加载进度条
                    mBar.setProgress(progress);
                    if (!mBar.isShown()) mBar.setVisibility(View.VISIBLE);
                } else {//隐藏进度条
                    mBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });
    }
}
