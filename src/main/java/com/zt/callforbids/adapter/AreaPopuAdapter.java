/*
 * Shows area choices as rows, each with the area name and a red or gray marker image for its type
 * flag. getView inflates a row or reuses a recycled one through a view holder stored in the row's
 * tag. It then fills the row from the bean at that position. A tap on the row's parent layout
 * flips the flag on that list entry in place and calls notifyDataSetChanged, so the marker is
 * redrawn. The caller's list is both the data source and the place where the selection is kept.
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
import com.zt.callforbids.bean.AreaBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class AreaPopuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Stored by reference, so flags toggled here are visible to whoever passed the list in.
	 */
	private List<AreaBean> list;
	public AreaPopuAdapter(Context context,List<AreaBean> list){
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
		AreaBean areaBean = list.get(position);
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
		
		holder.title.setText(ToStrUtil.Method(areaBean.getName()));
		// Both branches set an image, so a recycled row never keeps the previous item's marker.
		if(areaBean.isType()){
			holder.type.setImageResource(R.mipmap.c_red);
		}else{
			holder.type.setImageResource(R.mipmap.c_gray);
		}
		// A fresh listener is attached on every bind and captures this position, so a recycled row
		// toggles the entry it now shows rather than the one it showed before.
		holder.parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean flag=list.get(position).isType();
				list.get(position).setType(!flag);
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
