/*
 * Lets the user build and submit a new tender subscription, either by keyword or by industry,
 * limited to chosen areas and a tender type. onCreate parses the industry list passed in the
 * intent, init reads the cached area list from preferences and wires up the form, and three bottom
 * popups fill in the type, industry and area fields. Submitting checks the form, posts it to the
 * insert endpoint and, on success, posts a refresh using the ids the server echoed back, sends a
 * broadcast, closes the screen and posts an action log. The subscribetype field, "0" for keyword
 * and "1" for industry, picks both the validation branch and how the request parameters are
 * filled.
 */
package com.zt.callforbids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;
import com.zt.callforbids.R;
import com.zt.callforbids.adapter.AreaPopuAdapter;
import com.zt.callforbids.adapter.CityPopuAdapter;
import com.zt.callforbids.bean.AreaBean;
import com.zt.callforbids.bean.CityBean;
import com.zt.callforbids.bean.ParamBean;
import com.zt.callforbids.bean.ZhuTiBean;
import com.zt.callforbids.utils.EssentialUtils;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemBarTintManager;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;
import com.zt.callforbids.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * One screen that owns its form state in fields: popups write their selections into the diqu,
 * hangyes and leixing text views and the code field, and the request builders read them back from
 * there when submitting.
 */
public class AddSubscriptionActivity extends Activity implements View.OnClickListener {
    private RadioGroup radioGroup;
    private RadioButton keywordBtn, industryBtn;
    /**
     * Held so the anonymous listeners and callbacks can pass a Context without qualifying the
     * outer class.
     */
    private Context context = this;
    private TextView diqu;
    private TextView leixing;
    private LinearLayout ll_popup,ll_popup1,ll_popup2;
    /**
     * Created once in onCreate; onClick shows them, so a click before onCreate finishes would find
     * them null.
     */
    private PopupWindow pop = null,pop1 = null,pop2 = null;
    private RelativeLayout keyword, hangye;
    private Intent intent;
    private String fenleiResponse;
    /**
     * Filled from the insert response's obj and read only by getParam1, so they must be assigned
     * before getSubscriptionPush runs.
     */
    private String uid,subid,area,zblx,word;
    private TextView hangyes;
    private ClearEditText editText;
    /**
     * Either "0" (keyword mode) or "1" (industry mode); set in init and changed only by the radio
     * group listener.
     */
    private String subscribetype;
    private View parentView;
    /**
     * Comma-joined base codes of the checked industries, built by the showpop1 confirm handler and
     * sent as the keyword in industry mode.
     */
    private String code;
    private LinearLayout loading;
    /**
     * Sort number sent with a new subscription; derived from the sortNum extra in onCreate, or
     * 1000 when that extra is absent or empty.
     */
    private int number;
    /**
     * Area choices backing CityPopuAdapter; each bean's check flag is read back when the area
     * popup is confirmed.
     */
    private List<CityBean> list2 = new ArrayList<>();
    /**
     * Raw category maps parsed from the fenleiResponse extra; list4 is built from it.
     */
    private List<Map<String,Object>> list3 = new ArrayList<Map<String,Object>>();
    /**
     * Raw area maps parsed from the cached area preference; list2 is built from it.
     */
    private List<Map<String,Object>> list= new ArrayList<Map<String,Object>>();
    /**
     * Industry choices backing AreaPopuAdapter; the industry popup reads the type flag of these
     * same objects to find the checked ones.
     */
    private List<AreaBean> list4= new ArrayList<AreaBean>();
    // 省份适配器
    private CityPopuAdapter cityPopuAdapter;
    // 行业适配器
    private AreaPopuAdapter areaPopuAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The translucent status bar flag exists only from KitKat on, so the tint manager colours
        // the bar only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4版本及以上
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.red);//通知栏所需颜色
        }
        // Kept in parentView because every popup is shown anchored to this root view.
        parentView = getLayoutInflater().inflate(R.layout.activity_addsubscription, null);
        setContentView(parentView);
        // init runs before the popups are built, because showpop2 hands list2, which init fills,
        // to its adapter.
        init();
        intent = getIntent();
        fenleiResponse = ToStrUtil.Method(intent.getStringExtra("fenleiResponse"));
        // Parses sortNum as a double and subtracts one, e.g. "5" gives 5.0 - 1 = 4 and "3.0" gives
        // 2.
        if (ToStrUtil.Method(intent.getStringExtra("sortNum"))!=null&&!ToStrUtil.Method(intent.getStringExtra("sortNum")).equals("") ) {
            number = ((int) (Double.valueOf(ToStrUtil.Method(intent.getStringExtra("sortNum"))) - 1));
        }else{
            number = 1000;
        }
        try {
            //将给定的json串转换成Map
            Map successMap = GjsonUtil.toMap(fenleiResponse);
            // The category response counts as valid only when its code entry equals "success";
            // otherwise list4 stays empty and the industry popup lists nothing.
            if (ToStrUtil.Method(successMap.get("code")).equals("success")) {
                //返回obj对应的数据
                list3 = GjsonUtil.json2List(ToStrUtil.Method(successMap.get("obj")));
                // Only indexes 1 through size-2 are taken, so the first and last categories are
                // never offered; with 10 entries, indexes 1 to 8 are read.
                for (int i=1;i<list3.size()-1;i++){
                    // The two categories named here are also left out, by matching their exact
                    // names.
                    if (!ToStrUtil.Method(list3.get(i).get("name")).equals("服装家电")&&!ToStrUtil.Method(list3.get(i).get("name")).equals("办公文教")){
                        AreaBean bean = new AreaBean();
                        bean.setName(ToStrUtil.Method(list3.get(i).get("name")));
                        bean.setCode(ToStrUtil.Method(list3.get(i).get("base_code")));
                        // Every industry starts unchecked; the type flag is what the industry
                        // popup's confirm handler treats as selected.
                        bean.setType(false);
                        list4.add(bean);
                    }
                }
                showpop1();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showpop();
        showpop1();
        showpop2();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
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
     * Looks up the form views, starts in keyword mode and builds the area choices from the cached
     * "area" preference.
     */
    private void init() {
        loading = (LinearLayout) findViewById(R.id.loading);
        radioGroup = (RadioGroup) findViewById(R.id.subscription_fragment_group);
        keywordBtn = (RadioButton) findViewById(R.id.subscription_fragment_guanjianzi);
        industryBtn = (RadioButton) findViewById(R.id.subscription_fragment_anhangye);
        keyword = (RelativeLayout) findViewById(R.id.subscription_fragment_guanjianzi_gone);
        keyword.setOnClickListener(this);
        // The initial styling and visibility repeat the keyword branch of the radio listener,
        // because that listener fires only when the checked button changes.
        keyword.setVisibility(View.VISIBLE);
        keywordBtn.setBackgroundResource(R.drawable.shape_dingyue_red_one);
        industryBtn.setBackgroundResource(R.drawable.shape_dingyue_gray);
        keywordBtn.setTextColor(getResources().getColor(R.color.white));
        industryBtn.setTextColor(getResources().getColor(R.color.black));
        hangye = (RelativeLayout) findViewById(R.id.subscription_fragment_hangye);
        hangye.setOnClickListener(this);
        findViewById(R.id.subscription_fragment_diqu_gone).setOnClickListener(this);
        findViewById(R.id.subscription_fragment_type).setOnClickListener(this);
        findViewById(R.id.subscription_fragment_back).setOnClickListener(this);
        findViewById(R.id.addsubscription_submit).setOnClickListener(this);
        diqu = (TextView) findViewById(R.id.subscription_fragment_diqu_et);
        leixing = (TextView) findViewById(R.id.subscription_fragment_choosetype);
        hangyes = (TextView) findViewById(R.id.subscription_fragment_choosehangye);
        editText = (ClearEditText) findViewById(R.id.subscription_fragment_guanjianzi_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length()>10){
                    editText.setText(s.toString().substring(0,10));
                    editText.setSelection(10);
                    ToastUtil.showToast(AddSubscriptionActivity.this,"关键词不得超过10个字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        subscribetype = "0";
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keyword mode shows the keyword input and hides the industry row; industry mode
                // does the reverse. subscribetype follows, so submit checks and request building
                // change with it.
                if (keywordBtn.isChecked()) {
                    keywordBtn.setBackgroundResource(R.drawable.shape_dingyue_red_one);
                    industryBtn.setBackgroundResource(R.drawable.shape_dingyue_gray);
                    keywordBtn.setTextColor(getResources().getColor(R.color.white));
                    industryBtn.setTextColor(getResources().getColor(R.color.black));
                    keyword.setVisibility(View.VISIBLE);
                    hangye.setVisibility(View.GONE);
                    subscribetype = "0";
                } else {
                    keywordBtn.setBackgroundResource(R.drawable.shape_dingyue_gray_one);
                    industryBtn.setBackgroundResource(R.drawable.shape_dingyue_red);
                    keywordBtn.setTextColor(getResources().getColor(R.color.black));
                    industryBtn.setTextColor(getResources().getColor(R.color.white));
                    keyword.setVisibility(View.GONE);
                    hangye.setVisibility(View.VISIBLE);
                    subscribetype = "1";
                }
            }
        });

        // With no cached area data, list2 stays empty and the area popup shows no choices.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(this, "area", "")).equals("")) {
            Log.i("------>","地区无数据");
        } else {
            list.clear();
            try {
                //将给定的json串转换成Map
                Map successMap = GjsonUtil.toMap(ToStrUtil.Method(PreferenceUtils.getPrefString(this, "area", "")));
                // This cached response is checked on its success entry being "true", unlike the
                // category response, which is checked on code.
                if (ToStrUtil.Method(successMap.get("success")).equals("true")) {
                    //返回obj对应的数据
                    list = GjsonUtil.json2List(ToStrUtil.Method(successMap.get("obj")));
                    for (int i=0;i<list.size();i++){
                        CityBean bean = new CityBean();
                        // Each area is shown by its shortName, and those names are what end up in
                        // diqu and are sent as subprovince.
                        bean.setName(ToStrUtil.Method(list.get(i).get("shortName")));
                        bean.setCheck(false);
                        list2.add(bean);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Popup rows slide in with the same animation and are shown at the bottom of parentView.
        switch (v.getId()) {
            case R.id.subscription_fragment_type:
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.addsubscription_submit:
                // Checks run in a fixed order, area then keyword or industry then tender type, and
                // only the first missing field is reported. The request is sent only when all
                // three are present and a network connection is reported.
                if (subscribetype.equals("0")) {
                    if (ToStrUtil.Method(diqu.getText()).equals("")) {
                        ToastUtil.showToast(context, "请选择地区");
                    } else if (ToStrUtil.Method(editText.getText()).equals("")) {
                        ToastUtil.showToast(context, "请输入关键词");
                    } else if (ToStrUtil.Method(leixing.getText()).equals("")) {
                        ToastUtil.showToast(context, "请选择招标类型");
                    } else {
                        if (HttpUtils.isConnectInternet(context)) {
                            // The loading view is hidden again by every outcome of the request,
                            // since onFinished also hides it.
                            loading.setVisibility(View.VISIBLE);
                            getAddSubscription();
                        } else {
                            ToastUtil.showToast(context, "当前网络不可用");
                        }
                    }
                } else {
                    if (ToStrUtil.Method(diqu.getText()).equals("")) {
                        ToastUtil.showToast(context, "请选择地区");
                    } else if (ToStrUtil.Method(hangyes.getText()).equals("")) {
                        ToastUtil.showToast(context, "请选择行业");
                    } else if (ToStrUtil.Method(leixing.getText()).equals("")) {
                        ToastUtil.showToast(context, "请选择招标类型");
                    } else {
                        if (HttpUtils.isConnectInternet(context)) {
                            loading.setVisibility(View.VISIBLE);
                            getAddSubscription();
                        } else {
                            ToastUtil.showToast(context, "当前网络不可用");
                        }
                    }
                }
                break;
            case R.id.subscription_fragment_back:
                finish();
                break;
            case R.id.subscription_fragment_hangye:
                ll_popup1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
                pop1.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.subscription_fragment_diqu_gone:
				ll_popup2.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.activity_translate_in));
				pop2.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
            default:
                break;
        }
    }

    /**
     * Builds the insert parameters from the form. The two branches differ only in the keyword: the
     * typed text in keyword mode, or the comma-joined industry codes in industry mode.
     */
    public ParamBean getParam() {
        ParamBean paramBean = new ParamBean();
        if (subscribetype.equals("0")) {
            paramBean.setUserid(ToStrUtil.Method(PreferenceUtils.getPrefString(context, "userId", "")));
            paramBean.setKeyword(ToStrUtil.Method(editText.getText()));
            paramBean.setTendertype(ToStrUtil.Method(leixing.getText()));
            paramBean.setSubprovince(ToStrUtil.Method(diqu.getText()));
            paramBean.setSubscribetype(subscribetype);
            paramBean.setSortNum(number);
        } else {
            paramBean.setUserid(ToStrUtil.Method(PreferenceUtils.getPrefString(context, "userId", "")));
            paramBean.setKeyword(ToStrUtil.Method(code));
            paramBean.setTendertype(ToStrUtil.Method(leixing.getText()));
            paramBean.setSubprovince(ToStrUtil.Method(diqu.getText()));
            paramBean.setSubscribetype(subscribetype);
            paramBean.setSortNum(number);
        }
        return paramBean;
    }

    /**
     * Wraps getParam in an envelope carrying device, app, user and location info, serializes it
     * with fastjson and posts it as a JSON body. The later requests use the same envelope with
     * different parameters.
     */
    private void getAddSubscription() {
        final ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam());
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams params=new RequestParams("https://server.example/api-web/app/server/subscribe/v2.0.0/insert.do?");
        params.setAsJsonContent(true);//设置是json的形式传参数
        params.setBodyContent(json);//设置json的值
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("---------->",result);
                try {
                    Map successMap = GjsonUtil.toMap(result);
                    // Only a code of "success" counts as accepted; any other code just hides the
                    // loading view and shows the server's msg.
                    if (ToStrUtil.Method(successMap.get("code")).equals("success")){
						loading.setVisibility(View.GONE);
                        ToastUtil.showToast(AddSubscriptionActivity.this,ToStrUtil.Method(successMap.get("msg")));
                        // The saved record's fields go into the uid, subid, area, zblx and word
                        // fields, which getParam1 reads for the refresh call that follows.
                        Map successMap1 = GjsonUtil.toMap(ToStrUtil.Method(successMap.get("obj")));
                        uid = ToStrUtil.Method(successMap1.get("userid"));
                        subid = ToStrUtil.Method(successMap1.get("id"));
                        area = ToStrUtil.Method(successMap1.get("subprovince")) ;
                        zblx = ToStrUtil.Method(successMap1.get("tendertype"));
                        word = ToStrUtil.Method(successMap1.get("keyword"));
                        getSubscriptionPush();
                       // 发送广播
                       Intent intent = new Intent();
                       // Other screens listening for this action can reload their subscription
                       // lists.
                       intent.setAction("com.receiver.broadcast");
                       context.sendBroadcast(intent);
                       // finish only schedules the close, so getBehavior can still read the form's
                       // text views to build its log message.
                       finish();


                       getBehavior();
                    }else {
						loading.setVisibility(View.GONE);
                        ToastUtil.showToast(AddSubscriptionActivity.this,ToStrUtil.Method(successMap.get("msg")));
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
            public void onCancelled(CancelledException cex) {
				loading.setVisibility(View.GONE);

            }

            @Override
            public void onFinished() {
				loading.setVisibility(View.GONE);

            }
        });
    }
    /**
     * Builds the refresh parameters from the values echoed by the insert response rather than from
     * the form, so the refresh names the record the server actually stored.
     */
    public ParamBean getParam1() {
        ParamBean paramBean = new ParamBean();
        paramBean.setId(ToStrUtil.Method(subid));
        paramBean.setUserid(ToStrUtil.Method(uid));
        paramBean.setKeyword(ToStrUtil.Method(word));
        paramBean.setTendertype(ToStrUtil.Method(zblx));
        paramBean.setSubprovince(ToStrUtil.Method(area));
        paramBean.setSubscribetype(subscribetype);
        return paramBean;
    }
    /**
     * Posts the refresh for the new subscription and ignores the result; no callback changes the
     * UI.
     */
    private void getSubscriptionPush() {
        final ZhuTiBean zhuTiBean = new ZhuTiBean();
        zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
        zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
        zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
        zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
        zhuTiBean.setReqParams(getParam1());
        String json = JSON.toJSONString(zhuTiBean);
        RequestParams params=new RequestParams("https://server.example/api-web/app/server/subscribe/v2.0.0/subRefresh.do?");
        params.setAsJsonContent(true);//设置是json的形式传参数
        params.setBodyContent(json);//设置json的值
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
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
     * Builds the tender-type popup. Tapping one of its three options copies that option's own text
     * into leixing; tapping the outer area only dismisses it.
     */
    public void showpop() {
        pop = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popupwindow_bottom, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.leixing_popup);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set along with outside-touchable so that touches outside the
        // popup can dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.leixing_parent);
        final TextView buxian = (TextView) view.findViewById(R.id.open_one);
        final TextView zhaobiao = (TextView) view.findViewById(R.id.open_two);
        final TextView zhongbiao = (TextView) view.findViewById(R.id.open_three);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        buxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leixing.setText(ToStrUtil.Method(buxian.getText()));
                pop.dismiss();
            }
        });
        zhaobiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leixing.setText(ToStrUtil.Method(zhaobiao.getText()));
                pop.dismiss();
            }
        });
        zhongbiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leixing.setText(ToStrUtil.Method(zhongbiao.getText()));
                pop.dismiss();
            }
        });
    }
    /**
     * Builds the industry popup over list4. Confirming collects the checked names and codes in
     * list order and writes them to hangyes and the code field.
     */
    public void showpop1() {
        pop1 = new PopupWindow(this);
        View view = getLayoutInflater().inflate(R.layout.popupwindow_bottom_two,null);
        ll_popup1 = (LinearLayout) view.findViewById(R.id.leixing_popup);
        pop1.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop1.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        pop1.setBackgroundDrawable(new BitmapDrawable());
        pop1.setFocusable(true);
        pop1.setOutsideTouchable(true);
        pop1.setContentView(view);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.leixing_parent);
        TextView sure=(TextView)view.findViewById(R.id.popupwindow_sure);
        ListView popup_area = (ListView) view.findViewById(R.id.popupwindow_area);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop1.dismiss();
                ll_popup1.clearAnimation();
            }
        });
        areaPopuAdapter = new AreaPopuAdapter(context, list4);
        popup_area.setAdapter(areaPopuAdapter);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<String> list1 = new ArrayList<>();
                List<String> list = new ArrayList<>();

                for (int i = 0; i < list4.size(); i++) {

                    if (list4.get(i).isType()) {
                        list1.add(list4.get(i).getName());
                        list.add(list4.get(i).getCode());
                    } else {
                        // An unchecked item was never added in this pass, so these removals leave
                        // both lists unchanged.
                        list1.remove(list4.get(i).getName());
                        list.remove(list4.get(i).getCode());
                    }
                }

                // More than three checked industries is refused and the popup stays open; the
                // previous hangyes text and code are kept.
                if (list1.size() > 3) {
                    ToastUtil.showToast(context, "最多只能选三个");
                } else {
                    // The list's toString text is cut to what lies between its first "[" and last
                    // "]", e.g. names A and B give "[A, B]" and then the inner part. With nothing
                    // checked, toString gives "[]" and the inner part is empty.
                    String str = HttpUtils.removeAllSpace(list1.toString());
                    String str1 = ToStrUtil.Method(str);
                    String hangSty = str1.substring(str1.indexOf("[") + 1, str1.lastIndexOf("]"));

                    hangyes.setText(hangSty);

                    String str3 = HttpUtils.removeAllSpace(list.toString());
                    String str4 = ToStrUtil.Method(str3);
                    String code1 = str4.substring(str4.indexOf("[") + 1, str4.lastIndexOf("]"));
                    // Codes are joined the same way as the names, so the n-th code matches the
                    // n-th name shown in hangyes.
                    code = ToStrUtil.Method(code1);

                    pop1.dismiss();
                }
            }
        });
    }
    /**
     * Builds the area popup over list2. Confirming writes the checked area names, joined with
     * commas, into diqu.
     */
    public void showpop2(){
		pop2 = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_bottom_one,null);
		ll_popup2 = (LinearLayout) view.findViewById(R.id.area_popup);
		pop2.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pop2.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		pop2.setBackgroundDrawable(new BitmapDrawable());
		pop2.setFocusable(true);
		pop2.setOutsideTouchable(true);
		pop2.setContentView(view);
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.area_parent);
		TextView sure=(TextView)view.findViewById(R.id.popupwindow_sure);
		ListView popup_area = (ListView) view.findViewById(R.id.popupwindow_area);
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop2.dismiss();
				ll_popup2.clearAnimation();
			}
		});
		cityPopuAdapter = new CityPopuAdapter(context, list2);
		popup_area.setAdapter(cityPopuAdapter);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				List<String> list1 = new ArrayList<>();
				for (int i = 0; i < list2.size(); i++) {

					if (list2.get(i).isCheck()) {
						list1.add(list2.get(i).getName());
					} else {
						list1.remove(list2.get(i).getName());
					}
				}

				// The nationwide entry must be chosen alone, so any selection of two or more that
				// includes it is refused. This check runs before the limit of three, so four picks
				// including it show the nationwide message.
				if (list1.size()>1&&list1.contains("全国")) {
					ToastUtil.showToast(context, "全国不可与其他省份选择");
				}  else if (list1.size() > 3) {
					ToastUtil.showToast(context, "最多只能选三个");
				} else {

					String str = HttpUtils.removeAllSpace(list1.toString());
					String str1 = ToStrUtil.Method(str);
					// The same bracket trimming as the industry popup; with nothing checked, diqu
					// becomes empty and submitting later asks for an area.
					String area = str1.substring(str1.indexOf("[") + 1, str1.lastIndexOf("]"));

					diqu.setText(area);
					pop2.dismiss();
				}
			}
		});
	}
    /**
     * Builds the action-log entry: action "subcription", log type "addSub", and a message naming
     * the mode followed by area, keyword or industries, and tender type joined with commas, e.g.
     * 按关键词:A,B,C.
     */
    public ParamBean getParam2(){
        ParamBean param = new ParamBean();
		param.setAction("subcription");
		param.setLogType("addSub");
		if (subscribetype.equals("0")){
			param.setSubMsg("按关键词:"+ToStrUtil.Method(diqu.getText())+","+ToStrUtil.Method(editText.getText())+","+ToStrUtil.Method(leixing.getText()));
		}else {
			param.setSubMsg("按行业:"+ToStrUtil.Method(diqu.getText())+","+ToStrUtil.Method(hangyes.getText())+","+ToStrUtil.Method(leixing.getText()));
		}
        return param;
    }
	/**
	 * Posts the action log in the same envelope as the other requests and only logs the response.
	 */
	private void getBehavior() {
		final ZhuTiBean zhuTiBean = new ZhuTiBean();
		zhuTiBean.setPhoneInfo(EssentialUtils.getDeviceInfo(context));
		zhuTiBean.setAppInfo(EssentialUtils.getAppInfo(context));
		zhuTiBean.setUserInfo(EssentialUtils.getUserInfo(context));
		zhuTiBean.setPhoneArea(EssentialUtils.getUserAddressInfo(context));
		zhuTiBean.setReqParams(getParam2());
		String json = JSON.toJSONString(zhuTiBean);
		RequestParams params = new RequestParams("https://server.example/api-web/app/server/log/actionLog.do?");
		params.setAsJsonContent(true);//设置是json的形式传参数
		params.setBodyContent(json);//设置json的值
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("---------->",result);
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
	 * The analytics and push session calls are paired with the ones in onPause, so each resume is
	 * matched by a pause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);

	}
}
