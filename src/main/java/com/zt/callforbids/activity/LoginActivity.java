/*
 * Runs the sign-in screen, where the user logs in with a phone number and SMS code, a phone number
 * and password, or QQ or WeChat through the Umeng share SDK. onClick checks the input and records
 * the chosen method in fields; getLogin then posts a JSON body made of device, app, user and area
 * info plus getParam1's fields. On success the returned account data goes into preferences,
 * broadcasts are sent, the push alias is set and the screen closes, and getBehavior posts an
 * action log. loginType, type and loginWay must be set before getLogin, getParam1 or getParam2
 * run, because those methods branch on them. setCode requests the SMS code and starts the
 * 60-second TimeCount that locks the send button.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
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
import com.zt.callforbids.view.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends Activity implements View.OnClickListener{
    /**
     * Held as the Context for preference writes and the EssentialUtils info calls, so anonymous
     * callbacks can use it without naming LoginActivity.this.
     */
    private Context context = this;
    private ClearEditText phoneET, pwdET;
    private Button eyes;
    /**
     * True while the password is masked; the eye button flips it after each switch.
     */
    private boolean isHidden = true;
    private TextView qiehuan;
    /**
     * True while the SMS-code panel is shown; it moves in step with loginType, so true goes with
     * "1" and false with "2".
     */
    private boolean isQiehuan = true;
    private RelativeLayout code, pwd;
    private TextView yanzhengma, send;
    /**
     * loginType is "1" for code mode and "2" for password mode. encryptionPwd holds
     * MD5Utils.md5Password of the password field. loginWay is "1" code, "2" password, "3" QQ or
     * "4" WeChat; it is saved to preferences and later drives getParam2.
     */
    private String loginType,encryptionPwd,loginWay;
    private AlertDialog dialog_register = null;
    private LoadingDialog loadingDialog;
    /**
     * uid, name and head are filled only by authListener after QQ or WeChat authorization. type is
     * "1" for phone, "2" for QQ and "3" for WeChat, and getParam1 and getLogin's success handler
     * choose their branch by it.
     */
    private String uid, name, head, type;
    /**
     * Countdown for the SMS send button, built in onCreate and started only after a successful
     * code request.
     */
    private TimeCount time;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from API 19 (KITKAT). The tint manager then
        // paints the area behind the status bar red.
        if (Build.VERSION.SDK_INT>=19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(LoginActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_login);
        init();
        // 60000 ms in total with a tick every 1000 ms, which gives the 60-second lockout on the
        // send button.
        time = new TimeCount(60000, 1000);
        loadingDialog = new LoadingDialog(LoginActivity.this, "登录中...");
        intent = getIntent();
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

    /**
     * Binds the views, routes every button to onClick, and starts the screen in SMS-code mode:
     * code panel visible, password panel gone, loginType "1", and the toggle label offering
     * password login.
     */
    private void init(){
        phoneET = (ClearEditText) this.findViewById(R.id.login_phone);
        pwdET = (ClearEditText) this.findViewById(R.id.login_password);
        eyes = (Button) this.findViewById(R.id.login_eyes);
        eyes.setOnClickListener(this);
        this.findViewById(R.id.login_back).setOnClickListener(this);
        this.findViewById(R.id.login_login).setOnClickListener(this);
        this.findViewById(R.id.login_register).setOnClickListener(this);
        this.findViewById(R.id.login_forgetpassword).setOnClickListener(this);
        this.findViewById(R.id.login_qq).setOnClickListener(this);
        this.findViewById(R.id.login_wechat).setOnClickListener(this);
        qiehuan = (TextView) this.findViewById(R.id.login_qiehuan);
        qiehuan.setOnClickListener(this);
        yanzhengma = (TextView) this.findViewById(R.id.login_code_code);
        send = (TextView) this.findViewById(R.id.login_send);
        send.setOnClickListener(this);
        code = (RelativeLayout) this.findViewById(R.id.login_code);
        pwd = (RelativeLayout) this.findViewById(R.id.login_pwd);
        qiehuan.setText("账号密码登录");
        code.setVisibility(View.VISIBLE);
        pwd.setVisibility(View.GONE);
        loginType = "1";
        // setFilters replaces any filters declared in the layout, so SpaceFilter is the only input
        // filter on each field.
        phoneET.setFilters(new InputFilter[]{new SpaceFilter()});
        pwdET.setFilters(new InputFilter[]{new SpaceFilter()});
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the phone field holds 11 characters and still has focus, focus jumps to the
                // code field so the user can keep typing.
                if (s != null && s.length() == 11 && phoneET.isFocused()) {
                    phoneET.clearFocus();
                    yanzhengma.requestFocus();
                }
            }
        });
        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same 11-character check, but this watcher moves focus to the password field.
                if (s != null && s.length() == 11 && phoneET.isFocused()) {
                    phoneET.clearFocus();
                    pwdET.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.login_back:
                this.finish();
                break;
            case R.id.login_eyes:
                // A masked field switches to plain text with the open-eye icon, and the reverse
                // when it is visible.
                if (isHidden) {
                    eyes.setBackgroundResource(R.mipmap.kj);
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    eyes.setBackgroundResource(R.mipmap.bkj);
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                // Changing the transformation method can move the cursor, so the selection is put
                // back at the end of the text for the user to keep typing.
                pwdET.postInvalidate();
                CharSequence text = pwdET.getText();
                if (text instanceof Spannable) {
                    Selection.setSelection((Spannable) text, text.length());
                }
                break;
            case R.id.login_forgetpassword:
                startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
                break;
            case R.id.login_login:
                // In code mode the checks run in this order: phone not empty, phone format, code
                // not empty, network available. The loading dialog is shown only after all of them
                // pass.
                if (loginType.equals("1")) {
                    if (ToStrUtil.Method(phoneET.getText()).equals("")) {
                        ToastUtil.showToast(this, "请输入手机号");
                        return;
                    }
                    if (!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))) {
                        ToastUtil.showToast(this, "手机号格式不正确");
                        return;
                    }
                    if (ToStrUtil.Method(yanzhengma.getText()).equals("")) {
                        ToastUtil.showToast(this, "验证码不能为空");
                        return;
                    }
                    if (HttpUtils.isConnectInternet(this)) {
                        type = "1";
                        loginWay = "1";
                        // loginWay is stored before the request goes out, so the preference
                        // already reflects this attempt even if the login later fails.
                        PreferenceUtils.setPrefString(context, "loginWay", loginWay);
                        encryptionPwd = MD5Utils.md5Password(ToStrUtil.Method(pwdET.getText()));
                        loadingDialog.show();
                        getLogin();
                    } else {
                        ToastUtil.showToast(this, "当前网络不可用");
                    }
                } else {
                    if (ToStrUtil.Method(phoneET.getText()).equals("")) {
                        ToastUtil.showToast(this, "请输入手机号");
                        return;
                    }
                    // In password mode the checks are phone not empty, phone format, then the
                    // combined empty check. By that point the phone is known to be non-empty, so
                    // only an empty password reaches that toast.
                    if (!HttpUtils.isMobileNO(phoneET.getText().toString())) {
                        ToastUtil.showToast(this, "手机号码格式不正确");
                        return;
                    }
                    if (ToStrUtil.Method(phoneET.getText()).equals("") || ToStrUtil.Method(pwdET.getText()).equals("")) {
                        ToastUtil.showToast(this, "账号或密码不能为空");
                        return;
                    }
                    if (HttpUtils.isConnectInternet(this)) {
                        type = "1";
                        loginWay = "2";
                        PreferenceUtils.setPrefString(context, "loginWay", loginWay);
                        encryptionPwd = MD5Utils.md5Password(ToStrUtil.Method(pwdET.getText()));
                        loadingDialog.show();
                        getLogin();
                    } else {
                        ToastUtil.showToast(this, "当前网络不可用");
                    }
                }
                break;
            case R.id.login_qiehuan:
                // Flips between the two phone modes. loginType, isQiehuan, the label and the
                // visible panel change together, and the label always names the mode the user can
                // switch to.
                if (isQiehuan) {
                    loginType = "2";
                    isQiehuan = false;
                    qiehuan.setText("验证码登录");
                    code.setVisibility(View.GONE);
                    pwd.setVisibility(View.VISIBLE);
                } else {
                    loginType = "1";
                    isQiehuan = true;
                    qiehuan.setText("账号密码登录");
                    code.setVisibility(View.VISIBLE);
                    pwd.setVisibility(View.GONE);
                }
                break;
            // For QQ and WeChat, type and loginWay are set before authorization starts.
            // authListener then calls getLogin, which reads them. No loading dialog is shown on
            // this path.
            case R.id.login_qq:
                type = "2";
                loginWay = "3";
                PreferenceUtils.setPrefString(context, "loginWay", loginWay);
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.login_wechat:
                type = "3";
                loginWay = "4";
                PreferenceUtils.setPrefString(context, "loginWay", loginWay);
                UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            // Opening registration also closes this screen, so going back from registration does
            // not return here.
            case R.id.login_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                LoginActivity.this.finish();
                break;
            // Sends the SMS code request only after the phone passes the same emptiness and format
            // checks used for login. The button is disabled only once the server reports success.
            case R.id.login_send:
                if (ToStrUtil.Method(phoneET.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入手机号");
                    return;
                }
                if (!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))) {
                    ToastUtil.showToast(this, "手机号格式不正确");
                    return;
                }
                if (HttpUtils.isConnectInternet(this)) {
                    setCode();
                } else {
                    ToastUtil.showToast(this, "当前网络不可用");
                }
                break;
        }
    }

    /**
     * Receives the result of the QQ or WeChat authorization started in onClick. On completion it
     * saves the platform uid, avatar URL and name into fields that getParam1 and the success
     * handler read, then calls getLogin. Errors and cancellation only show a toast.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            uid = map.get("uid");
            head = map.get("iconurl");
            name = map.get("name");
            Log.i("uid------>", uid);
            getLogin();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(LoginActivity.this, "登录失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request parameters for the SMS code request, which carry only the trimmed phone number.
     */
    public ParamBean getParam() {
        ParamBean bean = new ParamBean();
        bean.setPhone(ToStrUtil.Method(phoneET.getText()));
        return bean;
    }

    /**
     * Posts the device, app, user and area info together with the phone number as JSON to the
     * send-code endpoint. On a "success" code it shows a toast, starts the 60-second timer and
     * greys out the send button. Any other code opens a dialog: its exit button closes it, and its
     * confirm button opens RegisterActivity and finishes this screen. Network errors and
     * cancellation are ignored.
     */
    private void setCode() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://api.callforbids.example/api-web/app/server/userManage/v2.0.0/sendPhonePwd.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    Map map = GjsonUtil.toMap(s);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        ToastUtil.showToast(LoginActivity.this, "验证码发送成功");
                        time.start();
                        send.setClickable(false);
                        send.setBackgroundResource(R.drawable.shape_corner_gray);
                    } else {
                        dialog_register = new AlertDialog.Builder(LoginActivity.this).create();
                        dialog_register.show();
                        dialog_register.getWindow().setContentView(R.layout.register_dialog);
                        dialog_register.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        dialog_register.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_register.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog_register.dismiss();
                            }
                        });
                        dialog_register.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                                dialog_register.dismiss();
                                LoginActivity.this.finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

    private Intent intent;

    /**
     * Builds the login request body, branching first on loginType and then on type. For type "1",
     * code mode sends the phone and SMS code as usertype "phoneCode", and password mode sends the
     * phone and encryptionPwd as "phone". QQ (type "2") and WeChat (any other type) send uid, name
     * and avatar the same way in both modes, with usertype "QQ" or "wechart".
     */
    public ParamBean getParam1() {
        ParamBean bean = new ParamBean();
        if (loginType.equals("1")) {
            if (type.equals("1")) {
                bean.setPhone(ToStrUtil.Method(phoneET.getText()));
                bean.setUsertype("phoneCode");
                bean.setCode(ToStrUtil.Method(yanzhengma.getText()));
                bean.setDevicetype("Android");
            } else if (type.equals("2")) {
                bean.setQq(uid);
                bean.setUsername(name);
                bean.setImg(head);
                bean.setUsertype("QQ");
                bean.setDevicetype("Android");
            } else {
                bean.setWechart(uid);
                bean.setUsername(name);
                bean.setImg(head);
                bean.setUsertype("wechart");
                bean.setDevicetype("Android");
            }
        } else {
            if (type.equals("1")) {
                bean.setPhone(ToStrUtil.Method(phoneET.getText()));
                bean.setUsertype("phone");
                bean.setPassword(encryptionPwd);
                bean.setDevicetype("Android");
            } else if (type.equals("2")) {
                bean.setQq(uid);
                bean.setUsername(name);
                bean.setImg(head);
                bean.setUsertype("QQ");
                bean.setDevicetype("Android");
            } else {
                bean.setWechart(uid);
                bean.setUsername(name);
                bean.setImg(head);
                bean.setUsertype("wechart");
                bean.setDevicetype("Android");
            }
        }
        return bean;
    }

    /**
     * Posts the login request. Every outcome that ends the request (error, cancel, finish)
     * dismisses the loading dialog, so the dialog also closes when the server returns a
     * non-success code, because onFinished runs after onSuccess.
     */
    private void getLogin() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam1());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://api.callforbids.example/api-web/app/server/userManage/v2.0.0/login.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {
                    Map map = GjsonUtil.toMap(s);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        // The phone login path stores the account fields from the response's obj
                        // map and sets loginType to "1". It announces the change with the
                        // com.gengxin.broadcast action, binds the push alias to the user id, and
                        // closes the screen.
                        if (ToStrUtil.Method(type).equals("1")) {
                            loadingDialog.dismiss();
                            JPushInterface.resumePush(getApplicationContext());
                            Map objmMap = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "userId", ToStrUtil.Method(objmMap.get("id")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "password", ToStrUtil.Method(objmMap.get("password")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "actualenddate", ToStrUtil.Method(objmMap.get("actualenddate")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "state", ToStrUtil.Method(objmMap.get("state")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "loginType", "1");
                            PreferenceUtils.setPrefString(LoginActivity.this, "phone", ToStrUtil.Method(objmMap.get("phone")));
                            MobclickAgent.onProfileSignIn(ToStrUtil.Method(objmMap.get("id")));
                            Intent intent1 = new Intent();
                            intent1.setAction("com.gengxin.broadcast");
                            sendBroadcast(intent1);
                            JPushInterface.resumePush(getApplicationContext());
                            JPushInterface.setAlias(LoginActivity.this, 1, ToStrUtil.Method(objmMap.get("id")));
                            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                            LoginActivity.this.finish();
                            // finish only schedules the close, so getBehavior still runs and posts
                            // the action log after the screen is told to end.
                            getBehavior();
                        } else {
                            loadingDialog.dismiss();
                            JPushInterface.resumePush(getApplicationContext());
                            Map objmMap = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "userId", ToStrUtil.Method(objmMap.get("id")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "password", ToStrUtil.Method(objmMap.get("password")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "actualenddate", ToStrUtil.Method(objmMap.get("actualenddate")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "state", ToStrUtil.Method(objmMap.get("state")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "newUser", ToStrUtil.Method(objmMap.get("newUser")));
                            MobclickAgent.onProfileSignIn("wchat", ToStrUtil.Method(objmMap.get("id")));
                            Intent intent1 = new Intent();
                            intent1.setAction("com.receiver.broadcast");
                            sendBroadcast(intent1);
                            Intent intent2 = new Intent();
                            intent2.setAction("com.gengxin.broadcast");
                            sendBroadcast(intent2);
                            JPushInterface.resumePush(getApplicationContext());
                            JPushInterface.setAlias(LoginActivity.this, 1, ToStrUtil.Method(objmMap.get("id")));
                            PreferenceUtils.setPrefString(LoginActivity.this, "uid", uid);
                            PreferenceUtils.setPrefString(LoginActivity.this, "head", head);
                            PreferenceUtils.setPrefString(LoginActivity.this, "name", name);
                            if (ToStrUtil.Method(objmMap.get("newUser")).equals("true")) {
                                if (ToStrUtil.Method(objmMap.get("phone")).equals("")) {
                                    startActivity(new Intent(context, BindingActivity.class));
                                    LoginActivity.this.finish();
                                } else {
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                    PreferenceUtils.setPrefString(LoginActivity.this, "loginType", "3");
                                    LoginActivity.this.finish();
                                }
                            } else {
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                                PreferenceUtils.setPrefString(LoginActivity.this, "loginType", "3");
                                LoginActivity.this.finish();
                            }
                            getBehavior();
                        }
                    } else {
                        // A non-success code shows the server's msg text, and the screen stays
                        // open for another try.
                        ToastUtil.showToast(LoginActivity.this, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Action-log parameters: action is always "login", and loginWay sets siginWay. For example,
     * "2" becomes "pwd", and any value other than "1" to "3" becomes "wechart".
     */
    public ParamBean getParam2() {
        ParamBean bean = new ParamBean();
        bean.setAction("login");
        if (loginWay.equals("1")) {
            bean.setSiginWay("verificatCode");
        } else if (loginWay.equals("2")) {
            bean.setSiginWay("pwd");
        } else if (loginWay.equals("3")) {
            bean.setSiginWay("QQ");
        } else {
            bean.setSiginWay("wechart");
        }
        return bean;
    }

    /**
     * Posts the login action log with the same device, app, user and area envelope as the other
     * requests. The reply is only written to the log, and failures are ignored.
     */
    private void getBehavior() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam2());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://api.callforbids.example/api-web/app/server/log/actionLog.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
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

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(LoginActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(LoginActivity.this);
    }

    /**
     * Countdown bound to the send button. Each tick rewrites the button text, and onFinish makes
     * the button clickable again with the normal background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {       //计时完毕时触发
            send.setText("重新验证");
            send.setClickable(true);
            send.setBackgroundResource(R.drawable.shape_corner);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //计时过程显示
            send.setText((millisUntilFinished / 1000 - 1) + "秒");
        }
    }
}
