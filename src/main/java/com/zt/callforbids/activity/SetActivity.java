/*
 * Settings screen for the bid-notice app: it shows the stored version and cache size, clears the
 * cache, signs the user out and checks the server for a newer version. onCreate wires the buttons,
 * starts a silent version check that only toggles a red dot, and opens the four local databases
 * that sign-out empties and onDestroy closes. Tapping update reruns the same request; depending on
 * Build.BRAND it either sends the user to an app market or downloads the APK with DownloadManager.
 * A broadcast receiver registered at enqueue time then checks that download's status and launches
 * the installer. The version fields, download id and manager are shared across these steps.
 */
package com.zt.callforbids.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.database.HomeDB;
import com.zt.callforbids.database.HomeHotDB;
import com.zt.callforbids.database.HomePageDB;
import com.zt.callforbids.database.SubscriptionDB;
import com.zt.callforbids.utils.DataCleanManager;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//设置
public class SetActivity extends Activity implements View.OnClickListener{

    /**
     * Kept as a field so the anonymous listeners and callbacks below can use the activity as a
     * Context without qualifying this.
     */
    private Context context=this;
    /**
     * Each dialog is held in a field so that its own button listeners, created inside onClick or a
     * callback, can dismiss it; every tap builds a new dialog and overwrites the field.
     */
    private AlertDialog dialog_choose_banben=null;
    private AlertDialog dialog_exit=null;
    private AlertDialog dialog_huancun=null;
    /**
     * Latest server version string; written by both version requests and only read right after
     * being set.
     */
    private String versionName;
    private AlertDialog update_banben=null;
    private TextView huancun,code;
    /**
     * These four helpers are opened in onCreate and closed in onDestroy; the sign-out handler
     * calls delete_all on each, so they must stay open for the activity's whole life.
     */
    private HomeDB homeDB;
    private HomeHotDB homeHotDB;
    private SubscriptionDB subscriptionDB;
    private HomePageDB homePageDB;
    /**
     * Red dot next to the update row; shown or hidden only by the version-check callbacks.
     */
    private ImageView hongdian;
    private AlertDialog dialog_quanxian=null;
    /**
     * Id returned by enqueue; checkStatus filters the download query by it, because the completion
     * broadcast fires for every download on the device.
     */
    private long downloadId;
    /**
     * Stays null until showDownloadDialog runs, which is also the only place the receiver is
     * registered, so onDestroy uses its non-null state to know whether to unregister.
     */
    private DownloadManager mDownloadManager;
    /**
     * Download link and release notes from the last successful version response; mUrl feeds
     * showDownloadDialog and mDesc the download dialog text.
     */
    private String mUrl,mDesc;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, which is why this runs
        // ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status-bar flag exists only from KitKat on, so older devices keep the
        // default bar and get no red tint.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_set);
        // init runs first so hongdian is already looked up when the getGenxin1 callback shows or
        // hides it.
        init();
        getGenxin1();
        // Each database helper is opened here and held open until onDestroy.
        homeDB=new HomeDB(context);
        homeDB.open();
        homePageDB=new HomePageDB(context);
        homePageDB.open();
        homeHotDB=new HomeHotDB(context);
        homeHotDB.open();
        subscriptionDB=new SubscriptionDB(context);
        subscriptionDB.open();
    }

    /**
     * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit and leaves the other window flags
     * untouched; with on true, flags 0 become just that bit, and with false the bit is masked off.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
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
     * Binds the click handler to the five rows and fills in the version label and cache size.
     */
    private void init(){
        findViewById(R.id.set_back).setOnClickListener(this);
        findViewById(R.id.set_exit).setOnClickListener(this);
        findViewById(R.id.set_gengxing).setOnClickListener(this);
        findViewById(R.id.set_huancun_qingchu).setOnClickListener(this);
        findViewById(R.id.set_about).setOnClickListener(this);
        hongdian = (ImageView) findViewById(R.id.tab_my_number);
        huancun=(TextView)findViewById(R.id.set_huancun);
        code=(TextView)findViewById(R.id.set_code);
        // Shows the version saved in preferences under VersionName, so with nothing stored the
        // label reads just "V".
        code.setText("V"+ PreferenceUtils.getPrefString(context,"VersionName",""));
        // If measuring the cache throws, the error is only logged and the cache label keeps its
        // layout text.
        try {
            String cacheSize=DataCleanManager.getTotalCacheSize(SetActivity.this);
            huancun.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves every row; the case is picked by view id.
        switch (v.getId()){
            case R.id.set_back:
                finish();
                break;
            case R.id.set_gengxing:
                // With no network the update check is skipped and a toast says the network is
                // unavailable.
                if(HttpUtils.isConnectInternet(SetActivity.this)){
                    // Without storage write permission the APK could not be saved to the public
                    // Downloads folder, so instead of checking for updates the user gets a dialog
                    // that can open this app's system settings page; the check runs only once the
                    // permission is already granted.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        dialog_quanxian=new AlertDialog.Builder(context).create();
                        dialog_quanxian.show();
                        dialog_quanxian.getWindow().setContentView(R.layout.activity_quanxian_quxiao);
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
                                // Opens the system details page for this package, where the user
                                // can grant the permission by hand; nothing here re-checks it on
                                // return.
                                Intent intent = new Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package",
                                        getApplicationContext().getPackageName(), null));
                                startActivity(intent);
                                dialog_quanxian.dismiss();
                            }
                        });
                    }else{
                        getGenxin();
                    }
                }else{
                    ToastUtil.showToast(SetActivity.this,"当前网络不可用");
                }
                break;
            case R.id.set_exit:
                // Sign-out is confirmed through a custom dialog; cancel only dismisses it.
                dialog_exit=new AlertDialog.Builder(context).create();
                dialog_exit.show();
                dialog_exit.getWindow().setContentView(R.layout.exit_dialog);
                dialog_exit.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog_exit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_exit.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_exit.dismiss();
                    }
                });
                dialog_exit.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs first so the logout log payload is serialized before the stored
                        // values below are blanked; the HTTP post itself completes later.
                        getBehavior();
                        // Each account, order and profile key is overwritten with an empty string
                        // rather than removed, so later reads with an empty default behave as
                        // signed out.
                        PreferenceUtils.setPrefString(context,"userId","");
                        PreferenceUtils.setPrefString(context,"password","");
                        PreferenceUtils.setPrefString(context,"loginType","");
                        PreferenceUtils.setPrefString(context,"uid","");
                        PreferenceUtils.setPrefString(context,"head","");
                        PreferenceUtils.setPrefString(context,"name","");
                        PreferenceUtils.setPrefString(context,"headPhoto","");
                        PreferenceUtils.setPrefString(context,"userName","");
                        PreferenceUtils.setPrefString(context,"location","");
                        PreferenceUtils.setPrefString(context,"ruleId","");
                        PreferenceUtils.setPrefString(context,"orderId","");
                        PreferenceUtils.setPrefString(context,"actualenddate","");
                        PreferenceUtils.setPrefString(context,"state","");
                        PreferenceUtils.setPrefString(context,"money","");
                        PreferenceUtils.setPrefString(context,"payTime","");
                        PreferenceUtils.setPrefString(context,"payWay","");
                        PreferenceUtils.setPrefString(context,"phone","");
                        PreferenceUtils.setPrefString(context,"type","");
                        PreferenceUtils.setPrefString(context,"service","");
                        PreferenceUtils.setPrefString(context,"TIME","");
                        PreferenceUtils.setPrefString(context,"mydata","");
                        PreferenceUtils.setPrefString(context,"wechatTime","");
                        PreferenceUtils.setPrefString(context,"guanggao","");
                        PreferenceUtils.setPrefString(context,"cityAddress","");
                        PreferenceUtils.setPrefString(context,"newUser","");
                        PreferenceUtils.setPrefString(context,"mobile","");
                        // Cached home, hot, subscription and home-page rows are wiped so nothing
                        // from this account remains after sign-out.
                        homeDB.delete_all();
                        homeHotDB.delete_all();
                        subscriptionDB.delete_all();
                        homePageDB.delete_all();
                        // Stops push delivery, ends the analytics user session and revokes the
                        // WeChat authorization; the revoke result goes to authListener, whose
                        // callbacks do nothing.
                        JPushInterface.stopPush(getApplicationContext());
                        MobclickAgent.onProfileSignOff();//注销账号
                        UMShareAPI.get(context).deleteOauth(SetActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                        dialog_exit.dismiss();
                        // Announces the sign-out with the custom action com.receiver.broadcast to
                        // whatever receivers are registered for it, then closes this screen.
                        Intent intent  =   new  Intent();
                        intent.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent);
                        finish();
                    }
                });
                break;
            case R.id.set_huancun_qingchu:
                // Cache clearing also needs confirmation; after clearing, the label is set to the
                // fixed text 0.0M rather than measured again.
                dialog_huancun=new AlertDialog.Builder(context).create();
                dialog_huancun.show();
                dialog_huancun.getWindow().setContentView(R.layout.set_huancun_dialog);
                dialog_huancun.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog_huancun.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_huancun.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog_huancun.dismiss();
                    }
                });
                dialog_huancun.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataCleanManager.clearAllCache(SetActivity.this);
                        huancun.setText("0.0M");
                        ToastUtil.showToast(SetActivity.this,"缓存已清除");
                        dialog_huancun.dismiss();
                    }
                });
                break;
            case R.id.set_about:
                // Opens the about screen; this activity stays on the back stack.
                startActivity(new Intent(SetActivity.this,AboutActivity.class));
                break;
        }
    }
    /**
     * Builds the request parameters for the logout log: action is always logout, and the stored
     * loginWay maps "1" to verificatCode, "2" to pwd, "3" to QQ, and anything else, including an
     * empty or missing value, to wechart.
     */
    public ParamBean getParam2(){
        ParamBean p2=new ParamBean();
        p2.setAction("logout");
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context,"loginWay","")).equals("1")) {
            p2.setSiginWay("verificatCode");
        }else if (ToStrUtil.Method(PreferenceUtils.getPrefString(context,"loginWay","")).equals("2")){
            p2.setSiginWay("pwd");
        }else if(ToStrUtil.Method(PreferenceUtils.getPrefString(context,"loginWay","")).equals("3")){
            p2.setSiginWay("QQ");
        }else{
            p2.setSiginWay("wechart");
        }
        return p2;
    }
    //行为分析
    private void getBehavior() {
        ZhuTiBean zhuTiBean=new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam2());
        String json = JSON.toJSONString(zhuTiBean);
        // The JSON string is sent as the raw request body instead of form fields.
        RequestParams params = new RequestParams("https://server.example/api-web/app/server/log/actionLog.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("---------->",response);
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    //获取升级方法
    private void getGenxin() {
        ZhuTiBean zhuTiBean=new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(SetActivity.this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(SetActivity.this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(SetActivity.this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(SetActivity.this));
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://server.example/api-web/app/server/version/getAppVersion.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("response----------->",response);
                try {
                    Map<String, Object> map1 = GjsonUtil.toMap(response);
                    // Only a code of success is acted on; any other reply is dropped without a
                    // message.
                    if(ToStrUtil.Method(map1.get("code")).equals("success")){
                        // obj holds a nested JSON object whose appVersion, upgradeUrl and
                        // upgradeDesc values fill the shared fields used by the dialogs.
                        Map<String, Object> map2 = GjsonUtil.toMap(ToStrUtil.Method(map1.get("obj")));
                        versionName= ToStrUtil.Method(map2.get("appVersion"));
                        mUrl= ToStrUtil.Method(map2.get("upgradeUrl"));
                        mDesc= ToStrUtil.Method(map2.get("upgradeDesc"));
                        // Versions are compared as whole numbers: each part is padded to two
                        // digits and the dots removed, so 1.10.0 gives 11000 and 1.9.0 gives
                        // 10900, and the newer one wins even though 10 would lose to 9 in a plain
                        // string compare.
                        String newVersion = ipPad(versionName).replaceAll("\\.", "");
                        String oldVersion = ipPad(PreferenceUtils.getPrefString(context, "VersionName", "")).replaceAll("\\.", "");
                        int ne = Integer.valueOf(newVersion);
                        int old = Integer.valueOf(oldVersion);
                        // A server version equal to or lower than the stored one counts as up to
                        // date.
                        if (ne > old) {
                            final String brand = Build.BRAND;
                            // For the listed brands the update is sent to the device's app market
                            // instead of downloading the APK directly; every other brand takes the
                            // download path below.
                            if (brand.equals("HUAWEI") || brand.equals("HONOR")||brand.equals("Xiaomi")||brand.equals("xiaomi")||brand.equals("hongmi")||brand.equals("Hongmi")||brand.equals("OPPO")||brand.equals("vivo")) {
                                update_banben=new AlertDialog.Builder(context).create();
                                update_banben.show();
                                update_banben.getWindow().setContentView(R.layout.update_banben_dialog);
                                update_banben.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                update_banben.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                update_banben.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        update_banben.dismiss();
                                    }
                                });

                                update_banben.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            Toast.makeText(context, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                        update_banben.dismiss();
                                    }
                                });
                            }else {
                                // On the direct-download path the red dot is hidden once the
                                // update dialog appears, and the dialog shows the server's upgrade
                                // notes.
                                hongdian.setVisibility(View.GONE);
                                dialog_choose_banben=new AlertDialog.Builder(context).create();
                                dialog_choose_banben.show();
                                dialog_choose_banben.getWindow().setContentView(R.layout.activity_home_banben);
                                dialog_choose_banben.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                dialog_choose_banben.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView neirong=(TextView)dialog_choose_banben.getWindow().findViewById(R.id.banben_miaoshu);
                                neirong.setText(mDesc);
                                // Only the confirm button is wired here; it starts the download
                                // and closes the dialog.
                                dialog_choose_banben.getWindow().findViewById(R.id.choose_queding).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showDownloadDialog();
                                        dialog_choose_banben.dismiss();
                                    }
                                });
                            }
                        }else{
                            ToastUtil.showToast(context,"当前已是最新版本");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    //检查是否有新版本，更新红点显示
    private void getGenxin1() {
        ZhuTiBean zhuTiBean=new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(SetActivity.this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(SetActivity.this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(SetActivity.this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(SetActivity.this));
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://server.example/api-web/app/server/version/getAppVersion.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.i("response----------->",response);
                try {
                    Map<String, Object> map1 = GjsonUtil.toMap(response);
                    if(ToStrUtil.Method(map1.get("code")).equals("success")){
                        Map<String, Object> map2 = GjsonUtil.toMap(ToStrUtil.Method(map1.get("obj")));
                        versionName= ToStrUtil.Method(map2.get("appVersion"));
                        mUrl= ToStrUtil.Method(map2.get("upgradeUrl"));
                        mDesc= ToStrUtil.Method(map2.get("upgradeDesc"));
                        String newVersion = ipPad(versionName).replaceAll("\\.", "");
                        String oldVersion = ipPad(PreferenceUtils.getPrefString(context, "VersionName", "")).replaceAll("\\.", "");
                        int ne = Integer.valueOf(newVersion);
                        int old = Integer.valueOf(oldVersion);
                        if (ne > old) {
                            final String brand = Build.BRAND;
                            // The dot is shown only for HUAWEI, HONOR and Xiaomi, a shorter list
                            // than the market check in getGenxin, so other brands get no dot here
                            // even when a newer version exists.
                            if (brand.equals("HUAWEI") || brand.equals("HONOR")||brand.equals("Xiaomi")) {
                                hongdian.setVisibility(View.VISIBLE);
                            }else {
                                hongdian.setVisibility(View.GONE);
                            }
                        }else{
                            hongdian.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {}
            @Override
            public void onCancelled(CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
    }

    /**
     * Left-pads every single-digit version part with a zero: 1.2.3 becomes 01.2.3, then 01.02.3,
     * then 01.02.03, which the callers turn into 010203, or 10203 as an int; parts that already
     * have two digits are left as they are.
     */
    public static String ipPad(String ipString){
        return ipString.replaceAll("^(\\d)[.]", "0$1.").replaceAll("[.](\\d)[.]", ".0$1.").replaceAll("[.](\\d)$", ".0$1");
    }

    /**
     * Queues the APK at mUrl with the system DownloadManager, saving it as callforbids.apk in the
     * public Downloads folder, and registers mReceiver for the completion broadcast.
     */
    private void showDownloadDialog() {
        String url=mUrl;
        mDownloadManager = (DownloadManager)context.getSystemService(DOWNLOAD_SERVICE);//通过系统服务获取Manager
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);//创建Request对象，并把需要下载的uri添加进去
        request.setAllowedOverRoaming(false);//漫游条件下是否可以下载
        // delete only returns false when no old file exists, so a first download goes ahead the
        // same way.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "callforbids.apk").delete();//删除旧安装包，否则新包另存为别名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "callforbids.apk");//下载到公共下载目录
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE); //设置可用的网络类型
        request.setMimeType("application/vnd.android.package-archive");  //下载文件的类型
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//下载中及完成后在通知栏显示
        request.setTitle("招标管家");  //设置下载中通知栏标题
        request.setDescription("正在下载中...");
        request.setVisibleInDownloadsUi(true);//在系统下载管理界面中显示
        downloadId = mDownloadManager.enqueue(request);//加入下载队列并记下ID号
        // The receiver is registered on this activity, so a completion is handled only while the
        // activity is alive; onDestroy unregisters it.
        context.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    /**
     * Called for every finished download on the device; checkStatus decides whether it was this
     * one.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkStatus();
        }
    };
    //检查下载状态
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        if(c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch(status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    installAPK();

                    break;
                case DownloadManager.STATUS_FAILED:
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        // The cursor is closed on every path, including when it has no rows.
        c.close();
    }
    //安装程序方法
    private void installAPK() {
        try{
            File externalFilesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(externalFilesDir, "callforbids.apk");
            if (!MainActivity.isSignedAsThisApp(context, file)) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer start from a context reached through a broadcast
            // callback.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Passed to deleteOauth during sign-out; all four callbacks are empty, so the outcome of
     * revoking the WeChat authorization is ignored.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };


    /**
     * Forwards pause and resume to the analytics and push SDKs so their per-page tracking stays
     * paired with this activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
    @Override
    protected void onDestroy() {
        // Closes the four databases opened in onCreate; the sign-out listener can't use them after
        // this.
        homeDB.close();
        homePageDB.close();
        homeHotDB.close();
        subscriptionDB.close();
        // mDownloadManager is set only when the receiver was registered, and unregistering a
        // receiver that was never registered would throw.
        if (mDownloadManager != null) {
            context.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

}
