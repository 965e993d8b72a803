/*
 * Registration screen where the user enters a phone number, SMS code, password, confirmation and
 * agreement checkbox. Tapping send checks the number and calls setCode, which posts a JSON
 * envelope of device, app, user and area info plus request params. On a success reply it starts
 * the 60-second TimeCount, which keeps the send button disabled and counting down. Submit runs a
 * chain of checks, shows the loading overlay and calls setRegister. On success setRegister stores
 * the returned profile in preferences, sets the push alias, sends a broadcast, fires the
 * getBehavior sign-in log and closes the screen.
 */
package com.zt.callforbids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class RegisterActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private ClearEditText phoneET, codeEt, pwdET, surepwdET;
    private Button eyes1, eyes2;
    /**
     * True while the password field is masked; each eye-button click flips it after swapping the
     * icon and transformation method.
     */
    private boolean isHidden = true;
    private boolean isSureHidden = true;
    private CheckBox checkBox;
    /**
     * Set only by the checkbox listener: -1 before any change, 0 when checked, 1 when unchecked;
     * submit passes only on 0.
     */
    private int agreeState = -1;
    private LinearLayout loading;
    private TextView send;
    /**
     * Created in onCreate and started only from setCode's success branch, so one send disables the
     * button for the whole countdown.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, because window features can't be requested once the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Translucent status is applied only from API 19; the tint manager then paints a red bar
        // behind the status area.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager manager = new SystemBarTintManager(this);
            manager.setStatusBarTintEnabled(true);
            manager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_register);
        init();
        // 60000 ms in total, with a tick every 1000 ms, so the countdown label updates about once
        // a second.
        time = new TimeCount(60000, 1000);
    }

    /**
     * Sets or clears only the translucent-status bit with OR or AND-NOT, keeping the window's
     * other flags, and applies the attributes again so the change takes effect.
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

    private void init() {
        loading = (LinearLayout) findViewById(R.id.loading);
        phoneET = (ClearEditText) findViewById(R.id.register_phone);
        codeEt = (ClearEditText) findViewById(R.id.register_code);
        pwdET = (ClearEditText) findViewById(R.id.register_pwd);
        surepwdET = (ClearEditText) findViewById(R.id.register_surepwd);
        checkBox = (CheckBox) findViewById(R.id.register_choose);
        eyes1 = (Button) findViewById(R.id.register_eyes1);
        eyes1.setOnClickListener(this);
        eyes2 = (Button) findViewById(R.id.register_eyes2);
        eyes2.setOnClickListener(this);
        findViewById(R.id.register_back).setOnClickListener(this);
        findViewById(R.id.register_submit).setOnClickListener(this);
        findViewById(R.id.register_look).setOnClickListener(this);
        send = (TextView) findViewById(R.id.register_send);
        send.setOnClickListener(this);
        // setFilters replaces any filters the layout declared, so each field ends up with the
        // SpaceFilter alone.
        phoneET.setFilters(new InputFilter[]{new SpaceFilter()});
        codeEt.setFilters(new InputFilter[]{new SpaceFilter()});
        pwdET.setFilters(new InputFilter[]{new SpaceFilter()});
        surepwdET.setFilters(new InputFilter[]{new SpaceFilter()});
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the number reaches 11 characters while its field has focus, focus moves on
                // to the code field. The isFocused check stops text changes made elsewhere from
                // moving focus.
                if (s != null && s.length() == 11 && phoneET.isFocused()) {
                    phoneET.clearFocus();
                    codeEt.requestFocus();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    agreeState = 0;
                else
                    agreeState = 1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids that match no case do nothing.
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.register_eyes1:
                // Masked means show plain text with the open-eye icon; otherwise mask it again.
                // The flag flips after the branch, so the next click reverses it.
                if (isHidden) {
                    eyes1.setBackgroundResource(R.mipmap.kj);
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    eyes1.setBackgroundResource(R.mipmap.bkj);
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                pwdET.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence = pwdET.getText();
                // The instanceof check guards the cast; only a Spannable can carry a selection
                // that Selection can move.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.register_eyes2:
                // Mirrors the first eye button for the confirmation field, with its own flag, so
                // the two fields toggle independently.
                if (isSureHidden) {
                    eyes2.setBackgroundResource(R.mipmap.kj);
                    surepwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    eyes2.setBackgroundResource(R.mipmap.bkj);
                    surepwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isSureHidden = !isSureHidden;
                surepwdET.postInvalidate();
                //切换后将EditText光标置于末尾
                CharSequence charSequence1 = surepwdET.getText();
                if (charSequence1 instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence1;
                    Selection.setSelection(spanText, charSequence1.length());
                }
                break;
            case R.id.register_send:
                // The checks run in order (empty, bad format, no network), and only when all pass
                // is setCode called; each failure just shows a toast.
                if (ToStrUtil.Method(phoneET.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入手机号");
                } else if (!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))) {
                    ToastUtil.showToast(this, "手机号格式不正确");
                } else {
                    if (HttpUtils.isConnectInternet(context)) {
                        setCode();
                    } else {
                        ToastUtil.showToast(context, "当前网络不可用");
                    }
                }
                break;
            case R.id.register_look:
                Intent intent = new Intent(this, ProtocolActivity.class);
                startActivity(intent);
                break;
            case R.id.register_submit:
                // The first failing check shows its toast and stops. Length is checked on the raw
                // text, so 5 characters fail, 6 and 20 pass and 21 fail. isLetterDigit then checks
                // the content, the confirmation must match exactly, and the agreement state must
                // be 0.
                if (ToStrUtil.Method(phoneET.getText()).equals("")) {
                    ToastUtil.showToast(this, "手机号不能为空");
                } else if (!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))) {
                    ToastUtil.showToast(this, "手机号格式不正确");
                } else if (ToStrUtil.Method(codeEt.getText()).equals("")) {
                    ToastUtil.showToast(this, "验证码不能为空");
                } else if (ToStrUtil.Method(pwdET.getText()).equals("")) {
                    ToastUtil.showToast(this, "密码不能为空");
                } else if (ToStrUtil.Method(pwdET.getText()).length() < 6 || ToStrUtil.Method(pwdET.getText()).length() > 20) {
                    ToastUtil.showToast(this, "密码由6-20位大写或小写字母加数字组成");
                } else if (!HttpUtils.isLetterDigit(ToStrUtil.Method(pwdET.getText()))) {
                    ToastUtil.showToast(this, "密码由6-20位大写或小写字母加数字组成");
                } else if (ToStrUtil.Method(surepwdET.getText()).equals("")) {
                    ToastUtil.showToast(this, "确认密码不能为空");
                } else if (!ToStrUtil.Method(surepwdET.getText()).equals(ToStrUtil.Method(pwdET.getText()))) {
                    ToastUtil.showToast(this, "两次密码输入不一致");
                } else if (agreeState != 0) {
                    ToastUtil.showToast(this, "请同意招标管家注册协议");
                } else {
                    if (HttpUtils.isConnectInternet(context)) {
                        // The overlay is shown before the request; setRegister's callbacks are
                        // what hide it.
                        loading.setVisibility(View.VISIBLE);
                        setRegister();
                    } else {
                        ToastUtil.showToast(context, "当前网络不可用");
                    }
                }
                break;
        }
    }

    /* 验证码倒计时 */
    class TimeCount extends CountDownTimer {

        /**
         * Counts down to the re-enabling of the send button; it updates the activity's send view
         * directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 计时完毕时触发
        @Override
        public void onFinish() {
            // Runs when the countdown ends; it restores the clickable state and red background
            // that setCode's success branch changed.
            send.setText("重新验证");
            send.setClickable(true);
            send.setBackgroundResource(R.color.red);
        }

        // 计时过程显示
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division, then minus one, before the suffix is appended: about 60000 ms left
            // gives 60 - 1 = 59, and 1500 ms left gives 1 - 1 = 0.
            send.setText(millisUntilFinished / 1000 - 1 + "秒");
        }
    }

    /**
     * The code request carries only the phone number in its request params.
     */
    public ParamBean getParam() {
        ParamBean param = new ParamBean();
        param.setPhone(ToStrUtil.Method(phoneET.getText()));
        return param;
    }

    /**
     * Wraps the params in a ZhuTiBean envelope, serializes it with fastjson, and posts it as a
     * JSON body through xUtils.
     */
    private void setCode() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        String jsonStr = JSON.toJSONString(bean);
        String url = "https://bids.example/api-web/app/server/userManage/v2.0.0/sendPhone.do?";
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    Map<String, Object> map = GjsonUtil.toMap(s);
                    // The reply is parsed into a map; only a code of "success" starts the timer
                    // and greys out the button, and any other code shows the server's msg. A
                    // JSONException only prints its stack trace, so the button stays usable.
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        ToastUtil.showToast(context, "验证码发送成功");
                        time.start();
                        send.setClickable(false);
                        send.setBackgroundResource(R.color.grays);
                    } else {
                        ToastUtil.showToast(RegisterActivity.this, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors, cancels and the finish hook do nothing here, so a failed send gives
            // no feedback and leaves the button enabled.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Registration params: the password is passed through MD5Utils.md5Password before it goes into
     * the body. The device and user types are fixed strings.
     */
    public ParamBean getParam1() {
        ParamBean param = new ParamBean();
        param.setPhone(ToStrUtil.Method(phoneET.getText()));
        param.setCode(ToStrUtil.Method(codeEt.getText()));
        param.setPassword(MD5Utils.md5Password(ToStrUtil.Method(pwdET.getText())));
        param.setDevicetype("Android");
        param.setUsertype("phone");
        return param;
    }

    // 注册接口
    private void setRegister() {
        // Builds the same envelope as setCode, but with the full registration params, and posts it
        // to the insert endpoint.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam1());
        String jsonStr = JSON.toJSONString(bean);
        String url = "https://bids.example/api-web/app/server/userManage/v2.0.0/insert.do?";
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonStr);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    Map<String, Object> map = GjsonUtil.toMap(s);
                    // On success the "obj" value is turned back into a string and parsed as a
                    // nested map. Its id, password, actualenddate, state and phone are saved to
                    // preferences, with loginType fixed to "1".
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                        PreferenceUtils.setPrefString(context, "userId", ToStrUtil.Method(map1.get("id")));
                        PreferenceUtils.setPrefString(context, "password", ToStrUtil.Method(map1.get("password")));
                        PreferenceUtils.setPrefString(context, "actualenddate", ToStrUtil.Method(map1.get("actualenddate")));
                        PreferenceUtils.setPrefString(context, "state", ToStrUtil.Method(map1.get("state")));
                        PreferenceUtils.setPrefString(context, "loginType", "1");
                        PreferenceUtils.setPrefString(context, "phone", ToStrUtil.Method(map1.get("phone")));
                        // The JPush alias is set to the new user id, using sequence number 1.
                        JPushInterface.setAlias(context, 1, ToStrUtil.Method(map1.get("id")));
                        Intent intent = new Intent();
                        // An implicit broadcast with this custom action lets any registered
                        // receiver react to the new login.
                        intent.setAction("com.gengxin.broadcast");
                        sendBroadcast(intent);
                        // The sign-in log is posted before finish; its request doesn't depend on
                        // this screen staying open.
                        getBehavior();
                        finish();
                    } else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(RegisterActivity.this, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Error, cancel and finish all hide the overlay; onFinished runs after every outcome,
            // so the overlay never stays visible.
            @Override
            public void onError(Throwable throwable, boolean b) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException e) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Action and sign-in way for the behaviour log, using the spellings the server receives.
     */
    public ParamBean getParam2() {
        ParamBean param = new ParamBean();
        param.setAction("sigin");
        param.setSiginWay("phone");
        return param;
    }

    /**
     * Posts the standard envelope to the action-log endpoint; the reply is only written to the
     * log, and failures are ignored.
     */
    private void getBehavior() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam2());
        String jsonStr = JSON.toJSONString(bean);//对象转换json
        String url = "https://bids.example/api-web/app/server/log/actionLog.do?";
        RequestParams params = new RequestParams(url);
        params.setAsJsonContent(true);
        params.setBodyContent(jsonStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("---------->", s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Umeng analytics and JPush are paused and resumed together with this activity's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(context);
    }
}
