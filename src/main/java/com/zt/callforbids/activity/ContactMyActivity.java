/*
 * Shows contact details and takes a feedback message. onCreate builds the views, wires every click
 * through init, then calls getContact, which posts device, app, user and area info as a JSON body
 * and fills the qq and email fields from the reply's nested obj. Pressing submit first checks the
 * feedback text is not empty, then shows loadingDialog and calls setContact, which posts the same
 * context plus getParam's user id and text, and clears the text when the server reports success.
 * Other taps close the screen, open a QQ chat with the shown number when a client package is
 * installed, hand the email view to CopyButtonLibrary, or open FeedBackListActivity.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.CopyButtonLibrary;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SpaceFilter;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.LoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述：联系我们Activity
 */
public class ContactMyActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate after init, shown just before setContact, and dismissed by every way
     * that request ends.
     */
    private LoadingDialog loadingDialog;
    /**
     * 反馈内容
     */
    private EditText describe;
    /**
     * 联系QQ
     */
    private TextView qq;
    /**
     * 联系邮箱
     */
    private TextView email;
    /**
     * The field initializer runs at construction, so this always holds the activity itself; it is
     * what the info helpers, the package check and the list intent receive.
     */
    private Context context = ContactMyActivity.this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or the framework throws; here it
        // runs even before super.onCreate.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);
        // The translucent-status flag and the tint only apply from API 19, so older devices keep
        // the default status bar, while newer ones get a bar tinted with R.color.red.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_contactmy);
        init();
        loadingDialog = new LoadingDialog(this, "正在提交...");
        // Called once per creation; until its reply arrives, qq and email show whatever the layout
        // gives them.
        getContact();
    }
    /**
     * Only called under the KITKAT check in onCreate, which matches the level declared here.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = this.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on) {
            // OR sets only the translucent-status bit and AND with its complement clears only that
            // bit, so all other window flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited attributes only take effect once they are handed back to the window.
        win.setAttributes(winParams);
    }

    private void init() {
        findViewById(R.id.contactmy_back).setOnClickListener(this);
        findViewById(R.id.contact_submit).setOnClickListener(this);
        findViewById(R.id.qq_open).setOnClickListener(this);
        findViewById(R.id.feedback_list).setOnClickListener(this);
        qq = (TextView) findViewById(R.id.contact_qq);
        email = (TextView) findViewById(R.id.contact_email);
        email.setOnClickListener(this);
        describe = (EditText) findViewById(R.id.contact_describe);
        // setFilters replaces the whole filter list, so SpaceFilter is the only input filter on
        // this field.
        describe.setFilters(new InputFilter[]{new SpaceFilter()});
        describe.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the text at 200 characters: a paste that makes it 230 long is cut to its
                // first 200, the cursor goes to the end and a toast is shown. setText fires this
                // watcher again, but the length is then exactly 200, so the cut does not repeat.
                if(s.length() > 200) {
                    describe.setText(s.toString().substring(0, 200));
                    describe.setSelection(200);
                    ToastUtil.showToast(ContactMyActivity.this, "输入字数已达上限");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contactmy_back:
                finish();
                break;
            case R.id.contact_submit:
                // An empty converted text only shows a toast and sends nothing; otherwise the
                // dialog is shown before the request, so it stays up until a callback dismisses
                // it.
                if(ToStrUtil.Method(describe.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入内容");
                } else {
                    loadingDialog.show();
                    setContact();
                }
                break;
            case R.id.qq_open:
                try {
                    // Either package counts as an installed client. The chat URI carries the text
                    // qq holds at that moment, so it depends on getContact having filled it; any
                    // exception, such as no activity handling the URI, is caught and only printed.
                    if(checkApkExist(context, "com.tencent.mobileqq") || checkApkExist(context, "com.tencent.tim")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq
                                .getText() + "&version=1"));
                        startActivity( intent );
                    } else {
                        ToastUtil.showToast(this, "您还未安装QQ客户端");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.contact_email:
                // A new CopyButtonLibrary is built on each tap from the application context and
                // the email view, and its init is called straight away.
                CopyButtonLibrary copyButtonLibrary = new CopyButtonLibrary(
                        getApplicationContext(), email);
                copyButtonLibrary.init();
                break;
            case R.id.feedback_list:
                startActivity(new Intent(context, FeedBackListActivity.class));
        }
    }

    /*********************************************
     * 方法描述：请求 获取联系方式<br>
     *********************************************/
    private void getContact() {
        // Builds the shared request envelope of device, app, user and area info; no request params
        // are set, because this lookup needs nothing from the user.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams(
                "https://api.example/api-web/app/server/opinion/v2.0.0/getContractInfo.do?");
        // The envelope is sent as the JSON body of a POST.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                Log.i( "---------->", result );
                try {
                    // The reply is read as a map. Only a code of success fills the fields, from
                    // obj, which is itself parsed again from its string form; any other code shows
                    // the server's msg. A parse failure is caught and only logged.
                    Map<String, Object> inmap = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(inmap.get("code")).equals("success")) {
                        Map<String, Object> obj = GjsonUtil.toMap(ToStrUtil.Method(inmap.get("obj")));
                        qq.setText(ToStrUtil.Method(obj.get("qq")));
                        email.setText(ToStrUtil.Method(obj.get("email")));
                    } else {
                        ToastUtil.showToast(ContactMyActivity.this,
                                ToStrUtil.Method(inmap.get
                                        ("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * Feedback payload: the saved userId preference, which is an empty string when none is stored,
     * and the current text.
     */
    public ParamBean getParam() {
        ParamBean bean = new ParamBean();
        bean.setUserid(ToStrUtil.Method(PreferenceUtils.getPrefString(this, "userId", "")));
        bean.setFknr(ToStrUtil.Method(describe.getText()));
        return bean;
    }

    /*********************************************
     * 方法描述：请求 提交反馈内容<br>
     *********************************************/
    private void setContact() {
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        // Same envelope as getContact, plus the payload from getParam.
        zhuTiBean.setReqParams(getParam());
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams(
                "https://api.example/api-web/app/server/opinion/v2.0.0/add.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException cancelledException) {
                // Every way the request ends dismisses the dialog, and onFinished dismisses it as
                // well, so it never stays open after a reply or a failure.
                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                loadingDialog.dismiss();
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(String result) {
                Log.i( "---------->", result );
                try {
                    Map<String, Object> inmap = GjsonUtil.toMap(result);
                    // On success the server's msg is shown and the text is cleared, so a second
                    // tap cannot resend it; on any other code only msg is shown and the text stays
                    // for a retry.
                    if (ToStrUtil.Method(inmap.get("code")).equals("success")) {
                        ToastUtil.showToast(ContactMyActivity.this,
                                ToStrUtil.Method(inmap.get
                                        ("msg")));
                        describe.setText("");
                    } else {
                        ToastUtil.showToast(ContactMyActivity.this,
                                ToStrUtil.Method(inmap.get
                                        ("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Returns false for a null or empty name without asking the package manager, true when
     * getApplicationInfo finds the package, and false when that call throws NameNotFoundException.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
