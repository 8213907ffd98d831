/*
 * Binds a list of RecommandItem entries to ListView rows in four layouts: text only, one image,
 * three images, and one image with a caption. getView picks the layout from each item's layout
 * index. It reuses a recycled row only when that row's stored type tag matches, then fills the
 * title, description, logo view and images. Three flags set from outside affect every bind: isAnim
 * switches image caching and a fade-in, isSelect shows a selection icon and gives the right-hand
 * block a negative right margin, and hideview makes that icon follow the current array. The
 * setters only store values, so rows change only after the list rebinds them.
 */
package com.beltetec.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.beltetec.util.MyTextUtil;
import com.beltetec.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommandAdapter extends BaseAdapter {
	/**
	 * Row kinds returned by getItemViewType; they must stay the contiguous range 0 to 3 because
	 * getViewTypeCount reports 4 and the ListView keeps its recycled rows by these values.
	 */
	final int TYPE_1 = 0;// 展示1个TextView
	final int TYPE_2 = 1;// 展示1个ImageView
	final int TYPE_3 = 2;// 展示3个ImageView
	final int TYPE_4 = 3;// 展示按个ImageView带图片标题

	/**
	 * One holder per row kind, kept as fields: each getView call overwrites the field for its
	 * row's kind and then binds through it within the same call.
	 */
	private ViewHolder holder1;
	private ViewHolder holder2;
	private ViewHolder holder3;
	private ViewHolder holder4;

	private boolean isAnim = true;
	private List<RecommandItem> list;
	private Context context;
	private ListView mListView;
	// 用来保存选择的item
	private int[] current = new int[1000];
	/**
	 * Pixel offset recomputed on every getView call: 14 dip converted by SystemUtil.dip2px plus
	 * the width of drawable a, used as a negative right margin in selection mode.
	 */
	private float move;
	public boolean isSelect = false;
	private boolean hideview = false;



	@Override
	public int getCount() {
		return list.size();
	}


	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public RecommandAdapter(List<RecommandItem> list, Context context) {
		this.list = list;
		this.context = context;
	}


	public void setAnim(boolean isAnim) {
		this.isAnim = isAnim;
	}

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	public void setCurrent(int[] current) {
		this.current = current;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public void setHideview(boolean hideview) {
		this.hideview = hideview;
	}

	/**
	 * Maps the item's layout index to a row kind: 0, 1 and 2 map to TYPE_1 to TYPE_3, and any
	 * other value, for example 3 or -1, falls to TYPE_4.
	 */
	@Override
	public int getItemViewType(int position) {
		RecommandItem item = (RecommandItem) getItem(position);
		int type = item.getLayoutIndex();
		switch (type) {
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
	public int getViewTypeCount() {
		return 4;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		int type = getItemViewType(position);
		// A recycled row is reused only when the type tag stored at inflation equals the kind
		// needed now. Otherwise a fresh layout is inflated, which also covers the first call, when
		// view is null.
		if (view != null && (Integer) view.getTag(R.id.tag_key_chat_item_type) == type) {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder) view.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_2:
				holder2 = (ViewHolder) view.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_3:
				holder3 = (ViewHolder) view.getTag(R.id.tag_key_chat_item_view);
				break;
			case TYPE_4:
				holder4 = (ViewHolder) view.getTag(R.id.tag_key_chat_item_view);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = new ViewHolder();

				// Inflated without a parent. right_ll's LayoutParams are later cast to
				// RelativeLayout.LayoutParams, so in every row layout right_ll must sit directly
				// inside a RelativeLayout.
				view = LayoutInflater.from(context).inflate(R.layout.recommend_item1, null);
				holder1.title = (TextView) view.findViewById(R.id.recommend_title);
				holder1.descripe = (TextView) view.findViewById(R.id.recommend_decripe);
				holder1.select = (ImageView) view.findViewById(R.id.select);
				holder1.rightMargin = (LinearLayout) view.findViewById(R.id.right_ll);

				holder1.logo = (TextView) view.findViewById(R.id.image_logo);
				view.setTag(R.id.tag_key_chat_item_view, holder1);
				break;

			case TYPE_2:
				holder2 = new ViewHolder();

				// TYPE_2 inflates recommend_item3 and TYPE_3 below inflates recommend_item2; each
				// id looked up here must exist in whichever layout is inflated.
				view = LayoutInflater.from(context).inflate(R.layout.recommend_item3, null);
				holder2.image1 = (ImageView) view.findViewById(R.id.images1);

				holder2.title = (TextView) view.findViewById(R.id.recommend_title);
				holder2.descripe = (TextView) view.findViewById(R.id.recommend_decripe);
				holder2.select = (ImageView) view.findViewById(R.id.select);
				holder2.rightMargin = (LinearLayout) view.findViewById(R.id.right_ll);
		
				holder2.logo = (TextView) view.findViewById(R.id.image_logo);

				view.setTag(R.id.tag_key_chat_item_view, holder2);
				break;
			case TYPE_3:
				holder3 = new ViewHolder();

				view = LayoutInflater.from(context).inflate(R.layout.recommend_item2, null);
				holder3.image1 = (ImageView) view.findViewById(R.id.images1);
				holder3.image2 = (ImageView) view.findViewById(R.id.images2);
				holder3.image3 = (ImageView) view.findViewById(R.id.images3);

				holder3.title = (TextView) view.findViewById(R.id.recommend_title);
				holder3.descripe = (TextView) view.findViewById(R.id.recommend_decripe);
				holder3.select = (ImageView) view.findViewById(R.id.select);
				holder3.rightMargin = (LinearLayout) view.findViewById(R.id.right_ll);
			
				holder3.logo = (TextView) view.findViewById(R.id.image_logo);

				view.setTag(R.id.tag_key_chat_item_view, holder3);
				break;
			case TYPE_4:
				holder4 = new ViewHolder();

				view = LayoutInflater.from(context).inflate(R.layout.recommend_item4, null);
				holder4.image1 = (ImageView) view.findViewById(R.id.images1);

				holder4.title = (TextView) view.findViewById(R.id.recommend_title);
				holder4.descripe = (TextView) view.findViewById(R.id.recommend_decripe);
				holder4.select = (ImageView) view.findViewById(R.id.select);
				holder4.rightMargin = (LinearLayout) view.findViewById(R.id.right_ll);
				
				holder4.logo = (TextView) view.findViewById(R.id.image_logo);

				view.setTag(R.id.tag_key_chat_item_view, holder4);
				break;
			}
			// Stored for every newly inflated row so the reuse check can compare it on the next
			// call; it is boxed to an Integer, which the check unboxes.
			view.setTag(R.id.tag_key_chat_item_type, type);
		}

		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(500);

		// Decoded only to measure its width. If dip2px(14) returns 28 and the bitmap is 40 px
		// wide, move is 68 and rows in selection mode get a right margin of -68.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.a);
		move = SystemUtil.dip2px(context, 14) + bitmap.getWidth();
		
		
		DisplayImageOptions options;

		// With animation on, images show a loading placeholder and are cached in memory only. With
		// it off there is no loading placeholder and caching goes to disk only. Both show
		// jiazashib for a failed load or an empty URI.
		if (isAnim) {
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.jiazashib)
					.showImageOnLoading(R.drawable.moren)
					.showImageForEmptyUri(R.drawable.jiazashib)
					.cacheInMemory(true).cacheOnDisk(false).build();
		} else {
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.jiazashib)
					.showImageForEmptyUri(R.drawable.jiazashib)
					.cacheInMemory(false).cacheOnDisk(true).build();
		}
		RecommandItem item = (RecommandItem) getItem(position);

		switch (type) {
		case TYPE_1:
			// A non-null keyword routes the title through MyTextUtil.matcherSearchTitle with the
			// topcolor color; a null keyword sets the plain title.
			if (item.getKeyword() != null) {
				holder1.title.setText(MyTextUtil.matcherSearchTitle(context.getResources().getColor(
						R.color.topcolor), item.getTitle(), item.getKeyword()));
			} else {
				holder1.title.setText(item.getTitle());
			}

			holder1.descripe.setText(item.getDescripe());
			if (item.isShow()) {
				holder1.logo.setVisibility(View.VISIBLE);

			} else {

				holder1.logo.setVisibility(View.GONE);
			}

			// Selection mode shows the select icon and pulls right_ll out by move pixels. Leaving
			// it resets the margin, which matters because a recycled row may still carry the
			// negative margin from an earlier bind.
			if (isSelect) {
				holder1.select.setVisibility(View.VISIBLE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.rightMargin
						.getLayoutParams();
				params.rightMargin = (int) -move;
				holder1.rightMargin.setLayoutParams(params);
			} else {
				holder1.select.setVisibility(View.GONE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.rightMargin
						.getLayoutParams();
				params.rightMargin = 0;
				// Only TYPE_1 rows also reset the left margin here.
				params.leftMargin = 0;
				holder1.rightMargin.setLayoutParams(params);
			}
			// The icon image is set only while hideview is on; otherwise a recycled row keeps
			// whichever icon it last showed.
			if (hideview) {
			

				// Drawable o marks a selected position and a an unselected one. With the default
				// zero-filled array, only position 0 matches.
				if (current[position] == position) {
					holder1.select.setImageResource(R.drawable.o);

				} else {
					holder1.select.setImageResource(R.drawable.a);
				}
			}

			break;
		case TYPE_2:
			if (item.getKeyword() != null) {
				holder2.title.setText(MyTextUtil.matcherSearchTitle(context.getResources().getColor(
						R.color.topcolor), item.getTitle(), item.getKeyword()));
			} else {
				holder2.title.setText(item.getTitle());
			}

			holder2.descripe.setText(item.getDescripe());

			// The image load gets its own ImageLoadListener bound to the target view. The fade
			// starts on the view right away, whenever the load itself finishes.
			ImageLoader.getInstance().displayImage(item.getImageUrl1(), holder2.image1, options, new ImageLoadListener(holder2.image1));
			if (isAnim) {
				holder2.image1.startAnimation(aa);
			}
			if (item.isShow()) {
				holder2.logo.setVisibility(View.VISIBLE);

			} else {
				holder2.logo.setVisibility(View.GONE);
			}
			if (isSelect) {
				holder2.select.setVisibility(View.VISIBLE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder2.rightMargin
						.getLayoutParams();
				params.rightMargin = (int) -move;
				holder2.rightMargin.setLayoutParams(params);
			} else {

				holder2.select.setVisibility(View.GONE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder2.rightMargin
						.getLayoutParams();
				params.rightMargin = 0;
				holder2.rightMargin.setLayoutParams(params);
			}
			if (hideview) {
				
				if (current[position] == position) {
					holder2.select.setImageResource(R.drawable.o);

				} else {
					holder2.select.setImageResource(R.drawable.a);
				}
			}

			break;
		case TYPE_3:
			if (item.getKeyword() != null) {
				holder3.title.setText(MyTextUtil.matcherSearchTitle(context.getResources().getColor(
						R.color.topcolor), item.getTitle(), item.getKeyword()));
			} else {
				holder3.title.setText(item.getTitle());
			}

			holder3.descripe.setText(item.getDescripe());

			// All three image slots use the same options and share one AlphaAnimation instance, so
			// they fade in together.
			ImageLoader.getInstance().displayImage(item.getImageUrl1(), holder3.image1, options, new ImageLoadListener(holder3.image1));
			ImageLoader.getInstance().displayImage(item.getImageUrl2(), holder3.image2, options, new ImageLoadListener(holder3.image2));
			ImageLoader.getInstance().displayImage(item.getImageUrl3(), holder3.image3, options, new ImageLoadListener(holder3.image3));

			if (isAnim) {
				holder3.image1.startAnimation(aa);
				holder3.image2.startAnimation(aa);
				holder3.image3.startAnimation(aa);
			}
			if (item.isShow()) {
				holder3.logo.setVisibility(View.VISIBLE);
			} else {
				holder3.logo.setVisibility(View.GONE);
			}
			if (isSelect) {
				holder3.select.setVisibility(View.VISIBLE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder3.rightMargin
						.getLayoutParams();
				params.rightMargin = (int) -move;
				holder3.rightMargin.setLayoutParams(params);
			} else {
			
				holder3.select.setVisibility(View.GONE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder3.rightMargin
						.getLayoutParams();
				params.rightMargin = 0;
				holder3.rightMargin.setLayoutParams(params);
			}
			if (hideview) {

				if (current[position] == position) {
					holder3.select.setImageResource(R.drawable.o);

				} else {
					holder3.select.setImageResource(R.drawable.a);
				}

			}

			break;
		case TYPE_4:
			if (item.getKeyword() != null) {
				holder4.title.setText(MyTextUtil.matcherSearchTitle(context.getResources().getColor(
						R.color.topcolor), item.getTitle(), item.getKeyword()));
			} else {
				holder4.title.setText(item.getTitle());
			}

			holder4.descripe.setText(item.getDescripe());
			// This kind loads its image without an ImageLoadListener, unlike the one-image and
			// three-image rows.
			ImageLoader.getInstance().displayImage(item.getImageUrl1(), holder4.image1, options);
			if (isAnim) {
				holder4.image1.startAnimation(aa);
			}
			if (item.isShow()) {
				holder4.logo.setVisibility(View.VISIBLE);
			} else {
				holder4.logo.setVisibility(View.GONE);
			}

			if (isSelect) {
				holder4.select.setVisibility(View.VISIBLE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder4.rightMargin
						.getLayoutParams();
				params.rightMargin = (int) -move;
				holder4.rightMargin.setLayoutParams(params);
			} else {

				holder4.select.setVisibility(View.GONE);
				android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder4.rightMargin
						.getLayoutParams();
				params.rightMargin = 0;
				holder4.rightMargin.setLayoutParams(params);
			}
			if (hideview) {
				if (current[position] == position) {
					holder4.select.setImageResource(R.drawable.o);

				} else {
					holder4.select.setImageResource(R.drawable.a);
				}
			}

			break;
		}

		return view;
	}

	/**
	 * Per-row view references kept in the row's tag. image1 is filled for every kind except
	 * TYPE_1, and image2 and image3 only for TYPE_3.
	 */
	public class ViewHolder {
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public TextView title;
		public TextView descripe;
		public ImageView select;
		public TextView logo;
		/**
		 * Private, but the enclosing adapter can still use it because Java lets an outer class
		 * reach its inner class's private members.
		 */
		private LinearLayout rightMargin;
	}

}
