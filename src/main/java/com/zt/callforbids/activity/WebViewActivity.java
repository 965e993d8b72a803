/*
 * Shows either a web address or an HTML string in a WebView, chosen by the "type" extra. A type of
 * "2" renders imageText as HTML, and any other value loads linkUrl. While a page loads, the
 * progress bar is shown and the WebView is hidden until progress reaches 100. Links using the zbgj
 * scheme to vip open VipActivity and close this screen. The back key steps back through the web
 * history first and then opens MainActivity. The on-screen back button opens MainActivity only for
 * type "3" and otherwise finishes.
 */
package com.zt.callforbids.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.vip.VipActivity;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private Intent intent;
    /**
     * type selects the content and the back-button behaviour, imageText holds HTML to render, and
     * linkUrl holds the address to load.
     */
    private String type, imageText, linkUrl;
    private WebView webView;
    private ProgressBar pg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_webview);
        init();
        intent = getIntent();
        type = ToStrUtil.Method(intent.getStringExtra("type"));
        imageText = ToStrUtil.Method(intent.getStringExtra("imageText"));
        linkUrl = ToStrUtil.Method(intent.getStringExtra("linkUrl"));
        // Type "1" and any value other than "2" both go to setweb.
        if (ToStrUtil.Method(type).equals("1")) {
            setweb();
        } else if (ToStrUtil.Method(type).equals("2")) {
            setweb1();
        } else {
            setweb();
        }
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void init() {
        webView = (WebView) findViewById(R.id.webView);
        pg = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.webView_back).setOnClickListener(this);
    }

    /**
     * Sets up JavaScript, zoom, wide viewport and overview layout with file access off. It then
     * installs the link handling and progress display and loads linkUrl.
     */
    @SuppressLint("WrongConstant")
    private void setweb() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置此属性，可任意比例缩放，setInitialScale设置初始显示的比例值比例
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDisplayZoomControls(false);
        // 启用js
        ws.setJavaScriptEnabled(true);
        // 禁止访问本地文件
        ws.setAllowFileAccess(false);
        //是否显示缩放按钮，默认false
        ws.setBuiltInZoomControls(true);
        //是否支持支持缩放，默认true
        ws.setSupportZoom(true);
        //设置加载进来的页面自适应手机屏幕
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A WebView keeps a single WebViewClient, so the client set just below replaces this one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            //重写WebView的部分方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.equals("")) {
                        Log.i("---->", "a为空");
                    } else {
                        if (url.contains("=")) {//有参数
                            String scheme = url.substring(0, url.lastIndexOf(":")); //url.substring(a,b)：字符串截取;lastIndexOf(xxx)：返回xxx在字符串中最后一个的下标值
                            String host = url.substring(url.indexOf("//") + 2, url.lastIndexOf("?"));
                            String id = url.substring(url.indexOf("=") + 1);
                            if (scheme.equals("zbgj") && host.equals("vip")) {
                                //内部功能实现，跳入vip页面
                                Intent intent = new Intent(WebViewActivity.this, VipActivity.class);
                                intent.putExtra("vip", id);
                                startActivity(intent);
                                finish();
                            }
                        } else if (url.startsWith("zbgj://vip")) {
                            //内部功能实现，跳入vip页面
                            startActivity(new Intent(WebViewActivity.this, VipActivity.class));
                            finish();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The default result leaves loading to the WebView itself, so ordinary links open
                // inside this screen.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page is shown and the bar hidden. Below 100 the page is hidden and
                // the bar shows the progress value.
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);//加载完网页进度条消失
                    webView.setVisibility(View.VISIBLE);
                } else {
                    pg.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg.setProgress(newProgress);//设置进度值
                    webView.setVisibility(View.GONE);

                }
            }
        });
        webView.loadUrl(linkUrl);
    }

    @SuppressLint("WrongConstant")
    private void setweb1() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置此属性，可任意比例缩放，setInitialScale设置初始显示的比例值比例
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setDisplayZoomControls(false);
        // 启用js
        ws.setJavaScriptEnabled(true);
        // 禁止访问本地文件
        ws.setAllowFileAccess(false);
        //是否显示缩放按钮，默认false
        ws.setBuiltInZoomControls(true);
        //是否支持支持缩放，默认true
        ws.setSupportZoom(true);
        //设置加载进来的页面自适应手机屏幕
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            //重写WebView的部分方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);// 使用当前WebView处理跳转
                return true;//true表示此事件在此处被处理，不需要再广播
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);//加载完网页进度条消失
                    webView.setVisibility(View.VISIBLE);
                } else {
                    pg.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    pg.setProgress(newProgress);//设置进度值
                    webView.setVisibility(View.GONE);

                }
            }
        });
        // With a null base URL, the WebView gives the HTML the base about:blank.
        webView.loadDataWithBaseURL(null, imageText, "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.webView_back:
                // Type "3" opens MainActivity with a fade but does not finish this activity. Every
                // other type simply finishes.
                if (ToStrUtil.Method(type).equals("3")) {
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back through the WebView's history. Only when no history is left does
        // it open MainActivity. The repeat-count check stops a held key from starting several
        // copies. Returning true skips the default back handling, so this activity is not finished
        // here.
        if (webView.canGoBack()) {  // 表示按返回键时的操作
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                webView.goBack();   //后退
                return true;    //已处理
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
