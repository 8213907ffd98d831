/*
 * Binds MessageItem rows to recycled list rows and handles like and reply taps on them. isShow
 * shows or hides the reply and like controls for the whole list. The Reply callback given to the
 * constructor receives reply taps by row position. A like posts to the url set with setUrl, then
 * finds the on-screen row through the ListView set with setmListView, so both setters must be
 * called before a successful like runs.
 */
package com.beltetec.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	private List<MessageItem> list;
	private Context context;
	/**
	 * Reassigned on every getView call; the listeners capture item and position instead, so each
	 * one stays tied to its own row.
	 */
	private ViewHolder holder;
	/**
	 * When false, the reply and like controls are hidden in every row.
	 */
	private boolean isShow;
	private Reply reply;
	/**
	 * Endpoint for like posts; null until setUrl is called.
	 */
	private String url;
	/**
	 * Used to find the visible row after a like; null until setmListView is called.
	 */
	private ListView mListView;
	public void setUrl(String url) {
		this.url = url;
	}

	public void setmListView(ListView mListView) {
		this.mListView = mListView;
	}

	public MessageAdapter(List<MessageItem> list, Context context,
			boolean isShow, Reply reply) {
		super();
		this.list = list;
		this.context = context;
		this.isShow = isShow;
		this.reply = reply;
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
		// Only new rows are inflated and searched for child views; recycled rows read their holder
		// back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_message, null);
			holder = new ViewHolder();
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.message_name);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.tv_reply = (TextView) convertView
					.findViewById(R.id.message_reply);
			holder.tv_zam = (TextView) convertView
					.findViewById(R.id.message_zam);
			holder.iv_avatar = (ImageView) convertView
					.findViewById(R.id.message_avatar);
			holder.tv_reply_conent = (TextView) convertView
					.findViewById(R.id.message_reply_content);
			holder.line = convertView.findViewById(R.id.message_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isShow) {
			holder.tv_reply.setVisibility(View.VISIBLE);
			holder.tv_zam.setVisibility(View.VISIBLE);
		} else {
			holder.tv_reply.setVisibility(View.GONE);
			holder.tv_zam.setVisibility(View.GONE);
		}
		// Only the last row hides its divider; both branches set it because a recycled view keeps
		// its earlier visibility.
		if (position == getCount() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		final MessageItem item = (MessageItem) getItem(position);

		String reply_name = item.getReply_name();
		// Styles only the name part, e.g. a name of length 5 styles characters 0 to 4 of the name
		// followed by the reply content.
		if (reply_name != null) {
			int length = reply_name.length();
			SpannableString span = new SpannableString(reply_name
					+ item.getReply_content());
			span.setSpan(new TextAppearanceSpan(context, R.style.replyNameStyle),
					0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_reply_conent.setText(span);
		}
		holder.tv_content.setText(item.getMessage());
	
		holder.tv_name.setText(item.getName());
		holder.tv_time.setText(item.getMessage_time());
		holder.tv_zam.setText(item.getMessage_zam());

		// The avatar shows the default user drawable while loading, for an empty uri and on
		// failure, with memory and disk caching turned off.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.user)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.user)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(false)
				// 设置下载的图片是否缓存在SD卡中
				.build();

		ImageLoader.getInstance().displayImage(item.getAvatarUrl(),
				holder.iv_avatar, options);
		if (item.isReply()) {
			holder.tv_reply_conent.setVisibility(View.VISIBLE);
		} else {
			holder.tv_reply_conent.setVisibility(View.GONE);
		}
		// isZam 1 means the user already liked the row; it picks the filled icon and blocks a
		// second like.
		if (item.isZam() == 1) {
			drawbleLeft(holder.tv_zam, R.drawable.zan1);
		} else {
			drawbleLeft(holder.tv_zam, R.drawable.zan);
		}
		holder.tv_zam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null stored user id means nobody is logged in, so the login screen opens
				// instead.
				if (SavaData.getId(context) != null) {
					if (item.isZam() == 1) {
						Toast.makeText(context, "您已赞过", Toast.LENGTH_SHORT).show();

					} else {
						RequestParams params = new RequestParams();
						params.put("sign",
								Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
						params.put("userId", SavaData.getId(context));
						params.put("replyId", item.getReplyId());
						Loopj.post(url, params, new TextHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {

							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								System.out.println(getRequestURI());
								try {
									JSONObject json = new JSONObject(
											responseString);
									if (json.getBoolean("success")) {
										Toast.makeText(context, "点赞成功",
												Toast.LENGTH_SHORT).show();
										System.out.println("count = "
												+ mListView
														.getHeaderViewsCount());
										// Turns the adapter position into an index among the
										// visible child views, e.g. position 12 with first visible
										// 10 and one header gives child 3.
										View v = mListView.getChildAt(position
												- mListView.getFirstVisiblePosition()
												+ mListView
														.getHeaderViewsCount());
										// 该行可能已滚出屏幕
										if (v != null) {
											TextView tv_zam = (TextView) v
													.findViewById(R.id.message_zam);
											// The count is raised by parsing the shown text, so
											// the view must hold a plain integer, e.g. "7" becomes
											// "8".
											tv_zam.setText(Integer
													.parseInt(tv_zam.getText()
															.toString()) + 1 + "");
											drawbleLeft(tv_zam, R.drawable.zan1);
										}
										// Marks the item as liked even when its row is off screen,
										// so a later bind shows the filled icon and refuses a
										// second like.
										item.setZam(1);
									} else {
										Toast.makeText(context, "点赞失败",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						});
					}
				} else {
					// 未登录
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});
		holder.tv_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the row position to the callback supplied with the adapter.
				reply.reply(position);		
			}
		});
		return convertView;
	}

	/**
	 * Puts the drawable on the left of the text at its own size and clears the other three sides.
	 */
	public void drawbleLeft(TextView v, int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		// / 这一步必须要做,否则不会显示.
		v.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

	}

	/**
	 * Child views of one row, kept in the row's tag for reuse.
	 */
	private class ViewHolder {
		private TextView tv_content;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_reply;
		private TextView tv_zam;
		private TextView tv_reply_conent;
		private ImageView iv_avatar;
		private View line;
	}

	/**
	 * Supplied by whoever creates the adapter, to handle reply taps by row position.
	 */
	public interface Reply {
		public void reply(int position);
	}
}
