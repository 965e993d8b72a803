/*
 * Shows the stored phone number and a switch for push on or off. The switch is filled first from a
 * server response passed in the "setResponse" intent extra. When that cannot be read, the activity
 * fetches the setting itself from GETPUSHPHONE, and both paths go through setPush. Submitting
 * builds the request from the switch and the shown phone in getParam and posts it to SETPUSHPHONE.
 * Both requests wrap their ParamBean in a ZhuTiBean with device, app, user and area info and send
 * it as a JSON body.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUrl;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 推送设置：订阅的匹配信息是否推送到绑定的手机
 */
public class SetPushActivity extends Activity implements View.OnClickListener {
    /**
     * Kept as a field because inside the anonymous request callbacks this means the callback, so
     * the toasts there reach the activity through context.
     */
    private Context context = this;
    private LinearLayout loading;
    private TextView phone;
    private CompoundButton push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS and the red status bar tint are applied only from API 19 up;
        // older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_setpush);
        loading = (LinearLayout) findViewById(R.id.loading);
        phone = (TextView) findViewById(R.id.setpush_phone);
        push = (CompoundButton) findViewById(R.id.setpush_switch);
        findViewById(R.id.setpush_back).setOnClickListener(this);
        findViewById(R.id.setpush_submit).setOnClickListener(this);
        // Read from the "phone" preference with "" as default, so the field is blank when none is
        // stored; getParam later sends whatever this view shows.
        phone.setText(PreferenceUtils.getPrefString(this, "phone", ""));
        //订阅页已取到的设置，没有时自己取
        if (!setPush(getIntent().getStringExtra("setResponse"))) {
            getPush();
        }
    }

    /**
     * Sets or clears just the translucent-status bit and writes the attributes back, leaving every
     * other window flag as it was: on ORs the bit in, off ANDs with its complement.
     */
    @TargetApi(19)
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

    //显示保存的设置
    private boolean setPush(String response) {
        try {
            Map map = GjsonUtil.toMap(ToStrUtil.Method(response));
            if (!ToStrUtil.Method(map.get("code")).equals("success")) {
                return false;
            }
            String obj = ToStrUtil.Method(map.get("obj"));
            // The switch is on only when obj holds isPush "1": {"isPush":"1"} turns it on, while
            // {"isPush":"0"}, any other value or an empty obj turn it off.
            push.setChecked(!obj.equals("") && ToStrUtil.Method(GjsonUtil.toMap(obj).get("isPush")).equals("1"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setpush_back:
                finish();
                break;
            case R.id.setpush_submit:
                // Offline, only a toast is shown and no request is made, so the loading view is
                // not shown.
                if (HttpUtils.isConnectInternet(context)) {
                    loading.setVisibility(View.VISIBLE);
                    savePush();
                } else {
                    ToastUtil.showToast(context, "当前网络不可用");
                }
                break;
        }
    }

    /**
     * Sends the user id under the lowercase userid key, the phone as shown on screen and isPush as
     * "1" or "0", the same values setPush reads back.
     */
    public ParamBean getParam() {
        ParamBean bean = new ParamBean();
        bean.setUserid(PreferenceUtils.getPrefString(this, "userId", ""));
        bean.setPhone(ToStrUtil.Method(phone.getText()));
        bean.setIsPush(push.isChecked() ? "1" : "0");
        return bean;
    }

    //取出推送设置
    private void getPush() {
        // Only userid is set, so the request names just the user besides the envelope info.
        ParamBean mParam = new ParamBean();
        mParam.setUserid(PreferenceUtils.getPrefString(this, "userId", ""));
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(mParam);
        RequestParams params = new RequestParams(HttpUrl.GETPUSHPHONE);
        params.setAsJsonContent(true);
        params.setBodyContent(JSON.toJSONString(bean));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                // The result of setPush is ignored here, so an unreadable or failed response
                // leaves the switch as it was.
                setPush(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Each end callback hides the loading view, so it is hidden however the request
                // ends, success included.
                loading.setVisibility(View.GONE);
            }
        });
    }

    //保存推送设置
    private void savePush() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        RequestParams params = new RequestParams(HttpUrl.SETPUSHPHONE);
        params.setAsJsonContent(true);
        params.setBodyContent(JSON.toJSONString(bean));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    // The server's msg is shown whatever the code; the screen closes only on
                    // "success" and otherwise stays open for another try. A JSONException is only
                    // logged.
                    Map map = GjsonUtil.toMap(result);
                    ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics and JPush are told of pause and resume in matching pairs, here and in
        // onResume.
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
