/*
 * Pages through full-screen zoomable images whose URLs arrive as extras "imageurl0" to
 * "imageurl<size-1>", starting at page "posi". Every page view is inflated and loaded up front
 * into imageSource, and the pager adapter only attaches and detaches those same views. Changing
 * page updates the "n/total" counter, shows a notice on the last image and plays a short zoom-in.
 * Tapping a photo closes the screen. The download icon hands the current page's URL to
 * FocusImageActivity's DownLoadImageTask.
 */
package com.beltetec.conversation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.news.FocusImageActivity;
import com.beltetec.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TopicImagePreviewActivity extends Activity {
	
	private TextView tv_num;
	/**
	 * Index i holds the URL for pager page i, which is why getCurrentItem() can pick the URL to
	 * download.
	 */
	private List<String> images = new ArrayList<String>();
	private ViewPager viewPager;
	private MyPagerAdapter adapter;
	private PhotoView image;
	private PhotoView imageView;
	/**
	 * Holds one view per image for the life of the activity. The adapter reuses these and never
	 * inflates new ones.
	 */
	private ArrayList<View> imageSource = new ArrayList<View>();
	private Context context;
	private ImageView[] mImageView;
	/**
	 * onPageSelected sets both currPage and oldPage to the new page.
	 */
	private int currPage = 0;
	private int oldPage = 0;
	private PhotoViewAttacher mAttacher;
	private ImageView downLoad;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_image_preview);
		context = this;
		tv_num = (TextView) findViewById(R.id.topic_image_preview_num);
		viewPager = (ViewPager) findViewById(R.id.topic_image_preview_pager);
		downLoad = (ImageView)findViewById(R.id.down_load_picture);
		init();
		downLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FocusImageActivity fa = new FocusImageActivity();
				// DownLoadImageTask is an inner class, so it needs an enclosing FocusImageActivity
				// instance. fa is created here only to host the task.
				FocusImageActivity.DownLoadImageTask task = fa.new DownLoadImageTask(context);
				// Downloads the URL of the page currently on screen.
				task.execute(images.get(viewPager.getCurrentItem()));
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void init() {
		Intent intent = getIntent();
		// A missing "size" reads as 0, which leaves images empty.
		for(int i = 0;i<intent.getIntExtra("size", 0);i++){
    		images.add(intent.getStringExtra("imageurl"+i));
    	}
		mImageView = new ImageView[images.size()];
		for(int i = 0;i<images.size();i++){
			View view = LayoutInflater.from(context).inflate(
					R.layout.image_view, null);
			// The image field is reassigned on each pass, so after the loop it refers to the last
			// page's view.
			image = (PhotoView) view.findViewById(R.id.image);
			image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// A tap on the photo closes the preview.
					finish();
				}

				public void onOutsidePhotoTap() {
				}
			});
			// Images are cached on disk but not in memory. RGB_565 uses 2 bytes per pixel instead
			// of ARGB_8888's 4, and IN_SAMPLE_INT downsamples by a whole-number factor.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(false).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();
			// Lets the user zoom out to half size.
			image.setMinimumScale(0.5f);
			ImageLoader.getInstance().displayImage(images.get(i), image, options);
			imageSource.add(view);
		}
		MyPageChangeListener pageChangeListener = new MyPageChangeListener();
		viewPager.setOnPageChangeListener(pageChangeListener);
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		// Starts at "posi", default 0. The counter is set directly from it: posi 2 with five
		// images shows "3/5".
		viewPager.setCurrentItem(getIntent().getIntExtra("posi", 0));
		tv_num.setText((getIntent().getIntExtra("posi", 0)+1)+"/"+images.size());
		imageView = (PhotoView)imageSource.get(0);
    }
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageSource.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the stored view for this position. The view stays in imageSource and can be
			// added again later.
			container.removeView(imageSource.get(position));
		}

		/**
		 * Returns the view itself as the page key, which matches the identity test in
		 * isViewFromObject.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			View view = imageSource.get(position);
			container.addView(view);
			return view;
		}
	}
	
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			System.out.println("arg1 = "+positionOffset);
			System.out.println("arg0 = "+position);
			System.out.println("arg2 = "+positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			oldPage=position;
			currPage=position;
			tv_num.setText((currPage+1)+"/"+images.size());
			// Only the final page triggers the notice.
			if(position==images.size()-1){
				SystemUtil.showResult(context, "这是最后一张了");
			}
			// Scales from 80% to 100% about the view's centre over 600 ms.
			ScaleAnimation myAnimation=new ScaleAnimation(0.8f,1.0f,0.8f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);  
	        myAnimation.setDuration(600);
	        // imageView follows the page just selected.
	        imageView =(PhotoView)imageSource.get(position); 
	        imageSource.get(position).startAnimation(myAnimation);
		}
		
	}
}
