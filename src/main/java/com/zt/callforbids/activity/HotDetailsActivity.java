/*
 * Shows one tender item in a WebView and lets the user collect it, un-collect it, and share it
 * through a bottom popup. onCreate reads the item's fields from the launching Intent, builds the
 * page URL from them, records a browse log, and asks the server whether the item is already
 * collected. The isCollection string holds that state: the Intent sets it first, and the server
 * response overwrites it later. The collect button reads isCollection to choose between the add
 * and cancel requests. After either request succeeds, getFocusType runs again to refresh
 * isCollection.
 */
package com.zt.callforbids.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zt.callforbids.R;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.SystemUtil;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.vip.MyVipActivity;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles its own three header buttons through onClick, keyed on the clicked view id.
 */
public class HotDetailsActivity extends Activity implements OnClickListener {

    /**
     * Set at construction to the activity itself; it serves as the Context for preferences,
     * toasts, dialogs and broadcasts.
     */
    private Context context = this;
    private WebView webView;
    private Intent intent;
    private ProgressBar pg;

    private String topicId;
    private String tableName;
    private String title;
    /**
     * "0" means not collected, and any other value means collected. It starts from the Intent
     * extra and is replaced by each successful getFocusType response.
     */
    private String isCollection;
    private String fbrq;
    private String area;
    private String zbtype;

    private TextView collect;

    /**
     * Built once in showpop, then shown by the share button and dismissed by the share listener
     * and the backdrop.
     */
    private PopupWindow pop = null;

    private LinearLayout ll_popup;
    /**
     * Kept as a field because the share popup is anchored to this root view in showAtLocation.
     */
    private View parentView;

    /**
     * Overwritten with a new dialog on every collect tap that needs one; the button listeners
     * dismiss whichever dialog the field holds at that moment.
     */
    private AlertDialog dialog_huiyuan = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so the translucent bar and its red
        // tint are applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        parentView = getLayoutInflater().inflate(R.layout.activity_hotdetails, null);

        setContentView(parentView);
        // Must run before the extras block, because the initial icon choice below already uses the
        // collect view that init looks up.
        init();
        intent = getIntent();

        // Every extra goes through ToStrUtil.Method before being stored. isCollection is compared
        // with "0" right after this block, and the other values are concatenated into URLs and
        // request bodies.
        topicId = ToStrUtil.Method(intent.getStringExtra("topicId"));
        tableName = ToStrUtil.Method(intent.getStringExtra("tableName"));
        title = ToStrUtil.Method(intent.getStringExtra("title"));
        isCollection = ToStrUtil.Method(intent.getStringExtra("isCollection"));
        fbrq = ToStrUtil.Method(intent.getStringExtra("fbrq"));
        area = ToStrUtil.Method(intent.getStringExtra("area"));
        zbtype = ToStrUtil.Method(intent.getStringExtra("zbtype"));


        // This is only a provisional icon from the caller's value. For a logged-in user,
        // getFocusType replaces it once the server answers.
        if (isCollection.equals("0")) {

            collect.setBackgroundResource(R.mipmap.icon_sc_l);
        } else {

            collect.setBackgroundResource(R.mipmap.icon_sc_y);
        }

        // Runs after the extras are read because the page URL embeds topicId and tableName.
        setweb();

        // Builds the popup up front, because the share click calls pop.showAtLocation and would
        // fail if pop were still null.
        showpop();
        // Posts a browse log record on every creation of this screen, whether or not a user is
        // logged in.
        getAddFoot();

        // With no stored userId the uncollected icon is forced and no server query is made.
        // Otherwise getFocusType fetches the real state.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "userId", "")).equals("")) {
            collect.setBackgroundResource(R.mipmap.icon_sc_l);

        } else {

            getFocusType();
        }
        // Hands savedInstanceState to the share SDK so it can restore an authorization result. All
        // four listener callbacks are empty.
        UMShareAPI.get(this).fetchAuthResultWithBundle(this, savedInstanceState, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });


    }


    /**
     * Sets or clears only the translucent-status bit in the window flags and keeps every other
     * flag. The code here calls it only with true.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            // Clears just that bit by masking with its complement, then writes the edited params
            // back to the window.
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    private void init() {
        findViewById(R.id.hotdetails_back).setOnClickListener(this);
        findViewById(R.id.hotdetails_share).setOnClickListener(this);
        collect = (TextView) findViewById(R.id.hotdetails_collect);
        collect.setOnClickListener(this);
        // The layout holds a com.tencent.smtt.sdk.WebView, and its getView() result is cast to
        // android.webkit.WebView. If getView returns any other type, init throws
        // ClassCastException. All later settings and loads go to that cast view.
        webView = (WebView) ((com.tencent.smtt.sdk.WebView) findViewById(R.id.hotdetails_webview)).getView();
        pg = (ProgressBar) findViewById(R.id.progressBar);
    }


    /**
     * Configures JavaScript, zoom, text size and layout, installs the navigation and progress
     * clients, and then loads the detail page for the current item.
     */
    @SuppressLint("WrongConstant")
    private void setweb() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(false);



        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);

        webSettings.setBuiltInZoomControls(true);

        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        // Forces the largest text size on top of the overview and zoom settings above.
        webSettings.setTextSize(WebSettings.TextSize.LARGEST);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Picks the default zoom from the screen density. High, xhigh and TV densities get FAR,
        // medium gets MEDIUM, and low gets CLOSE. Any other density falls to the else branch, so a
        // 480 dpi screen ends up with MEDIUM.
        int mDensity = metrics.densityDpi;

        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Every link the page follows is loaded back into this same view, and returning true tells
        // the WebView the load was handled here.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only when progress reaches exactly 100. Any smaller value
                // shows the bar again and updates it, so a new navigation brings it back.
                if (newProgress == 100) {
                    pg.setVisibility(View.GONE);
                } else {
                    pg.setVisibility(View.VISIBLE);
                    pg.setProgress(newProgress);
                }
            }
        });
        // setMixedContentMode exists from API 21; on older levels this setting is skipped.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Both branches build the same URL except for userArea. When the saved locationAddress
        // equals the literal 全国, userArea is sent empty; otherwise it carries the saved address.
        // The same rule is repeated in each request method below.
        if(ToStrUtil.Method(PreferenceUtils.getPrefString(HotDetailsActivity.this, "locationAddress", "")).equals("全国")) {
            webView.loadUrl("https://tender.example/tender-web/app/server/tender/v1.2.8/tenderById.do?" + "id=" + topicId + "&tablename=" + tableName + "&userDeviceId=" + SystemUtil.getImei(this) + "&appVersion=" + ToStrUtil.Method(PreferenceUtils.getPrefString(this, "VersionName", ""))
                    + "&clientType=Android&appDeviceType=" + SystemUtil.getSystemModel() + "&interfaceUrl=/app/server/tender/v1.2.8/tenderById.do&userLoginId=" + PreferenceUtils.getPrefString(this, "userId", "") + "&userArea=");
        }else{

            webView.loadUrl("https://tender.example/tender-web/app/server/tender/v1.2.8/tenderById.do?" + "id=" + topicId + "&tablename=" + tableName + "&userDeviceId=" + SystemUtil.getImei(this) + "&appVersion=" + ToStrUtil.Method(PreferenceUtils.getPrefString(this, "VersionName", ""))
                    + "&clientType=Android&appDeviceType=" + SystemUtil.getSystemModel() + "&interfaceUrl=/app/server/tender/v1.2.8/tenderById.do&userLoginId=" + PreferenceUtils.getPrefString(this, "userId", "") + "&userArea=" + PreferenceUtils.getPrefString(this, "locationAddress", ""));

        }

    }


    /**
     * Back first walks the WebView's own history. The key reaches the default handler, which
     * leaves the activity, only when the page has nothing to go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hotdetails_back:
                finish();
                break;
            case R.id.hotdetails_collect:
                // A stored loginType other than "1", "2" or "3" counts as logged out and opens
                // LoginActivity instead of changing the collection.
                if (!ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("1")&&!ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("2")&&!ToStrUtil.Method(PreferenceUtils.getPrefString(context, "loginType", "")).equals("3")) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // State "0" or "2" may toggle the collection directly; any other state gets the membership dialog
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state","")).equals("0")||ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state","")).equals("2")) {
                        // isCollection picks the request: "0" adds the item, and anything else
                        // removes it. The field itself changes only when the follow-up
                        // getFocusType response arrives, so a second tap before then repeats the
                        // same request.
                        if (isCollection.equals("0")) {
                            getAddFocus();
                        }else{
                            getCancelFocus();
                        }

                    } else {
                        // For other states a dialog appears instead: state_dialog when the item is
                        // not collected, and huiyuan_quxiao_dialog when it is. In both dialogs the
                        // confirm button opens MyVipActivity, and both buttons dismiss.
                        if (isCollection.equals("0")) {
                            dialog_huiyuan = new AlertDialog.Builder(context).create();
                            dialog_huiyuan.show();
                            // This is called after show() so the custom layout replaces the
                            // content the dialog installs when first shown. The findViewById calls
                            // below depend on that layout being in place.
                            dialog_huiyuan.getWindow().setContentView(R.layout.state_dialog);
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            // The fully transparent background leaves only the custom layout's own
                            // drawing visible.
                            dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_huiyuan.dismiss();
                                }
                            });
                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    context.startActivity(new Intent(context, MyVipActivity.class));
                                    dialog_huiyuan.dismiss();
                                }
                            });


                        }else {
                            dialog_huiyuan = new AlertDialog.Builder(context).create();
                            dialog_huiyuan.show();
                            dialog_huiyuan.getWindow().setContentView(R.layout.huiyuan_quxiao_dialog);
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_huiyuan.dismiss();
                                }
                            });
                            dialog_huiyuan.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    context.startActivity(new Intent(context, MyVipActivity.class));
                                    dialog_huiyuan.dismiss();
                                }
                            });
                        }

                    }

                }
                break;
            case R.id.hotdetails_share:

                // Starts the slide-in animation on the inner panel, then shows the prepared popup
                // across the bottom of the root view.
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;

            default:
                break;
        }
    }


    /**
     * Posts the user and topic ids plus the common device fields. From the response's obj value it
     * sets both isCollection and the icon: "0" gives the uncollected icon, and any other value
     * gives the collected one.
     */
    private void getFocusType() {
        RequestParams params = new RequestParams("https://tender.example/tender-web/app/server/collection/v1.2.8/selectCollectionOne.do?");
        params.addBodyParameter("userId", PreferenceUtils.getPrefString(context, "userId", ""));
        params.addBodyParameter("topicId", topicId);
        params.addBodyParameter("userDeviceId", SystemUtil.getImei(this));
        params.addBodyParameter("appVersion", ToStrUtil.Method(PreferenceUtils.getPrefString(this, "VersionName","")));
        params.addBodyParameter("clientType", "Android");
        params.addBodyParameter("appDeviceType", SystemUtil.getSystemModel());
        params.addBodyParameter("interfaceUrl", "/app/server/collection/v1.2.8/selectCollectionOne.do");
        params.addBodyParameter("userLoginId", PreferenceUtils.getPrefString(this, "userId", ""));
        if(ToStrUtil.Method(PreferenceUtils.getPrefString(HotDetailsActivity.this, "locationAddress", "")).equals("全国")) {
            params.addBodyParameter("userArea", "");
        }else{
            params.addBodyParameter("userArea", PreferenceUtils.getPrefString(this, "locationAddress", ""));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                Log.i("---------->", response);

                try {
                    Map returnMap;
                    returnMap = GjsonUtil.toMap(response);
                    // The same obj value is stored in both branches; the branches differ only in
                    // the icon they set.
                    if (ToStrUtil.Method(returnMap.get("obj")).equals("0")) {
                        isCollection = ToStrUtil.Method(returnMap.get("obj"));
                        collect.setBackgroundResource(R.mipmap.icon_sc_l);
                    }else{
                        isCollection = ToStrUtil.Method(returnMap.get("obj"));
                        collect.setBackgroundResource(R.mipmap.icon_sc_y);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Sends the item's stored metadata (tableName, title, fbrq, area, zbtype) so the server can
     * save the collection record. It sends the same common device and user fields as the other
     * requests.
     */
    private void getAddFocus() {
        RequestParams params = new RequestParams("https://tender.example/tender-web/app/server/collection/v1.2.8/saveCollection.do?");
        params.addBodyParameter("userId", PreferenceUtils.getPrefString(context, "userId", ""));

        params.addBodyParameter("tableName", tableName);
        params.addBodyParameter("topicId", topicId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("fbrq", fbrq);
        params.addBodyParameter("area", area);
        params.addBodyParameter("zbtype", zbtype);

        params.addBodyParameter("userDeviceId", SystemUtil.getImei(this));
        params.addBodyParameter("appVersion", ToStrUtil.Method(PreferenceUtils.getPrefString(this, "VersionName","")));
        params.addBodyParameter("clientType", "Android");
        params.addBodyParameter("appDeviceType", SystemUtil.getSystemModel());
        params.addBodyParameter("interfaceUrl", "/app/server/collection/v1.2.8/saveCollection.do");
        params.addBodyParameter("userLoginId", PreferenceUtils.getPrefString(this, "userId", ""));
        if(ToStrUtil.Method(PreferenceUtils.getPrefString(HotDetailsActivity.this, "locationAddress", "")).equals("全国")) {
            params.addBodyParameter("userArea", "");
        }else{
            params.addBodyParameter("userArea", PreferenceUtils.getPrefString(this, "locationAddress", ""));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                Log.i("---------->", response);

                try {
                    Map returnMap;
                    returnMap = GjsonUtil.toMap(response);
                    // Only a "success" value of "true" counts as success. Anything else, including
                    // a missing key, shows the failure toast and leaves the icon alone.
                    if (ToStrUtil.Method(returnMap.get("success")).equals("true")) {
                        ToastUtil.showToast(context,"关注成功");
                        collect.setBackgroundResource(R.mipmap.icon_sc_y);
                        Intent intent = new Intent();
                        // The broadcast lets other receivers of the "com.receiver.broadcast"
                        // action learn that the collection changed. getFocusType then re-reads the
                        // state so isCollection follows the server.
                        intent.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent);
                        getFocusType();

                    }else{
                        ToastUtil.showToast(context, "关注失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Unlike the add request, removal identifies the record only by userId and topicId, with no
     * item metadata.
     */
    private void getCancelFocus() {
        RequestParams params = new RequestParams("https://tender.example/tender-web/app/server/collection/v1.2.8/deleteCollection.do?");
        params.addBodyParameter("userId", PreferenceUtils.getPrefString(context, "userId", ""));


        params.addBodyParameter("topicId", topicId);


        params.addBodyParameter("userDeviceId", SystemUtil.getImei(this));
        params.addBodyParameter("appVersion", ToStrUtil.Method(PreferenceUtils.getPrefString(this, "VersionName","")));
        params.addBodyParameter("clientType", "Android");
        params.addBodyParameter("appDeviceType", SystemUtil.getSystemModel());
        params.addBodyParameter("interfaceUrl", "/app/server/collection/v1.2.8/deleteCollection.do");
        params.addBodyParameter("userLoginId", PreferenceUtils.getPrefString(this, "userId", ""));
        if(ToStrUtil.Method(PreferenceUtils.getPrefString(HotDetailsActivity.this, "locationAddress", "")).equals("全国")) {
            params.addBodyParameter("userArea", "");
        }else{
            params.addBodyParameter("userArea", PreferenceUtils.getPrefString(this, "locationAddress", ""));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                Log.i("---------->", response);

                try {
                    Map returnMap;
                    returnMap = GjsonUtil.toMap(response);
                    if (ToStrUtil.Method(returnMap.get("success")).equals("true")) {
                        ToastUtil.showToast(context,"取消关注成功");
                        Intent intent = new Intent();
                        intent.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent);
                        getFocusType();
                        // The icon is set here right away, but the getFocusType call above answers
                        // later and sets the icon again from the server's obj value.
                        collect.setBackgroundResource(R.mipmap.icon_sc_l);
                    }else{
                        ToastUtil.showToast(context, "取消关注失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Records a browse log entry with the same item metadata as getAddFocus. The response is only
     * logged, and failures are ignored.
     */
    private void getAddFoot() {
        RequestParams params = new RequestParams("https://tender.example/tender-web/app/server/browseLog/v1.2.8/saveBrowseLog.do?");
        params.addBodyParameter("userId", PreferenceUtils.getPrefString(context, "userId", ""));

        params.addBodyParameter("tableName", tableName);
        params.addBodyParameter("topicId", topicId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("fbrq", fbrq);
        params.addBodyParameter("area", area);
        params.addBodyParameter("zbtype", zbtype);

        params.addBodyParameter("userDeviceId", SystemUtil.getImei(this));
        params.addBodyParameter("appVersion", ToStrUtil.Method(PreferenceUtils.getPrefString(this, "VersionName","")));
        params.addBodyParameter("clientType", "Android");
        params.addBodyParameter("appDeviceType", SystemUtil.getSystemModel());
        params.addBodyParameter("interfaceUrl", "/app/server/browseLog/v1.2.8/saveBrowseLog.do");
        params.addBodyParameter("userLoginId", PreferenceUtils.getPrefString(this, "userId", ""));
        if(ToStrUtil.Method(PreferenceUtils.getPrefString(HotDetailsActivity.this, "locationAddress", "")).equals("全国")){
            params.addBodyParameter("userArea", "");
        }else{
            params.addBodyParameter("userArea", PreferenceUtils.getPrefString(this, "locationAddress", ""));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String response) {
                Log.i("---------->", response);
            }

        });
    }

    /**
     * Builds the share popup once. The backdrop dismisses it, and the two entries share the same
     * link to different platforms.
     */
    public void showpop() {
        pop = new PopupWindow(this);

        View view = getLayoutInflater().inflate(R.layout.fenxiang_popupwindow, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.fenxiang_popup);
        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A non-null background is set together with setOutsideTouchable. On older platform levels
        // PopupWindow needs a background before touches outside it dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.fenxiang_parent);
        RelativeLayout weixin = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_weixin);
        RelativeLayout pengyouquan = (RelativeLayout) view.findViewById(R.id.fenxiang_popup_pengyouquan);


        // A tap on the backdrop around the panel closes the popup and clears the slide-in
        // animation so it can run again next time.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        weixin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                UMImage thumb = new UMImage(HotDetailsActivity.this, R.mipmap.logo_zhijiao);
                // The shared link carries only topicId and tableName, unlike the detail URL with
                // its device and user fields. The description is empty, so only the title and
                // thumbnail describe the item.
                UMWeb web = new UMWeb("https://tender.example/tender-web/app/server/tender/v1.2.8/tenderShare.do?" + "id=" + topicId + "&tablename=" + tableName);

                web.setTitle(title);
                web.setThumb(thumb);
                web.setDescription("");

                new ShareAction(HotDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(thumb).withMedia(web)
                        .setCallback(umShareListener)
                        .share();


            }
        });
        pengyouquan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                UMImage thumb = new UMImage(HotDetailsActivity.this, R.mipmap.logo_zhijiao);
                UMWeb web = new UMWeb("https://tender.example/tender-web/app/server/tender/v1.2.8/tenderShare.do?" + "id=" + topicId + "&tablename=" + tableName);
                web.setTitle(title);
                web.setThumb(thumb);
                web.setDescription("");

                // This entry is identical to the one above except that it targets WEIXIN_CIRCLE
                // instead of WEIXIN.
                new ShareAction(HotDetailsActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(thumb).withMedia(web)
                        .setCallback(umShareListener)
                        .share();


            }
        });

    }


    /**
     * This is a field initializer, so it exists before showpop's click handlers reference it.
     * Result, error and cancel all dismiss the popup; only cancel shows a toast.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            pop.dismiss();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            pop.dismiss();
            // The Throwable is checked for null before its message is read for the log.
            if(t!=null){
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(HotDetailsActivity.this,  " 分享取消", Toast.LENGTH_SHORT).show();
            pop.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the share platform's screens come back through this activity. They are
        // forwarded so the SDK can deliver its share and auth callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics and push SDK calls are paired with the ones in onResume, so each visible
        // session is opened and closed symmetrically.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

}
