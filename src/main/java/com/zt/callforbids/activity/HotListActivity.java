/*
 * Shows a paged list of hot tender items and opens HotDetaActivity when one is tapped. Each
 * request POSTs a JSON envelope to a search endpoint; the envelope holds device, app, user and
 * area info plus paging parameters. The stored "state" preference picks the loader on create, on
 * pull-to-refresh and on scroll-to-bottom: "0" or "2" use getHotList, which pages through results,
 * and any other value uses getHotList1, which only ever asks for page 1. Both loaders rebuild
 * data_list, the list shared by the adapter and the item click handler, so a tapped position
 * indexes straight into it.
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
import com.zt.callforbids.adapter.HotListAdapter;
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

/**
 * 热点列表页面
 */
public class HotListActivity extends Activity implements View.OnClickListener{

    private ListView listView;
    private Context context = this;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Raw rows of the most recent response; each successful callback reassigns it.
     */
    private List<Map<String,Object>> list1 = new ArrayList<>();
    /**
     * Raw rows gathered across responses; only pull-to-refresh clears it.
     */
    private List<Map<String,Object>> list2 = new ArrayList<>();
    private HotListAdapter adapter;
    /**
     * Backs HotListAdapter and the click handler, so adapter positions and list indexes stay the
     * same.
     */
    private List<MyAttentionBean> data_list = new ArrayList<>();
    /**
     * Page number sent by getParam: 1 on create and refresh, plus one for each stop at the list
     * bottom. getHotList1 ignores it in the request but reads it to decide whether to toast.
     */
    private int page = 1;
    private ImageView kong;
    private Intent intent;
    private LinearLayout loading;
    /**
     * Province filter sent with each request; the value 全国 becomes an empty string.
     */
    private String address;
    private ImageView imageView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run before setContentView, which the window feature API requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent and tinted red behind the
        // content.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);
        }
        setContentView(R.layout.activity_hotlist);

        // init needs the content view already set, because it looks up every view by id.
        init();
        // Without a connection only the internet_kong image is shown and nothing is requested
        // until a pull-to-refresh.
        if (HttpUtils.isConnectInternet(context)){
            imageView.setVisibility(View.GONE);
            intent = getIntent();
            // Both branches end with the same extra passed through ToStrUtil.Method, except that
            // 全国 is replaced by an empty string.
            address = ToStrUtil.Method(intent.getStringExtra("location"));
            if(ToStrUtil.Method(address).equals("全国")){
                address = "";
            }else{
                address = ToStrUtil.Method(intent.getStringExtra("location"));
            }
            kong.setVisibility(View.GONE);
            data_list.clear();
            loading.setVisibility(View.VISIBLE);
            page = 1;
            // Same state check as in the refresh and scroll listeners: "0" or "2" selects paged
            // loading.
            if(ToStrUtil.Method(PreferenceUtils.getPrefString(context,"state","")).equals("0") ||
                    ToStrUtil.Method(PreferenceUtils.getPrefString(context,"state","")).equals("2")){
                getHotList();
            }else{
                getHotList1();
            }
        }else{
            imageView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets or clears FLAG_TRANSLUCENT_STATUS in a copy of the window attributes. It then writes
     * them back, because the window only applies attributes passed to setAttributes.
     */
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


    private void init(){
        imageView = (ImageView) findViewById(R.id.internet_kong);
        findViewById(R.id.attention_back).setOnClickListener(this);
        loading = (LinearLayout) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.attention_listview);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.red);
        kong = (ImageView) findViewById(R.id.kong);
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // isFastClick throttles refreshes; when it returns true the spinner is
                        // stopped at once and no request is sent.
                        if (HttpUtils.isFastClick()) {
                            Log.i("---->","");
                            mRefreshLayout.setRefreshing(false);
                        }else {
                            if(adapter != null){
                                adapter.notifyDataSetChanged();
                            }
                            // data_list is not cleared here; the page-1 success callback clears
                            // it, so the old rows stay visible until new data arrives.
                            page = 1;
                            list1.clear();
                            list2.clear();
                            if(ToStrUtil.Method(PreferenceUtils.getPrefString(context,"state","")).equals("0") ||
                                    ToStrUtil.Method(PreferenceUtils.getPrefString(context,"state","")).equals("2")){
                                getHotList();
                            }else{
                                getHotList1();
                            }
                        }


                    }
                }
        );
        //加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Fires when scrolling stops with the last row visible. With 20 rows, getCount()
                // is 20 and last position 19 triggers page 2. Each such stop increments page and
                // sends one request.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (absListView.getLastVisiblePosition() == (absListView.getCount() - 1))){
                    page++;
                    if(ToStrUtil.Method(PreferenceUtils.getPrefString(context,"state","")).equals("0") ||
                            ToStrUtil.Method(PreferenceUtils.getPrefString(context,"state","")).equals("2")){
                        getHotList();
                    }else{
                        getHotList1();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        //点击item
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes data_list directly. Every detail field travels as a string
                // extra, and missing values pass through ToStrUtil.Method.
                Intent intent = new Intent(context, HotDetaActivity.class);
                intent.putExtra("topicId", ToStrUtil.Method(data_list.get(position).getId()));
                intent.putExtra("title",ToStrUtil.Method(data_list.get(position).getTitle()));
                intent.putExtra("isCollection",ToStrUtil.Method(data_list.get(position).getIsCollection()));
                intent.putExtra("fbrq",ToStrUtil.Method(data_list.get(position).getFbrq()));
                intent.putExtra("area",ToStrUtil.Method(data_list.get(position).getArea()));
                intent.putExtra("zbtype",ToStrUtil.Method(data_list.get(position).getZbtype()));
                startActivity(intent);
            }
        });
    }


    /**
     * 局部刷新
     */
    public void notifyDataSetChanged(ListView lv, int visiblePosition) {
        // Re-binds a single row only if it is on screen. The child index is the position minus the
        // first visible position: with first visible 5 and position 7, child 2 is passed to
        // getView. It needs adapter to be non-null.
        int firstVisiblePosition = lv.getFirstVisiblePosition();
        int lastVisiblePosition = lv.getLastVisiblePosition();
        if (visiblePosition >= firstVisiblePosition
                && visiblePosition <= lastVisiblePosition) {
            View view = lv
                    .getChildAt(visiblePosition - firstVisiblePosition);
            adapter.getView(visiblePosition, view, lv);

        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; it closes the activity.
        switch (view.getId()){
            case R.id.attention_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 请求参数
     */
    public ParamBean getParam(){
        // Builds paging parameters from the current page, 20 rows, the address province and the
        // stored userId, which defaults to an empty string.
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(this,"userId",""));
        paramBean.setPage(page+"");
        paramBean.setRows("20");
        paramBean.setProvince(address);
        return paramBean;
    }


    /**
     * 热点列表（分页）
     */
    private void getHotList(){
        // Wraps device, app, user and location info together with getParam into one bean,
        // serialised with fastjson as the JSON request body.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam());
        String data = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://tender-api.example/api-web/app/server/tender/v2.0.0/searchAppIndex.do?");
        // The body is sent as JSON content, not form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(data);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancel, so the loading view and refresh
                // spinner are always cleared here.
                loading.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(final String s) {
                Log.i("---------->", s);
                try {
                    // The reply must carry code "success"; its "obj" value is a JSON array of rows
                    // converted into maps. On any other code the server's "msg" is toasted.
                    Map<String,Object> map = GjsonUtil.toMap(s);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        String data = ToStrUtil.Method(map.get("obj"));
                        list1 = GjsonUtil.json2List(data);
                        list2.addAll(list1);
                        // On page 1 the list is cleared first, so a refresh replaces the rows;
                        // later pages append to them.
                        if (page == 1) {
                            data_list.clear();
                        }
                        for (int i = 0; i < list1.size(); i++) {
                            MyAttentionBean attentionBean = new MyAttentionBean();
                            attentionBean.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            attentionBean.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            attentionBean.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            // The row's "province" field fills the bean's area.
                            attentionBean.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            attentionBean.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            attentionBean.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));
                            data_list.add(attentionBean);
                        }
                        // Each first page builds a new adapter around data_list. An empty first
                        // page shows the kong placeholder instead.
                        if (page == 1) {
                            if (list1.size() > 0 && list1 != null) {
                                kong.setVisibility(View.GONE);
                                adapter = new HotListAdapter(context, data_list);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                kong.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Later pages only notify the existing adapter, and the placeholder
                            // stays hidden even when a page returns no rows.
                            kong.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        mRefreshLayout.setRefreshing(false);
                    }else{
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求参数（固定第一页）
     */
    public ParamBean getParam1(){
        // Same as getParam except that the page is always "1".
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(this,"userId",""));
        paramBean.setPage(1+"");
        paramBean.setRows("20");
        paramBean.setProvince(address);
        return paramBean;
    }

    /**
     * 热点列表（仅第一页）
     */
    private void getHotList1(){
        // Sends the same request as getHotList, but always for the first page.
        ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(this));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(this));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        zhuTiBean.setReqParams(getParam1());
        String data = JSON.toJSONString(zhuTiBean);
        RequestParams params = new RequestParams("https://tender-api.example/api-web/app/server/tender/v2.0.0/searchAppIndex.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(data);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(final String s) {
                Log.i("---------->", s);
                try {
                    Map<String,Object> map = GjsonUtil.toMap(s);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        loading.setVisibility(View.GONE);
                        String data = ToStrUtil.Method(map.get("obj"));
                        list1 = GjsonUtil.json2List(data);
                        list2.addAll(list1);
                        // Always cleared, so every reply replaces the list with the first page, at
                        // most 20 rows, and never appends.
                        data_list.clear();
                        for (int i = 0; i < list1.size(); i++) {
                            MyAttentionBean attentionBean = new MyAttentionBean();
                            attentionBean.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            attentionBean.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            attentionBean.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            attentionBean.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            attentionBean.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            attentionBean.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));
                            data_list.add(attentionBean);
                        }
                        // page still counts bottom stops here. On page 1 setAdapter displays the
                        // rows. Above 1 a toast is shown, and the same first-page rows are
                        // redrawn.
                        if (page == 1) {
                            if (list1.size() > 0 && list1 != null) {
                                kong.setVisibility(View.GONE);
                                adapter = new HotListAdapter(context, data_list);
                                listView.setAdapter(adapter);
                            } else {
                                if(adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                kong.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtil.showToast(context, "购买会员查看更多");
                            kong.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        mRefreshLayout.setRefreshing(false);
                    }else{
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to Umeng analytics and JPush; each call is paired with its onPause
        // counterpart below.
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pause counterpart of onResume for the same two services.
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }
}
