/*
 * Binds post image cells from list through ImageLoader. With path set and show on, every cell that
 * has a local path gets a delete button. Deleting removes the same index from both lists and
 * rebinds. With show off, each bind recomputes the grid height from the item count and columns,
 * and posts a relayout when it changes.
 */
package com.beltetec.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.command.ImageLoadListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 帖子图片的格子。发帖时(show为true)每张图片带删除键，删除时同时去掉list和path里的这一项；
 * 展示时(show为false)格子把GridView撑到放下所有行的高度，因为它放在列表行或滚动布局里。
 */
public class PostGridAdapter extends BaseAdapter {

	private List<String> list;
	private List<String> path;
	private Context context;
	/**
	 * Defaults to true; with the two-argument constructor path stays null, so delete is never
	 * shown.
	 */
	private boolean show = true;

	public PostGridAdapter(List<String> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * list是图片的显示地址，最后一项是添加图片的格子；path是前面各张图片的本地路径，顺序和list相同
	 */
	public PostGridAdapter(List<String> list, List<String> path, Context context) {
		this.list = list;
		this.path = path;
		this.context = context;
	}

	public void setShow(boolean show) {
		this.show = show;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_post_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.post_grid_image);
			holder.delete = (TextView) convertView.findViewById(R.id.post_grid_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(false).cacheOnDisk(true)
				.showImageForEmptyUri(R.drawable.jiazashib)
				.showImageOnFail(R.drawable.jiazashib)
				.showImageOnLoading(R.drawable.moren).build();
		ImageLoader.getInstance().displayImage(list.get(position), holder.image, options,
				new ImageLoadListener(holder.image));
		// path is one shorter than list: with list [a, b, add] and path [a', b'], positions 0 and
		// 1 get delete and position 2, the add cell, does not.
		if (show && path != null && position < path.size()) {
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the same index from both lists keeps them aligned;
					// notifyDataSetChanged then rebinds, so later cells capture their new
					// positions.
					list.remove(position);
					path.remove(position);
					notifyDataSetChanged();
				}
			});
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		if (!show) {
			// parent must be the GridView this adapter is attached to, or the cast fails.
			final GridView grid = (GridView) parent;
			// Ceiling of count over columns: 7 images in 3 columns give (7 + 2) / 3 = 3 rows, and
			// a height of 3 cells plus 2 vertical spacings.
			int rows = (getCount() + grid.getNumColumns() - 1) / grid.getNumColumns();
			int height = rows * context.getResources().getDimensionPixelSize(R.dimen.post_grid_cell)
					+ (rows - 1) * grid.getVerticalSpacing();
			// The height is compared first so that a relayout is posted only when it changes, not
			// on every bind.
			if (grid.getLayoutParams().height != height) {
				grid.getLayoutParams().height = height;
				// getView runs inside the list's layout pass, which swallows requestLayout, so the
				// new height is applied once that pass is over.
				grid.post(new Runnable() {
					@Override
					public void run() {
						grid.requestLayout();
					}
				});
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView image;
		private TextView delete;
	}
}
