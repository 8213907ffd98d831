/*
 * List adapter that draws TaskItem rows: each row shows a remotely loaded logo, a gold amount and
 * a task name, styled by whether the task is completed. getView inflates a row once and keeps its
 * views in a ViewHolder stored as the row's tag, while the divider is looked up again on every
 * call. The holder and line fields are overwritten on each getView call, so they only refer to the
 * row being bound at that moment.
 */
package com.beltetec.my;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class TaskAdapter extends BaseAdapter {
	private View line;
	private Context context;
	private ViewHolder holder;
	private List<TaskItem> list;

	public TaskAdapter(List<TaskItem> list, Context context) {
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
		// Ids are list positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the inflater does not apply the root's layout params
			// from the XML.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_gold_task, null);
			holder = new ViewHolder();
			holder.gold = (TextView) convertView.findViewById(R.id.list_gold_num);
			holder.logo = (ImageView) convertView.findViewById(R.id.list_gold_task_logo);
			holder.task = (TextView) convertView.findViewById(R.id.list_task_name);
			// The divider is not kept in the holder, so it is found again for recycled rows too.
			line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			line = convertView.findViewById(R.id.line);
		}
		// Only the last row hides its divider. The else branch is needed because a recycled view
		// may come from an earlier last row whose divider was hidden.
		if (position==getCount()-1) {
			line.setVisibility(View.GONE);
		}else {
			line.setVisibility(View.VISIBLE);
		}
		TaskItem item = (TaskItem) getItem(position);
		DisplayImageOptions options;
		// Both caches are off, so each bind loads the logo again.
		options=new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
		ImageLoader.getInstance().displayImage(item.getImage(), holder.logo,options);
		holder.gold.setText(item.getGold());
		holder.task.setText(item.getTask());
		// Completed and pending rows get different text colors and icons. Both branches set every
		// attribute, so a recycled row never keeps the other state's styling. The amount gets
		// icons on its left and right, and the task name only on its left.
		if (item.isCompleted()) {
			holder.gold.setTextColor(context.getResources().getColor(R.color.title_color));
			Drawable drawable1=context.getResources().getDrawable(R.drawable.jinbi1);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.add1);
			Drawable drawable3=context.getResources().getDrawable(R.drawable.dak);
			holder.gold.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, drawable1, null);
			holder.task.setCompoundDrawablesWithIntrinsicBounds(drawable3, null, null, null);
		}else {
			holder.gold.setTextColor(context.getResources().getColor(R.color.topcolor));
			Drawable drawable1=context.getResources().getDrawable(R.drawable.jinbi2);
			Drawable drawable2=context.getResources().getDrawable(R.drawable.add2);
			Drawable drawable3=context.getResources().getDrawable(R.drawable.weiwanc);
			holder.gold.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, drawable1, null);
			holder.task.setCompoundDrawablesWithIntrinsicBounds(drawable3, null,null, null);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView logo;
		private TextView gold;
		private TextView task;

	}
}
