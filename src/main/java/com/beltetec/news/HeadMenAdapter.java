/*
 * Fills a list with rows built from HeadMenItem entries, each showing an avatar loaded by URL plus
 * name, rank, read count and article text. Each row's child views are looked up once when it is
 * inflated and kept in a ViewHolder in the view's tag, so recycled rows skip the lookups.
 */
package com.beltetec.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HeadMenAdapter extends BaseAdapter {
private List<HeadMenItem> list =new ArrayList<HeadMenItem>();
private Context context;
	public HeadMenAdapter(List<HeadMenItem> list,Context context){
		// The caller's list is kept by reference, so its later changes appear once the list view
		// refreshes.
		this.list=list;
		this.context=context;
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
		// The id is just the position, so it is not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		// Inflates only when the list view offers no recycled row; otherwise the holder comes back
		// from the tag.
		if(convertView==null){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.list_head_men, null);
			holder.avatar=(ImageView)convertView.findViewById(R.id.list_head_men_avatar);
			holder.name=(TextView)convertView.findViewById(R.id.list_head_men_name);
			holder.rank=(TextView)convertView.findViewById(R.id.list_head_men_rank);
			holder.read=(TextView)convertView.findViewById(R.id.list_head_men_read);
			holder.article=(TextView)convertView.findViewById(R.id.list_head_men_article);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		HeadMenItem item=(HeadMenItem)getItem(position);
		// A placeholder shows while loading and a fallback image for an empty URI or a failure;
		// caching is off, so scrolling back to a row loads its avatar again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.jiazashib)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.jiazashib)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(false)//设置下载的图片是否缓存在内存中
		.cacheOnDisk(false)  //设置下载的图片是否缓存在sd卡中
		.build();
		ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatar,options); 
		holder.article.setText(item.getArticle());
		holder.name.setText(item.getName());
		holder.rank.setText(item.getRank());
		holder.read.setText(item.getReadNum());
		return convertView;
	}

	private class ViewHolder{
		private ImageView avatar;
		private TextView name;
		private TextView rank;
		private TextView read;
		private TextView article;
	}
}
