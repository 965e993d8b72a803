/*
 * Shows the user's subscriptions, one map per row with keyword, area, tender type and subscription
 * time, each row carrying its own delete button. Pressing delete opens a confirmation dialog.
 * Confirming removes the row from the list passed in by the caller and redraws at once, then
 * getDelete posts that row's id to the server and reports the reply in a toast. The row stays
 * removed whatever the server answers. The dialog and the id fields are overwritten by each new
 * delete click.
 */
package com.zt.callforbids.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.utils.GjsonUtil;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.SystemUtil;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MySubscriptionAdapter extends BaseAdapter {
    /**
     * Holds the dialog from the most recent delete click; its exit and sure listeners dismiss
     * whatever this field points to when they are tapped.
     */
    private AlertDialog dialog_delete;
    /**
     * The same list object the caller handed in, so removing an entry on confirm also changes the
     * caller's data.
     */
    private List<Map<String, Object>> list;
    private Context context;
    /**
     * Id of the row last confirmed for deletion, set just before getDelete is called.
     */
    private String id;


    public MySubscriptionAdapter(Context context, List<Map<String, Object>> list) {
       dialog_delete =null;
        this.context = context;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Map<String, Object> getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids of later rows shift by one after a removal.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Final so the delete listeners below keep this row's map even after the view is recycled
        // for another row.
        final Map<String, Object> map=list.get(position);
        viewholder holder=null;
        if (view == null) {
            // Descendant focus is blocked so the clickable delete area inside the row does not
            // take focus from the list row itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_myfootprint_item, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();
            holder.delete=(RelativeLayout)view.findViewById(R.id.mysubscription_delete);
            holder.title =(TextView) view.findViewById(R.id.myfootprint_item_title);
            holder.address =(TextView) view.findViewById(R.id.myfootprint_item_address);
            holder.type =(TextView) view.findViewById(R.id.myfootprint_item_type);
            holder.time =(TextView) view.findViewById(R.id.myfootprint_item_time);
            // The holder is kept in the view's tag so a recycled row reuses its looked-up child
            // views instead of searching again.
            view.setTag(holder);
        } else {
            holder = (viewholder) view.getTag();
        }


        holder.title.setText(ToStrUtil.Method(map.get("keyword")));
        holder.address.setText(ToStrUtil.Method(map.get("subArea")));
        holder.type.setText(ToStrUtil.Method(map.get("tendertype")));
        // An empty subtime clears the time text, which matters because a recycled view may still
        // show the previous row's date.
        if(
                !ToStrUtil.Method(map.get("subtime")).equals("")
                ){
            // Keeps the first 10 characters, the date part of a yyyy-MM-dd prefixed value; a
            // shorter subtime is shown whole.
            String substring = ToStrUtil.Method(map.get("subtime"));
            substring = substring.substring(0, Math.min(10, substring.length()));//取前10位
            holder.time.setText(substring);
        } else {
            holder.time.setText("");
        }
        // A fresh listener is set on every bind, so it always captures the position and map of the
        // row now shown.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click; its content is replaced with delete_dialog
                // only after show(), once its window exists.
                dialog_delete= new AlertDialog.Builder(context).create();
                dialog_delete.show();
                dialog_delete.getWindow().setContentView(R.layout.delete_dialog);
                // Clearing this flag lets the custom dialog layout interact with the soft
                // keyboard.
                dialog_delete.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog_delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_delete.getWindow().findViewById(R.id.dialog_exit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_delete.dismiss();
                    }
                });
                dialog_delete.getWindow().findViewById(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The map is removed by object identity through getItem, using the
                        // position captured at bind time, before the server call is made.
                        list.remove(getItem(position));
                        notifyDataSetChanged();
                        // The id is read from the captured map, which stays valid even though the
                        // entry has already left the list.
                        id=ToStrUtil.Method(map.get("id"));
                        getDelete(id);
                        dialog_delete.dismiss();
                    }
                });
            }
        });

        return view;
    }
    /**
     *
     *删除条目
     */
    private void getDelete(String id) {
        // The same path is repeated below in the interfaceUrl parameter.
        String url = "https://api.example/api-web/app/server/subscribe/v2.0.0/delete.do?";

        RequestParams params = new RequestParams(url);


        params.addBodyParameter("id", id);
        //公共参数
        params.addBodyParameter("appVersion", ToStrUtil.Method(PreferenceUtils.getPrefString(context, "VersionName", "")));//App版本号
        params.addBodyParameter("clientType", "Android");//终端类型
        params.addBodyParameter("appDeviceType", SystemUtil.getSystemModel());//设备类型（具体型号）
        params.addBodyParameter("userDeviceId", SystemUtil.getImei(context));//用户设备唯一标识（ＩＭＥＩ）
        params.addBodyParameter("interfaceUrl", "/app/server/subscribe/v2.0.0/delete.do");//服务接口路径
        params.addBodyParameter("userLoginId", PreferenceUtils.getPrefString(context, "userId", ""));//	当前用户ID
        // A stored location of "全国" is sent as an empty userArea; any other stored value is sent
        // as it is.
        if (ToStrUtil.Method(PreferenceUtils.getPrefString(context, "locationAddress", ""))
                .equals("全国")) {
            params.addBodyParameter("userArea", "");//用户地区。
        } else {
            params.addBodyParameter("userArea",
                    PreferenceUtils.getPrefString(context, "locationAddress", ""));//用户地区。
        }

        // The post runs asynchronously, so the toast comes some time after the row has already
        // disappeared.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("---------->", s);
                try {
                    // A reply is counted as a success only when its success field reads "true"; a
                    // reply that cannot be parsed is only logged and shows no toast.
                    Map<String, Object> map = GjsonUtil.toMap(s);
                    if(ToStrUtil.Method(map.get("success")).equals("true")){
                        ToastUtil.showToast(context,"取消成功");
                    }else{
                        ToastUtil.showToast(context,"取消失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error shows the failure toast, but the removed row is not put back.
                ToastUtil.showToast(context,"取消失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    class viewholder{
        RelativeLayout delete;

         TextView title;
        TextView  address;
        TextView  type;
        TextView  time;




    }
}
