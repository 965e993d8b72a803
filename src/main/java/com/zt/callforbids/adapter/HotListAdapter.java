/*
 * Displays followed hot items as read-only rows showing title, area, tender type and the date part
 * of the publish field. getView inflates a row once, keeps its text views in a holder in the view
 * tag, and rebinds all four fields on each call. No click handling is attached to the rows.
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

public class HotListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so the adapter shows whatever the caller's list holds when the view next
	 * asks for rows.
	 */
	private List<MyAttentionBean> list;
	public HotListAdapter(Context context,List<MyAttentionBean> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyAttentionBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyAttentionBean bean=list.get(position);
		viewholder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_attentionhot_item, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			holder.title=(TextView) convertView.findViewById(R.id.attention_item_title);
			holder.address=(TextView) convertView.findViewById(R.id.attention_item_address);
			holder.type=(TextView) convertView.findViewById(R.id.attention_item_type);
			holder.time=(TextView) convertView.findViewById(R.id.attention_item_time);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		holder.title.setText(ToStrUtil.Method(bean.getTitle()));
		holder.address.setText(ToStrUtil.Method(bean.getArea()));
		holder.type.setText(ToStrUtil.Method(bean.getZbtype()));
		// The publish field is cut to its first 10 characters. An empty value sets empty text so
		// that a recycled row does not keep a previous item's date.
		if(!ToStrUtil.Method(bean.getFbrq()).equals("")){
        	String fbrq=ToStrUtil.Method(bean.getFbrq()).substring(0, 10);
        	holder.time.setText(fbrq);
        }else{
        	holder.time.setText("");
        }
		return convertView;
	}
	/**
	 * Caches the four text views of a row so they are looked up only once per inflated view.
	 */
	class viewholder{
		TextView title,address,type,time;
	}

}
