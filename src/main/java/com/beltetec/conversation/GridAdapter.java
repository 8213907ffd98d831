/*
 * Binds the topic category grid: each cell loads the ConItem's image through ImageLoader and shows
 * its title. Views are recycled through a ViewHolder stored as the tag.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐页顶部的话题分类格子
 */
public class GridAdapter extends BaseAdapter {

	private List<ConItem> list;
	private Context context;

	public GridAdapter(List<ConItem> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		// Inflates only when no recycled view is given; otherwise it reuses the cached child
		// views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_con_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.con_image);
			holder.title = (TextView) convertView.findViewById(R.id.con_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ConItem item = (ConItem) getItem(position);
		// Images are cached on disk but not in memory. jiazashib is shown for an empty URL or a
		// failed load, and moren while loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.jiazashib)
				.showImageOnFail(R.drawable.jiazashib)
				.showImageOnLoading(R.drawable.moren).build();
		// An ImageLoadListener bound to this cell's ImageView is passed along with the options.
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, options,
				new ImageLoadListener(holder.image));
		holder.title.setText(item.getTitle());
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView title;
	}
}
