/*
 * Sells membership plans: it loads three priced plans and the user's profile from the server, lets
 * the user pick a plan, then pays through WeChat or Alipay from a bottom popup. The chosen plan
 * lives in fields such as vipMoney and the three ids, and it is also written to preferences
 * (ruleId, money, payTime, Day, payWay), which the requests after payment read back. The plan
 * cards and the open button use pop, ll_popup and money, which exist only after showpop has run
 * from a successful rules response. For Alipay, the server's order string goes to a worker thread
 * running PayTask; the result comes back through mHandler on the main thread, and a success then
 * saves the membership and the payment record in that order.
 */
package com.zt.callforbids.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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
import com.zt.callforbids.pay.PayResult;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.LoadingDialog;
import com.zt.callforbids.view.RoundImageView;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

@SuppressLint("NewApi")
public class MyVipActivity extends Activity implements OnClickListener {
	/**
	 * Held so the anonymous click and HTTP callbacks can pass the activity where "this" would mean
	 * the callback object.
	 */
	private Context context = this;
	/**
	 * "1" means WeChat and "2" means Alipay; showpop and the popup's payment rows set it, and the
	 * submit button branches on it.
	 */
	private String payType;
	/**
	 * Registered in onCreate; getMyVip builds and registers its own local instance instead of
	 * reading this field.
	 */
	private IWXAPI msgApi;
	/**
	 * Both are created only by showpop; ll_popup is the panel inside the popup that gets the
	 * slide-in animation.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	// 页面根布局
	private View parentView;
	/**
	 * Price text of the selected plan, taken from actualPrice; it is sent as totalAmount for
	 * WeChat and cashnum for Alipay.
	 */
	private String vipMoney;
	/**
	 * The zhekou views show the plan's original price, and init draws them struck through; money
	 * is the amount label inside the popup.
	 */
	private TextView oneDay, oneMoney, twoDay, twoMoney, threeDay, threeMoney, oneZhekou, twoZhekou, threeZhekou, money;
	private LinearLayout oneVip, twoVip, threeVip;
	/**
	 * Rule ids of plans at list positions 0, 1 and 2, written to the ruleId preference when a plan
	 * is chosen.
	 */
	private String oneId, twoId, threeId;
	private TextView name, type;
	// 圆形图像
	private RoundImageView roundImageView;
	// 图片加载器
	private DisplayImageOptions options;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private List<Map<String, Object>> list = new ArrayList<>();
	/**
	 * Formatted once in onCreate and stored as payTime on every selection, so the record carries
	 * the time the screen opened rather than the time of payment.
	 */
	private String currentTime;
	// 加载等待框
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// 此处为android 4.4版本以上设置状态栏颜色
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red);
		}
		// Kept as the anchor that the popup is shown against in onClick.
		parentView = getLayoutInflater().inflate(R.layout.activity_myvip, null);
		setContentView(parentView);
		// The loader must be set up before getPersonal's reply calls displayImage.
		MyApplication.initImageLoader();
		// my_qs shows while loading, for an empty URI and on failure; RGB_565 stores two bytes per
		// pixel with no alpha, which halves memory compared with ARGB_8888.
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.my_qs)
				.showImageForEmptyUri(R.mipmap.my_qs).showImageOnFail(R.mipmap.my_qs).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisc(true).build();
		// Views must be bound before the requests below, because their callbacks write into them.
		init();
		// 支付时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		currentTime = formatter.format(curDate);
		// 初始化加载动画框
		loadingDialog = new LoadingDialog(this, "正在提交...");
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		// The two requests run at the same time and their replies may arrive in either order; each
		// one touches only its own views.
		getVipGuize();
		getPersonal();
	}

	/**
	 * OR sets the translucent-status bit, and AND with its complement clears it, leaving the other
	 * window flags as they were.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		if (on) {
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		win.setAttributes(winParams);
	}

	private void init() {
		// 控件初始化
		findViewById(R.id.myvip_back).setOnClickListener(this);
		findViewById(R.id.myvip_open).setOnClickListener(this);
		// TextView
		oneDay = (TextView) findViewById(R.id.myvip_one_day);
		oneMoney = (TextView) findViewById(R.id.myvip_one_money);
		twoDay = (TextView) findViewById(R.id.myvip_two_day);
		twoMoney = (TextView) findViewById(R.id.myvip_two_money);
		threeDay = (TextView) findViewById(R.id.myvip_three_day);
		threeMoney = (TextView) findViewById(R.id.myvip_three_money);
		oneZhekou = (TextView) findViewById(R.id.myvip_one_zhekou);
		oneZhekou.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		twoZhekou = (TextView) findViewById(R.id.myvip_two_zhekou);
		twoZhekou.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		threeZhekou = (TextView) findViewById(R.id.myvip_three_zhekou);
		threeZhekou.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// 头像
		roundImageView = (RoundImageView) findViewById(R.id.myvip_head);
		// 用户名称
		name = (TextView) findViewById(R.id.myvip_name);
		// 用户类型
		type = (TextView) findViewById(R.id.myvip_type);
		// 三个开通按钮
		oneVip = (LinearLayout) findViewById(R.id.myvip_one);
		oneVip.setOnClickListener(this);
		twoVip = (LinearLayout) findViewById(R.id.myvip_two);
		twoVip.setOnClickListener(this);
		threeVip = (LinearLayout) findViewById(R.id.myvip_three);
		threeVip.setOnClickListener(this);
		// Plan one starts highlighted, which matches getVipGuize storing plan one as the default
		// selection.
		oneVip.setBackgroundResource(R.drawable.shape_oranges);
		twoVip.setBackgroundResource(R.drawable.shape_gray);
		threeVip.setBackgroundResource(R.drawable.shape_gray);
		oneDay.setTextColor(getResources().getColor(R.color.white));
		oneMoney.setTextColor(getResources().getColor(R.color.white));
		twoDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
		twoMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
		threeDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
		threeMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
	}

	/**
	 * Each plan case repaints all three cards so that exactly one is orange with white text,
	 * copies that card's price into vipMoney and the popup label, and saves the plan to
	 * preferences for getAddHuiyuan and getPayjilu after an Alipay success.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myvip_back:
			finish();
			break;
		case R.id.myvip_one:
			oneVip.setBackgroundResource(R.drawable.shape_oranges);
			twoVip.setBackgroundResource(R.drawable.shape_gray);
			threeVip.setBackgroundResource(R.drawable.shape_gray);
			oneDay.setTextColor(getResources().getColor(R.color.white));
			oneMoney.setTextColor(getResources().getColor(R.color.white));
			twoDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			twoMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			threeDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			threeMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			// The price is read back from the card text that getVipGuize filled from actualPrice.
			vipMoney = ToStrUtil.Method(oneMoney.getText());
			money.setText(ToStrUtil.Method(oneMoney.getText()));
			// ruleId is later posted as ruleId by getAddHuiyuan and as leaguerId by getPayjilu.
			PreferenceUtils.setPrefString(context, "ruleId", oneId);
			PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(oneMoney.getText()));
			PreferenceUtils.setPrefString(context, "payTime", currentTime);
			// The plan's duration text is saved as Day, which getPayjilu sends as shopName.
			PreferenceUtils.setPrefString(context, "Day", ToStrUtil.Method(oneDay.getText()));
			break;
		case R.id.myvip_two:
			oneVip.setBackgroundResource(R.drawable.shape_gray);
			twoVip.setBackgroundResource(R.drawable.shape_oranges);
			threeVip.setBackgroundResource(R.drawable.shape_gray);
			oneDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			oneMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			twoDay.setTextColor(getResources().getColor(R.color.white));
			twoMoney.setTextColor(getResources().getColor(R.color.white));
			threeDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			threeMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			vipMoney = ToStrUtil.Method(twoMoney.getText());
			money.setText(ToStrUtil.Method(twoMoney.getText()));
			PreferenceUtils.setPrefString(context, "ruleId", twoId);
			PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(twoMoney.getText()));
			PreferenceUtils.setPrefString(context, "payTime", currentTime);
			PreferenceUtils.setPrefString(context, "Day", ToStrUtil.Method(twoDay.getText()));
			break;
		case R.id.myvip_three:
			oneVip.setBackgroundResource(R.drawable.shape_gray);
			twoVip.setBackgroundResource(R.drawable.shape_gray);
			threeVip.setBackgroundResource(R.drawable.shape_oranges);
			oneDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			oneMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			twoDay.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			twoMoney.setTextColor(getResources().getColor(R.color.tab_bottom_text_color_nor));
			threeDay.setTextColor(getResources().getColor(R.color.white));
			threeMoney.setTextColor(getResources().getColor(R.color.white));
			vipMoney = ToStrUtil.Method(threeMoney.getText());
			money.setText(ToStrUtil.Method(threeMoney.getText()));
			PreferenceUtils.setPrefString(context, "ruleId", threeId);
			PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(threeMoney.getText()));
			PreferenceUtils.setPrefString(context, "payTime", currentTime);
			PreferenceUtils.setPrefString(context, "Day", ToStrUtil.Method(threeDay.getText()));
			break;
		case R.id.myvip_open:
			// The panel animation starts first, then the popup is shown at the bottom of
			// parentView with zero offsets.
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the payment popup once, with WeChat preselected as payType "1"; the matching payWay
	 * preference is written by getVipGuize, not here.
	 */
	public void showpop() {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.pay_popupwindow, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.pay_popup);
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// Paired with setOutsideTouchable, a non-null background lets a tap outside the popup
		// dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		// A tap on the outer area dismisses the popup and clears the animation, so the next open
		// plays it again.
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.pay_parent);
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.pay_cancel);
		RelativeLayout weixin = (RelativeLayout) view.findViewById(R.id.pay_weixin);
		final ImageView weiType = (ImageView) view.findViewById(R.id.pay_weixin_type);
		RelativeLayout zhifubao = (RelativeLayout) view.findViewById(R.id.pay_zhifubao);
		final ImageView zhiType = (ImageView) view.findViewById(R.id.pay_zhifubao_type);
		// Assigned here; the plan cases in onClick update this label while the popup is hidden.
		money = (TextView) view.findViewById(R.id.pay_money);
		TextView submit = (TextView) view.findViewById(R.id.pay_submit);
		weiType.setBackgroundResource(R.mipmap.c_red);
		zhiType.setBackgroundResource(R.mipmap.c_gray);
		money.setText(vipMoney);
		payType = "1";
		parent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Marks WeChat chosen and stores payWay as "wechart", the exact text later posted by
		// getPayjilu.
		weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				weiType.setBackgroundResource(R.mipmap.c_red);
				zhiType.setBackgroundResource(R.mipmap.c_gray);
				money.setText(vipMoney);
				payType = "1";
				PreferenceUtils.setPrefString(context, "payWay", "wechart");
			}
		});
		// Marks Alipay chosen; payWay "alipay" is what getPayjilu posts after a successful Alipay
		// payment.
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
		// The WeChat path shows the loading dialog, which getMyVip's callbacks close; the Alipay
		// path shows none. In both cases the popup closes right after the request starts.
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (payType.equals("1")) {
					loadingDialog.show();
					getMyVip();
					pop.dismiss();
				} else {
					getMyVip1();
					pop.dismiss();
				}
			}
		});
	}

	// 会员规则
	private void getVipGuize() {
		// The reply is a JSON object with code, obj and msg, where obj is a list of rules each
		// holding id, memberDate, actualPrice and price.
		RequestParams params = new RequestParams("https://service.example/tender-web/app/server/leaguerRule/v1.2.8/leaguerRuleAll.do?");
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String arg0) {
				try {
					Map<String, Object> map = GjsonUtil.toMap(arg0);
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						String data = ToStrUtil.Method(map.get("obj"));
						list = GjsonUtil.json2List(data);
						// The body reads fixed positions 0, 1 and 2, so every pass writes the same
						// values; the reply needs at least three rules.
						for (int i = 0; i < list.size(); i++) {
							oneId = ToStrUtil.Method(list.get(0).get("id"));
							oneDay.setText(ToStrUtil.Method(list.get(0).get("memberDate")));
							oneMoney.setText(ToStrUtil.Method(list.get(0).get("actualPrice")));
							oneZhekou.setText(ToStrUtil.Method(list.get(0).get("price")));
							// Plan one becomes the default selection in both the field and the
							// preferences, matching the card highlighted by init.
							vipMoney = ToStrUtil.Method(list.get(0).get("actualPrice"));
							PreferenceUtils.setPrefString(context, "ruleId", oneId);
							PreferenceUtils.setPrefString(context, "money",
									ToStrUtil.Method(list.get(0).get("actualPrice")));
							PreferenceUtils.setPrefString(context, "payTime", currentTime);
							PreferenceUtils.setPrefString(context, "Day",
									ToStrUtil.Method(list.get(0).get("memberDate")));
							// Defaults payWay to match the WeChat row that showpop preselects.
							PreferenceUtils.setPrefString(context, "payWay", "wechart");

							twoId = ToStrUtil.Method(list.get(1).get("id"));
							twoDay.setText(ToStrUtil.Method(list.get(1).get("memberDate")));
							twoMoney.setText(ToStrUtil.Method(list.get(1).get("actualPrice")));
							twoZhekou.setText(ToStrUtil.Method(list.get(1).get("price")));

							threeId = ToStrUtil.Method(list.get(2).get("id"));
							threeDay.setText(ToStrUtil.Method(list.get(2).get("memberDate")));
							threeMoney.setText(ToStrUtil.Method(list.get(2).get("actualPrice")));
							threeZhekou.setText(ToStrUtil.Method(list.get(2).get("price")));
						}
						// Called after the cards are filled, so the popup's amount label starts
						// with plan one's price.
						showpop();
					} else {
						// On any code other than success, the server's msg is shown.
						ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Network errors and cancellation are ignored, so the cards keep their layout text and
			// the popup is never built.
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

	// 微信支付
	private void getMyVip() {
		// Posts userId and the selected amount; on success obj holds appid, prepay_id, nonce_str
		// and timestamp for the WeChat request.
		RequestParams params = new RequestParams("https://service.example/tender-web/app/server/wxpay/v1.2.8/unfiedorder.do?");
		params.addBodyParameter("userId", PreferenceUtils.getPrefString(context, "userId", ""));
		params.addBodyParameter("totalAmount", vipMoney);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
				loadingDialog.dismiss();
			}

			@SuppressWarnings("unused")
			@Override
			public void onError(Throwable arg0, boolean arg1) {
				loadingDialog.dismiss();
			}

			@Override
			public void onFinished() {
				// Every callback dismisses the dialog, so it closes whether the request succeeds,
				// fails or is cancelled.
				loadingDialog.dismiss();
			}

			@Override
			public void onSuccess(String arg0) {
				loadingDialog.dismiss();
				Log.i("---------->", arg0);
				try {
					Map<String, Object> map = GjsonUtil.toMap(arg0);
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						String data = ToStrUtil.Method(map.get("obj"));
						map = GjsonUtil.toMap(data);
						// This local instance hides the msgApi field inside the callback.
						final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
						msgApi.registerApp("YOUR_WECHAT_APP_ID");
						// Without the WeChat client no request is sent; only a toast is shown.
						if (!msgApi.isWXAppInstalled()) {
							ToastUtil.showToast(context, "您还未安装微信客户端");
						} else {
							PayReq request = new PayReq();
							request.appId = ToStrUtil.Method(map.get("appid"));
							// 商户号
							request.partnerId = "YOUR_WECHAT_PARTNER_ID";
							request.prepayId = ToStrUtil.Method(map.get("prepay_id"));
							// The package value is the fixed text "Sign=WXPay" and is signed like
							// the other fields.
							request.packageValue = "Sign=WXPay";
							request.nonceStr = ToStrUtil.Method(map.get("nonce_str"));
							request.timeStamp = ToStrUtil.Method(map.get("timestamp"));
							// LinkedHashMap keeps insertion order, and genPackageSign joins the
							// fields in that order, so the keys are added alphabetically (appid,
							// noncestr, package, partnerid, prepayid, timestamp); changing the
							// order changes the signature.
							LinkedHashMap<String, String> signParams = new LinkedHashMap<String, String>();
							signParams.put("appid", request.appId);
							signParams.put("noncestr", request.nonceStr);
							signParams.put("package", request.packageValue);
							signParams.put("partnerid", request.partnerId);
							signParams.put("prepayid", request.prepayId);
							signParams.put("timestamp", request.timeStamp);
							request.sign = genPackageSign(signParams, "YOUR_WECHAT_API_KEY");
							// Payment moves to the WeChat app; this class handles no WeChat
							// result, so getAddHuiyuan runs only after Alipay.
							msgApi.sendReq(request);
						}
					} else {
						ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 支付宝支付
	private void getMyVip1() {
		// Only the amount is posted; on success obj is the signed order string that PayTask
		// consumes.
		RequestParams params = new RequestParams("https://service.example/tender-web/app/server/zfbpay/v1.2.8/pay.do?");
		params.addBodyParameter("cashnum", vipMoney);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String arg0) {
				Log.i("---------->", arg0);
				try {
					Map<String, Object> map = GjsonUtil.toMap(arg0);
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						// orderInfo must be set before the thread starts, because payRunnable
						// reads it from the field.
						orderInfo = ToStrUtil.Method(map.get("obj"));
						// payV2 blocks until the payment ends, so it runs on a separate thread
						// rather than the main thread.
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					} else {
						ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getPersonal() {
		// The reply's obj holds img, username, state and actualenddate for the header.
		RequestParams params = new RequestParams("https://service.example/tender-web/app/server/userManage/v1.2.8/selectSelf.do?");
		params.addBodyParameter("id", PreferenceUtils.getPrefString(this, "userId", ""));
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {

			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String arg0) {
				Log.i("---------->", arg0);
				try {
					Map<String, Object> map = GjsonUtil.toMap(arg0);
					if (ToStrUtil.Method(map.get("code")).equals("success")) {
						String data = ToStrUtil.Method(map.get("obj"));
						map = GjsonUtil.toMap(data);
						// Any value containing "http" also covers "https"; such values are loaded
						// as they are, and anything else is treated as a path under the server
						// root.
						if (ToStrUtil.Method(map.get("img")).contains("http")
								|| ToStrUtil.Method(map.get("img")).contains("https")) {
							mImageLoader.displayImage(ToStrUtil.Method(map.get("img")), roundImageView, options);
						} else {
							mImageLoader.displayImage("https://service.example/tender-web" + ToStrUtil.Method(map.get("img")),
									roundImageView, options);
						}
						name.setText(ToStrUtil.Method(map.get("username")));
						// State "0" shows a VIP label with its end date, "1" shows a regular user,
						// and any other value shows a trial label with its end date.
						if (ToStrUtil.Method(map.get("state")).equals("0")) {
							// substring(0, 10) keeps the first ten characters, the yyyy-MM-dd part
							// of a longer timestamp; a shorter value throws
							// StringIndexOutOfBoundsException, which the JSONException catch does
							// not handle.
							String endDate = ToStrUtil.Method(map.get("actualenddate")).substring(0, 10);
							type.setText("VIP用户：" + endDate);
						} else if (ToStrUtil.Method(map.get("state")).equals("1")) {
							type.setText("普通用户");
						} else {
							String endDate = ToStrUtil.Method(map.get("actualenddate")).substring(0, 10);
							type.setText("体验用户：" + endDate);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 生成签名
	private String genPackageSign(LinkedHashMap<String, String> params, String appkey) {
		// Joins each entry as key=value& in map order and then appends key=appkey; for entries a=1
		// and b=2 with key K it hashes "a=1&b=2&key=K".
		StringBuilder sb = new StringBuilder();
		for (Entry<String, String> item : params.entrySet()) {
			sb.append(item.getKey());
			sb.append('=');
			sb.append(item.getValue());
			sb.append('&');
		}
		sb.append("key");
		sb.append('=');
		sb.append(appkey);
		// The MD5 hex from getMessageDigest is upper-cased; getBytes uses the platform default
		// charset.
		String packageSign = getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return packageSign;
	}

	// 调用MD5加密算法(sign)
	private String getMessageDigest(byte[] buffer) {
		// Lower-case hex digits, indexed by a 4-bit value from 0 to 15.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String s = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(buffer);
			byte[] md = mdTemp.digest();
			// An MD5 digest is 16 bytes, so the result has 32 hex characters.
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is promoted to a sign-extended int, and masking after the shift keeps
				// only the high nibble; byte 0xA7 (-89) gives index 10, 'a', then 7, '7', so "a7".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			s = new String(str);
		} catch (Exception ignored) {
		}
		// Stays null if the MD5 algorithm is not available, because the exception is swallowed.
		return s;
	}

	/**************************************
	 * 支付宝支付
	 ****************************************/
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Written by getMyVip1's success callback and read on the payment thread.
	 */
	private String orderInfo;
	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread and can
	 * show toasts.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the result map that payV2 returned in payRunnable.
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(MyVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();// 支付验证结果
					// Only a 9000 status starts the save chain, getAddHuiyuan followed by
					// getPayjilu.
					getAddHuiyuan();
				} else {
					Toast.makeText(MyVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * The second payV2 argument asks the Alipay SDK to show its own loading indicator; the result
	 * goes back through mHandler rather than touching views from this thread.
	 */
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			PayTask alipay = new PayTask(MyVipActivity.this);
			Map<String, String> result = alipay.payV2(orderInfo, true);
			Message msg = new Message();
			msg.what = SDK_PAY_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Posts the user and the selected rule from preferences; any success reply, whatever its code,
	 * moves on to getPayjilu.
	 */
	private void getAddHuiyuan() {
		RequestParams params = new RequestParams("https://service.example/tender-web/app/server/leaguer/v1.2.8/saveLeaguer.do?");
		params.addBodyParameter("userId", PreferenceUtils.getPrefString(this, "userId", ""));
		params.addBodyParameter("ruleId", PreferenceUtils.getPrefString(this, "ruleId", ""));
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				getPayjilu();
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
	 * Builds the payment record entirely from preferences saved at plan and payment-method
	 * selection; leaguerId carries the ruleId and shopName carries the Day text, and the reply is
	 * ignored.
	 */
	private void getPayjilu() {
		RequestParams params = new RequestParams("https://service.example/tender-web/app/server/payManage/v1.2.8/savePay.do?");
		params.addBodyParameter("userId", PreferenceUtils.getPrefString(this, "userId", ""));
		params.addBodyParameter("leaguerId", PreferenceUtils.getPrefString(this, "ruleId", ""));
		params.addBodyParameter("money", PreferenceUtils.getPrefString(this, "money", ""));
		params.addBodyParameter("payTime", PreferenceUtils.getPrefString(this, "payTime", ""));
		params.addBodyParameter("payWay", PreferenceUtils.getPrefString(this, "payWay", ""));
		params.addBodyParameter("shopName", PreferenceUtils.getPrefString(this, "Day", ""));
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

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

	/***************************
	 * 友盟应用统计
	 ********************************/
	@Override
	public void onPause() {
		// Umeng analytics and JPush are paused here and resumed in onResume, pairing the calls so
		// the page's session is counted.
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
