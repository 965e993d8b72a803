/*
 * Renders followed items as rows with title, area, tender type and publish date. The rows are
 * built from the MyAttentionBean entries of a caller-owned list. Each row is inflated once, and
 * its views, including a RelativeLayout container, are cached in a holder in the view tag. Later
 * binds only reset the text.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.MyAttentionBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class MyAttentionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Not copied; changes the caller makes to this list show up once the view refreshes.
	 */
	private List<MyAttentionBean> list;
	public MyAttentionAdapter(Context context,List<MyAttentionBean> list){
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
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_attentionguanzhu_item, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			holder.tiaozhuan=(RelativeLayout) convertView.findViewById(R.id.attention_tiaozhuan);
			holder.title=(TextView) convertView.findViewById(R.id.attention_item_title);
			holder.address=(TextView) convertView.findViewById(R.id.attention_item_address);
			holder.type=(TextView) convertView.findViewById(R.id.attention_item_type);
			holder.time=(TextView) convertView.findViewById(R.id.attention_item_time);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		// All three text fields are set on every bind, which overwrites any values left from a
		// recycled row.
		holder.title.setText(ToStrUtil.Method(bean.getTitle()));
		holder.address.setText(ToStrUtil.Method(bean.getArea()));
		holder.type.setText(ToStrUtil.Method(bean.getZbtype()));
		// Shows only the first 10 characters of the publish field. The empty case is set
		// explicitly so that reused rows are cleared.
		if(!ToStrUtil.Method(bean.getFbrq()).equals("")){
        	String fbrq=ToStrUtil.Method(bean.getFbrq()).substring(0, 10);
        	holder.time.setText(fbrq);
        }else{
        	holder.time.setText("");
        }
		return convertView;
	}
	/**
	 * The holder is stored with setTag on inflation and read back with getTag on reuse. Both
	 * branches of getView depend on that pairing.
	 */
	class viewholder{
		RelativeLayout tiaozhuan;
		TextView title,address,type,time;
	}

}
