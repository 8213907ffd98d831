/*
 * Binds a grid of group member cells, each an avatar and a user name from a ChatItem. When
 * showMore is set, one extra trailing cell with a fixed icon and label is appended after the
 * members. getCount, getItem and getView all use list.size() as the boundary between member cells
 * and that extra cell.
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

/**
 * 群成员头像格子；showMore为true时最后多一格"全部成员"
 */
public class ChatSetGridAdapter extends BaseAdapter {

	private List<ChatItem> list;
	private Context context;
	private boolean showMore;

	public ChatSetGridAdapter(List<ChatItem> list, Context context, boolean showMore) {
		this.list = list;
		this.context = context;
		this.showMore = showMore;
	}

	@Override
	public int getCount() {
		// With showMore, the count is one more than the list: 5 members give 6 cells, and position
		// 5 is the extra cell.
		return showMore ? list.size() + 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// The extra cell has no ChatItem, so it returns null rather than reading past the list.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a cell only when there is no recycled view, and caches its two child views in a
		// ViewHolder kept as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_chat_set_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.chat_set_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.chat_set_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position < list.size()) {
			ChatItem item = list.get(position);
			// The user drawable stands in while loading, for an empty URL and on failure. Avatars
			// are cached on disk only, not in memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.user)
					.showImageOnFail(R.drawable.user)
					.showImageOnLoading(R.drawable.user).build();
			ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatar, options);
			holder.name.setText(item.getUsername());
		} else {
			// A recycled view may still have an avatar load pending from a member cell; cancelling
			// it stops that load from later replacing the add1 icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
			holder.avatar.setImageResource(R.drawable.add1);
			holder.name.setText("全部成员");
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView avatar;
		private TextView name;
	}
}
