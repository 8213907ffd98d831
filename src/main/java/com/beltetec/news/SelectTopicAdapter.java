/*
 * Fills a ListView from a list of TopicItem, one row per item with an image, title, money and
 * people count. getView reuses recycled rows through a ViewHolder kept in the row's tag, so
 * findViewById runs only when a row is first inflated. Images load asynchronously through the
 * shared Universal Image Loader instance, with separate drawables for loading and for an empty or
 * failed image.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 已结束的选题
 */
public class SelectTopicAdapter extends BaseAdapter {
	private List<TopicItem> list;
	private Context context;

	public SelectTopicAdapter(List<TopicItem> list, Context context) {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_select_topic, null);
			holder.image = (ImageView) convertView.findViewById(R.id.select_topic_image);
			holder.title = (TextView) convertView.findViewById(R.id.select_topic_title);
			holder.money = (TextView) convertView.findViewById(R.id.select_topic_money);
			holder.person = (TextView) convertView.findViewById(R.id.select_topic_person);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was stored in its tag when it was
			// first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		TopicItem item = (TopicItem) getItem(position);
		// Rebuilt on every getView call; with memory caching off, a rebound row shows the loading
		// image again while the picture is read from the disk cache or the network.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.jiazashib) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.jiazashib) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, options);
		holder.title.setText(item.getTitle());
		// money and peopleCount are shown exactly as stored, with no unit or label added.
		holder.money.setText(item.getMoney());
		holder.person.setText(item.getPeopleCount());
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView title;
		private TextView money;
		private TextView person;
	}
}
