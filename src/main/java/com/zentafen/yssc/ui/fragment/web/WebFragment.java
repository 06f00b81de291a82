/*
 * Loads one URL into a WebView under a top bar with a back button. onCreate reads the URL from the
 * arguments, and initListener copies each page title into the bar. initData starts the load, so
 * initTopBar and initView must already have set mTopBar and web_view.
 */
package com.zentafen.yssc.ui.fragment.web;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentafen.yssc.R;
import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.utils.MyUtil;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * Shows a web page in a WebView. Links open in the same view and the top bar takes the page title.
 */
public class WebFragment extends BaseFragment {
    private static final String URL = "url";
    private String url;
    private WebView web_view;

    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString(URL);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void initTopBar() {
        mTopBar = (QMUITopBarLayout) findViewById(R.id.topbar);
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
        MyUtil.setTopBarPadding(mActivity, mTopBar);
    }

    @Override
    protected void initView(View view) {
        web_view = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void initListener() {
        // A plain WebViewClient makes the WebView load clicked links itself instead of handing
        // them to another app.
        web_view.setWebViewClient(new WebViewClient());
        web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every title received replaces the bar title, so the bar also follows navigation
                // inside the view.
                mTopBar.setTitle(title);
            }
        });
    }

    @Override
    protected void initData() {
        web_view.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        // The null check and reset make a second call do nothing, and stop the destroyed WebView
        // from being reached through this field.
        if (web_view != null) {
            web_view.destroy();
            web_view = null;
        }
        super.onDestroyView();
    }
}
