/*
 * Binds search results, one MyAttentionBean per row, showing title, area, tender type and the
 * first 10 characters of fbrq. It inflates the same row layout used by the other result adapters
 * and caches child views in a tag-held holder.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class SearchListAdapter extends BaseAdapter {
    private Context context;

    private List<MyAttentionBean> list;

    public SearchListAdapter(Context context, List<MyAttentionBean> list) {
        super();
        this.context = context;
        this.list = list;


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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Despite its name this is a bean; every field is passed through ToStrUtil.Method before
        // display.
        MyAttentionBean map = list.get(i);
        viewholder holder = null;
        // A new row has descendant focus blocked so the row itself receives the list's clicks.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_myfootprint_item, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();
            holder.title = (TextView) view.findViewById(R.id.myfootprint_item_title);
            holder.address = (TextView) view.findViewById(R.id.myfootprint_item_address);
            holder.type = (TextView) view.findViewById(R.id.myfootprint_item_type);
            holder.time = (TextView) view.findViewById(R.id.myfootprint_item_time);
            view.setTag(holder);
        } else {
            holder = (viewholder) view.getTag();
        }


        holder.title.setText(ToStrUtil.Method(map.getTitle()));
        holder.address.setText(ToStrUtil.Method(map.getArea()));
        holder.type.setText(ToStrUtil.Method(map.getZbtype()));
        // A non-empty fbrq must have at least 10 characters; an empty one clears the time text so
        // a recycled row loses its old date.
        if( !ToStrUtil.Method(map.getFbrq()).equals("")){
        String substring = ToStrUtil.Method(map.getFbrq()).substring(0, 10);
        holder.time.setText(substring);} else {
        holder.time.setText("");}


        return view;
    }

    /**
     * Caches the four text views so a recycled row skips findViewById.
     */
    class viewholder {

        TextView title;
        TextView address;

        TextView type;
        TextView time;


    }
}
