/*
 * Lists hot tender items, showing each one's title, area, tender type and the date part of its
 * publish field. Rows reuse their child views through a holder kept in the view tag. A tap on a
 * row is checked against network availability at that moment. When online, the tap starts
 * HotDetaActivity with the item's fields passed as string extras. When offline, it shows a toast
 * instead.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zt.callforbids.R;
import com.zt.callforbids.activity.HotDetaActivity;
import com.zt.callforbids.bean.HomeHotBean;
import com.zt.callforbids.likebutton.LikeButton;
import com.zt.callforbids.utils.HttpUtils;
import com.zt.callforbids.utils.ToStrUtil;
import com.zt.callforbids.utils.ToastUtil;

import java.util.List;

public class HomeFragmentAdapter extends BaseAdapter{
	private Context context;
	private List<HomeHotBean> list;
	/**
	 * The list is held by reference, and the context is used later both for the network check and
	 * to start the detail activity.
	 */
	public  HomeFragmentAdapter(Context context,List<HomeHotBean> list){
		this.context=context;
		this.list=list;
		
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeHotBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomeHotBean bean=list.get(position);
		viewholder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.home_fragment_adapter, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			holder.next=(RelativeLayout) convertView.findViewById(R.id.home_fragment_next);
			holder.title=(TextView) convertView.findViewById(R.id.home_hot_item_title);
			holder.address=(TextView) convertView.findViewById(R.id.home_hot_item_address);
			holder.type=(TextView) convertView.findViewById(R.id.home_hot_item_type);
			holder.time=(TextView) convertView.findViewById(R.id.home_hot_item_time);
			holder.save=(LikeButton) convertView.findViewById(R.id.home_hot_item_save);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		holder.title.setText(ToStrUtil.Method(bean.getTitle()));
		holder.address.setText(ToStrUtil.Method(bean.getArea()));
		holder.type.setText(ToStrUtil.Method(bean.getZbtype()));
		// Only the first 10 characters of the publish field are shown. An empty value explicitly
		// clears the text so that a recycled row does not keep an older date.
		if(!ToStrUtil.Method(bean.getFbrq()).equals("")){
        	String fbrq=ToStrUtil.Method(bean.getFbrq()).substring(0, 10);
        	holder.time.setText(fbrq);
        }else{
        	holder.time.setText("");
        }
		// bean is final and captured here, so each tap opens the item bound in this pass. The next
		// bind replaces the listener.
		holder.next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is tested when the row is tapped, not when it is drawn.
				if(HttpUtils.isConnectInternet(context)){
					Intent intent = new Intent(context,HotDetaActivity.class);
                	// Every extra is a String produced by ToStrUtil.Method. fbrq is passed in
                	// full, not cut to 10 characters as it is in the row.
                	intent.putExtra("topicId", ToStrUtil.Method(bean.getId()));
                	intent.putExtra("title",ToStrUtil.Method(bean.getTitle()));
                	intent.putExtra("isCollection",ToStrUtil.Method(bean.getIsCollection()));
                	intent.putExtra("fbrq",ToStrUtil.Method(bean.getFbrq()));
                	intent.putExtra("area", ToStrUtil.Method(bean.getArea()));
                	intent.putExtra("zbtype", ToStrUtil.Method(bean.getZbtype()));
                	context.startActivity(intent);
				}else{
					ToastUtil.showToast(context, "当前网络不可用，请检查您的网络");
				}
			}
		});
		
		
		return convertView;
	}
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class viewholder{
		RelativeLayout next;
		TextView title,address,type,time;
		LikeButton save;
	}
}
