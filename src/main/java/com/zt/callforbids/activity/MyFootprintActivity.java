/*
 * Shows the signed-in user's browsing history, fetched page by page from the server's browse-log
 * endpoint, with pull-to-refresh, load-more on scroll and a tap-through to HotDetaActivity. The
 * first page is requested once from onCreate when a connection is present, not on every resume.
 * getMyFootprint posts device, app, user and area info together with getParam's userId, page and
 * row count, and appends each returned row as a MyFootPrintBean to data_list, which backs the
 * adapter. The shared page field is reset to 1 by refresh, increased when the list settles on its
 * last row, and read by the success handler to decide whether to create the adapter or just notify
 * it.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zt.callforbids.adapter.MyFootprintAdapter;
import com.zt.callforbids.bean.MyFootPrintBean;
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

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyFootprintActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private ImageView kong, imageView;
    private MyFootprintAdapter adapter;
    /**
     * Replaced by the rows of each successful response; list2 accumulates rows across pages until
     * a reset.
     */
    private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
    /**
     * Backs the adapter directly, so changes show once notifyDataSetChanged is called.
     */
    private List<MyFootPrintBean> data_list = new ArrayList<MyFootPrintBean>();
    private int page = 1;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView listView;
    private LinearLayout loading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Has to precede setContentView, since Android rejects feature requests once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status flag needs API 19 or later; the tint manager then colours the
        // area behind the bar red.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_myfootprint);
        // init must run first so the views used just below are no longer null.
        init();
        // Only launch-time load: with a connection, everything is reset and page 1 is requested
        // behind the loading view; without one, the "internet_kong" image appears and nothing is
        // fetched.
        if (HttpUtils.isConnectInternet(context)) {
            imageView.setVisibility(View.GONE);
            list1.clear();
            list2.clear();
            data_list.clear();
            kong.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            page = 1;
            getMyFootprint();
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit, leaving the other window flags
            // intact.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The copied attributes change nothing until they are written back to the window.
        win.setAttributes(winParams);
    }

    private void init() {
        imageView = (ImageView) findViewById(R.id.internet_kong);
        loading = (LinearLayout) findViewById(R.id.loading);
        findViewById(R.id.myfootprint_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.myfootprint_listview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        kong = (ImageView) findViewById(R.id.kong);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If isFastClick returns true the pull is ignored and the spinner stopped;
                // otherwise rows are cleared, redrawn empty, and page 1 is fetched again.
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
                    getMyFootprint();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires when scrolling stops with the last row visible: with 40 rows, last
                    // visible position 39 equals 40 - 1, so page moves from 2 to 3 and that page
                    // is requested.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        page++;
                        getMyFootprint();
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
                // The tapped position indexes data_list, the adapter's own list; each field is
                // passed as a string extra.
                Intent intent = new Intent(context, HotDetaActivity.class);
                intent.putExtra("topicId", ToStrUtil.Method(data_list.get(position).getTopicId()));
                intent.putExtra("title", ToStrUtil.Method(data_list.get(position).getTitle()));
                intent.putExtra("isCollection", ToStrUtil.Method(data_list.get(position).getIsCollection()));
                intent.putExtra("fbrq", ToStrUtil.Method(data_list.get(position).getFbrq()));
                intent.putExtra("area", ToStrUtil.Method(data_list.get(position).getArea()));
                intent.putExtra("zbtype", ToStrUtil.Method(data_list.get(position).getZbtype()));
                context.startActivity(intent);
            }
        });
    }

    /**
     * 参数
     */
    public ParamBean getParam() {
        // Requests up to 20 rows of the current page for the userId stored in preferences.
        ParamBean bean = new ParamBean();
        bean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        bean.setPage(page + "");
        bean.setRows("20");
        return bean;
    }

    /**
     * 请求网络
     */
    private void getMyFootprint() {
        // Combines device, app, user and location details with the paging parameters into one
        // bean, sent as the JSON body.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam());
        String jsonstring = JSON.toJSONString(bean);
        RequestParams params = new RequestParams(
                "https://api.bids.example/api-web/app/server/browseLog/v2.0.0/browseLogAll.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(jsonstring);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> maps = GjsonUtil.toMap(result);
                    // Anything other than a "success" code skips parsing and shows the server's
                    // "msg" as a toast.
                    if (ToStrUtil.Method(maps.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        String str = ToStrUtil.Method(maps.get("obj"));
                        list1 = GjsonUtil.json2List(str);
                        list2.addAll(list1);
                        // Converts each row to a bean and appends it; the "province" value is
                        // stored as the area.
                        for (int i = 0; i < list1.size(); i++) {
                            MyFootPrintBean bean = new MyFootPrintBean();
                            bean.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            bean.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                            bean.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            bean.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            bean.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            bean.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            bean.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));
                            data_list.add(bean);
                        }
                        // On page 1 a non-empty result gets a new adapter over data_list and an
                        // empty one shows the "kong" image; later pages just notify the adapter
                        // made on page 1, so page 1 with 20 rows and page 2 with 3 shows 23.
                        if (page == 1) {
                            if (list1.size() > 0 && list1 != null) {
                                kong.setVisibility(View.GONE);
                                adapter = new MyFootprintAdapter(context, data_list);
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
                } catch (JSONException e) {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myfootprint_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics and push session tracking, matched by the calls in onPause.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
}
