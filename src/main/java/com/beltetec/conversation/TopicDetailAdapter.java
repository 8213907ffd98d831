/*
 * Binds a list of TopicRecommendItem rows to a ListView in five layouts (text post, single-image
 * post, multi-image post, comment, nested reply), picked from each item's layout index. getView
 * reuses a row only when its stored type tag matches; otherwise it inflates the layout and caches
 * its child views in a ViewHolder. It then fills in the text, loads images through the shared
 * ImageLoader and attaches click listeners. On post rows those listeners open a report dialog, a
 * delete confirmation that posts to the server and removes the row, a share popup, a reply screen,
 * or a like toggle. The like and delete callbacks run later and change the backing list or the
 * visible row, so the list, the ListView given to setmListView and the header flag must match what
 * is on screen.
 */
package com.beltetec.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.SharePop;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewTag")
public class TopicDetailAdapter extends BaseAdapter {
	
	/**
	 * Backing rows, held by reference rather than copied. deleteTopic removes entries from it
	 * directly, and zam uses its indexes as adapter positions.
	 */
	private List<TopicRecommendItem> list;
	/**
	 * An Activity rather than a plain Context, because replyClick calls overridePendingTransition
	 * and the dialogs are built on it.
	 */
	private Activity context;
	/**
	 * A new SharePop is created on each share click and replaces this one. getPop returns null
	 * until the first share.
	 */
	private SharePop pop;
	private View popView;
	/**
	 * Used only by zam's callback to find the on-screen row. It must be set through setmListView
	 * before any like response arrives.
	 */
	private ListView mListView;
	
	private boolean flag=false,flag1=true;
	/**
	 * Types 0 to 3 equal layoutIndex values 0 to 3. Any other layout index becomes TYPE_5.
	 */
	final int TYPE_1 = 0;// 帖子
	final int TYPE_2 = 1;// 单图
	final int TYPE_3 = 2;// 多图
	final int TYPE_4 = 3;// 帖子评论
	final int TYPE_5 = 4;//嵌套回复
	
	/**
	 * Read only while a row is bound, so a change shows on visible rows only after they are bound
	 * again.
	 */
	private boolean isShowTrash=true;
	/**
	 * When true, zam adds one to the child index because the ListView's first child is a header
	 * row.
	 */
	private boolean isHeaderShow=true;

	/**
	 * Scratch slots shared by all getView calls. Each call sets the holder for its own type before
	 * reading it, so nothing carries over between rows.
	 */
	private ViewHolder holder1, holder2, holder3,holder4,holder5;

	public TopicDetailAdapter(List<TopicRecommendItem> list, Activity context,View popView) {
		this.list = list;
		this.context=context;
		this.popView=popView;
	}
	
	public SharePop getPop() {
		return pop;
	}
	
	public void setShowTrash(boolean isShowTrash) {
		this.isShowTrash=isShowTrash;
	}
	
	public void setHeaderShow(boolean isHeaderShow) {
		this.isHeaderShow=isHeaderShow;
	}
	
	public void setmListView(ListView mListView) {
		this.mListView=mListView;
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
		// The position doubles as the id, so ids shift once deleteTopic removes a row.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The starting value is always overwritten by one of the switch branches.
		int type = 1;
		TopicRecommendItem item = (TopicRecommendItem) getItem(position);
		int layoutIndex = item.getLayoutIndex();
		// For example, layoutIndex 2 gives TYPE_3 (multi-image), and layoutIndex 7 falls to
		// default and gives TYPE_5.
		switch (layoutIndex) {
		case 0:
			type = TYPE_1;
			break;
		case 1:
			type = TYPE_2;
			break;
		case 2:
			type = TYPE_3;
			break;
		case 3:
			type = TYPE_4;
			break;
		default:
			type = TYPE_5;
			break;
		}
		return type;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		int type = getItemViewType(position);
		// Every view this adapter inflates gets its type tag before it is returned, so the cast
		// sees an Integer. A recycled view of a different type goes to the else branch and is
		// replaced by a fresh layout.
		if (convertView != null && (((Integer) convertView.getTag(R.id.tag_key_chat_item_type)) == type)) {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder) convertView.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_2:
				holder2 = (ViewHolder) convertView.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_3:
				holder3 = (ViewHolder) convertView.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_4:
				holder4 = (ViewHolder) convertView.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_5:
				holder5 = (ViewHolder) convertView.getTag(R.id.tag_key_chat_item_view);
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_topic_detail_item1, null);
				holder1.content = (TextView) convertView.findViewById(R.id.list_topic_content);
				holder1.user = (TextView) convertView.findViewById(R.id.list_topic_user);
				holder1.time = (TextView) convertView.findViewById(R.id.list_topic_time);
				holder1.share = (TextView) convertView.findViewById(R.id.list_topic_share);
				holder1.reply = (TextView) convertView.findViewById(R.id.list_topic_reply);
				holder1.zam = (TextView) convertView.findViewById(R.id.list_topic_zam);
				holder1.avatar = (ImageView) convertView.findViewById(R.id.list_topic_avatar);
				holder1.jubao = (ImageView) convertView.findViewById(R.id.jubao);
				holder1.trash=(ImageView) convertView.findViewById(R.id.trash);
				// The holder and the type are stored under two separate tag keys, and the recycle
				// check reads both.
				convertView.setTag(R.id.tag_key_chat_item_view, holder1);
				break;
			case TYPE_2:
				holder2 = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_topic_detail_item3, null);
				holder2.content = (TextView) convertView.findViewById(R.id.list_topic_content);
				holder2.user = (TextView) convertView.findViewById(R.id.list_topic_user);
				holder2.time = (TextView) convertView.findViewById(R.id.list_topic_time);
				holder2.share = (TextView) convertView.findViewById(R.id.list_topic_share);
				holder2.reply = (TextView) convertView.findViewById(R.id.list_topic_reply);
				holder2.zam = (TextView) convertView.findViewById(R.id.list_topic_zam);
				holder2.image1 = (ImageView) convertView.findViewById(R.id.image1);
				holder2.avatar = (ImageView) convertView.findViewById(R.id.list_topic_avatar);
				holder2.jubao = (ImageView) convertView.findViewById(R.id.jubao);
				holder2.trash=(ImageView) convertView.findViewById(R.id.trash);
				convertView.setTag(R.id.tag_key_chat_item_view, holder2);
				break;
			case TYPE_3:
				holder3 = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_topic_detail_item2, null);
				holder3.content = (TextView) convertView.findViewById(R.id.list_topic_content);
				holder3.user = (TextView) convertView.findViewById(R.id.list_topic_user);
				holder3.time = (TextView) convertView.findViewById(R.id.list_topic_time);
				holder3.share = (TextView) convertView.findViewById(R.id.list_topic_share);
				holder3.reply = (TextView) convertView.findViewById(R.id.list_topic_reply);
				holder3.zam = (TextView) convertView.findViewById(R.id.list_topic_zam);
				holder3.gridView = (GridView) convertView.findViewById(R.id.grid);
				holder3.avatar = (ImageView) convertView.findViewById(R.id.list_topic_avatar);
				holder3.jubao = (ImageView) convertView.findViewById(R.id.jubao);
				holder3.trash=(ImageView) convertView.findViewById(R.id.trash);
				convertView.setTag(R.id.tag_key_chat_item_view, holder3);
				break;
			case TYPE_4:
				holder4 = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.view_comments, null);
				holder4.avatar = (ImageView) convertView.findViewById(R.id.comments_avatar);
				holder4.comments = (TextView) convertView.findViewById(R.id.comments_content);
				holder4.name = (TextView) convertView.findViewById(R.id.comments_name);
				holder4.time = (TextView) convertView.findViewById(R.id.comments_time);
				holder4.title = (TextView) convertView.findViewById(R.id.comments_title);
				holder4.image = (ImageView) convertView.findViewById(R.id.comments_image);
				holder4.zam = (TextView) convertView.findViewById(R.id.zam);
				holder4.topic = (TextView) convertView.findViewById(R.id.comments_topic);
				convertView.setTag(R.id.tag_key_chat_item_view, holder4);
				break;
			case TYPE_5:
				holder5 = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.view_parent_comments, null);
				holder5.avatar = (ImageView) convertView.findViewById(R.id.comments_avatar);
				holder5.comments = (TextView) convertView.findViewById(R.id.comments_content);
				holder5.name = (TextView) convertView.findViewById(R.id.comments_name);
				holder5.time = (TextView) convertView.findViewById(R.id.comments_time);
				holder5.title = (TextView) convertView.findViewById(R.id.comments_title);
				holder5.image = (ImageView) convertView.findViewById(R.id.comments_image);
				holder5.zam = (TextView) convertView.findViewById(R.id.zam);
				holder5.topic = (TextView) convertView.findViewById(R.id.comments_topic);
				holder5.parentComments= (TextView) convertView.findViewById(R.id.parent_comments);
				convertView.setTag(R.id.tag_key_chat_item_view, holder5);
			}
			convertView.setTag(R.id.tag_key_chat_item_type, type);
		} 
		
		// Rebuilt on every bind. Images are cached on disk only, moren shows while loading, and
		// jiazashib shows for a null or failed URL.
		DisplayImageOptions options=new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.showImageForEmptyUri(R.drawable.jiazashib)
		.showImageOnLoading(R.drawable.moren)
		.showImageOnFail(R.drawable.jiazashib)
		.cacheOnDisk(true)
		.build();

		final TopicRecommendItem item = (TopicRecommendItem) getItem(position);
		// Outline and filled like icons; the branches below pick one from getIslike.
		Drawable zam=context.getResources().getDrawable(R.drawable.zan);
		Drawable zamed=context.getResources().getDrawable(R.drawable.zan1);
		
		switch (type) {
		case TYPE_1:
			holder1.content.setText(item.getContent());
			holder1.user.setText(item.getUser());
			holder1.time.setText(item.getTime());
			holder1.share.setText(item.getShare_num());
			holder1.reply.setText(item.getReply_num());
			holder1.zam.setText(item.getZam_num());
			
			ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder1.avatar, options);
			
			holder1.jubao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only this post layout resizes the report dialog, to 80% of the screen width
					// after show(). On a 1080-pixel screen that gives 864. The other layouts show
					// the dialog unsized.
					ReportDialog dialog=new ReportDialog(context);
					dialog.show();
					ReportDialog.setDialog(dialog,context,(int)(SystemUtil.getScreenWidth(context)*0.8));
				}
			});
			
			if (isShowTrash) {
				holder1.trash.setVisibility(View.VISIBLE);
			}else {
				holder1.trash.setVisibility(View.GONE);
			}
			// The id and position are captured at bind time. The position stays current because a
			// delete rebinds the visible rows.
			holder1.trash.setOnClickListener(new deleteClick(item.getId(),position));
			
			holder1.share.setOnClickListener(new shareClick(item, parent));
			
			holder1.reply.setOnClickListener(new replyClick(item));
			
			holder1.zam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An islike of 0 means not yet liked, so the tap sends a like. Any other value
					// sends a cancel.
					if (item.getIslike()==0) {
						zam(false,position);
					}else {
						zam(true,position);
					}
				}
			});
			
			// The icon is set on every bind because a recycled row still carries the previous
			// item's drawable.
			if (item.getIslike()==0) {
				holder1.zam.setCompoundDrawablesWithIntrinsicBounds(zam, null, null, null);
			}else {
				holder1.zam.setCompoundDrawablesWithIntrinsicBounds(zamed, null, null, null);
			}
			break;
		case TYPE_2:
			holder2.content.setText(item.getContent());
			holder2.user.setText(item.getUser());
			holder2.time.setText(item.getTime());
			holder2.share.setText(item.getShare_num());
			holder2.reply.setText(item.getReply_num());
			holder2.zam.setText(item.getZam_num());

			ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder2.avatar,options,new ImageLoadListener(holder2.avatar));
			
			holder2.jubao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReportDialog dialog=new ReportDialog(context);
					dialog.show();
				}
			});

			// Single-image rows open the preview with size 1 and one extra under the key
			// imageurl0.
			ImageLoader.getInstance().displayImage(item.getImageUrl1(), holder2.image1,options,new ImageLoadListener(holder2.image1));
			holder2.image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context,TopicImagePreviewActivity.class);
					intent.putExtra("size", 1);
					for (int i = 0; i < 1; i++) {
						intent.putExtra("imageurl"+i, list.get(position).getImageUrl1());
					}
					context.startActivity(intent);
				}
			});
			
			if (isShowTrash) {
				holder2.trash.setVisibility(View.VISIBLE);
			}else {
				holder2.trash.setVisibility(View.GONE);
			}
			holder2.trash.setOnClickListener(new deleteClick(item.getId(),position));
			
			holder2.share.setOnClickListener(new shareClick(item, parent));
			
			holder2.reply.setOnClickListener(new replyClick(item));
			
			holder2.zam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getIslike()==0) {
						zam(false,position);
					}else {
						zam(true,position);
					}
				}
			});

			if (item.getIslike()==0) {
				holder2.zam.setCompoundDrawablesWithIntrinsicBounds(zam, null, null, null);
			}else {
				holder2.zam.setCompoundDrawablesWithIntrinsicBounds(zamed, null, null, null);
			}
			break;
		case TYPE_3:
			holder3.content.setText(item.getContent());
			holder3.user.setText(item.getUser());
			holder3.time.setText(item.getTime());
			holder3.share.setText(item.getShare_num());
			holder3.reply.setText(item.getReply_num());
			holder3.zam.setText(item.getZam_num());
			
			ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder3.avatar,options,new ImageLoadListener(holder3.avatar));
			
			holder3.jubao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReportDialog dialog=new ReportDialog(context);
					dialog.show();
				}
			});
			
			// A new PostGridAdapter is built on each bind from the item's URL list. setShow(false)
			// is passed before the adapter is attached.
			PostGridAdapter adapter=new PostGridAdapter(item.getList(), context);
			adapter.setShow(false);
			holder3.gridView.setAdapter(adapter);
			
			holder3.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int posi,long id) {
					Intent intent = new Intent(context,TopicImagePreviewActivity.class);
					int size = list.get(position).getList().size();
					intent.putExtra("size", size);
					intent.putExtra("posi", posi);
					for (int i = 0; i < size; i++) {
						intent.putExtra("imageurl" + i, list.get(position).getList().get(i));
					}
					context.startActivity(intent);
				}
			});
			
			if (isShowTrash) {
				holder3.trash.setVisibility(View.VISIBLE);
			}else {
				holder3.trash.setVisibility(View.GONE);
			}
			holder3.trash.setOnClickListener(new deleteClick(item.getId(), position));
			
			holder3.share.setOnClickListener(new shareClick(item, parent));
			
			holder3.reply.setOnClickListener(new replyClick(item));
			
			holder3.zam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.getIslike()==0) {
						zam(false,position);
					}else {
						zam(true,position);
					}
				}
			});

			if (item.getIslike()==0) {
				holder3.zam.setCompoundDrawablesWithIntrinsicBounds(zam, null, null, null);
			}else {
				holder3.zam.setCompoundDrawablesWithIntrinsicBounds(zamed, null, null, null);
			}
			
			break;
		case TYPE_4:
			holder4.comments.setText(item.getContent());
			holder4.name.setText(item.getName());
			holder4.time.setText(item.getTime());
			holder4.title.setText(item.getTitle());
			holder4.zam.setText(item.getZam_num());
			holder4.topic.setText(item.getTopic());
			
			ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder4.avatar,options,new ImageLoadListener(holder4.avatar));
			// The image is hidden when there is no URL, so a recycled comment row does not show
			// the previous row's picture.
			if (item.getImageUrl()!=null) {
				holder4.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.getImageUrl(), holder4.image,options,new ImageLoadListener(holder4.image));
			} else {
				holder4.image.setVisibility(View.GONE);
			}
			break;
		case TYPE_5:
			// The names are crossed as they stand: parentName takes getMyName and myName takes
			// getParentName. The spans below follow these local names.
			String parentName=item.getMyName();
			String myName=item.getParentName();
			SpannableString spantext1=null,spantext2=null;
			// The span starts at 2 to skip the two-character prefix. For myName "Ann" the text is
			// 回复Ann: followed by the content, and characters 2 to 5 are styled.
			if (myName!=null) {
				int length = myName.length();
				spantext1=new SpannableString("回复"+myName+":"+item.getContent().replace("<br/>", "\r\n"));
				spantext1.setSpan(new TextAppearanceSpan(context, R.style.textStyle1), 2, 2+length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			// Both names get styled. For myName "Ann" and parentName "Bob" the text is Ann回复Bob:
			// followed by the parent content, and the spans cover 0 to 3 and 5 to 8. Each <br/>
			// becomes a CRLF line break.
			if (myName!=null&&parentName!=null) {
				int length1 = myName.length(),length2=parentName.length();
				spantext2=new SpannableString(myName+"回复"+parentName+":"+item.getParetnContent().replace("<br/>", "\r\n"));
				spantext2.setSpan(new TextAppearanceSpan(context, R.style.textStyle1), 0, length1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spantext2.setSpan(new TextAppearanceSpan(context, R.style.textStyle1), length1+2, 2+length1+length2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			// When myName is null, spantext1 stays null and the comment text is cleared.
			holder5.comments.setText(spantext1);
			holder5.name.setText(item.getName());
			holder5.time.setText(item.getTime());
			holder5.title.setText(item.getTitle());
			holder5.zam.setText(item.getZam_num());
			holder5.topic.setText(item.getTopic());
			if (spantext2!=null) {
				holder5.parentComments.setText(spantext2);
			}
			
			ImageLoader.getInstance().displayImage(item.getAvatarUrl(), holder5.avatar,options,new ImageLoadListener(holder5.avatar));
			if (item.getImageUrl()!=null) {
				holder5.image.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item.getImageUrl(), holder5.image,options,new ImageLoadListener(holder5.image));
			} else {
				holder5.image.setVisibility(View.GONE);
			}
			
		default:
			break;
		}
		
		return convertView;
	}
	
	//点赞
	private void zam(final boolean isCancle,final int position) {
		final TopicRecommendItem item = (TopicRecommendItem) getItem(position);
		RequestParams params = new RequestParams();
		// The signature is the uppercased Md5.getMD5Str of ServerUrl.SIGN, the same value
		// deleteTopic sends.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("topicId", item.getId());
		Loopj.post(ServerUrl.TOPIC_ZAM, params, new  TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String arg2) {
				System.out.println(arg2);
				try {
					System.out.println("position = "+position);
					System.out.println("getFirstVisiblePosition = "+mListView.getFirstVisiblePosition());
					View v;
					if (isHeaderShow) {
						// Maps the adapter position to a child index among the visible rows. For
						// position 5, first visible position 3 and a header, the child index is 5
						// - 3 + 1 = 3.
						v=mListView.getChildAt(position-mListView.getFirstVisiblePosition()+1);
					}else {
						v=mListView.getChildAt(position-mListView.getFirstVisiblePosition());
					}
					// 行已滑出屏幕，或刷新后此位置已是别的帖子：由一个不显示的行记下新的赞数，item带回自己的行
					if (v == null || list.indexOf(item) != position) {
						v = LayoutInflater.from(context).inflate(R.layout.list_topic_detail_item1, null);
						((TextView) v.findViewById(R.id.list_topic_zam)).setText(item.getZam_num());
					}
					// The new count comes from the row's text, not from the item. The fallback row
					// above is seeded with the item's count so this still works.
					TextView zam = (TextView) v.findViewById(R.id.list_topic_zam);
					JSONObject jsonObject = new JSONObject(arg2);
					// A body without a boolean success field throws JSONException. The catch below
					// then leaves both the row and the item unchanged.
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						String zam_num = zam.getText().toString();
						if (isCancle) {
							Toast.makeText(context, "您已取消点赞", Toast.LENGTH_SHORT).show();
							zam.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.zan), null, null, null);
							// Cancelling turns "12" into "11". The item's islike and count are
							// updated too, so binding the row again shows the same state. Only
							// JSONException is caught here, so a non-numeric count is not handled
							// by this catch.
							zam.setText((Integer.parseInt(zam_num)-1)+"");
							item.setIslike(0);
							item.setZam_num(zam.getText().toString());
						} else {
							Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
							zam.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.zan1), null, null, null);
							// Liking turns "12" into "13", and islike becomes 1 so the next tap
							// sends a cancel.
							zam.setText((Integer.parseInt(zam_num)+1)+"");
							item.setIslike(1);
							item.setZam_num(zam.getText().toString());
						}
					} else {
						if (isCancle) {
							Toast.makeText(context, "取消点赞失败", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "点赞失败", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// On transport failure only a toast appears. The item's like state and count are
				// left unchanged.
				Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//删除帖子
	private void deleteTopic(String id,final int position) {
		RequestParams params=new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("topicId", id);
		Loopj.post(ServerUrl.DELETE_TOPIC, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				SystemUtil.showResult(context, "删除成功");
				list.remove(position);
				notifyDataSetChanged();
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
				// A null body means no response text came back, which is reported as a network
				// failure.
				if (arg2 == null) {
					SystemUtil.showResult(context, "网络连接失败");
					return;
				}
				try {
					// An error body is expected to be JSON with a msg field. Anything else only
					// prints a stack trace and shows no message.
					JSONObject jsonObject = new JSONObject(arg2);
					SystemUtil.showResult(context, "删除失败,错误ID:"+jsonObject.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds the child views of all five layouts. Post rows fill content, user, share, reply, jubao
	 * and trash. Comment rows fill name, title, comments, topic and image. Only nested replies
	 * fill parentComments.
	 */
	private class ViewHolder {
		private TextView content;
		private ImageView avatar;
		private TextView user;
		private TextView time;
		private TextView share;
		private TextView reply;
		private TextView zam;
		private GridView gridView;
		private ImageView image, image1,jubao,trash;

		private TextView name;
		private TextView title;
		private TextView comments;
		private TextView topic;
		private TextView parentComments;
	}
	
	//删除监听器
	private class deleteClick implements View.OnClickListener{
		private String topicId;
		private int position;
		public deleteClick(String topicId,int position) {
			this.topicId=topicId;
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle("是否删除贴子？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					deleteTopic(topicId,position);
				}
			});
			builder.setNegativeButton("否",null);
			builder.create().show();
		}
	}
	
	/**
	 * Opens TopicTextActivity in reply mode with the item's ids, names and images. The count and
	 * url0…urlN extras are added only when the item has an image list, so the receiving screen may
	 * get no count.
	 */
	private class replyClick implements View.OnClickListener {
		
		private TopicRecommendItem item;
		
		public replyClick(TopicRecommendItem item) {
			this.item=item;
		}
		
		@Override
		public void onClick(View v) {
			Intent inten = new Intent(context,TopicTextActivity.class);
			inten.putExtra("layoutId",item.getLayoutIndex());
			inten.putExtra("name", item.getTopic_name());
			inten.putExtra("imageUrl1", item.getImageUrl1());
			inten.putExtra("id", item.getId());
			inten.putExtra("categoryId", item.getCategoryId());
			inten.putExtra("categoryThumb", item.getTopicImage());
			inten.putExtra("reply", true);
			if (item.getList() != null) {
				int count=item.getList().size();
				inten.putExtra("count",count);
				for (int j = 0; j < count; j++) {
					inten.putExtra("url" + j, item.getList().get(j));
				}
			}
			context.startActivity(inten);
			// Applies the slide transition right after startActivity, on the hosting activity.
			context.overridePendingTransition(R.anim.enter_from_right_to_defaut,R.anim.enter_from_right_to_left);
		}
	}
	
	/**
	 * Builds a fresh share popup on each click with share flag "3", the item's id, its topic image
	 * as the only image, its content as text, its topic name as title, and a detail link built
	 * from the id. The popup is shown at the bottom of the list's parent view, and popView is made
	 * visible.
	 */
	private class shareClick implements View.OnClickListener {
		private View view;
		private TopicRecommendItem item;
		
		public shareClick(TopicRecommendItem item,View view) {
			this.item=item;
			this.view=view;
		}
		
		@Override
		public void onClick(View v) {
			pop = new SharePop(popView, context);
			pop.initPopupWindow();
			pop.initWeiboShareObject();
			pop.setShareFlag("3");
			pop.setShareId(item.getId());
			pop.setImage(item.getTopicImage());
			ArrayList<String> list = new ArrayList<String>();
			list.add(item.getTopicImage());
			pop.setImageList(list);
			pop.setText(item.getContent());
			pop.setTitle(item.getTopic_name());
			pop.setUrl("http://127.0.0.1/index/detail/" + item.getId());
			pop.show(view,Gravity.BOTTOM, 0, 0);
			popView.setVisibility(View.VISIBLE);
		}
	}
	
	public interface ZhankaiClick {
		public void click(int position);
	}

	public interface DetailClick {
		public void click(int position);
	}

}
