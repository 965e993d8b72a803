/*
 * Runs the search screen, which has ten hot-keyword labels, a text box, and a search history
 * panel. onCreate binds the views, loads the history from the "input" SharedPreferences file as
 * one comma-joined string, and requests the hot words when a network is present. The hot words
 * then fill the labels asynchronously. Tapping a label or the search button opens
 * SearchListActivity with "title" and "location" extras. Only the button path also records the
 * keyword in the history and posts a search record to the server. The history list object is
 * shared by the field, the adapter and the text watcher, so it must be mutated in place.
 */
package com.zt.callforbids.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles every click on the screen itself through onClick, which dispatches on the view id, so
 * any new clickable view needs its own case there.
 */
public class SearchActivity extends Activity implements View.OnClickListener {
	private LayoutInflater mInflater;
	private TextView topOne, topEight, topTwo, topThree, topFour, topFive, topSix, topSeven, topNine, topTen;
	private TextView topEleve, topTwelve, topThreeteen, topFourteen, topFiveteen, topSixteen, topSeventeen, topEighteen, topNineteen, topThirty;
	private Intent intent;
	/**
	 * Holds the parsed hot-word entries, each a map whose "name" value is shown on a label; it is
	 * replaced wholesale by each successful response.
	 */
	private List<Map<String, Object>> hotWordList = new ArrayList<>();


	/**
	 * Preference key under which the history is stored as "newest,older,...", a single
	 * comma-separated string.
	 */
	public static final String KEY_SEARCH_HISTORY_KEYWORD = "key_search_history_keyword";
	public static final String EXTRA_KEY_KEYWORD = "extra_key_keyword";
	public static final String EXTRA_KEY_TYPE = "extra_key_type";
	private EditText input;
	private Button btn_search;
	private SharedPreferences mPref;
	/**
	 * Backs the history ListView; the adapter wraps this exact list, so later changes must add to
	 * or clear it rather than assign a new list.
	 */
	private List<String> mHistoryKeywords;
	private ArrayAdapter<String> mArrAdapter;
	private LinearLayout mSearchHistoryLl;
	/**
	 * Location passed in by the starting intent, forwarded unchanged as the "location" extra of
	 * every search launch.
	 */
	private String location;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			//透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.red);
		}
		setContentView(R.layout.activity_search);
		initFlowView();
		initHistoryView();
		// Without a connection the labels keep whatever text the layout gives them, but they stay
		// clickable and launch a search with that text.
		if(HttpUtils.isConnectInternet(this)) {
			getGuanjianzi();
		}else {
			ToastUtil.showToast(this, "当前网络不可用");
		}
		intent = getIntent();
		// Read after the views are built; it is only used later inside onClick, so the order
		// within onCreate does not matter for it.
		location = ToStrUtil.Method(intent.getStringExtra("location"));
	}

	/**
	 * Sets or clears only the translucent-status bit with a bitwise OR or AND-NOT, leaving every
	 * other window flag as it was.
	 */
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
	 * Binds the back button and the ten hot-word labels; the labels need this before the hot-word
	 * response arrives and writes their text.
	 */
	private void initFlowView() {

		mInflater = LayoutInflater.from(this);
		findViewById(R.id.search_back).setOnClickListener(this);
		topOne = (TextView) findViewById(R.id.top_search_one);
		topTwo = (TextView) findViewById(R.id.top_search_two);
		topThree = (TextView) findViewById(R.id.top_search_three);
		topFour = (TextView) findViewById(R.id.top_search_four);
		topFive = (TextView) findViewById(R.id.top_search_five);
		topSix = (TextView) findViewById(R.id.top_search_six);
		topSeven = (TextView) findViewById(R.id.top_search_seven);
		topEight = (TextView) findViewById(R.id.top_search_eight);
		topNine = (TextView) findViewById(R.id.top_search_nine);
		topTen = (TextView) findViewById(R.id.top_search_ten);
		topOne.setOnClickListener(this);
		topTwo.setOnClickListener(this);
		topThree.setOnClickListener(this);
		topFour.setOnClickListener(this);
		topFive.setOnClickListener(this);
		topSix.setOnClickListener(this);
		topSeven.setOnClickListener(this);
		topEight.setOnClickListener(this);
		topNine.setOnClickListener(this);
		topTen.setOnClickListener(this);
	}

	private void initHistoryView() {
		input = (EditText) findViewById(R.id.et_input);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		// mPref must be set here before initSearchHistory reads from it at the end of this method.
		mPref = getSharedPreferences("input", MODE_PRIVATE);
		String keyword = getIntent().getStringExtra(EXTRA_KEY_KEYWORD);
		if (!TextUtils.isEmpty(keyword)) {
			input.setText(keyword);
		}
		// Starts as an empty list so the watcher and initSearchHistory have a non-null list even
		// when nothing is stored yet.
		mHistoryKeywords = new ArrayList<>();
		input = (EditText) findViewById(R.id.et_input);
		input.setFilters(new InputFilter[]{new SpaceFilter()});
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					if (mHistoryKeywords.size() > 0) {
						mSearchHistoryLl.setVisibility(View.VISIBLE);
					} else {
						mSearchHistoryLl.setVisibility(View.GONE);
					}
				} else {
					mSearchHistoryLl.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		initSearchHistory();
	}

	public void initSearchHistory() {
		mSearchHistoryLl = (LinearLayout) findViewById(R.id.search_history_ll);
		ListView lv = (ListView) findViewById(R.id.search_history_lv);
		findViewById(R.id.clear_history_btn).setOnClickListener(this);
		// Splits the stored string on commas; String.split drops trailing empty strings, so "c,"
		// loads as the single keyword "c".
		String keywords = mPref.getString(KEY_SEARCH_HISTORY_KEYWORD, "");
		if (!TextUtils.isEmpty(keywords)) {
			List<String> mHistoryKeywords1 = new ArrayList<>();
			String[] history_keywords = keywords.split(",");
			for (String str : history_keywords) {
				mHistoryKeywords1.add(str);
			}
			// The field is reassigned before the adapter is created below, so the adapter and the
			// field end up holding the same list.
			mHistoryKeywords = mHistoryKeywords1;
		}
		if (mHistoryKeywords.size() > 0) {
			mSearchHistoryLl.setVisibility(View.VISIBLE);
		} else {
			mSearchHistoryLl.setVisibility(View.GONE);
		}
		mArrAdapter = new ArrayAdapter<>(this, R.layout.item_search_history, mHistoryKeywords);
		lv.setAdapter(mArrAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking an entry only fills the box and hides the panel; the user still has to
				// press search.
				input.setText(mHistoryKeywords.get(position));
				mSearchHistoryLl.setVisibility(View.GONE);
			}
		});
		mArrAdapter.notifyDataSetChanged();
	}

	/**
	 * Records the current input at the front of both the stored string and the in-memory list,
	 * unless it is empty or already present. For example, with "a,b" stored and input "c", the
	 * preference becomes "c,a,b" and "c" is inserted at index 0. With nothing stored it becomes
	 * "c,", which reloads as ["c"].
	 */
	public void save() {
		String input1 = input.getText().toString();
		String spInput = mPref.getString(KEY_SEARCH_HISTORY_KEYWORD, "");
		Log.e("tag", "" + spInput);
		Log.e("Tag", "" + input1);
		Log.e("Tag", "" + spInput.contains(input1));
		// The duplicate check uses the in-memory list, so a repeated keyword is neither saved
		// again nor moved to the front.
		if (TextUtils.isEmpty(input1) || mHistoryKeywords.contains(input1)) {
		} else {
			SharedPreferences.Editor ed = mPref.edit();
			ed.putString(KEY_SEARCH_HISTORY_KEYWORD, input1 + "," + spInput);
			ed.commit();
			mHistoryKeywords.add(0, input1);
		}
		// Runs on both branches, so the list view is refreshed even when nothing was added.
		mArrAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the stored key and clears the shared list in place, so the adapter shows an empty
	 * list without being rebuilt.
	 */
	public void cleanHistory() {
		mPref = getSharedPreferences("input", MODE_PRIVATE);
		mPref.edit().remove(KEY_SEARCH_HISTORY_KEYWORD).commit();
		mHistoryKeywords.clear();
		mArrAdapter.notifyDataSetChanged();
		mSearchHistoryLl.setVisibility(View.GONE);
		Toast.makeText(SearchActivity.this, "清除搜索历史成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_search_one:
				// Each hot label copies its text into the box and opens the result list directly,
				// skipping save() and getSearch(), so these taps never enter the history and no
				// search record is posted.
				input.setText(ToStrUtil.Method(topOne.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topOne.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_two:
				input.setText(ToStrUtil.Method(topTwo.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topTwo.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_three:
				input.setText(ToStrUtil.Method(topThree.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topThree.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_four:
				input.setText(ToStrUtil.Method(topFour.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topFour.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_five:
				input.setText(ToStrUtil.Method(topFive.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topFive.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_six:
				input.setText(ToStrUtil.Method(topSix.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topSix.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_seven:
				input.setText(ToStrUtil.Method(topSeven.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topSeven.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_eight:
				input.setText(ToStrUtil.Method(topEight.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topEight.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_nine:
				input.setText(ToStrUtil.Method(topNine.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topNine.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.top_search_ten:
				input.setText(ToStrUtil.Method(topTen.getText()));
				intent = new Intent(this, SearchListActivity.class);
				intent.putExtra("title", ToStrUtil.Method(topTen.getText()));
				intent.putExtra("location", ToStrUtil.Method(location));
				startActivity(intent);
				break;
			case R.id.btn_search:
				// An empty box only shows a prompt; nothing is saved and no screen is opened.
				if (TextUtils.isEmpty(ToStrUtil.Method(input.getText()))) {
					Toast.makeText(SearchActivity.this, "请输入搜索内容", Toast.LENGTH_LONG).show();
				} else {
					// save() runs before getSearch() and the launch, and all of them read the box,
					// which still holds the same text at each point.
					save();
					Intent intent = new Intent(this, SearchListActivity.class);
					intent.putExtra("title", ToStrUtil.Method(input.getText()));
					intent.putExtra("location", ToStrUtil.Method(location));
					startActivity(intent);
					getSearch();
				}
				break;
			case R.id.search_back:
				finish();
				break;
			case R.id.clear_history_btn:
				cleanHistory();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the search-record parameters: the user id and area come from stored preferences with
	 * an empty-string default, and the message is the box text at the moment of the call.
	 */
	public ParamBean getParam() {
		ParamBean paramBean = new ParamBean();
		paramBean.setUserid(PreferenceUtils.getPrefString(this,"userId",""));
		paramBean.setSearchmsg(ToStrUtil.Method(input.getText()));
		paramBean.setSearchphone("android");
		paramBean.setArea(PreferenceUtils.getPrefString(this,"locationAddress",""));
		return paramBean;
	}
	/**
	 * Wraps device, app, user and area info plus getParam() in a ZhuTiBean, serialises it with
	 * fastjson, and posts it as a JSON body. The response is only logged, and errors or
	 * cancellation are ignored, so the search screen never waits for it.
	 */
	private void getSearch() {
		ZhuTiBean bean = new ZhuTiBean();
		bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
		bean.setAppInfo(EssentialUtils.getAppInfo(this));
		bean.setUserInfo(EssentialUtils.getUserInfo(this));
		bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
		bean.setReqParams(getParam());

		String jsonString = JSON.toJSONString(bean);
		RequestParams params = new RequestParams("https://bids.example/api-web/app/server/search/v2.0.0/add.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(jsonString);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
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
	 * Request parameters for the hot-word lookup; only the base-code field is set.
	 */
	public ParamBean getParam1() {
		ParamBean paramBean = new ParamBean();
		paramBean.setFather_base_code("rs");
		return paramBean;
	}
	/**
	 * Sends the same envelope as getSearch() but with getParam1(), and fills the ten labels from
	 * the reply.
	 */
	private void getGuanjianzi() {
		ZhuTiBean bean = new ZhuTiBean();
		bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
		bean.setAppInfo(EssentialUtils.getAppInfo(this));
		bean.setUserInfo(EssentialUtils.getUserInfo(this));
		bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
		bean.setReqParams(getParam1());

		String jsonString = JSON.toJSONString(bean);
		RequestParams params = new RequestParams("https://bids.example/api-web/app/server/basedata/v2.0.0/findBaseCode.do?");
		params.setAsJsonContent(true);
		params.setBodyContent(jsonString);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("---------->", result);
				try {
					Map<String, Object> map = GjsonUtil.toMap(result);
					// Only a "success" value whose string form is exactly "true" is accepted; any
					// other reply leaves the labels unchanged.
					if(ToStrUtil.Method(map.get("success")).equals("true")) {
						String obj = ToStrUtil.Method(map.get("obj"));
						// The "obj" value is re-read as a JSON array of maps, and label n takes
						// the "name" of entry n-1, from index 0 to index 9.
						hotWordList = GjsonUtil.json2List(obj);
						for(int i = 0; i < hotWordList.size(); i++) {
							topOne.setText(ToStrUtil.Method(hotWordList.get(0).get("name")));
							topTwo.setText(ToStrUtil.Method(hotWordList.get(1).get("name")));
							topThree.setText(ToStrUtil.Method(hotWordList.get(2).get("name")));
							topFour.setText(ToStrUtil.Method(hotWordList.get(3).get("name")));
							topFive.setText(ToStrUtil.Method(hotWordList.get(4).get("name")));
							topSix.setText(ToStrUtil.Method(hotWordList.get(5).get("name")));
							topSeven.setText(ToStrUtil.Method(hotWordList.get(6).get("name")));
							topEight.setText(ToStrUtil.Method(hotWordList.get(7).get("name")));
							topNine.setText(ToStrUtil.Method(hotWordList.get(8).get("name")));
							topTen.setText(ToStrUtil.Method(hotWordList.get(9).get("name")));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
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


	@Override
	public void onPause() {
		super.onPause();
		// Pauses the analytics and push sessions together, to match the two resume calls in
		// onResume.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the same two sessions that onPause pauses, so both libraries see matched
		// lifecycle calls for this screen.
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
