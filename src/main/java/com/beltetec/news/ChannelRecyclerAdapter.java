/*
 * Backs a RecyclerView of subscribed channels from a LabelItem list that the adapter holds and
 * edits in place, so the caller's list follows every drag and removal. Rows show the label name.
 * showClose and hideClose flip one shared flag and rebind every row to show or hide the close
 * mark. Drags and swipes reach the list through the MyTouchHelperCallback listener methods. Taps
 * and long presses go to the caller's optional listeners with the row's current adapter position.
 */
package com.beltetec.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;

import java.util.List;

/**
 * 已订阅频道的表格：拖动排序，编辑时显示删除标记。
 */
public class ChannelRecyclerAdapter extends RecyclerView.Adapter<ChannelRecyclerAdapter.ViewHolder>
		implements MyTouchHelperCallback.onMoveAndSwipedListener {
	private List<LabelItem> list;
	private Context context;
	/**
	 * Shared by every row and read only in onBindViewHolder, so a change takes effect on the next
	 * rebind.
	 */
	private boolean isShow = false;
	private OnItemClickLitener mOnItemClickLitener;
	private OnItemLongClickListener mOnItemLongClickListener;

	public ChannelRecyclerAdapter(List<LabelItem> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	public interface OnItemLongClickListener {
		void onItemLongClick(View view, int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener mOnItemLongClickListener) {
		this.mOnItemLongClickListener = mOnItemLongClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_channel_grid, parent, false);
		ViewHolder holder = new ViewHolder(view);
		holder.name = (TextView) view.findViewById(R.id.grid_channel_name);
		holder.close = (ImageView) view.findViewById(R.id.grid_channel_close);
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.name.setText(list.get(position).getName());
		// 前两个频道固定，不显示删除标记
		if (isShow && position > 1) {
			holder.close.setVisibility(View.VISIBLE);
		} else {
			holder.close.setVisibility(View.GONE);
		}
		// The position is read when the row is tapped, since moves and removals do not rebind the
		// other rows.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickLitener != null) {
					// getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
					// being removed, so a listener may receive -1.
					mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mOnItemLongClickListener != null) {
					mOnItemLongClickListener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
				}
				return false;
			}
		});
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public void showClose() {
		isShow = true;
		notifyDataSetChanged();
	}

	public void hideClose() {
		isShow = false;
		notifyDataSetChanged();
	}

	/**
	 * 新订阅的频道加在最后
	 */
	public void insertItem(LabelItem item, int position) {
		list.add(item);
		// Notifying the new last index lets the RecyclerView animate just the added row; the
		// position argument plays no part.
		notifyItemInserted(list.size() - 1);
	}

	public void removeItem(int position) {
		// position must be within the list, or remove throws IndexOutOfBoundsException before any
		// notify.
		list.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Removing and then reinserting shifts the rows in between: with [A, B, C, D], moving 1 to
		// 3 removes B to give [A, C, D], then inserts at 3, giving [A, C, D, B].
		list.add(toPosition, list.remove(fromPosition));
		notifyItemMoved(fromPosition, toPosition);
		return true;
	}

	@Override
	public void onItemDismiss(int position) {
		removeItem(position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView name;
		private ImageView close;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
