/*
 * Binds a list of TopicRecommendItem rows to one of four row layouts, chosen by each item's layout
 * index. Three are topic layouts, one of which adds an image grid and another a single image;
 * every other index gets a comments layout. getView inflates a layout only when no recycled view
 * of the same type is offered, and keeps the looked-up child views in a ViewHolder stored as a
 * view tag beside the type. Binding fills only the views that the chosen layout supplied, tested
 * by which holder fields are non-null. A tap on a row's click area is passed out through
 * DetailClick with the row position.
 */
package com.beltetec.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.conversation.PostGridAdapter;
import com.beltetec.conversation.TopicRecommendItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("ViewTag")
public class MyPracticeAdapter extends BaseAdapter {
	private List<TopicRecommendItem> list;
	/**
	 * Holder of the row being bound; getView reassigns it on every call, so it is only meaningful
	 * inside that call.
	 */
	ViewHolder holder ;
	private Context context;
	/**
	 * Receives the position of a row whose click area was tapped.
	 */
	private DetailClick detailClick;
	private ZhankaiClick zhankaiClick;
	private int[] currentId = new int[100];
	private boolean flag = false;
	private boolean flag1 = true;
	/**
	 * Each layout fills only its own subset of these fields and leaves the rest null. getView
	 * relies on those nulls to pick which bindings run, so a new field must stay null in layouts
	 * that lack the view.
	 */
	private class ViewHolder {
		private ImageView avatar, image, picture, image1, image2, image3;
		private GridView gridImage;
		private TextView content, share, reply, zam, user, tv_zhankai, comments;
		private TextView name,title,time,topic;
		private RelativeLayout rl;
		private GridView gridView;
	}
	/**
	 * Keeps the caller's list by reference, so rows follow later changes to it once the adapter is
	 * told the data changed.
	 */
	public MyPracticeAdapter(List<TopicRecommendItem> list, Context context,
			DetailClick detailClick,ZhankaiClick zhankaiClick) {
		this.list = list;
		this.context = context;
		this.detailClick = detailClick;
		this.zhankaiClick = zhankaiClick;
	}

	/**
	 * Implemented by the owner to react to a tap on a row's click area; position is the adapter
	 * index of that row.
	 */
	public interface DetailClick {
		void click(int position);
	}
	public interface ZhankaiClick {
		void click(int position);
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
		// The position doubles as the id, so an item's id changes when rows before it are added or
		// removed.
		return position;
	}
	/**
	 * Type values run 0 to 3, one per row layout; getView switches on them and stores them in the
	 * type tag.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	final int TYPE_4 = 3;
	@Override
	public int getItemViewType(int position) {
		int p = 0;
		TopicRecommendItem comparaItem = (TopicRecommendItem) getItem(position);
		p = comparaItem.getLayoutIndex();
		switch (p) {
		case 0:
			return TYPE_1;
		case 1:
			return TYPE_2;
		case 2:
			return TYPE_3;

		default:
			return TYPE_4;
		}
	}


	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		/**
		 * 对View进行了复用,使用了ViewHolder对ListView的布局对象进行了缓存，当
		 * 有缓存的view对象时，使用缓存中的，这样有利于ListView的性能提升 在每次getView中不调用
		 * inflate再生成View
		 */
		int type = getItemViewType(position);
		// A recycled view is reused only when the type stored in its tag equals this row's type.
		// Otherwise a fresh view of the right layout is inflated, so a row never gets a holder
		// built for another layout.
		if (convertView == null || (Integer) convertView.getTag(R.id.tag_key_chat_item_type) != type) {
		switch (type) {

		case TYPE_1:
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_my_practice1,null);
			holder.content = (TextView) convertView.findViewById(R.id.list_topic_content);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.list_topic_click);
			holder.tv_zhankai=(TextView) convertView.findViewById(R.id.list_topic_zhankai);
			holder.share = (TextView) convertView.findViewById(R.id.list_topic_share);
			holder.reply = (TextView) convertView.findViewById(R.id.list_topic_reply);
			holder.zam = (TextView) convertView.findViewById(R.id.list_topic_zam);
			convertView.setTag(R.id.tag_key_chat_item_view, holder);
			break;
			
		case TYPE_2:
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_my_practice2, null);
			holder.content = (TextView) convertView.findViewById(R.id.list_topic_content);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.list_topic_click);
			holder.tv_zhankai=(TextView) convertView.findViewById(R.id.list_topic_zhankai);
			holder.share = (TextView) convertView.findViewById(R.id.list_topic_share);
			holder.reply = (TextView) convertView.findViewById(R.id.list_topic_reply);
			holder.zam = (TextView) convertView.findViewById(R.id.list_topic_zam);
			holder.gridView = (GridView) convertView.findViewById(R.id.grid);
			convertView.setTag(R.id.tag_key_chat_item_view, holder);
			break;
		case TYPE_3:
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_my_practice3,null);
			holder.content = (TextView) convertView.findViewById(R.id.list_topic_content);
			holder.rl = (RelativeLayout) convertView.findViewById(R.id.list_topic_click);
			holder.tv_zhankai=(TextView) convertView.findViewById(R.id.list_topic_zhankai);
			holder.share = (TextView) convertView.findViewById(R.id.list_topic_share);
			holder.reply = (TextView) convertView.findViewById(R.id.list_topic_reply);
			holder.zam = (TextView) convertView.findViewById(R.id.list_topic_zam);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			convertView.setTag(R.id.tag_key_chat_item_view, holder);
			break;
		case TYPE_4:
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.view_comments,null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.comments_avatar);
			holder.comments =(TextView) convertView.findViewById(R.id.comments_content);
			holder.name = (TextView) convertView.findViewById(R.id.comments_name);
			holder.time = (TextView) convertView.findViewById(R.id.comments_time);
			holder.title = (TextView) convertView.findViewById(R.id.comments_title);
			holder.image = (ImageView) convertView.findViewById(R.id.comments_image);
			holder.zam = (TextView) convertView.findViewById(R.id.zam);
			holder.topic = (TextView) convertView.findViewById(R.id.comments_topic);
			convertView.setTag(R.id.tag_key_chat_item_view, holder);
			break;
		}
		// Stored after each inflation so the next reuse check can compare it.
		convertView.setTag(R.id.tag_key_chat_item_type, type);
		}else{
			// Reused view: its holder already points at the child views of the matching layout.
			holder = (ViewHolder) convertView.getTag(R.id.tag_key_chat_item_view);
		}
		final TopicRecommendItem item = (TopicRecommendItem) getItem(position);
		// The topic block is filled with the topic name only when all four values are non-null.
		// If any is missing, the views of the topic layouts show the content and the values there
		// are, so that nothing of an earlier row stays.
		if (item.getTopic_name()!=null&&item.getShare_num()!=null&&item.getReply_num()!=null&&item.getZam_num()!=null) {
			String s = item.getTopic_name();
			int length = s.length();
			String all = s + "  " + item.getContent();
			SpannableString spnnableString = new SpannableString(all);
			// The span covers the name plus the two spaces, so only the topic name is styled: a
			// name of length 5 styles indices 0 to 6 of "name  content".
			spnnableString.setSpan(new TextAppearanceSpan(context, R.style.textStyle), 0, length+2,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(spnnableString);
			holder.share.setText(item.getShare_num());
			holder.reply.setText(item.getReply_num());
			holder.zam.setText(item.getZam_num());
		} else if (holder.content != null) {
			// Reached only for the topic layouts, since the comments layout leaves holder.content
			// null.
			holder.content.setText(item.getContent());
			holder.share.setText(item.getShare_num());
			holder.reply.setText(item.getReply_num());
			holder.zam.setText(item.getZam_num());
		}
		// Only the grid layout has a gridView. Each bind gives it a new PostGridAdapter over this
		// item's image list, and an item without a list leaves the grid's earlier adapter in
		// place.
		if (null != holder.gridView) {
			if (item.getList()!=null) {
				PostGridAdapter adapter = new PostGridAdapter(item.getList(), context);
				adapter.setShow(false);
				holder.gridView.setAdapter(adapter);
			}
		}
			// Built on every bind: images are kept in the disk cache but not in memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true).build();
			// A missing URL clears the view, so no picture of an earlier row stays.
			if (holder.image1!=null) {
				ImageLoader.getInstance().displayImage(item.getImageUrl1(),
						holder.image1, options);
			}
			// Avatar and picture are found only for the comments layout.
			if (holder.avatar!=null) {
				ImageLoader.getInstance().displayImage(item.getAvatarUrl(),
						holder.avatar, options);
				ImageLoader.getInstance().displayImage(item.getImageUrl(),
						holder.image, options);
			}
			
			// The comments, name, time, title and topic views are found only for the comments
			// layout. A missing value shows as empty text.
			if (holder.comments!=null) {
				holder.comments.setText(item.getContent());
				holder.name.setText(item.getName());
				holder.time.setText(item.getTime());
				holder.title.setText(item.getTitle());
				// In the comments layout zam is the view with id zam, not the list_topic_zam view
				// of the topic layouts.
				holder.zam.setText(item.getZam_num());
				holder.topic.setText(item.getTopic());
			}
			
			// the comments layout has no click area
			if (holder.rl != null) {
			// A new listener is set on every bind so it reports this row's position; a reused view
			// would otherwise keep the position of the row it showed before.
			holder.rl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					detailClick.click(position);
					
				}
			});
			}
		return convertView;
	}


}
