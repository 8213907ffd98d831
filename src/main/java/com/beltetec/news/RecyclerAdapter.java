/*
 * Feeds a list of strings into an AutoAdjustRecylerView as text rows that all share one layout.
 * The row whose position equals currentID is drawn in topcolor at 17.5 sp, and the rest in grey at
 * 16 sp. Rows can be inserted or removed by position with matching change notifications. An
 * optional listener receives each click with the row view and its bound position.
 */
package com.beltetec.news;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.customeview.AutoAdjustRecylerView;

import java.util.List;

public class RecyclerAdapter extends
		RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
	/**
	 * 点击事件
	 */
	private OnItemClickLitener mOnItemClickLitener;
	
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}


	private AutoAdjustRecylerView mAutoAdjustRecylerView = null;
	
	private List<String> list;
	private Context context;
	/**
	 * Keeps the given list itself, so addData and removeData change the caller's list.
	 */
	public RecyclerAdapter ( Context context,AutoAdjustRecylerView autoAdjustRecylerView ,List<String> list){
		mAutoAdjustRecylerView = autoAdjustRecylerView;
		this.list = list;
		this.context=context;	
	}
	
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	public Object getItem(int position) 
	{
		return list.get(position);
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.recycleritem, parent,  false);
		ViewHolder holder = new ViewHolder(mAutoAdjustRecylerView , view);
		
		
		return holder;
	}
	private int currentID;
	
	/**
	 * Only stores the index; a row's highlight changes once it is bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setCurrentID(int currentID) {
		this.currentID = currentID;
	}


	/**
	 * 指定位置添加数据
	 */
	public void addData(int position,String name) {
		// position may range from 0 to the list size inclusive; List.add throws for anything
		// outside that range.
		list.add(position,name);
		notifyItemInserted(position);
	}

	/**
	 * 指定位置删除数据
	 */
	public void removeData(int position) {
		list.remove(position);
		
		notifyItemRemoved(position);
	}
	


	public class ViewHolder extends AutoAdjustRecylerView.AbstractAutoAdjustViewHolder{

		public TextView title;

		
		
		public ViewHolder(AutoAdjustRecylerView autoAdjustRecylerView,
				View view) {
			// Qualified superclass constructor call, needed because the base holder is an inner
			// class of AutoAdjustRecylerView and so needs an enclosing instance.
			autoAdjustRecylerView.super(view);
		}

		
		

		@Override
		protected void initView(View mParentView) {

				// title is assigned only here, and onBindViewHolder reads it, so this must have
				// run before any bind.
				title = (TextView) mParentView.findViewById(R.id.item_content);
		}


	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		holder.title.setText(list.get(position));
		if (position == currentID) {
			
			 holder.title.setTextColor( context.getResources().getColor(R.color.topcolor));
			 holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17.5f);
			

		}else{
			holder.title.setTextColor(Color.parseColor("#707070"));
			holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		
		}
		// The listener is attached only if it was set before this row was bound. The click reports
		// the position captured at bind time.
		if (mOnItemClickLitener!=null) {
			holder.itemView.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			});
		}
	
	}
	
	

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}
}
