/*
 * Shows and edits the user's profile. onCreate loads the profile from the server by the saved
 * userId and fills the avatar and text fields. Each field opens its own editing screen for a
 * result, and the returned value is written into the matching TextView according to the result
 * code. Picking an image copies it to the cache and uploads it as multipart. Every exit goes
 * through back(), which returns the current avatar path and nickname to the caller with result
 * code 2.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.MyApplication;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUrl;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人信息
 */
public class PersonDataActivity extends Activity implements View.OnClickListener {
    /**
     * Holds this Activity so callbacks inside anonymous classes still have a Context.
     */
    private Context context = this;
    private LinearLayout loading;
    private RoundImageView head;
    private TextView nicheng, name, email, company, position, phone;
    //头像地址
    private String img = "";
    private DisplayImageOptions options;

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
        setContentView(R.layout.activity_persondata);
        // Must run before any displayImage call; showHead relies on it.
        MyApplication.initImageLoader();
        // The stub, empty-URI and failure images are all my_qs. RGB_565 with sampled scaling keeps
        // bitmaps small, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.my_qs)
                .showImageForEmptyUri(R.mipmap.my_qs).showImageOnFail(R.mipmap.my_qs)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisc(true).build();
        init();
        // Shown before the request starts; each of the request's end callbacks hides it again.
        loading.setVisibility(View.VISIBLE);
        getPersonal();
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

    private void init() {
        loading = (LinearLayout) findViewById(R.id.loading);
        head = (RoundImageView) findViewById(R.id.persondata_head);
        nicheng = (TextView) findViewById(R.id.persondata_nicheng);
        name = (TextView) findViewById(R.id.persondata_name);
        email = (TextView) findViewById(R.id.persondata_email);
        company = (TextView) findViewById(R.id.persondata_company);
        position = (TextView) findViewById(R.id.persondata_position);
        phone = (TextView) findViewById(R.id.persondata_phone);
        head.setOnClickListener(this);
        nicheng.setOnClickListener(this);
        name.setOnClickListener(this);
        email.setOnClickListener(this);
        company.setOnClickListener(this);
        position.setOnClickListener(this);
        phone.setOnClickListener(this);
        findViewById(R.id.persondata_back).setOnClickListener(this);
        findViewById(R.id.persondata_safety).setOnClickListener(this);
    }

    //把头像和昵称带回我的页面
    private void back() {
        // img is sent as stored, so it may be a relative path or empty.
        Intent intent = new Intent();
        intent.putExtra("head", img);
        intent.putExtra("name", ToStrUtil.Method(nicheng.getText()));
        setResult(2, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through back() and returns false, so the result is always set
        // before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.persondata_back:
                back();
                break;
            case R.id.persondata_head:
                // The picked image comes back with RESULT_OK and is handled by result code in
                // onActivityResult; request code 2 is not checked there.
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, 2);
                break;
            case R.id.persondata_nicheng:
                intent = new Intent(context, PersonalChangeNiChengActivity.class);
                intent.putExtra("title", ToStrUtil.Method(nicheng.getText()));
                // Every field editor uses request code 1. The result code, not the request code,
                // tells onActivityResult which field to update.
                startActivityForResult(intent, 1);
                break;
            case R.id.persondata_name:
                intent = new Intent(context, PersonalChangeNameActivity.class);
                intent.putExtra("name", ToStrUtil.Method(name.getText()));
                startActivityForResult(intent, 1);
                break;
            case R.id.persondata_email:
                intent = new Intent(context, PersonalChangeEmailActivity.class);
                intent.putExtra("email", ToStrUtil.Method(email.getText()));
                startActivityForResult(intent, 1);
                break;
            case R.id.persondata_company:
                intent = new Intent(context, PersonalChangeCompanyActivity.class);
                intent.putExtra("company", ToStrUtil.Method(company.getText()));
                startActivityForResult(intent, 1);
                break;
            case R.id.persondata_position:
                intent = new Intent(context, PersonalChangePositionActivity.class);
                intent.putExtra("position", ToStrUtil.Method(position.getText()));
                startActivityForResult(intent, 1);
                break;
            case R.id.persondata_phone:
                // An empty phone opens BindPhoneActivity; otherwise the change screen opens with
                // the current number.
                if (ToStrUtil.Method(phone.getText()).equals("")) {
                    startActivityForResult(new Intent(context, BindPhoneActivity.class), 1);
                } else {
                    intent = new Intent(context, PersonalChangePhoneActivity.class);
                    intent.putExtra("phone", ToStrUtil.Method(phone.getText()));
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.persondata_safety:
                // Starts SafetyActivity and then calls back(), so the result is still delivered
                // and this screen finishes instead of staying beneath.
                startActivity(new Intent(context, SafetyActivity.class));
                back();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or editor that returns no data ends here and leaves every field
        // unchanged.
        if (data == null) {
            return;
        }
        // Dispatch depends only on resultCode: RESULT_OK means a picked image, and each other code
        // names one field and its extra key. Codes 10 and 55 both update phone but read "phone"
        // and "Phone" respectively, so the key's case matters.
        switch (resultCode) {
            case RESULT_OK://选好头像
                setHead(data.getData());
                break;
            case 7:
                nicheng.setText(data.getStringExtra("nicheng"));
                break;
            case 77:
                name.setText(data.getStringExtra("name"));
                break;
            case 4:
                email.setText(data.getStringExtra("email"));
                break;
            case 5:
                company.setText(data.getStringExtra("company"));
                break;
            case 6:
                position.setText(data.getStringExtra("position"));
                break;
            case 10:
                phone.setText(data.getStringExtra("phone"));
                break;
            case 55:
                phone.setText(data.getStringExtra("Phone"));
                break;
        }
    }

    private void showHead() {
        // Full "http" URLs and empty strings are used as they are; anything else gets HttpUrl.URL
        // in front. For example, "/upload/a.jpg" becomes HttpUrl.URL + "/upload/a.jpg". An empty
        // string shows the empty-URI image set in options.
        ImageLoader.getInstance().displayImage(img.startsWith("http") || img.equals("") ? img : HttpUrl.URL + img, head, options);
    }

    /**
     * The profile request carries only the saved userId.
     */
    public ParamBean getParam() {
        ParamBean bean = new ParamBean();
        bean.setId(PreferenceUtils.getPrefString(this, "userId", ""));
        return bean;
    }

    //获取个人信息
    private void getPersonal() {
        // Uses the same envelope as the app's other JSON requests: device, app, user and location
        // info plus the request parameters.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        bean.setAppInfo(EssentialUtils.getAppInfo(context));
        bean.setUserInfo(EssentialUtils.getUserInfo(context));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        bean.setReqParams(getParam());
        RequestParams params = new RequestParams(HttpUrl.GETPERSONAL_URL);
        params.setAsJsonContent(true);
        params.setBodyContent(JSON.toJSONString(bean));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        // The "obj" value is parsed again as its own map. Its keys then map onto
                        // the views: username to the nickname, actualname to the name, and the
                        // rest to fields of the same name.
                        Map obj = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                        img = ToStrUtil.Method(obj.get("img"));
                        // img is set before showHead because showHead reads the field rather than
                        // taking an argument.
                        showHead();
                        nicheng.setText(ToStrUtil.Method(obj.get("username")));
                        name.setText(ToStrUtil.Method(obj.get("actualname")));
                        email.setText(ToStrUtil.Method(obj.get("email")));
                        company.setText(ToStrUtil.Method(obj.get("company")));
                        position.setText(ToStrUtil.Method(obj.get("position")));
                        phone.setText(ToStrUtil.Method(obj.get("phone")));
                    } else {
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The panel is hidden here as well as in onFinished, which runs after every
                // outcome.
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

    //上传头像
    private void setHead(Uri uri) {
        try {
            // Always the same cache file, "head.jpg"; opening it for output empties it, so each
            // pick replaces the previous copy.
            File file = new File(getCacheDir(), "head.jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks and stops at the first read that returns no bytes,
            // including -1 at end of stream.
            for (int len; (len = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            RequestParams params = new RequestParams(HttpUrl.UPDATE_HEAD);
            // Sent as multipart with two parts: the user "id" and the copied image as "file".
            params.setMultipart(true);
            params.addBodyParameter("id", PreferenceUtils.getPrefString(this, "userId", ""));
            params.addBodyParameter("file", file);
            loading.setVisibility(View.VISIBLE);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("---------->", result);
                    try {
                        Map map = GjsonUtil.toMap(result);
                        if (ToStrUtil.Method(map.get("code")).equals("success")) {
                            // On success the server returns the new image path in "obj". Storing
                            // it in img lets both showHead and back() use it.
                            img = ToStrUtil.Method(map.get("obj"));
                            showHead();
                            ToastUtil.showToast(context, "修改成功");
                        } else {
                            ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                        }
                    } catch (JSONException e) {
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
        } catch (Exception e) {
            // Any failure while opening or copying the image, or while building and starting the
            // upload, ends here with a single toast.
            ToastUtil.showToast(context, "图片读取失败");
        }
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
