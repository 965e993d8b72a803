/*
 * Shows full-text search results for the text passed in the "title" extra, fetched by posting a
 * JSON body to the search endpoint with the xUtils HTTP client. The stored "state" preference
 * picks one of two modes, at creation and again on every refresh or scroll. With "0" or "2",
 * getHotSearch pages through results 20 at a time into listView inside the swipe layout, and a
 * tapped row opens SearchCompanyDetailsActivity. With any other value, getHotSearch1 fetches one
 * page of 10 and keeps only the first part of it in listView1, and a tapped row opens a prompt
 * leading to VipActivity. Both fetches fill the shared data_list that the single adapter renders,
 * and the page counter decides whether that adapter is rebuilt or only notified.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.SearchCompanyListAdapter;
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
import com.zt.callforbids.vip.VipActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索公司的列表
 */
public class SearchCompanyListActivity extends Activity implements View.OnClickListener {

    /**
     * Held so anonymous listeners and callbacks can reach the activity as a Context without
     * qualifying this.
     */
    private Context context = this;

    /**
     * Root view inflated from activity_searchcompanylist and passed to setContentView; the
     * findViewById lookups in init depend on it being set first.
     */
    private View parentView;

    /**
     * Pull-to-refresh container; it is shown only in the paged mode, and its spinner is stopped
     * after each successful load.
     */
    private SwipeRefreshLayout swipeRefreshViewOne;

    private Intent intent;

    /**
     * listView shows the paged results and listView1 shows the shortened preview list. Only one is
     * visible at a time, switched together with the swipe layout.
     */
    private ListView listView, listView1;

    /**
     * Search text from the "title" extra; it is sent as the search message, shown as the heading,
     * and given to the adapter and to the details screen.
     */
    private String title;

    /**
     * list1 holds the rows parsed from the latest response only; list2 gets every parsed row
     * appended and is never cleared here.
     */
    private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();

    /**
     * Backing list handed to SearchCompanyListAdapter; the adapter is created over this same
     * instance, so changes here only show after notifyDataSetChanged.
     */
    private List<MyAttentionBean> data_list = new ArrayList<MyAttentionBean>();

    /**
     * One-based page number sent by getParam; it is reset to 1 on refresh and raised by one each
     * time listView is scrolled to its end.
     */
    private int page = 1;

    /**
     * Created on a successful page-1 load that has rows; later pages only notify it, so it stays
     * null until such a response arrives.
     */
    private SearchCompanyListAdapter adapter;

    /**
     * describe shows the search text; number shows the total count from the response followed by
     * 条.
     */
    private TextView describe, number;

    /**
     * Empty-state image, shown when a page-1 load returns no rows.
     */
    private ImageView imageView;

    /**
     * Loading indicator, shown at creation and hidden by every request callback.
     */
    private LinearLayout loading;

    /**
     * Button inside vipBtn; its click listener is attached after each page-1 preview load and
     * opens VipActivity.
     */
    private Button kaitongVip;

    /**
     * Container for the prompt under the preview list; it is shown only when the preview has rows.
     */
    private LinearLayout vipBtn;

    /**
     * Prompt dialog built anew on every preview row tap; the field keeps the latest one so its
     * buttons can dismiss it.
     */
    private AlertDialog dialog_huiyuan = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Window features must be requested before any content is added, so this call precedes
        // super.onCreate and setContentView; Android throws otherwise.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Translucent status bars exist from API 19 on; on older versions the status bar is left
        // as it is.
        if (Build.VERSION.SDK_INT >= 19) {
// 创建状态栏的管理实例
            setTranslucentStatus(true);
            // Paints the area behind the translucent status bar with R.color.red.
            SystemBarTintManager systemBarTintManager = new SystemBarTintManager(this);
// 激活状态栏设置
            systemBarTintManager.setStatusBarTintEnabled(true);
// 设置一个颜色给系统栏
            systemBarTintManager.setStatusBarTintResource(R.color.red);
        }

        parentView = getLayoutInflater().inflate(R.layout.activity_searchcompanylist, null);
        setContentView(parentView);

        // Binds the views and listeners; it must run before the lines below, which use describe,
        // imageView, loading and the lists.
        init();

//        输入法的启动方式
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the soft keyboard state; with HIDE_NOT_ALWAYS it hides a keyboard
        // that was not shown explicitly.
        im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        intent = getIntent();

        // Every extra, preference and response value passes through ToStrUtil.Method before this
        // class uses it.
        title = ToStrUtil.Method(intent.getStringExtra("title"));

        describe.setText(title);

        imageView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // Starts from an empty list so the first response forms page 1.
        data_list.clear();

        // A stored state of "0" or "2" gets the paged full list, and any other value gets the
        // short preview. The same test is repeated on refresh and scroll, so each fetch re-reads
        // the preference.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0")
                || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
            swipeRefreshViewOne.setVisibility(View.VISIBLE);
            listView1.setVisibility(View.GONE);
            getHotSearch();
        } else {
            swipeRefreshViewOne.setVisibility(View.GONE);
            listView1.setVisibility(View.VISIBLE);
            getHotSearch1();
        }

    }

    //    状态栏透明化
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // When on is true the bit is ORed in; when false it is masked out with ~bits. All other
        // flags stay unchanged either way.
        if (on) {
            winParams.flags |= bits;
        } else {

            winParams.flags &= ~bits;

        }
        // Writing the attributes back is what makes the window apply the changed flag.
        win.setAttributes(winParams);

    }


    /**
     * Looks up every view the class uses and attaches the refresh, scroll and item-click
     * listeners. Which item-click listener is attached depends on the stored state at this moment
     * and is not revisited later.
     */
    private void init() {

//        返回
        findViewById(R.id.search_back).setOnClickListener(this);

        swipeRefreshViewOne = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        swipeRefreshViewOne.setColorSchemeResources(R.color.red);

        listView = (ListView) findViewById(R.id.searchlist_listview);
        listView1 = (ListView) findViewById(R.id.searchlist_listview1);

        imageView = (ImageView) findViewById(R.id.kong);

        loading = (LinearLayout) findViewById(R.id.loading);

        describe = (TextView) findViewById(R.id.searchcompanylist_title);

        number = (TextView) findViewById(R.id.searchcompanylist_number);

        vipBtn = (LinearLayout) findViewById(R.id.vip_btn);

        kaitongVip = (Button) findViewById(R.id.kaitong_vip);

        //        下拉刷新
        swipeRefreshViewOne.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When HttpUtils.isFastClick reports a repeat, the refresh is dropped;
                // setRefreshing(false) is still needed, or the spinner would keep turning.
                if (HttpUtils.isFastClick()) {
                    Log.i("---->", "");
                    swipeRefreshViewOne.setRefreshing(false);
                } else {
                    // A refresh restarts from page 1 and empties the shared list before the
                    // request, so the page-1 response rebuilds the adapter instead of appending to
                    // it.
                    page = 1;

                    data_list.clear();
                    // The adapter is null until a successful page-1 load with rows, hence the
                    // check.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0")
                            || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        swipeRefreshViewOne.setVisibility(View.VISIBLE);
                        listView1.setVisibility(View.GONE);
                        getHotSearch();
                    } else {
                        swipeRefreshViewOne.setVisibility(View.GONE);
                        listView1.setVisibility(View.VISIBLE);
                        getHotSearch1();
                    }

                }
            }
        });


        //        滑动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling stops with the last row visible. For
                // example, with 20 rows shown, last visible position 19 equals count − 1, so page
                // goes from 1 to 2 before the request, whether or not that request succeeds.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    page++;
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0")
                            || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        swipeRefreshViewOne.setVisibility(View.VISIBLE);
                        listView1.setVisibility(View.GONE);
                        getHotSearch();
                    } else {
                        swipeRefreshViewOne.setVisibility(View.GONE);
                        listView1.setVisibility(View.VISIBLE);
                        getHotSearch1();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0")
                || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
            // Positions map straight into data_list because the adapter is built over that list.
            // The extras carry the row's fields and the search text to
            // SearchCompanyDetailsActivity.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Intent intent = new Intent(context, SearchCompanyDetailsActivity.class);

                    // The row's id field goes out as "topicId"; the row's own topicId value is not
                    // sent.
                    intent.putExtra("topicId", ToStrUtil.Method(data_list.get(position).getId()));

                    intent.putExtra("title", ToStrUtil.Method(data_list.get(position).getTitle()));

                    intent.putExtra("isCollection", ToStrUtil.Method(data_list.get(position).getIsCollection()));

                    intent.putExtra("fbrq", ToStrUtil.Method(data_list.get(position).getFbrq()));

                    // area holds the response's "province" value, as set during parsing.
                    intent.putExtra("area", ToStrUtil.Method(data_list.get(position).getArea()));

                    intent.putExtra("zbtype", ToStrUtil.Method(data_list.get(position).getZbtype()));

                    intent.putExtra("searchTitle", ToStrUtil.Method(title));

                    startActivity(intent);
                }
            });
        } else {
            // In preview mode no row opens details; any tap shows the search_company_dialog prompt
            // instead.
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog_huiyuan = new AlertDialog.Builder(SearchCompanyListActivity.this).create();
                    // The custom layout is set after show(), because showing an AlertDialog
                    // installs its own content into the window, which would replace a layout set
                    // earlier.
                    dialog_huiyuan.show();
                    dialog_huiyuan.getWindow().setContentView(R.layout.search_company_dialog);
                    // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft
                    // keyboard.
                    dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    // A transparent background leaves only the custom layout's own shape visible.
                    dialog_huiyuan.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog_huiyuan.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_huiyuan.dismiss();
                        }
                    });

                    dialog_huiyuan.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the VIP screen and then closes the prompt.
                            startActivity(new Intent(SearchCompanyListActivity.this, VipActivity.class));
                            dialog_huiyuan.dismiss();
                        }
                    });
                }
            });
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics and JPush are told about every pause and resume, so their session
        // tracking follows the screen's lifecycle.
        MobclickAgent.onPause(this);

//        极光推送
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

//        极光推送
        JPushInterface.onResume(this);
    }


    @Override
    public void onClick(View v) {
        // Only the back control is registered to this listener, and it closes the screen.
        switch (v.getId()) {

            case R.id.search_back:
                finish();
                break;

        }
    }

    /**
     * 获取参数
     */
    public ParamBean getParam() {

        // Builds the request parameters for the paged mode: the stored userId, the search text,
        // the current page as a string and a fixed 20 rows per page.
        ParamBean paramBean = new ParamBean();

        paramBean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setSearchMsg(ToStrUtil.Method(title));

        // page + "" turns the int into text; for example, page 3 becomes "3".
        paramBean.setPage(page + "");
        paramBean.setRows("20");

        return paramBean;
    }


    /**
     * 搜索数据的获取
     */
    private void getHotSearch() {

        // The request body wraps device, app, user and location info together with the search
        // parameters; fastjson serialises it and it is posted as JSON content.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam());

        String params = JSON.toJSONString(zhuTiBean);

        // This is the same endpoint getHotSearch1 uses; the trailing ? adds no query parameters,
        // since all input is in the body.
        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/tender/v2.0.0/fulltextSearch.do?");
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(params);

        // xUtils delivers these callbacks on the main thread, which is why they touch the views
        // directly.
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

                loading.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

                loading.setVisibility(View.GONE);

            }

            @Override
            public void onFinished() {

                // Every outcome hides the loading view, so it disappears even when parsing in
                // onSuccess throws.
                loading.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(String arg0) {

                Log.i("---------->", arg0);

                try {

                    // The expected shape is code, msg and obj, where obj carries total and data;
                    // obj and data are turned back into strings and parsed again.
                    Map map = GjsonUtil.toMap(arg0);

                    if (ToStrUtil.Method(map.get("code")).equals("success")) {

                        loading.setVisibility(View.GONE);

                        Map obj = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));

                        // For example, a total of 35 shows as "35条".
                        number.setText(ToStrUtil.Method(obj.get("total")) + "条");

                        String unit = ToStrUtil.Method(obj.get("data"));

                        // list1 is replaced with this page's rows, and the same rows are also
                        // appended to list2.
                        list1 = GjsonUtil.json2List(unit);
                        list2.addAll(list1);

                        for (int i = 0; i < list1.size(); i++) {

                            MyAttentionBean myAttention = new MyAttentionBean();

                            // Each row becomes a MyAttentionBean appended to data_list, so pages
                            // accumulate: after pages 1 and 2 of 20 rows each, the list holds 40.
                            myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                            myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            // The response's "province" value is stored as area.
                            myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                            data_list.add(myAttention);

                        }

                        // On page 1, a fresh adapter is set on listView, or the empty image is
                        // shown when no rows came back. Later pages only notify the existing
                        // adapter, which a page-1 load must already have created.
                        if (page == 1) {
                            if (data_list.size() > 0 && data_list != null) {
                                imageView.setVisibility(View.GONE);
                                adapter = new SearchCompanyListAdapter(context, data_list, title);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                imageView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                        // Stops the pull-to-refresh spinner, but only when the response carries a
                        // success code.
                        swipeRefreshViewOne.setRefreshing(false);

                    } else {

                        loading.setVisibility(View.GONE);

                        // A non-success code shows the server's msg as a toast and leaves
                        // data_list and the adapter as they were.
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }

                } catch (Exception e) {

                    // Parse failures are only printed, and the list keeps its previous contents.
                    e.printStackTrace();

                }

            }
        });


    }


    /**
     * 获取参数（只取第一页）
     */
    public ParamBean getParam1() {

        // Preview parameters: always page 1 and 10 rows, whatever the page field holds.
        ParamBean paramBean = new ParamBean();

        paramBean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));
        paramBean.setSearchMsg(ToStrUtil.Method(title));

        paramBean.setPage("1");
        paramBean.setRows("10");

        return paramBean;
    }

    /**
     * 搜索数据的获取，只显示部分结果
     */
    private void getHotSearch1() {
        // The body is assembled and posted exactly as in getHotSearch, differing only in the
        // parameters from getParam1.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam1());

        String params = JSON.toJSONString(zhuTiBean);

        RequestParams requestParams = new RequestParams("https://api.example/api-web/app/server/tender/v2.0.0/fulltextSearch.do?");
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(params);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String arg0) {
                // Unlike getHotSearch, every success empties data_list first, so the preview
                // always replaces its rows rather than appending.
                data_list.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                Log.i("---------->", arg0);
                try {
                    Map map = GjsonUtil.toMap(arg0);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {

                        loading.setVisibility(View.GONE);

                        Map obj = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));

                        number.setText(ToStrUtil.Method(obj.get("total")) + "条");

                        String unit = ToStrUtil.Method(obj.get("data"));

                        list1 = GjsonUtil.json2List(unit);
                        list2.addAll(list1);

                        // Keeps only the leading part of the returned rows, always starting from
                        // index 0. With 1 row it keeps 1, with 2 it keeps 1, with 3 it keeps 2,
                        // with 4 it keeps 2 and with 5 it keeps 3; any other count keeps size / 2.
                        if (list1.size() == 1) {
                            for (int i = 0; i < list1.size(); i++) {

                                MyAttentionBean myAttention = new MyAttentionBean();

                                myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                                myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                                myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                                myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                                myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                                myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                                data_list.add(myAttention);

                            }
                        } else if (list1.size() == 2) {
                            for (int i = 0; i < list1.size() / 2; i++) {

                                MyAttentionBean myAttention = new MyAttentionBean();

                                myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                                myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                                myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                                myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                                myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                                myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                                data_list.add(myAttention);

                            }
                        } else if (list1.size() == 3) {
                            // In integer arithmetic 3 / 2 + 1 = 2, so rows 0 and 1 are kept.
                            for (int i = 0; i < list1.size() / 2 + 1; i++) {

                                MyAttentionBean myAttention = new MyAttentionBean();

                                myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                                myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                                myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                                myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                                myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                                myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                                data_list.add(myAttention);

                            }
                        } else if (list1.size() == 4) {
                            for (int i = 0; i < list1.size() / 2; i++) {

                                MyAttentionBean myAttention = new MyAttentionBean();

                                myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                                myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                                myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                                myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                                myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                                myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                                data_list.add(myAttention);

                            }
                        } else if (list1.size() == 5) {
                            // In integer arithmetic 5 / 2 + 1 = 3, so rows 0 to 2 are kept.
                            for (int i = 0; i < list1.size() / 2 + 1; i++) {

                                MyAttentionBean myAttention = new MyAttentionBean();

                                myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                                myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                                myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                                myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                                myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                                myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                                data_list.add(myAttention);

                            }
                        } else {
                            // Integer division rounds down: 10 rows keep 5, 7 keep 3, and 0 keep
                            // none, leaving data_list empty.
                            for (int i = 0; i < list1.size() / 2; i++) {

                                MyAttentionBean myAttention = new MyAttentionBean();

                                myAttention.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                myAttention.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                                myAttention.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                                myAttention.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                                myAttention.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                                myAttention.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                                myAttention.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));

                                data_list.add(myAttention);

                            }
                        }

                        // page changes only through refresh and listView's scroll listener. When
                        // it is 1, rows reset the adapter on listView1 and reveal vipBtn, while no
                        // rows show the empty image and hide vipBtn.
                        if (page == 1) {
                            if (data_list.size() > 0 && data_list != null) {
                                imageView.setVisibility(View.GONE);
                                // vipBtn is hidden and then shown again within the same call, so
                                // it ends visible whenever rows exist.
                                vipBtn.setVisibility(View.GONE);
                                adapter = new SearchCompanyListAdapter(context, data_list, title);
                                listView1.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                vipBtn.setVisibility(View.VISIBLE);
                            } else {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                imageView.setVisibility(View.VISIBLE);
                                vipBtn.setVisibility(View.GONE);
                            }

                            // The listener is reattached on every page-1 load, replacing the
                            // previous one; it opens VipActivity.
                            kaitongVip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, VipActivity.class));
                                }
                            });

                        } else {

                            // For a later page, the prompt and the empty image are hidden and the
                            // existing adapter is notified.
                            vipBtn.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }

                        // Stops any pull-to-refresh spinner after a successful response.
                        swipeRefreshViewOne.setRefreshing(false);

                    } else {

                        loading.setVisibility(View.GONE);

                        // A non-success code shows the server's msg as a toast; data_list was
                        // already cleared above, so the preview is left empty.
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (Exception e) {
                    // Failures are only printed; because data_list was cleared at the start of
                    // onSuccess, the preview stays empty after a response that fails to parse.
                    e.printStackTrace();
                }
            }
        });
    }

}
