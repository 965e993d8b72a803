/*
 * Lets a user set a new password after an earlier verification step. The launching intent supplies
 * the phone number in onCreate and a "code" extra that getParam reads at submit time. Submit
 * checks both password fields in order, then posts an MD5-hashed password with device, app, user
 * and location info as a JSON body. On a "success" reply it opens LoginActivity, returns result
 * 123, blanks the stored login preferences and finishes; any other reply shows the server's "msg".
 * The back key and the back button both return to ChangePwdPhoneActivity.
 */
package com.zt.callforbids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
 * 设置密码界面
 */
public class PersonalChangePwdActivity extends Activity implements View.OnClickListener {
    /**
     * Launching intent, kept so getParam can read the "code" extra later; it stays null until
     * onCreate runs, so getParam depends on onCreate having run first.
     */
    private Intent intent;
    private ClearEditText pwdET, surepwdET;
    private Context context = this;
    /**
     * Phone number from the "phone" extra, passed through ToStrUtil.Method; it becomes the phone
     * value of the request parameters.
     */
    private String phone;
    private Button eyes1, eyes2;
    /**
     * True while the first field masks its text; each eye tap flips it and picks the icon: kj when
     * revealing, bkj when masking again.
     */
    private boolean isHidden = true;
    private boolean isSureHidden = true;
    /**
     * Overlay shown just before the request is sent and hidden again by the network callbacks.
     */
    private LinearLayout loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KITKAT, so older devices keep the default
        // status bar; on newer ones the tint manager colours the bar area with R.color.red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_changesetpwd);
        init();
        intent = getIntent();
        // Read after init, so the views exist even when the extra is absent.
        phone = ToStrUtil.Method(intent.getStringExtra("phone"));
    }

    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Adds or removes only this one bit; the other window flags keep their values.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the params back is what makes the changed flags apply to the window.
        win.setAttributes(winParams);
    }

    private void init() {
        loading = (LinearLayout) findViewById(R.id.loading);
        pwdET = (ClearEditText) findViewById(R.id.setpwd_pwd);
        surepwdET = (ClearEditText) findViewById(R.id.setpwd_surepwd);
        eyes1 = (Button) findViewById(R.id.setpwd_eyes1);
        eyes1.setOnClickListener(this);
        eyes2 = (Button) findViewById(R.id.setpwd_eyes2);
        eyes2.setOnClickListener(this);
        findViewById(R.id.setpwd_back).setOnClickListener(this);
        findViewById(R.id.setpwd_submit).setOnClickListener(this);
        // setFilters replaces every existing filter, so SpaceFilter becomes the only input filter
        // on each field.
        pwdET.setFilters(new InputFilter[]{new SpaceFilter()});
        surepwdET.setFilters(new InputFilter[]{new SpaceFilter()});
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens ChangePwdPhoneActivity with a fade and finishes this screen; all other keys
        // go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(context, ChangePwdPhoneActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                finish();
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setpwd_eyes1:
                // Switches between plain and masked display; the text itself is never changed,
                // only how it is drawn.
                if (isHidden) {
                    eyes1.setBackgroundResource(R.mipmap.kj);
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    eyes1.setBackgroundResource(R.mipmap.bkj);
                    pwdET.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                isHidden = !isHidden;
                pwdET.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence charSequence = pwdET.getText();
                // Setting a transformation method can move the cursor, so it is placed at the end
                // again; the instanceof check skips text that cannot hold a selection.
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
                break;
            case R.id.setpwd_eyes2:
                // Same toggle for the confirm field, tracked by its own flag so the two fields
                // switch independently.
                if (isSureHidden) {
                    eyes2.setBackgroundResource(R.mipmap.kj);
                    surepwdET
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                } else {
                    eyes2.setBackgroundResource(R.mipmap.bkj);
                    surepwdET
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                }
                isSureHidden = !isSureHidden;
                surepwdET.postInvalidate();
                // 切换后将EditText光标置于末尾
                CharSequence text = surepwdET.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.setpwd_back:
                // Same exit as the back key, so the button and the hardware key behave alike.
                Intent intent = new Intent(context, ChangePwdPhoneActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                finish();
                break;
            case R.id.setpwd_submit:
                // The checks run in order and only the first failure is shown, for example "abc12"
                // has length 5 and gets the length message, "" gets the empty message;
                // isLetterDigit is reached only for lengths 6 to 20, and the network is checked
                // last.
                if (ToStrUtil.Method(pwdET.getText()).equals("")) {
                    ToastUtil.showToast(context, "密码不能为空");
                } else if (!(ToStrUtil.Method(pwdET.getText()).length() >= 6 && ToStrUtil.Method(pwdET.getText()).length() <= 20)) {
                    ToastUtil.showToast(context, "密码由6-20位大写或小写字母加数字组成");
                } else if (!HttpUtils.isLetterDigit(ToStrUtil.Method(pwdET.getText()))) {
                    ToastUtil.showToast(context, "密码由6-20位大写或小写字母加数字组成");
                } else if (ToStrUtil.Method(surepwdET.getText()).equals("")) {
                    ToastUtil.showToast(context, "确认密码不能为空");
                } else if (!ToStrUtil.Method(surepwdET.getText()).equals(
                        ToStrUtil.Method(pwdET.getText()))) {
                    ToastUtil.showToast(context, "两次密码输入不一致");
                } else if (HttpUtils.isConnectInternet(context)) {
                    // The overlay is shown before the asynchronous request starts; the callbacks
                    // in setBinding are what hide it.
                    loading.setVisibility(View.VISIBLE);
                    setBinding();
                } else {
                    ToastUtil.showToast(context, "当前网络不可用");
                }
                break;
            default:
                break;
        }
    }


    // 添加参数
    public ParamBean getParam() {
        // Only the MD5 hash of the entered password goes into the bean; the plain text is not
        // stored in it.
        ParamBean paramBean = new ParamBean();
        paramBean.setPassword(MD5Utils.md5Password(ToStrUtil.Method(pwdET
                .getText())));
        paramBean.setPhone(phone);
        // The code is read from the launching intent at call time; a missing extra is passed
        // through ToStrUtil.Method like the phone.
        paramBean.setCode(ToStrUtil.Method(intent.getStringExtra("code")));
        return paramBean;
    }


    // 发送修改密码请求
    private void setBinding() {
        // Request envelope: device, app, user and area info from EssentialUtils, with the password
        // parameters as reqParams.
        ZhuTiBean zhutiBean = new ZhuTiBean();
        zhutiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhutiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhutiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhutiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhutiBean.setReqParams(getParam());
        // fastjson serializes the whole envelope into the request body.
        String json = JSON.toJSONString(zhutiBean);
        RequestParams params = new RequestParams(
                "https://api.example/api-web/app/server/userManage/v2.0.0/updatepwd.do?");
        // Sends the body as JSON content instead of form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        // xUtils runs the post asynchronously; the activity state is touched only inside the
        // callbacks.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    // A reply that cannot be parsed throws JSONException, which is only printed;
                    // onFinished still hides the overlay.
                    Map map = GjsonUtil.toMap(result);
                    // Success is decided only by the code field being the string "success"; any
                    // other value, including a missing one, takes the failure branch.
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(PersonalChangePwdActivity.this,ToStrUtil.Method(map.get("msg")));
                        Intent intent = new Intent(PersonalChangePwdActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Intent intent1 = new Intent();
                        // Result 123 is set before finish so the calling activity receives it.
                        PersonalChangePwdActivity.this.setResult(123, intent1);
                        finish();
                        // The saved login values are overwritten with empty strings, so later
                        // reads of these keys see blank values instead of the earlier session.
                        PreferenceUtils.setPrefString(context, "userId", "");
                        PreferenceUtils.setPrefString(context, "password", "");
                        PreferenceUtils.setPrefString(context, "loginType", "");
                        PreferenceUtils.setPrefString(context, "uid", "");
                        PreferenceUtils.setPrefString(context, "head", "");
                        PreferenceUtils.setPrefString(context, "name", "");
                        PreferenceUtils.setPrefString(context, "headPhoto", "");
                        PreferenceUtils.setPrefString(context, "userName", "");
                        PreferenceUtils.setPrefString(context, "location", "");
                        PreferenceUtils.setPrefString(context, "ruleId", "");
                        PreferenceUtils.setPrefString(context, "actualenddate", "");
                        PreferenceUtils.setPrefString(context, "state", "");
                        PreferenceUtils.setPrefString(context, "money", "");
                        PreferenceUtils.setPrefString(context, "payTime", "");
                        PreferenceUtils.setPrefString(context, "payWay", "");
                        PreferenceUtils.setPrefString(context, "phone", "");
                        PreferenceUtils.setPrefString(context, "address", "");
                        PreferenceUtils.setPrefString(context, "service", "");
                        PreferenceUtils.setPrefString(context, "TIME", "");
                        PreferenceUtils.setPrefString(context, "mydata", "");
                        PreferenceUtils.setPrefString(context, "newUser", "");
                        finish();
                    } else {
                        // The failure path keeps the screen open and shows the server's msg so the
                        // user can edit and submit again.
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(PersonalChangePwdActivity.this,
                                ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only hide the overlay; no message is shown to the user.
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the overlay is hidden
                // in every outcome.
                loading.setVisibility(View.GONE);
            }
        });


    }


    @Override
    public void onPause() {
        super.onPause();
        // The analytics and push SDKs each get a pause call here that matches the resume call in
        // onResume, keeping their session tracking in step with this screen.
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
