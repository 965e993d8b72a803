/*
 * Shows the signed-in user's attention list, fetched from the server a page at a time, with
 * pull-to-refresh, load-more on scroll and a tap-through to a detail screen. getMyAttention posts
 * a JSON body made from device, app, user and area info plus getParam's userId, page and row
 * count, then turns each returned row into a MyAttentionBean appended to data_list, the same list
 * the adapter displays. The page field is shared state: onResume, pull-to-refresh and the
 * "com.zt.callforbids.broadcast" receiver reset it to 1, reaching the bottom of the list
 * increments it, and the success handler reads it to choose between building a new adapter and
 * notifying the existing one.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.MyAttentionAdapter;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyAttentionActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private ImageView kong, imageView;
    private MyAttentionAdapter adapter;
    /**
     * list1 holds only the rows of the latest successful response, because each response replaces
     * it; list2 gathers rows from every page fetched since the last reset.
     */
    private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
    /**
     * The adapter is built on this exact list, so appending to or clearing it and then calling
     * notifyDataSetChanged updates the screen without a new adapter.
     */
    private List<MyAttentionBean> data_list = new ArrayList<MyAttentionBean>();
    /**
     * 1-based page number, sent as a string by getParam and read again when the response arrives.
     */
    private int page = 1;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView listView;
    private LinearLayout loading;
    private MyBroadcastReciver reciver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status flag exists only from API 19, so older devices keep the default
        // bar; on newer ones the tint manager paints the red colour behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_attention);
        // Views are looked up before the receiver is registered, so a broadcast never reaches a
        // handler whose views are still null.
        init();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zt.callforbids.broadcast");
        // Kept in a field so onDestroy can unregister the same instance.
        reciver = new MyBroadcastReciver();
        // 绑定广播
        registerReceiver(reciver, filter);
    }

    /**
     * 广播接收器
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the rows and redraws before fetching, so old rows are not shown while the
            // request runs, and resets page to 1 so the response builds a fresh adapter.
            if (intent.getAction().equals("com.zt.callforbids.broadcast")) {
                list1.clear();
                list2.clear();
                data_list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                page = 1;
                getMyAttention();
            }
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent bit and the AND with its complement clears only that
            // bit, leaving every other window flag as it was.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The edited attributes take effect only once they are written back to the window.
        win.setAttributes(winParams);
    }

    private void init() {
        imageView = (ImageView) findViewById(R.id.internet_kong);
        loading = (LinearLayout) findViewById(R.id.loading);
        findViewById(R.id.attention_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.attention_listview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        kong = (ImageView) findViewById(R.id.kong);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When isFastClick returns true the spinner is stopped and no request is sent;
                // otherwise the list is reset to page 1 the same way the broadcast does it.
                if (HttpUtils.isFastClick()) {
                    Log.i("---->", "");
                    mRefreshLayout.setRefreshing(false);
                } else {
                    page = 1;
                    list1.clear();
                    list2.clear();
                    data_list.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    getMyAttention();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page when scrolling stops with the final row in view; with 20
                    // rows shown, last visible position 19 equals 20 - 1, so page goes from 1 to 2
                    // and another request is sent.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        page++;
                        getMyAttention();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRefreshLayout.setRefreshing(false);
                // position indexes data_list directly, since that is the list backing the adapter;
                // every field is passed on as a string.
                Intent intent = new Intent(context, HotDetaActivity.class);
                intent.putExtra("topicId", ToStrUtil.Method(data_list.get(position).getTopicId()));
                intent.putExtra("title", ToStrUtil.Method(data_list.get(position).getTitle()));
                intent.putExtra("isCollection", ToStrUtil.Method(data_list.get(position).getIsCollection()));
                intent.putExtra("fbrq", ToStrUtil.Method(data_list.get(position).getFbrq()));
                intent.putExtra("area", ToStrUtil.Method(data_list.get(position).getArea()));
                intent.putExtra("zbtype", ToStrUtil.Method(data_list.get(position).getZbtype()));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attention_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 参数
     */
    public ParamBean getParam() {
        // Each request asks for up to 20 rows of the current page for the userId kept in
        // preferences.
        ParamBean bean = new ParamBean();
        bean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        bean.setPage(page + "");
        bean.setRows("20");
        return bean;
    }

    /**
     * 请求网络
     */
    private void getMyAttention() {
        // Wraps device, app, user and location details together with the paging parameters into
        // one object, serialised below as the JSON request body.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam());
        String jsonstring = JSON.toJSONString(bean);
        RequestParams params = new RequestParams(
                "https://api.bids.example/api-web/app/server/collection/v2.0.0/collectionAll.do?");
        // Sends the serialised bean as a JSON body rather than as form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(jsonstring);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> maps = GjsonUtil.toMap(result);
                    // Only a "success" code leads to parsing rows; any other code shows the
                    // server's "msg" text as a toast.
                    if (ToStrUtil.Method(maps.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        String str = ToStrUtil.Method(maps.get("obj"));
                        list1 = GjsonUtil.json2List(str);
                        list2.addAll(list1);
                        // Copies each row into a bean; the server's "province" value becomes the
                        // bean's area.
                        for (int i = 0; i < list1.size(); i++) {
                            MyAttentionBean bean = new MyAttentionBean();
                            bean.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            bean.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                            bean.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            bean.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            bean.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            bean.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            bean.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));
                            data_list.add(bean);
                        }
                        // On page 1 with rows, a new adapter is built over data_list; on page 1
                        // with no rows, the "kong" image is shown instead. Later pages only notify
                        // the existing adapter: page 1 with 20 rows then page 2 with 5 leaves 25
                        // beans on screen.
                        if (page == 1) {
                            if (list1.size() > 0 && list1 != null) {
                                kong.setVisibility(View.GONE);
                                adapter = new MyAttentionAdapter(context, data_list);
                                listView.setAdapter(adapter);
                            } else {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                kong.setVisibility(View.VISIBLE);
                            }
                        } else {
                            kong.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        mRefreshLayout.setRefreshing(false);
                    } else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(context, ToStrUtil.Method(maps.get("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics and push session tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // Every resume with a connection restarts from page 1, so the first load after onCreate
        // also happens here; without a connection only the "internet_kong" image is shown and the
        // current rows stay.
        if (HttpUtils.isConnectInternet(context)) {
            imageView.setVisibility(View.GONE);
            data_list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            kong.setVisibility(View.GONE);
            // The loading view stays visible until one of the request callbacks hides it.
            loading.setVisibility(View.VISIBLE);
            page = 1;
            getMyAttention();
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

    }

    @Override
    protected void onDestroy() {
        // 解绑广播
        if (reciver != null) {
            // Unregisters the receiver registered in onCreate; setting the field to null keeps a
            // second onDestroy pass from unregistering it again.
            unregisterReceiver(reciver);
            reciver = null;
        }
        super.onDestroy();
    }
}
