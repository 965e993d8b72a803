/*
 * Changes the user's phone number in two steps. The send button validates the number (not empty,
 * then HttpUtils.isMobileNO) and posts only the phone to sendPhone.do to request a verification
 * code. On "success" the TimeCount countdown starts and locks the send button until it ends. The
 * submit button repeats the phone checks, requires a code, and posts the user id, phone and code
 * to update.do; on "success" it returns the number with result code 10 and finishes. Both requests
 * use the same ZhuTiBean JSON envelope of device, app, user and area info.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
 * 修改个人资料--手机号码
 */
public class PersonalChangePhoneActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private LinearLayout loading;
    private Intent intent;
    private String phone;
    private ClearEditText message;
    private ClearEditText code;
    private TextView change;
    private TextView send;
    /**
     * Created once in onCreate and started after each successful code request. While it runs it
     * controls the send button's label, clickability and colour.
     */
    private TimeCount time;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
        }
        setContentView(R.layout.activity_personalchange);
        init();
        intent = getIntent();
        // Starting number from the launching intent's "phone" extra, used to prefill the field and
        // place the cursor at its end.
        phone = ToStrUtil.Method(intent.getStringExtra("phone"));
        message.setText(phone);
        message.setSelection(phone.length());
        // A total of 60000 ms with a tick every 1000 ms, so onTick runs about once a second for a
        // minute before onFinish unlocks sending.
        time = new TimeCount(60000,1000);
        change.setText("更换手机号");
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

    private void init(){
        loading = (LinearLayout)findViewById(R.id.loading);
        findViewById(R.id.personal_change_back).setOnClickListener(this);
        findViewById(R.id.personal_change_tijiao).setOnClickListener(this);
        send = (TextView) findViewById(R.id.personal_change_send);
        send.setOnClickListener(this);
        message = (ClearEditText) findViewById(R.id.personal_change_message);
        code = (ClearEditText) findViewById(R.id.personal_change_code);
        change = (TextView)findViewById(R.id.personal_change);

        // Both fields get SpaceFilter before onCreate sets any text, so the prefilled number also
        // passes through the filter.
        message.setFilters(new InputFilter[]{new SpaceFilter()});
        code.setFilters(new InputFilter[]{new SpaceFilter()});

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Auto-advance: when the phone field reaches exactly 11 characters while the user
                // is typing in it, focus moves to the code field. Text that reaches 11 characters
                // while the field isn't focused leaves focus where it is.
                if (s != null && s.length() == 11 && message.isFocused()) {
                    message.clearFocus();
                    code.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_change_back:
                finish();
                break;
            // Only this branch requests a code. The checks run in order (empty, then format), and
            // the first one that fails shows its toast and stops.
            case R.id.personal_change_send:
                if (ToStrUtil.Method(message.getText()).equals("")){
                    ToastUtil.showToast(this,"请输入手机号");
                }else if (!HttpUtils.isMobileNO(ToStrUtil.Method(message.getText()))) {
                    ToastUtil.showToast(this,"手机号格式不正确");
                }else {
                    if (HttpUtils.isConnectInternet(this)) {
                        setCode();
                    } else {
                        ToastUtil.showToast(this, "当前网络不可用");
                    }
                }
                break;
            // Submit checks, in order: phone empty, phone format, code empty. The first failing
            // check shows its toast and nothing is sent. Submit doesn't require that a code was
            // requested on this screen first.
            case R.id.personal_change_tijiao:
                if (ToStrUtil.Method(message.getText()).equals("")){
                    ToastUtil.showToast(this,"手机号不能为空");
                }else if (!HttpUtils.isMobileNO(ToStrUtil.Method(message.getText()))) {
                    ToastUtil.showToast(this,"手机号格式不正确");
                }else if (ToStrUtil.Method(code.getText()).equals("")){
                    ToastUtil.showToast(this,"验证码不能为空");
                }else {
                    if (HttpUtils.isConnectInternet(this)) {
                        loading.setVisibility(View.VISIBLE);
                        getPersonal();
                    } else {
                        ToastUtil.showToast(this, "当前网络不可用");
                    }
                }
                break;
        }
    }

    /**
     * The code request carries only the phone number and no user id, unlike getParam1 for the
     * update.
     */
    public ParamBean getParam(){
        ParamBean bean = new ParamBean();
        bean.setPhone(ToStrUtil.Method(message.getText()));
        return bean;
    }
    /**
     * 获取验证码
     */
    private void setCode() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam());
        String json = JSON.toJSONString(zhuTiBean);

        String url = "https://service.example/api-web/app/server/userManage/v2.0.0/sendPhone.do?";
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    Map response = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(response.get("code")).equals("success")){
                        ToastUtil.showToast(PersonalChangePhoneActivity.this,"验证码发送成功");
                        // The countdown starts only when the server reports success. The button
                        // stays unclickable and grey until TimeCount.onFinish restores it.
                        time.start();
                        send.setClickable(false);
                        send.setBackgroundResource(R.color.grays);
                    }else {
                        ToastUtil.showToast(PersonalChangePhoneActivity.this,ToStrUtil.Method(response.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed or cancelled code request changes nothing on screen, so the send button
            // stays clickable for another try.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Parameters for the update: the stored "userId" (the "" default when none is stored), the new
     * phone number and the entered verification code.
     */
    public ParamBean getParam1(){
        ParamBean bean = new ParamBean();
        bean.setId(ToStrUtil.Method(PreferenceUtils.getPrefString(this,"userId","")));
        bean.setPhone(ToStrUtil.Method(message.getText()));
        bean.setCode(ToStrUtil.Method(code.getText()));
        return bean;
    }
    /**
     * 修改个人资料
     */
    private void getPersonal() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam1());
        String json = JSON.toJSONString(zhuTiBean);

        String url = "https://service.example/api-web/app/server/userManage/v2.0.0/update.do?";
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map response = GjsonUtil.toMap(result);
                    // As with the code request, only a code of exactly "success" finishes the
                    // screen; anything else shows msg and keeps the entered values.
                    if (ToStrUtil.Method(response.get("code")).equals("success")){
                        loading.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.putExtra("phone",message.getText().toString());
                        // Result code 10 carries the new number under "phone", separate from the 6
                        // and 7 used by the position and nickname screens.
                        setResult(10,intent);
                        ToastUtil.showToast(PersonalChangePhoneActivity.this,"修改成功");
                        finish();
                    }else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(PersonalChangePhoneActivity.this,ToStrUtil.Method(response.get("msg")));
                    }

                } catch (JSONException e) {
                    // An unparseable response is only printed; onFinished still hides loading.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 请求失败
                loading.setVisibility(View.GONE);
                ToastUtil.showToast(PersonalChangePhoneActivity.this, "修改失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // 请求被取消
                loading.setVisibility(View.GONE);
            }

            // onFinished runs after every outcome, so loading is hidden even when onSuccess hits
            // the catch branch.
            @Override
            public void onFinished() {
                // 请求完成时调用,无论请求成功还是失败
                loading.setVisibility(View.GONE);
            }
        });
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

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Passes the total length and tick interval straight to CountDownTimer. This screen always
         * uses 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长, 和计时的时间间隔
        }
        /**
         * Returns the send button to an active state: clickable, red again, and labelled "重新验证"
         * instead of its first label.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            send.setText("重新验证");
            send.setClickable(true);
            send.setBackgroundResource(R.color.red);
        }
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            send.setText(millisUntilFinished / 1000 - 1+"秒");
        }
    }
}
