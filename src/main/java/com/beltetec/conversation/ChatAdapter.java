/*
 * Binds a list of chat messages to list rows. Items whose type is 0 get the left layout and all
 * others get the right layout. getView reuses a recycled row only when the type stored in its tag
 * matches, and keeps each layout's views in a holder object tagged on the row. It then shows the
 * text, photo or voice parts according to the item's file type. Taps on a voice row go to the
 * PlayMusic callback with the row's position and side, so whoever supplies that callback handles
 * playback.
 */
package com.beltetec.conversation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.FileType;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.SmileyParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
	
	/**
	 * These are the row view type values; TYPE_LEFT also doubles as the ChatItem item type that
	 * selects the left layout.
	 */
	private static final int TYPE_LEFT = 0;
	private static final int TYPE_RIGHT = 1;
	private List<ChatItem> list;
	private Context context;
	/**
	 * These hold the views of the row being bound in the current getView call; each call
	 * overwrites them, so they only carry meaning within that call.
	 */
	private ViewHolderLeft viewHolderLeft;
	private ViewHolderRight viewHolderRight;
	/**
	 * Receives taps on voice rows; it is set once in the constructor.
	 */
	private PlayMusic playMusic;
	
	public ChatAdapter(List<ChatItem> list, Context context,PlayMusic playMusic){
		this.list=list;
		this.context=context;
		this.playMusic=playMusic;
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
	public int getItemViewType(int position) {
		// Any item type other than 0 is treated as right, e.g. 1 and 2 both give TYPE_RIGHT.
		ChatItem item=(ChatItem) getItem(position);
		int p=item.getItemType();
		return p==TYPE_LEFT?TYPE_LEFT:TYPE_RIGHT;
	}
	
	@SuppressLint("ViewTag")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int viewType=getItemViewType(position);
		// BaseAdapter reports one view type by default, so a recycled row may come from the other
		// side. The type tag stored below decides whether the row can be reused or must be
		// inflated afresh.
		if(convertView==null || (Integer)convertView.getTag(R.id.tag_key_chat_item_type)!=viewType){
			switch (viewType) {
			case TYPE_LEFT:
				viewHolderLeft=new ViewHolderLeft();
				convertView=LayoutInflater.from(context).inflate(R.layout.chat_left_view, null);
				viewHolderLeft.avatar=(ImageView) convertView.findViewById(R.id.left_avatar);
				viewHolderLeft.content=(TextView) convertView.findViewById(R.id.left_content);
				viewHolderLeft.time=(TextView) convertView.findViewById(R.id.left_time);
				viewHolderLeft.user=(TextView) convertView.findViewById(R.id.left_username);
				viewHolderLeft.image=(ImageView) convertView.findViewById(R.id.left_image);
				viewHolderLeft.record=(TextView) convertView.findViewById(R.id.left_record);
				viewHolderLeft.circle=(ImageView) convertView.findViewById(R.id.left_not_play);
				viewHolderLeft.ll_record=(LinearLayout) convertView.findViewById(R.id.left_record_view);
				// The holder goes under its own key so that the type key stays free for the side
				// check.
				convertView.setTag(R.id.tag_key_chat_item_view,viewHolderLeft);
				break;
			case TYPE_RIGHT:
				viewHolderRight=new ViewHolderRight();
				convertView=LayoutInflater.from(context).inflate(R.layout.chat_right_view, null);
				viewHolderRight.avatar=(ImageView) convertView.findViewById(R.id.right_avatar);
				viewHolderRight.content=(TextView) convertView.findViewById(R.id.right_content);
				viewHolderRight.time=(TextView) convertView.findViewById(R.id.right_time);
				viewHolderRight.image=(ImageView) convertView.findViewById(R.id.right_image);
				viewHolderRight.record=(TextView) convertView.findViewById(R.id.right_record);
				viewHolderRight.circle=(ImageView) convertView.findViewById(R.id.right_not_play);
				viewHolderRight.ll_record=(LinearLayout) convertView.findViewById(R.id.right_record_view);
				convertView.setTag(R.id.tag_key_chat_item_view,viewHolderRight);
				break;
			}
			// Only fresh rows get this tag; recycled rows keep the type they were inflated with,
			// which equals viewType at this point.
			convertView.setTag(R.id.tag_key_chat_item_type, viewType);
		}else {
			switch (viewType) {
			case TYPE_LEFT:
				viewHolderLeft=(ViewHolderLeft) convertView.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_RIGHT:
				viewHolderRight=(ViewHolderRight) convertView.getTag(R.id.tag_key_chat_item_view);
				break;
			}
		}
		ChatItem item=(ChatItem) getItem(position);
		// These options are rebuilt on every bind, with memory and disk caching both turned off
		// for the avatar load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
		// The parser is initialised on every bind, before getInstance is read.
		SmileyParser.init(context);
		final SmileyParser parser = SmileyParser.getInstance();
		switch (viewType) {
		case TYPE_LEFT:
			ImageLoader.getInstance().displayImage(item.getAvatar(), viewHolderLeft.avatar,options);
			// The three file type checks are separate ifs, so an item matching none of them keeps
			// whatever visibility the recycled row last had.
			if(item.getFileType().equals(FileType.TEXT)) {
				viewHolderLeft.content.setVisibility(View.VISIBLE);
				viewHolderLeft.image.setVisibility(View.GONE);
				viewHolderLeft.ll_record.setVisibility(View.GONE);
				viewHolderLeft.circle.setVisibility(View.GONE);
				viewHolderLeft.content.setText(parser.addSmileySpans(item.getContent()));
			}
			if(item.getFileType().equals(FileType.PHOTO)) {
				viewHolderLeft.content.setVisibility(View.GONE);
				viewHolderLeft.ll_record.setVisibility(View.GONE);
				viewHolderLeft.circle.setVisibility(View.GONE);
				viewHolderLeft.content.setVisibility(View.GONE);
				viewHolderLeft.image.setVisibility(View.VISIBLE);
				// Loads the file at the item's path through BitmapUtil, with 400 and 400 as the
				// size arguments.
				viewHolderLeft.image.setImageBitmap(BitmapUtil.readBitmap(item.getFilePath(), 400, 400,context));
			}
			if(item.getFileType().equals(FileType.VOICE)){
				viewHolderLeft.image.setVisibility(View.GONE);
				viewHolderLeft.content.setVisibility(View.GONE);
				viewHolderLeft.ll_record.setVisibility(View.VISIBLE);
				// A heard value of 1 hides the unplayed marker; any other value shows it.
				if(item.getHeared()==1)
					viewHolderLeft.circle.setVisibility(View.GONE);
				else viewHolderLeft.circle.setVisibility(View.VISIBLE);
				// The record time is shown in its plain string form, e.g. 12 becomes "12".
				viewHolderLeft.record.setText(""+item.getRecordTime());
				viewHolderLeft.ll_record.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is final, so the listener captures the row index at bind time
						// and passes it along with the side.
						playMusic.paly(position,TYPE_LEFT); 
					}
				});
			}
			viewHolderLeft.time.setText(item.getTime());
			viewHolderLeft.user.setText(item.getUsername());
			break;
		case TYPE_RIGHT:
			// The right side mirrors the left branch but has no username view to fill.
			ImageLoader.getInstance().displayImage(item.getAvatar(), viewHolderRight.avatar,options);
			if(item.getFileType().equals(FileType.TEXT)) {
				viewHolderRight.content.setVisibility(View.VISIBLE);
				viewHolderRight.image.setVisibility(View.GONE);
				viewHolderRight.ll_record.setVisibility(View.GONE);
				viewHolderRight.circle.setVisibility(View.GONE);
				viewHolderRight.content.setText(parser.addSmileySpans(item.getContent()));
			}	
			if(item.getFileType().equals(FileType.PHOTO)) {
				viewHolderRight.content.setVisibility(View.GONE);
				viewHolderRight.ll_record.setVisibility(View.GONE);
				viewHolderRight.circle.setVisibility(View.GONE);
				viewHolderRight.image.setVisibility(View.VISIBLE);
				viewHolderRight.image.setImageBitmap(BitmapUtil.readBitmap(item.getFilePath(), 400, 400,context));
			}
			if(item.getFileType().equals(FileType.VOICE)){
				viewHolderRight.image.setVisibility(View.GONE);
				viewHolderRight.content.setVisibility(View.GONE);
				viewHolderRight.ll_record.setVisibility(View.VISIBLE);
				if(item.getHeared()==1)
					viewHolderRight.circle.setVisibility(View.GONE);
				else viewHolderRight.circle.setVisibility(View.VISIBLE);
				viewHolderRight.record.setText(""+item.getRecordTime());
				viewHolderRight.ll_record.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						playMusic.paly(position, TYPE_RIGHT);
					}
				});
			}
			viewHolderRight.time.setText(item.getTime());
			break;
		}
		return convertView;
	}
	/**
	 * Holds the views of the left layout, including the sender's name.
	 */
	private class ViewHolderLeft{
		private ImageView avatar, image, circle;
		private TextView content,time,user,record;
		private LinearLayout ll_record;
	}
	/**
	 * Same as the left holder, minus the username view.
	 */
	private class ViewHolderRight{
		private ImageView avatar, image, circle;
		private TextView content,time, record;
		private LinearLayout ll_record;
	}
	/**
	 * Implemented by the list's owner to play a voice message; type is TYPE_LEFT or TYPE_RIGHT.
	 */
	public interface PlayMusic{
		void paly(int position, int type);
	}
	
}
