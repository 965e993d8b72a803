/*
 * Shows the posts of one subscription, whose id and keyword arrive as intent extras, as a list
 * with pull-to-refresh and load-more. Rows cached in DBDao appear first, and then pages of 20 are
 * fetched from the server by a JSON POST. A first page replaces both the list and the cached rows,
 * while later pages are appended. Each row is marked read ("1") or unread ("0") by comparing its
 * createTime with the stored read time and checking DBDao.hasRead. The adapter is built over
 * data_list and notified after each change, and page and paging are shared between refresh,
 * scrolling and the request callbacks.
 */
package com.zt.callforbids.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.SubscriptionListAdapter;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.database.DBDao;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SubscriptionListActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private Intent intent;
    private TextView title;
    private String id, keyword;
    private ListView listView;
    private List<Map<String, Object>> list2 = new ArrayList<>();
    /**
     * Rows shown by the list. The list is filled from the cache in onCreate, rewritten by page 1
     * of the server data and extended by later pages.
     */
    private List<MyAttentionBean> data_list = new ArrayList<>();
    private LinearLayout loading;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * The 1-based page number sent with each request. Refresh sets it to 1, load-more raises it,
     * and a failed later page steps it back.
     */
    private int page = 1;
    // True while a page request is on its way, so load-more asks for no further page meanwhile.
    private boolean paging;
    private ImageView kong;
    private SubscriptionListAdapter adapter;
    private String userId;
    private DBDao daDao;
    private ImageView imageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so this call comes before
        // any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent and tinted red.
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_subscriptionlist);
        daDao = new DBDao(this);
        init();
        intent = getIntent();
        id = ToStrUtil.Method(intent.getStringExtra("id"));
        keyword = ToStrUtil.Method(intent.getStringExtra("keyword"));
        if (ToStrUtil.Method(intent.getStringExtra("subscribetype")).equals("0")) {
            title.setText(ToStrUtil.Method(keyword));
        } else {
            title.setText(ToStrUtil.Method(keyword));
        }
        userId = PreferenceUtils.getPrefString(context, "userId", "");
        // Cached rows for this subscription and user are shown before any network reply arrives. A
        // null result is replaced by an empty list, so the adapter always gets a list.
        data_list = daDao.findAttentionAll(id, userId);
        if (data_list == null) {
            data_list = new ArrayList<>();
        }
        adapter = new SubscriptionListAdapter(context, data_list, daDao, id, userId);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // With a connection, the no-network image is hidden and page 1 is requested while loading
        // is shown. Without one, only the no-network image appears and the cached rows stay on
        // screen.
        if (HttpUtils.isConnectInternet(this)) {//有网
            imageView.setVisibility(View.GONE);
            list2.clear();
            if (data_list == null || data_list.size() == 0) {
                loading.setVisibility(View.VISIBLE);
            }
            loading.setVisibility(View.VISIBLE);
            getSubscriptionList();
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes, and writes the attributes
     * back so the change takes effect.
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

    private void init() {
        imageView = (ImageView) findViewById(R.id.internet_kong);
        loading = (LinearLayout) findViewById(R.id.loading);
        title = (TextView) findViewById(R.id.subscription_title);
        findViewById(R.id.attention_back).setOnClickListener(this);
        findViewById(R.id.subscription_list_yidu).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.attention_listview);
        kong = (ImageView) findViewById(R.id.kong);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When HttpUtils.isFastClick returns true, the refresh is dropped and the spinner
                // is stopped at once. Otherwise the list reloads from page 1, which also replaces
                // the cached rows.
                if (HttpUtils.isFastClick()) {
                    Log.i("---->", "");
                    mRefreshLayout.setRefreshing(false);
                } else {
                    page = 1;
                    getSubscriptionList();
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page once scrolling stops with the last row visible and no page
                // is on its way. page is raised before the call because getParam reads it.
                if (scrollState == SCROLL_STATE_IDLE && !paging &&
                        view.getLastVisiblePosition() == view.getCount() - 1) {
                    page++;
                    getSubscriptionList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attention_back:
                finish();
                break;
            // Marks every row read and saves the read time through DBDao. It then stores the
            // current time in preferences under the subscription id.
            case R.id.subscription_list_yidu:
                if (data_list != null && data_list.size() > 0) {
                    for (int i = 0; i < data_list.size(); i++) {
                        data_list.get(i).setState("1");
                        daDao.saveReadTime(id, userId);
                    }
                }
                adapter.notifyDataSetChanged();
                PreferenceUtils.setSettingLong(context, id, System.currentTimeMillis());
                break;
        }
    }

    /**
     * Builds the request arguments: the user id from preferences, the subscription id, the current
     * page as text and a fixed page size of 20. For example, page 3 is sent as "3" with rows "20".
     */
    public ParamBean getParam() {
        ParamBean paramBean = new ParamBean();
        paramBean.setUserid(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setSubid(id);
        paramBean.setPage(page + "");
        paramBean.setRows("20");
        return paramBean;
    }

    /**
     * Wraps device, app, user and location info together with getParam into one bean. The bean is
     * serialised with fastjson and posted as the JSON body through xUtils.
     */
    private void getSubscriptionList() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://api.example/api-web/app/server/submsg/v2.0.0/selectAll.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        // Set before posting; onFinished clears it after any outcome.
        paging = true;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String json) {
                Log.i("---------->", json);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(json);
                    // Only a code of "success" updates the list. Any other code hides loading,
                    // steps a later page back and shows the server's msg.
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        List<Map<String, Object>> list = GjsonUtil.json2List(ToStrUtil.Method(map.get("obj")));
                        // The read time stored for this subscription and user, in milliseconds.
                        // Rows created before it count as read.
                        long timelong = daDao.readTime(id, userId);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                        SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                        if (list != null && list.size() > 0) {
                            kong.setVisibility(View.GONE);
                            // A first page replaces everything: the shown rows are cleared, and
                            // the cached rows for this subscription and user are deleted so they
                            // can be saved afresh below.
                            if (page == 1) {
                                data_list.clear();
                                daDao.delectItem(id, userId);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                MyAttentionBean bean = new MyAttentionBean();
                                bean.setId(ToStrUtil.Method(list.get(i).get("id")));//订阅id
                                bean.setTopicId(ToStrUtil.Method(list.get(i).get("tid")));//主题id
                                bean.setTitle(ToStrUtil.Method(list.get(i).get("title")));//标题
                                bean.setFbrq(ToStrUtil.Method(list.get(i).get("fbrq")));//发布时间
                                bean.setArea(ToStrUtil.Method(list.get(i).get("province")));//区域
                                bean.setZbtype(ToStrUtil.Method(list.get(i).get("zbtype")));//type
                                bean.setIsCollection(ToStrUtil.Method(list.get(i).get("isCollection")));//isCollection
                                bean.setCreateTime(ToStrUtil.Method(list.get(i).get("createTime")));//createTime
                                String createTime = ToStrUtil.Method(list.get(i).get("createTime"));
                                long time = 0;
                                try {
                                    // A createTime with a colon is parsed with hours and minutes.
                                    // A date-only value is parsed as the start of that day. If
                                    // parsing fails, time stays 0, so the row counts as read
                                    // whenever a stored read time above 0 exists.
                                    if (createTime != null && createTime.contains(":")) {
                                        time = df.parse(createTime).getTime();
                                    } else {
                                        time = df1.parse(createTime).getTime();
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                bean.setSubId(id);
                                bean.setUserId(userId);
                                // A row created before the read time is read ("1"), otherwise
                                // unread ("0"). A row that DBDao.hasRead reports is then forced to
                                // read, whatever its time.
                                if (time < timelong)
                                    bean.setState("1");
                                else
                                    bean.setState("0");
                                if (daDao.hasRead(bean.getId(), id, userId))
                                    bean.setState("1");
                                // Page-1 rows are cached and inserted at index i. Because the list
                                // was just cleared, this keeps the server's order. Later pages are
                                // appended without being cached.
                                if (page == 1) {
                                    daDao.getDBUtils().saveBindingId(bean);
                                    data_list.add(i, bean);
                                } else {
                                    kong.setVisibility(View.GONE);
                                    data_list.add(bean);
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            if (data_list.size() == 0) {
                                kong.setVisibility(View.VISIBLE);
                            } else {
                                kong.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        // A later page that fails is stepped back, so the next load-more asks for
                        // the same page again. Page 1 stays at 1.
                        if (page > 1) page--;
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // loading is hidden on every outcome; onFinished repeats it after success, error
                // or cancel. The failed page is asked for again by the next load-more.
                loading.setVisibility(View.GONE);
                if (page > 1) page--;
            }

            @Override
            public void onCancelled(CancelledException e) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
                // Stops the pull-to-refresh spinner after success, error or cancel alike.
                mRefreshLayout.setRefreshing(false);
                // Clearing paging here, after success, error or cancel, lets the next scroll to
                // the bottom request another page.
                paging = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics and JPush are told of resume here and of pause in onPause, so the two
        // calls stay paired.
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
