/*
 * First step of changing the password by SMS code. It shows the saved phone number and asks the
 * server to send a code. Once the server confirms, it runs a 60-second countdown on the send
 * button so the button cannot be pressed again meanwhile. The phone and the typed code are then
 * passed on to PersonalChangePwdActivity; this screen never checks the code itself. Back, by key
 * or button, opens SafetyActivity rather than simply closing.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.zt.callforbids.utils.SpaceFilter;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.ClearEditText;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 通过手机验证码修改密码--验证手机
 */
public class ChangePwdPhoneActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this Activity so that anonymous listeners and callbacks, where this means the inner
     * object, still have a Context.
     */
    private Context context = this;
    /**
     * Read once in onCreate from the "phone" preference. An empty value makes the send button show
     * a toast instead of requesting a code.
     */
    private String phone;
    private ClearEditText codeEt;
    private TextView send;
    /**
     * Created in onCreate but started only after the server reports that the code was sent.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_changepwdphone);
        findViewById(R.id.changepwdphone_back).setOnClickListener(this);
        findViewById(R.id.changepwdphone_next).setOnClickListener(this);
        send = (TextView) findViewById(R.id.changepwdphone_send);
        send.setOnClickListener(this);
        codeEt = (ClearEditText) findViewById(R.id.changepwdphone_code);
        // Replaces any filters the field already had with a single SpaceFilter.
        codeEt.setFilters(new InputFilter[]{new SpaceFilter()});
        phone = ToStrUtil.Method(PreferenceUtils.getPrefString(this, "phone", ""));
        ((TextView) findViewById(R.id.changepwdphone_phone)).setText(phone);
        // 60000 ms in total with a tick every 1000 ms, so the button counts down for one minute.
        time = new TimeCount(60000, 1000);
    }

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

    //返回账号安全
    private void back() {
        // Opens SafetyActivity explicitly with a fade and then finishes this screen, instead of
        // relying on whatever is under it in the back stack.
        startActivity(new Intent(context, SafetyActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back() and returns false without calling the superclass,
        // so the default back handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changepwdphone_back:
                back();
                break;
            case R.id.changepwdphone_send:
                // Checked before the network test, so a missing phone number gets its own message
                // even when offline.
                if (phone.equals("")) {
                    ToastUtil.showToast(context, "手机号不能为空");
                } else if (HttpUtils.isConnectInternet(context)) {
                    setCode();
                } else {
                    ToastUtil.showToast(context, "当前网络不可用");
                }
                break;
            case R.id.changepwdphone_next:
                // Only checks that a code was typed. Whether the code is right is decided by the
                // request on the next screen.
                if (ToStrUtil.Method(codeEt.getText()).equals("")) {
                    ToastUtil.showToast(context, "验证码不能为空");
                } else {
                    Intent intent = new Intent(context, PersonalChangePwdActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("code", ToStrUtil.Method(codeEt.getText()));
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    /**
     * The code request carries nothing but the phone number.
     */
    public ParamBean getParam() {
        ParamBean pb = new ParamBean();
        pb.setPhone(phone);
        return pb;
    }

    //获取修改密码验证码
    private void setCode() {
        // Wraps device, app, user and location info from EssentialUtils, plus the phone parameter,
        // in a ZhuTiBean and posts it as a JSON body.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        RequestParams params = new RequestParams(HttpUrl.PWD_GETCODE_URL);
        params.setAsJsonContent(true);
        params.setBodyContent(JSON.toJSONString(bean));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    // Only a "code" of "success" starts the countdown and disables the button; any
                    // other reply shows the server's "msg". Errors and cancels do nothing, so the
                    // button stays usable for another try.
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        ToastUtil.showToast(context, "验证码发送成功");
                        time.start();
                        send.setClickable(false);
                        send.setBackgroundResource(R.color.grays);
                    } else {
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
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
     * Drives the send button's label while waiting. It only runs through time.start() in setCode's
     * success branch.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, the click handling and the red background so a new code can be
            // requested.
            send.setText("重新验证");
            send.setClickable(true);
            send.setBackgroundResource(R.color.red);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left minus one. For example, 59500 ms left gives 59500 / 1000 -
            // 1 = 58 seconds.
            send.setText((millisUntilFinished / 1000 - 1) + "秒");
        }
    }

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
}
