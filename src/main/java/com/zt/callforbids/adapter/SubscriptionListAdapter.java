package com.zt.callforbids.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.activity.HotDetaActivity;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.database.DBDao;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

/**
 * Shows the results of one subscription as rows with title, area, tender type, date and a read
 * marker. Tapping a row marks it read in three places, the marker view, the bean and the database
 * record keyed by bean id, subId and userId, and then opens HotDetaActivity with the row's fields
 * as string extras. The read marker is drawn from the bean's state on every bind, so the bean
 * update keeps a row shown as read when it is recycled.
 */
public class SubscriptionListAdapter extends BaseAdapter {
    private Context context;

    private List<MyAttentionBean> list;
    /**
     * Database access used only to record that a row has been read.
     */
    private DBDao daDao;
    private String userId;//数据库用哪个用户id方的数据
/**
 * The subscription these rows belong to; it is stored with each read record.
 */
private String subId;

    public SubscriptionListAdapter(Context context, List<MyAttentionBean> list, DBDao daDao,  String subId,String userId) {
        super();
        this.context = context;
        this.list = list;
        this.daDao = daDao;
        this.userId=userId;
        this.subId=subId;

    }



    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MyAttentionBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final MyAttentionBean bean = list.get(i);
        // final so the click listener can reach this row's image; the listener is replaced on
        // every bind, so it always refers to the current bean.
        final viewholder holder;
        if (view == null) {
            // Inflates the attention row layout, blocks descendant focus, and caches child views,
            // including the tiaozhuan click area and the marker image.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_attention_item, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();



          holder.tiaozhuan=(RelativeLayout)view.findViewById(R.id.attention_tiaozhuan);


            holder.title = (TextView) view.findViewById(R.id.attention_item_title);
            holder.address = (TextView) view.findViewById(R.id.attention_item_address);
            holder.type = (TextView) view.findViewById(R.id.attention_item_type);
            holder.time = (TextView) view.findViewById(R.id.attention_item_time);
            holder.img=(ImageView)view.findViewById(R.id.attention_item_img);
            view.setTag(holder);
        } else {
            holder = (viewholder) view.getTag();
        }





        holder.title.setText(ToStrUtil.Method(bean.getTitle()));
        holder.address.setText(ToStrUtil.Method(bean.getArea()));
        holder.type.setText(ToStrUtil.Method(bean.getZbtype()));
        if( !ToStrUtil.Method(bean.getFbrq()).equals("")){
            // A non-empty fbrq must have at least 10 characters for this substring.
            String substring = ToStrUtil.Method(bean.getFbrq()).substring(0, 10);//取前10位
            holder.time.setText(substring);}

        // The state string is parsed as an integer: 0 draws the red unread marker, and any other
        // number, such as 1, draws the white one.
        if(Integer.parseInt(ToStrUtil.Method(bean.getState()))==0){

            holder.img.setBackgroundResource(R.drawable.shape_red);

        }else{
            holder.img.setBackgroundResource(R.drawable.shape_white_one);
        }

        // Each bind replaces the listener, so a tap always acts on the bean currently shown in
        // this row.
        holder.tiaozhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The marker is switched right away so the change shows without redrawing the
                // list.
                holder.img.setBackgroundResource(R.drawable.shape_white_one);

                // Keeps the row read when it is bound again, since binding reads the bean's state
                // and not the database.
                bean.setState("1");

                // Saves the read status for this row id, subscription and user, so it can persist
                // beyond this adapter's list.
                daDao.addReadStatus(bean.getId(),subId,userId);



                // Every extra is a string made by ToStrUtil.Method, so the detail screen receives
                // text even for fields that are missing.
                Intent intent = new Intent(context, HotDetaActivity.class);
                intent.putExtra("topicId", ToStrUtil.Method(bean.getTopicId()));
                intent.putExtra("title", ToStrUtil.Method(bean.getTitle()));
                intent.putExtra("isCollection", ToStrUtil.Method(bean.getIsCollection()));
                intent.putExtra("fbrq", ToStrUtil.Method(bean.getFbrq()));
                intent.putExtra("area", ToStrUtil.Method(bean.getArea()));
                intent.putExtra("zbtype", ToStrUtil.Method(bean.getZbtype()));
                context.startActivity(intent);
            }
        });


        return view;
    }

    class viewholder {
        RelativeLayout tiaozhuan;

        TextView title;
        TextView address;

        TextView type;
        TextView time;
        ImageView img;


    }
}
