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

import java.io.File;
import java.util.List;

/**
 * 本地图库的格子。flag为true后，current[k]不为0的格子显示选中标记
 */
public class SelectPictureAdapter extends BaseAdapter {

	private List<File> list;
	private Context context;
	private boolean flag = false;
	/**
	 * Indexed by grid position, so once flag is on it needs at least as many entries as list.
	 */
	private int[] current;

	public SelectPictureAdapter(List<File> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setCurrent(int[] current) {
		this.current = current;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_select_picture_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.select_picture_image);
			holder.circle = (ImageView) convertView.findViewById(R.id.grid_item_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Images are cached in memory only and never written to the disk cache; moren shows while
		// loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(false)
				.showImageOnLoading(R.drawable.moren).build();
		ImageLoader.getInstance().displayImage("file://" + list.get(position).getPath(), holder.image, options);
		// Any non-zero value counts as selected: with current = {0, 3, 0} only position 1 gets the
		// select drawable. With flag off, every cell shows xuan.
		if (flag && current != null && current[position] != 0) {
			holder.circle.setImageResource(R.drawable.select);
		} else {
			holder.circle.setImageResource(R.drawable.xuan);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private ImageView circle;
	}
}
