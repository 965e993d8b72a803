/*
 * Lets the user edit their nickname in a single field, which onCreate prefills from the launching
 * intent's "title" extra. The submit button checks that the field isn't empty and that the network
 * is up, then shows the loading layout and calls getPersonal. getPersonal wraps the stored user id
 * and the edited text in a ZhuTiBean envelope along with device, app, user and area info, and
 * posts it as JSON. A "success" code returns the new name with result code 7, sends the
 * "com.gengxin.broadcast" broadcast and closes the screen; any other code shows the server's msg.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.ClearEditText;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PersonalChangeNiChengActivity extends Activity implements View.OnClickListener {
    /**
     * Same object as this, held as a field so the EssentialUtils calls inside getPersonal have a
     * Context to pass.
     */
    private Context context = this;
    private LinearLayout loading;
    private Intent intent;
    /**
     * Starting nickname taken from the intent; it is only used to prefill the edit field and place
     * the cursor.
     */
    private String nicheng;
    private ClearEditText message;
    private TextView change;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The tint is applied only from KitKat (API 19) on, because setTranslucentStatus uses a
        // flag that exists from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
        }
        // The layout must be set before init, or findViewById in init returns nothing for these
        // ids.
        setContentView(R.layout.activity_personalchangdata_nicheng);
        init();
        intent = getIntent();
        nicheng = ToStrUtil.Method(intent.getStringExtra("title"));
        message.setText(nicheng);
        // Puts the cursor after the last character: a prefilled name of 4 characters gets the
        // cursor at index 4.
        message.setSelection(nicheng.length());
        change.setText("修改昵称");
    }
    /**
     * Turns FLAG_TRANSLUCENT_STATUS on by OR-ing its bit into the window flags, or off by masking
     * it out, so every other flag keeps its value. The changed attributes only take effect once
     * they are written back with setAttributes.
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

    private void init(){
        loading = (LinearLayout)findViewById(R.id.loading);
        findViewById(R.id.personal_change_back).setOnClickListener(this);
        findViewById(R.id.personal_change_tijiao).setOnClickListener(this);
        message = (ClearEditText) findViewById(R.id.personal_change_message);
        change = (TextView)findViewById(R.id.personal_change);
        HttpUtils.setEditTextInhibitInputSpace(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_change_back:
                finish();
                break;
            case R.id.personal_change_tijiao:
                // An empty field only shows a toast ("content cannot be empty") and sends no
                // request.
                if (ToStrUtil.Method(message.getText()).equals("")){
                    ToastUtil.showToast(this,"内容不能为空");
                }else {
                    if (HttpUtils.isConnectInternet(this)) {
                        // Loading is shown before the request starts; every callback hides it
                        // again, and onFinished covers all outcomes.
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
     * Builds the reqParams part of the request from two values: the user id stored in preferences
     * under "userId" (the "" default when none is stored) and the current field text as username.
     */
    public ParamBean getParam(){
        ParamBean bean = new ParamBean();
        bean.setId(ToStrUtil.Method(PreferenceUtils.getPrefString(this,"userId","")));
        bean.setUsername(ToStrUtil.Method(message.getText()));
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
        zhuTiBean.setReqParams(getParam());
        // fastjson serializes the whole envelope, so the edited fields end up nested under
        // reqParams next to the device and app info.
        String json = JSON.toJSONString(zhuTiBean);

        String url = "https://service.example/api-web/app/server/userManage/v2.0.0/update.do?";
        RequestParams params = new RequestParams(url);
        // Sends the JSON string as the raw request body rather than as form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map response = GjsonUtil.toMap(result);
                    // Only a code of exactly "success" counts as done. Any other value, including
                    // a missing code, goes to the else branch and shows the server's msg.
                    if (ToStrUtil.Method(response.get("code")).equals("success")){
                        loading.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        intent.putExtra("nicheng",message.getText().toString());
                        // Result code 7 carries the new name under "nicheng". The phone and
                        // position screens use 10 and 6, so the result code tells the caller which
                        // field changed.
                        setResult(7,intent);
                        ToastUtil.showToast(PersonalChangeNiChengActivity.this,"修改成功");
                        Intent intent1 = new Intent();
                        intent1.setAction("com.gengxin.broadcast");
                        // Of these edit screens, only the nickname screen sends this broadcast
                        // after a successful update.
                        sendBroadcast(intent1);
                        finish();
                    }else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(PersonalChangeNiChengActivity.this,ToStrUtil.Method(response.get("msg")));
                    }

                } catch (JSONException e) {
                    // A response that can't be parsed is only printed. Loading is still hidden by
                    // onFinished, and the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // 请求失败
               loading.setVisibility(View.GONE);
                ToastUtil.showToast(PersonalChangeNiChengActivity.this, "修改失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // 请求被取消
                loading.setVisibility(View.GONE);
            }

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
        // Analytics and push sessions are paused here and resumed in onResume, so each visible
        // period of this screen is tracked.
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
