/*
 * Shows full-screen, zoomable previews of local image files passed in the launching intent and
 * lets the user confirm them. init reads the "size" count and the numbered "imageurl" extras,
 * decodes each file into a page view, and hands these prebuilt views to a ViewPager adapter. A
 * page listener keeps the "n/total" title in step with the current page. The confirm button
 * returns the same paths to the caller with RESULT_OK.
 */
package com.beltetec.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewActivity extends Activity {
	private ViewPager viewPager;
	// 图片路径
	private List<String> images = new ArrayList<String>();

	// 布局使用
	private MyPagerAdapter adapter;

	// 图片
	private ArrayList<View> imageSource = new ArrayList<View>();
	private ImageView[] mImageView;
	// 当前页码
	private int currPage = 0;
	private int oldPage = 0;
	private Context context;
	private TextView tv_title,tv_sure;
	private ImageView back;
	/**
	 * Holds the attacher of the last image decoded; init creates a separate one for each page.
	 */
	private PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview);
		context = this;
		initWidgets();
		init();
		tv_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				// The whole path list goes in as the single element of a parcelable list under
				// "previewlist", with its size under "count".
				ArrayList arrayList=new ArrayList();
				arrayList.add(images);
				bundle.putParcelableArrayList("previewlist", arrayList);
				bundle.putInt("count", images.size());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			}
		});

	}

	private void initWidgets() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		tv_title=(TextView) findViewById(R.id.preview_title);
		tv_sure=(TextView) findViewById(R.id.picture_sure);
		back=(ImageView) findViewById(R.id.back);
	}

	/**
	 * Leaves without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	private void init() {
		Intent intent = getIntent();
		// Reads "size" entries named imageurl0, imageurl1 and so on; a missing size gives zero
		// images.
		for (int i = 0; i < intent.getIntExtra("size", 0); i++) {
			images.add(intent.getStringExtra("imageurl"+i));
		}
		mImageView = new ImageView[images.size()];
		for (int i = 0; i < images.size(); i++) {
			final View v = LayoutInflater.from(context).inflate(
					R.layout.image_view, null);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			// Decodes the file at full size. BitmapFactory returns null when the file cannot be
			// decoded, which leaves that page blank.
			Bitmap bitmap = BitmapFactory.decodeFile(images.get(i));
			mAttacher = new PhotoViewAttacher(image);
			image.setImageBitmap(bitmap);
			// A 0.1 minimum scale lets the user zoom out to one tenth of the image's size.
			mAttacher.setMinimumScale(0.1f);
			mAttacher.update();
			imageSource.add(v);

		}
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		if (imageSource.size() > 0) {
			int startPage = (Integer.MAX_VALUE / 2) % imageSource.size();
		}

		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);

		// Starts at "1/N" because the pager opens on the first page.
		tv_title.setText(1+"/"+images.size());
	}

	/**
	 * Serves the prebuilt views from imageSource, so the page count equals the number of images.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageSource.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Compares by identity, since instantiateItem returns the page view itself.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With a single image, the view is never removed and stays attached to the pager.
			if (imageSource.size() > 1) {
				container.removeView(imageSource.get((position)));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions run from 0 to size-1, so the modulo returns the same index: position 2 of
			// 3 gives view 2.
			View view = imageSource.get(position % imageSource.size());
			container.addView(view);
			return view;
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			oldPage=position;
			currPage=position;
			tv_title.setText((currPage+1)+"/"+images.size());
			// On the last page, such as position 4 of 5 images, a toast says it is the last one.
			if(position==images.size()-1){
				SystemUtil.showResult(context, "这是最后一张了");
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

}
