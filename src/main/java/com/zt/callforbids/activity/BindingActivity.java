/*
 * Lets a user bind a mobile number and request an SMS code for it. A send tap checks the number
 * and posts a JSON request through setCode, whose body combines getParam with device, app, user
 * and area info from EssentialUtils. A reply whose code is success starts TimeCount, which locks
 * the send button until the countdown ends. A submit tap passes the number and typed code to
 * SetPwdActivity without contacting the server. The back key and the back button both blank the
 * same stored session keys and return to LoginActivity, so the two paths must be kept in step.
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class BindingActivity extends Activity implements View.OnClickListener {


	/**
	 * Phone and verification-code inputs; their text is always read through ToStrUtil.Method
	 * before it is checked or sent.
	 */
	private ClearEditText phoneET,codeEt;
	private Context context=this;
	/**
	 * Send-code button; it is disabled and grayed while TimeCount runs, and its onFinish restores
	 * it.
	 */
	private TextView send;
	/**
	 * Created once in onCreate with a 60000 ms span and 1000 ms ticks; it is only started from a
	 * successful send reply.
	 */
	private TimeCount time;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested once content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// On API 19 and above the status bar is made translucent and tinted red through
		// SystemBarTintManager; older versions keep the default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
		}
		setContentView(R.layout.activity_binding);
		init();
		// The timer is built after init, but it is first used from a network reply that only a
		// click can trigger, so it exists by then.
		time = new TimeCount(60000, 1000);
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
		phoneET=(ClearEditText) findViewById(R.id.binding_phone);
		codeEt=(ClearEditText) findViewById(R.id.binding_code);
		findViewById(R.id.binding_back).setOnClickListener(this);
		findViewById(R.id.binding_submit).setOnClickListener(this);
		send=(TextView) findViewById(R.id.binding_send);
		send.setOnClickListener(this);
		phoneET.setFilters(new InputFilter[]{new SpaceFilter()});
		codeEt.setFilters(new InputFilter[]{new SpaceFilter()});
		phoneET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the phone field reaches 11 characters while it has focus, focus moves to
				// the code field. For example, typing the eleventh digit moves the cursor on,
				// while deleting back to 10 characters does nothing.
				if(s!=null&&s.length()==11){
					if(phoneET.isFocused()) {
						phoneET.clearFocus();
						codeEt.requestFocus();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: fades to LoginActivity, blanks the stored session strings and finishes.
		// Returning here keeps super.onKeyDown from also handling the key; other keys fall through
		// to the default.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				startActivity(new Intent(context,LoginActivity.class));
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				PreferenceUtils.setPrefString(context,"userId", "");
				PreferenceUtils.setPrefString(context,"password", "");
				PreferenceUtils.setPrefString(context,"actualenddate", "");
				PreferenceUtils.setPrefString(context,"state", "");
				PreferenceUtils.setPrefString(context,"newUser", "");
				PreferenceUtils.setPrefString(context,"uid", "");
				PreferenceUtils.setPrefString(context,"head", "");
				PreferenceUtils.setPrefString(context,"name", "");
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.binding_back:
				startActivity(new Intent(context,LoginActivity.class));
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				PreferenceUtils.setPrefString(context,"userId", "");
				PreferenceUtils.setPrefString(context,"password", "");
				PreferenceUtils.setPrefString(context,"actualenddate", "");
				PreferenceUtils.setPrefString(context,"state", "");
				PreferenceUtils.setPrefString(context,"newUser", "");
				PreferenceUtils.setPrefString(context,"uid", "");
				PreferenceUtils.setPrefString(context,"head", "");
				PreferenceUtils.setPrefString(context,"name", "");
				finish();
				break;
			case R.id.binding_send:
				// Send path: the empty check, the HttpUtils.isMobileNO format check and the
				// connectivity check run in that order, and only the first failure is toasted.
				if (ToStrUtil.Method(phoneET.getText()).equals("")) {
					ToastUtil.showToast(context, "请输入手机号");
				} else if (!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))) {
					ToastUtil.showToast(context, "手机号格式不正确");
				} else {
					if (HttpUtils.isConnectInternet(context)) {
						setCode();
					}else {
						ToastUtil.showToast(context, "当前网络不可用");
					}
				}
				break;
			case R.id.binding_submit:
				// Submit path: checks the number and a non-empty code, then passes both as the
				// phone and code extras to SetPwdActivity and finishes. The code is not sent to
				// the server from this screen.
				if (ToStrUtil.Method(phoneET.getText()).equals("")) {
					ToastUtil.showToast(context, "手机号不能为空");
				} else if (!HttpUtils.isMobileNO(ToStrUtil.Method(phoneET.getText()))) {
					ToastUtil.showToast(context, "手机号格式不正确");
				}else if(ToStrUtil.Method(codeEt.getText()).equals("")){
					ToastUtil.showToast(context, "验证码不能为空");
				}else{
					Intent intent = new Intent(BindingActivity.this, SetPwdActivity.class);
					intent.putExtra("phone", ToStrUtil.Method(phoneET.getText()));
					intent.putExtra("code", ToStrUtil.Method(codeEt.getText()));
					startActivity(intent);
					finish();
				}
				break;
		}
	}
	/**
	 * Parameters for the send call: only the phone number is set on the ParamBean.
	 */
	public ParamBean getParam() {
		ParamBean paramBean = new ParamBean();
		paramBean.setPhone(ToStrUtil.Method(phoneET.getText()));
		return paramBean;
	}
	private void setCode() {
		// The body is a ZhuTiBean holding device, app, user and area info plus getParam. It is
		// serialized with fastjson and posted as JSON content.
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam());
		String postJson = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://bids-server.example/api-web/app/server/userManage/v2.0.0/sendPhone.do?");
		//修改提交内容
		params.setAsJsonContent(true);
		params.setBodyContent(postJson);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String json) {
				try {
					Map map = GjsonUtil.toMap(json);
					// Only a code of success starts the 60 s lockout; any other code shows the
					// server's msg and leaves the button usable for a retry.
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						ToastUtil.showToast(context, "验证码发送成功");
						time.start();
						send.setClickable(false);
						send.setBackgroundResource(R.color.grays);
					}else {
						ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network errors and cancellations show nothing and leave the send button clickable.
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
	/**
	 * Countdown that only updates the send view of the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕时触发
			send.setText("重新验证");
			send.setClickable(true);
			send.setBackgroundResource(R.color.red);
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
			// Shows whole seconds left minus one; for example, 30500 ms remaining gives 30500/1000
			// - 1 = 29.
			send.setText((millisUntilFinished / 1000 -1) + "秒");
		}
	}
}
