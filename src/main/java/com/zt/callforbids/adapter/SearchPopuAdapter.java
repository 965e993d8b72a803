/*
 * Fills a popup list with the name of each SearchListFenleiBean, one text view per row, reusing
 * rows through a tag-held holder.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.SearchListFenleiBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class SearchPopuAdapter extends BaseAdapter{
    private Context context;

    private List<SearchListFenleiBean> list;
    public SearchPopuAdapter(Context context, List<SearchListFenleiBean> list) {
        super();
        this.context = context;
        // Keeps the caller's list itself, so changes the caller makes show up after
        // notifyDataSetChanged.
        this.list = list;;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SearchListFenleiBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SearchListFenleiBean searchListFenleiBean = list.get(i);
        viewholder holder = null;
        if (view == null) {
            // Uses the activity_popu layout, and blocks descendant focus so the whole row handles
            // clicks.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_popu, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();

            holder.title=(TextView)view.findViewById(R.id.popu_title);


            view.setTag(holder);
        } else {
            holder = (viewholder) view.getTag();
        }

        // Only the name is shown; a recycled row simply has its text overwritten.
        holder.title.setText(ToStrUtil.Method(searchListFenleiBean.getName()));

        return view;
    }

    class viewholder {

        TextView title;


    }
}
