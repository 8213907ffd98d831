/*
 * Binds topic recommendation items to list rows in three layouts chosen by each item's layout
 * index: text only, one image, or an image grid. getView inflates or reuses a row, tags it with
 * its view type and ViewHolder, then fills the text, like icon and click listeners from the item
 * at that position. Tapping the like count calls zam, which posts to the server and on success
 * updates both the row found through mListView and the item itself, so a later rebind shows the
 * same count. Row and reply taps open other activities, and share taps build a SharePop that
 * getPop then returns.
 */
package com.beltetec.conversation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.SharePop;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewTag")
public class TopicRcommendAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so getCount, getItem and the like handler all read
	 * it as it stands when they run.
	 */
	private List<TopicRecommendItem> list;
	private ZhankaiClick zhankaiClick;
	/**
	 * An Activity rather than a plain Context, since toIntent and replyClick call
	 * overridePendingTransition on it.
	 */
	private Activity context;
	private boolean hide = false;
	private int[] currentId = new int[100];
	/**
	 * Replaced on each share tap; getPop returns the one built most recently, or null before any
	 * share tap.
	 */
	private SharePop pop;
	/**
	 * Passed into each SharePop and made visible when that popup is shown.
	 */
	private View popView;
	
	public SharePop getPop() {
		return pop;
	}
	public TopicRcommendAdapter(List<TopicRecommendItem> list, Activity context, ZhankaiClick zhankaiClick, View popView) {
		super();
		this.list = list;
		this.context = context;
		this.zhankaiClick = zhankaiClick;
		this.popView = popView;
	}
	/**
	 * Must be set before a like request succeeds, because onSuccess reads its first visible
	 * position and its children to find the row to update.
	 */
	private ListView mListView;
	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}
	public void setHide(boolean hide) {
		this.hide = hide;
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
		// The position doubles as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}
	
	/**
	 * View type codes returned by getItemViewType and stored on each row under
	 * tag_key_chat_item_type.
	 */
	final int  TYPE_1 = 0;
    final int  TYPE_2 = 1;
    final int  TYPE_3 = 2;
    
    /**
     * Holds the child views looked up once at inflation, so a recycled row skips findViewById;
     * each layout fills only the fields it has.
     */
    private class ViewHolder
                {
                private TextView comments;
                private TextView parentComments;
                private ImageView avatar;
                private TextView name;
                private TextView topic;//话题
                private TextView title;//标题
                private ImageView picture;//多图标志
                private TextView content;
                private TextView time;
                private TextView reply;
                private TextView share;
                private TextView zam;
                private ImageView image1;
                private ImageView image2;
                private ImageView image3;
                private TextView user;
                private GridView gridImage;
                private GridView gridView;
                private RelativeLayout rl;
                private TextView plus;//赞时改变赞数的动画效果
                }

    @Override
    public int getItemViewType(int position) {
          TopicRecommendItem item = (TopicRecommendItem)getItem(position);
          // Layout index 0 gives TYPE_1 and 1 gives TYPE_2; any other value, negative ones
          // included, falls to TYPE_3, so an unknown index gets the grid layout.
          int p = item.getLayoutIndex();
          if(p == 0)
               return TYPE_1;
          else if(p == 1)
               return TYPE_2;
          else
               return TYPE_3;
};
 /**
  * One holder per type, shared across calls; each getView call assigns the holder for its row's
  * type before binding, and the binding below reads only that one.
  */
 ViewHolder holder1;
 ViewHolder holder2;
 ViewHolder holder3;
 ViewHolder holder4;
 ViewHolder holder5;
@Override
public View getView( int position, View convertView, ViewGroup parent)
        {
             int type = getItemViewType(position);
			// A recycled row is reused only when its stored type matches; otherwise a new row of
			// the right layout is inflated, so a grid row is never bound as a text row.
			if (convertView == null
					|| ((Integer) convertView
							.getTag(R.id.tag_key_chat_item_type)).intValue() != type) {
				switch (type) {
				case TYPE_1:
					holder1 = new ViewHolder();
					// TYPE_1 uses list_recommend_item1, which has no image views.
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_recommend_item1, null);
					holder1.content = (TextView) convertView
							.findViewById(R.id.list_topic_content);
					holder1.rl = (RelativeLayout) convertView
							.findViewById(R.id.list_topic_click);
					holder1.user = (TextView) convertView
							.findViewById(R.id.list_topic_user);
					holder1.time = (TextView) convertView
							.findViewById(R.id.list_topic_time);
					holder1.share = (TextView) convertView
							.findViewById(R.id.list_topic_share);
					holder1.reply = (TextView) convertView
							.findViewById(R.id.list_topic_reply);
					holder1.zam = (TextView) convertView
							.findViewById(R.id.list_topic_zam);
					holder1.plus = (TextView) convertView
							.findViewById(R.id.plus_animation);
					convertView.setTag(R.id.tag_key_chat_item_view, holder1);
					break;
				case TYPE_2:
					holder2 = new ViewHolder();
					// TYPE_2 uses list_recommend_item3, which adds the single image1 view.
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_recommend_item3, null);
					holder2.content = (TextView) convertView
							.findViewById(R.id.list_topic_content);
					holder2.rl = (RelativeLayout) convertView
							.findViewById(R.id.list_topic_click);
					holder2.user = (TextView) convertView
							.findViewById(R.id.list_topic_user);
					holder2.time = (TextView) convertView
							.findViewById(R.id.list_topic_time);
					holder2.share = (TextView) convertView
							.findViewById(R.id.list_topic_share);
					holder2.reply = (TextView) convertView
							.findViewById(R.id.list_topic_reply);
					holder2.zam = (TextView) convertView
							.findViewById(R.id.list_topic_zam);
					holder2.image1 = (ImageView) convertView
							.findViewById(R.id.image1);
					holder2.plus = (TextView) convertView
							.findViewById(R.id.plus_animation);
					convertView.setTag(R.id.tag_key_chat_item_view, holder2);
					break;
				case TYPE_3:
					holder3 = new ViewHolder();
					// TYPE_3 uses list_recommend_item2, which adds the image grid.
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_recommend_item2, null);
					holder3.content = (TextView) convertView
							.findViewById(R.id.list_topic_content);
					holder3.rl = (RelativeLayout) convertView
							.findViewById(R.id.list_topic_click);
					holder3.user = (TextView) convertView
							.findViewById(R.id.list_topic_user);
					holder3.time = (TextView) convertView
							.findViewById(R.id.list_topic_time);
					holder3.share = (TextView) convertView
							.findViewById(R.id.list_topic_share);
					holder3.reply = (TextView) convertView
							.findViewById(R.id.list_topic_reply);
					holder3.zam = (TextView) convertView
							.findViewById(R.id.list_topic_zam);
					holder3.gridView = (GridView) convertView
							.findViewById(R.id.grid);
					holder3.plus = (TextView) convertView
							.findViewById(R.id.plus_animation);
					convertView.setTag(R.id.tag_key_chat_item_view, holder3);
					break;
				default:
					break;
				}
				// Recorded after the switch so the type check above can compare against it the
				// next time this row is reused.
				convertView.setTag(R.id.tag_key_chat_item_type,
						Integer.valueOf(type));
			} else {
				switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder) convertView
							.getTag(R.id.tag_key_chat_item_view);
					break;
				case TYPE_2:
					holder2 = (ViewHolder) convertView
							.getTag(R.id.tag_key_chat_item_view);
					break;
				case TYPE_3:
					holder3 = (ViewHolder) convertView
							.getTag(R.id.tag_key_chat_item_view);
					break;
				default:
					break;
				}
			}
             final TopicRecommendItem item = (TopicRecommendItem) getItem(position);
			// Rebuilt on every bind: images are cached on disk but not in memory, placeholders
			// show while loading and on an empty URL or a failure, and RGB_565 decoding uses two
			// bytes per pixel.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(false).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.moren)
					.showImageForEmptyUri(R.drawable.jiazashib)
					.showImageOnFail(R.drawable.jiazashib)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
             String s = item.getTopic_name();
             SpannableString spanText = null;
			// The topic name and two spaces are styled ahead of the content. For the name "Cats"
			// (length 4) the text is "Cats  hello" and the span covers 0 to 6. With no name,
			// spanText stays null and that null is what setText receives.
			if (s != null) {
				int length = s.length();
				spanText = new SpannableString(s + "  " + item.getContent());
				spanText.setSpan(
						new TextAppearanceSpan(context, R.style.textStyle),
						0, length + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
             // Both like icons are loaded on every bind; zan marks an unliked item and zan1 a
             // liked one.
             Drawable zam = context.getResources().getDrawable(R.drawable.zan);
             Drawable zam1 = context.getResources().getDrawable(R.drawable.zan1);
			switch (type) {
			case TYPE_1:
				holder1.content.setText(spanText);
				holder1.user.setText(item.getUser());
				holder1.time.setText(item.getTime());
				holder1.share.setText(item.getShare_num());
				holder1.reply.setText(item.getReply_num());
				holder1.zam.setText(item.getZam_num());
				// Listeners are set anew on every bind and capture this position's item, so a
				// recycled row never keeps the previous item's targets.
				holder1.rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toIntent(item);
					}
				});
				holder1.share.setOnClickListener(new shareClick(item, parent));
				holder1.reply.setOnClickListener(new replyClick(item));
				holder1.zam.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Reads islike at tap time, not bind time, so once zam flips it a second
						// tap sends the opposite request; islike 0 sends a like, any other value a
						// cancel.
						if (item.getIslike() == 0) {
							zam(false, position);
						} else {
							zam(true, position);
						}
					}
				});
				// The icon follows the item's stored state, which zam updates on success, so a
				// rebound row shows the latest like state.
				if (item.getIslike() == 0) {
					holder1.zam.setCompoundDrawablesWithIntrinsicBounds(zam,
							null, null, null);
				} else {
					holder1.zam.setCompoundDrawablesWithIntrinsicBounds(zam1,
							null, null, null);
				}
				break;
			case TYPE_2:
				holder2.content.setText(spanText);
				holder2.user.setText(item.getUser());
				holder2.time.setText(item.getTime());
				holder2.share.setText(item.getShare_num());
				holder2.reply.setText(item.getReply_num());
				holder2.zam.setText(item.getZam_num());
				// Loads the single image asynchronously into image1, with an ImageLoadListener on
				// image1 receiving the load callbacks.
				ImageLoader.getInstance().displayImage(item.getImageUrl1(),
						holder2.image1, options,
						new ImageLoadListener(holder2.image1));
				holder2.rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toIntent(item);
					}
				});
				holder2.image1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Opens the preview with a one-image list, size 1 and imageurl0, read from
						// the adapter list at tap time rather than from the captured item.
						Intent intent = new Intent(context, TopicImagePreviewActivity.class);
						int size = 1;
						intent.putExtra("size", size);
						for (int i = 0; i < size; i++) {
			                intent.putExtra("imageurl" + i, list.get(position).getImageUrl1());
			            }
						context.startActivity(intent);
					}
				});
				holder2.share.setOnClickListener(new shareClick(item, parent));
				holder2.reply.setOnClickListener(new replyClick(item));
				holder2.zam.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (item.getIslike() == 0) {
							zam(false, position);
						} else {
							zam(true, position);
						}
					}
				});
				if (item.getIslike() == 0) {
					holder2.zam.setCompoundDrawablesWithIntrinsicBounds(zam,
							null, null, null);
				} else {
					holder2.zam.setCompoundDrawablesWithIntrinsicBounds(zam1,
							null, null, null);
				}
				break;
			case TYPE_3:
				holder3.content.setText(spanText);
				holder3.user.setText(item.getUser());
				holder3.time.setText(item.getTime());
				holder3.share.setText(item.getShare_num());
				holder3.reply.setText(item.getReply_num());
				holder3.zam.setText(item.getZam_num());
				// A fresh PostGridAdapter is built on each bind over this item's URL list.
				PostGridAdapter gridAdapter = new PostGridAdapter(item.getList(), context);
				gridAdapter.setShow(false);
				holder3.gridView.setAdapter(gridAdapter);
				holder3.rl.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						toIntent(item);
					}
				});
				holder3.gridView.setOnItemClickListener(new OnItemClickListener() {

	                @Override
	                public void onItemClick(AdapterView<?> arg0, View arg1, int posi, long arg3) {
	                    // Sends every grid URL as imageurl0 to imageurlN-1 with size N, and the
	                    // tapped cell index as posi. For example, tapping the second of three
	                    // images gives size 3 and posi 1. The item is looked up by position at tap
	                    // time.
	                    Intent intent = new Intent(context, TopicImagePreviewActivity.class);
	                    int size = list.get(position).getList().size();
	                    intent.putExtra("size", size);
	                    intent.putExtra("posi", posi);
	                    for (int i = 0; i < size; i++) {
	                        intent.putExtra("imageurl" + i, list.get(position).getList().get(i));
	                    }
	                    context.startActivity(intent);
	                }
	            });
				holder3.share.setOnClickListener(new shareClick(item, parent));
				holder3.reply.setOnClickListener(new replyClick(item));
				holder3.zam.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (item.getIslike() == 0) {
							zam(false, position);
						} else {
							zam(true, position);
						}
					}
				});
				if (item.getIslike() == 0) {
					holder3.zam.setCompoundDrawablesWithIntrinsicBounds(zam,
							null, null, null);
				} else {
					holder3.zam.setCompoundDrawablesWithIntrinsicBounds(zam1,
							null, null, null);
				}
				break;
			default:
				break;

			}
             // Returned with its type tag and holder set, whichever branch ran.
             return convertView;
	}

	/**
	 * Sends one like or cancel request for the item at position: isCancle false likes and true
	 * cancels. The server's success flag decides the change. The count moves by one from the row's
	 * current text and is written back to the item along with its islike flag, so the model and
	 * the row agree. Failure toasts differ by isCancle, and a connection failure shows its own
	 * toast and changes nothing.
	 */
	private void zam(final boolean isCancle, final int position) {
		final TopicRecommendItem item = (TopicRecommendItem) getItem(position);
		RequestParams params = new RequestParams();
		// The signature is the upper-case MD5 of ServerUrl.SIGN, sent with the user id from
		// SavaData and the topic id.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		params.put("topicId", item.getId());
		Loopj.post(ServerUrl.TOPIC_ZAM, params, new TextHttpResponseHandler() {
		
		@Override
		public void onFailure( int arg0, Header[] arg1, String arg2, Throwable arg3) {
			Toast.makeText(context, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25", Toast.LENGTH_SHORT).show();
		
		}
		
		@Override
		public void onSuccess(int arg0, Header[] arg1, String arg2) {
			System.out.println(arg2);
			try {
				System.out.println("position = " + position);
				System.out.println("getFirstVisiblePosition = " + mListView.getFirstVisiblePosition());
				// The row is found by its offset from the first visible child. The +1 skips one
				// child above the adapter rows, so this lookup depends on exactly one such view
				// being present. If the row has scrolled away, or a refresh has put another item
				// at this position, a spare row takes the change and the item keeps it for its
				// own row.
				View v = mListView.getChildAt(position - mListView.getFirstVisiblePosition() + 1);
				if (v == null || list.indexOf(item) != position) {
					// The spare row is seeded with the item's stored count so that the plus or
					// minus one below starts from it.
					v = LayoutInflater.from(context).inflate(R.layout.list_recommend_item1, null);
					((TextView) v.findViewById(R.id.list_topic_zam)).setText(item.getZam_num());
				}
				TextView zam=(TextView) v.findViewById(R.id.list_topic_zam);
        		TextView plus=(TextView) v.findViewById(R.id.plus_animation);
				// Only JSONException is caught here, so the count text must also be a plain
				// integer string for parseInt below.
				JSONObject json = new JSONObject(arg2);
				Boolean success = json.getBoolean("success");
				if (success) {
					// For example, the text "12" becomes "11" on cancel or "13" on like, and that
					// string is stored as the item's count.
					String s = zam.getText().toString();
					if (isCancle) {
						Toast.makeText(context, "\u60a8\u5df2\u53d6\u6d88\u70b9\u8d5e", Toast.LENGTH_SHORT).show();
						zam.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources().getDrawable(
										R.drawable.zan), null, null, null);
						zam.setText(""
								+ (Integer.parseInt(s) - 1));
						item.setIslike(0);
						item.setZam_num(zam.getText().toString());
					} else {
						Toast.makeText(context, "\u70b9\u8d5e\u6210\u529f", Toast.LENGTH_SHORT).show();
						zam.setCompoundDrawablesWithIntrinsicBounds(
								context.getResources().getDrawable(
										R.drawable.zan1), null, null, null);
						zam.setText(""
								+ (Integer.parseInt(s) + 1));
						item.setIslike(1);
						item.setZam_num(zam.getText().toString());
						// 赞+1的动画效果
				        int duration = 500;
				        final int offset = -1;
				        AnimationSet set = new AnimationSet(true);
				        TranslateAnimation translateAnimation = new TranslateAnimation(
				                TranslateAnimation.RELATIVE_TO_SELF, 0f,
				                TranslateAnimation.RELATIVE_TO_SELF, 0f,
				                TranslateAnimation.RELATIVE_TO_SELF, 0f,
				                TranslateAnimation.RELATIVE_TO_SELF, (float) offset
				        );
				        translateAnimation.setDuration(duration);
				        set.addAnimation(translateAnimation);
				        AlphaAnimation alphaAnimation_show = new AlphaAnimation(0f, 1f);
				        alphaAnimation_show.setDuration(duration / 2);
				        set.addAnimation(alphaAnimation_show);
				        AlphaAnimation alphaAnimation_hide = new AlphaAnimation(1.0f, 0.0f);
				        alphaAnimation_hide.setDuration(duration / 2);
				        alphaAnimation_hide.setStartOffset(duration / 2);
				        set.addAnimation(alphaAnimation_hide);
				        set.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation arg0) {
								
							}
							
							@Override
							public void onAnimationRepeat(Animation arg0) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation arg0) {
								// Hidden once the set ends so it does not stay over the row.
								plus.setVisibility(View.GONE);
							}
						});
				        plus.startAnimation(set);
				        // Made visible as the animation starts; onAnimationEnd hides it again.
				        plus.setVisibility(View.VISIBLE);
					}
				} else {
					if (isCancle) {
						Toast.makeText(context, "\u53d6\u6d88\u70b9\u8d5e\u5931\u8d25", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "\u70b9\u8d5e\u5931\u8d25", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		});
	}
	 /**
	  * Opens the topic detail screen for the item's category. The transition override must follow
	  * startActivity to apply to that launch.
	  */
	 private void toIntent(TopicRecommendItem item) {
         Intent intent = new Intent(context, MyTopicDetailActivity.class);
         intent.putExtra("categoryId", item.getCategoryId());
         context.startActivity(intent);
         context.overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
    }
	 
	/**
	 * Callback type taken by the constructor, receiving a row position.
	 */
	public interface ZhankaiClick {
		public void click(int position);
	}

	/**
	 * Opens TopicTextActivity in reply mode with the item's layout index, name, first image, ids
	 * and topic image. When the item has an image list it adds count N and url0 to urlN-1; with a
	 * null list, neither the count nor any url extra is sent.
	 */
	private class replyClick implements OnClickListener {
		private TopicRecommendItem item;

		public replyClick(TopicRecommendItem item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TopicTextActivity.class);
			intent.putExtra("layoutId", item.getLayoutIndex());
			intent.putExtra("name", item.getTopic_name());
			intent.putExtra("imageUrl1", item.getImageUrl1());
			intent.putExtra("id", item.getId());
			intent.putExtra("categoryId", item.getCategoryId());
            intent.putExtra("categoryThumb", item.getTopicImage());
			intent.putExtra("reply", true);
			if (item.getList() != null){
				int count = item.getList().size();
				intent.putExtra("count", count);
	            for (int j = 0; j < count; j++) {
	                intent.putExtra("url" + j, item.getList().get(j));
	            }
			}
			context.startActivity(intent);
			context.overridePendingTransition(
					R.anim.enter_from_right_to_defaut,
					R.anim.enter_from_right_to_left);
		}
	}

	/**
	 * Builds a new SharePop on every tap and stores it in pop. It fills the popup with the item's
	 * topic image as both the single image and a one-entry list, plus the content, the name and a
	 * share URL. The popup is shown at the bottom of the given view, which getView passes as the
	 * list's parent, and popView is made visible with it.
	 */
	private class shareClick implements OnClickListener {
		private TopicRecommendItem item;
		private View view;

		public shareClick(TopicRecommendItem item, View view) {
			this.item = item;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			pop = new SharePop(popView, context);
			pop.initPopupWindow();
			pop.initWeiboShareObject();
			pop.setShareFlag("3");
			pop.setShareId(item.getId());
			pop.setImage(item.getTopicImage());
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(item.getTopicImage());
            pop.setImageList(arrayList);			
			pop.setText(item.getContent());
			pop.setTitle(item.getTopic_name());
			try {
				// The URL joins SERVER with the topic id and category id, and the regex removes
				// every carriage return and newline. Any exception is printed, so the popup still
				// shows.
				pop.setUrl((ServerUrl.SERVER + "topic_base_shar.html?ID=" + item.getId() + "&cateID=" + item.getCategoryId()).replaceAll("\r|\n", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}				
			pop.show(view, Gravity.BOTTOM, 0, 0);
			popView.setVisibility(View.VISIBLE);
		}
	}

	private void setLayoutParams(RelativeLayout rl, int width) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rl
				.getLayoutParams();
		layoutParams.width = width;
		rl.setLayoutParams(layoutParams);
	}
}
