/*
 * Binds channel rows for the all-channels list and passes follow and unfollow taps to callbacks
 * supplied by the owner. getView reuses rows through a ViewHolder kept in the view tag, fills in
 * the name, count text and thumbnail, and styles the button from the item's attention flag. A tap
 * on the button checks login first. With no saved id it opens the login screen; otherwise it calls
 * CancleChannel.cancle for a followed item or SubChannel.subscript for an unfollowed one. It
 * passes the row position so the owner can find both the item and its visible row.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.my.LoginActivity;
import com.beltetec.news.ChannelItem;
import com.beltetec.news.ChannelListAdapter;
import com.beltetec.util.SavaData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 全部频道
 *
 */
public class AllTopicAdapter extends BaseAdapter{
	private List<ChannelItem> list;
	private Context context;
	private SubChannel subChannel;
	private ViewHolder holder;
	private CancleChannel cancleChannel;
	private ChannelListAdapter.ListRemove remove;
	
	public AllTopicAdapter(List<ChannelItem> list, Context context, SubChannel subChannel, CancleChannel cancleChannel){
		this.list = list;
		this.context = context;
		this.subChannel = subChannel;
		this.cancleChannel = cancleChannel;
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_all_topic, null);
			holder.image = (ImageView)convertView.findViewById(R.id.channel_image);
			holder.name = (TextView)convertView.findViewById(R.id.channel_name);
			holder.num = (TextView)convertView.findViewById(R.id.channel_num);
			holder.dingyue = (TextView)convertView.findViewById(R.id.channel_add);
			holder.cancle = (TextView)convertView.findViewById(R.id.cancel_subcribe);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		final ChannelItem item = (ChannelItem)getItem(position);
		holder.name.setText(item.getChannelName());
		holder.num.setText(item.getDingyueNum());
		// Thumbnails are cached on disk only, not in memory. A placeholder shows while loading,
		// and a fallback image shows on failure or an empty URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder().
				showImageOnLoading(R.drawable.moren) // resource or drawable
		        .showImageOnFail(R.drawable.jiazashib) // resource or drawable
		        .showImageForEmptyUri(R.drawable.jiazashib) // resource or drawable
			    .cacheInMemory(false)
			    .cacheOnDisk(true)
			    .build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, options);
		
		// Both branches reset text, color and background on every bind, because a recycled row
		// keeps the look of whatever item it showed before.
		if(item.isAttention()){
			holder.dingyue.setText("取消关注");
			holder.dingyue.setTextColor(Color.parseColor("#a5a5a5"));
			holder.dingyue.setBackground(context.getResources().getDrawable(R.drawable.cancle_frame));
		}else{
			holder.dingyue.setText("关注");
			holder.dingyue.setTextColor(context.getResources().getColor(R.color.topcolor));
			holder.dingyue.setBackground(context.getResources().getDrawable(R.drawable.attention_frame));
		}
		
		holder.dingyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The listener reads item.isAttention() when the button is tapped, not when the
				// row is bound. If the owner flips the flag after a successful request, the next
				// tap goes to the other callback.
				if(SavaData.getId(context) != null){//已经登录
					if(item.isAttention()){
						cancleChannel.cancle(position);
					}else{
						subChannel.subscript(position);
					}
				}else{//没有登录
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	
	private class ViewHolder{
		private ImageView image;
		private TextView name,num;
		private TextView dingyue,cancle;
	}
	
	//订阅接口
	public interface SubChannel{
		public void subscript(int position);
	}
	
	public interface CancleChannel{
		public void cancle(int position);
	}
}
