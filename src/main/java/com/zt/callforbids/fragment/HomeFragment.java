/*
 * Builds the home screen of a tender-notice app: a banner carousel, an industry grid, four
 * hot-search labels and a tender list. The banner and grid are rebuilt from JSON cached in shared
 * preferences, while the list and hot searches are read from SQLite tables and refreshed by JSON
 * POST requests sent through xUtils. onActivityCreated binds views in init, opens the three
 * database helpers and restores cached content, then either shows a no-network dialog or calls
 * getGuanjianzi and getHome. Both requests wrap a ParamBean in a ZhuTiBean envelope and, on
 * success, rewrite their table so the next offline start shows the latest data. The region text in
 * addressName is shared state: it sets the province filter for getHome and is passed as "location"
 * to each search screen.
 */
package com.zt.callforbids.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.callforbids.MainActivity;
import com.zt.callforbids.MyApplication;
import com.zt.callforbids.R;
import com.zt.callforbids.activity.HotListActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.ProvinceChooseActivity;
import com.zt.callforbids.activity.SearchListActivity;
import com.zt.callforbids.activity.SearchActivity;
import com.zt.callforbids.activity.WebViewActivity;
import com.zt.callforbids.adapter.HomeFragmentAdapter;
import com.zt.callforbids.adapter.HomePageFragmentAdapter;
import com.zt.callforbids.bean.HomeHotBean;
import com.zt.callforbids.bean.HomePageBean;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.binner.BannerViewPager;
import com.zt.callforbids.database.HomeDB;
import com.zt.callforbids.database.HomeHotDB;
import com.zt.callforbids.database.HomePageDB;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.MyListView;
import com.zt.callforbids.view.SunnySwipeRefreshLayout;
import com.zt.callforbids.vip.VipActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页
 */

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept across onCreateView calls, so the layout is inflated only once for each
     * fragment instance, even when the fragment's view is recreated.
     */
    private View view;
    /**
     * Request code for ProvinceChooseActivity; onActivityResult applies a returned region only
     * when this code and a resultCode of 1 both match.
     */
    private static final int REQUESTCODE = 1;
    /**
     * Hot-search labels filled from homeHotDB or by getGuanjianzi; the click handlers read their
     * current text back and pass it as the "title" extra.
     */
    private TextView topOne, topTwo, topThree, topFour;
    /**
     * Current region label. Its text is the value getParam1 turns into the province filter, and it
     * is sent as "location" by every search, grid and banner path.
     */
    private TextView addressName;
    /**
     * Overlay made visible only when a fetch starts with nothing cached, or after a region change;
     * every getHome callback hides it again.
     */
    private LinearLayout loading;
    /**
     * Recreated with a new instance each time the list is rebuilt from the network or from the
     * cache.
     */
    private HomeFragmentAdapter adapter;
    private MyListView listView;
    private GridView gridView;
    /**
     * Shared Intent field that several click handlers reuse; each path builds a new Intent before
     * using it, so no extras carry over between clicks.
     */
    private Intent intent;
    private SunnySwipeRefreshLayout mRefreshLayout;// 下拉刷新控件
    private BannerViewPager banner_3d;//  轮播图
    private HomePageFragmentAdapter homePageFragmentAdapter;// 首页数据
    /**
     * Cursor reused for homeDB and homeHotDB reads; each read reassigns it and calls moveToFirst
     * before reading columns by index.
     */
    private Cursor c;
    /**
     * Cache of the last tender page; getHome clears and refills it only on success, so its onError
     * fallback still finds the previous page.
     */
    private HomeDB homeDB;
    private HomePageDB homePageDB;
    /**
     * Holds the last set of four hot-search names as one row, with columns 0 to 3 read in label
     * order.
     */
    private HomeHotDB homeHotDB;
    /**
     * Image loader singleton handed to the grid adapter; onActivityCreated calls
     * MyApplication.initImageLoader before that adapter is created.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Last page parsed from a successful getHome response, with keys id, title, fbrq, province,
     * zbtype, isCollection and topicId.
     */
    private List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
    /**
     * Collects each successful getHome page through addAll; it is cleared before a fresh load such
     * as a region change or settings return.
     */
    private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
    /**
     * Rows read back from homeDB as maps before being turned into beans.
     */
    private List<Map<String, Object>> list5 = new ArrayList<Map<String, Object>>();
    /**
     * Hot-search entries from getGuanjianzi, padded to four entries when the server returns
     * between one and three.
     */
    private List<Map<String, Object>> list3 = new ArrayList<Map<String, Object>>();
    /**
     * Rows read from homeHotDB. Every row writes all four labels in turn, so the labels end up
     * showing the last row's values.
     */
    private List<Map<String, Object>> list4 = new ArrayList<Map<String, Object>>();
    private List<Map<String, Object>> list8 = new ArrayList<Map<String, Object>>();
    /**
     * Banner entries in carousel order; the click listener indexes it by banner position, so it
     * has to stay parallel to images.
     */
    private List<Map<String, Object>> list9 = new ArrayList<Map<String, Object>>();
    /**
     * Beans behind the tender list adapter, rebuilt from the network response or the cache.
     */
    private List<HomeHotBean> data_list = new ArrayList<HomeHotBean>();
    /**
     * Categories left after the name filter; grid clicks index it by position, so it must match
     * the order the grid adapter shows.
     */
    private List<HomePageBean> page_list = new ArrayList<HomePageBean>();
    /**
     * Each no-network prompt reassigns dialog_internet, and the settings-return path dismisses
     * whichever was shown last.
     */
    private AlertDialog dialog_login = null, dialog_internet = null, dialog_tongzhi = null;

    /**
     * Full image URLs built by adding each list9 filePath to a fixed server prefix, in the same
     * order as list9.
     */
    private List<String> images = new ArrayList<>();//轮播图

    /**
     * Returns the cached view when there is one. If it is still attached to a previous container,
     * it is detached first, because adding a view that already has a parent throws
     * IllegalStateException.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.home_page_fragment, container, false);
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        return view;
    }

    /**
     * Startup order matters here: init binds the views the cache-restore steps write into, and the
     * database helpers are opened before any getAll call in this method or in the request
     * callbacks.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();//初始化
        // Initialised before the grid adapter below receives mImageLoader, so the category icons
        // can load.
        MyApplication.initImageLoader();
        homeDB = new HomeDB(getActivity());//列表数据
        // Each helper is opened once here and used from then on by both the cache-restore code and
        // the network callbacks.
        homeDB.open();
        homePageDB = new HomePageDB(getActivity());//行业分类
        homePageDB.open();
        homeHotDB = new HomeHotDB(getActivity());//热门搜索
        homeHotDB.open();

        //轮播图
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "binner", "")).equals("")) {//是否有缓存数据
            Log.i("------>", "轮播图无数据");
        } else {
            // Cached banner JSON exists, so the lists are cleared before parsing to keep images
            // and list9 from gaining duplicates if this runs again.
            list9.clear();
            images.clear();
            try {
                // A JSONException from parsing is caught below and only logged, which leaves the
                // banner unconfigured.
                Map<String, Object> map = GjsonUtil.toMap(ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "binner", "")));
                // The banner payload signals success with "success" equal to "true", unlike the
                // category and list payloads, which check "code" equal to "success".
                if (ToStrUtil.Method(map.get("success")).equals("true")) {
                    list9 = GjsonUtil.json2List(ToStrUtil.Method(map.get("obj")));
                    for (int i = 0; i < list9.size(); i++) {
                        // For example, a filePath of "/a.png" becomes the fixed prefix followed by
                        // "/a.png"; an empty filePath yields just the prefix.
                        images.add("https://bids.example/api-web" + ToStrUtil.Method(list9.get(i).get("filePath")));
                    }
                    // Sets up the carousel with the image URLs and fixed spacing, dot, autoplay
                    // and corner values, then attaches the click listener after finishConfig.
                    banner_3d.initBanner(images, false)
                            .addPageMargin(50, 20) // 页面外边距
                            .addPoint(5)//小圆点的直径
                            .addPointBottom(5)//小圆点的底部距离
                            .addStartTimer(6)//开始轮播
                            .addRoundCorners(8)//圆角
                            .finishConfig()
                            .addBannerListener(new BannerViewPager.OnClickBannerListener() {//点击事件
                                @Override
                                public void onBannerClick(int position) {
                                    // Banner clicks need a loginType of "1", "2" or "3"; any other
                                    // stored value, including none, opens LoginActivity instead.
                                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                            || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                            || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                                        // Dispatches on imageEvent. "1" routes by the linkUrl
                                        // keyword, "2" opens linkUrl in WebViewActivity with type
                                        // "1", "3" does nothing, and anything else shows imageText
                                        // in WebViewActivity with type "2".
                                        if (ToStrUtil.Method(list9.get(position).get("imageEvent")).equals("1")) {//内部
                                            // The internal keywords are "vip", "search" and
                                            // "company". Any other linkUrl under event "1" goes to
                                            // WebViewActivity with no type extra.
                                            if (ToStrUtil.Method(list9.get(position).get("linkUrl")).equals("vip")) {//会员
                                                startActivity(new Intent(getActivity(), VipActivity.class));
                                            } else if (ToStrUtil.Method(list9.get(position).get("linkUrl")).equals("search")) {//查标
                                                Intent intent = new Intent(getActivity(), SearchActivity.class);
                                                // Passes the current region so the search screen
                                                // starts filtered to it.
                                                intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                                                startActivity(intent);
                                            } else if (ToStrUtil.Method(list9.get(position).get("linkUrl")).equals("company")) {//企业名录
                                                // Restarts MainActivity with type "2" and finishes
                                                // the current host. The fade transition is applied
                                                // right after startActivity so it affects this
                                                // switch.
                                                Intent i = new Intent(getActivity(), MainActivity.class);
                                                i.putExtra("type", "2");
                                                startActivity(i);
                                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                                getActivity().finish();
                                            } else {
                                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                intent.putExtra("linkUrl", ToStrUtil.Method(list9.get(position).get("linkUrl")));
                                                startActivity(intent);
                                            }
                                        } else if (ToStrUtil.Method(list9.get(position).get("imageEvent")).equals("2")) {//外部
                                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                            intent.putExtra("type", "1");
                                            intent.putExtra("linkUrl", ToStrUtil.Method(list9.get(position).get("linkUrl")));
                                            startActivity(intent);
                                        } else if (ToStrUtil.Method(list9.get(position).get("imageEvent")).equals("3")) {//不跳转
                                        } else {
                                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                            intent.putExtra("type", "2");
                                            intent.putExtra("imageText", ToStrUtil.Method(list9.get(position).get("imageText")));
                                            startActivity(intent);
                                        }
                                    } else {
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                    }
                                }
                            });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //行业分类
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "homePagezbfl", "")).equals("")) {//是否有缓存数据
            Log.i("------>", "行业分类无数据");
        } else {
            // Cached category JSON exists; both lists are cleared so that rebuilding does not
            // append to old entries.
            list8.clear();
            page_list.clear();
            String result = ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "homePagezbfl", ""));
            try {
                Map<String, Object> map = GjsonUtil.toMap(result);
                // Only a "code" of "success" builds the grid. Any other code leaves the grid
                // without an adapter.
                if (ToStrUtil.Method(map.get("code")).equals("success")) {//请求成功
                    list8 = GjsonUtil.json2List(ToStrUtil.Method(map.get("obj")));
                    for (int i = 0; i < list8.size(); i++) {
                        // Four category names are left out of the grid. For example, ten cached
                        // entries that include two of these names give eight beans, and grid
                        // position 0 maps to the first kept entry.
                        if (!ToStrUtil.Method(list8.get(i).get("name")).equals("不限")
                                && !ToStrUtil.Method(list8.get(i).get("name")).equals("其它")
                                && !ToStrUtil.Method(list8.get(i).get("name")).equals("办公文教")
                                && !ToStrUtil.Method(list8.get(i).get("name")).equals("服装家电")) {
                            HomePageBean homePageBean = new HomePageBean();
                            // Maps the cached keys img_path, name and base_code onto the bean; the
                            // grid click later sends the title as "type" and the code as "code".
                            homePageBean.setImg(ToStrUtil.Method(list8.get(i).get("img_path")));
                            homePageBean.setTitle(ToStrUtil.Method(list8.get(i).get("name")));
                            homePageBean.setCode(ToStrUtil.Method(list8.get(i).get("base_code")));
                            page_list.add(homePageBean);
                        }
                    }
                    // The adapter is built only after filtering, so grid positions line up with
                    // page_list indices.
                    homePageFragmentAdapter = new HomePageFragmentAdapter(getActivity(), page_list, mImageLoader);
                    gridView.setAdapter(homePageFragmentAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Region precedence is the manually chosen "Address" first, then the stored
        // "locationAddress", then "全国" when both are empty.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "Address", "")).equals("")) {//是否手动选择地址
            if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "locationAddress", "")).equals("")) {//是否定位
                addressName.setText("全国");
            } else {//定位数据
                addressName.setText(ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "locationAddress", "")));
            }
        } else {//手动选择地址
            addressName.setText(ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "Address", "")));
            // Copies the manual choice into locationAddress so both preferences agree.
            PreferenceUtils.setPrefString(getActivity(), "locationAddress", ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "Address", "")));
        }

        // Offline start. If there is no cached list, a dialog offers the settings screen;
        // otherwise cached data is shown with no request.
        if (HttpUtils.isConnectInternet(getActivity()) == false) {
            if (homeDB.getAll().getCount() == 0) {
                // The dialog is shown before its window content is replaced, because AlertDialog
                // sets up its own content when first shown and would otherwise override the custom
                // layout.
                dialog_internet = new AlertDialog.Builder(getActivity()).create();
                dialog_internet.show();
                dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input
                // method.
                dialog_internet.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // A transparent window background lets the custom layout's own shape show without
                // the default dialog frame.
                dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_internet.dismiss();
                            }
                        });
                dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens system settings with request code 88; on return,
                                // onActivityResult re-resolves the region and reloads everything.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(intent, 88);
                            }
                        });
            } else {
                // There are cached rows, so the list is rebuilt from homeDB. Columns 0 to 6 are
                // read by position and must match the table's column order.
                list5.clear();
                data_list.clear();
                c = homeDB.getAll();
                if (c.getCount() > 0) {
                    // A new cursor sits before the first row, so moveToFirst is needed before the
                    // first getString.
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", c.getString(0));//列表分页数据Id
                        map.put("title", c.getString(1));//标题
                        map.put("fbrq", c.getString(2));//发布时间
                        map.put("area", c.getString(3));//省份
                        map.put("zbtype", c.getString(4));//招标类型
                        map.put("isCollection", c.getString(5));//是否收藏
                        map.put("topicId", c.getString(6));//主题ID
                        list5.add(map);
                        c.moveToNext();//下一个数据
                    }
                }
                // Converts each map to a bean. Every value goes through ToStrUtil.Method, the same
                // conversion used on network values in getHome.
                for (int i = 0; i < list5.size(); i++) {
                    HomeHotBean homeBean = new HomeHotBean();
                    homeBean.setId(ToStrUtil.Method(list5.get(i).get("id")));//列表分页数据Id
                    homeBean.setTitle(ToStrUtil.Method(list5.get(i).get("title")));//标题
                    homeBean.setFbrq(ToStrUtil.Method(list5.get(i).get("fbrq")));//发布时间
                    homeBean.setArea(ToStrUtil.Method(list5.get(i).get("area")));//省份
                    homeBean.setZbtype(ToStrUtil.Method(list5.get(i).get("zbtype")));//招标类型
                    homeBean.setIsCollection(ToStrUtil.Method(list5.get(i).get("isCollection")));//是否收藏
                    homeBean.setTopicId(ToStrUtil.Method(list5.get(i).get("topicId")));//主题ID
                    data_list.add(homeBean);
                }
                adapter = new HomeFragmentAdapter(getActivity(), data_list);
                listView.setAdapter(adapter);

                // Restores the hot-search labels from the stored row, reading columns 0 to 3 in
                // label order.
                c = homeHotDB.getAll();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("topOne", c.getString(0));//热门搜索1
                        map.put("topTwo", c.getString(1));//热门搜索2
                        map.put("topThree", c.getString(2));//热门搜索3
                        map.put("topFour", c.getString(3));//热门搜索4
                        list4.add(map);
                        c.moveToNext();//下一个数据
                    }
                }
                // Each row overwrites all four labels. getGuanjianzi clears the table before
                // writing, so normally only one row exists.
                for (int i = 0; i < list4.size(); i++) {
                    topOne.setText(ToStrUtil.Method(list4.get(i).get("topOne")));//热门搜索1
                    topTwo.setText(ToStrUtil.Method(list4.get(i).get("topTwo")));//热门搜索2
                    topThree.setText(ToStrUtil.Method(list4.get(i).get("topThree")));//热门搜索3
                    topFour.setText(ToStrUtil.Method(list4.get(i).get("topFour")));//热门搜索4
                }
            }
        } else {
            // Online with no cached list: the loading overlay stays up until getHome finishes,
            // because there is nothing to show meanwhile.
            if (homeDB.getAll().getCount() == 0) {
                loading.setVisibility(View.VISIBLE);
                getGuanjianzi();
                list2.clear();
                data_list.clear();
                getHome();
            } else {
                // Online with a cache: both requests start, and cached rows are shown at once.
                // xUtils delivers callbacks on the main thread, so getHome's result can only
                // replace this list after the method returns.
                getGuanjianzi();
                getHome();
                list5.clear();
                data_list.clear();
                // Same rebuild as the offline branch, so the user sees the cached page while the
                // request is running.
                c = homeDB.getAll();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", c.getString(0));//列表分页数据Id
                        map.put("title", c.getString(1));//标题
                        map.put("fbrq", c.getString(2));//发布时间
                        map.put("area", c.getString(3));//省份
                        map.put("zbtype", c.getString(4));//招标类型
                        map.put("isCollection", c.getString(5));//是否收藏
                        map.put("topicId", c.getString(6));//主题ID
                        list5.add(map);
                        c.moveToNext();//下一个数据
                    }
                }
                for (int i = 0; i < list5.size(); i++) {
                    HomeHotBean homeBean = new HomeHotBean();
                    homeBean.setId(ToStrUtil.Method(list5.get(i).get("id")));//列表分页数据Id
                    homeBean.setTitle(ToStrUtil.Method(list5.get(i).get("title")));//标题
                    homeBean.setFbrq(ToStrUtil.Method(list5.get(i).get("fbrq")));//发布时间
                    homeBean.setArea(ToStrUtil.Method(list5.get(i).get("area")));//省份
                    homeBean.setZbtype(ToStrUtil.Method(list5.get(i).get("zbtype")));//招标类型
                    homeBean.setIsCollection(ToStrUtil.Method(list5.get(i).get("isCollection")));//是否收藏
                    homeBean.setTopicId(ToStrUtil.Method(list5.get(i).get("topicId")));//主题ID
                    data_list.add(homeBean);
                }
                adapter = new HomeFragmentAdapter(getActivity(), data_list);
                listView.setAdapter(adapter);

                // Labels start from the stored hot searches until getGuanjianzi's response
                // overwrites them.
                c = homeHotDB.getAll();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("topOne", c.getString(0));//热门搜索1
                        map.put("topTwo", c.getString(1));//热门搜索2
                        map.put("topThree", c.getString(2));//热门搜索3
                        map.put("topFour", c.getString(3));//热门搜索4
                        list4.add(map);
                        c.moveToNext();//下一个数据
                    }
                }
                for (int i = 0; i < list4.size(); i++) {
                    topOne.setText(ToStrUtil.Method(list4.get(i).get("topOne")));//热门搜索1
                    topTwo.setText(ToStrUtil.Method(list4.get(i).get("topTwo")));//热门搜索2
                    topThree.setText(ToStrUtil.Method(list4.get(i).get("topThree")));//热门搜索3
                    topFour.setText(ToStrUtil.Method(list4.get(i).get("topFour")));//热门搜索4
                }
            }
        }
    }

    /**
     * Binds views and listeners. It must run before any code that touches the banner, grid, list,
     * labels or addressName, since those fields stay null until set here.
     */
    private void init() {
        banner_3d = (BannerViewPager) view.findViewById(R.id.banner_3d);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        listView = (MyListView) view.findViewById(R.id.home_fragment_listview);//招投标列表
        gridView = (GridView) view.findViewById(R.id.home_gridview);
        view.findViewById(R.id.home_fragment_position).setOnClickListener(this);//全国
        addressName = (TextView) view.findViewById(R.id.home_fragment_name);//地址
        view.findViewById(R.id.home_fragment_search).setOnClickListener(this);//搜索
        view.findViewById(R.id.top_search_exchange).setOnClickListener(this);//换一批
        view.findViewById(R.id.home_fragment_more).setOnClickListener(this);//招投标更多
        mRefreshLayout = (SunnySwipeRefreshLayout) view.findViewById(R.id.refresh_layout);//下拉刷新
        mRefreshLayout.setColorSchemeResources(R.color.red);
        topOne = (TextView) view.findViewById(R.id.top_search_one);//热门搜索1
        topTwo = (TextView) view.findViewById(R.id.top_search_two);//热门搜索2
        topThree = (TextView) view.findViewById(R.id.top_search_three);//热门搜索3
        topFour = (TextView) view.findViewById(R.id.top_search_four);//热门搜索4
        topOne.setOnClickListener(this);
        topTwo.setOnClickListener(this);
        topThree.setOnClickListener(this);
        topFour.setOnClickListener(this);
        // Pull-to-refresh reloads only the tender list; the hot searches are not fetched again.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // Debounces rapid pulls. The spinner is stopped here because no request starts, so
                // no onFinished would stop it.
                if (HttpUtils.isFastClick()) {
                    Log.i("---->", "");
                    mRefreshLayout.setRefreshing(false);//刷新控件指示器
                    return;
                }
                if (HttpUtils.isConnectInternet(getActivity()) == true) {
                    // getHome's onFinished stops the spinner once the request ends.
                    getHome();
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == false) {
                        dialog_internet = new AlertDialog.Builder(getActivity()).create();
                        dialog_internet.show();
                        dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                        dialog_internet.getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog_internet.dismiss();
                                    }
                                });
                        dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                        startActivityForResult(intent, 88);
                                    }
                                });
                        // No request runs when offline, so the spinner is stopped right after the
                        // dialog opens.
                        mRefreshLayout.setRefreshing(false);//刷新控件指示器
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                        mRefreshLayout.setRefreshing(false);//刷新控件指示器
                    }
                }
            }
        });

        // Position indexes the filtered page_list. It sends the category title as "type", its code
        // as "code" and the current region as "location".
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("type", ToStrUtil.Method(page_list.get(position).getTitle()));
                intent.putExtra("code", ToStrUtil.Method(page_list.get(position).getCode()));
                intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                startActivity(intent);
            }
        });

    }

    /**
     * Runs when the host shows or hides this fragment. On becoming visible with a stored userId,
     * it refreshes the member state through getPersonal.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {//界面可见
        super.onHiddenChanged(hidden);
        // Guards against calls after detach, when getActivity returns null and the preference
        // reads below would have no context.
        if (getActivity() != null) {
            if (!hidden) {//是否显示
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "userId", "")).equals("")) {//是否登陆
                    Log.i("-------->", "userId");
                } else {//人员信息
                    getPersonal();
                }
            }
        }
    }

    /**
     * Every case follows the same gate: offline shows the settings dialog, and online actions
     * other than choosing a region also require a loginType of "1", "2" or "3", or else show the
     * login dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the full tender list filtered by the current region.
            case R.id.home_fragment_more://招投标更多
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            intent = new Intent(getActivity(), HotListActivity.class);
                            intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                            startActivity(intent);
                        } else {
                            // Login prompt built the same way as the network dialog. Its confirm
                            // button opens LoginActivity and dismisses the prompt.
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Region choice needs a network connection but no login. The result returns through
            // onActivityResult with REQUESTCODE.
            case R.id.home_fragment_position:// 地址
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        startActivityForResult(new Intent(getActivity(), ProvinceChooseActivity.class), REQUESTCODE);
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Opens the search screen with the current region as "location".
            case R.id.home_fragment_search://搜索
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            intent = new Intent(getActivity(), SearchActivity.class);
                            intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                            startActivity(intent);
                        } else {
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Loads a new set of hot searches; getGuanjianzi overwrites the labels and the stored
            // row when it succeeds.
            case R.id.top_search_exchange://换一批
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            list3.clear();
                            getGuanjianzi();
                        } else {
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Searches for the label's current text. Labels filled with padding still send
            // whatever text they hold.
            case R.id.top_search_four://热门搜索四
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            intent = new Intent(getActivity(), SearchListActivity.class);
                            intent.putExtra("title", ToStrUtil.Method(topFour.getText()));
                            intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                            startActivity(intent);
                        } else {
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Same flow as the other hot-search labels, using the first label's text.
            case R.id.top_search_one://热门搜索一
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            intent = new Intent(getActivity(), SearchListActivity.class);
                            intent.putExtra("title", ToStrUtil.Method(topOne.getText()));
                            intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                            startActivity(intent);
                        } else {
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Same flow, using the third label's text.
            case R.id.top_search_three://热门搜索三
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            intent = new Intent(getActivity(), SearchListActivity.class);
                            intent.putExtra("title", ToStrUtil.Method(topThree.getText()));
                            intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                            startActivity(intent);
                        } else {
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
            // Same flow, using the second label's text.
            case R.id.top_search_two://热门搜索二
                if (HttpUtils.isConnectInternet(getActivity()) == false) {
                    dialog_internet = new AlertDialog.Builder(getActivity()).create();
                    dialog_internet.show();
                    dialog_internet.getWindow().setContentView(R.layout.internet_dialog);
                    dialog_internet.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    dialog_internet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog_internet.getWindow().findViewById(R.id.dialog_exit)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog_internet.dismiss();
                                }
                            });
                    dialog_internet.getWindow().findViewById(R.id.dialog_sure)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                    startActivityForResult(intent, 88);
                                }
                            });
                } else {
                    if (HttpUtils.isConnectInternet(getActivity()) == true) {
                        if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2")
                                || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                            intent = new Intent(getActivity(), SearchListActivity.class);
                            intent.putExtra("title", ToStrUtil.Method(topTwo.getText()));
                            intent.putExtra("location", ToStrUtil.Method(addressName.getText()));
                            startActivity(intent);
                        } else {
                            dialog_login = new AlertDialog.Builder(getActivity()).create();
                            dialog_login.show();
                            dialog_login.getWindow().setContentView(R.layout.login_dialog);
                            dialog_login.getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            dialog_login.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog_login.getWindow().findViewById(R.id.dialog_exit)
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog_login.dismiss();
                                        }
                                    });
                            dialog_login.getWindow().findViewById(R.id.dialog_sure)
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(new Intent(getActivity(), LoginActivity.class));
                                            dialog_login.dismiss();
                                        }
                                    });
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                    }
                }
                break;
        }
    }

    /**
     * Request parameters for getPersonal; only the id is set, taken from the stored userId, which
     * is an empty string when none is stored.
     */
    public ParamBean getParam() {
        ParamBean paramBean = new ParamBean();
        paramBean.setId(PreferenceUtils.getPrefString(getActivity(), "userId", ""));//用户ID
        return paramBean;
    }

    /**
     * Sends the standard envelope with the user id and, on a "code" of "success", stores the
     * returned member state under "state". Network errors and cancels are ignored, so the old
     * state stays.
     */
    private void getPersonal() {//人员信息
        ZhuTiBean zhuTi = new ZhuTiBean();//主体
        zhuTi.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));//手机信息
        zhuTi.setAppInfo(EssentialUtils.getAppInfo(getActivity()));//版本信息
        zhuTi.setUserInfo(EssentialUtils.getUserInfo(getActivity()));//用户信息
        zhuTi.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));//定位信息
        zhuTi.setReqParams(getParam());//传递内容
        // fastjson serialises the envelope, including the nested ParamBean, into the JSON request
        // body.
        String json = JSON.toJSONString(zhuTi);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/userManage/v2.0.0/selectSelf.do?");
        // Sends the JSON string as the raw POST body rather than as form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        // The "obj" value is turned back into a string and parsed again as its own
                        // map before "state" is read.
                        Map<String, Object> map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                        PreferenceUtils.setPrefString(getActivity(), "state", ToStrUtil.Method(map1.get("state")));//会员状态
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Always asks for page 1 with 20 rows. If addressName reads "全国", the province is sent as an
     * empty string; any other text, such as a chosen region name, is sent as is.
     */
    public ParamBean getParam1() {
        ParamBean paramBean = new ParamBean();
        paramBean.setUserId(PreferenceUtils.getPrefString(getActivity(), "userId", ""));//用户ID
        paramBean.setPage("1");//当前页
        paramBean.setRows("20");//每页条数
        //省名称,“全国”显示为空，其它显示具体省份
        if (ToStrUtil.Method(addressName.getText()).equals("全国")) {//全国
            paramBean.setProvince("");
        } else {//具体省份
            paramBean.setProvince(ToStrUtil.Method(addressName.getText()));
        }
        return paramBean;
    }

    /**
     * Fetches the first tender page for the current region. On success it replaces both the list
     * and the homeDB cache; on error it falls back to whatever homeDB still holds.
     */
    private void getHome() {//首页列表数据（招标公告）
        ZhuTiBean zhuTi = new ZhuTiBean();//主体
        zhuTi.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));//手机信息
        zhuTi.setAppInfo(EssentialUtils.getAppInfo(getActivity()));//版本信息
        zhuTi.setUserInfo(EssentialUtils.getUserInfo(getActivity()));//用户信息
        zhuTi.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));//定位信息
        zhuTi.setReqParams(getParam1());//传递内容
        String json = JSON.toJSONString(zhuTi);
        // The envelope is built at call time, so the province reflects whatever addressName shows
        // when the request starts.
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/tender/v2.0.0/searchAppIndex.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    if (ToStrUtil.Method(map.get("code")).equals("success")) {
                        // The overlay is hidden here as well as in onFinished, so it disappears
                        // before the list is rebuilt.
                        loading.setVisibility(View.GONE);
                        String str = ToStrUtil.Method(map.get("obj"));
                        list1 = GjsonUtil.json2List(str);
                        // Adds the page to list2. The list shown on screen comes from data_list,
                        // which is rebuilt below.
                        list2.addAll(list1);
                        // The cache is emptied only once a successful response has arrived, so a
                        // failed request never wipes the last good page.
                        homeDB.delete_all();
                        data_list.clear();
                        for (int i = 0; i < list1.size(); i++) {
                            HomeHotBean homeBean = new HomeHotBean();
                            homeBean.setId(ToStrUtil.Method(list1.get(i).get("id")));//列表分页数据Id
                            homeBean.setTitle(ToStrUtil.Method(list1.get(i).get("title")));//标题
                            homeBean.setFbrq(ToStrUtil.Method(list1.get(i).get("fbrq")));//发布时间
                            // The server sends the province under "province"; it is stored in the
                            // same column 3 that the offline read maps to "area".
                            homeBean.setArea(ToStrUtil.Method(list1.get(i).get("province")));//省份
                            homeBean.setZbtype(ToStrUtil.Method(list1.get(i).get("zbtype")));//招标类型
                            homeBean.setIsCollection(ToStrUtil.Method(list1.get(i).get("isCollection")));//是否收藏
                            homeBean.setTopicId(ToStrUtil.Method(list1.get(i).get("topicId")));//主题ID
                            data_list.add(homeBean);
                            // Stores each row as it is converted, so after the loop homeDB holds
                            // exactly this page, up to the 20 rows asked for.
                            homeDB.replace(ToStrUtil.Method(list1.get(i).get("id")),//列表分页数据Id
                                    ToStrUtil.Method(list1.get(i).get("title")),//标题
                                    ToStrUtil.Method(list1.get(i).get("fbrq")),//发布时间
                                    ToStrUtil.Method(list1.get(i).get("province")),//省份
                                    ToStrUtil.Method(list1.get(i).get("zbtype")),//招标类型
                                    ToStrUtil.Method(list1.get(i).get("isCollection")),//是否收藏
                                    ToStrUtil.Method(list1.get(i).get("topicId")));//主题ID
                        }
                        // A new adapter is set over the refilled data_list and then told to
                        // redraw.
                        adapter = new HomeFragmentAdapter(getActivity(), data_list);
                        listView.setAdapter(adapter);
                        mRefreshLayout.setRefreshing(false);//刷新控件指示器
                        adapter.notifyDataSetChanged();
                    } else {
                        // If the server reports failure, its "msg" is shown as a toast and the
                        // current list and cache are left as they were.
                        loading.setVisibility(View.GONE);
                        ToastUtil.showToast(getActivity(), ToStrUtil.Method(map.get("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Rebuilds the list from homeDB. Because the cache is cleared only on success, this
            // shows the last successful page, or an empty list if the cache was cleared for a
            // reload.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                list2.clear();
                list5.clear();
                data_list.clear();
                mRefreshLayout.setRefreshing(false);//刷新控件指示器
                loading.setVisibility(View.GONE);
                // Reads columns 0 to 6 in the same order getHome writes them with replace.
                c = homeDB.getAll();
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    for (int i = 0; i < c.getCount(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("id", c.getString(0));//列表分页数据Id
                        map.put("title", c.getString(1));//标题
                        map.put("fbrq", c.getString(2));//发布时间
                        map.put("province", c.getString(3));//省份
                        map.put("zbtype", c.getString(4));//招标类型
                        map.put("isCollection", c.getString(5));//是否收藏
                        map.put("topicId", c.getString(6));//主题ID
                        list5.add(map);
                        c.moveToNext();//下一个数据
                    }
                }
                for (int i = 0; i < list5.size(); i++) {
                    HomeHotBean homeBean = new HomeHotBean();
                    homeBean.setId(ToStrUtil.Method(list5.get(i).get("id")));//列表分页数据Id
                    homeBean.setTitle(ToStrUtil.Method(list5.get(i).get("title")));//标题
                    homeBean.setFbrq(ToStrUtil.Method(list5.get(i).get("fbrq")));//发布时间
                    homeBean.setArea(ToStrUtil.Method(list5.get(i).get("province")));//省份
                    homeBean.setZbtype(ToStrUtil.Method(list5.get(i).get("zbtype")));//招标类型
                    homeBean.setIsCollection(ToStrUtil.Method(list5.get(i).get("isCollection")));//是否收藏
                    homeBean.setTopicId(ToStrUtil.Method(list5.get(i).get("topicId")));//主题ID
                    data_list.add(homeBean);
                }
                adapter = new HomeFragmentAdapter(getActivity(), data_list);
                listView.setAdapter(adapter);
                mRefreshLayout.setRefreshing(false);//刷新控件指示器
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Hides the overlay; onFinished also does this and stops the spinner.
                loading.setVisibility(View.GONE);
            }

            // Runs after success, error or cancel, so the overlay and spinner are always reset,
            // whatever the outcome.
            @Override
            public void onFinished() {
                loading.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);//刷新控件指示器
            }
        });
    }


    /**
     * The only parameter the hot-search request sends is the fixed code "rs" in father_base_code.
     */
    public ParamBean getParam2() {
        ParamBean paramBean = new ParamBean();
        paramBean.setFather_base_code("rs");//行业类型
        return paramBean;
    }

    /**
     * Fetches the hot searches. On success it fills the four labels and replaces the stored row in
     * homeHotDB; errors leave the current labels and row unchanged.
     */
    private void getGuanjianzi() {//热门搜索
        ZhuTiBean zhuTi = new ZhuTiBean();//主体
        zhuTi.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));//手机信息
        zhuTi.setAppInfo(EssentialUtils.getAppInfo(getActivity()));//版本信息
        zhuTi.setUserInfo(EssentialUtils.getUserInfo(getActivity()));//用户信息
        zhuTi.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));//定位信息
        zhuTi.setReqParams(getParam2());//传递内容
        String json = JSON.toJSONString(zhuTi);
        RequestParams params = new RequestParams("https://bids.example/api-web/app/server/basedata/v2.0.0/findHotSearch.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                Log.i("---------->", result);
                try {
                    Map<String, Object> map = GjsonUtil.toMap(result);
                    // This endpoint signals success with "success" equal to "true".
                    if (ToStrUtil.Method(map.get("success")).equals("true")) {
                        String str = ToStrUtil.Method(map.get("obj"));
                        list3 = GjsonUtil.json2List(str);
                        // Clears the table before writing, so only the newest set of four is kept.
                        homeHotDB.delete_all();//只保留最新一组
                        // Pads one to three entries with empty maps so that indices 0 to 3 exist.
                        // For example, two names become four entries, and labels 3 and 4 get
                        // whatever ToStrUtil.Method returns for a missing "name". An empty list is
                        // not padded and skips the loop.
                        while (!list3.isEmpty() && list3.size() < 4) {
                            list3.add(new HashMap<String, Object>());//不足四个时补空
                        }
                        // The loop body reads only indices 0 to 3, so the labels and stored row
                        // come out the same however many entries there are; entries past the
                        // fourth are never shown.
                        for (int i = 0; i < list3.size(); i++) {
                            topOne.setText(ToStrUtil.Method(list3.get(0).get("name")));
                            topTwo.setText(ToStrUtil.Method(list3.get(1).get("name")));
                            topThree.setText(ToStrUtil.Method(list3.get(2).get("name")));
                            topFour.setText(ToStrUtil.Method(list3.get(3).get("name")));
                            homeHotDB.replace(ToStrUtil.Method(list3.get(0).get("name")),
                                    ToStrUtil.Method(list3.get(1).get("name")),
                                    ToStrUtil.Method(list3.get(2).get("name")),
                                    ToStrUtil.Method(list3.get(3).get("name")));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are silent; the labels keep their previous text.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Handles two returns: a region picked in ProvinceChooseActivity, and a return from system
     * settings opened by the no-network dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 1 is the picker's own success value, and it comes with the chosen region
        // under the "name" extra.
        if (resultCode == 1 && requestCode == REQUESTCODE) {
            String str = data.getStringExtra("name");
            // Saved as the manual address, so it takes precedence over the located address the
            // next time the fragment starts.
            PreferenceUtils.setPrefString(getActivity(), "Address", str);//保存选择的地址

            if (str.equals("全国")) {
                addressName.setText("全国");
            } else {
                addressName.setText(str);
            }
            //定位数据
            PreferenceUtils.setPrefString(getActivity(), "locationAddress", ToStrUtil.Method(addressName.getText()));
            // Clears the old page and shows the overlay before fetching, since getParam1 now reads
            // the new region from addressName.
            list2.clear();
            data_list.clear();
            loading.setVisibility(View.VISIBLE);
            getHome();
        }
        // This switch does not check resultCode, so code 88 reloads on every return from settings,
        // whatever the result.
        switch (requestCode) {
            case 88://无网点确定网络设置
                // Uses the same region precedence as onActivityCreated and writes the outcome to
                // locationAddress, so the two preferences agree.
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "Address", "")).equals("")) {
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "locationAddress", "")).equals("")) {
                        addressName.setText("全国");
                        PreferenceUtils.setPrefString(getActivity(), "locationAddress", ToStrUtil.Method(addressName.getText()));
                    } else {
                        addressName.setText(ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "locationAddress", "")));
                        PreferenceUtils.setPrefString(getActivity(), "locationAddress", ToStrUtil.Method(addressName.getText()));
                    }
                } else {
                    addressName.setText(ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "Address", "")));
                    PreferenceUtils.setPrefString(getActivity(), "locationAddress", ToStrUtil.Method(addressName.getText()));
                }
                dialog_internet.dismiss();
                // Empties the lists and the list cache, then fetches both sections. If the list
                // request then fails, onError finds an empty table and the list stays empty.
                list1.clear();
                list2.clear();
                data_list.clear();
                homeDB.delete_all();
                getHome();
                getGuanjianzi();
                break;
            case 99://确定(取消)通知
                dialog_tongzhi.dismiss();
                break;
        }
    }
}
