/*
 * Adapter that binds ChannelItem rows to a layout showing the name, the subscriber text and a
 * remote image loaded through Universal Image Loader. The row whose position equals currentId gets
 * one select icon and every other row gets the other. Callers change currentId and then notify the
 * adapter for the mark to move; the default of -1 matches no row.
 */
package com.beltetec.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltetec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelClassificationAdapter extends BaseAdapter {
	private Context context;
	private List<ChannelItem> list;
	private ListView mListView;
	/**
	 * A list position, not a channel id; -1 matches none because positions start at 0.
	 */
	private int currentId = -1;
	private boolean flag = false;

	public ChannelClassificationAdapter(List<ChannelItem> list,
			Context context, ListView listView) {
		this.list = list;
		this.context = context;
		this.mListView = listView;
	}

	public int getCurrentId() {
		return currentId;
	}

	public void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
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
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		// Recycled rows reuse the ViewHolder kept in the view's tag, so child views are looked up
		// only when a row is first inflated.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.list_channel_classification, null);
			vh = new ViewHolder();
			vh.image = (ImageView) view
					.findViewById(R.id.classification_channel_image);
			vh.name = (TextView) view
					.findViewById(R.id.classification_channel_name);
			vh.num = (TextView) view
					.findViewById(R.id.classification_channel_num);
			vh.select = (ImageView) view
					.findViewById(R.id.classification_channel_select);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		ChannelItem ci = (ChannelItem) getItem(position);
		updateData(position, vh, ci);
		return view;
	}

	public void updateData(int position, ViewHolder vh, ChannelItem item) {
		vh.name.setText(item.getChannelName());
		vh.num.setText(item.getDingyueNum());
		// Rebuilt on every bind; memory and disk caching are both off, one drawable shows while
		// loading and another for an empty URI or a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.jiazashib)
				.showImageOnFail(R.drawable.jiazashib).cacheInMemory(false)
				.cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(), vh.image,
				options);
		// Both branches set the icon because a recycled view may still show the previous row's
		// icon.
		if (currentId == position) {
			vh.select.setImageResource(R.drawable.ok);
		} else {
			vh.select.setImageResource(R.drawable.on);
		}

	}

	private class ViewHolder {
		private ImageView image, select;
		private TextView name, num;
	}
}
