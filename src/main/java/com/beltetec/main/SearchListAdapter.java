/*
 * Adapter over a list of LabelItem that shows each item's name in one TextView per row. A row is
 * inflated once, its TextView is kept in a ViewHolder tag, and recycled rows reuse it.
 */
package com.beltetec.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.news.LabelItem;

import java.util.List;

/**
 * Search results of the channel, topic and house search screens: one row per item, showing its
 * name.
 */
public class SearchListAdapter extends BaseAdapter {
	/**
	 * Held by reference. Size and items are read on each call, so the owner changes the list and
	 * then calls notifyDataSetChanged.
	 */
	private List<LabelItem> list;
	private Context context;

	public SearchListAdapter(List<LabelItem> list, Context context) {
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		if (view == null) {
			// Inflated against the parent but not attached to it, so the row layout's own layout
			// params apply.
			view = LayoutInflater.from(context).inflate(R.layout.search_list_item, parent, false);
			vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.search_list_name);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.name.setText(list.get(position).getName());
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
