/*
 * Runs the membership purchase screen, from loading the price rules to confirming a payment with
 * the server. onCreate requests the rule list; a non-empty reply fills the horizontal list, stores
 * the first rule as the default in preferences and builds the payment popup. Submitting posts an
 * order, then hands it to WeChat via PayReq or to Alipay on a worker thread. The Alipay result
 * comes back through mHandler and the WeChat result through the "com.paywechat.broadcast"
 * receiver; both then call getPayType, which polls checkOrder with a bounded retry count held in
 * mCountTag. The fields orderId, payType and vipMoney, plus the preference keys ruleId, payWay,
 * orderId and state, carry data between these steps.
 */
package com.zt.callforbids.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.MyApplication;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.VipAdapter;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.pay.PayResult;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.HorizontalListView;
import com.zt.callforbids.view.LoadingDialog;
import com.zt.callforbids.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnClickListener so the back and open buttons, wired in init, share the onClick switch
 * below.
 */
public class VipActivity extends Activity implements OnClickListener {

	/**
	 * Captured at construction and used for dialogs, toasts and preferences, including inside
	 * network callbacks where "this" would be the callback object.
	 */
	private Context context = VipActivity.this;
	/**
	 * Read from the "vip" extra in onCreate after init has run, so the adapter built in init
	 * receives the value it holds at that moment, while the adapter rebuilt in getVipGuize
	 * receives the extra.
	 */
	private String Type;
	private View parentView;
	/**
	 * Created only in showpop, which runs after a non-empty rule list arrives; the open button's
	 * handler uses it and ll_popup directly.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private RoundImageView roundImageView;
	/**
	 * money is assigned only in showpop, so the list's item click handler and getParam4 depend on
	 * the popup having been built.
	 */
	private TextView name, type, money;
	// ----------------------------------------微信支付
	private String currentTime;
	/**
	 * Filled from the "result" field of the addOrder reply on the Alipay branch and passed
	 * unchanged to PayTask.payV2.
	 */
	private String orderInfo;// 签名信息
	private IWXAPI msgApi;
	/**
	 * "1" means WeChat and "2" means Alipay; showpop and the option rows set it, and getMyVip and
	 * getParam4 branch on it.
	 */
	private String payType;// 支付方式（默认微信）
	private String leaguerId;
	private String ruleId;
	/**
	 * The price shown in the popup, taken from actualPrice or, as a fallback, price of the chosen
	 * rule.
	 */
	private String vipMoney;// 默认第一组
	// ---------------------------------------------------------
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private Intent intent;
	private LoadingDialog loadingDialog;// 等待
	/**
	 * Replaced with each parsed response; only its first element drives the default rule saved to
	 * preferences.
	 */
	private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();// 请求到的下载数据
	/**
	 * Backs the adapter; the response is appended with addAll, so the view shows whatever this
	 * list holds.
	 */
	private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();// 用来显示在listview上的数据
	private HorizontalListView horizontalListView;// 版块
	private VipAdapter adapter;
	private LinearLayout loading;
	private AlertDialog dialog_paysuccess = null;
	/**
	 * Delay in milliseconds between a failed order check and the next retry.
	 */
	private int TIME = 3000;
	/**
	 * Counts the retries made by runnable; the broadcast receiver resets it to 0 before each new
	 * round of checks.
	 */
	private int mCountTag = 0;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SDK_PAY_FLAG) {
				// msg.obj is the Map returned by payV2 in payRunnable, matched by the SDK_PAY_FLAG
				// code.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResultStatus();
				String result = payResult.getResult();
				// Status 9000 leads to a server-side order check rather than an immediate success
				// message; 6001 shows the cancel toast and deletes the pending order; any other
				// status only shows a failure toast and leaves the order in place.
				if (TextUtils.equals(resultInfo, "9000")) {
					getPayType();
				} else if (TextUtils.equals(resultInfo, "6001")) {
					Toast.makeText(VipActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
					getPayDelete();
				} else {
					Toast.makeText(VipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	private AlertDialog dialog_payichang = null;

	/**
	 * One retry step of the order check. With TIME at 3000, runs see mCountTag 0, 1, 2 and 3,
	 * increment it and query again; the fifth run sees 4 and shows the error dialog, after about
	 * 15 seconds of delays.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mCountTag > 3) {
				// Drops any still-pending post of this runnable so no further checks are
				// scheduled.
				mHandler.removeCallbacks(runnable);
				dialog_payichang = new AlertDialog.Builder(context).create();
				dialog_payichang.show();
				// The dialog is shown first so its window exists; the custom layout then replaces
				// the default alert content.
				dialog_payichang.getWindow().setContentView(R.layout.pay_yichang_dialog);
				// Clearing this flag lets the dialog window interact with the input method.
				dialog_payichang.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				// A transparent window background lets only the custom layout's own background
				// show.
				dialog_payichang.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				dialog_payichang.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_payichang.dismiss();
					}
				});
			} else {
				mCountTag++;
				getPayType();
			}
		}
	};
	/**
	 * Set from the addOrder reply; getParam1 and getParam2 send it, and the broadcast receiver
	 * checks it before polling.
	 */
	private String orderId;// 务单id

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 设置沉浸式状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red);// 通知栏所需颜色
		}
		// Kept as a field because showAtLocation needs it as the anchor view for the popup.
		parentView = getLayoutInflater().inflate(R.layout.activity_vip, null);
		setContentView(parentView);
		init();
		intent = getIntent();
		Type = intent.getStringExtra("vip");
		// Registered here and removed in onDestroy, so the receiver lives exactly as long as the
		// activity.
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction("com.paywechat.broadcast");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, filter_dynamic);
		MyApplication.initImageLoader();
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.my_qs) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.mipmap.my_qs) // image连接地址为空时
				.showImageOnFail(R.mipmap.my_qs) // image加载失败
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)//
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Saved under the "payTime" preference when the default rule is stored.
		currentTime = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss").format(new java.util.Date(System.currentTimeMillis()));
		loadingDialog = new LoadingDialog(VipActivity.this, "正在提交...");
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// Stays visible until one of getVipGuize's callbacks hides it; onFinished does so on every
		// outcome.
		loading.setVisibility(View.VISIBLE);
		getVipGuize();
	}

	// 设置沉浸式状态栏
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
	 * Binds views and attaches an adapter over list2, which is still empty here and is filled when
	 * the rule list arrives.
	 */
	private void init() {
		horizontalListView = (HorizontalListView) findViewById(R.id.vip_hor);
		loading = (LinearLayout) findViewById(R.id.loading);
		findViewById(R.id.myvip_back).setOnClickListener(this);
		findViewById(R.id.myvip_open).setOnClickListener(this);
		roundImageView = (RoundImageView) findViewById(R.id.myvip_head);
		name = (TextView) findViewById(R.id.myvip_name);
		type = (TextView) findViewById(R.id.myvip_type);
		adapter = new VipAdapter(context, list2, Type);
		horizontalListView.setAdapter(adapter);
		adapter.setDefSelect(0);
		// 点击切换选中的会员规则
		horizontalListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> myAdapaterView, View mView, int position, long arg3) {
				// Moves the highlight, then picks the price for that rule.
				adapter.setDefSelect(position);
				final String free = ToStrUtil.Method(list2.get(position).get("actualPrice"));
				// A non-"0" actualPrice is used as-is; for example, actualPrice "0" with price
				// "30" sets vipMoney and the popup amount to "30".
				if (!free.equals("0") && free != null) {

					ruleId = ToStrUtil.Method(list2.get(position).get("id"));
					vipMoney =  ToStrUtil.Method(list2.get(position).get("actualPrice"));
					money.setText(ToStrUtil.Method(list2.get(position).get("actualPrice")));
				} else {

					ruleId = ToStrUtil.Method(list2.get(position).get("id"));
					vipMoney = ToStrUtil.Method(list2.get(position).get("price"));
					money.setText(ToStrUtil.Method(list2.get(position).get("price")));
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myvip_back:// 返回
			finish();
			break;
		case R.id.myvip_open:// 升級
			// The inner layout is animated in and the popup is then attached to the bottom of the
			// activity's root view.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		}
	}

	/**
	 * 获取VIP规则
	 */
	private void getVipGuize() {
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));

		String jsonZt = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://zb.example/api-web/app/server/leaguerRule/android/leaguerRuleAll.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(jsonZt);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					Map<String, Object> map = GjsonUtil.toMap(s);
					// This endpoint signals success through "code"; the order endpoints below test
					// a "success" field for "true".
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						loading.setVisibility(View.GONE);
						String content = ToStrUtil.Method(map.get("obj"));
						list1 = GjsonUtil.json2List(content);
						list2.addAll(list1);
						// Every iteration reads element 0, so the loop leaves the same result as a
						// single pass: the first rule's id, price, duration and the WeChat pay way
						// become the defaults in preferences.
						for (int i = 0; i < list1.size(); i++) {
							String free = ToStrUtil.Method(list1.get(0).get("actualPrice"));
							// An empty actualPrice falls back to price; for example, actualPrice
							// "" and price "30" store money "30".
							if (free.equals("") || free == null) {
								vipMoney = ToStrUtil.Method(list1.get(0).get("price"));
								PreferenceUtils.setPrefString(context, "ruleId", ToStrUtil.Method(list1.get(0).get("id")));
								PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(list1.get(0).get("price")));
								PreferenceUtils.setPrefString(context, "payTime", currentTime);
								PreferenceUtils.setPrefString(context, "Day", ToStrUtil.Method(list1.get(0).get("memberDate")));
								PreferenceUtils.setPrefString(context, "payWay", "wechart");
							} else {
								vipMoney = ToStrUtil.Method(list1.get(0).get("actualPrice"));
								PreferenceUtils.setPrefString(context, "ruleId", ToStrUtil.Method(list1.get(0).get("id")));
								PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(list1.get(0).get("actualPrice")));
								PreferenceUtils.setPrefString(context, "payTime", currentTime);
								PreferenceUtils.setPrefString(context, "Day", ToStrUtil.Method(list1.get(0).get("memberDate")));
								PreferenceUtils.setPrefString(context, "payWay", "wechart");
							}
						}
						// Only a non-empty list gets a fresh adapter and the popup; with no rules,
						// pop stays null.
						if (list1.size() > 0) {
							adapter = new VipAdapter(VipActivity.this, list2, Type);
							horizontalListView.setAdapter(adapter);
							showpop();
						}
					} else {
						ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onCancelled(CancelledException e) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onFinished() {
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 显示支付方式选择弹窗
	 */
	public void showpop() {
		View poplayout;
		RelativeLayout parent;
		LinearLayout cancel;
		RelativeLayout weixin;
		ImageView weiType;
		RelativeLayout zhifubao;
		ImageView zhiType;
		TextView submit;
		pop = new PopupWindow(this);
		// 获取自定义布局文件pay_popupwindow.xml的视图
		poplayout = getLayoutInflater().inflate(R.layout.pay_popupwindow, null);
		ll_popup = (LinearLayout) poplayout.findViewById(R.id.pay_popup);
		// 设置宽度
		pop.setWidth(LayoutParams.MATCH_PARENT);
		// 设置高度
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置可以获取到焦点
		pop.setFocusable(true);
		// 设置点击外面可以取消显示
		pop.setOutsideTouchable(true);
		// 设置弹出窗体的layout
		pop.setContentView(poplayout);
		parent = (RelativeLayout) poplayout.findViewById(R.id.pay_parent);
		cancel = (LinearLayout) poplayout.findViewById(R.id.pay_cancel);
		weixin = (RelativeLayout) poplayout.findViewById(R.id.pay_weixin);
		weiType = (ImageView) poplayout.findViewById(R.id.pay_weixin_type);
		zhifubao = (RelativeLayout) poplayout.findViewById(R.id.pay_zhifubao);
		zhiType = (ImageView) poplayout.findViewById(R.id.pay_zhifubao_type);
		money = (TextView) poplayout.findViewById(R.id.pay_money);
		submit = (TextView) poplayout.findViewById(R.id.pay_submit);
		weiType.setBackgroundResource(R.mipmap.c_red);
		zhiType.setBackgroundResource(R.mipmap.c_gray);
		money.setText(vipMoney);
		payType = "1";
		// The outer container fills the area around the content, so tapping it closes the popup.
		parent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				pop.dismiss();
			}
		});
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				weiType.setBackgroundResource(R.mipmap.c_red);
				zhiType.setBackgroundResource(R.mipmap.c_gray);
				money.setText(vipMoney);
				payType = "1";
				// The order request reads the pay way from preferences in getParam, so each option
				// row writes it there as well as setting payType.
				PreferenceUtils.setPrefString(context, "payWay", "wechart");
			}
		});
		zhifubao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				weiType.setBackgroundResource(R.mipmap.c_gray);
				zhiType.setBackgroundResource(R.mipmap.c_red);
				money.setText(vipMoney);
				payType = "2";
				PreferenceUtils.setPrefString(context, "payWay", "alipay");
			}
		});
		// Shows the loading dialog before the order request; getMyVip's callbacks dismiss it.
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingDialog.show();
				getMyVip();
				pop.dismiss();
			}
		});
	}

	/**
	 * Builds the addOrder parameters from preferences, so the rule and pay way sent are whatever
	 * was last stored under "ruleId" and "payWay".
	 */
	public ParamBean getParam(){
		ParamBean bean = new ParamBean();
		bean.setUserId(PreferenceUtils.getPrefString(this,"userId",""));
		bean.setRuleId(ToStrUtil.Method( PreferenceUtils.getPrefString(this,"ruleId","")));
		bean.setPayWay(ToStrUtil.Method( PreferenceUtils.getPrefString(this,"payWay","")));
		bean.setPaySource("0");
		bean.setDevicetype("Android");
		bean.setClientType("Android");
		return bean;
	}

	/**
	 * 购买VIP
	 */
	private void getMyVip() {

		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
		zhuTiBean.setReqParams(getParam());

		String s = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://zb.example/api-web/app/server/order/v2.0.0/addOrder.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(s);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				loadingDialog.dismiss();
				Log.i("---------->", s);
				try {
					Map<String, Object> map = GjsonUtil.toMap(s);
					if (ToStrUtil.Method(map.get("success")).equals("true")) {
						if (payType.equals("1")) {
							Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
							orderId = ToStrUtil.Method(map1.get("orderId"));
							PreferenceUtils.setPrefString(context, "orderId", orderId);// 订单务单id
							IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
							msgApi.registerApp("YOUR_WECHAT_APP_ID");
							// Without the WeChat client installed, only a toast is shown and no
							// request is sent.
							boolean isPaySupported = msgApi.isWXAppInstalled();
							if (!isPaySupported) {
								ToastUtil.showToast(context, "您还未安装微信客户端");
							} else {
								// All signed fields come from the server reply except partnerId
								// and the fixed "Sign=WXPay" package value; sendReq hands control
								// to the WeChat app, and the outcome returns later through the
								// broadcast receiver.
								PayReq request = new PayReq();
								request.appId = ToStrUtil.Method(map1.get("appid"));
								request.partnerId = "YOUR_WECHAT_PARTNER_ID";
								request.prepayId = ToStrUtil.Method(map1.get("prepayid"));
								request.packageValue = "Sign=WXPay";
								request.nonceStr = ToStrUtil.Method(map1.get("noncestr"));
								request.timeStamp = ToStrUtil.Method(map1.get("timestamp"));
								request.sign = ToStrUtil.Method(map1.get("sign"));
								msgApi.sendReq(request);
							}
						} else {
							/* 支付宝 */
							Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
							orderInfo = ToStrUtil.Method(map1.get("result"));// 支付宝签名信息
							orderId = ToStrUtil.Method(map1.get("orderId"));
							PreferenceUtils.setPrefString(context, "orderId", orderId);// 订单务单id
							// payV2 blocks until the Alipay flow ends, so it runs on its own
							// thread and reports back through mHandler.
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						}
						// Runs on both branches, including when WeChat is not installed, logging
						// the amount currently shown in the popup.
						getBehavior();
					} else {
						ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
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
	 * The order check needs the user id from preferences and the orderId field.
	 */
	public ParamBean getParam1(){
		ParamBean bean = new ParamBean();
		bean.setUserId(PreferenceUtils.getPrefString(this,"userId",""));
		bean.setId(orderId);
		return bean;
	}

	/**
	 * 查询订单支付状态
	 */
	private void getPayType() {
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
		zhuTiBean.setReqParams(getParam1());

		String s = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://zb.example/api-web/app/server/order/v2.0.0/checkOrder.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(s);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Log.i("------>", s);
				try {
					Map<String, Object> map = GjsonUtil.toMap(s);
					if (ToStrUtil.Method(map.get("success")).equals("true")) {
						PreferenceUtils.setPrefString(context, "orderId", "");// 订单务单id
						Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
						/* ----------显示成功弹窗-- */
						dialog_paysuccess = new AlertDialog.Builder(context).create();
						dialog_paysuccess.show();
						dialog_paysuccess.getWindow().setContentView(R.layout.pay_success_dialog);
						dialog_paysuccess.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						dialog_paysuccess.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
						dialog_paysuccess.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog_paysuccess.dismiss();
							}
						});
						PreferenceUtils.setPrefString(context, "state", "0");
						String endDate = ToStrUtil.Method(map1.get("endTime"));
						// An empty endTime is only logged, leaving the header text as it was.
						if (endDate.equals("")) {
							Log.i("------>", endDate);
						} else {
							type.setText("VIP用户有效期至：" + endDate);
						}
					} else {
						mHandler.postDelayed(runnable, TIME);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				dialog_payichang = new AlertDialog.Builder(context).create();
				dialog_payichang.show();
				dialog_payichang.getWindow().setContentView(R.layout.pay_yichang_dialog);
				dialog_payichang.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				dialog_payichang.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
				dialog_payichang.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog_payichang.dismiss();
					}
				});
			}

			@Override
			public void onCancelled(CancelledException e) {}

			@Override
			public void onFinished() {}
		});
	}

	/**
	 * Deleting an order needs only its id.
	 */
	public ParamBean getParam2(){
		ParamBean bean = new ParamBean();
		bean.setId(orderId);
		return bean;
	}

	/**
	 * 删除订单
	 */
	private void getPayDelete() {
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
		zhuTiBean.setReqParams(getParam2());

		String s = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://zb.example/api-web/app/server/order/v2.0.0/deleteOrder.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(s);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Log.i("------>", s);
			}

			@Override
			public void onError(Throwable throwable, boolean b) {}

			@Override
			public void onCancelled(CancelledException e) {}

			@Override
			public void onFinished() {}
		});
	}

	/**
	 * The user id is sent in the generic id field.
	 */
	public ParamBean getParam3(){
		ParamBean bean = new ParamBean();
		bean.setId(PreferenceUtils.getPrefString(this,"userId",""));
		return bean;
	}

	/**
	 * 获取个人信息
	 */
	private void getPersonal() {
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam3());

		String s = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://zb.example/api-web/app/server/userManage/v2.0.0/selectSelf.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(s);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String s) {
				Log.i("---------->", s);
				try {
					Map<String, Object> map = GjsonUtil.toMap(s);
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
						// Any value containing "https" also contains "http", so the first test
						// decides; values without it are treated as paths and prefixed with the
						// server base.
						if (ToStrUtil.Method(map1.get("img")).contains("http")
								|| ToStrUtil.Method(map1.get("img")).contains("https")) {
							mImageLoader.displayImage(ToStrUtil.Method(map1.get("img")), roundImageView, options);
						} else {
							mImageLoader.displayImage("https://zb.example/api-web" + ToStrUtil.Method(map1.get("img")),
									roundImageView, options);
						}
						// Stores the state flag: "0" marks a member with an end date and "1" an
						// ordinary user; other values leave the type text unchanged.
						PreferenceUtils.setPrefString(context, "state", ToStrUtil.Method(map1.get("state")));
						name.setText(ToStrUtil.Method(map1.get("username")));
						if (ToStrUtil.Method(map1.get("state")).equals("0")) {
							// Keeps the first ten characters, the yyyy-MM-dd part of a longer
							// timestamp.
							String endDate = ToStrUtil.Method(map1.get("actualenddate")).substring(0, 10);
							type.setText("VIP用户有效期至：" + endDate);
						} else if (ToStrUtil.Method(map1.get("state")).equals("1")) {
							type.setText("普通用户");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {}

			@Override
			public void onCancelled(CancelledException e) {}

			@Override
			public void onFinished() {}
		});
	}

	/**
	 * Builds the action-log parameters from the amount currently in the popup and the selected pay
	 * method.
	 */
	public ParamBean getParam4(){
		ParamBean bean = new ParamBean();
		bean.setAction("pay");
		bean.setPayMoney(ToStrUtil.Method(money.getText()));
		if(payType.equals("1")){
			bean.setSiginWay("wechart");
		}else {
			bean.setSiginWay("alipay");
		}
		return bean;
	}

	/**
	 * 记录用户行为
	 */
	private void getBehavior() {
		ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam4());

		String s = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://zb.example/api-web/app/server/log/actionLog.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(s);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Log.i("---------->", s);
			}

			@Override
			public void onError(Throwable throwable, boolean b) {}

			@Override
			public void onCancelled(CancelledException e) {}

			@Override
			public void onFinished() {}
		});
	}

	// ——————————————支付宝支付
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Runs on the worker thread started in getMyVip; payV2 with true shows the SDK's own progress
	 * UI and returns the result map once the flow finishes.
	 */
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(VipActivity.this);
			// 调用支付接口，获取支付结果
			Map<String, String> result = alipay.payV2(orderInfo, true);
			// The result is posted to mHandler because this thread must not touch views.
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Analytics and push sessions are paused here and resumed in onResume, keeping the calls
		// paired.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// Reloads the profile on each resume so the header reflects any payment completed while
		// away.
		getPersonal();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(reciver);
	}

	// ----------------------------监听广播
	private MyBroadcastReciver reciver;

	/**
	 * An inner, non-static class, so it reads the activity's orderId and resets its mCountTag
	 * directly.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.paywechat.broadcast".equals(action)) {
				/* ------向服务端查询订单状态，成功后显示支付成功---------- */
				if (!TextUtils.isEmpty(orderId)) {
					mCountTag = 0;
					getPayType();
				}
			}
		}
	}
}
