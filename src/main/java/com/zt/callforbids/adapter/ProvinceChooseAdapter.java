/*
 * Feeds a list view with one row per ProvinceBean, each showing the bean's short name, and
 * recycles rows through a view holder kept in the row's tag.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.ProvinceBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

/**
 * 选择省市列表
 */
public class ProvinceChooseAdapter extends BaseAdapter {
	private Context context;
	private List<ProvinceBean> list;
	/**
	 * The list is kept by reference, so changes the caller makes to it show up only after
	 * notifyDataSetChanged.
	 */
	public ProvinceChooseAdapter(Context context,List<ProvinceBean> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated without attaching it to parent, and its holder is stored as the
		// tag. A recycled row gets its holder back from the tag, and the name is always reset
		// because the row may still show an older item.
		viewholder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_province_choose, parent, false);
			holder = new viewholder();
			holder.name=(TextView) convertView.findViewById(R.id.provincechoose_item);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		holder.name.setText(ToStrUtil.Method(list.get(position).getShortName()));
		return convertView;
	}
	class viewholder{
		TextView name;
	}

}
