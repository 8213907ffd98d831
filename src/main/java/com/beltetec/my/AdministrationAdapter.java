/*
 * Binds a list of AdItem entries to ListView rows, each showing an asynchronously loaded image, a
 * title and a description. A ViewHolder kept in each row's tag lets recycled rows skip the
 * child-view lookups, which then happen only when a row is first inflated.
 */
package com.beltetec.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdministrationAdapter extends BaseAdapter {

	/**
	 * This is the caller's list reference, so the owner can change it and then call
	 * notifyDataSetChanged to redraw the rows.
	 */
	private List<AdItem> list;
	private Context context;
	
	public AdministrationAdapter(List<AdItem> list,Context context) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its children
		// are cached in a new holder. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_administration_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ad_list_image);
			holder.describe = (TextView) convertView.findViewById(R.id.list_ad_describe);
			holder.title = (TextView) convertView.findViewById(R.id.list_ad_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AdItem item = (AdItem) getItem(position);
		// Images are cached on disk but not in memory. An empty URL and a failed load show the
		// same drawable, and a different one is shown while loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(false).cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.jiazashib)
		.showImageOnLoading(R.drawable.moren)
		.showImageOnFail(R.drawable.jiazashib).build();
		ImageLoader.getInstance()
		.displayImage(item.getImageUrl(), holder.image,options);
		holder.describe.setText(item.getDescribe());
		holder.title.setText(item.getTitle());
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView image;
		private TextView describe;
		private TextView title;
	}

}
