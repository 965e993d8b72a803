/*
 * Shows city choices as rows, each with the city name and a red or gray marker image for the
 * bean's check flag. Rows are inflated once and then reused through a holder kept in the view tag.
 * A tap on a row inverts the check flag of the matching list entry and calls notifyDataSetChanged,
 * which redraws the markers. The selection therefore lives in the caller's list and can be read
 * back from it after the popup closes.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.CityBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class CityPopuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference; setCheck calls in the click handler change the caller's beans directly.
	 */
	private List<CityBean> list;
	public CityPopuAdapter(Context context,List<CityBean> list){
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CityBean cityBean = list.get(position);
		viewholder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_city, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder = new viewholder();
			holder.parent=(RelativeLayout) convertView.findViewById(R.id.pop_parent);
			holder.title=(TextView) convertView.findViewById(R.id.popu_title);
			holder.type=(ImageView) convertView.findViewById(R.id.number_type);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		
		holder.title.setText(ToStrUtil.Method(cityBean.getName()));
		// Red for checked and gray otherwise; both cases are set because the row may be recycled.
		if(cityBean.isCheck()){
			holder.type.setImageResource(R.mipmap.c_red);
		}else{
			holder.type.setImageResource(R.mipmap.c_gray);
		}
		// Replaced on each bind with a listener bound to the current position, so reuse cannot
		// leave a stale index behind.
		holder.parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean flag=list.get(position).isCheck();
				list.get(position).setCheck(!flag);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	class viewholder{
		RelativeLayout parent;
		TextView title;
		ImageView type;
	}

}
