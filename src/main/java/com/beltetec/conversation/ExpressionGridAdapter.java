/*
 * Binds the expression grid: each cell loads its image string through ImageLoader. The last cell
 * also shows the expression_word view, so the caller's list must end with the entry for that key.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.beltetec.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 表情页的格子，list里是"drawable://"形式的表情图片，最后一格是删除键
 */
public class ExpressionGridAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;

	public ExpressionGridAdapter(List<String> list, Context context) {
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
		ImageView image;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_expression_item, null);
			image = (ImageView) convertView.findViewById(R.id.expression_image);
			// The ImageView itself is the tag, with no holder class, because it is the only view
			// reused on rebind.
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list.get(position), image);
		// Set on every bind so recycled views stay correct. With 21 entries, only position 20
		// shows the word view.
		convertView.findViewById(R.id.expression_word).setVisibility(
				position == getCount() - 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
