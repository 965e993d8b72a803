/*
 * Shows one tender's detail page in an embedded X5 WebView and adds favourite, share and logging
 * calls to the server around it. onCreate reads the tender fields from the launching Intent, wires
 * the views, loads the page and builds the share popup. It then fires the footprint,
 * favourite-status and detail-view requests. Every server call follows one pattern: a ZhuTiBean is
 * filled with device, app, user and area info from EssentialUtils plus a ParamBean from one of the
 * getParam methods. It is serialised with fastjson and posted as JSON through xUtils. The shared
 * isCollection string drives the favourite icon and decides whether a tap adds or removes, and
 * shareWay carries the chosen share target to the share log.
 */
package com.zt.callforbids.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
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
import com.zt.callforbids.utils.SystemUtil;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.vip.VipActivity;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnClickListener so the back, share and favourite buttons wired in init all route
 * through the single onClick switch below.
 */
public class HotDetaActivity extends Activity implements View.OnClickListener {
    private WebView webView;
    private TextView collect;
    private ProgressBar pg;
    /**
     * Holds the activity itself, so the anonymous listeners and HTTP callbacks can pass a Context
     * without writing HotDetaActivity.this.
     */
    private Context context = this;
    private LinearLayout ll_popup;
    /**
     * Built once by showpop during onCreate. The share button and every share callback show or
     * dismiss this same instance, so it must exist before any click arrives.
     */
    private PopupWindow pop = null;
    /**
     * Root of the inflated layout, kept because the share popup is anchored to it at the bottom of
     * the screen.
     */
    private View parentView;
    /**
     * Reassigned to a fresh dialog on every tap that shows one. The buttons inside dismiss
     * whatever instance the field holds at that moment.
     */
    private AlertDialog dialog_huiyuan = null;
    private AlertDialog dialog_quanxian = null;

    /**
     * Favourite state as a string: "0" means not favourited and any other value means favourited.
     * It is seeded from the Intent and later overwritten by getFocusType with the server's obj
     * value.
     */
    private String isCollection;
    /**
     * Tender id used in the page URL, the share links and every request body.
     */
    private String topicId;
    private String fbrq;
    private String area;
    private String title;
    private String zbtype;
    /**
     * Set by the QQ and WeChat share buttons before sharing and read by getParam4 after a
     * successful share. The QQ zone button does not set it, so a share from there reads whatever
     * an earlier share left, or null.
     */
    private String shareWay;
    /**
     * Retry label below the page. It stays hidden until the main frame fails to load.
     */
    private TextView textView;
    private Intent intent;
    private TbsReaderView tbsReaderView;
    /**
     * Callback required by the TbsReaderView constructor. Its body is empty, so reader actions are
     * ignored.
     */
    TbsReaderView.ReaderCallback readerCallback = new TbsReaderView.ReaderCallback() {
        @Override
        public void onCallBackAction(Integer integer, Object o, Object o1) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because window features cannot be
        // requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        /**
         * 设置沉浸式状态栏
         */
        if (Build.VERSION.SDK_INT >= 19) {
            // Translucent status bars exist from API 19. The tint manager then paints a red view
            // behind the status bar, so page content under it does not show through.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        // Inflated by hand rather than passing a layout id, so the same root view can later anchor
        // the share popup.
        parentView = getLayoutInflater().inflate(R.layout.activity_hotdetails, null);
        setContentView(parentView);

        // init must run before the Intent fields are read and the icon is set, because it assigns
        // collect, webView and the other views used below.
        init();//初始化
        intent = getIntent();
        // Each extra passes through ToStrUtil.Method before use, and the equals checks below are
        // called directly on the results.
        topicId = ToStrUtil.Method(intent.getStringExtra("topicId"));
        title = ToStrUtil.Method(intent.getStringExtra("title"));
        isCollection = ToStrUtil.Method(intent.getStringExtra("isCollection"));
        fbrq = ToStrUtil.Method(intent.getStringExtra("fbrq"));
        area = ToStrUtil.Method(intent.getStringExtra("area"));
        zbtype = ToStrUtil.Method(intent.getStringExtra("zbtype"));
        //isCollection = 0时，显示未收藏图标
        if (isCollection.equals("0")) {
            // The icon from the caller's value is only a first guess. For a logged-in user,
            // getFocusType replaces it once the server answers.
            collect.setBackgroundResource(R.mipmap.icon_sc_l);
        } else {
            collect.setBackgroundResource(R.mipmap.icon_sc_y);
        }

        // setweb needs topicId, so it must follow the Intent reads. showpop must run before any
        // share tap, because onClick uses pop and ll_popup.
        setweb();//初始化web
        showpop();//初始化分享
        // The footprint is posted on every visit, logged in or not, with whatever userId is stored
        // (empty when there is none).
        getAddFoot();//足迹
        // With no stored userId, the icon is forced to the unfavourited state whatever the Intent
        // said, and no status query is sent.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "userId", "")).equals("")) {
            collect.setBackgroundResource(R.mipmap.icon_sc_l);
        } else {
            getFocusType();//查询收藏详情
        }
        // Passes the saved state to UMShareAPI so it can fetch an auth result tied to that state.
        // All four listener callbacks are empty, so every outcome is ignored.
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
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
        // Logs the detail view as a bidDetail action each time this screen is created.
        getBehavior1();
    }

    //设置透明状态栏
    private void setTranslucentStatus(boolean on) {
        // Toggles only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags alone.
        // For example, flags 0x0 with on=true become 0x04000000, and on=false clears just that bit
        // again.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed attributes take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    //初始化
    private void init() {
        // Back, share and favourite all use this activity's onClick. The next-page label gets its
        // own listener only after a load error.
        findViewById(R.id.hotdetails_back).setOnClickListener(this);
        findViewById(R.id.hotdetails_share).setOnClickListener(this);
        collect = (TextView) findViewById(R.id.hotdetails_collect);
        collect.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.hotdetails_next);
        webView = (WebView) findViewById(R.id.hotdetails_webview);
        pg = (ProgressBar) findViewById(R.id.progressBar);
        // Creates the TBS reader view and adds it to the web view as a child filling its full
        // width and height.
        tbsReaderView = new TbsReaderView(this, readerCallback);
        webView.addView(tbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    //初始化web
    @SuppressLint("WrongConstant")
    private void setweb() {
        // Fits the page to the screen width: wide viewport plus overview mode zooms out to show
        // the whole page, and SINGLE_COLUMN reflows text. Pinch zoom stays on while the on-screen
        // zoom buttons are hidden.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 不显示缩放控件
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            // 跳转链接时强制在当前webview中加载
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows is loaded again in this same view. Returning true
                // tells the WebView the URL was handled, so history grows inside this screen and
                // the back key can walk it.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself shows the retry label. Failed images or
                // scripts inside a page that did load leave it hidden.
                if (request.isForMainFrame()) {
                    textView.setVisibility(View.VISIBLE);
                    // Tapping the label does not retry in place. It hands the tender URL, without
                    // the device and user query fields, to an external browser through
                    // openBrowser.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "locationAddress", "")).equals("全国")) {
                                openBrowser(context, "https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderById.do?" + "id=" + topicId);
                            } else {
                                openBrowser(context, "https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderById.do?" + "id=" + topicId);
                            }
                        }
                    });
                }
            }
        });
        // The page is hidden while loading and shown only at 100, so the user sees the progress
        // bar instead of a partly drawn page. For example, progress 40 shows the bar at 40 and
        // keeps the web view GONE.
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
        // Attachments are not downloaded by the web view. Their URL is passed to
        // FileDisplayActivity.actionStart along with the activity context and a fixed title
        // string.
        webView.setDownloadListener(new DownloadListener() {//监听附件下载
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                FileDisplayActivity.actionStart(context, url, "招标管家");
            }
        });

        // The detail URL carries the tender id, app version, client type, device model, device id,
        // user id and area as query fields. When the stored location equals the nationwide value,
        // userArea is left empty. Otherwise the stored location is appended as is: a stored area X
        // gives userArea=X.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(this, "locationAddress", "")).equals("全国")) {
            webView.loadUrl("https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderById.do?" + "id=" + topicId + "&appVersion=" + "2.0.1" + "&clientType=" + "Android" + "&appDeviceType=" + SystemUtil.getSystemModel() +
                    "&userDeviceId=" + SystemUtil.getImei(context) + "&interfaceUrl=" + "/app/server/tender/v2.0.0/tenderById.do" + "&userLoginId=" + PreferenceUtils.getPrefString(this, "userId", "") + "&userArea=");
        } else {
            webView.loadUrl("https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderById.do?" + "id=" + topicId + "&appVersion=" + "2.0.1" + "&clientType=" + "Android" + "&appDeviceType=" + SystemUtil.getSystemModel() +
                    "&userDeviceId=" + SystemUtil.getImei(context) + "&interfaceUrl=" + "/app/server/tender/v2.0.0/tenderById.do" + "&userLoginId=" + PreferenceUtils.getPrefString(this, "userId", "") + "&userArea=" + PreferenceUtils.getPrefString(this, "locationAddress", ""));
        }
    }

    /**
     * Static, so any Context can use it. resolveActivity first checks that some app handles
     * ACTION_VIEW for the URI, because startActivity would throw ActivityNotFoundException if none
     * did. In that case a toast is shown instead. createChooser makes the system ask which browser
     * to use each time.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // 设置intent的data属性。
        intent.setData(Uri.parse(url));
        // 有可处理的程序时，让用户选择浏览器打开该网址
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            // Uses the application context for the toast, so it does not depend on the calling
            // context staying alive.
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置回退
     * 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first, and returning true consumes the key so the activity
        // stays open. Only when there is no history does the key reach the default handling, which
        // ends in onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //goBack()表示返回webView的上一页面
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Also called by the on-screen back button, so it repeats the history check for taps that
        // do not come through onKeyDown.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.hotdetails_back://返回键
                onBackPressed();
                break;
            case R.id.hotdetails_collect://收藏
                // Favouriting needs a stored loginType of "1", "2" or "3". Any other value,
                // including none at all, opens LoginActivity instead.
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("3")) {
                    // A state of "0" or "2" allows the add or remove call. Any other state shows a
                    // membership dialog whose confirm button opens VipActivity. isCollection picks
                    // the layout: state_dialog when not yet favourited, huiyuan_quxiao_dialog when
                    // already favourited.
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        // isCollection "0" means this tap adds the favourite, and any other value
                        // removes it. The field changes only when getFocusType's reply arrives.
                        if (isCollection.equals("0")) {
                            getAddFocus();
                        } else {
                            getCancelFocus();
                        }
                    } else {
                        if (isCollection.equals("0")) {
                            dialog_huiyuan = new AlertDialog.Builder(context).create();
                            // show() comes before setContentView on the window, because an
                            // AlertDialog builds its window content when first shown and would
                            // replace a layout set earlier.
                            dialog_huiyuan.show();
                            dialog_huiyuan.getWindow().setContentView(R.layout.state_dialog);
                            // Clearing FLAG_ALT_FOCUSABLE_IM lets views in the custom layout bring
                            // up the soft keyboard.
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            // A transparent background means only the custom layout's own shape
                            // shows, not the default dialog frame.
                            dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                            dialog_huiyuan = new AlertDialog.Builder(context).create();
                            dialog_huiyuan.show();
                            dialog_huiyuan.getWindow().setContentView(R.layout.huiyuan_quxiao_dialog);
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.hotdetails_share://分享
                // The slide-in animation runs on the inner panel, while the popup itself is shown
                // at the bottom of the root view.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 查询收藏详情接口
     */

    public ParamBean getParam() {
        // Body for the status query: only the stored userId and this tender's id.
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setTopicId(topicId);
        return paramBean;
    }

    /**
     * Asks the server whether this user has favourited this tender and stores the reply's obj
     * field in isCollection. Later taps on the icon then choose add or remove from the server's
     * answer. Called from onCreate for logged-in users, and again after each successful add or
     * remove.
     */
    private void getFocusType() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam());
        // fastjson serialises the whole ZhuTiBean. setAsJsonContent sends it as a JSON body rather
        // than as form fields.
        String requestBody = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/collection/v2.0.0/selectCollectionOne.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(requestBody);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, String> stringMap = GjsonUtil.toMap(result);
                    // obj "0" shows the empty icon, and any other value shows the filled one. The
                    // reply is read as a flat string map, so {"obj":"1"} sets isCollection to "1"
                    // and the filled icon.
                    if (ToStrUtil.Method(stringMap.get("obj")).equals("0")) {
                        isCollection = ToStrUtil.Method(stringMap.get("obj"));
                        collect.setBackgroundResource(R.mipmap.icon_sc_l);
                    } else {
                        isCollection = ToStrUtil.Method(stringMap.get("obj"));
                        collect.setBackgroundResource(R.mipmap.icon_sc_y);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors, cancels and the finish event are ignored. A failed query therefore
            // leaves the Intent's initial state on screen.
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
     * 收藏接口
     */

    public ParamBean getParam1() {
        // Favourite body. Besides the two ids, it carries title, fbrq, area (sent as province) and
        // zbtype, all taken from the Intent.
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setTopicId(topicId);
        paramBean.setTitle(title);
        paramBean.setFbrq(fbrq);
        paramBean.setProvince(area);
        paramBean.setZbtype(zbtype);
        return paramBean;
    }

    /**
     * Saves the favourite. On a success value of "true" it shows the filled icon and broadcasts
     * com.receiver.broadcast. It then re-queries the status, so isCollection follows the server
     * rather than being set here.
     */
    private void getAddFocus() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam1());
        String requestBody = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/collection/v2.0.0/saveCollection.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(requestBody);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, String> stringMap = GjsonUtil.toMap(result);
                    // Only the literal string "true" in success counts as success. Any other value
                    // shows the failure toast and leaves the icon as it was.
                    if (ToStrUtil.Method(stringMap.get("success")).equals("true")) {
                        ToastUtil.showToast(context, "关注成功");
                        collect.setBackgroundResource(R.mipmap.icon_sc_y);
                        Intent intent = new Intent();
                        // An implicit broadcast with no extras, so receivers get only the action.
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
     * 取消收藏接口
     */

    public ParamBean getParam2() {
        // The removal body has the same two fields as the status query in getParam.
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setTopicId(topicId);
        return paramBean;
    }

    /**
     * Removes the favourite. On success it broadcasts the same action as getAddFocus and
     * re-queries the status. The empty icon is set right after the query is sent, and the query's
     * reply sets the icon again when it arrives.
     */
    private void getCancelFocus() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam2());
        String requestBody = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/collection/v2.0.0/deleteCollection.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(requestBody);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, String> stringMap = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(stringMap.get("success")).equals("true")) {
                        ToastUtil.showToast(context, "取消关注成功");

                        Intent intent = new Intent();
                        intent.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent);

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
     * 足迹
     */

    public ParamBean getParam3() {
        // The footprint body has the same fields as the favourite body built in getParam1.
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setTopicId(topicId);
        paramBean.setTitle(title);
        paramBean.setFbrq(fbrq);
        paramBean.setProvince(area);
        paramBean.setZbtype(zbtype);
        return paramBean;
    }

    /**
     * Records a browse footprint for this tender. The reply is only logged and failures are
     * ignored, so the page behaves the same whether or not this call succeeds.
     */
    private void getAddFoot() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam3());
        String requestBody = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/browseLog/v2.0.0/saveBrowseLog.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(requestBody);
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
     * 分享
     */
    public void showpop() {
        // Builds the share popup once. A background drawable, focusable and outside-touchable
        // together let a touch outside the popup, or the back key, dismiss it. A tap on the
        // fenxiang_parent view also dismisses it and clears the panel's animation.
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.fenxiang_popupwindow, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.fenxiang_popup);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // On older platform versions a PopupWindow closes on outside touches only when it has a
        // background, so an empty drawable is set.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.fenxiang_parent);//点击区域以外消失

        RelativeLayout qq = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_qq);//QQ
        RelativeLayout qqzone = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_qqzone);//QQ空间
        RelativeLayout weixin = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_weixin);//微信
        RelativeLayout pengyouquan = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_pengyouquan);//朋友圈
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // Sharing to QQ needs both storage permissions already granted. Without them, a dialog
        // offers to open this app's system settings page instead of asking for the permissions at
        // runtime. shareWay "1" makes a successful share log as QQ.
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    shareWay = "1";
                    UMImage image;
                    // The logo serves as both a standalone image and the link thumbnail. The link
                    // title is fixed, and the tender title becomes the description.
                    image = new UMImage(HotDetaActivity.this, R.mipmap.logo_zhijiao);

                    // The share link is built from topicId alone.
                    UMWeb web = new UMWeb("https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderShare.do?" + "id=" + topicId);
                    web.setTitle("招标管家招投标信息订阅查询");//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(title);//描述

                    new ShareAction(HotDetaActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(image)
                            .withMedia(web).setCallback(umShareListener).share();
                } else {
                    dialog_quanxian = new AlertDialog.Builder(context).create();
                    dialog_quanxian.show();
                    dialog_quanxian.getWindow().setContentView(R.layout.activity_share_quanxian);
                    dialog_quanxian.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_quanxian.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_quanxian.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_quanxian.dismiss();
                        }
                    });
                    dialog_quanxian.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // Uri.fromParts with the package scheme points
                            // ACTION_APPLICATION_DETAILS_SETTINGS at this app's own settings page.
                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog_quanxian.dismiss();
                        }
                    });
                }
            }
        });
        // Same permission check, dialog and link as the QQ button, but with the QZONE platform. It
        // does not set shareWay, so getParam4 reads the value an earlier share left, or falls to
        // its last branch when none has run.
        qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    UMImage image;
                    image = new UMImage(HotDetaActivity.this, R.mipmap.logo_zhijiao);

                    UMWeb web = new UMWeb("https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderShare.do?" + "id=" + topicId);
                    web.setTitle("招标管家招投标信息订阅查询");//标题
                    web.setThumb(image);  //缩略图
                    web.setDescription(title);//描述

                    new ShareAction(HotDetaActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(image)
                            .withMedia(web).setCallback(umShareListener).share();
                } else {
                    dialog_quanxian = new AlertDialog.Builder(context).create();
                    dialog_quanxian.show();
                    dialog_quanxian.getWindow().setContentView(R.layout.activity_share_quanxian);
                    dialog_quanxian.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_quanxian.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_quanxian.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_quanxian.dismiss();
                        }
                    });
                    dialog_quanxian.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                            dialog_quanxian.dismiss();
                        }
                    });
                }
            }
        });
        // WeChat sharing skips the storage check. Its link also appends the stored VersionName as
        // appVersion, so a stored 1.0 gives a link ending in appVersion=1.0. shareWay "2" makes
        // the share log read WechatSession.
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWay = "2";
                UMImage image;
                image = new UMImage(HotDetaActivity.this, R.mipmap.logo_zhijiao);


                UMWeb web = new UMWeb("https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderShare.do?" + "id=" + topicId + "&appVersion=" + ToStrUtil.Method(PreferenceUtils.getPrefString(context, "VersionName", "")));
                web.setTitle("招标管家招投标信息订阅查询");//标题
                web.setThumb(image);  //缩略图
                web.setDescription(title);//描述

                new ShareAction(HotDetaActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(image)
                        .withMedia(web).setCallback(umShareListener).share();
            }
        });
        // Timeline variant of the WeChat share, with the same link. shareWay "3" falls to the last
        // branch of getParam4.
        pengyouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWay = "3";
                UMImage image;
                image = new UMImage(HotDetaActivity.this, R.mipmap.logo_zhijiao);


                UMWeb web = new UMWeb("https://bids.example" + "/api-web/app/server/tender/v2.0.0/tenderShare.do?" + "id=" + topicId + "&appVersion=" + ToStrUtil.Method(PreferenceUtils.getPrefString(context, "VersionName", "")));
                web.setTitle("招标管家招投标信息订阅查询");//标题
                web.setThumb(image);  //缩略图
                web.setDescription(title);//描述

                new ShareAction(HotDetaActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
                        .withMedia(web).setCallback(umShareListener).share();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the apps the share SDK opened, so UMShareAPI can finish the
        // pending share or auth and report it to its listeners.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    //分享回调
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        // Only a successful share is logged, through getBehavior. Every outcome closes the popup,
        // and a cancel also shows a toast.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            pop.dismiss();
            getBehavior();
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
            Toast.makeText(HotDetaActivity.this, " 分享取消", Toast.LENGTH_SHORT).show();
            pop.dismiss();
        }
    };

    /**
     * 接口请求参数
     */
    public ParamBean getParam4() {
        // Share log body: action share, the share endpoint, the tender id and the fixed share
        // title. shareWay "1" maps to QQ and "2" to WechatSession; any other value, including "3"
        // and null, maps to WechatTimeLine.
        ParamBean paramBean = new ParamBean();
        paramBean.setAction("share");
        paramBean.setInterfaceUrl("https://bids.example/api-web/app/server/tender/v2.0.0/tenderShare.do?");
        paramBean.setShareId(topicId);
        paramBean.setShareTitle("招标管家招投标信息订阅查询");
        if ("1".equals(shareWay)) {
            paramBean.setShareWay("QQ");
        } else if ("2".equals(shareWay)) {
            paramBean.setShareWay("WechatSession");
        } else {
            paramBean.setShareWay("WechatTimeLine");
        }
        return paramBean;
    }

    //分享行为记录
    private void getBehavior() {
        // Posts the share action to the action-log endpoint. It is called only from
        // umShareListener.onResult, and its reply is just logged.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam4());
        String requestBody = JSON.toJSONString(zhuTiBean);
        final RequestParams params = new RequestParams("https://bids.example/api-web/app/server/log/actionLog.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(requestBody);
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
     * 接口请求参数
     */
    public ParamBean getParam5() {
        // Detail-view log body: action bidDetail, the tender id as bidId and the fixed share title
        // as bidTitle.
        ParamBean paramBean = new ParamBean();
        paramBean.setAction("bidDetail");
        paramBean.setInterfaceUrl("https://bids.example/api-web/app/server/tender/v2.0.0/tenderShare.do?");
        paramBean.setBidId(topicId);
        paramBean.setBidTitle("招标管家招投标信息订阅查询");
        return paramBean;
    }

    /**
     * 查看标讯详情记录
     */
    private void getBehavior1() {
        // Posts the bidDetail action to the same action-log endpoint as getBehavior, once per
        // onCreate. No part of the reply is used beyond the log line.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam5());
        String requestBody = JSON.toJSONString(zhuTiBean);
        final RequestParams params = new RequestParams("https://bids.example/api-web/app/server/log/actionLog.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(requestBody);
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

    @Override
    public void onPause() {
        // Pauses the analytics session, the push service and the web view together with the
        // activity. onResume resumes the same three in the same order.
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        webView.onPause();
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
        // Releases the web view before the activity's own teardown in super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
