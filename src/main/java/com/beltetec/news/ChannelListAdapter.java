/*
 * Binds ChannelItem rows to the list_channel layout, reusing inflated rows through a ViewHolder
 * kept in each row's tag. Each row shows the channel name, its subscriber count and an image
 * loaded by Universal Image Loader. The row buttons report their row position through whichever
 * callback interfaces the chosen constructor supplied. Items with isJudgment true send
 * subscribe-button clicks to ListRemove. Other items show either the cancel or the subscribe
 * button depending on isSub, and route clicks to CancleChannel or SubChannel when a user id is
 * stored, or open LoginActivity when none is stored.
 */
package com.beltetec.news;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.SavaData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {
	private Context context;
	private List<ChannelItem> list;
	private   ListRemove remove;
	private SubChannel subChannel;
	private CancleChannel cancleChannel;
	/**
	 * A single holder field is reassigned on every getView call, so it refers only to the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Each constructor sets only its own callbacks; the rest stay null, so each click path relies
	 * on the matching constructor having been used.
	 */
	public ChannelListAdapter(List<ChannelItem> list,Context context, ListRemove remove){
		this.list = list;
		this.context = context;
		this.remove = remove;
	}
	public ChannelListAdapter(List<ChannelItem> list,Context context){
		this.list = list;
		this.context = context;
	}
	public ChannelListAdapter(List<ChannelItem> list,Context context,SubChannel subChannel,CancleChannel cancleChannel){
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its views are found once. A recycled row gets its holder
		// back from the tag, avoiding another findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_channel, null);
			holder.image = (ImageView)convertView.findViewById(R.id.channel_image);
			holder.name = (TextView)convertView.findViewById(R.id.channel_name);
			holder.num = (TextView)convertView.findViewById(R.id.channel_num);
			holder.dingyue = (TextView)convertView.findViewById(R.id.channel_add);
			holder.cancle = (TextView)convertView.findViewById(R.id.cancel_subcribe);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ChannelItem item = (ChannelItem)getItem(position);
		holder.name.setText(item.getChannelName());
		holder.num.setText(item.getDingyueNum());
		// Shows a placeholder while loading and a failure image for an empty URI or a failed load.
		// Images are cached on disk only, not in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.moren)
        .showImageForEmptyUri(R.drawable.jiazashib)
        .showImageOnFail(R.drawable.jiazashib)
        .cacheInMemory(false)
        .cacheOnDisk(true)
        .build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, options, new ImageLoadListener(holder.image));
		if(item.isJudgment()){
			// Listeners are created on every bind because a recycled row may now show a different
			// position, and each listener captures the position of the current bind.
			holder.dingyue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					remove.removeItem(position);
				}
			});
		}else{
			// Exactly one of the two buttons is visible: cancel for a subscribed channel,
			// subscribe otherwise.
			if(item.isSub()){
				holder.cancle.setVisibility(View.VISIBLE);
				holder.dingyue.setVisibility(View.GONE);
			}else{
				holder.cancle.setVisibility(View.GONE);
				holder.dingyue.setVisibility(View.VISIBLE);
			}
			holder.dingyue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A stored user id counts as logged in; without one, either button opens
					// LoginActivity instead of calling back.
					if(SavaData.getId(context) != null){
						subChannel.subscript(position);						
					}else{
						Intent i = new Intent(context,LoginActivity.class);
						context.startActivity(i);
					}
				}
			});
			holder.cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(SavaData.getId(context) != null){
						cancleChannel.cancle(position);						
					}else{
						Intent i = new Intent(context,LoginActivity.class);
						context.startActivity(i);
					}					
				}
			});
		}
		return convertView;
	}
	private class ViewHolder{
		private ImageView image;
		private TextView name,num,dingyue,cancle;
	}
	public interface ListRemove{
		public void removeItem(int position);
	}
	public interface SubChannel{
		public void subscript(int position);
	}
	public interface CancleChannel{
		public void cancle(int position);
	}
}
