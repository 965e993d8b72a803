/*
 * Shows a searchable list of tender notices, loaded from a remote search service and narrowed by
 * region, tender type and category filters. onCreate reads the search title, category code,
 * location and type from the launching Intent and binds the views in init. It then requests the
 * category list, reports the search and loads the first page. All three filters use one popup
 * menu. Its rows come from the area JSON cached in preferences, a fixed list of types, and the
 * categories fetched from the server. Every search action, filter pick or pull-to-refresh resets
 * page to 1, clears data_list and reloads through getHotSearch or getHotSearch1, chosen by the
 * stored "state" preference. Both loaders share data_list, page and adapter, and read the region
 * label, the search box, currentSort and currentActivity.
 */
package com.zt.callforbids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.SearchListAdapter;
import com.zt.callforbids.adapter.SearchPopuAdapter;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.SearchListFenleiBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.MyPopupwindow;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*搜索列表页面*/
public class SearchListActivity extends Activity implements View.OnClickListener {
    /**
     * Root view inflated in onCreate; it is only used as the content view.
     */
    private View parentView;
    /**
     * One popup serves all three filter menus: onClick swaps the adapter of its list. Each
     * initPopMenu call inflates a new popup, which replaces this reference.
     */
    private MyPopupwindow popMenu;
    /**
     * The activity itself, kept so that anonymous listeners and callbacks can pass a Context to
     * preferences, toasts and adapters.
     */
    private Context context = this;

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * popListView belongs to the popup layout and is replaced whenever initPopMenu inflates a new
     * popup.
     */
    private ListView popListView, listView;/*菜单的listview 列表的listview*/
    private LinearLayout diqu, leixing, time;
    private SimpleAdapter menuAdapter1, menuAdapter2; //菜单的适配器
    /**
     * imageView is the no-connection placeholder; kong is the empty-result placeholder shown when
     * page 1 returns no rows.
     */
    private ImageView imageView, kong;
    /**
     * Labels inside the three filter tabs. Requests read diQu's displayed text, not currentDiqu,
     * so the label decides which province is sent.
     */
    private TextView diQu, leiXing, Time;
    /**
     * Loading indicator, made visible before a list request and hidden again in every callback of
     * that request.
     */
    private LinearLayout loading;
    /**
     * Rows for the region and type menus; each map has the single key "name", which the
     * SimpleAdapters bind to the item text view.
     */
    private List<Map<String, String>> menuData1, menuData2;

    /**
     * list1 holds the raw rows of the latest list response, list2 gathers raw rows from every
     * response, and list3 holds the raw category rows.
     */
    private List<Map<String, Object>> list1 = new ArrayList<>();
    private List<Map<String, Object>> list2 = new ArrayList<>();
    private List<Map<String, Object>> list3 = new ArrayList<>();
    /**
     * Area entries parsed from the cached "area" preference; only their "shortName" values reach
     * the region menu.
     */
    private List<Map<String, Object>> list = new ArrayList<>();//地区
    /**
     * Rows behind the result list. The adapter is built on this same list object, so loaders clear
     * and refill it in place and then notify the adapter.
     */
    private List<MyAttentionBean> data_list = new ArrayList<>();
    /**
     * Category entries for the third menu. getGuanjianzi appends to it, and it is called only from
     * onCreate.
     */
    private List<SearchListFenleiBean> search_list = new ArrayList<>();

    /**
     * currentActivity is the category code sent as zbfl, empty meaning no category filter.
     * currentSort is the type sent as zbtype. currentDiqu follows the chosen region, but the
     * request builders do not read it.
     */
    private String currentActivity, currentDiqu, currentSort;/*二级菜单的筛选条件*/
    private String location, title;//从首页传来的地区或标题
    private ClearEditText clearEditText;
    private SearchPopuAdapter searchPopuAdapter;//自定义的listview的adapter
    private SearchListAdapter adapter;
    /**
     * Which menu the popup currently shows: 0 region, 1 type, 2 category. The popup's item
     * listener uses it to interpret the tapped position.
     */
    private int menuIndex = 0;
    /**
     * 1-based page number sent by getParam. It is reset to 1 for every new query and incremented
     * by the scroll listener.
     */
    private int page = 1;
    private Intent intent;
    private String type;//从首页传来的分类名称

    /**
     * The order matters here: init must bind the views before the search box, labels and request
     * builders read them. The popup is built last, after the requests have started.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status flag exists from API 19 (KITKAT). On those versions the tint
        // manager then paints the area behind the status bar with the red color resource.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
        }
        parentView = getLayoutInflater().inflate(R.layout.activity_searchlist, null);
        setContentView(parentView);
        intent = getIntent();
        // title seeds the search box, code the category filter, location the region label, and
        // type the category tab label.
        title = ToStrUtil.Method(intent.getStringExtra("title"));
        currentActivity = ToStrUtil.Method(intent.getStringExtra("code"));
        location = ToStrUtil.Method(intent.getStringExtra("location"));
        type = ToStrUtil.Method(intent.getStringExtra("type"));


        init();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        clearEditText.setText(title);/*搜索框的初始值为前一页面点过来的值*/
        getSearch();
        // Categories are requested in both branches. When a type name was passed in, the category
        // tab shows it at once, and currentActivity already holds the code from the "code" extra.
        if (type.equals("")) {
            getGuanjianzi();
        } else {
            getGuanjianzi();
            Time.setText(type);
        }

        // Without a connection only the offline image is shown and no list request is made, while
        // the category and search-report requests above have already been sent.
        if (HttpUtils.isConnectInternet(context)) {
            imageView.setVisibility(View.GONE);
            kong.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {/*状态为0或2时分页加载，否则只取第一页*/
                data_list.clear();
                page = 1;
                getHotSearch();
            } else {
                data_list.clear();
                page = 1;
                getHotSearch1();
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        initPopMenu();
        initMenuData();
    }

    /**
     * Toggles only the translucent-status bit with OR or AND-NOT and writes the attributes back,
     * so all other window flags keep their values.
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
     * Binds every view and installs the list, search, refresh and scroll listeners. It must run
     * before anything reads diQu, clearEditText or listView.
     */
    private void init() {
        imageView = (ImageView) findViewById(R.id.internet_kong);
        loading = (LinearLayout) findViewById(R.id.loading);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        kong = (ImageView) findViewById(R.id.kong);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        //自定义下拉刷新
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.red);/*设置颜色*/
        listView = (ListView) findViewById(R.id.searchlist_listview);//列表
        diqu = (LinearLayout) findViewById(R.id.searchlist_diqu);
        diqu.setOnClickListener(this);
        leixing = (LinearLayout) findViewById(R.id.searchlist_leixing);
        leixing.setOnClickListener(this);
        time = (LinearLayout) findViewById(R.id.searchlist_time);
        time.setOnClickListener(this);
        diQu = (TextView) findViewById(R.id.searchlist_diqu_item);
        leiXing = (TextView) findViewById(R.id.searchlist_leixing_item);
        Time = (TextView) findViewById(R.id.searchlist_time_item);
        clearEditText = (ClearEditText) findViewById(R.id.et_input);
        diQu.setText(ToStrUtil.Method(location));//从首页传来的地域信息
        // "全国" (whole country) means no region filter, so it maps to an empty region; any other
        // location is kept as given.
        if (ToStrUtil.Method(location).equals("全国")) {
            currentDiqu = "";
        } else {
            currentDiqu = ToStrUtil.Method(location);/*从首页传来的值*/
        }
        // The keyboard's search action restarts the query at page 1. Returning true consumes that
        // action, and any other action returns false so the default handling applies.
        clearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    HttpUtils.hideKeyboard(clearEditText);
                    loading.setVisibility(View.VISIBLE);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    page = 1;
                    data_list.clear();
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        getHotSearch();
                    } else {
                        getHotSearch1();
                    }
                    return true;
                }
                return false;
            }
        });
        // A pull-to-refresh reloads from page 1 through the same loader choice as a search. If
        // HttpUtils.isFastClick reports true, the pull is dropped and the spinner is stopped at
        // once.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (HttpUtils.isFastClick()) {
                    Log.i("---->", "");
                    mRefreshLayout.setRefreshing(false);
                } else {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    page = 1;
                    data_list.clear();
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        getHotSearch();
                    } else {
                        getHotSearch1();
                    }
                }
            }
        });

        // Loads the next page when scrolling stops with the last row on screen. Example: 20 rows
        // are loaded, so getCount is 20; if the last visible position is 19, page goes from 1 to 2
        // and the loader runs again.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 在AbsListView中定义了两个常量代表ListView的状态
                // SCROLL_STATE_FLING 滑动后会自己惯性一下
                // SCROLL_STATE_IDLE 表示当前屏幕ListView已经停止了滑动
                // SCROLL_STATE_TOUCH_SCROLL 表示当前屏幕正在滑动
                // 最后一个可见条目与adapter的最后一个Item，当前滚动停止
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // An empty list also matches, because an empty ListView reports -1 as its last
                    // visible position and getCount() - 1 is also -1.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        //view.getCount()是总条目，包含已经拖动上去看不见的
                        //view.getLastVisiblePosition是获取当前屏幕最后一个条目，而不是被隐藏的
                        page++;
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                            getHotSearch();
                        } else {
                            getHotSearch1();
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Opens the detail screen with the tapped row's fields as extras. The position indexes
        // data_list directly, which holds because the adapter is built on data_list and no header
        // views are added.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, HotDetaActivity.class);
                intent.putExtra("topicId", ToStrUtil.Method(data_list.get(position).getId()));
                intent.putExtra("title", ToStrUtil.Method(data_list.get(position).getTitle()));
                intent.putExtra("isCollection", ToStrUtil.Method(data_list.get(position).getIsCollection()));
                intent.putExtra("fbrq", ToStrUtil.Method(data_list.get(position).getFbrq()));
                intent.putExtra("area", ToStrUtil.Method(data_list.get(position).getArea()));
                intent.putExtra("zbtype", ToStrUtil.Method(data_list.get(position).getZbtype()));
                startActivity(intent);
            }
        });

    }


    /**
     * Each tab shows its label in the highlight color, points the shared popup list at that menu's
     * adapter and shows the popup under the label with offsets 0 and 40. It then records menuIndex
     * so the item listener knows which menu was tapped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back://返回前一页面
                finish();
                break;
            case R.id.searchlist_diqu:
                diQu.setTextColor(Color.parseColor("#E51C23"));
                popListView.setAdapter(menuAdapter1);
                MyPopupwindow.showAsDropDown(popMenu, diQu, 0, 40);
                menuIndex = 0;
                break;
            case R.id.searchlist_leixing:
                leiXing.setTextColor(Color.parseColor("#E51C23"));
                popListView.setAdapter(menuAdapter2);
                MyPopupwindow.showAsDropDown(popMenu, leiXing, 0, 40);
                menuIndex = 1;
                break;
            case R.id.searchlist_time:
                Time.setTextColor(Color.parseColor("#E51C23"));
                popListView.setAdapter(searchPopuAdapter);
                MyPopupwindow.showAsDropDown(popMenu, Time, 0, 40);
                menuIndex = 2;
                break;
            // The search button restarts the list at page 1 and also reports the current keyword
            // through getSearch.
            case R.id.btn_search:
                page = 1;
                data_list.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                HttpUtils.hiddenSoftKey(clearEditText);
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                    loading.setVisibility(View.VISIBLE);
                    getHotSearch();
                    getSearch();
                } else {
                    loading.setVisibility(View.VISIBLE);
                    getHotSearch1();
                    getSearch();
                }
                break;
        }
    }

    /**
     * 菜单数据
     */
    private void initMenuData() {
        // The region menu is filled only when the cached "area" JSON is non-empty and its
        // "success" field reads "true"; each "obj" entry adds its "shortName". An empty preference
        // or a parse failure leaves the region menu empty.
        menuData1 = new ArrayList<Map<String, String>>();
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(this, "area", "")).equals("")) {
            Log.i("------>", "地区无数据");
        } else {
            list.clear();
            try {
                Map<String, Object> map = GjsonUtil.toMap(ToStrUtil.Method(PreferenceUtils.getPrefString(this, "area", "")));
                String code = ToStrUtil.Method(map.get("success"));
                if (code.equals("true")) {
                    String res = ToStrUtil.Method(map.get("obj"));
                    list = GjsonUtil.json2List(res);
                    for (int i = 0; i < list.size(); i++) {
                        Map<String, String> item = new HashMap<>();
                        item.put("name", ToStrUtil.Method(list.get(i).get("shortName")));
                        menuData1.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //类型数据
        menuData2 = new ArrayList<Map<String, String>>();
        // The fixed type choices are 不限 (any), 招标 and 中标. The item listener turns 不限 into an empty
        // currentSort, and the other two names are sent as they are.
        for (String e : new String[]{"不限", "招标", "中标"}) {
            Map<String, String> item = new HashMap<>();
            item.put("name", e);
            menuData2.add(item);
        }
    }

    /**
     * 初始化菜单
     */
    private void initPopMenu() {
        // initPopMenu runs once from onCreate and again after the categories arrive. Each run
        // refreshes the menu lists and inflates a new popup and list, replacing the previous ones.
        initMenuData();
        View itemView = View.inflate(this, R.layout.popwin_supplier_list, null);
        popMenu = new MyPopupwindow(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popMenu.setOutsideTouchable(true);
        // A PopupWindow is dismissed by outside touches only when it has a background, so an empty
        // BitmapDrawable is set together with setOutsideTouchable.
        popMenu.setBackgroundDrawable(new BitmapDrawable());
        popMenu.setFocusable(true);
        popMenu.setAnimationStyle(R.style.popwin_anim_style);
        // Dismissal resets all three labels to grey, undoing the highlight set in onClick
        // whichever menu was open.
        popMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                diQu.setTextColor(Color.parseColor("#5a5959"));
                leiXing.setTextColor(Color.parseColor("#5a5959"));
                Time.setTextColor(Color.parseColor("#5a5959"));
            }
        });
        popListView = (ListView) itemView.findViewById(R.id.popwin_supplier_list_lv);
        // Tapping the area below the menu list closes the popup without changing any filter.
        itemView.findViewById(R.id.popwin_supplier_list_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popMenu.dismiss();
            }
        });

        menuAdapter1 = new SimpleAdapter(this, menuData1, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});
        menuAdapter2 = new SimpleAdapter(this, menuData2, R.layout.item_listview_popwin, new String[]{"name"}, new int[]{R.id.listview_popwind_tv});

        // The category adapter is created only once search_list has entries, which happens when
        // initPopMenu runs again from getGuanjianzi's success callback.
        if (search_list.size() > 0 && search_list != null) {
            searchPopuAdapter = new SearchPopuAdapter(this, search_list);
            popListView.setAdapter(searchPopuAdapter);
        } else {
            Log.i("--------->", search_list + "");
        }


        // The tapped position is read against the menu named by menuIndex. Every branch then
        // resets page, clears the rows and reloads, and also reports the search.
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                popMenu.dismiss();
                if (menuIndex == 0) {
                    // Picking 全国 clears the region filter; any other name becomes both currentDiqu
                    // and the label text that getParam sends.
                    if (menuData1.get(position).get("name").equals("全国")) {
                        currentDiqu = "";
                        diQu.setText("全国");
                    } else {
                        currentDiqu = menuData1.get(position).get("name");
                        diQu.setText(currentDiqu);
                    }
                    page = 1;
                    data_list.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        loading.setVisibility(View.VISIBLE);
                        getSearch();
                        getHotSearch();
                    } else {
                        loading.setVisibility(View.VISIBLE);
                        getSearch();
                        getHotSearch1();
                    }
                } else if (menuIndex == 1) {
                    if (menuData2.get(position).get("name").equals("不限")) {
                        currentSort = "";
                        leiXing.setText("不限");
                    } else {
                        currentSort = menuData2.get(position).get("name");
                        leiXing.setText(currentSort);
                    }
                    page = 1;
                    data_list.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                        loading.setVisibility(View.VISIBLE);
                        getHotSearch();
                        getSearch();
                    } else {
                        loading.setVisibility(View.VISIBLE);
                        getHotSearch1();
                        getSearch();
                    }
                } else {
                    // 不限 and 其它 both clear the category filter but still show the picked name on
                    // the tab. Any other entry sends its base_code as the category.
                    if (ToStrUtil.Method(search_list.get(position).getName()).equals("不限")) {
                        currentActivity = "";
                        Time.setText(ToStrUtil.Method(search_list.get(position).getName()));
                        popMenu.dismiss();
                        page = 1;
                        data_list.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                            loading.setVisibility(View.VISIBLE);
                            getHotSearch();
                            getSearch();
                        } else {
                            loading.setVisibility(View.VISIBLE);
                            getHotSearch1();
                            getSearch();
                        }
                    } else if (ToStrUtil.Method(search_list.get(position).getName()).equals("其它")) {
                        currentActivity = "";
                        Time.setText(ToStrUtil.Method(search_list.get(position).getName()));
                        popMenu.dismiss();
                        page = 1;
                        data_list.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                            loading.setVisibility(View.VISIBLE);
                            getHotSearch();
                            getSearch();
                        } else {
                            loading.setVisibility(View.VISIBLE);
                            getHotSearch1();
                            getSearch();
                        }
                    } else {
                        currentActivity = ToStrUtil.Method(search_list.get(position).getBase_code());
                        Time.setText(ToStrUtil.Method(search_list.get(position).getName()));
                        popMenu.dismiss();
                        page = 1;
                        data_list.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("0") || ToStrUtil.Method(PreferenceUtils.getPrefString(context, "state", "")).equals("2")) {
                            loading.setVisibility(View.VISIBLE);
                            getHotSearch();
                            getSearch();
                        } else {
                            loading.setVisibility(View.VISIBLE);
                            getHotSearch1();
                            getSearch();
                        }
                    }
                }
            }
        });

    }


    /*搜索参数，按当前页*/
    public ParamBean getParam() {
        // Builds the paged query. For example, page 3 is sent as page "3" with rows "20". Province
        // is empty when the region label reads 全国 and otherwise the label text; type, category and
        // keyword come from the current state.
        ParamBean bean = new ParamBean();
        bean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));//用户id
        bean.setPage(page + "");//从第几页开始
        bean.setRows("20");//每页的条数
        if (ToStrUtil.Method(diQu.getText()).equals("全国")) {
            bean.setProvince("");//地域搜索地域信息
        } else {
            bean.setProvince(ToStrUtil.Method(diQu.getText()));//地域搜索地域信息
        }
        bean.setZbtype(currentSort);//招投标类型
        bean.setZbfl(currentActivity);//招投标分类
        bean.setSearchMsg(ToStrUtil.Method(clearEditText.getText()));//搜索关键字
        return bean;
    }

    /*获取全部列表数据（包括搜索的地区等）获取搜索数据*/
    private void getHotSearch() {
        // Paged loader. It posts a JSON body of device, app, user and location info plus getParam,
        // and on a "success" code appends the converted rows to data_list.
        final ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam());
        // The whole bean, including the nested request parameters, is serialized with fastjson and
        // sent as the JSON request body.
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/tender/v2.0.0/phoneSearch.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    // The response is read as a map; "code" decides success, "obj" holds the row
                    // array, and "msg" is shown when the code is anything else.
                    String code = ToStrUtil.Method(map.get("code"));
                    if (code.equals("success")) {
                        loading.setVisibility(View.GONE);
                        String res = ToStrUtil.Method(map.get("obj"));
                        list1 = GjsonUtil.json2List(res);
                        list2.addAll(list1);
                        // Each raw row becomes a MyAttentionBean; the row's "province" value is
                        // stored as the area.
                        for (int i = 0; i < list1.size(); i++) {//详情页面(topicId(投标id),id(id),zbtype(中标或预中标)isCollection(是否收藏))
                            MyAttentionBean bean1 = new MyAttentionBean();
                            bean1.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            bean1.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                            bean1.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            bean1.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            bean1.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            bean1.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            bean1.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));
                            data_list.add(bean1);
                        }
                        // Only page 1 creates an adapter: with rows it binds a new one, and with
                        // none it shows kong. Later pages only notify the adapter from page 1,
                        // which sees the rows appended to data_list.
                        if (page == 1) {
                            if (list1.size() > 0 && list1 != null) {
                                kong.setVisibility(View.GONE);
                                adapter = new SearchListAdapter(context, data_list);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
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
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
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
            public void onCancelled(CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
            }
        });
    }


    /*搜索参数，始终为第一页*/
    public ParamBean getParam1() {
        // Same query as getParam, except that the page is always "1", so the page counter never
        // changes which rows are requested.
        ParamBean bean = new ParamBean();
        bean.setUserId(PreferenceUtils.getPrefString(this, "userId", ""));//用户id
        bean.setPage("1");//从第几页开始
        bean.setRows("20");//每页的条数
        if (ToStrUtil.Method(diQu.getText()).equals("全国")) {
            bean.setProvince("");//地域搜索地域信息
        } else {
            bean.setProvince(ToStrUtil.Method(diQu.getText()));//地域搜索地域信息
        }
        bean.setZbtype(currentSort);//招投标类型
        bean.setZbfl(currentActivity);//招投标分类
        bean.setSearchMsg(ToStrUtil.Method(clearEditText.getText()));//搜索关键字
        return bean;
    }

    /*获取搜索数据*/
    private void getHotSearch1() {
        // First-page-only loader, used when "state" is neither "0" nor "2". It posts the same body
        // as getHotSearch but built from getParam1.
        final ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));//用户位置（经纬度，地址）
        bean.setReqParams(getParam1());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/tender/v2.0.0/phoneSearch.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Clearing on each response means data_list always holds just the latest first
                // page, even when the scroll listener triggered this call.
                data_list.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    String code = ToStrUtil.Method(map.get("code"));
                    if (code.equals("success")) {
                        loading.setVisibility(View.GONE);
                        String res = ToStrUtil.Method(map.get("obj"));
                        list1 = GjsonUtil.json2List(res);
                        list2.addAll(list1);
                        for (int i = 0; i < list1.size(); i++) {//详情页面(topicId(投标id),id(id),zbtype(中标或预中标)isCollection(是否收藏))
                            MyAttentionBean bean1 = new MyAttentionBean();
                            bean1.setId(ToStrUtil.Method(list1.get(i).get("id")));
                            bean1.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));
                            bean1.setTitle(ToStrUtil.Method(list1.get(i).get("title")));
                            bean1.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));
                            bean1.setArea(ToStrUtil.Method(list1.get(i).get("province")));
                            bean1.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));
                            bean1.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));
                            data_list.add(bean1);
                        }
                        // page is above 1 here only after the scroll listener incremented it. The
                        // rows then show the same first page again, and a toast asks the user to
                        // buy a membership to see more.
                        if (page == 1) {
                            if (list1.size() > 0 && list1 != null) {
                                kong.setVisibility(View.GONE);
                                adapter = new SearchListAdapter(context, data_list);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (adapter != null) {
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
                    } else {
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(context, ToStrUtil.Method(map.get("msg")));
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
            public void onCancelled(CancelledException cex) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
            }
        });
    }


    public ParamBean getParam2() {
        // Asks for the codes under parent code "zbfl", which is the category list used by the
        // third menu.
        ParamBean bean = new ParamBean();
        bean.setFather_base_code("zbfl");
        return bean;
    }

    /*招投标分类数据*/
    private void getGuanjianzi() {
        // Fetches the categories, keeps every entry except 服装家电 and 办公文教, and then rebuilds the
        // popup so that the category adapter gets created. Failures and cancellations are ignored,
        // leaving the third menu without entries.
        final ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam2());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/basedata/v2.0.0/findBaseCode.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    String code = ToStrUtil.Method(map.get("code"));
                    if (code.equals("success")) {
                        String res = ToStrUtil.Method(map.get("obj"));
                        list3 = GjsonUtil.json2List(res);
                        for (int i = 0; i < list3.size(); i++) {
                            // Entries whose name matches either of these two strings are skipped;
                            // all others keep their name and base_code.
                            if (!ToStrUtil.Method(list3.get(i).get("name")).equals("服装家电") && !ToStrUtil.Method(list3.get(i).get("name")).equals("办公文教")) {
                                SearchListFenleiBean bean1 = new SearchListFenleiBean();
                                bean1.setName(ToStrUtil.Method(list3.get(i).get("name")));
                                bean1.setBase_code(ToStrUtil.Method(list3.get(i).get("base_code")));
                                search_list.add(bean1);
                            }
                        }
                        // This must run after search_list is filled, because only then does
                        // initPopMenu create searchPopuAdapter; it also replaces popMenu and
                        // popListView.
                        initPopMenu();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public ParamBean getParam3() {
        // Search-report payload. Unlike getParam, province is the region label exactly as shown,
        // including 全国, and the platform field is always "android".
        ParamBean bean = new ParamBean();
        bean.setUserid(PreferenceUtils.getPrefString(context, "userId", ""));//用户id
        bean.setSearchmsg(ToStrUtil.Method(clearEditText.getText()));//搜索关键字
        bean.setSearchphone("android");//系统
        bean.setProvince(ToStrUtil.Method(diQu.getText()));
        return bean;
    }

    /**
     * 上报搜索记录
     */
    private void getSearch() {
        // Reports the current keyword and region without waiting for the result. The response is
        // only logged, and errors or cancellations are ignored.
        final ZhuTiBean bean = new ZhuTiBean();
        bean.setPhoneInfo(EssentialUtils.getDeviceInfo(this));
        bean.setAppInfo(EssentialUtils.getAppInfo(this));
        bean.setUserInfo(EssentialUtils.getUserInfo(this));
        bean.setPhoneArea(EssentialUtils.getUserAddressInfo(this));
        bean.setReqParams(getParam3());
        String json = JSON.toJSONString(bean);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/search/v2.0.0/add.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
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

    @Override
    public void onPause() {
        // Forwards the pause to the MobclickAgent and JPushInterface SDKs, paired with the
        // matching calls in onResume.
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    public void onResume() {
        // Forwards the resume to the same two SDKs, mirroring onPause.
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

}
