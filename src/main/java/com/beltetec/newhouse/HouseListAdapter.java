/*
 * Binds a list of HouseListItem objects to rows of list_house_item_view, one row per item. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag, so findViewById runs only
 * when a row is first inflated. Each call then fills the image, texts and price for that row's
 * position.
 */
package com.beltetec.newhouse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 楼盘列表的适配器
 */
public class HouseListAdapter extends BaseAdapter {
	private List<HouseListItem> list;
	private Context context;

	/**
	 * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public HouseListAdapter(List<HouseListItem> list, Context context) {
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
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_house_item_view, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView
					.findViewById(R.id.list_house_image);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.list_house_address);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.list_house_name);
			holder.tv_logo1 = (TextView) convertView
					.findViewById(R.id.list_logo_1);
			holder.tv_logo2 = (TextView) convertView
					.findViewById(R.id.list_logo_2);
			holder.tv_logo3 = (TextView) convertView
					.findViewById(R.id.list_logo_3);
			holder.tv_price = (TextView) convertView
					.findViewById(R.id.list_house_price);
			holder.tv_comments = (TextView) convertView
					.findViewById(R.id.list_comments);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.tv);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, set when the row was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		HouseListItem item = (HouseListItem) getItem(position);
		// Images are cached on disk but not in memory; a missing URL shows the same picture as a
		// failed load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageOnFail(R.drawable.jiazashib)
				.showImageForEmptyUri(R.drawable.jiazashib).cacheInMemory(false)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(),
				holder.iv_image, options,
				new ImageLoadListener(holder.iv_image));
		holder.tv_address.setText(item.getHouseAddress());
		holder.tv_name.setText(item.getHouseName());
		holder.tv_logo1.setText(item.getLogo1());
		holder.tv_logo2.setText(item.getLogo2());
		holder.tv_logo3.setText(item.getLogo3());
		holder.tv_price.setText(item.getHousePrice());
		holder.tv_comments.setText(item.getComments());
		// A price of "0" replaces the text just set with 待定 and clears the unit, so "0" shows 待定
		// alone while "12000" shows 12000 with 元/平. The price must not be null here. The else
		// branch sets the unit again because a recycled row may have had it cleared.
		if (item.getHousePrice().equals("0")) {
			holder.tv_unit.setText("");
			holder.tv_price.setText("待定");
		} else {
			holder.tv_unit.setText("元/平");
		}

		return convertView;
	}

	/**
	 * Holds one row's child views so rebinding skips the lookups.
	 */
	private class ViewHolder {
		private ImageView iv_image;// 图片
		private TextView tv_address, // 地址
				tv_name, // 名字
				tv_logo1, tv_logo2, tv_logo3, // 标签
				tv_price, // 价格
				tv_comments, // 评论
				tv_unit; // 单位(元/平)

	}

}
