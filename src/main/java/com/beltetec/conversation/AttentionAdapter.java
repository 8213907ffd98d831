/*
 * Binds a list of ChannelItem objects to reusable list rows for followed topics, each showing a
 * name, a count line and a thumbnail loaded through Universal Image Loader. A row is inflated
 * once, and its child views are cached in a ViewHolder kept in the view tag. Tapping a row's
 * cancel text passes the row position to the ListRemove callback supplied by the owner, which
 * decides what removal means.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.news.ChannelItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttentionAdapter extends BaseAdapter{
    private Context context;
    private List<ChannelItem> list;

    /**
     * Holder of the row currently being bound; getView reassigns it on every call, so it refers
     * only to the last bound row.
     */
    private ViewHolder holder;
    private ListRemove remove;

    public AttentionAdapter(List<ChannelItem> list,Context context,ListRemove remove) {
        this.list = list;
        this.context = context;
        this.remove=remove;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A null convertView means there is no recycled row, so a new row is inflated and its
        // child views are looked up once and cached in the tag; otherwise the cached holder is
        // read back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.list_attention_topic, null);
            holder.image = (ImageView) convertView.findViewById(R.id.channel_image);
            holder.name = (TextView) convertView.findViewById(R.id.channel_name);
            holder.num = (TextView) convertView.findViewById(R.id.channel_num);
            holder.cancle = (TextView) convertView.findViewById(R.id.cancel_subcribe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChannelItem item = (ChannelItem) getItem(position);
        holder.name.setText(item.getChannelName());
        holder.num.setText(item.getDingyueNum());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren) // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.jiazashib) // 设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(R.drawable.jiazashib) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image,options);

        holder.cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

             // The position is the one captured when this row was last bound; the adapter itself
             // removes nothing and leaves that to the callback.
             remove.removeItem(position);

            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView num;
        private TextView dingyue;
        private TextView cancle;

    }

    public interface ListRemove{
        public abstract void removeItem(int position) ;
    }

}
