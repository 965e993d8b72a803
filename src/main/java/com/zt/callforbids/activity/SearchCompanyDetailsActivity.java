/*
 * Shows the detail page of one tender in an X5 WebView and lets the user follow or unfollow it,
 * share it, and log that it was viewed. onCreate reads the tender fields from the launching
 * Intent, and those fields feed the page URL, the share links and every request body. Follow,
 * unfollow, status and view-log calls each wrap a ParamBean inside a ZhuTiBean, post it as JSON
 * with xUtils, and read the "success" or "obj" key from the reply. The isCollection field, where
 * "0" means not followed, is shared state: it picks the star icon and decides whether a tap adds
 * or removes the follow. After an add or remove succeeds, the code re-queries the server to
 * refresh that field.
 */
package com.zt.callforbids.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.vip.VipActivity;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//搜索招标信息带回招标的招标投标 状态下
public class SearchCompanyDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Created in init and laid over the whole WebView. It is added as a child view only; no
     * document is ever opened in it here.
     */
    private TbsReaderView tbsReaderView;
    /**
     * Assigned when the instance is constructed, so the anonymous listeners and network callbacks
     * below can use it as the Activity context.
     */
    private Context context = this;
    /**
     * Tender id taken from the Intent. It goes into the page URL, the share URL and every
     * request's ParamBean.
     */
    private String topicId;
    private String title;
    /**
     * Only used as the title query parameter of the page URL. title is the one sent in request
     * bodies and shares.
     */
    private String searchTitle;
    /**
     * Holds "0" when the tender is not followed and any other value when it is. It starts from the
     * Intent extra and is then overwritten by the server's "obj" value in getFocusType.
     */
    private String isCollection;
    private TextView collect;
    private String fbrq;
    private String area;
    private String zbtype;
    private WebView webView;
    private ProgressBar pg;
    private TextView textView;
    private LinearLayout ll_popup;
    private View parentView;
    /**
     * Share popup built by showpop. The share button and umShareListener assume showpop has
     * already run.
     */
    private PopupWindow pop = null;
    /**
     * Holds whichever membership dialog was shown last, so its buttons can dismiss it.
     */
    private AlertDialog dialog_huiyuan = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status flag only exists from API 19, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
        }
        // Inflated by hand and kept in parentView because the share popup later needs it as the
        // anchor for showAtLocation.
        parentView = getLayoutInflater().inflate(R.layout.activity_hotdetails, null);
        setContentView(parentView);
        // init must run before the extras are read, because the isCollection check just below
        // paints the collect view that init looks up.
        init();
        intent = getIntent();
        // Each extra goes through ToStrUtil.Method before use, so the equals("0") test below is
        // called on its result rather than directly on a possibly missing extra.
        topicId = ToStrUtil.Method(intent.getStringExtra("topicId"));
        title = ToStrUtil.Method(intent.getStringExtra("title"));
        searchTitle = ToStrUtil.Method(intent.getStringExtra("searchTitle"));
        isCollection = ToStrUtil.Method(intent.getStringExtra("isCollection"));
        fbrq = ToStrUtil.Method(intent.getStringExtra("fbrq"));
        area = ToStrUtil.Method(intent.getStringExtra("area"));
        zbtype = ToStrUtil.Method(intent.getStringExtra("zbtype"));
        // This first icon comes only from the caller's extra. It may be replaced below when the
        // user is logged out, or when getFocusType returns.
        if (isCollection.equals("0")) {
            collect.setBackgroundResource(R.mipmap.icon_sc_l);
        } else {
            collect.setBackgroundResource(R.mipmap.icon_sc_y);
        }
        // setweb builds the page URL from topicId and searchTitle, so it has to run after the
        // extras are read.
        setweb();
        // The popup is built now so that pop and ll_popup already exist when the share button is
        // tapped.
        showpop();
        // Records the view on the server as soon as the page opens, whether or not anyone is
        // logged in.
        getAddFoot();
        // With no stored userId the star is forced to the unfollowed icon, whatever the Intent
        // said, and the server is not asked.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "userId", "")).equals("")) {
            collect.setBackgroundResource(R.mipmap.icon_sc_l);
        } else {
            getFocusType();
        }
        // Hands the saved state to Umeng so it can return an auth result that was pending when the
        // Activity was recreated. Every callback is empty, so that result changes nothing on this
        // screen.
        UMShareAPI.get(this).fetchAuthResultWithBundle(SearchCompanyDetailsActivity.this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    /**
     * Turns the FLAG_TRANSLUCENT_STATUS bit on with OR or off with AND-NOT, leaving the other
     * flags as they were. Example: flags 0x0100 with on=true become 0x0100 |
     * FLAG_TRANSLUCENT_STATUS. The attributes only take effect once they are written back with
     * setAttributes.
     */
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

    /**
     * Binds the header buttons to this Activity's onClick, keeps the views the other methods
     * update, and overlays the reader view on the WebView.
     */
    private void init() {
        findViewById(R.id.hotdetails_back).setOnClickListener(this);
        findViewById(R.id.hotdetails_share).setOnClickListener(this);
        collect = (TextView) findViewById(R.id.hotdetails_collect);
        collect.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.hotdetails_next);
        webView = (WebView) findViewById(R.id.hotdetails_webview);
        pg = (ProgressBar) findViewById(R.id.progressBar);
        //腾讯
        tbsReaderView = new TbsReaderView(this, readerCallback);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.addView(tbsReaderView, layoutParams);
    }

    TbsReaderView.ReaderCallback readerCallback = new TbsReaderView.ReaderCallback() {
        @Override
        public void onCallBackAction(Integer integer, Object o, Object o1) {

        }
    };

    /**
     * Configures the WebView, hooks up progress, error and download handling, and loads the
     * tender's page.
     */
    @SuppressLint("WrongConstant")
    private void setweb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过js打开新的窗口
        webSettings.setUseWideViewPort(true);//将图片调整到适合webView的大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 缩放至屏幕的大小
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);//支持js
        // File access stays switched on together with JavaScript, so pages loaded in this view can
        // read file URLs.
        webSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        webSettings.setBuiltInZoomControls(true); //设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The client keeps every link inside this WebView and offers a way out to an external
        // browser when the main page fails to load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                view.loadUrl(url);
                // Returning true tells the WebView the app handled the URL itself, after it has
                // already been loaded in place.
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Failed sub-resources such as images are ignored. Only a failed main document
                // shows the fallback text view.
                if (request.isForMainFrame()) {
                    textView.setVisibility(View.VISIBLE);
                    // The listener is set again on each main-frame error. Tapping the view opens
                    // the same detail URL in a browser the user picks.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "locationAddress", "")).equals("全国")) {
                                openBrowser(context, "https://bids.example/api-web/app/server/tender/v2.0.0/tenderHighlightById.do?id=" + topicId + "&title=" + searchTitle);
                            } else {
                                openBrowser(context, "https://bids.example/api-web/app/server/tender/v2.0.0/tenderHighlightById.do?id=" + topicId + "&title=" + searchTitle);
                            }

                        }
                    });
                }
            }
        });
        //获取网页加载的进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The page stays hidden while it loads. At 100 the bar is removed and the page
                // shown, so the user never sees a half-drawn page.
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    pg.setVisibility(View.VISIBLE);
                    pg.setProgress(newProgress);
                    webView.setVisibility(View.GONE);
                }
            }
        });
        // Downloads started by the page, such as attachments, are sent to FileDisplayActivity with
        // the URL and a display title instead of the system downloader.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                FileDisplayActivity.actionStart(context, url, "招标管家");
            }
        });
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(this, "locationAddress", "")).equals("全国")) {
            webView.loadUrl("https://bids.example/api-web/app/server/tender/v2.0.0/tenderHighlightById.do?id=" + topicId + "&title=" + searchTitle);
        } else {
            webView.loadUrl("https://bids.example/api-web/app/server/tender/v2.0.0/tenderHighlightById.do?id=" + topicId + "&title=" + searchTitle);
        }

    }

    /**
     * 调用系统浏览器打开网页
     */
    public static void openBrowser(Context context, String url) {
        // Builds an ACTION_VIEW Intent for the URL and asks the user to choose an app.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // resolveActivity returns null when no installed app can view the URI. Checking first
        // avoids the ActivityNotFoundException that startActivity would throw, and a toast is
        // shown instead.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // 启动浏览器
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }

    }

    //重写onKeyDown，当浏览网页，WebView可以后退时执行后退操作。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while the WebView has history. Otherwise the default handling
        // runs, which calls onBackPressed; canGoBack is then false there as well, so the Activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //改写物理按键——返回的逻辑
    @Override
    public void onBackPressed() {
        // Also reached from the on-screen back button through onClick, so that button steps back
        // through pages just as the hardware key does.
        if (webView.canGoBack()) {
            webView.goBack();//返回上一页面
        } else {
            finish();
        }
    }

    /**
     * Set in onCreate from getIntent(). The intent variables declared inside the network callbacks
     * are separate locals that shadow it.
     */
    private Intent intent;

    /**
     * Dispatches the header buttons: back navigation, opening the share sheet, and the follow
     * toggle with its login and membership checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotdetails_back:
                onBackPressed();
                break;
            case R.id.hotdetails_share:
                // The slide-in animation runs on the popup's inner layout before the popup is
                // attached at the bottom of parentView.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(
                        this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.hotdetails_collect:
                // Only a stored loginType of "1", "2" or "3" counts as logged in. Any other value,
                // including none, sends the user to LoginActivity.
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("1")
                        || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("2")
                        || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("3")) {
                    // A state of "0" or "2" may toggle the follow directly. Any other state gets a
                    // dialog whose confirm button opens VipActivity.
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0")
                            || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        // Whether to add or remove depends on isCollection. Until a later
                        // getFocusType reply changes that field, repeated taps send the same
                        // request again.
                        if (isCollection.equals("0")) {
                            getAddFocus();
                        } else {
                            getCancelFocus();
                        }
                    } else {
                        if (isCollection.equals("0")) {
                            // The dialog is shown before its content view is set, because the
                            // AlertDialog window takes the custom layout only after show().
                            dialog_huiyuan = new AlertDialog.Builder(context).create();
                            dialog_huiyuan.show();
                            dialog_huiyuan.getWindow().setContentView(R.layout.state_dialog);
                            // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout use
                            // the soft keyboard, and the transparent background leaves only the
                            // layout's own shape visible.
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉自带背景颜色
                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_huiyuan.dismiss();
                                }
                            });
                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, VipActivity.class));
                                    dialog_huiyuan.dismiss();
                                }
                            });
                        } else {
                            // Same flow as above but with huiyuan_quxiao_dialog, used when the
                            // tender is currently followed. Confirm still leads to VipActivity.
                            dialog_huiyuan = new AlertDialog.Builder(context).create();
                            dialog_huiyuan.show();
                            dialog_huiyuan.getWindow().setContentView(R.layout.huiyuan_quxiao_dialog);
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//去掉自带背景颜色
                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_huiyuan.dismiss();
                                }
                            });
                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.startActivity(new Intent(context, VipActivity.class));
                                    dialog_huiyuan.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Body for the follow-status query: only the stored userId and topicId.
     */
    public ParamBean getParam() {
        ParamBean params = new ParamBean();
        params.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        params.setTopicId(topicId);
        return params;
    }

    /**
     * Asks the server whether this user follows this tender. The reply's "obj" value becomes
     * isCollection and sets the star.
     */
    private void getFocusType() {
        ZhuTiBean bean = new ZhuTiBean();
        // Every request sends the same envelope: device, app, user and location info from
        // EssentialUtils, plus the call-specific ParamBean in reqParams.
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/collection/v2.0.0/selectCollectionOne.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        // onSuccess handles only the parsed body. onError, onCancelled and onFinished are empty,
        // so a failed request leaves the icon and isCollection unchanged.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    String str = ToStrUtil.Method(map.get("obj"));
                    // Any "obj" value other than "0" counts as followed. For example, a reply
                    // whose obj is "1" stores "1" in isCollection and shows icon_sc_y.
                    if (str.equals("0")) {
                        isCollection = ToStrUtil.Method(map.get("obj"));
                        collect.setBackgroundResource(R.mipmap.icon_sc_l);
                    } else {
                        isCollection = ToStrUtil.Method(map.get("obj"));
                        collect.setBackgroundResource(R.mipmap.icon_sc_y);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Body for saving a follow: identity plus the tender's title, publish date field, area (sent
     * as province) and type, all taken from the Intent.
     */
    public ParamBean getParam1() {
        ParamBean params = new ParamBean();
        params.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        params.setTopicId(topicId);
        params.setTitle(title);
        params.setFbrq(fbrq);
        params.setProvince(area);
        params.setZbtype(zbtype);
        return params;
    }

    /**
     * Saves the follow on the server. Success is judged only by the reply's "success" key being
     * the string "true".
     */
    private void getAddFocus() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam1());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/collection/v2.0.0/" + "saveCollection.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("success")).equals("true")) {
                        ToastUtil.showToast(context, "关注成功");
                        // The icon changes at once, but isCollection is not changed here. It is
                        // updated only when the getFocusType call a few lines below returns.
                        collect.setBackgroundResource(R.mipmap.icon_sc_y);
                        Intent intent = new Intent();
                        // Announces the change through a broadcast with the action
                        // com.receiver.broadcast, so that registered receivers can refresh their
                        // data.
                        intent.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent);
                        getFocusType();
                    } else {
                        ToastUtil.showToast(context, "关注失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Body for removing a follow: only userId and topicId are needed.
     */
    public ParamBean getParam2() {
        ParamBean params = new ParamBean();
        params.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        params.setTopicId(topicId);
        return params;
    }

    /**
     * Removes the follow on the server and, on success, tells other screens and re-reads the state
     * in the same way as getAddFocus.
     */
    private void getCancelFocus() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam2());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/collection/v2.0.0/" + "deleteCollection.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("success")).equals("true")) {
                        ToastUtil.showToast(context, "取消关注成功");
                        Intent intent = new Intent();
                        intent.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent);
                        // getFocusType only starts an asynchronous request here. The icon set on
                        // the next line shows first, and the reply may replace it later.
                        getFocusType();
                        collect.setBackgroundResource(R.mipmap.icon_sc_l);
                    } else {
                        ToastUtil.showToast(context, "取消关注失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the same fields as getParam1 and is used as the body of the view-log request.
     */
    public ParamBean getParam3() {
        ParamBean params = new ParamBean();
        params.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        params.setTopicId(topicId);
        params.setTitle(title);
        params.setFbrq(fbrq);
        params.setProvince(area);
        params.setZbtype(zbtype);
        return params;
    }

    /**
     * Posts a view record for this tender. The reply is only logged and failures are ignored, so
     * nothing on the screen depends on it.
     */
    private void getAddFoot() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam3());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/browseLog/v2.0.0/" + "saveBrowseLog.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the bottom share sheet once. Its four targets each share a web card for this tender
     * through Umeng with the title, the logo as thumbnail and a fixed description.
     */
    public void showpop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.fenxiang_popupwindow, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.fenxiang_popup);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);   // 设置PopupWindow的窗口的宽度
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);  // 设置PopupWindow的窗口的高度
        // A non-null background combined with focusable and outside-touchable lets a touch outside
        // the popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout relativeLayout_parent = (RelativeLayout) view.findViewById(R.id.fenxiang_parent);
        RelativeLayout fenxiang_qq = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_qq);
        RelativeLayout fenxiang_qqzone = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_qqzone);
        RelativeLayout fenxiang_weixin = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_weixin);
        RelativeLayout fenxiang_pengyouquqn = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_pengyouquan);

        // Tapping the dimmed parent area closes the sheet and clears the slide-in animation
        // started in onClick.
        relativeLayout_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        fenxiang_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UMImage image = new UMImage(SearchCompanyDetailsActivity.this, R.mipmap.logo_zhijiao);
                // The QQ and Qzone links carry only the tender id.
                String target_url = "https://bids.example/api-web/app/server/tender/v2.0.0/" + "tenderShare.do?id=" + topicId;
                UMWeb web = new UMWeb(target_url);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription("招标信息详情");
                new ShareAction(SearchCompanyDetailsActivity.this).setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(image)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
            }
        });
        fenxiang_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(SearchCompanyDetailsActivity.this, R.mipmap.logo_zhijiao);
                String target_url = "https://bids.example/api-web/app/server/tender/v2.0.0/" + "tenderShare.do?id=" + topicId;
                UMWeb web = new UMWeb(target_url);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription("招标信息详情");
                new ShareAction(SearchCompanyDetailsActivity.this).setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(image)
                        .withMedia(web)
                        .setCallback(umShareListener).share();

            }
        });
        fenxiang_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(SearchCompanyDetailsActivity.this, R.mipmap.logo_zhijiao);
                // The WeChat and Moments links also append appVersion from the stored VersionName,
                // which is empty when that preference is unset.
                String target_url = "https://bids.example/api-web/app/server/tender/v2.0.0/" + "tenderShare.do?id=" + topicId + "&appVersion=" + ToStrUtil.Method(PreferenceUtils.getPrefString(context, "VersionName", ""));
                UMWeb web = new UMWeb(target_url);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription("招标信息详情");
                new ShareAction(SearchCompanyDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(image)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
            }
        });
        fenxiang_pengyouquqn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMImage image = new UMImage(SearchCompanyDetailsActivity.this, R.mipmap.logo_zhijiao);
                String target_url = "https://bids.example/api-web/app/server/tender/v2.0.0/" + "tenderShare.do?id=" + topicId + "&appVersion=" + ToStrUtil.Method(PreferenceUtils.getPrefString(context, "VersionName", ""));
                UMWeb web = new UMWeb(target_url);
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription("招标信息详情");
                new ShareAction(SearchCompanyDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(image)
                        .withMedia(web)
                        .setCallback(umShareListener).share();
            }
        });
    }

    /**
     * A field initialiser, so it already exists when the share buttons pass it to ShareAction.
     * Result, error and cancel all close the sheet, so it never stays open after a share attempt.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            pop.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            pop.dismiss();
            // The throwable is checked for null before its message is logged.
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SearchCompanyDetailsActivity.this, " 分享取消", Toast.LENGTH_SHORT).show();
            pop.dismiss();
        }
    };

    /**
     * Forwards results from the platforms' own screens to Umeng, which needs them to finish share
     * and auth flows and then call umShareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics and JPush pause and resume together with the WebView, keeping their
        // session tracking in step with the Activity's visible lifetime.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        webView.onPause();
        // Only ever set to false, on each pause. onResume does not change it back.
        webView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
