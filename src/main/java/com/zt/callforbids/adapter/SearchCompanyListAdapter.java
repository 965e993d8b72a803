/*
 * Lists search results as MyAttentionBean rows and highlights the search key inside each title.
 * Area, tender type and the first 10 characters of fbrq fill the other row fields, with views
 * reused through a tag-held holder.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.likebutton.LikeButton;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class SearchCompanyListAdapter extends BaseAdapter {
    private Context context;

    private List<MyAttentionBean> list;
    /**
     * The search text; every title is passed through HttpUtils.highlight with this key.
     */
    private String key;

    public SearchCompanyListAdapter(Context context, List<MyAttentionBean> list, String key) {
        super();
        this.context = context;
        this.list = list;

        this.key = key;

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
        // With an empty list nothing is bound and the view is returned exactly as it was passed
        // in.
        if (list.size() > 0 && list != null) {
            MyAttentionBean bean = list.get(i);
            viewholder holder = null;
            // Descendant focus is blocked on each new row, and its child views are cached in a
            // holder kept in the view's tag.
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
            // The resulting span is set directly on the title so the highlighting survives.
            SpannableStringBuilder highlight = HttpUtils.highlight(ToStrUtil.Method(bean.getTitle()), key);

            holder.title.setText(highlight);

            holder.address.setText(ToStrUtil.Method(bean.getArea()));
            holder.type.setText(ToStrUtil.Method(bean.getZbtype()));
            // Only a non-empty fbrq is shown, and it must hold at least 10 characters, because
            // substring(0, 10) is taken as written.
            if( !ToStrUtil.Method(bean.getFbrq()).equals("")){
                String substring = ToStrUtil.Method(bean.getFbrq()).substring(0, 10);
                holder.time.setText(substring);}

        }

        return view;
    }

    class viewholder {
        LikeButton save;

        TextView title;
        TextView address;

        TextView type;
        TextView time;


    }
}
