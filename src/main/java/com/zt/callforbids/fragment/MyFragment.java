/*
 * Runs the personal-center tab: it inflates its layout once and sends each entry tap to a screen
 * or to LoginActivity, based on the stored loginType preference. It also fills the header (avatar,
 * nickname, VIP line, title text, update dot) from server replies. All four requests follow one
 * pattern: a ZhuTiBean carrying device, app, user and area info, plus an optional ParamBean, is
 * serialized to JSON and POSTed with xUtils. The callback turns the reply into a Map and writes to
 * the views. Session state is shared with the rest of the app through PreferenceUtils keys such as
 * loginType, userId and orderId. Views must be looked up in init() before any reply arrives.
 */
package com.zt.callforbids.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zt.callforbids.MyApplication;
import com.zt.callforbids.R;
import com.zt.callforbids.activity.ContactMyActivity;
import com.zt.callforbids.activity.LoginActivity;
import com.zt.callforbids.activity.MyAttentionActivity;
import com.zt.callforbids.activity.MyFootprintActivity;
import com.zt.callforbids.activity.PersonDataActivity;
import com.zt.callforbids.activity.SetActivity;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.RoundImageView;
import com.zt.callforbids.vip.VipActivity;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人中心的Fragment
 */

public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view kept across onCreateView calls, so the layout is inflated once per fragment
     * instance and init() and every callback read child views from it.
     */
    private View view;

    private RoundImageView roundImageView; //个人中心头像
    private TextView myPhone; //个人中心电话
    private TextView myHead; //个人中心昵称
    /**
     * Header container. onResume and getPersonal make it clickable only in the signed-out state,
     * so a tap leads to login.
     */
    private RelativeLayout headOne;

    //更改头像
    private static final int REQUESTCODE = 1;
    /**
     * Set from the "phone" field of the profile reply in getPersonal.
     */
    private String phone;

    private ImageView phoneTishi;

    /**
     * Shared loader instance. Every displayImage call here passes options, which onActivityCreated
     * builds before onResume can run.
     */
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private String head;
    private String name;
    /**
     * Written by both the profile and the title callbacks, so it holds whichever "obj" string was
     * parsed last.
     */
    private String data;
    private TextView mBiaoti;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment on the back stack can get onCreateView again after its view was destroyed;
        // the cached view is reused instead of inflated anew.
        if (view == null) {
            view = inflater.inflate(R.layout.my_fragment, container, false);
        }
        // The reused view may still be attached to its old container. Detaching it lets the caller
        // add it again without the "child already has a parent" IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first, because the network callbacks started below write into the views that
        // init() looks up.
        init();
        MyApplication.initImageLoader();
        // The my_qs image is shown while loading, on failure and for an empty URI. The signed-out
        // paths depend on the empty-URI case: they pass "" to reset the avatar to this
        // placeholder. RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.my_qs) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.my_qs)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.my_qs) //设置图片加载/解码过程中错误时候显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .build();//创建配置过得DisplayImageOption对象

        // Registered each time the activity is created for this view, and unregistered in
        // onDestroyView, so each view lifetime holds exactly one registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gengxin.broadcast");
        reciver = new MyBroadcastReciver();
        getActivity().registerReceiver(reciver, filter);

        //获取orderId
        if (!ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "orderId", "")).equals("")) {
            //支付查询
            getPayType();
        }
        //版本比较
        getGenxin();
    }

    /**
     * Red-dot indicator that getGenxin shows or hides after comparing version strings.
     */
    private ImageView hongdian;

    /**
     * 初始化view的方法
     */
    private void init() {
        // Every tappable entry routes to this fragment's onClick, which dispatches on the view id.
        view.findViewById(R.id.my_fragment_information).setOnClickListener(this);
        view.findViewById(R.id.my_fragment_footprint).setOnClickListener(this);
        view.findViewById(R.id.my_fragment_attention).setOnClickListener(this);
        view.findViewById(R.id.my_fragment_service).setOnClickListener(this);
        view.findViewById(R.id.my_fragment_set).setOnClickListener(this);
        // References to the two header views are kept because onResume and getPersonal toggle
        // their clickability with the login state.
        headOne = view.findViewById(R.id.my_fragment_head_one);
        headOne.setOnClickListener(this);
        myHead = view.findViewById(R.id.my_fragment_login);
        myHead.setOnClickListener(this);
        view.findViewById(R.id.my_fragment_members).setOnClickListener(this);
        hongdian = view.findViewById(R.id.tab_my_number);
        mBiaoti = view.findViewById(R.id.my_fragment_biaoti);

        roundImageView = view.findViewById(R.id.my_fragment_head);

        myPhone = view.findViewById(R.id.my_fragment_phone);
        phoneTishi = view.findViewById(R.id.my_fragment_phone_tishi);
    }

    @Override
    public void onClick(View view) {
        // Most entries need a connection and a loginType of "1", "2" or "3"; any other value,
        // including the empty default, sends the user to LoginActivity. The settings entry skips
        // the connection check.
        switch (view.getId()) {
            case R.id.my_fragment_information: //个人信息
                if (HttpUtils.isConnectInternet(getActivity())) {
                    // Started for a result so that onActivityResult can apply an edited avatar and
                    // nickname without a new request.
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                        // 跳到个人信息界面
                        startActivityForResult(new Intent(getActivity(), PersonDataActivity.class), REQUESTCODE);
                    } else {
                        //跳到登录界面
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    // Shown when the device reports no connection; the tap does nothing else.
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
                break;
            case R.id.my_fragment_footprint: //浏览足迹
                if (HttpUtils.isConnectInternet(getActivity())) {
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                        startActivity(new Intent(getActivity(), MyFootprintActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
                break;
            // The avatar and nickname always open login. Once signed in with loginType "1" or "3",
            // onResume makes them unclickable, so these cases then no longer fire.
            case R.id.my_fragment_head_one: //头像
                //跳到登录界面
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.my_fragment_login: //昵称
                //跳到登录界面
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.my_fragment_attention: //我的关注
                if (HttpUtils.isConnectInternet(getActivity())) {
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                        startActivity(new Intent(getActivity(), MyAttentionActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
                break;
            case R.id.my_fragment_set: //设置
                // Needs no connection, only a login type of "1", "2" or "3".
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                    startActivity(new Intent(getActivity(), SetActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.my_fragment_members: //会员
                if (HttpUtils.isConnectInternet(getActivity())) {
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                        startActivity(new Intent(getActivity(), VipActivity.class));
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (!HttpUtils.isConnectInternet(getActivity())) {
                    ToastUtil.showToast(getActivity(), "当前网络不可用，请检查您的网络");
                } else {
                    ToastUtil.showToast(getActivity(), "服务器异常，请稍后再试");
                }
                break;
            case R.id.my_fragment_service: //服务合同
                if (HttpUtils.isConnectInternet(getActivity())) {
                    if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("2") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                        // The stored userId is appended as the query value. With no stored id the
                        // URL ends in an empty "userId=".
                        Intent intent = new Intent(getActivity(), ContactMyActivity.class);
                        intent.putExtra("title", "联系我们");
                        intent.putExtra("type", "1");
                        intent.putExtra("url", "https://bids.example/api-web/app/server/opinion/v2.0.0/getContractInfo.do?userId=" + ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "userId", "")));
                        startActivity(intent);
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
     * Handles only requestCode REQUESTCODE with resultCode 2. RESULT_OK (-1) and RESULT_CANCELED
     * (0) are ignored. With resultCode 2 the returned Intent is read directly, so it must not be
     * null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) { //更改头像
            switch (requestCode) {
                case REQUESTCODE:
                    head = data.getStringExtra("head");
                    name = data.getStringExtra("name");

                    //设置头像
                    mImageLoader.displayImage("https://bids.example/api-web" + head, roundImageView, options);
                    //昵称
                    myHead.setText(name);

                    break;
            }
        }
    }

    /**
     * With show/hide transactions onResume does not fire, so the profile, title and pending-order
     * refresh run here when the tab is shown again. Only loginType "1" or "3" triggers it. The
     * activity check covers calls made while detached.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() != null) {
            if (!hidden) {
                Log.i("-------->", "aaa");
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1") || ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                    //表彰信息
                    getMyFragmentType();
                    //个人信息获取
                    getPersonal();

                    //获取orderId
                    if (!ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "orderId", "")).equals("")) {
                        //支付查询
                        getPayType();
                    }
                }
            }
        }
    }

    /**
     * Puts the header into the signed-in or signed-out state on every resume. When offline it only
     * shows a toast, and the views keep their earlier content.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i("-------->", "aaa");
        if (HttpUtils.isConnectInternet(getActivity())) {
            // For loginType "1", the VIP line is shown and the header is locked against login taps
            // before the profile request fills it in.
            if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("1")) {
                myPhone.setVisibility(View.VISIBLE);
                myHead.setClickable(false);
                headOne.setClickable(false);
                //个人信息获取
                getPersonal();
                //表彰信息
                getMyFragmentType();
            } else if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "loginType", "")).equals("3")) {
                // The bangdingType check picks between two arms that apply the same view changes
                // and request.
                if (ToStrUtil.Method(PreferenceUtils.getPrefString(getActivity(), "bangdingType", "")).equals("")) {
                    myPhone.setVisibility(View.VISIBLE);
                    myHead.setClickable(false);
                    headOne.setClickable(false);
                    //个人信息获取
                    getPersonal();
                } else {
                    myPhone.setVisibility(View.VISIBLE);
                    myHead.setClickable(false);
                    headOne.setClickable(false);
                    //个人信息获取
                    getPersonal();
                }
                //表彰信息
                getMyFragmentType();
            } else {
                // Signed-out state, also applied to loginType "2": the header is clickable again,
                // the avatar falls back to the empty-URI placeholder, and the phone line and hint
                // are hidden. The title is still requested.
                myHead.setClickable(true);
                headOne.setClickable(true);
                mImageLoader.displayImage("", roundImageView, options);
                myHead.setText("点击登录/注册");
                myPhone.setVisibility(View.GONE);
                phoneTishi.setVisibility(View.GONE);
                //表彰信息
                getMyFragmentType();
            }
        } else if (!HttpUtils.isConnectInternet(getActivity())) {
            ToastUtil.showToast(getActivity(), "网络异常，请检查您的网络");
        }
    }

    /*******    个人信息获取    *********/
    public ParamBean getParam() {
        // The only request parameter is the stored userId, or "" when none is stored.
        ParamBean p = new ParamBean();
        p.setId(PreferenceUtils.getPrefString(getActivity(), "userId", ""));
        return p;
    }

    /**
     * Loads the signed-in user's profile. An empty "obj" in a success reply ends the local
     * session; otherwise it fills avatar, nickname, phone hint and VIP line.
     */
    private void getPersonal() {
        ZhuTiBean info = new ZhuTiBean();
        info.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        info.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        info.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        info.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        info.setReqParams(getParam());
        // The whole ZhuTiBean is serialized with fastjson and sent as the JSON body of the POST.
        String bodyJson = JSON.toJSONString(info);
        String url = "https://bids.example/api-web/app/server/userManage/v2.0.0/selectSelf.do?";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(bodyJson);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("---------->", s);
                try {
                    // A reply that GjsonUtil cannot parse throws JSONException, which is caught
                    // and printed, leaving the views unchanged.
                    Map map = GjsonUtil.toMap(s);
                    String response = ToStrUtil.Method(map.get("code"));
                    if (response.equals("success")) {
                        //存储个人数据
                        PreferenceUtils.setPrefString(getActivity(), "mydata", s);
                        data = ToStrUtil.Method(map.get("obj"));
                        // A success reply with an empty obj is treated as no user for this id.
                        // Every session key is blanked, a broadcast goes out, and the header is
                        // reset exactly as in onResume's signed-out branch.
                        if (data.equals("")) {
                            PreferenceUtils.setPrefString(getActivity(), "userId", "");
                            PreferenceUtils.setPrefString(getActivity(), "password", "");
                            PreferenceUtils.setPrefString(getActivity(), "loginType", "");
                            PreferenceUtils.setPrefString(getActivity(), "uid", "");
                            PreferenceUtils.setPrefString(getActivity(), "head", "");
                            PreferenceUtils.setPrefString(getActivity(), "name", "");
                            PreferenceUtils.setPrefString(getActivity(), "headPhoto", "");
                            PreferenceUtils.setPrefString(getActivity(), "userName", "");
                            PreferenceUtils.setPrefString(getActivity(), "location", "");
                            PreferenceUtils.setPrefString(getActivity(), "ruleId", "");
                            PreferenceUtils.setPrefString(getActivity(), "actualenddate", "");
                            PreferenceUtils.setPrefString(getActivity(), "state", "");
                            PreferenceUtils.setPrefString(getActivity(), "money", "");
                            PreferenceUtils.setPrefString(getActivity(), "payTime", "");
                            PreferenceUtils.setPrefString(getActivity(), "payWay", "");
                            PreferenceUtils.setPrefString(getActivity(), "phone", "");
                            PreferenceUtils.setPrefString(getActivity(), "address", "");
                            PreferenceUtils.setPrefString(getActivity(), "type", "");
                            PreferenceUtils.setPrefString(getActivity(), "locationAddress", "");

                            // Sends the action com.receiver.broadcast so that any receiver
                            // registered for it can react to the cleared session.
                            Intent intent = new Intent();
                            intent.setAction("com.receiver.broadcast");
                            getActivity().sendBroadcast(intent);

                            myHead.setClickable(true);
                            headOne.setClickable(true);
                            mImageLoader.displayImage("", roundImageView, options);
                            myHead.setText("点击登录/注册");
                            myPhone.setVisibility(View.GONE);
                            phoneTishi.setVisibility(View.GONE);
                        } else {
                            Map map1 = GjsonUtil.toMap(data);
                            //设置头像
                            if (ToStrUtil.Method(map1.get("img")).startsWith("http")){
                                mImageLoader.displayImage(ToStrUtil.Method(map1.get("img")), roundImageView, options);
                            }else{
                                if(!ToStrUtil.Method(map1.get("img")).isEmpty()){
                                    mImageLoader.displayImage("https://bids.example/api-web"+ToStrUtil.Method(map1.get("img")), roundImageView, options);
                                }
                            }
                            //电话
                            phone = ToStrUtil.Method(map1.get("phone"));
                            // The hint next to the phone line appears only when the profile has no
                            // phone number.
                            if (ToStrUtil.Method(map1.get("phone")).equals("")) {
                                phoneTishi.setVisibility(View.VISIBLE);
                            } else {
                                phoneTishi.setVisibility(View.GONE);
                            }
                            //昵称
                            myHead.setText(ToStrUtil.Method(map1.get("username")));
                            // State "0" shows the expiry as the first ten characters of
                            // actualenddate, which for a value like yyyy-MM-dd HH:mm:ss is the
                            // date part. A value under ten characters throws
                            // StringIndexOutOfBoundsException, which the JSONException catch does
                            // not cover. States other than "0" and "1" leave the VIP line
                            // unchanged.
                            if (ToStrUtil.Method(map1.get("state")).equals("0")) {
                                String time = ToStrUtil.Method(map1.get("actualenddate")).substring(0, 10);
                                myPhone.setText("VIP用户有效期至：" + time);
                            } else if (ToStrUtil.Method(map1.get("state")).equals("1")) {
                                myPhone.setText("普通用户");
                            }

                            //表彰信息
                            getMyFragmentType();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failed or cancelled requests change nothing, so the header keeps what it last
            // showed.
            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }


    /*******   表彰信息    *********/
    public ParamBean getParam1() {
        // Same single parameter as getParam: the stored userId.
        ParamBean p = new ParamBean();
        p.setId(PreferenceUtils.getPrefString(getActivity(), "userId", ""));
        return p;
    }

    /**
     * Fetches the title text and puts the reply's "obj" into mBiaoti, also overwriting the shared
     * data field. It is reached from onResume, onHiddenChanged, getPersonal and getPayType, so one
     * resume can request it twice.
     */
    private void getMyFragmentType() {
        ZhuTiBean info = new ZhuTiBean();
        info.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        info.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        info.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        info.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        info.setReqParams(getParam1());
        String bodyJson = JSON.toJSONString(info);
        String url = "https://bids.example/api-web/app/server/userManage/v2.0.0/getTydays.do?";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(bodyJson);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("---------->", s);
                try {
                    Map map = GjsonUtil.toMap(s);
                    String response = ToStrUtil.Method(map.get("code"));
                    if (response.equals("success")) {
                        data = ToStrUtil.Method(map.get("obj"));
                        mBiaoti.setText(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 比较版本
     */
    private String versionName;

    /**
     * Sends no reqParams, so the body holds only the device, app, user and area info.
     */
    private void getGenxin() {
        ZhuTiBean info = new ZhuTiBean();
        info.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        info.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        info.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        info.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        String bodyJson = JSON.toJSONString(info);
        final RequestParams params = new RequestParams("https://bids.example/api-web/app/server/version/getAppVersion.do?");
        params.setAsJsonContent(true);
        params.setBodyContent(bodyJson);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("response----------->", s);
                try {
                    Map map = GjsonUtil.toMap(s);
                    String response = ToStrUtil.Method(map.get("code"));
                    if (response.equals("success")) {
                        Map map1 = GjsonUtil.toMap(ToStrUtil.Method(map.get("obj")));
                        versionName = ToStrUtil.Method(map1.get("appVersion"));
                        // Both versions are padded by ipPad, stripped of dots and compared as
                        // integers. Example: server "2.0.0" becomes "02.00.00", which is 20000,
                        // and stored "1.10.0" becomes "01.10.00", which is 11000. 20000 > 11000,
                        // so the dot may show; without padding, "200" < "1100" would give the
                        // wrong answer. An empty or non-numeric VersionName makes Integer.valueOf
                        // throw NumberFormatException, which this catch does not handle.
                        if (Integer.valueOf(ipPad(versionName).replaceAll("\\.", "")) > Integer.valueOf(ipPad(PreferenceUtils.getPrefString(getActivity(), "VersionName", "")).replaceAll("\\.", ""))) {
                            // Even when the server version is newer, the dot appears only for a
                            // fixed set of exact, case-sensitive Build.BRAND values; every other
                            // brand hides it.
                            String brand = android.os.Build.BRAND;
                            // 华为
                            if (brand.equals("HUAWEI") || brand.equals("HONOR")) {
                                hongdian.setVisibility(View.VISIBLE);
                                // 小米
                            } else if (brand.equals("Xiaomi") || brand.equals("xiaomi") || brand.equals("hongmi") || brand.equals("Hongmi")) {
                                hongdian.setVisibility(View.VISIBLE);
                                // oppo
                            } else if (brand.equals("OPPO")) {
                                hongdian.setVisibility(View.VISIBLE);
                                //vivo
                            } else if (brand.equals("vivo")) {
                                hongdian.setVisibility(View.VISIBLE);
                            } else {
                                hongdian.setVisibility(View.GONE);
                            }
                        } else {
                            // An equal or older server version hides the dot.
                            hongdian.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Pads every single-digit component to two digits in three passes: first component, middle
     * components, last component. Example: "1.2.3" becomes "01.02.03", and "1.10.0" becomes
     * "01.10.00". Two-digit components are left as they are.
     */
    public static String ipPad(String ip) {
        String rs = ip.replaceAll("^(\\d)[.]", "0$1.");
        rs = rs.replaceAll("[.](\\d)[.]", ".0$1.");
        rs = rs.replaceAll("[.](\\d)$", ".0$1");
        return rs;
    }

    /*********    支付结果查询    *********/
    public ParamBean getParam2() {
        // Sends both the stored userId and the pending orderId, which is set as this bean's id.
        ParamBean p = new ParamBean();
        p.setUserId(PreferenceUtils.getPrefString(getActivity(), "userId", ""));
        p.setId(PreferenceUtils.getPrefString(getActivity(), "orderId", ""));
        return p;
    }

    /**
     * Checks the order whose id is stored in "orderId". Unlike the other requests, it does not
     * test "code". When obj.orderState is "true", it clears orderId so later calls skip the check,
     * stores state "0" and shows the endTime string without trimming it.
     */
    private void getPayType() {
        ZhuTiBean info = new ZhuTiBean();
        info.setPhoneInfo(EssentialUtils.getDeviceInfo(getActivity()));
        info.setAppInfo(EssentialUtils.getAppInfo(getActivity()));
        info.setUserInfo(EssentialUtils.getUserInfo(getActivity()));
        info.setPhoneArea(EssentialUtils.getUserAddressInfo(getActivity()));
        info.setReqParams(getParam2());
        String bodyJson = JSON.toJSONString(info);
        String url = "https://bids.example/api-web/app/server/order/v2.0.0/checkOrder.do?";
        final RequestParams requestParams = new RequestParams(url);
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(bodyJson);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("------>", s);
                try {
                    Map map = GjsonUtil.toMap(s);
                    String obj = ToStrUtil.Method(map.get("obj"));
                    Map map1 = GjsonUtil.toMap(obj);
                    if (ToStrUtil.Method(map1.get("orderState")).equals("true")) {
                        // Clearing the id makes the orderId checks in onActivityCreated and
                        // onHiddenChanged skip this request from then on.
                        PreferenceUtils.setPrefString(getActivity(), "orderId", "");
                        PreferenceUtils.setPrefString(getActivity(), "state", "0");
                        String time = ToStrUtil.Method(map1.get("endTime"));
                        myPhone.setText("VIP用户有效期至：" + time);
                        //表彰信息
                        getMyFragmentType();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away; the next onActivityCreated for a new view
        // registers a fresh receiver.
        getActivity().unregisterReceiver(reciver);
        super.onDestroyView();
    }

    /**
     * Created and registered in onActivityCreated, and unregistered in onDestroyView.
     */
    private MyBroadcastReciver reciver;

    /**
     * Receives only the com.gengxin.broadcast action, per the filter built in onActivityCreated.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gengxin.broadcast")) {
            }
        }
    }
}
