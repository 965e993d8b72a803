/*
 * Hosts the app's four-tab main screen and starts its network work. onCreate builds the bottom tab
 * bar, registers a receiver for its own refresh broadcast, and fires asynchronous xUtils POSTs: an
 * update check, a province list, home banner and category data, a membership-expiry check and a
 * crash-log upload. Most of these either store the raw response in preferences or toggle badges on
 * the tab bar. A newer server version can lead to a storage permission request, a DownloadManager
 * download, a completion receiver, a signature check and then the system installer. onResume sends
 * the refresh broadcast so the My-tab badge is re-evaluated on every return.
 */
package com.zt.callforbids;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.crash.ExceptionCrashHandler;
import com.zt.callforbids.fragment.HomeFragment;
import com.zt.callforbids.fragment.MyFragment;
import com.zt.callforbids.fragment.SearchFragment;
import com.zt.callforbids.fragment.SubscriptionFragment;
import com.zt.callforbids.utils.DeleteFileUtil;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUrl;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.vip.VipActivity;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the single click listener for all four tabs; onClick maps each tab view id to the index
 * that select() understands.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{
    private static final String TAG = "MainActivity";

    /**
     * Sets or clears only the translucent-status bit with OR and AND-NOT, so every other window
     * flag is kept. It is called from onCreate before setContentView, so the layout is inflated
     * with the flag already in place.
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
     * Holds the activity itself, so the callbacks, dialogs and preference calls below can use it
     * without qualifying the outer class.
     */
    private Context context = this;
    /**
     * Update dialog, shown only on devices whose brand is not in the list in getGenxin.
     * requestPermissions dismisses it on every outcome, so it must exist before the confirm button
     * can call that method.
     */
    private AlertDialog dialog_choose_banben = null;
    /**
     * Dialog shown when storage permission was denied for good; its confirm button opens this
     * app's system settings page.
     */
    private AlertDialog dialog_quanxian = null;
    private LinearLayout tab1;
    private LinearLayout tab2;
    private LinearLayout tab3;
    private LinearLayout tab4;
    private ImageView tab1image;
    private ImageView tab2image;
    private ImageView tab3image;
    private ImageView tab4image;
    private TextView tab1text;
    private TextView tab2text;
    private TextView tab3text;
    private TextView tab4text;
    /**
     * Tab fragments are created lazily by select() on first use and then kept, so switching tabs
     * only hides and shows them and each one keeps its state.
     */
    private Fragment tab1fragment = null;
    private Fragment tab2fragment = null;
    private Fragment tab3fragment = null;
    private Fragment tab4fragment = null;
    private FragmentManager fragmentManager;
    /**
     * Replaced with a fresh transaction on every select() call and committed at its end; it is
     * never reused across calls.
     */
    private FragmentTransaction transaction;
    /**
     * Renewal reminder dialog, reused by each of the three remaining-days branches in
     * getMyFragmentType.
     */
    private AlertDialog huiyuan_xufei = null;

    /**
     * Badge on the My tab, visible only when the fetched profile has an empty phone field (see
     * getPersonal).
     */
    private ImageView number;
    /**
     * Must run after initDate, because the tab layouts it wires are only looked up there. It also
     * finds the two badge images used later by the network callbacks.
     */
    private void initEvent() {
        number = (ImageView) findViewById(R.id.tab_my_number);
        banben = (ImageView) findViewById(R.id.tab_banben_number);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
    }
    /**
     * Crash log file returned by ExceptionCrashHandler; it is uploaded in getCollapse and deleted
     * once the upload succeeds.
     */
    private File crashFile;
    private String file;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: the status bar is tinted before the layout is inflated, and the
        // views must be inflated before initDate and initEvent look them up.
        super.onCreate(savedInstanceState);
        /** 设置状态栏颜色 */
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }

        setContentView(R.layout.activity_main);
        //动态注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        // The same action string is sent from onResume. Registering here, before the first
        // onResume, ensures that first broadcast is received.
        intentFilter.addAction("com.receiver.broadcast");
        reciver = new MyBroadcastReciver();
        registerReceiver(reciver,intentFilter);

        initDate();
        initEvent();
        // These requests run asynchronously and in parallel; nothing here waits for them, and
        // their results only reach preferences or views through callbacks.
        getGenxin();
        getAddress();
        // The banner request carries no request params; the category request sends
        // father_base_code "zbfl". The responses are stored under the keys "binner" and
        // "homePagezbfl".
        getHomeData(HttpUrl.BINNER_URL, null, "binner");
        getHomeData(HttpUrl.TYPEALL, getParam5(), "homePagezbfl");
        try {
            intent = getIntent();
            // Only a "type" extra of exactly "2" opens the search tab (index 2); a missing or
            // empty extra and any other number open the home tab. A non-numeric extra throws
            // NumberFormatException, which is caught, so no tab is selected in that case.
            String type1 = ToStrUtil.Method(intent.getStringExtra("type"));
            if (type1.equals("")) {
                select(0);
            } else {
                type = Integer.parseInt(type1);
                if (type == 2) {
                    select(2);
                } else {
                    select(0);
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String userId = PreferenceUtils.getPrefString(context, "userId", "");
        // The expiry check runs only for a stored, non-empty userId, because its request sends
        // that id.
        if (ToStrUtil.Method(userId).equals("")) {
            Log.i("--------->", "userId");
        } else {
            getMyFragmentType();
        }

        /**
         *  获取崩溃日志
         */
        crashFile = ExceptionCrashHandler.getInstance().getCrashFile();
        try {
             // The upload starts only when the crash file converts to a non-empty string; any
             // exception from this check is caught and printed so start-up continues.
             file = ToStrUtil.Method(crashFile);
            if (!file.equals("")) {
                getCollapse();
            } else {
                Log.i("------>", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the request params for the profile request in getPersonal: just the stored userId, or
     * an empty string when none is stored.
     */
    public  ParamBean getParam() {
        ParamBean paramBean = new ParamBean();
        String userId = PreferenceUtils.getPrefString(this, "userId", "");
        paramBean.setId(userId);
        return paramBean;
    }
    /**
     *  崩溃日志上传
     */
    private void getCollapse() {
        // Sends a multipart POST: "params" carries the serialized device, app, user and area bean,
        // and "logFile" carries the crash file. Deleting the file only on success means a failed
        // upload is tried again on the next launch while the file remains.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/log/errorLogFile.do?");
        requestParams.addBodyParameter("params", json);
        requestParams.addBodyParameter("logFile", crashFile);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0);
                //上传成功以后删除
                DeleteFileUtil.deleteFile(String.valueOf(crashFile));
            }
        });
    }
    // 图片类型转化成base64格式
    @SuppressWarnings("resource")
    public static String imageToBase64(String path) {
        // A null or empty path returns null without touching the file system. If opening or
        // reading fails, the exception is printed and result stays null, so callers get null in
        // both cases.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;

        try {
            is = new FileInputStream(path);
            // 创建一个字节数组
            data = new byte[is.available()];
            // 将文件中的内容读到字节数组中
            is.read(data);
            // Base64.DEFAULT wraps its output with line breaks; the stream is closed in finally
            // whether or not encoding succeeded.
            result = Base64.encodeToString(data, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Only looks up the tab views; it must run after setContentView, and before initEvent and
     * select(), which dereference these fields.
     */
    private void initDate() {
        tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab3 = (LinearLayout)findViewById(R.id.tab3);
        tab4 = (LinearLayout) findViewById(R.id.tab4);
        tab1image = (ImageView) findViewById(R.id.tab1image);
        tab2image = (ImageView) findViewById(R.id.tab2image);
        tab3image = (ImageView)findViewById(R.id.tab3image);
        tab4image = (ImageView) findViewById(R.id.tab4image);
        tab1text = (TextView) findViewById(R.id.tab1text);
        tab2text = (TextView) findViewById(R.id.tab2text);
        tab3text = (TextView)findViewById(R.id.tab3text);
        tab4text = (TextView) findViewById(R.id.tab4text);
    }
    //根据下标来确定是那个fragment展示
    private void select(int index) {
        // Every call hides all fragments that already exist and greys out all four tabs first, so
        // exactly one tab ends up highlighted and shown. An index outside 0 to 3 leaves everything
        // hidden and grey. For example, select(1) on first use adds a new SubscriptionFragment,
        // while later calls only show it.
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        clearItem();
        switch (index) {
            case 0:
                if (tab1fragment == null) {
                    tab1fragment = new HomeFragment();
                    transaction.add(R.id.fragment_tab, tab1fragment);
                } else {
                    transaction.show(tab1fragment);
                }
                tab1image.setImageResource(R.mipmap.index_red);
                tab1text.setTextColor(getResources().getColor(R.color.red));
                break;
            case 1:
                if (tab2fragment == null) {
                    tab2fragment = new SubscriptionFragment();
                    transaction.add(R.id.fragment_tab, tab2fragment);
                } else {
                    transaction.show(tab2fragment);
                }
                tab2image.setImageResource(R.mipmap.subscribe_red);
                tab2text.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                if (tab3fragment == null) {
                    tab3fragment = new SearchFragment();
                    transaction.add(R.id.fragment_tab, tab3fragment);
                } else {
                    transaction.show(tab3fragment);
                }
                tab3image.setImageResource(R.mipmap.qiye_red);
                tab3text.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                if (tab4fragment == null) {
                    tab4fragment = new MyFragment();
                    transaction.add(R.id.fragment_tab, tab4fragment);

                } else {
                    transaction.show(tab4fragment);
                }
                tab4image.setImageResource(R.mipmap.my_red);
                tab4text.setTextColor(getResources().getColor(R.color.red));
                break;
        }
        transaction.commit();
    }
    /**
     * Resets all four tab icons and labels to their grey state; select() then colours only the
     * chosen tab red.
     */
    private void clearItem() {

        tab1image.setImageResource(R.mipmap.index_gray);
        tab2image.setImageResource(R.mipmap.subscribe_gray);
        tab3image.setImageResource(R.mipmap.qiye_gray);
        tab4image.setImageResource(R.mipmap.my_gray);

        tab1text.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
        tab2text.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
        tab3text.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
        tab4text.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
    }
    /**
     * Null checks are needed because fragments that were never selected have not been created yet.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (tab1fragment != null) {
            transaction.hide(tab1fragment);
        }
        if (tab2fragment != null) {
            transaction.hide(tab2fragment);
        }
        if (tab3fragment != null) {
            transaction.hide(tab3fragment);
        }
        if (tab4fragment != null) {
            transaction.hide(tab4fragment);
        }
    }


    @Override
    public void onClick(View view) {
        // Ids that do not match a tab are ignored.
        switch (view.getId()) {

            case R.id.tab1:
                select(0);
                break;
            case R.id.tab2:
                select(1);
                break;
            case R.id.tab3:
                select(2);
                break;
            case R.id.tab4:
                select(3);
                break;

        }
    }
    /**
     * Upgrade description from the last successful update check, shown in the update dialog.
     */
    private String mDesc;
    /**
     * Update badge, shown instead of the dialog on the listed device brands.
     */
    private ImageView banben;
    /**
     * Receiver for the refresh action, registered in onCreate.
     */
    private MyBroadcastReciver reciver;
    private  String versionName;
    /**
     * Download address from the update check; showDownloadDialog reads it, so a download can only
     * start after a successful check has set it.
     */
    private  String mUrl;
    /**
     * Posts the common device, app, user and area bean as a JSON body. On a "success" code it
     * reads appVersion, upgradeUrl and upgradeDesc from "obj" and compares the server version with
     * the one stored under "VersionName". A newer server version either shows the badge or opens
     * the update dialog, depending on the brand; otherwise the badge is hidden.
     */
    private void getGenxin() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/version/getAppVersion.do?");
        requestParams.setAsJsonContent(true);
        //上面的json格式 body即为你需要传递的json格式参数
        requestParams.setBodyContent(json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("response----------->", arg0);
                try {
                    Map map = GjsonUtil.toMap(arg0);
                    String code = ToStrUtil.Method(map.get("code"));
                    if (code.equals("success")) {
                        Map map2 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                        versionName = ToStrUtil.Method(map2.get("appVersion"));
                        mUrl = ToStrUtil.Method(map2.get("upgradeUrl"));
                        mDesc = ToStrUtil.Method(map2.get("upgradeDesc"));
                        // Both versions are padded to two digits per part and then have their dots
                        // removed, so they compare as integers. For example, "1.2.3" becomes
                        // "01.02.03" and then 10203, and "1.10.0" becomes "01.10.00" and then
                        // 11000, so 1.10.0 counts as newer than 1.2.3.
                        String replaceName = ipPad(versionName);
                        String replace1 = replaceName.replaceAll("\\.", "");
                        int pref =  Integer.valueOf(replace1);
                        String pref1 = PreferenceUtils.getPrefString(context, "VersionName","");
                        String replaceName1 = ipPad(pref1);
                        String replace2 = replaceName1.replaceAll("\\.", "");
                        int pref2 =  Integer.valueOf(replace2);
                        // Only a strictly greater server number counts as an update; equal
                        // versions take the else branch and hide the badge.
                        if (pref>pref2) {
                            String brand = Build.BRAND;// 获取手机品牌
                            // The brand string is compared exactly and is case-sensitive, so only
                            // the spellings listed here get the badge; any other brand gets the
                            // dialog.
                            if (brand.equals("HUAWEI") || brand.equals("HONOR") || brand.equals("Xiaomi") || brand.equals("xiaomi") ||
                                    brand.equals("hongmi") || brand.equals("Hongmi") || brand.equals("OPPO") || brand.equals("vivo")) {
                                banben.setVisibility(View.VISIBLE);
                            } else {
                                dialog_choose_banben = new AlertDialog.Builder(context).create();
                                dialog_choose_banben.show();//显示对话框
                                dialog_choose_banben.getWindow().setContentView(R.layout.activity_home_banben);
                                dialog_choose_banben.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                                dialog_choose_banben.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                TextView banBenMiaoShu = (TextView) dialog_choose_banben.getWindow().findViewById(R.id.banben_miaoshu);
                                banBenMiaoShu.setText(mDesc);
                                View sure = dialog_choose_banben.getWindow().findViewById(R.id.choose_queding);
                                sure.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The download starts only from this confirm button, and
                                        // only after the storage permission is granted.
                                        requestPermissions();
                                    }
                                });
                            }
                        } else {
                            banben.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    //申请权限
    private void requestPermissions() {
        // requestEach emits one Permission per requested permission, here exactly one. It is
        // granted, denied with rationale still allowed, or denied for good, and each branch below
        // dismisses the update dialog.
        new RxPermissions(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            showDownloadDialog();
                            dialog_choose_banben.dismiss();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            Log.d(TAG, permission.name + " is denied. More info should be provided.");
                          dialog_choose_banben.dismiss();
                        } else {
                            // Denied permission with ask never again
                            // Need to go to the settings
                            Log.d(TAG, permission.name + " is denied.");
                            dialog_choose_banben.dismiss();
                            // When the system will no longer prompt, the user is offered this
                            // app's details page in system settings, where the permission can be
                            // enabled by hand.
                            dialog_quanxian = new AlertDialog.Builder(context).create();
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
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // Builds a package URI for this app's own package name, which
                                    // ACTION_APPLICATION_DETAILS_SETTINGS uses to open the right
                                    // page.
                                    Uri uri = Uri.fromParts("package",
                                            getApplicationContext().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    dialog_quanxian.dismiss();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Id returned by enqueue; checkStatus uses it to filter the DownloadManager query to this
     * download.
     */
    private long downloadId;
    private DownloadManager mDownloadManager;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime ;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second back press within 2000 ms exits. For example, a press at t and another at
            // t+1500 gives a difference of 1500, which is not above 2000, so the app goes home and
            // ends its process. A press at t+2500 only shows the hint again and resets the timer.
            if((System.currentTimeMillis() - exitTime) > 2000) { // 当前时间long类型 - exitTime变量赋值的时间
                Toast.makeText(getApplicationContext(), "再按一次退出",
                Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // 彻底退出程序
                android.os.Process.killProcess(android.os.Process.myPid());
            }
                return true; //return true代表只执行自己的按键操作，其他不操作
           }
        // Keys other than a back key-down pass through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 将version的每段补齐为两位
     */
    public static String ipPad(String ip) {
        ip = ip.replaceAll("^(\\d)[.]", "0$1.")
                .replaceAll("[.](\\d)[.]", ".0$1.")
                .replaceAll("[.](\\d)$", ".0$1");
        return ip;
    }
    private void showDownloadDialog(){
        String url = mUrl;
        // Uses the url stored by the update check. It saves to a fixed public Downloads path so
        // that installAPK can find the file again under the same name.
        mDownloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        //设置漫游时不下载
        request.setAllowedOverRoaming(false);
        File extenalFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        extenalFile.mkdir();
        new File(extenalFile, "callforbids.apk").delete();//删除旧安装包，否则新包另存为别名
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "callforbids.apk");

        // Allows both Wi-Fi and mobile data, but roaming was excluded above.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("招标管家");
        request.setDescription("正在下载中...");
        request.setVisibleInDownloadsUi(true);
        // enqueue returns immediately; completion is reported by the ACTION_DOWNLOAD_COMPLETE
        // broadcast, which mReceiver handles.
        downloadId = mDownloadManager.enqueue(request);
        //注册下载完成广播接收器
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


    }
    /**
     * Receives DownloadManager completion broadcasts and re-checks the status of this download by
     * its stored id.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //检查下载状态
            checkStatus();
        }
    };
    /**
     * If the query finds no row for the id, nothing happens. Only a successful status leads to
     * installation, a failed status shows a toast, and in-progress states are ignored. The cursor
     * is closed in every case.
     */
    private void checkStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        //通过下载的id查找
        query.setFilterById(downloadId);
        Cursor c = mDownloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，不做任何事情
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    installAPK();
                    break;
                case DownloadManager.STATUS_FAILED:
                    //下载失败
                    Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        c.close();
    }
    /**
     * Refuses to launch the installer unless the downloaded file has this app's package name and
     * signing certificates. Any exception, such as a FileProvider path that is not configured, is
     * caught and printed.
     */
    private void installAPK() {
        try {
            File extenalFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File file = new File(extenalFile, "callforbids.apk");
            if (!isSignedAsThisApp(context, file)) {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns false when the archive cannot be parsed, has no signatures, or declares another
     * package name. Otherwise it compares this app's signature set with the archive's as sets, so
     * order and duplicates do not matter, but every certificate must match.
     */
    public static boolean isSignedAsThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo self = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (self.signatures == null || self.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(self.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Launch intent read in onCreate to choose the first tab.
     */
    private Intent intent;
    /**
     * Numeric value of the "type" extra; onCreate only checks it for 2.
     */
    private int type;

    @Override
    protected void onResume() {
        super.onResume();
        // Tracks whether this activity is in the foreground, set here and cleared in onPause; the
        // flag is a public static so that code outside this class can read it.
        isForeground = true;
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        Log.i("-------->","刷新");
        // Sends the refresh action that MyBroadcastReciver handles, so the My-tab badge is
        // re-evaluated each time the activity resumes.
        Intent sendIntent = new Intent();
        sendIntent.setAction("com.receiver.broadcast");
        sendBroadcast(sendIntent);
        getBehavior();
    }
    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        Log.i("--->","222");

    }
    /**
     * 用户行为日志接口(打开启动页）
     */
    public  ParamBean getParam3() {
        ParamBean paramBean3 = new ParamBean();
        paramBean3.setAction("launch");
        paramBean3.setLogType("openLaunch");
        String status = PreferenceUtils.getPrefString(context, "state", "");
        if (ToStrUtil.Method(status).equals("0")){
            paramBean3.setUserStatus("0");
            } else if (ToStrUtil.Method(status).equals("1")){
            paramBean3.setUserStatus("1");
        } else {
            paramBean3.setUserStatus("3");
        }
        return paramBean3;
    }
    /**
     * Posts a "launch" action log with the user status from getParam3 on every resume; the
     * response is only logged.
     */
    private void getBehavior(){
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam3());
        String json = JSON.toJSONString(zhuTiBean);

        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/log/actionLog.do?");
        requestParams.setAsJsonContent(true);
        //上面的json格式 body即为你需要传递的json格式参数
        requestParams.setBodyContent(json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0);


            }
        });
    }

    /**
     * Request params for the first level of the area dictionary, used by getAddress.
     */
    public ParamBean getParam4() {
        ParamBean paramBean4 = new ParamBean();
        paramBean4.setLevelNum("1");
        return paramBean4;
    }
    /**
     * Stores the raw province response under the "area" preference, overwriting any earlier value.
     */
    private void getAddress(){
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam4());
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/areaDict/province.do?");
        requestParams.setAsJsonContent(true);
        //上面的json格式 body即为你需要传递的json格式参数
        requestParams.setBodyContent(json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0);
                PreferenceUtils.setPrefString(context,"area",arg0);
            }
        });
    }

    /**
     * Request params for the category list requested in onCreate.
     */
    public ParamBean getParam5() {
        ParamBean paramBean5 = new ParamBean();
        paramBean5.setFather_base_code("zbfl");
        return paramBean5;
    }
    /**
     *  首页的轮播图(binner)和行业分类(homePagezbfl)，原样存入供首页使用
     */
    private void getHomeData(String url, ParamBean paramBean, final String key){
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(paramBean);
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0);
                PreferenceUtils.setPrefString(context, key, arg0);
            }
        });
    }

    public ParamBean getParam1() {
        ParamBean paramBean1 = new ParamBean();
        String userId = PreferenceUtils.getPrefString(context, "userId", "");
        paramBean1.setId(userId);
        return paramBean1;
    }
    /**
     * Requests the member's remaining-days message for the stored userId. When "obj" exactly
     * matches one of the three fixed expiry messages, it shows the renewal dialog, whose confirm
     * button opens VipActivity. Any other value shows nothing, and because obj can equal at most
     * one message, at most one dialog appears.
     */
    private void getMyFragmentType(){
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam1());
        String json = JSON.toJSONString(zhuTiBean);

        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/userManage/v2.0.0/getTydays.do?");
        requestParams.setAsJsonContent(true);
        //上面的json格式 body即为你需要传递的json格式参数
        requestParams.setBodyContent(json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0);

                try {
                    Map map = GjsonUtil.toMap(arg0);
                    String obj = ToStrUtil.Method(map.get("obj"));
                    if (obj.equals("vip会员剩余5天")){
                        huiyuan_xufei = new AlertDialog.Builder(context).create();
                        huiyuan_xufei.show();//显示对话框
                        huiyuan_xufei.getWindow().setContentView(R.layout.huiyuan_xufei_dialog);
                        huiyuan_xufei.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        huiyuan_xufei.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        huiyuan_xufei.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                huiyuan_xufei.dismiss();
                            }
                        });
                        huiyuan_xufei.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, VipActivity.class);
                                startActivity(intent);
                                huiyuan_xufei.dismiss();
                            }
                        });
                    }if (obj.equals("vip会员剩余3天")){
                        huiyuan_xufei = new AlertDialog.Builder(context).create();
                        huiyuan_xufei.show();//显示对话框
                        huiyuan_xufei.getWindow().setContentView(R.layout.huiyuan_xufei_dialog);
                        huiyuan_xufei.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        huiyuan_xufei.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        huiyuan_xufei.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                huiyuan_xufei.dismiss();
                            }
                        });
                        huiyuan_xufei.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, VipActivity.class);
                                startActivity(intent);
                                huiyuan_xufei.dismiss();
                            }
                        });

                    }if (obj.equals("vip会员剩余1天")){
                        huiyuan_xufei = new AlertDialog.Builder(context).create();
                        huiyuan_xufei.show();//显示对话框
                        huiyuan_xufei.getWindow().setContentView(R.layout.huiyuan_xufei_dialog);
                        huiyuan_xufei.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        huiyuan_xufei.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        huiyuan_xufei.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                huiyuan_xufei.dismiss();
                            }
                        });
                        huiyuan_xufei.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, VipActivity.class);
                                startActivity(intent);
                                huiyuan_xufei.dismiss();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }
    /**
     * Fetches the stored user's profile. On a "success" code it shows the My-tab badge when the
     * phone field is empty and hides it otherwise, so the badge tracks whether a phone number is
     * on record.
     */
    private void getPersonal(){

        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam());
        String json = JSON.toJSONString(zhuTiBean);

        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/userManage/v2.0.0/selectSelf.do?");
        requestParams.setAsJsonContent(true);
        //上面的json格式 body即为你需要传递的json格式参数
        requestParams.setBodyContent(json);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0);
                try {
                    Map map = GjsonUtil.toMap(arg0);
                    String code = ToStrUtil.Method(map.get("code"));
                    if (code.equals("success")) {
                        String obj = ToStrUtil.Method(map.get("obj"));
                        Map map2 = GjsonUtil.toMap(obj);

                        String phone = ToStrUtil.Method(map2.get("phone"));
                        if (phone.equals("")) {
                            number.setVisibility(View.VISIBLE);
                        } else {
                            number.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Handles the refresh action. Only when the stored "type" preference is "1" is the profile
     * fetched; otherwise the My-tab badge is hidden straight away.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.receiver.broadcast")) {
                String type = ToStrUtil.Method(PreferenceUtils.getPrefString(context, "type", ""));
                if (type.equals("1")) {
                    getPersonal();
                } else {
                    number.setVisibility(View.GONE);
                }
            }
        }
    }

    // 是否在前台运行
    public static boolean isForeground = false;
    /**
     * Public constants for a message intent action and its extra keys.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.zt.callforbids.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";


}
