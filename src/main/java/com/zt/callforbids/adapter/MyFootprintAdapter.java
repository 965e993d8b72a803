/*
 * Lists footprint entries, one row per MyFootPrintBean, with title, area, tender type and the date
 * part of the publish field. getView inflates a row once and stores its views in a holder kept in
 * the tag. On later calls it reads the holder back and rebinds the text. The RelativeLayout stored
 * in the holder comes from the mysubscription_delete id in the item layout.
 */
package com.zt.callforbids.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.bean.MyFootPrintBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class MyFootprintAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; getCount and getItem read it directly, so it must not be changed off the
	 * UI thread while the list is shown.
	 */
	private List<MyFootPrintBean> list;
	public MyFootprintAdapter(Context context,List<MyFootPrintBean> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyFootPrintBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyFootPrintBean bean=list.get(position);
		viewholder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_myfootprint_item, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			// The holder field tiaozhuan is filled from the mysubscription_delete view of this
			// layout.
			holder.tiaozhuan=(RelativeLayout) convertView.findViewById(R.id.mysubscription_delete);
			holder.title=(TextView) convertView.findViewById(R.id.myfootprint_item_title);
			holder.address=(TextView) convertView.findViewById(R.id.myfootprint_item_address);
			holder.type=(TextView) convertView.findViewById(R.id.myfootprint_item_type);
			holder.time=(TextView) convertView.findViewById(R.id.myfootprint_item_time);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		holder.title.setText(ToStrUtil.Method(bean.getTitle()));
		holder.address.setText(ToStrUtil.Method(bean.getArea()));
		holder.type.setText(ToStrUtil.Method(bean.getZbtype()));
		
		// Trims the publish field to its first 10 characters. If it is empty, the text is cleared
		// instead so a recycled row shows no stale date.
		if(!ToStrUtil.Method(bean.getFbrq()).equals("")){
        	String fbrq=ToStrUtil.Method(bean.getFbrq()).substring(0, 10);
        	holder.time.setText(fbrq);
        }else{
        	holder.time.setText("");
        }
		return convertView;
	}
	private AlertDialog dialog_huiyuan=null;
	
	/**
	 * Views are cached once per inflated row so scrolling avoids repeated findViewById calls.
	 */
	class viewholder{
		RelativeLayout tiaozhuan;
		TextView title,address,type,time;
	}

}
