/*
 * Binds a list of ApartItem rows to a RecyclerView, each row with an image loaded by Universal
 * Image Loader and two text lines. onCreateViewHolder inflates the row and looks up its views
 * once. onBindViewHolder fills them and attaches the optional item-click listener. A listener set
 * after rows are bound takes effect only when those rows are bound again.
 */
package com.beltetec.newhouse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ApartAdapter extends RecyclerView.Adapter<ApartAdapter.ViewHolder> {

	private List<ApartItem> list;
	private Context context;

	public ApartAdapter(Context context, List<ApartItem> list) {
		this.context = context;
		// The caller's list is held as given, so the caller must change it and notify the adapter
		// together.
		this.list = list;
	}

	@Override
	public int getItemCount() {
		// The list must be non-null.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		ApartItem item = (ApartItem) getItem(position);
		// A placeholder shows while loading, an error image shows for an empty URL or a failed
		// load, and images are cached on disk only.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.jiazashib)
				.showImageOnFail(R.drawable.jiazashib).cacheInMemory(false)
				.cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(item.getImageUrl(),
				holder.image, options);
		holder.top.setText(item.getApartTextTop());
		holder.bottom.setText(item.getApartTextBottom());
		// The click listener is attached only when one is registered at bind time.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reported position is the one captured when the row was bound.
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.apart_recycler_view, null);
		ViewHolder holder = new ViewHolder(view);
		// The child views are found once per holder, so binding never searches the view tree.
		holder.image = (ImageView) view.findViewById(R.id.apart_image);
		holder.top = (TextView) view.findViewById(R.id.apart_top);
		holder.bottom = (TextView) view.findViewById(R.id.apart_bottom);
		return holder;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		private ImageView image;
		private TextView top, bottom;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	private OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}
}
