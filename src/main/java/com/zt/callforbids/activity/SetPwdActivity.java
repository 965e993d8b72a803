/*
 * Handles the last step of binding a phone number: the user types a password twice, and the phone
 * and code arrive as intent extras from the step before. onClick checks the input locally in a
 * fixed order and only then posts id, phone, code and the MD5 of the password to PHONEBANGDING
 * through setBinding. On success the phone and a loginType of "3" are saved, two broadcasts go out
 * and the screen closes. Going back, by key or by button, opens BindingActivity again instead of
 * only closing.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.zt.callforbids.utils.MD5Utils;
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
 * 第三方登录绑定手机--设置密码
 */
public class SetPwdActivity extends Activity implements View.OnClickListener {
    /**
     * Used by the anonymous callback in setBinding, where this would be the callback rather than
     * the activity.
     */
    private Context context = this;
    /**
     * Read once in onCreate and reused both in the request and when saving the "phone" preference
     * after success.
     */
    private String phone;
    private ClearEditText pwdET, surepwdET;
    private Button eyes1, eyes2;
    private LinearLayout loading;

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
        setContentView(R.layout.activity_setpwd);
        loading = (LinearLayout) findViewById(R.id.loading);
        pwdET = (ClearEditText) findViewById(R.id.setpwd_pwd);
        surepwdET = (ClearEditText) findViewById(R.id.setpwd_surepwd);
        eyes1 = (Button) findViewById(R.id.setpwd_eyes1);
        eyes1.setOnClickListener(this);
        eyes2 = (Button) findViewById(R.id.setpwd_eyes2);
        eyes2.setOnClickListener(this);
        findViewById(R.id.setpwd_back).setOnClickListener(this);
        findViewById(R.id.setpwd_submit).setOnClickListener(this);
        // Both fields get the same SpaceFilter, so the texts compared and hashed in onClick and
        // getParam have passed through the same filter.
        pwdET.setFilters(new InputFilter[]{new SpaceFilter()});
        surepwdET.setFilters(new InputFilter[]{new SpaceFilter()});
        phone = ToStrUtil.Method(getIntent().getStringExtra("phone"));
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

    //密码是否可见
    private void setEyes(Button eyes, ClearEditText et) {
        boolean hidden = et.getTransformationMethod() instanceof PasswordTransformationMethod;
        eyes.setBackgroundResource(hidden ? R.mipmap.kj : R.mipmap.bkj);
        et.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        et.setSelection(et.getText().length());
    }

    //返回上一步
    private void back() {
        startActivity(new Intent(context, BindingActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key also goes through back(), so the key and the on-screen button act alike.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setpwd_back:
                back();
                break;
            case R.id.setpwd_eyes1:
                setEyes(eyes1, pwdET);
                break;
            case R.id.setpwd_eyes2:
                setEyes(eyes2, surepwdET);
                break;
            case R.id.setpwd_submit:
                // Checks stop at the first failure and show its toast, in this order: empty
                // password, length outside 6..20 or failing isLetterDigit, empty confirmation,
                // then a mismatch. For example "abc12" has length 5, so it gets the length message
                // and isLetterDigit is never asked.
                if (ToStrUtil.Method(pwdET.getText()).equals("")) {
                    ToastUtil.showToast(context, "密码不能为空");
                } else if (ToStrUtil.Method(pwdET.getText()).length() < 6 || ToStrUtil.Method(pwdET.getText()).length() > 20
                        || !HttpUtils.isLetterDigit(ToStrUtil.Method(pwdET.getText()))) {
                    ToastUtil.showToast(context, "密码由6-20位大写或小写字母加数字组成");
                } else if (ToStrUtil.Method(surepwdET.getText()).equals("")) {
                    ToastUtil.showToast(context, "确认密码不能为空");
                } else if (!ToStrUtil.Method(surepwdET.getText()).equals(ToStrUtil.Method(pwdET.getText()))) {
                    ToastUtil.showToast(context, "两次密码输入不一致");
                } else if (HttpUtils.isConnectInternet(context)) {
                    loading.setVisibility(View.VISIBLE);
                    setBinding();
                } else {
                    ToastUtil.showToast(context, "当前网络不可用");
                }
                break;
        }
    }

    //绑定手机号
    public ParamBean getParam() {
        ParamBean pb = new ParamBean();
        pb.setId(PreferenceUtils.getPrefString(this, "userId", ""));
        pb.setPhone(phone);
        pb.setCode(ToStrUtil.Method(getIntent().getStringExtra("code")));
        pb.setPassword(MD5Utils.md5Password(ToStrUtil.Method(pwdET.getText())));
        return pb;
    }

    private void setBinding() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        RequestParams params = new RequestParams(HttpUrl.PHONEBANGDING);
        params.setAsJsonContent(true);
        params.setBodyContent(JSON.toJSONString(bean));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    // On "success" the phone and loginType preferences are written before the two
                    // broadcasts are sent and the screen finishes.
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        PreferenceUtils.setPrefString(context, "phone", phone);
                        PreferenceUtils.setPrefString(context, "loginType", "3");
                        ToastUtil.showToast(context, "绑定成功");
                        sendBroadcast(new Intent("com.receiver.broadcast"));
                        sendBroadcast(new Intent("com.gengxin.broadcast"));
                        finish();
                    } else {
                        // On any other code the server's msg is shown and the screen stays open
                        // for another try.
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is only logged; the loading view is still
                    // hidden by onFinished.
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
        // Same pause and resume pairing with Umeng analytics and JPush as in SetPushActivity.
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
