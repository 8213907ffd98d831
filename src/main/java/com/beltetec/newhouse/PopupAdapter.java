/*
 * Adapter for a list of String choices. The row at currentID gets the topcolor colour, and every
 * other row gets text_color_black. setCurrentID only changes the field, so the owner must call
 * notifyDataSetChanged before rows are recoloured.
 */
package com.beltetec.newhouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltetec.R;

import java.util.List;

/**
 * 楼盘筛选(区域、类型、价格、排序)弹出列表的适配器，选中的一项显示为主题色
 */
public class PopupAdapter extends BaseAdapter {

	private List<String> list;
	private Context context;
	/**
	 * Position of the chosen row. 0 is the leading "不限"/"默认排序" entry, chosen until the user
	 * picks another.
	 */
	private int currentID = 0;

	public PopupAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setCurrentID(int currentID) {
		this.currentID = currentID;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.pop_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.pop_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(getItem(position));
		// Both branches set a colour, so a recycled row that was highlighted is reset to black.
		// For example, currentID 2 highlights only position 2.
		if (currentID == position) {
			holder.name.setTextColor(context.getResources().getColor(R.color.topcolor));
		} else {
			holder.name.setTextColor(context.getResources().getColor(R.color.text_color_black));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
	}
}
