/*
 * Lets the user pick a province, either from a list parsed from the JSON cached under the "area"
 * preference or from the device's current location. Either choice is returned to the caller as
 * result code 1 with the name in the "name" extra. Location lookup uses a single LocationClient
 * that onResume starts and onPause stops. The "relocate" button and the return from location
 * settings start it again. The label text "正在定位..." serves as shared state: while it is showing,
 * tapping the label or the relocate button opens a settings dialog instead of returning a value.
 */
package com.zt.callforbids.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.ProvinceChooseAdapter;
import com.zt.callforbids.bean.ProvinceBean;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择省市界面
 */
public class ProvinceChooseActivity extends Activity implements View.OnClickListener {

    /**
     * Holds one bean per entry of the cached "obj" array, carrying only the short name; it backs
     * the list adapter, so list positions index it directly.
     */
    private List<ProvinceBean> provinceList = new ArrayList<ProvinceBean>();
    private TextView finish;//完成
    private TextView mProvince,//当前选择
            mLocation;
    private ListView listView;
    private ProvinceChooseAdapter adapter;
    private ProvinceBean provinceBean;

    /**
     * One client per activity instance; it is started from onResume, onClick and onActivityResult,
     * and stopped in onPause or once a usable province or city arrives.
     */
    private LocationClient mClient = new LocationClient(this);
    private MyLocationListener myLocationListener = new MyLocationListener();
    /**
     * Raw maps parsed from the cached JSON; the parsed list replaces it wholesale, so the clear
     * before parsing only matters if parsing throws.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Holds the most recently shown dialog; the button handlers dismiss through this field, so
     * they act on whichever dialog was created last.
     */
    private AlertDialog dialog_location = null;
    /**
     * Cleared on the first location callback; both branches of the listener apply the same naming
     * rule, so it does not change which name is shown.
     */
    private boolean isFirstLoc = true; // 是否首次定位

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //设置颜色
        if (Build.VERSION.SDK_INT >= 19) {
            // Translucent status flags and the tint manager exist only from API 19 (KitKat), hence
            // the version guard.
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
        }
        setContentView(R.layout.activity_provincechoose);
        init();
        //数据获取
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(ProvinceChooseActivity.this, "area", "")).equals("")) {
            Log.i("------>", "地区无数据");
        } else {
            list.clear();
            try {
                // Expects an object with a "success" flag and an "obj" array of maps each holding
                // "shortName"; any parse failure lands in the catch below and leaves the list
                // empty.
                Map pmap = GjsonUtil.toMap(ToStrUtil.Method(PreferenceUtils.getPrefString(ProvinceChooseActivity.this, "area", "")));
                // The flag is compared as text, so a boolean true or the string "true" both pass
                // once converted by ToStrUtil.
                if (ToStrUtil.Method(pmap.get("success")).equals("true")) {
                    list = GjsonUtil.json2List(ToStrUtil.Method(pmap.get("obj")));
                    for (int i = 0; i < list.size(); i++) {
                        ProvinceBean provinceBean = new ProvinceBean();
                        provinceBean.setShortName(ToStrUtil.Method(list.get(i).get("shortName")));
                        provinceList.add(provinceBean);
                    }
                    // The adapter gets the same list instance that the click handler indexes,
                    // keeping position and bean in step.
                    adapter = new ProvinceChooseAdapter(ProvinceChooseActivity.this, provinceList);
                    listView.setAdapter(adapter);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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


    //初始化
    private void init() {
        // The back arrow and the relocate button share the activity's onClick, which dispatches on
        // view id.
        findViewById(R.id.provincechoose_back).setOnClickListener(this);
        finish = (TextView) findViewById(R.id.provincechoose_finish);
        finish.setOnClickListener(this);
        mProvince = (TextView) findViewById(R.id.provincechoose_dangqian);
        mLocation = (TextView) findViewById(R.id.provincechoose_now);
        listView = (ListView) findViewById(R.id.provincechoose_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes provinceList directly, which holds because the adapter was
                // built on this same list.
                String province = ToStrUtil.Method(provinceList.get(position).getShortName());
                // The chosen short name is also persisted under "Address" before returning, so it
                // survives after this screen closes.
                PreferenceUtils.setPrefString(ProvinceChooseActivity.this, "Address", province);
                ((TextView)view.findViewById(R.id.provincechoose_item)).setTextColor(getResources().getColor(R.color.orange));
                view.findViewById(R.id.provincechoose_type).setBackgroundResource(R.color.orange);
                Intent intent = new Intent();
                intent.putExtra("name", province);
                // Result code 1 is used for both the list pick and the located name, so the caller
                // receives the name the same way either way.
                setResult(1, intent);
                finish();
            }
        });
        mLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label still reads "正在定位..." when no location has arrived yet, typically
                // because permission was refused; then tapping offers the app's settings page
                // instead of returning the placeholder text.
                if (ToStrUtil.Method(mLocation.getText()).equals("正在定位...")) {
                    dialog_location = new AlertDialog.Builder(ProvinceChooseActivity.this).create();
                    dialog_location.show();
                    dialog_location.getWindow().setContentView(R.layout.location_dialog);
                    dialog_location.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_location.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_location.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_location.dismiss();
                        }
                    });
                    dialog_location.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //用于进入应用信息设置界面 app
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The "package" scheme with this app's package name makes the
                            // details-settings screen open on this app rather than a chooser.
                            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                            startActivity(intent);
                            dialog_location.dismiss();
                        }
                    });
                } else {
                    // Otherwise the label holds a two-character name produced by the listener, and
                    // that name is returned.
                    Intent intent = new Intent();
                    intent.putExtra("name", ToStrUtil.Method(mLocation.getText()));
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.provincechoose_back://返回
                finish();
                break;
            // While still locating, this button offers the system location settings; otherwise it
            // resets the label and runs a fresh one-shot lookup.
            case R.id.provincechoose_finish://重新定位
                if (ToStrUtil.Method(mLocation.getText()).equals("正在定位...")) {
                    //用于定位弹出窗口
                    dialog_location = new AlertDialog.Builder(ProvinceChooseActivity.this).create();
                    dialog_location.show();
                    dialog_location.getWindow().setContentView(R.layout.location_dialog);
                    dialog_location.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_location.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_location.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_location.dismiss();
                        }
                    });
                    dialog_location.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 887 is the one onActivityResult matches to restart
                            // location once the user comes back from settings.
                            startActivityForResult(intent, 887);// 此为设置完成后返回到获取界面
                            dialog_location.dismiss();
                        }
                    });
                } else {
                    // The label is reset before starting so that clicks made while waiting hit the
                    // settings-dialog branch.
                    mLocation.setText("正在定位...");
                    LocationClientOption option = new LocationClientOption();
                    // A scan span of 0 asks for a single fix rather than periodic updates.
                    option.setScanSpan(0);// 0表示只定位一次
                    option.setCoorType("bd09ll");// 设置坐标类型
                    option.setIsNeedAddress(true);
                    option.setOpenGps(true);// 是否打开gps进行定位

                    mClient.setLocOption(option);
                    mClient.registerLocationListener(myLocationListener);
                    // The listener is registered again on every start, on the same client
                    // instance.
                    mClient.start();
                }
                break;
        }
    }

    /**
     * 从定位设置返回后重新定位
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Location restarts on any return with code 887, whatever resultCode is, since the
        // settings screen does not report whether the user enabled anything.
        switch (requestCode) {
            case 887:
                LocationClientOption option = new LocationClientOption();
                option.setScanSpan(0);// 0表示只定位一次
                option.setCoorType("bd09ll");// 设置坐标类型
                option.setIsNeedAddress(true);
                option.setOpenGps(true);// 是否打开gps进行定位

                mClient.setLocOption(option);
                mClient.registerLocationListener(myLocationListener);
                mClient.start();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        // Stopping here and starting again in onResume keeps lookups from running while the screen
        // is hidden.
        mClient.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // Only coarse location is checked; without it no lookup starts and the label stays on
        // "正在定位...", which sends later taps to the settings dialogs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mLocation.setText("正在定位...");
            //用于定位弹出窗口
            dialog_location = new AlertDialog.Builder(ProvinceChooseActivity.this).create();
            dialog_location.show();
            dialog_location.getWindow().setContentView(R.layout.location_dialog);
            dialog_location.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog_location.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_location.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_location.dismiss();
                }
            });
            dialog_location.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //用于进入应用信息设置界面 app
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                    startActivity(intent);
                    dialog_location.dismiss();
                }
            });
        } else {
            // With permission granted, each resume resets the label and runs a new one-shot
            // lookup, so a previously shown name is replaced.
            mLocation.setText("正在定位...");
            LocationClientOption option = new LocationClientOption();
            option.setScanSpan(0);// 0表示只定位一次
            option.setCoorType("bd09ll");// 设置坐标类型
            option.setIsNeedAddress(true);
            option.setOpenGps(true);// 是否打开gps进行定位

            mClient.setLocOption(option);
            mClient.registerLocationListener(myLocationListener);
            mClient.start();
        }
    }

    /**
     * 实现定位回调监听
     */
    class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Province and city are stored on every callback before any check, so empty or missing
            // values overwrite earlier ones too.
            PreferenceUtils.setPrefString(ProvinceChooseActivity.this, "province", location.getProvince());
            PreferenceUtils.setPrefString(ProvinceChooseActivity.this, "city", location.getCity());
            if (isFirstLoc) {
                isFirstLoc = false;
                // Prefers the province; the city is used only when the province is empty and the
                // city has at least two characters. For example, province "广东省" gives "广东", while
                // an empty province with city "北京市" gives "北京". If neither applies, the label
                // keeps "正在定位..." and the client keeps running.
                if (ToStrUtil.Method(location.getProvince()).equals("") && ToStrUtil.Method(location.getCity()).length() >= 2) {
                    String address = location.getCity().substring(0, 2);
                    mProvince.setText(address);
                    mLocation.setText(address);
                    // Stopping after a usable result ends the lookup even if another callback is
                    // pending.
                    mClient.stop();
                } else if (!ToStrUtil.Method(location.getProvince()).equals("")) {
                    String address = location.getProvince().substring(0, 2);
                    mProvince.setText(address);
                    mLocation.setText(address);
                    mClient.stop();
                }

            } else {
                // Same rule as the first-callback branch: take the first two characters of the
                // province, or of the city when the province is empty.
                if (ToStrUtil.Method(location.getProvince()).equals("") && ToStrUtil.Method(location.getCity()).length() >= 2) {
                    String address = location.getCity().substring(0, 2);
                    mProvince.setText(address);
                    mLocation.setText(address);
                    mClient.stop();
                } else if (!ToStrUtil.Method(location.getProvince()).equals("")) {
                    String address = location.getProvince().substring(0, 2);
                    mProvince.setText(address);
                    mLocation.setText(address);
                    mClient.stop();
                }
            }
        }


    }
}
