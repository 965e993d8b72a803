/*
 * Shows the signed-in user's saved subscriptions in a swipeable, pull-to-refresh list loaded page
 * by page, and lets the user pin, delete, open and add them or set up pushes. A local
 * SubscriptionDB copy of the rows is kept so the list can be drawn offline. onResume picks the
 * visible panel from the network state, the loginType preference and whether the database holds
 * rows. It then draws any cached rows and calls getSubscription, plus two lookups whose raw
 * replies are later handed to the add and push screens. getSubscription merges each returned page
 * into data_list and the database; its error path redraws the list from the database instead. Pin,
 * delete and the login broadcast all end in server calls that read the shared fields id, sortNum,
 * number and page.
 */
package com.zt.callforbids.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zt.callforbids.R;
import com.zt.callforbids.activity.AddSubscriptionActivity;
import com.zt.callforbids.activity.BindPhoneActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.SetPushActivity;
import com.zt.callforbids.activity.SubscriptionListActivity;
import com.zt.callforbids.adapter.MyManageAdapter;
import com.zt.callforbids.bean.MyManageBean;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.database.SubscriptionDB;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.CustomSwipeRefresh;
import com.zt.callforbids.vip.VipActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
*订阅
* */
public class SubscriptionFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once and kept across onCreateView calls; every findViewById in init and in the
     * callbacks searches this one view.
     */
    private View view;
    /**
     * Made visible only in onResume, when a logged-in user has no cached rows and there is no
     * connection; every other path hides it.
     */
    private ImageView imageView;
    private SwipeMenuListView listView;
    /**
     * meidenglu is shown whenever loginType is not 1, 2 or 3; meishuju is shown when the first
     * page of the server reply is an empty array.
     */
    private LinearLayout meidenglu, meishuju;
    private Button meidlBtn, meisjBtn;
    /**
     * Wraps the list; each request path that ends has to call setRefreshing(false) itself,
     * otherwise the spinner keeps turning.
     */
    private CustomSwipeRefresh swipeRefreshLayout;
    // 页数
    private int page = 1;
    /**
     * Rows of the most recently parsed page only; the reference is replaced on each success, not
     * appended to.
     */
    private List<Map<String, Object>> list1 = new ArrayList<>();
    /**
     * Every parsed row of the current listing, accumulated across pages and cleared when a page 1
     * reply arrives.
     */
    private List<Map<String, Object>> list2 = new ArrayList<>();
    /**
     * Rows read back from SubscriptionDB as column-name maps; cleared before every rebuild from
     * the database.
     */
    private List<Map<String, Object>> list3 = new ArrayList<>();
    /**
     * Opened in onActivityCreated and first used in onResume; holds the last known rows so the
     * list can be drawn without the server.
     */
    private SubscriptionDB subscriptionDB;
    /**
     * Last cursor returned by getAll(); columns 0 to 6 are read by position as id, keyword, area,
     * subscribetype, subtime, tendertype and subcount.
     */
    private Cursor c;
    /**
     * Recreated whenever page 1 or the database contents are drawn; later pages only notify it, so
     * it must already exist before page 2 arrives.
     */
    private MyManageAdapter myManageAdapter;
    /**
     * Backing list shared with myManageAdapter; positions from the item, menu and delete callbacks
     * index straight into it, so its order must match what is on screen.
     */
    private List<MyManageBean> data_list = new ArrayList<>();
    /**
     * Details of the row last pinned or deleted, written by the swipe-menu listener and read later
     * by getParam3, getParam4 and getParam6.
     */
    private String id, subArea, tenderType, keyWord;
    private List<String> list = new ArrayList<>();
    /**
     * Every path that builds the VipActivity dialog stores it here, and the dismiss buttons close
     * whichever dialog was stored last.
     */
    private AlertDialog dialog_huiyuan = null;
    /**
     * Row that opens the push settings; hidden whenever the logged-out panel is shown and made
     * visible once a logged-in list is drawn.
     */
    private RelativeLayout push;
    /**
     * A new instance is registered in each onResume and unregistered in onPause, so at most one is
     * registered while the fragment is resumed.
     */
    private MyBroadcastReciver reciver;
    //分类返回的数据
    private String fenleiResponse, setResponse, sortNum;
    //订阅提交的排序
    private int number;

    /**
     * Returns the view inflated on the first call. A view can have only one parent, so it is first
     * removed from the container it was last added to; adding a view that still has a parent
     * throws IllegalStateException.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.subscription_fragment, container, false);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Runs after onCreateView, so view is set when init looks up its children. The database is
     * opened here because onResume, which the lifecycle calls later, queries it straight away.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        subscriptionDB = new SubscriptionDB(getActivity());
        subscriptionDB.open();
    }

    /**
     * Finds the widgets and wires every listener: the two-item swipe menu for pin and delete,
     * pull-to-refresh, load-more on scroll and row taps. It sends no request itself; loading
     * starts in onResume.
     */
    private void init() {
        imageView = (ImageView) view.findViewById(R.id.internet_kong);
        swipeRefreshLayout = (CustomSwipeRefresh) view.findViewById(R.id.refresh_layout);
        meidenglu = (LinearLayout) view.findViewById(R.id.subscription_weidenglu);
        meishuju = (LinearLayout) view.findViewById(R.id.subscription_weidingyue);
        meidlBtn = (Button) view.findViewById(R.id.subscription_login);
        meidlBtn.setOnClickListener(this);
        meisjBtn = (Button) view.findViewById(R.id.subscription_dingyue);
        meisjBtn.setOnClickListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.red);
        listView = (SwipeMenuListView) view.findViewById(R.id.listview);
        view.findViewById(R.id.subscription_add).setOnClickListener(this);
        push = (RelativeLayout) view.findViewById(R.id.subscription_push);
        push.setOnClickListener(this);
        listView.setBackgroundResource(R.color.white);
        // Every row's swipe menu gets the same two items, and their order fixes the index values
        // handled below: 0 is pin and 1 is delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem ding = new SwipeMenuItem(getActivity());
                ding.setBackground(new ColorDrawable(getResources().getColor(R.color.grey)));
                // Both buttons use the same width in dp, converted to pixels for the current
                // screen density.
                ding.setWidth(dp2px(90));
                ding.setTitle("置顶");
                ding.setTitleSize(16);
                ding.setTitleColor(Color.WHITE);
                menu.addMenuItem(ding);
                SwipeMenuItem shan = new SwipeMenuItem(getActivity());
                shan.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                shan.setWidth(dp2px(90));
                shan.setTitle("删除");
                shan.setTitleSize(16);
                shan.setTitleColor(Color.WHITE);
                menu.addMenuItem(shan);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the menu item's position within the row's menu, not the row's position
                // in the list; position selects the row in data_list.
                switch (index) {
                    case 0:
                        try {
                            // Pin moves the row to the top of data_list at once, before the server
                            // answers. Its new sort number is one below sortNum, which holds the
                            // top row's sortNum from page 1. For example, sortNum "5.0" gives
                            // number 4 and sortNum becomes "4", so a second pin gives 3.
                            id = ToStrUtil.Method(data_list.get(position).getId());
                            MyManageBean manageBean = data_list.get(position);
                            data_list.remove(position);
                            data_list.add(0, manageBean);
                            myManageAdapter.notifyDataSetChanged();
                            // Double.valueOf accepts text such as "5.0", which Integer.parseInt
                            // would reject. A null sortNum throws NullPointerException and
                            // non-numeric text throws NumberFormatException; both are caught below
                            // and setStick is then skipped.
                            number = (int) (Double.valueOf(sortNum) - 1);
                            sortNum = number + "";
                            setStick();
                        } catch (NumberFormatException | NullPointerException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        // delete
                        //判断防止快速点击
                        if (HttpUtils.isFastClick()) {
                            Log.i("---->", "");
                            // A click too soon after the previous one is dropped, and the spinner
                            // is stopped in case it was running.
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            if (HttpUtils.isConnectInternet(getActivity())) {
                                // The row's fields are copied into the shared fields before any
                                // request, because getParam3 and getParam4 read them later, after
                                // data_list may have been rebuilt.
                                id = ToStrUtil.Method(data_list.get(position).getId());
                                subArea = ToStrUtil.Method(data_list.get(position).getSubArea());
                                tenderType = ToStrUtil.Method(data_list.get(position).getTendertype());
                                keyWord = ToStrUtil.Method(data_list.get(position).getKeyword());
                                // The local row is removed at once. The visible list is reloaded
                                // only when the server reports a successful delete.
                                subscriptionDB.delete(id);
                                getDelete();
                            } else if (!HttpUtils.isConnectInternet(getActivity())) {
                                ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                            } else {
                                ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                            }
                        }
                        break;
                }
            }
        });
        //下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A refresh always restarts from page 1, which makes the success path wipe data_list
            // and the database before refilling them.
            @Override
            public void onRefresh() {
                if (HttpUtils.isConnectInternet(getActivity())) {
                    page = 1;
                    getSubscription();
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        //上拉记载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load-more runs when scrolling stops with the last row visible. With 10 rows,
                // last visible position 9 equals count 10 minus 1, so page goes from 1 to 2.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (HttpUtils.isConnectInternet(getActivity())) {
                            // page is raised before the request is sent and is not lowered
                            // afterwards, so the next scroll to the end asks for the page after
                            // this one.
                            page += 1;
                            getSubscription();
                        } else if (!HttpUtils.isConnectInternet(getActivity())) {
                            ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                            swipeRefreshLayout.setRefreshing(false);
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Tapping a row opens its result list. The tap needs a connection; offline it only shows a
        // toast.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (HttpUtils.isConnectInternet(getActivity())) {
                    // The subscription_number view is hidden directly on the tapped row's view;
                    // data_list is not changed.
                    TextView textView = (TextView) view.findViewById(R.id.subscription_number);
                    textView.setVisibility(View.GONE);
                    Intent intent = new Intent(getActivity(), SubscriptionListActivity.class);
                    // All three extras are read from data_list by position, so the adapter must be
                    // showing data_list in the same order.
                    intent.putExtra("id", ToStrUtil.Method(data_list.get(position).getId()));
                    intent.putExtra("subscribetype", ToStrUtil.Method(data_list.get(position).getSubscribetype()));
                    intent.putExtra("keyword", ToStrUtil.Method(data_list.get(position).getKeyword()));
                    startActivity(intent);
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
            }
        });
    }

    /**
     * Parameters for getSubscription: the saved userId, empty when none, and the current page as
     * text, so page 2 is sent as "2".
     */
    public ParamBean getParam() {
        ParamBean bean = new ParamBean();
        bean.setUserid(PreferenceUtils.getPrefString(getActivity(), "userId", ""));
        bean.setPage(page + "");
        return bean;
    }

    /**
     * Handles the push-settings row and the add button; both need a connection and show the same
     * toast without one. Push settings open only for state "0" or "2". The add button also
     * requires loginType 1, 2 or 3. Any other state shows a dialog whose confirm button opens
     * VipActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.subscription_push:
                if (HttpUtils.isConnectInternet(getActivity())) {
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "state", "")).equals("2")) {
                        // The phone preference is written by getPersonal, which onResume starts. A
                        // click made before that reply arrives still sees the previously stored
                        // value.
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "phone", "")).equals("")) {
                            startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                        } else {
                            Intent intent = new Intent(getActivity(), SetPushActivity.class);
                            // setResponse is the raw reply of getPushPhone, or null if that
                            // request has not succeeded since the fragment was created.
                            intent.putExtra("setResponse", setResponse);
                            startActivity(intent);
                        }
                    } else {
                        // show() comes first because AlertDialog installs its own content when it
                        // is created, which would replace a layout set earlier. Clearing
                        // FLAG_ALT_FOCUSABLE_IM lets views in the custom layout bring up the soft
                        // keyboard.
                        dialog_huiyuan = new AlertDialog.Builder(getActivity()).create();
                        dialog_huiyuan.show();
                        dialog_huiyuan.getWindow().setContentView(R.layout.dingyue_set_dialog);
                        dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
                                startActivity(new Intent(getActivity(), VipActivity.class));
                                dialog_huiyuan.dismiss();
                            }
                        });
                    }
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
                break;
            case R.id.subscription_add:
                if (HttpUtils.isConnectInternet(getActivity())) {
                    // loginType 1, 2 or 3 is the logged-in test used throughout this class; any
                    // other value, including the empty default, sends the user to LoginActivity
                    // instead.
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                            || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                            || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "state", "")).equals("2")) {
                            Intent intent = new Intent(getActivity(), AddSubscriptionActivity.class);
                            intent.putExtra("fenleiResponse", fenleiResponse);
                            // sortNum, the top row's sort number from the last page 1 reply, is
                            // passed along with the raw reply stored in fenleiResponse.
                            intent.putExtra("sortNum", sortNum);
                            startActivity(intent);
                        } else {
                            dialog_huiyuan = new AlertDialog.Builder(getActivity()).create();
                            dialog_huiyuan.show();
                            dialog_huiyuan.getWindow().setContentView(R.layout.dingyue_dialog);
                            dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
                                    startActivity(new Intent(getActivity(), VipActivity.class));
                                    dialog_huiyuan.dismiss();
                                }
                            });
                        }
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
                break;
        }
    }

    /**
     * Posts userId and page to the subscription list service. On success the page is merged into
     * data_list and written to SubscriptionDB; on a request error the list is rebuilt from the
     * database instead. A page 1 reply first clears the database, list2 and data_list, so page
     * must be set to 1 before a full reload.
     */
    private void getSubscription() {
        // Every request in this class wraps its own parameters in the same envelope of device,
        // app, user and location info, serialized to JSON with fastjson and posted as the body.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/subscribe/v2.0.0/selectByUserId.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The clearing happens before the reply is checked. A page 1 reply whose code is
                // not success, or that fails to parse, therefore still leaves data_list and the
                // database empty.
                if (page == 1) {
                    subscriptionDB.delete_all();
                    list2.clear();
                    data_list.clear();
                }
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    // The reply must parse to a map whose code is "success"; otherwise its msg is
                    // toasted and nothing is added.
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        String string = ToStrUtil.Method(map.get("obj"));
                        // An empty array on page 1 means there are no subscriptions, so the list
                        // is hidden and meishuju shown. An empty array on a later page falls to
                        // the else branch, adds nothing and only notifies the adapter.
                        if (string.equals("[]") && page == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            meishuju.setVisibility(View.VISIBLE);
                            imageView.setVisibility(View.GONE);
                            // This replaces the fragment's own click handler on meisjBtn. It
                            // checks only the state preference, not loginType, and passes
                            // fenleiResponse without sortNum.
                            meisjBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "state", "")).equals("2")) {
                                        Intent intent = new Intent(getActivity(), AddSubscriptionActivity.class);
                                        intent.putExtra("fenleiResponse", fenleiResponse);
                                        startActivity(intent);
                                    } else {
                                        dialog_huiyuan = new AlertDialog.Builder(getActivity()).create();
                                        dialog_huiyuan.show();
                                        dialog_huiyuan.getWindow().setContentView(R.layout.dingyue_dialog);
                                        dialog_huiyuan.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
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
                                                startActivity(new Intent(getActivity(), VipActivity.class));
                                                dialog_huiyuan.dismiss();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            imageView.setVisibility(View.GONE);
                            meishuju.setVisibility(View.GONE);
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            // list1 holds this page only; list2 keeps every page received since
                            // the last page 1.
                            list1 = GjsonUtil.json2List(string);
                            list2.addAll(list1);
                            list.add(String.valueOf(list1));
                            for (int i = 0; i < list1.size(); i++) {
                                // On page 1 sortNum is set from the first row of the page on every
                                // pass of the loop, so it ends as the top row's value; later pages
                                // never change it.
                                if (page == 1) sortNum = ToStrUtil.Method(list1.get(0).get("sortNum"));
                                MyManageBean bean1 = new MyManageBean();
                                bean1.setId(ToStrUtil.Method(list1.get(i).get("id")));
                                bean1.setKeyword(ToStrUtil.Method(list1.get(i).get("keyword")));
                                // The server field subprovince is stored on the bean as subArea.
                                bean1.setSubArea(ToStrUtil.Method(list1.get(i).get("subprovince")));
                                bean1.setSubscribetype(ToStrUtil.Method(list1.get(i).get("subscribetype")));
                                bean1.setSubtime(ToStrUtil.Method(list1.get(i).get("subtime")));
                                bean1.setTendertype(ToStrUtil.Method(list1.get(i).get("tendertype")));
                                // The cast needs the parser to have produced a Double for
                                // subcount. Any other type throws here, and the outer catch stops
                                // the page at that row.
                                bean1.setSubcount((Double) list1.get(i).get("subcount"));
                                data_list.add(bean1);
                                // Each row is also written to the database with the same seven
                                // values, so the error path and an offline resume can redraw it
                                // later.
                                subscriptionDB.replace(ToStrUtil.Method(list1.get(i).get("id"))
                                        , ToStrUtil.Method(list1.get(i).get("keyword"))
                                        , ToStrUtil.Method(list1.get(i).get("subprovince"))
                                        , ToStrUtil.Method(list1.get(i).get("subscribetype"))
                                        , ToStrUtil.Method(list1.get(i).get("subtime"))
                                        , ToStrUtil.Method(list1.get(i).get("tendertype"))
                                        , Double.parseDouble(String.valueOf(list1.get(i).get("subcount"))));
                            }
                            // Page 1 gets a fresh adapter over data_list. Later pages reuse the
                            // existing adapter and only notify it, which relies on page 1 having
                            // created it.
                            if (page == 1) {
                                if (list1.size() > 0 && list1 != null) {
                                    myManageAdapter = new MyManageAdapter(getActivity(), data_list);
                                    listView.setAdapter(myManageAdapter);
                                } else {
                                    if (myManageAdapter != null) {
                                        myManageAdapter.notifyDataSetChanged();
                                    }
                                    meishuju.setVisibility(View.VISIBLE);
                                }
                            } else {
                                meishuju.setVisibility(View.GONE);
                                myManageAdapter.notifyDataSetChanged();
                            }
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        ToastUtil.showToast(getActivity(), ToStrUtil.Method(map.get("msg")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request falls back to the database: data_list is rebuilt from every cached
            // row and shown through a new adapter, whatever page was asked for.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                list3.clear();
                data_list.clear();
                meidenglu.setVisibility(View.GONE);
                push.setVisibility(View.VISIBLE);
                meishuju.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                // Columns are read by position, and subcount comes back as text that is parsed
                // below, so "3.0" becomes 3.0.
                c = subscriptionDB.getAll();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", c.getString(0));
                        map.put("keyword", c.getString(1));
                        map.put("subprovince", c.getString(2));
                        map.put("subscribetype", c.getString(3));
                        map.put("subtime", c.getString(4));
                        map.put("tendertype", c.getString(5));
                        map.put("subcount", c.getString(6));
                        list3.add(map);
                        c.moveToNext();
                    }
                }
                for (int h = 0; h < list3.size(); h++) {
                    MyManageBean bean1 = new MyManageBean();
                    bean1.setId(ToStrUtil.Method(list3.get(h).get("id")));
                    bean1.setKeyword(ToStrUtil.Method(list3.get(h).get("keyword")));
                    bean1.setSubArea(ToStrUtil.Method(list3.get(h).get("subprovince")));
                    bean1.setSubscribetype(ToStrUtil.Method(list3.get(h).get("subscribetype")));
                    bean1.setSubtime(ToStrUtil.Method(list3.get(h).get("subtime")));
                    bean1.setTendertype(ToStrUtil.Method(list3.get(h).get("tendertype")));
                    // A null subcount becomes the text "null", which parseDouble rejects with
                    // NumberFormatException.
                    bean1.setSubcount(Double.parseDouble(String.valueOf(list3.get(h).get("subcount"))));
                    data_list.add(bean1);
                }
                myManageAdapter = new MyManageAdapter(getActivity(), data_list);
                listView.setAdapter(myManageAdapter);
                //关闭刷新
                swipeRefreshLayout.setRefreshing(false);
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
     * Parameters for getPushPhone: only the saved userId.
     */
    public ParamBean getParam1() {
        ParamBean bean = new ParamBean();
        bean.setUserid(PreferenceUtils.getPrefString(getActivity(), "userId", ""));
        return bean;
    }

    /**
     * Fetches the user's push setup and keeps the raw reply in setResponse for SetPushActivity.
     * The reply is not parsed here, and an error leaves the previous value in place.
     */
    private void getPushPhone() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam1());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/subway/v2.0.0/selectByUserId.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                setResponse = ToStrUtil.Method(result);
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
     * Parameters for getGuanjianzi: a fixed father_base_code value that does not depend on the
     * user.
     */
    public ParamBean getParam2() {
        ParamBean bean = new ParamBean();
        bean.setFather_base_code("zbfl");
        return bean;
    }

    //从数据字典里查询关键字
    private void getGuanjianzi() {
        // The reply is not parsed here. It is stored whole in fenleiResponse and passed to
        // AddSubscriptionActivity, which gets null until this request has succeeded once.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam2());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/basedata/v2.0.0/findBaseCode.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                fenleiResponse = ToStrUtil.Method(result);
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
     * Parameters for setStick: the pinned row's id and the number computed by the swipe-menu
     * listener.
     */
    public ParamBean getParam6() {
        ParamBean bean = new ParamBean();
        bean.setId(id);
        bean.setSortNum(number);
        return bean;
    }

    /**
     * Sends the new sort number for the pinned row. The reply is only logged, so the order set
     * locally by the menu listener stays on screen until the next page 1 load.
     */
    private void setStick() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam6());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/subscribe/v2.0.0/updateSubscribe.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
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
     * Listens for the "com.receiver.broadcast" action. If loginType now passes the logged-in test,
     * it reloads from page 1; otherwise it switches to the logged-out panel and points meidlBtn at
     * LoginActivity.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.receiver.broadcast")) {
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                        || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                        || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                    meidenglu.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    page = 1;
                    getSubscription();
                } else {
                    meidenglu.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    meishuju.setVisibility(View.GONE);
                    push.setVisibility(View.GONE);
                    meidlBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), LoginActivity.class));
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on every return to the fragment: page goes back to 1, the profile is refreshed and the
     * receiver is registered. With a connection and a login, cached rows are drawn first and then
     * getSubscription, getPushPhone and getGuanjianzi run. Without a connection a logged-in user
     * sees the cache or imageView, and a logged-out user always sees meidenglu.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reset before any request, so the getSubscription calls below clear the stored rows and
        // reload from the top.
        page = 1;
        // Runs whatever the login or connection state; its reply updates the phone preference used
        // by the push row.
        getPersonal();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.receiver.broadcast");
        reciver = new MyBroadcastReciver();
        // Paired with the unregister in onPause, so the receiver is registered only while the
        // fragment is resumed.
        getActivity().registerReceiver(reciver, intentFilter);
        imageView.setVisibility(View.GONE);
        if (HttpUtils.isConnectInternet(getActivity())) {
            imageView.setVisibility(View.GONE);
            if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                    || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                    || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                // getAll is queried here only for its row count. An empty database means the list
                // can come only from the server.
                if (subscriptionDB.getAll().getCount() == 0) {
                    meidenglu.setVisibility(View.GONE);
                    push.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    getSubscription();
                    getPushPhone();
                    getGuanjianzi();
                } else {
                    list3.clear();
                    data_list.clear();
                    meidenglu.setVisibility(View.GONE);
                    push.setVisibility(View.VISIBLE);
                    meishuju.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // This is the same cursor-to-bean rebuild as the error path, but with the map
                    // key subArea instead of subprovince. Each loop reads back the key it wrote,
                    // so the beans come out the same.
                    c = subscriptionDB.getAll();
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        for (int i = 0; i < c.getCount(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", c.getString(0));
                            map.put("keyword", c.getString(1));
                            map.put("subArea", c.getString(2));
                            map.put("subscribetype", c.getString(3));
                            map.put("subtime", c.getString(4));
                            map.put("tendertype", c.getString(5));
                            map.put("subcount", c.getString(6));
                            list3.add(map);
                            c.moveToNext();
                        }
                    }
                    for (int h = 0; h < list3.size(); h++) {
                        MyManageBean bean1 = new MyManageBean();
                        bean1.setId(ToStrUtil.Method(list3.get(h).get("id")));
                        bean1.setKeyword(ToStrUtil.Method(list3.get(h).get("keyword")));
                        bean1.setSubArea(ToStrUtil.Method(list3.get(h).get("subArea")));
                        bean1.setSubscribetype(ToStrUtil.Method(list3.get(h).get("subscribetype")));
                        bean1.setSubtime(ToStrUtil.Method(list3.get(h).get("subtime")));
                        bean1.setTendertype(ToStrUtil.Method(list3.get(h).get("tendertype")));
                        bean1.setSubcount(Double.parseDouble(String.valueOf(list3.get(h).get("subcount"))));
                        data_list.add(bean1);
                    }
                    // Drawing the cache before the network reply makes the list appear at once;
                    // the page 1 reply later replaces both data_list and the adapter.
                    myManageAdapter = new MyManageAdapter(getActivity(), data_list);
                    listView.setAdapter(myManageAdapter);
                }
                meidenglu.setVisibility(View.GONE);
                push.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                getSubscription();
                getPushPhone();
                getGuanjianzi();
            } else {
                meidenglu.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                meishuju.setVisibility(View.GONE);
                push.setVisibility(View.GONE);
                meidlBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
            }
        } else if (!HttpUtils.isConnectInternet(getActivity())) {
            // Offline no request is sent, so only rows already in the database can be shown.
            imageView.setVisibility(View.GONE);
            if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                    || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                    || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                // Logged in with an empty cache: every panel is hidden except imageView.
                if (subscriptionDB.getAll().getCount() == 0) {
                    meidenglu.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    meishuju.setVisibility(View.GONE);
                    push.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    list3.clear();
                    data_list.clear();
                    meidenglu.setVisibility(View.GONE);
                    push.setVisibility(View.VISIBLE);
                    meishuju.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    c = subscriptionDB.getAll();
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        for (int i = 0; i < c.getCount(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", c.getString(0));
                            map.put("keyword", c.getString(1));
                            map.put("subArea", c.getString(2));
                            map.put("subscribetype", c.getString(3));
                            map.put("subtime", c.getString(4));
                            map.put("tendertype", c.getString(5));
                            map.put("subcount", c.getString(6));
                            list3.add(map);
                            c.moveToNext();
                        }
                    }
                    for (int h = 0; h < list3.size(); h++) {
                        MyManageBean bean1 = new MyManageBean();
                        bean1.setId(ToStrUtil.Method(list3.get(h).get("id")));
                        bean1.setKeyword(ToStrUtil.Method(list3.get(h).get("keyword")));
                        bean1.setSubArea(ToStrUtil.Method(list3.get(h).get("subArea")));
                        bean1.setSubscribetype(ToStrUtil.Method(list3.get(h).get("subscribetype")));
                        bean1.setSubtime(ToStrUtil.Method(list3.get(h).get("subtime")));
                        bean1.setTendertype(ToStrUtil.Method(list3.get(h).get("tendertype")));
                        bean1.setSubcount(Double.parseDouble(String.valueOf(list3.get(h).get("subcount"))));
                        data_list.add(bean1);
                    }
                    myManageAdapter = new MyManageAdapter(getActivity(), data_list);
                    listView.setAdapter(myManageAdapter);
                }
            } else {
                meidenglu.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                meishuju.setVisibility(View.GONE);
                push.setVisibility(View.GONE);
                meidlBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
            }
        } else {
            imageView.setVisibility(View.GONE);
            if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                    || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                    || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                if (subscriptionDB.getAll().getCount() == 0) {
                    meidenglu.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    meishuju.setVisibility(View.GONE);
                    push.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    list3.clear();
                    data_list.clear();
                    meidenglu.setVisibility(View.GONE);
                    push.setVisibility(View.VISIBLE);
                    meishuju.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    c = subscriptionDB.getAll();
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        for (int i = 0; i < c.getCount(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("id", c.getString(0));
                            map.put("keyword", c.getString(1));
                            map.put("subArea", c.getString(2));
                            map.put("subscribetype", c.getString(3));
                            map.put("subtime", c.getString(4));
                            map.put("tendertype", c.getString(5));
                            map.put("subcount", c.getString(6));
                            list3.add(map);
                            c.moveToNext();
                        }
                    }
                    for (int h = 0; h < list3.size(); h++) {
                        MyManageBean bean1 = new MyManageBean();
                        bean1.setId(ToStrUtil.Method(list3.get(h).get("id")));
                        bean1.setKeyword(ToStrUtil.Method(list3.get(h).get("keyword")));
                        bean1.setSubArea(ToStrUtil.Method(list3.get(h).get("subArea")));
                        bean1.setSubscribetype(ToStrUtil.Method(list3.get(h).get("subscribetype")));
                        bean1.setSubtime(ToStrUtil.Method(list3.get(h).get("subtime")));
                        bean1.setTendertype(ToStrUtil.Method(list3.get(h).get("tendertype")));
                        bean1.setSubcount(Double.parseDouble(String.valueOf(list3.get(h).get("subcount"))));
                        data_list.add(bean1);
                    }
                    myManageAdapter = new MyManageAdapter(getActivity(), data_list);
                    listView.setAdapter(myManageAdapter);
                }
            } else {
                meidenglu.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                meishuju.setVisibility(View.GONE);
                push.setVisibility(View.GONE);
                meidlBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });
            }
        }
    }

    /**
     * Undoes the registration made in onResume. Each pause must follow a resume that registered,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(reciver);
    }

    /**
     * Parameters for getDelete: the id copied from the row when delete was chosen.
     */
    public ParamBean getParam3() {
        ParamBean bean = new ParamBean();
        bean.setId(id);
        return bean;
    }

    //删除
    private void getDelete() {
        // Asks the server to delete the subscription in id. Unlike the list reply, this one is
        // judged by a success field equal to "true". On success the list restarts from page 1 and
        // the action is logged through getBehavior.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam3());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/subscribe/v2.0.0/delete.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("success")).equals("true")) {
                        ToastUtil.showToast(getActivity(), "删除成功");
                        // The spinner is turned on in code because no pull gesture started this
                        // reload; the success path of getSubscription turns it off again.
                        swipeRefreshLayout.setRefreshing(true);
                        page = 1;
                        getSubscription();
                        getBehavior();
                    } else {
                        ToastUtil.showToast(getActivity(), "删除失败");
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

    /**
     * Action-log parameters for a deleted subscription: a fixed action and log type, the id, and a
     * message that joins keyword, area and tender type with no separator. For example, "pump",
     * "east" and "open" give "pumpeastopen".
     */
    public ParamBean getParam4() {
        ParamBean bean = new ParamBean();
        bean.setAction("subcription");
        bean.setLogType("deleteSub");
        bean.setSubId(id);
        bean.setSubMsg(ToStrUtil.Method(keyWord) + ToStrUtil.Method(subArea) + ToStrUtil.Method(tenderType));
        return bean;
    }

    //行为轨迹接口
    private void getBehavior() {
        // Reports the deletion to the action-log service. It is called only after a confirmed
        // delete, and its reply is only logged.
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam4());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/log/actionLog.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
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
     * Converts dp to pixels using the screen density and truncates the result. At density 2.0, 90
     * dp gives 180 px; at 1.5 it gives 135 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Parameters for getPersonal: the saved userId, sent in the id field.
     */
    public ParamBean getParam5() {
        ParamBean bean = new ParamBean();
        bean.setId(PreferenceUtils.getPrefString(getActivity(), "userId", ""));
        return bean;
    }

    /**
     * Loads the user's own profile and copies its phone into the phone preference. The push row
     * reads that preference to choose between BindPhoneActivity and SetPushActivity.
     */
    private void getPersonal() {
        ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        bean.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        bean.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        bean.setReqParams(getParam5());
        String json = JSON.toJSONString(bean);
        // 要传的参数的URL
        RequestParams parmas = new RequestParams("https://api.bids.example/api-web/app/server/userManage/v2.0.0/selectSelf.do?");
        parmas.setAsJsonContent(true);// 设置是否用json的形式传递
        parmas.setBodyContent(json);
        // xUtils发送Post请求
        x.http().post(parmas, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        // obj is turned back into text and parsed a second time to reach its phone
                        // field; the preference is written only when code is success.
                        Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                        PreferenceUtils.setPrefString(getActivity(), "phone", ToStrUtil.Method(map1.get("phone")));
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
}
