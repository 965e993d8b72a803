/*
 * Resets a password by phone number. The user enters a number and asks for a code, which setCode
 * posts; when the server reports success, a 60-second TimeCount locks the send button until it
 * finishes. The user then enters the code and the new password twice, and after local checks
 * setFotgetPwd posts the phone, the code and the password passed through MD5Utils.md5Password, and
 * closes the screen on success. Two eye buttons switch each password field between masked and
 * plain text, while onPause and onResume report to MobclickAgent and JPushInterface.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * 手机号、验证码、密码、确认密码输入框
	 */
	private ClearEditText phoneET, codeEt, pwdET
            , surepwdET;
	/**
	 * 获取验证码
	 */
	private TextView send;
	/**
	 * 当前加载布局
	 */
	private LinearLayout loading;
	/**
	 * Eye buttons whose icons swap together with isHidden and isSureHidden.
	 */
	private Button eyes1, eyes2;
	private Context context = this;
	/**
	 * Both start true, to match fields that are drawn masked; each tap on the matching eye flips
	 * them.
	 */
	private boolean isHidden = true;
	private boolean isSureHidden = true;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			this.setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red);
		}
		setContentView(R.layout.activity_forgetpwd);
		init();
		// Built after init, so send exists when it ticks: 60000 ms in steps of 1000 ms. It is only
		// started from setCode's success callback.
		time = new TimeCount(60000, 1000);
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = this.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if(on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void init() {
		loading = (LinearLayout) findViewById( R.id.loading);
		phoneET = (ClearEditText) findViewById(R.id.forgetpwd_phone);
		codeEt = (ClearEditText) findViewById(R.id.forgetpwd_code);
		pwdET = (ClearEditText) findViewById(R.id.forgetpwd_pwd);
		surepwdET = (ClearEditText) findViewById(R.id.forgetpwd_surepwd);
        eyes1 = (Button) findViewById( R.id.forgetpwd_eyes1 );
        eyes1.setOnClickListener(this);
        eyes2 = (Button) findViewById( R.id.forgetpwd_eyes2 );
        eyes2.setOnClickListener(this);
		findViewById(R.id.forgetpwd_back).setOnClickListener(this);
		findViewById(R.id.forgetpwd_next).setOnClickListener(this);
		send = (TextView) findViewById(R.id.forgetpwd_send);
		send.setOnClickListener(this);
		// setFilters replaces any filters the layout set, so SpaceFilter is the only filter on all
		// four fields.
		phoneET.setFilters(new InputFilter[]{new SpaceFilter()});
		codeEt.setFilters(new InputFilter[]{new SpaceFilter()});
		pwdET.setFilters(new InputFilter[]{new SpaceFilter()});
		surepwdET.setFilters(new InputFilter[]{new SpaceFilter()});
		phoneET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the number reaches 11 characters while the phone field has focus, focus
				// moves to the code field; the isFocused check means text set while the user is
				// elsewhere does not move focus.
				if(s != null && s.length() == 11 && phoneET.isFocused()){
					phoneET.clearFocus();
					codeEt.requestFocus();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.forgetpwd_eyes1:
			// True means the field is masked right now, so the tap shows plain text with the kj
			// icon; false masks it again with bkj.
			if(isHidden){
				eyes1.setBackgroundResource( R.mipmap.kj );
				pwdET.setTransformationMethod( HideReturnsTransformationMethod.getInstance());
			} else {
				eyes1.setBackgroundResource( R.mipmap.bkj );
				pwdET.setTransformationMethod( PasswordTransformationMethod.getInstance() );
			}
			isHidden = !isHidden;
			pwdET.postInvalidate();
			// After the transformation method changes, the cursor is put back at the end of the
			// text.
			Editable pwdText = pwdET.getText();
			if(pwdText instanceof Spannable){
				Spannable spanText = pwdText;
				Selection.setSelection( spanText, pwdText.length() );
			}
			break;
		case R.id.forgetpwd_eyes2:
			if(isSureHidden){
				eyes2.setBackgroundResource( R.mipmap.kj );
				surepwdET.setTransformationMethod( HideReturnsTransformationMethod.getInstance());
			} else {
				eyes2.setBackgroundResource( R.mipmap.bkj );
				surepwdET.setTransformationMethod( PasswordTransformationMethod.getInstance() );
			}
			isSureHidden = !isSureHidden;
			surepwdET.postInvalidate();
			Editable surePwdText = surepwdET.getText();
			if(surePwdText instanceof Spannable){
				Spannable spanText = surePwdText;
				Selection.setSelection( spanText, surePwdText.length() );
			}
			break;
		case R.id.forgetpwd_back:
			finish();
			break;
		case R.id.forgetpwd_send:
			// Checks run in order: not empty, HttpUtils.isMobileNO, then connectivity; setCode is
			// only called when all three pass.
			if (ToStrUtil.Method(phoneET.getText()).equals("")) {
				ToastUtil.showToast(ForgetPwdActivity.this, "请输入手机号");
			} else if (!HttpUtils.isMobileNO(ToStrUtil
					.Method(phoneET.getText()))) {
				ToastUtil.showToast(ForgetPwdActivity.this, "手机号格式不正确");
			} else if (HttpUtils.isConnectInternet(ForgetPwdActivity.this)) {
				setCode();
			} else {
				ToastUtil
						.showToast(ForgetPwdActivity.this, "当前网络不可用");
			}
			break;
		case R.id.forgetpwd_next:
			// Checks run top to bottom and stop at the first failure with its toast: phone, code,
			// password present, length 6 to 20 inclusive, HttpUtils.isLetterDigit, confirmation
			// present, match, then connectivity. For example, a 5-character password fails on
			// length before the character check runs.
			if (ToStrUtil.Method(phoneET.getText()).equals("")) {
				ToastUtil.showToast(ForgetPwdActivity.this, "手机号不能为空");
			} else if (ToStrUtil.Method(codeEt.getText()).equals("")) {
				ToastUtil.showToast(ForgetPwdActivity.this, "验证码不能为空");
			} else if (ToStrUtil.Method(pwdET.getText()).equals("")) {
				ToastUtil.showToast(ForgetPwdActivity.this, "密码不能为空");
			} else if (ToStrUtil.Method(pwdET.getText()).length() < 6 ||
                    ToStrUtil.Method(pwdET.getText()).length() > 20) {
				ToastUtil.showToast(ForgetPwdActivity.this, "密码由6-20位大写或小写字母加数字组成");
			} else if (!HttpUtils.isLetterDigit(ToStrUtil
					.Method(pwdET.getText()))) {
				ToastUtil.showToast(ForgetPwdActivity.this, "密码由6-20位大写或小写字母加数字组成");
			} else if (ToStrUtil.Method(surepwdET.getText())
					.equals("")) {
				ToastUtil.showToast(ForgetPwdActivity.this, "确认密码不能为空");
			} else if (!ToStrUtil
					.Method(surepwdET.getText())
					.equals(ToStrUtil.Method(pwdET.getText()))) {
				ToastUtil.showToast(ForgetPwdActivity.this, "两次密码输入不一致");
			} else if (HttpUtils.isConnectInternet(ForgetPwdActivity.this)){
                // The loading layout is shown before the request, and every callback of
                // setFotgetPwd hides it again.
                loading.setVisibility(View.VISIBLE);
                setFotgetPwd();
            } else {
				ToastUtil.showToast(ForgetPwdActivity.this, "当前网络不可用");
			}
			break;
		}
	}

	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			send.setText("重新验证");
			send.setClickable(true);
			send.setBackgroundResource(R.color.red);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, minus one: with 59500 ms left, 59500 / 1000 is
			// 59, so the label shows 58.
			send.setText(millisUntilFinished / 1000 - 1 + "秒");

		}

	}

	/**
	 * Assigned in onCreate and started only by setCode's success callback.
	 */
	private TimeCount time;

	/**
	 * The code request carries only the phone number.
	 */
	public ParamBean getParam() {
		ParamBean bean = new ParamBean();
		bean.setPhone(ToStrUtil.Method(phoneET.getText()));
		return bean;
	}


	private void setCode() {
		// Shared envelope of device, app, user and area info, plus the phone from getParam.
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam());
		String json = JSON.toJSONString(zhuTiBean);
		final RequestParams params = new RequestParams(
				"https://api.example/api-web/app/server/userManage/v2.0.0/sendPhonePwd.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(json);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
			}

			// Failures are silent: no toast appears, and send stays clickable, because it is only
			// disabled on success.
			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					Map<String, Object> inmap = GjsonUtil.toMap(result);
					// On success the countdown starts and send becomes unclickable and grey, until
					// TimeCount.onFinish undoes both; any other code shows the server's msg.
					if (ToStrUtil.Method(inmap.get("code")).equals(
							"success")) {
						ToastUtil.showToast(ForgetPwdActivity.this, "验证码发送成功");
						time.start();
						send.setClickable(false);
						send.setBackgroundResource(R.color.grays);
					} else {
						ToastUtil.showToast(ForgetPwdActivity.this,
								ToStrUtil.Method(inmap
										.get("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reset payload: phone, code and only the value returned by md5Password, never the raw
	 * password text.
	 */
	public ParamBean getParam1() {
		ParamBean bean = new ParamBean();
		bean.setPhone(ToStrUtil.Method(phoneET.getText()));
		bean.setCode(ToStrUtil.Method(codeEt.getText()));
		bean.setPassword(MD5Utils.md5Password(ToStrUtil
				.Method(pwdET.getText())));
		return bean;
	}

	private void setFotgetPwd() {
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam1());
		String json = JSON.toJSONString(zhuTiBean);
		final RequestParams params = new RequestParams(
				"https://api.example/api-web/app/server/userManage/v2.0.0/updatepwd.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(json);
		x.http().post(params, new Callback.CommonCallback<String>() {

			// Every ending hides the loading layout, onFinished included, so the GONE calls in
			// onSuccess repeat a state that is already set.
			@Override
			public void onCancelled(Callback.CancelledException cancelledException) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFinished() {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String result) {
				Log.i( "---------->", result );
				try {
					Map<String, Object> inmap = GjsonUtil.toMap(result);
					// Success shows msg and closes the screen; any other code shows msg and keeps
					// the entered values for another try.
					if (ToStrUtil.Method(inmap.get("code")).equals(
							"success")) {
                        loading.setVisibility(View.GONE);
						ToastUtil.showToast(ForgetPwdActivity.this,
								ToStrUtil.Method(inmap
										.get("msg")));
						finish();
					} else {
                        loading.setVisibility(View.GONE);
						ToastUtil.showToast(ForgetPwdActivity.this,
								ToStrUtil.Method(inmap
										.get("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Pause and resume are both reported to MobclickAgent and JPushInterface, so each one sees
	 * matched calls for this screen.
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
