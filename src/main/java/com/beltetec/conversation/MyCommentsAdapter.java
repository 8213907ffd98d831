/*
 * Binds the list of messages, comments and likes. Each row shows the avatar, name and time. Its
 * text is fixed for likes, and an image and title appear only when the item has them. A reply
 * button shows only for comments, and only when a MyMessageReply callback was given; it reports
 * the row position back to that callback.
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
import com.beltetec.command.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 消息、评论和赞的列表；tag为"zam"(不分大小写)的条目是点赞，其余是评论
 */
public class MyCommentsAdapter extends BaseAdapter {

	private List<CommentsItem> list;
	private Context context;
	/**
	 * May be null; every reply button stays hidden in that case.
	 */
	private MyMessageReply messageReply;

	/**
	 * messageReply为null时不显示回复按钮
	 */
	public MyCommentsAdapter(List<CommentsItem> list, Context context, MyMessageReply messageReply) {
		this.list = list;
		this.context = context;
		this.messageReply = messageReply;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_my_comments, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.my_comments_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.my_comments_name);
			holder.time = (TextView) convertView.findViewById(R.id.my_comments_time);
			holder.reply = (TextView) convertView.findViewById(R.id.my_comments_reply);
			holder.content = (TextView) convertView.findViewById(R.id.my_comments_content);
			holder.image = (ImageView) convertView.findViewById(R.id.my_comments_image);
			holder.title = (TextView) convertView.findViewById(R.id.my_comments_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentsItem item = (CommentsItem) getItem(position);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user)
				.showImageOnLoading(R.drawable.user).build();
		ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder.avatar, options);
		holder.name.setText(item.getName());
		holder.time.setText(item.getTime());
		// equalsIgnoreCase accepts "ZAM" or "Zam" too, and returns false for a null tag, so
		// untagged items count as comments.
		boolean isZam = "zam".equalsIgnoreCase(item.getTag());
		holder.content.setText(isZam ? "点了赞" : item.getContent());
		// Likes never get a reply button, even when a callback exists.
		if (messageReply != null && !isZam) {
			holder.reply.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, replacing the one from the view's previous row,
			// so a recycled row reports its current position.
			holder.reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageReply.reply(position);
				}
			});
		} else {
			holder.reply.setVisibility(View.GONE);
		}
		// Only null hides the image; an empty URL still shows the view with the jiazashib
		// placeholder.
		if (item.getImageUrl() != null) {
			holder.image.setVisibility(View.VISIBLE);
			DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(true)
					.showImageForEmptyUri(R.drawable.jiazashib)
					.showImageOnFail(R.drawable.jiazashib)
					.showImageOnLoading(R.drawable.moren).build();
			ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.image, imageOptions,
					new ImageLoadListener(holder.image));
		} else {
			// Visibility is set in both branches because a recycled row keeps whatever its
			// previous item left.
			holder.image.setVisibility(View.GONE);
		}
		if (item.getTitle() != null) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(item.getTitle());
		} else {
			holder.title.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView avatar, image;
		private TextView name, time, reply, content, title;
	}

	/**
	 * 点击某条消息的回复按钮
	 */
	public interface MyMessageReply {
		/**
		 * Receives the adapter position of the tapped row; the caller looks up the item in its own
		 * list.
		 */
		void reply(int position);
	}
}
