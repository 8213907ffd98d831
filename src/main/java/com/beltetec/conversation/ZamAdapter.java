/*
 * Adapter for a grid of avatars in which each item is an image URL string. getView hands the URL
 * to Universal Image Loader with the user drawable as the placeholder while loading, on failure
 * and for an empty URI. Images are cached on disk but not in memory.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltetec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帖子详情里点赞人的头像
 */
public class ZamAdapter extends BaseAdapter {

	/**
	 * Held by reference. Changes to it appear only after the owner calls notifyDataSetChanged.
	 */
	private List<String> list;
	private Context context;

	public ZamAdapter(List<String> list, Context context) {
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
		ImageView avatar;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_zam_item, null);
			avatar = (ImageView) convertView.findViewById(R.id.zam_avatar);
			// The ImageView itself is stored as the tag, so a recycled cell skips findViewById.
			convertView.setTag(avatar);
		} else {
			avatar = (ImageView) convertView.getTag();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user)
				.showImageOnLoading(R.drawable.user).build();
		ImageLoader.getInstance().displayImage(list.get(position), avatar, options);
		return convertView;
	}
}
