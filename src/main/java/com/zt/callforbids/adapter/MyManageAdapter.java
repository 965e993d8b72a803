/*
 * Shows subscription entries, each with a tagged title, a red count badge, an area, a tender type
 * and a date. The title tag depends on the subscription type, "关键词" (keyword) for type "0" and
 * "行业" (industry) otherwise. The badge is hidden, numeric or capped at "99+" depending on the
 * count. An empty area falls back to "全国" (nationwide), and an empty type falls back to "不限" (no
 * limit). Rows are recycled through a view holder kept in the view tag.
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
import com.zt.callforbids.bean.MyManageBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class MyManageAdapter  extends BaseAdapter  {
	private Context context;
	/**
	 * Stored by reference; the adapter reads it on each getCount and getView call.
	 */
	private List<MyManageBean> list;
	public MyManageAdapter(Context context,List<MyManageBean> list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyManageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyManageBean bean=list.get(position);
		viewholder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_manager, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			holder.tiaozhuan=(RelativeLayout) convertView.findViewById(R.id.subscription_tiaozhuan);
			holder.title=(TextView) convertView.findViewById(R.id.subscription_title);
			holder.number=(TextView) convertView.findViewById(R.id.subscription_number);
			holder.address=(TextView) convertView.findViewById(R.id.subscription_address);
			holder.type=(TextView) convertView.findViewById(R.id.subscription_type);
			holder.time=(TextView) convertView.findViewById(R.id.subscription_time);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		// Only a subscribetype of exactly "0" gets the keyword tag. Any other value, including
		// empty, gets the industry tag.
		if(ToStrUtil.Method(bean.getSubscribetype()).equals("0")){
			holder.title.setText("[关键词] "+ToStrUtil.Method(bean.getKeyword()));
		}else{
			holder.title.setText("[行业] "+ToStrUtil.Method(bean.getKeyword()));
		}
		
		// The count is cast to int and mapped onto the badge. 0 hides it, 7 shows "7" in a 48x48
		// dot, and 150 shows "99+" in an 80x48 shape. A negative count falls to the last branch
		// and is shown as is.
		int number=(int)bean.getSubcount();
		if(number==0){
			holder.number.setVisibility(View.GONE);
		}else if(number>99){
			// Each visible branch sets visibility, size and background again, because a recycled
			// row may carry the other badge style or be hidden. The sizes are pixel values passed
			// to TextView.
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setBackgroundResource(R.drawable.shape_red);
			holder.number.setWidth(80);
			holder.number.setHeight(48);
			holder.number.setText("99+");
		}else{
			holder.number.setVisibility(View.VISIBLE);
			holder.number.setWidth(48);
			holder.number.setHeight(48);
			holder.number.setBackgroundResource(R.drawable.shape_dot_red);
			holder.number.setText(""+number);
		}
		// An empty subArea is read as no area restriction and shown as nationwide.
		if(ToStrUtil.Method(bean.getSubArea()).equals("")){
			
			holder.address.setText("全国");
		}else{
			
			holder.address.setText(ToStrUtil.Method(bean.getSubArea()));
		}
		// An empty tender type is shown as no limit.
		if(ToStrUtil.Method(bean.getTendertype()).equals("")){
			holder.type.setText("不限");
		}else{
			
			holder.type.setText(ToStrUtil.Method(bean.getTendertype()));
		}
		
		
		// subtime is cut to its first 10 characters, the date part; a shorter one is shown whole.
		String time=ToStrUtil.Method(bean.getSubtime());
		time=time.substring(0, Math.min(10, time.length()));
		holder.time.setText(time);
		
		return convertView;
	}
	
	/**
	 * Holds every child view that getView rebinds, including the badge view whose size and style
	 * change per row.
	 */
	class viewholder{
		RelativeLayout tiaozhuan;
		TextView title,address,number,type,time;
	}

}
