/*
 * RecyclerView adapter for followed-topic rows, rendering each ChannelItem as a name, a count line
 * and a thumbnail loaded through Universal Image Loader. The owner keeps control of the data. The
 * cancel control reports a position to the ListRemove callback, row clicks and long clicks go to
 * optional listeners, and the owner calls remove to drop an entry. The adapter reads the list the
 * owner passed in by reference and keeps no copy of its own.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.news.ChannelItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttentionRecyclerAdapter extends RecyclerView.Adapter<AttentionRecyclerAdapter.ViewHolder> {
    private Context context;
    private List<ChannelItem> list;
    private ListRemove remove;


    //RecyclerView 点击事件
    //定义点击回调接口:
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    /**
     * Set this before rows are bound: onBindViewHolder attaches click handlers only while the
     * listener is non-null, so rows bound earlier get no handler until they are bound again.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private OnItemLongClickListener mOnItemLongClickListener;

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
        this.mOnItemLongClickListener = mOnItemLongClickListener;
    }

    private OnItemClickLitener mOnItemClickLitener;

    public AttentionRecyclerAdapter(Context context, List<ChannelItem> list, ListRemove listRemove) {
        this.context = context;
        this.list = list;
        this.remove = listRemove;
    }





    @Override

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The row is inflated with a null parent, so the root's layout params in the layout file
        // are not applied for the RecyclerView.
        View convertView = LayoutInflater.from(context).inflate(R.layout.list_attention_topic, null);
        ViewHolder holder = new ViewHolder(convertView);
        holder.image = (ImageView) convertView.findViewById(R.id.channel_image);
        holder.name = (TextView) convertView.findViewById(R.id.channel_name);
        holder.num = (TextView) convertView.findViewById(R.id.channel_num);
        holder.cancle = (TextView) convertView.findViewById(R.id.cancel_subcribe);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listeners below capture this position at bind time; after a removal, the range
        // notify in remove rebinds the following rows, so their captured positions match the list
        // again.
        ChannelItem item = list.get(position);
        holder.name.setText(item.getChannelName());
        holder.num.setText(item.getDingyueNum());

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren) // 设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.jiazashib) // 设置图片加载或解码过程中发生错误显示的图片
                .showImageForEmptyUri(R.drawable.jiazashib) // 设置图片Uri为空或是错误的时候显示的图片
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, options);

        holder.cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                remove.removeItem(position);

            }
        });


        //如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(holder.itemView, position);
                }
            });
        }

        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView name;
        private TextView num;
        private TextView dingyue;
        private TextView cancle;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The entry is deleted from the shared list before the notifies run. For example, removing
     * index 2 of 5 animates that row out, and the range notify rebinds old rows 3 and 4 so their
     * handlers report 2 and 3.
     */
    public void remove(int position){
        list.remove(position);
        //notifyItemRemoved(position)，也只是仅仅刷新当前的item。
        notifyItemRemoved(position);

        //刷新从该位置起的item，使其位置保持正确。
        notifyItemRangeChanged(position, getItemCount());
    }

    public interface ListRemove {
        public abstract void removeItem(int position);
    }


}
