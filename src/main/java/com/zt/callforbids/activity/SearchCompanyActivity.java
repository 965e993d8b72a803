/*
 * Takes a company search term, opens SearchCompanyListActivity with it as "title", and in the same
 * click posts the term to the server. The post only logs the reply, so what the user sees comes
 * from the list screen alone. Both the click handler and getParam read the same input field, so
 * the term that opens the list and the term that is posted are the same.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.HttpUrl;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SpaceFilter;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 企业搜索
 */
public class SearchCompanyActivity extends Activity implements View.OnClickListener {
    /**
     * Read by onClick to validate and pass on the term, and again by getParam when the request is
     * built.
     */
    private EditText input;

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
        setContentView(R.layout.activity_searchcompany);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        input = (EditText) findViewById(R.id.et_input);
        // The search field's only input filter is SpaceFilter.
        input.setFilters(new InputFilter[]{new SpaceFilter()});
    }

    /**
     * Sets or clears only the translucent-status bit and writes the attributes back so the window
     * picks up the change.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.btn_search:
                // An empty term shows a toast; neither the list screen nor the request starts.
                if (ToStrUtil.Method(input.getText()).equals("")) {
                    ToastUtil.showToast(this, "请输入搜索内容");
                } else {
                    // The list screen is started before getSearch runs. This screen is not
                    // finished, so it stays beneath the list and its input still holds the term
                    // getParam reads.
                    Intent intent = new Intent(this, SearchCompanyListActivity.class);
                    intent.putExtra("title", ToStrUtil.Method(input.getText()));
                    startActivity(intent);
                    getSearch();
                }
                break;
        }
    }

    /**
     * Builds the request: the saved userId, the typed term, the fixed value "android" as
     * searchphone, and the "locationAddress" preference as area, which is empty if it was never
     * saved.
     */
    public ParamBean getParam() {
        ParamBean paramBean = new ParamBean();
        paramBean.setUserid(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setSearchmsg(ToStrUtil.Method(input.getText()));
        paramBean.setSearchphone("android");
        paramBean.setArea(PreferenceUtils.getPrefString(this, "locationAddress", ""));
        return paramBean;
    }

    //保存搜索的公司
    private void getSearch() {
        // Uses the same envelope as the app's other JSON requests: device, app, user and location
        // info plus these parameters.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam());
        RequestParams params = new RequestParams(HttpUrl.SEARCHCOMPANY);
        params.setAsJsonContent(true);
        params.setBodyContent(JSON.toJSONString(bean));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply is only logged. Errors and cancels are ignored too, so the user never
                // sees whether saving the search worked.
                Log.i("---------->", result);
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
     * Pause and resume are reported in pairs to MobclickAgent and JPushInterface, the same as on
     * the other screens.
     */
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
