/*
 * Changes the signed-in user's password. Three masked fields each have an eye button that switches
 * between plain and masked display. Submit runs local checks in a fixed order, including comparing
 * the MD5 of the old password with the value stored under the password preference, and nothing is
 * sent unless all of them pass. setChangrePwd shows the loading overlay and posts a JSON body
 * built from getParam plus device, app, user and area info. A success reply blanks the stored
 * session keys and opens LoginActivity, while the back key and back button both return to
 * SafetyActivity.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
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
 * 修改密码
 */

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	/**
	 * Old, new and confirmation password inputs; only the new and confirmation fields get
	 * SpaceFilter.
	 */
	private ClearEditText oldPwd,newPwd,surePwd;
	private Button eyes1,eyes2,eyes3;
	/**
	 * Loading overlay, shown just before the request and hidden from every request callback.
	 */
	private LinearLayout loading;
	private Context context=this;
	/**
	 * Each flag is true while its field is masked. Each eye click flips one flag and swaps its
	 * icon between R.mipmap.kj, set when the text becomes plain, and R.mipmap.bkj, set when it
	 * becomes masked.
	 */
	private boolean isHidden=true;
	private boolean isNewHidden=true;
	private boolean isSureHidden=true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because features cannot be added
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// API 19 and above only: the status bar is made translucent and tinted red.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
		}
		setContentView(R.layout.activity_changepassword);
		init();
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
		loading=(LinearLayout) findViewById(R.id.loading);
		oldPwd=(ClearEditText) findViewById(R.id.changepwd_old);
		newPwd=(ClearEditText) findViewById(R.id.changepwd_new);
		surePwd=(ClearEditText) findViewById(R.id.changepwd_queren);
		eyes1=(Button) findViewById(R.id.changepwd_old_eye1);
		eyes1.setOnClickListener(this);
		eyes2=(Button) findViewById(R.id.changepwd_new_eye2);
		eyes2.setOnClickListener(this);
		eyes3=(Button) findViewById(R.id.changepwd_queren_eye3);
		eyes3.setOnClickListener(this);
		findViewById(R.id.changepwd_back).setOnClickListener(this);
		findViewById(R.id.changepwd_submit).setOnClickListener(this);
		// oldPwd gets no filter, so its text reaches MD5Utils exactly as typed.
		newPwd.setFilters(new InputFilter[]{new SpaceFilter()});
		surePwd.setFilters(new InputFilter[]{new SpaceFilter()});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key and the back button both fade to SafetyActivity and finish. Returning here
		// keeps the default back handling from also running.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(context,SafetyActivity.class));
				// 跳转动画
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.changepwd_back:
				startActivity(new Intent(context,SafetyActivity.class));
				// 跳转动画
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
				break;
			case R.id.changepwd_old_eye1:
				// Masked text becomes plain through HideReturnsTransformationMethod, and plain
				// text becomes masked again. The flag is flipped after the swap, so it always
				// describes the state just set.
				if (isHidden) {
					// 设置EditText文本为可见的
					eyes1.setBackgroundResource(R.mipmap.kj);
					oldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 设置EditText文本为隐藏的
					eyes1.setBackgroundResource(R.mipmap.bkj);
					oldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isHidden = !isHidden;
				oldPwd.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = oldPwd.getText();
				// A selection can only be placed on Spannable text, hence the type check before
				// the cursor is moved.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				break;
			case R.id.changepwd_new_eye2:
				// Same toggle as above, for the new-password field and its own flag.
				if (isNewHidden) {
					// 设置EditText文本为可见的
					eyes2.setBackgroundResource(R.mipmap.kj);
					newPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 设置EditText文本为隐藏的
					eyes2.setBackgroundResource(R.mipmap.bkj);
					newPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isNewHidden = !isNewHidden;
				newPwd.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequences = newPwd.getText();
				if (charSequences instanceof Spannable) {
					Spannable spanText = (Spannable) charSequences;
					Selection.setSelection(spanText, charSequences.length());
				}
				break;
			case R.id.changepwd_queren_eye3:
				// Same toggle again, for the confirmation field and isSureHidden.
				if (isSureHidden) {
					// 设置EditText文本为可见的
					eyes3.setBackgroundResource(R.mipmap.kj);
					surePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// 设置EditText文本为隐藏的
					eyes3.setBackgroundResource(R.mipmap.bkj);
					surePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				isSureHidden = !isSureHidden;
				surePwd.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequencess = surePwd.getText();
				if (charSequencess instanceof Spannable) {
					Spannable spanText = (Spannable) charSequencess;
					Selection.setSelection(spanText, charSequencess.length());
				}
				break;
			case R.id.changepwd_submit:
				// Checks run in this order and only the first failure is toasted: old password not
				// empty, old password matches the stored value, new password not empty, length 6
				// to 20, HttpUtils.isLetterDigit, confirmation not empty, confirmation equal to
				// the new password.
				if(ToStrUtil.Method(oldPwd.getText()).equals("")){
					ToastUtil.showToast(this, "旧密码不能为空");
				}else if(!ToStrUtil.Method(MD5Utils.md5Password(oldPwd.getText().toString())).equals(PreferenceUtils.getPrefString(context,"password", ""))){
					ToastUtil.showToast(this, "旧密码不正确");
				}else if(ToStrUtil.Method(newPwd.getText()).equals("")){
					ToastUtil.showToast(this, "新密码不能为空");
				}else if(!(ToStrUtil.Method(newPwd.getText()).length()>=6&&ToStrUtil.Method(newPwd.getText()).length()<=20)){
					ToastUtil.showToast(this, ""+"密码由6-20位大写或小写字母加数字组成");
				}else if(!HttpUtils.isLetterDigit(ToStrUtil.Method(newPwd.getText()))){
					ToastUtil.showToast(this, ""+"密码由6-20位大写或小写字母加数字组成");
				}else if(ToStrUtil.Method(surePwd.getText()).equals("")){
					ToastUtil.showToast(this, "确认密码不能为空");
				}else if(!ToStrUtil.Method(newPwd.getText()).equals(ToStrUtil.Method(surePwd.getText()))){
					ToastUtil.showToast(this, "两次密码输入不一致");
				}else{
					// The overlay is shown before the request starts and is hidden again by each
					// callback.
					if (HttpUtils.isConnectInternet(context)) {
						loading.setVisibility(View.VISIBLE);
						setChangrePwd();
					}else {
						ToastUtil.showToast(context, "当前网络不可用");
					}
				}
				break;
		}
	}
	/**
	 * Server parameters: the user id from the userId preference plus MD5 hashes of the old and new
	 * passwords. Neither password is set here in plain form.
	 */
	public ParamBean getParam() {
		ParamBean paramBean = new ParamBean();
		paramBean.setId((PreferenceUtils.getPrefString(this, "userId", "")));
		paramBean.setPassword((ToStrUtil.Method(MD5Utils.md5Password(oldPwd.getText().toString()))));
		paramBean.setNewPassword((ToStrUtil.Method(MD5Utils.md5Password(newPwd.getText().toString()))));
		return paramBean;
	}
	private void setChangrePwd() {
		// Same envelope as BindingActivity.setCode: device, app, user and area info plus getParam,
		// serialized with fastjson and posted as a JSON body.
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam());
		String postJson = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://bids-server.example/api-web/app/server/userManage/v2.0.0/updatePassword.do?");
		//修改提交内容
		params.setAsJsonContent(true);
		params.setBodyContent(postJson);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String json) {
				Log.i("---------->",json);
				try {
					Map map = GjsonUtil.toMap(json);
					// On success, the server's msg is toasted, LoginActivity is started with a
					// top-clearing intent, result code 123 goes back to the caller, and the stored
					// session and profile strings are blanked.
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						loading.setVisibility(View.GONE);
						ToastUtil.showToast(ChangePasswordActivity.this, ToStrUtil.Method(map.get("msg")));
						Intent intent = new Intent(ChangePasswordActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						Intent intent1 = new Intent();
						setResult(123, intent1);
						finish();
						// These preference writes come after finish(). finish only schedules the
						// teardown, so the writes still run inside this callback.
						PreferenceUtils.setPrefString(context,"userId", "");
						PreferenceUtils.setPrefString(context,"password", "");
						PreferenceUtils.setPrefString(context,"loginType", "");
						PreferenceUtils.setPrefString(context,"uid", "");
						PreferenceUtils.setPrefString(context,"head", "");
						PreferenceUtils.setPrefString(context,"name", "");
						PreferenceUtils.setPrefString(context,"headPhoto", "");
						PreferenceUtils.setPrefString(context,"userName", "");
						PreferenceUtils.setPrefString(context,"location", "");
						PreferenceUtils.setPrefString(context,"ruleId", "");
						PreferenceUtils.setPrefString(context,"actualenddate", "");
						PreferenceUtils.setPrefString(context,"state", "");
						PreferenceUtils.setPrefString(context,"money", "");
						PreferenceUtils.setPrefString(context,"payTime", "");
						PreferenceUtils.setPrefString(context,"payWay", "");
						PreferenceUtils.setPrefString(context,"phone", "");
						PreferenceUtils.setPrefString(context,"address", "");
						PreferenceUtils.setPrefString(context,"service", "");
						PreferenceUtils.setPrefString(context,"TIME", "");
						PreferenceUtils.setPrefString(context,"mydata", "");
						PreferenceUtils.setPrefString(context,"newUser", "");
						PreferenceUtils.setPrefString(context,"mobile", "");
						finish();
					}else {
						loading.setVisibility(View.GONE);
						ToastUtil.showToast(ChangePasswordActivity.this, ToStrUtil.Method(map.get("msg")));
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

			// Last callback of each request; it hides the overlay whatever the outcome, including
			// a parse failure.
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
