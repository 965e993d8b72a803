/*
 * Binds a phone number and a new password to the stored user account in two network steps. First,
 * the send button posts the phone number to ask for a verification code. On success it starts a
 * 60-second countdown that keeps the button disabled until it ends. The submit button then checks
 * every field in order and posts the phone, code, stored user id and hashed password. On success
 * it returns the phone to the caller with result code 55, saves it in preferences, sends two
 * broadcasts and closes the screen.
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

/**
 * 绑定手机
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener{
    /**
     * Kept for callbacks and toasts, whose anonymous classes would otherwise need
     * BindPhoneActivity.this.
     */
    private Context context=this;
    private ClearEditText phoneET,codeEt,pwdET,surepwdET;
    private Button eyes1,eyes2;
    private TextView send;
    /**
     * True while the password field is masked; the first eye tap flips it to false and reveals the
     * text.
     */
    private boolean isHidden=true;
    /**
     * Same toggle state as isHidden, but for the confirm-password field and eyes2.
     */
    private boolean isSureHidden=true;
    /**
     * Countdown for the resend button; created in onCreate after init so that send already exists
     * when it ticks.
     */
    private TimeCount time;
    /**
     * Overlay shown while the bind request runs; every bind callback hides it again.
     */
    private LinearLayout loading;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, because the window cannot drop its title after content
        // is installed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status flag and the tint both need API 19, so older devices skip both.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_bindphone);
        init();
        // 60000 ms total with a tick every 1000 ms gives the resend button its 60-second lockout.
        time=new TimeCount(60000,1000);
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
    /**
     * Looks up all views, wires click handling back to onClick and adds the space filters and
     * auto-advance watcher; it must run after setContentView or the lookups find nothing.
     */
    private void init(){
        loading= (LinearLayout) this.findViewById(R.id.loading);
        phoneET= (ClearEditText) this.findViewById(R.id.binding_phone);
        codeEt= (ClearEditText) this.findViewById(R.id.binding_code);
        pwdET= (ClearEditText) this.findViewById(R.id.binding_pwd);
        surepwdET= (ClearEditText) this.findViewById(R.id.binding_surepwd);
        eyes1= (Button) this.findViewById(R.id.binding_eyes1);
        eyes1.setOnClickListener(this);
        eyes2= (Button) this.findViewById(R.id.binding_eyes2);
        eyes2.setOnClickListener(this);
        this.findViewById(R.id.binding_back).setOnClickListener(this);
        this.findViewById(R.id.binding_submit).setOnClickListener(this);
        send= (TextView) this.findViewById(R.id.binding_send);
        send.setOnClickListener(this);

        // Each field gets its own filter array, which replaces any filters set in the layout.
        phoneET.setFilters(new InputFilter[]{new SpaceFilter()});//屏蔽空格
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
                // Once the phone field reaches 11 characters, focus jumps to the code field. The
                // focus check keeps text that arrives while the field is not being edited from
                // moving focus.
                if (s!=null&&s.length()==11 && phoneET.isFocused()) {
                    phoneET.clearFocus();
                    codeEt.requestFocus();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.binding_back:
                this.finish();
                break;
            case R.id.binding_eyes1://密码是否可见
                // Swaps between the visible and masked transformation and the matching icon, then
                // flips the flag so the next tap reverses it.
                if(isHidden){
                    eyes1.setBackgroundResource(R.mipmap.kj);
                    pwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    eyes1.setBackgroundResource(R.mipmap.bkj);
                    pwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden=!isHidden;
                pwdET.postInvalidate();
                // Puts the cursor back at the end of the password after the transformation change,
                // so typing continues at the end; it is skipped if the text is not a Spannable.
                CharSequence pwdText = pwdET.getText();
                if (pwdText instanceof Spannable) {
                    Spannable spanText = (Spannable) pwdText;
                    Selection.setSelection(spanText, pwdText.length());
                }
                break;
            case R.id.binding_eyes2://确认密码是否可见
                if(isSureHidden){
                    eyes2.setBackgroundResource(R.mipmap.kj);
                    surepwdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    eyes2.setBackgroundResource(R.mipmap.bkj);
                    surepwdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Same toggle logic as the password eye, applied to the confirm field, its icon
                // and isSureHidden.
                isSureHidden=!isSureHidden;
                surepwdET.postInvalidate();
                CharSequence surePwdText = surepwdET.getText();
                if (surePwdText instanceof Spannable) {
                    Spannable spanText = (Spannable) surePwdText;
                    Selection.setSelection(spanText, surePwdText.length());
                }
                break;
            case R.id.binding_send:
               // Only a non-empty, well-formed number with a live connection reaches setCode; each
               // failure shows one toast and stops.
               if(ToStrUtil.Method(phoneET.getText()).equals("")){
                    ToastUtil.showToast(context,"请输入手机号");
               }else if(!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))){
                   ToastUtil.showToast(context,"手机号格式不正确");
               }else if(HttpUtils.isConnectInternet(context)){
                   setCode();
               }else{
                   ToastUtil.showToast(context,"当前网络不可用");
               }
                break;
            case R.id.binding_submit:
                // Checks run in order and only the first failure is reported. Length is tested
                // before content, so a 5-character password is rejected there, while a 6-character
                // one goes on to the letter-digit check.
                if(ToStrUtil.Method(phoneET.getText()).equals("")){
                    ToastUtil.showToast(context,"手机号不能为空");
                }else if(!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))){
                    ToastUtil.showToast(context,"手机号格式不正确");
                }else if(ToStrUtil.Method(codeEt.getText()).equals("")){
                    ToastUtil.showToast(context,"验证码不能为空");
                }else if(ToStrUtil.Method(pwdET.getText()).equals("")){
                    ToastUtil.showToast(context,"密码不能为空");
                }else if(ToStrUtil.Method(pwdET.getText()).length() < 6 || ToStrUtil.Method(pwdET.getText()).length() > 20){
                    ToastUtil.showToast(context,"密码由6-20位大写或小写字母加数字组成");
                }else if(!HttpUtils.isLetterDigit(ToStrUtil.Method(pwdET.getText()))){
                    ToastUtil.showToast(context,"密码由6-20位大写或小写字母加数字组成");
                }else if(ToStrUtil.Method(surepwdET.getText()).equals("")){
                    ToastUtil.showToast(context,"确认密码不能为空");
                }else if(!ToStrUtil.Method(surepwdET.getText()).equals(ToStrUtil.Method(pwdET.getText()))){
                    ToastUtil.showToast(context,"两次密码输入不一致");
                }else if(HttpUtils.isConnectInternet(context)){
                    // Shown here before the request starts; setBinding's callbacks are responsible
                    // for hiding it.
                    loading.setVisibility(View.VISIBLE);
                    setBinding();
                }else{
                    ToastUtil.showToast(context,"当前网络不可用");
                }
                break;
        }
    }

    //获取验证码
    public ParamBean getParam(){
        ParamBean pb=new ParamBean();
        pb.setPhone(ToStrUtil.Method(phoneET.getText()));
        return pb;
    }
    /**
     * Wraps the device, app, user and location info with the phone parameter into one bean and
     * posts it as JSON. The send button is locked only when the reply's code field equals
     * "success"; otherwise the server's msg is shown.
     */
    private void setCode() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        String json = JSON.toJSONString(bean);
        RequestParams params=new RequestParams("https://api.example/api-web/app/server/userManage/v2.0.0/sendPhone.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String arg0) {
                try {
                    // A reply that does not parse as JSON is printed and ignored, leaving the
                    // button usable.
                    Map<String, Object> map= GjsonUtil.toMap(arg0);
                    if(ToStrUtil.Method(map.get("code")).equals("success")){
                        ToastUtil.showToast(context,"验证码发送成功");
                        time.start();
                        // Stays unclickable until TimeCount.onFinish restores it, so a second
                        // request cannot start during the countdown.
                        send.setClickable(false);

                        send.setBackgroundResource(R.color.grays);
                    }else{
                        ToastUtil.showToast(context,ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //绑定手机号
    public ParamBean getParam1(){
        ParamBean pb=new ParamBean();
        pb.setId(PreferenceUtils.getPrefString(this,"userId",""));
        pb.setPhone(ToStrUtil.Method(phoneET.getText()));
        pb.setCode(ToStrUtil.Method(codeEt.getText()));
        pb.setPassword(MD5Utils.md5Password(ToStrUtil.Method(pwdET.getText())));
        return pb;
    }
    /**
     * Builds the same envelope as setCode but with the bind parameters. On a "success" code it
     * hands results back and finishes; on any other code it shows the server's msg.
     */
    private void setBinding() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam1());
        String json = JSON.toJSONString(bean);
        RequestParams params=new RequestParams("https://api.example/api-web/app/server/userManage/v2.0.0/updatebd.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String arg0) {
                Log.i("---------->", arg0 );
                try {
                    Map<String, Object> map= GjsonUtil.toMap(arg0);
                    if(ToStrUtil.Method(map.get("code")).equals("success")){
                        loading.setVisibility(View.GONE);
                        Intent intent=new Intent();
                        intent.putExtra("Phone",ToStrUtil.Method(phoneET.getText()));
                        // Result code 55 and the Phone extra are set before finish so the calling
                        // activity receives the bound number.
                        setResult(55,intent);
                        // Stores the phone under the phone key so other screens can read the new
                        // binding.
                        PreferenceUtils.setPrefString(context,"phone",ToStrUtil.Method(phoneET.getText()));
                        ToastUtil.showToast(context,"绑定成功");
                        // Two separate broadcast actions are sent with no extras; receivers learn
                        // only that the binding changed.
                        Intent intent1=new Intent();//发送广播
                        intent1.setAction("com.receiver.broadcast");
                        context.sendBroadcast(intent1);
                        Intent intent2=new Intent();
                        intent2.setAction("com.gengxin.broadcast");
                        context.sendBroadcast(intent2);
                        finish();
                    }else{
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(context,ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException arg0) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the overlay is always hidden, including
                // when parsing throws.
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inner class so its callbacks can update send directly. It must be started only from the code
     * request's success path, because a second start while running would restart the countdown.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            // At the end the button is relabelled, made clickable and turned back to red, undoing
            // what setCode did.
            send.setText("重新验证");
            send.setClickable(true);
            send.setBackgroundResource(R.color.red);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds minus one: a tick with 59995 ms left gives 59995 / 1000 = 59,
            // minus 1 = 58, and the last tick near 1000 ms shows 0.
            send.setText((millisUntilFinished / 1000-1) +"秒");
        }
    }
    //统计与极光推送
    @Override
    public void onPause() {
        // The analytics and push agents are paused after the framework call, matching the resume
        // order in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        // Resumes the same two agents each time the screen returns to the foreground.
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }
}
