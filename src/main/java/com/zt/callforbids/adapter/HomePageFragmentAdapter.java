/*
 * Shows home page entries, each as an image with a title. The caller supplies the ImageLoader, and
 * this adapter only asks it to display images. Display options are built once in the constructor
 * and reused for every row. Each image address is formed by appending the bean's img value to a
 * fixed base address. Rows are recycled through a view holder kept in the view tag.
 */
package com.zt.callforbids.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zt.callforbids.R;
import com.zt.callforbids.bean.HomePageBean;
import com.zt.callforbids.utils.ToStrUtil;

import java.util.List;

public class HomePageFragmentAdapter extends BaseAdapter {
	private Context context;
	private List<HomePageBean> list;
	 /**
	  * While an image loads, when its URI is empty, or when loading fails, the stub icon is shown.
	  * Bitmaps are decoded as RGB_565, scaled down by an integer sample factor, and cached on disk
	  * but not in memory.
	  */
	 private DisplayImageOptions options;
	/**
	 * Shared with the caller, so its configuration and caches belong to whoever created it.
	 */
	private ImageLoader mImageLoader;
	public HomePageFragmentAdapter(Context context,List<HomePageBean> list,ImageLoader mImageLoader){
		this.context=context;
		this.list=list;
		this.mImageLoader=mImageLoader;
		options = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_stub)
				.showImageForEmptyUri(R.mipmap.icon_stub)
				.showImageOnFail(R.mipmap.icon_stub)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.build();
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomePageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomePageBean bean = list.get(position);
		viewholder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_fragment_adapter, null);
			((ViewGroup)convertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			holder=new viewholder();
			holder.imageView=(ImageView) convertView.findViewById(R.id.home_page_img);
			holder.title=(TextView) convertView.findViewById(R.id.home_page_title);
			convertView.setTag(holder);
		}else{
			holder=(viewholder) convertView.getTag();
		}
		// The img value is appended directly after the base with no separator added. The request
		// is made on every bind, so a recycled ImageView is pointed at this item's URL.
		this.mImageLoader.displayImage("https://images.example/api-web"+ToStrUtil.Method(bean.getImg()), holder.imageView, options);
		holder.title.setText(ToStrUtil.Method(bean.getTitle()));
		return convertView;
	}
	class viewholder{
		ImageView imageView;
		TextView  title;
	}

}
