/*
 * Binds RecommendMessageItem objects to list_recommend_message rows and reuses inflated rows
 * through a ViewHolder kept in each row's tag. Each row shows an avatar loaded with Universal
 * Image Loader, plus the content, group name and time. A red marker appears only for items flagged
 * as new.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendMessageAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list by reference with no copy, so the count and items follow whatever
	 * the caller puts in that list.
	 */
	private List<RecommendMessageItem> list;
	private Context context;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView iv_avatar;
		private TextView tv_name;
		private TextView tv_content;
		private TextView tv_time;
		private ImageView iv_circle;
	}

	public RecommendMessageAdapter(List<RecommendMessageItem> list, Context context) {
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
		// The id is just the position, so it carries no identity from the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder is attached as the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_recommend_message, null, false);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.message_avatar);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.message_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.iv_circle = (ImageView) convertView
					.findViewById(R.id.message_red_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendMessageItem item = (RecommendMessageItem) getItem(position);
		// The options are rebuilt on every bind and turn off both memory and disk caching, so each
		// bind fetches the avatar again. The moren drawable shows while loading, and jiazashib
		// shows for an empty URI or a failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.jiazashib)
				.showImageOnFail(R.drawable.jiazashib)
				.showImageOnLoading(R.drawable.moren).cacheInMemory(false)
				.cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(item.getGruopAvatar(),
				holder.iv_avatar, options);
		holder.tv_content.setText(item.getContent());
		holder.tv_name.setText(item.getGroupName());
		holder.tv_time.setText(item.getTime());
		// Both branches set visibility because rows are recycled; without the else, a reused row
		// would keep the previous item's marker.
		if (item.isNewMessage()) {
			holder.iv_circle.setVisibility(View.VISIBLE);
		} else {
			holder.iv_circle.setVisibility(View.GONE);
		}
		return convertView;
	}
}
