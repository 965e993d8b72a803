/*
 * Shows the membership plans as selectable rows, each displaying its duration and price, with a
 * struck-through original price when there is a discount. The row whose position equals defItem is
 * highlighted, and each time it is bound it writes its rule id, price, the current time and
 * duration into preferences for use elsewhere. At first defItem comes from the type product id
 * passed to the constructor; setDefSelect then takes over and clears type.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.utils.PreferenceUtils;
import com.zt.callforbids.utils.ToStrUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class VipAdapter extends BaseAdapter {
    /**
     * The product id to preselect; it is cleared once the user picks a row through setDefSelect.
     */
    private String type;
    private Context context;
    private List<Map<String, Object>> list;
    /**
     * Position of the highlighted row; it defaults to 0, the first plan.
     */
    private int defItem = 0;//默认选中项
    /**
     * The time the selected row was last bound, in the yyyy-MM-dd- HH:mm:ss pattern, and stored as
     * payTime.
     */
    private String currentTime;

    public VipAdapter(Context context, List<Map<String, Object>> list, String type) {
        super();
        this.context = context;
        this.list = list;
        this.type = type;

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
        return i;
    }

    /**
     * Redraws so the newly selected row is highlighted and its values are stored. The user's
     * choice wins over type from then on.
     */
    public void setDefSelect(int defItem) {
        this.defItem = defItem;
        this.type = null;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Map<String, Object> map = list.get(i);

        viewholder holder = null;
        if (view == null) {
            // Row views are reused through a tag-held holder, and descendant focus is blocked so
            // the list handles row clicks.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_vip_item, null);
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            holder = new viewholder();
            holder.item = (LinearLayout) view.findViewById(R.id.vip_item);
            holder.day = (TextView) view.findViewById(R.id.vip_item_day);
            holder.fuhao = (TextView) view.findViewById(R.id.vip_item_fuhao);
            holder.money = (TextView) view.findViewById(R.id.vip_item_money);

            holder.old = (TextView) view.findViewById(R.id.vip_item_old);

            view.setTag(holder);
        } else {
            holder = (viewholder) view.getTag();
        }
        try {
            // When type is one of the three product ids, binds set defItem to 0, 1 or 2 until
            // setDefSelect clears type.
            if (type != null && !type.equals("")) {//判断VIP类型来默认选中item
                if (type.equals("com.zt.zbgj.year")) {
                    defItem = 0;
                } else if (type.equals("com.zt.zbgj.threeMonth")) {
                    defItem = 1;
                } else if (type.equals("com.zt.zbgj.oneMonth")) {
                    // An unknown type leaves defItem unchanged.
                    defItem = 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding the selected row is what saves its values, so the preferences always match the
        // row highlighted on the last redraw.
        if (defItem == i) {
            holder.item.setBackgroundResource(R.drawable.shape_oranges);
            holder.day.setTextColor(context.getResources().getColor(R.color.white));
            holder.fuhao.setTextColor(context.getResources().getColor(R.color.white));
            holder.money.setTextColor(context.getResources().getColor(R.color.white));
            holder.old.setTextColor(context.getResources().getColor(R.color.white));
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd- HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            currentTime = formatter.format(curDate);

            // ruleId is the plan's id.
            PreferenceUtils.setPrefString(context, "ruleId", ToStrUtil.Method(map.get("id")));
            String actualPrice = ToStrUtil.Method(map.get("actualPrice"));
            // money takes actualPrice, or price when actualPrice is empty.
            if (actualPrice.equals("") || actualPrice == null) {
                PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(map.get("price")));
            } else {
                PreferenceUtils.setPrefString(context, "money", ToStrUtil.Method(map.get("actualPrice")));
            }
            PreferenceUtils.setPrefString(context, "payTime", currentTime);
            PreferenceUtils.setPrefString(context, "Day", ToStrUtil.Method(map.get("memberDate")));//点击条目选中时存储其天数


        } else {
            // Unselected rows are gray with a red price, which also resets a recycled row that was
            // highlighted before.
            holder.item.setBackgroundResource(R.drawable.shape_gray);
            holder.day.setTextColor(context.getResources().getColor(R.color.grays));
            holder.fuhao.setTextColor(context.getResources().getColor(R.color.red));
            holder.money.setTextColor(context.getResources().getColor(R.color.red));
            holder.old.setTextColor(context.getResources().getColor(R.color.grays));
        }

        String actualPrice = ToStrUtil.Method(map.get("actualPrice"));


        // An actualPrice of "0" means no discount: price is shown and the old-price view is
        // hidden. Any other value shows actualPrice, with price struck through beside it.
        if (actualPrice.equals("0") || actualPrice == null) {

            holder.day.setText(ToStrUtil.Method(map.get("memberDate")));

            holder.money.setText(ToStrUtil.Method(map.get("price")));


            holder.old.setVisibility(View.GONE);
        } else {
            holder.old.setVisibility(View.VISIBLE);
            // Strike-through is set on the view's paint, so the old price is drawn crossed out.
            holder.old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.day.setText(ToStrUtil.Method(map.get("memberDate")));
            holder.money.setText(ToStrUtil.Method(map.get("actualPrice")));

            holder.old.setText(ToStrUtil.Method(map.get("price")));


        }


        return view;
    }

    /**
     * Caches the row container and the four text views that are restyled on every bind.
     */
    class viewholder {
        LinearLayout item;
        TextView day;
        TextView fuhao;
        TextView money;

        TextView old;


    }
}
