/*
 * Lists channel titles in a dialog row layout, with a check mark shown on one selected row. The
 * selection is kept as a row position in currentId plus a flag. Until the flag is set, getView
 * leaves the check mark's visibility as the layout or the recycled row already has it.
 */
package com.beltetec.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.news.RecommandItem;

import java.util.List;

public class ChannelTypeAdapter extends BaseAdapter{
	
	private List<RecommandItem> list;
	private Context context;
	private boolean flag = false;
	/**
	 * Holds a row position rather than an item id, since getView compares it against position.
	 */
	private int currentId;

	public ChannelTypeAdapter(List<RecommandItem> list, Context context){
		this.list = list;
		this.context = context;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getCurrentId() {
		return currentId;
	}

	public void setCurrentId(int currentId) {
		this.currentId = currentId;
	}

	/**
	 * Marks the row at position, as setCurrentId followed by setFlag(true).
	 */
	public void setSelection(int position) {
		// The adapter does not refresh itself here; rows change only on their next getView.
		setCurrentId(position);
		setFlag(true);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RecommandItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.dialog_item_view, null);
			holder.name=(TextView) convertView.findViewById(R.id.dialog_list_name);
			holder.gou=(ImageView) convertView.findViewById(R.id.dialog_list_gou);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		RecommandItem item=getItem(position);
		holder.name.setText(item.getTitle());
		if(flag){
			// With the flag on, only the row whose position equals currentId shows the mark, e.g.
			// currentId 2 marks row 2 and hides the mark on every other row.
			if(currentId == position) holder.gou.setVisibility(View.VISIBLE);
			else holder.gou.setVisibility(View.GONE);
		}
		return convertView;
	}
	private class ViewHolder{
		private TextView name;
		private ImageView gou;
	}

}
