/*
 * Lets the user edit their real name on the profile and save it on the server. onCreate inflates
 * the layout, wires the views in init and pre-fills the field from the "name" extra. Submitting
 * checks for empty text and a connection, shows the loading overlay and starts getPersonal.
 * getPersonal posts a JSON ZhuTiBean holding device, app, user and location info plus getParam's
 * user id and actual name. A "success" code sends the name back with result code 77 and finishes;
 * the overlay is hidden on every callback path.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class PersonalChangeNameActivity extends Activity implements View.OnClickListener{


    private ClearEditText message;
    /**
     * Refers to the activity itself from construction onward; getPersonal passes it to
     * EssentialUtils.
     */
    private Context context = this;
    private Intent intent;
    /**
     * Copy of the name passed in when the screen opened; edits in the field do not update it, so
     * the result is taken from the field.
     */
    private String name;
    /**
     * Overlay that stays visible from the moment a request is started until a callback hides it.
     */
    private LinearLayout loading;
    private TextView change;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must precede setContentView, which would otherwise make the feature request throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent-status flag and tint are applied only on API 19 and above; older devices
        // skip the whole block.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);// 通知栏所需颜色
        }
        setContentView(R.layout.activity_personalchangdata_name);
        // message and change are null until init finds them, so the order here matters.
        init();
        intent = getIntent();
        name = ToStrUtil.Method(intent.getStringExtra("name"));
        message.setText(name);
        // Places the cursor at the end of the pre-filled name, e.g. index 3 for a three-character
        // name.
        message.setSelection(name.length());
        change.setText("修改真实姓名");
    }


    /**
     * Sets or clears one window flag bit with OR or AND-NOT, keeping the others. Writing the
     * attributes back with setAttributes is what applies it.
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

    /**
     * Finds the views in the inflated layout and registers this activity for back and submit
     * clicks; valid only after setContentView.
     */
    private void init() {
        loading = (LinearLayout) findViewById(R.id.loading);
        findViewById(R.id.personal_change_back).setOnClickListener(this);
        findViewById(R.id.personal_change_tijiao).setOnClickListener(this);
        message = (ClearEditText) findViewById(R.id.personal_change_message);
        change = (TextView) findViewById(R.id.personal_change);
        HttpUtils.setEditTextInhibitInputSpace(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_change_back:
                finish();
                break;
            case R.id.personal_change_tijiao:
                // Blank input is stopped here with a toast, before any connectivity check or
                // request.
                if (ToStrUtil.Method(message.getText()).equals("")) {
                    ToastUtil.showToast(this, "内容不能为空");
                } else {
                    if (HttpUtils.isConnectInternet(this)) {
                        // Made visible before the asynchronous request, since only its callbacks
                        // hide it.
                        loading.setVisibility(View.VISIBLE);
                        getPersonal();
                        }else{
                        ToastUtil.showToast(this, "当前网络不可用");
                    }

                }
                break;
        }
    }

    /**
     * Pairs the stored "userId" preference (empty string by default) with the field text as the
     * actual name; nothing else is set on the bean.
     */
    public ParamBean getParam(){
        ParamBean mParam=new ParamBean();
        mParam.setId(ToStrUtil.Method(PreferenceUtils.getPrefString(this, "userId","")));
        mParam.setActualname(ToStrUtil.Method(message.getText()));
        return mParam;
    }

    /**
     * Fills a ZhuTiBean with the four EssentialUtils info blocks and getParam's values, turns it
     * into JSON with fastjson and posts it to the shared user update endpoint.
     */
    private void getPersonal() {
        ZhuTiBean bean=new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        String json= JSON.toJSONString(bean);

        RequestParams params = new RequestParams(
               "https://api.bids.example/api-web/app/server/userManage/v2.0.0/update.do?");
        // Flags the body as JSON so the serialised string goes out unchanged.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("---------->",result);
                Map<String, Object> map = null;
                try {
                    map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        Intent intent=new Intent();
                        // The field is read at reply time, so the returned name is the field's
                        // content when the response arrives.
                        intent.putExtra("name",message.getText().toString());
                        // Result code 77 marks this as a name result under the "name" key for the
                        // starting activity.
                        setResult(77,intent);
                        ToastUtil.showToast(PersonalChangeNameActivity.this, "修改成功");
                        finish();
                    } else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(PersonalChangeNameActivity.this, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.setVisibility(View.GONE);
                ToastUtil.showToast(PersonalChangeNameActivity.this, "修改失败");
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
