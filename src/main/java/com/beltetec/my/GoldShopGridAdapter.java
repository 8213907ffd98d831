/*
 * Binds ShopItem entries from a list held by reference to grid cells showing an image, a title, a
 * gold cost and a lottery marker. Cells are inflated once and then reused through a ViewHolder
 * stored in the view's tag, so each bind only looks up the item and sets every field again.
 * getItemId returns the position itself.
 */
package com.beltetec.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 抽奖/兑换商城
 *
 */
public class GoldShopGridAdapter extends BaseAdapter{

	private List<ShopItem> list;
	private Context context;

	public GoldShopGridAdapter(List<ShopItem> list,Context context){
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
		// A new cell is inflated only when there is no recycled view; otherwise the cached holder
		// avoids repeated findViewById calls.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_gold_shop, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.grid_gold_title);
			holder.gold = (TextView) convertView.findViewById(R.id.grid_gold_num);
			holder.luckdraw = (TextView) convertView.findViewById(R.id.grid_gold_luckdraw);
			holder.prize = (ImageView) convertView.findViewById(R.id.grid_gold_logo);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopItem item = (ShopItem) getItem(position);
		// Images are cached on disk but not in memory. Empty URLs and failed loads show one
		// placeholder, and another placeholder shows while loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.jiazashib)
				.showImageOnFail(R.drawable.jiazashib)
				.showImageOnLoading(R.drawable.moren).build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.prize, options,
				new ImageLoadListener(holder.prize));
		// The fade from 0.1 to full opacity over 500 ms replays on every bind, including recycled
		// cells.
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(500);
		holder.prize.startAnimation(aa);
		holder.gold.setText(item.getGold());
		holder.title.setText(item.getTitle());
		// Both branches must set visibility, because a recycled cell keeps whatever state its
		// previous item left.
		if (item.isLuckdraw()) {
			holder.luckdraw.setVisibility(View.VISIBLE);
		}else {
			holder.luckdraw.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private class ViewHolder{
		/** 兑换/抽取的物品图片展示 */
		private ImageView prize;
		/** 物品标题 */
		private TextView title;
		/** 花费的金币数量 */
		private TextView gold;
		/** 抽奖提示 */
		private TextView luckdraw;
	}
	
}
