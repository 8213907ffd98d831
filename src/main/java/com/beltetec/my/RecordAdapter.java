/*
 * Binds a list of ShopItem records to rows showing image, gold, title and state text. getView
 * reuses recycled rows through a ViewHolder kept in the row's tag. It highlights the state text
 * for items whose isLuckdraw is true and grays it otherwise.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getItem read it directly.
     */
    private List<ShopItem> list;
    private Context context;

    public RecordAdapter(List<ShopItem> list,Context context){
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
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its four views are looked up once; recycled rows get them back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_exchange_item,null);
            holder.prize = (ImageView)convertView.findViewById(R.id.list_exchange_image);
            holder.gold = (TextView)convertView.findViewById(R.id.list_exchange_gold);
            holder.title = (TextView)convertView.findViewById(R.id.list_exchange_title);
            holder.state = (TextView)convertView.findViewById(R.id.list_exchange_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShopItem item = (ShopItem)getItem(position);
        // Placeholders cover loading, an empty URL and failure. Both caches are off, so each bind
        // fetches the image again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.jiazashib)
                .showImageOnFail(R.drawable.jiazashib)
                .showImageOnLoading(R.drawable.moren)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.prize, options);
        // Fades the image in from 10% to full opacity over 500 ms on every bind, recycled rows
        // included.
        AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
        aa.setDuration(500);
        holder.prize.startAnimation(aa);
        holder.gold.setText(item.getGold());
        holder.title.setText(item.getTitle());
        holder.state.setText(item.getState());
        // The color is set in both branches so a recycled row never keeps the previous item's
        // color.
        if (item.isLuckdraw()){
            holder.state.setTextColor(context.getResources().getColor(R.color.topcolor));
        } else {
            holder.state.setTextColor(context.getResources().getColor(R.color.text_color_gray));
        }
        return convertView;
    }

    private class ViewHolder{
        private ImageView prize;
        private TextView gold;
        private TextView title;
        private TextView state;
    }
}
