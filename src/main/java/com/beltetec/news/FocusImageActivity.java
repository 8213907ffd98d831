/*
 * Shows a news item's images as swipeable pages and lets the user save the current image to
 * external storage, favourite the item, post a comment or open its comment list. onCreate wires
 * the widgets and two popups, then getData fetches the item by the "id" intent extra. For each
 * image it builds a page view into fragments and records the image address at the same index in
 * imageUrl, which MyPagerAdapter and the save button read. flag carries the favourite state
 * between getData and collect, and DownLoadImageTask downloads off the main thread before
 * saveBitmap writes a PNG.
 */
package com.beltetec.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.polites.android.GestureImageView;
import com.beltetec.util.BitmapUtil;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusImageActivity extends FragmentActivity implements OnClickListener{

	private RelativeLayout rl_share;
	private ImageView iv_share;
	private EditText et_content;
	private TextView tv_publish,tv_cancle;
	private ImageView back;
	private SharePop pop;
	/**
	 * Comment popup built by initPopupWindow; dismissing it hides rl_share through its dismiss
	 * listener.
	 */
	private PopupWindow popWindow;
	private Context context;
	private FrameLayout fl;
	private ViewPager viewPager;
	/**
	 * One inflated page per image, in server order; MyPagerAdapter serves them by position, so the
	 * size of this list is the page count.
	 */
	private List<View> fragments = new ArrayList<View>();
	/**
	 * Image address for each page, index-aligned with fragments, so page i's image is
	 * imageUrl.get(i).
	 */
	private List<String> imageUrl = new ArrayList<String>();
	private TextView tv_comments,tv_comments_count;
	private FrameLayout fl_comments;
	private ImageView iv_collect;
	/**
	 * Next collect action, "add" or "del"; stays null until getData's response sets it.
	 */
	private String flag;
	private ImageView save;
	private ProgressDialog dialog;
	private int currIndex = 0;
	private TextView pagerContent,pagerNum,pagerPer,pagerTitle;
	private GestureImageView pagerImage;
	/**
	 * Static, so it is shared across instances; holds the path of the last PNG written by
	 * saveBitmap, or null before any save.
	 */
	private static String filePath;
	private int START = 1;
	private int COUNT = 10;
	/**
	 * Subfolder under "/belteTec/" that createDir builds for saved images.
	 */
	public static String folder="image";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog stays up until getData has parsed the response or its request has
		// failed. It is not dismissed on a JSON error.
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foucsimage);
		context=this;
		dialog=new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.show();
		initWidgets();
		// initWidgets has to run first, because SharePop gets rl_share and the listeners below
		// attach to the looked-up views.
		pop=new SharePop(rl_share, this);
		pop.initPopupWindow();
		// Creates popWindow, et_content and tv_publish, which show and sendMessage use later.
		initPopupWindow();
		back.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		tv_comments.setOnClickListener(this);
		fl_comments.setOnClickListener(this);
		save.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
		getData();
	}

	/**
	 * Binds the layout views to fields; every other method assumes these fields are set.
	 */
	private void initWidgets() {
		rl_share=(RelativeLayout)findViewById(R.id.main_background);
		iv_share=(ImageView)findViewById(R.id.focus_comment_share);
		fl=(FrameLayout)findViewById(R.id.fl);
		viewPager=(ViewPager)findViewById(R.id.vPager);
		tv_comments=(TextView)findViewById(R.id.focus_comment_edit);
		back=(ImageView)findViewById(R.id.back);
		fl_comments =(FrameLayout)findViewById(R.id.focus_comment_number);
		save=(ImageView)findViewById(R.id.image_download);
		tv_comments_count=(TextView)findViewById(R.id.comment_number);
		iv_collect=(ImageView)findViewById(R.id.focus_comment_collect);
	}
	/**
	 * The request is the same for "add" and "del"; type only picks the toast, the icon and the
	 * next flag after a successful reply, e.g. type "add" sets flag to "del" so the next tap
	 * undoes it.
	 */
	private void collect(final String type){
		RequestParams params=new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		Loopj.post(ServerUrl.COLLECT_NEWS, params, new TextHttpResponseHandler() {

			// Failure is ignored, so the icon and flag keep their previous values.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					if(jsonObject.getBoolean("success")){
						if(type.equals("add")){
							Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
							iv_collect.setImageResource(R.drawable.shoucang1_black);
							flag="del";
						}else{
							Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
							iv_collect.setImageResource(R.drawable.shoucang_black);
							flag="add";
						}
					}else {
						// When the server reports failure, its "message" is shown and flag is left
						// unchanged.
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Expects a "newsList" array whose first object holds replyCount, isCollection and an
	 * imageList of objects with imgSrc, describe and imgName; any missing key throws
	 * JSONException.
	 */
	private void getData() {
		RequestParams params=new RequestParams();
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		Loopj.get(ServerUrl.NEWS_IMAGES, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				dialog.dismiss();
				Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				System.out.println(getRequestURI());
				try {
					JSONObject jsonObject=new JSONObject(response);
					// getJSONObject(0) throws JSONException when newsList is empty, so no pages
					// are built.
					JSONObject newsList=jsonObject.getJSONArray("newsList").getJSONObject(0);
					tv_comments_count.setText(newsList.getString("replyCount"));
					// 0 means the item is not yet favourited, so the next action is "add".
					if(newsList.getInt("isCollection")==0){
						flag="add";
						iv_collect.setImageResource(R.drawable.shoucang_black);
					}else{
						flag="del";
						iv_collect.setImageResource(R.drawable.shoucang1_black);
					}
					JSONArray imageList=newsList.getJSONArray("imageList");
					for(int i = 0 ; i < imageList.length(); i ++){
						JSONObject imageObject=imageList.getJSONObject(i);
						// Inflated without a parent; the ViewPager attaches it later in
						// instantiateItem.
						View view = LayoutInflater.from(FocusImageActivity.this).inflate(
								R.layout.view_focus_detail, null);
						// These fields are overwritten on each pass, so after the loop they refer
						// to the last page's views.
						pagerContent=(TextView) view.findViewById(R.id.detail_content);
						pagerImage=(GestureImageView) view.findViewById(R.id.detail_image);
						pagerNum=(TextView) view.findViewById(R.id.detail_total);
						pagerPer=(TextView) view.findViewById(R.id.detail_per);
						pagerTitle=(TextView) view.findViewById(R.id.detail_title);
						pagerImage.setScaleType(ScaleType.FIT_XY);
						pagerImage.setMinScale(0.1f);
						pagerImage.setMaxScale(10f);
						// Every page's image starts loading at once, so caching is off, pixels use
						// RGB_565 at two bytes each, and decoding downsamples by an integer factor
						// to limit memory.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
						.cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
						ImageLoader.getInstance().displayImage(imageObject.getString("imgSrc"), pagerImage, options);
						imageUrl.add(imageObject.getString("imgSrc"));
						// For the third of five images, detail_per shows "3" and detail_total
						// shows "/5".
						pagerNum.setText("/"+ imageList.length());

						pagerPer.setText((i+1)+"");
						pagerContent.setText(imageObject.getString("describe"));
						pagerTitle.setText(imageObject.getString("imgName"));

						fragments.add(view);

					}
					// The adapter is set only once all pages exist, since getCount reads
					// fragments.size().
					viewPager.setAdapter(new MyPagerAdapter());
					viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
					dialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//发送评论
	private void sendMessage() {
		// Posts the text of et_content as a comment on the news item from the intent's "id".
		RequestParams params=new RequestParams();
		params.put("newsId", getIntent().getStringExtra("id"));
		params.put("userId", SavaData.getId(context));
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("parentId", "0");
		try {
			// URL-encoded as UTF-8 before being added to params, e.g. a space becomes "+"; if
			// encoding throws, no content is added.
			params.put("content", URLEncoder.encode(et_content.getText().toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Loopj.post(ServerUrl.NEWS_REPLY, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				try {
					JSONObject jsonObject=new JSONObject(response);
					if(jsonObject.getBoolean("success")){
						// Dismissing also hides rl_share through the popup's dismiss listener; the
						// field is then cleared and the comment list opens for the same id.
						popWindow.dismiss();
						Toast.makeText(context, "发表成功", Toast.LENGTH_SHORT).show();
						et_content.setText("");
						Intent intent=new Intent(FocusImageActivity.this, MessageListActivity.class);
						intent.putExtra("id",getIntent().getStringExtra("id"));
						startActivity(intent);
						overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);

					}else {
						Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failure is ignored; the popup stays open with the typed text.
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
			}
		});
	}
	
	/**
	 * Builds the comment popup once; it must run before show or sendMessage, which dereference
	 * popWindow and et_content.
	 */
	public void initPopupWindow() {
		// 获取LayoutInflater实例
		View outerView = LayoutInflater.from(context).inflate(
				R.layout.comments_pop, null);

		// 创建PopupWindow对象
		popWindow = new PopupWindow(outerView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popTranslateStyle);
		// 设置消失监听
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
			rl_share.setVisibility(View.GONE);

			}
		});

		et_content=(EditText) outerView.findViewById(R.id.comments_edit);
		tv_publish=(TextView) outerView.findViewById(R.id.publish);
		tv_cancle=(TextView) outerView.findViewById(R.id.cancle);
		// Cancel only dismisses; the typed text stays in et_content for the next time the popup
		// opens.
		tv_cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		tv_publish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage();
				Toast.makeText(context, "发送中...", Toast.LENGTH_SHORT).show();
			}
		});
		et_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Publish is disabled and dimmed to 40% opacity while the field is empty; only
				// text changes update it, so its state before the first edit comes from the
				// layout.
				if(TextUtils.isEmpty(s.toString())){
					tv_publish.setEnabled(false);
					tv_publish.setAlpha(0.4f);
				}else {
					tv_publish.setEnabled(true);
					tv_publish.setAlpha(1.0f);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	/**
	 * Shows the comment popup anchored to parent's window, with gravity and x, y offsets as in
	 * PopupWindow.showAtLocation.
	 */
	public void show(View parent, int gravity, int x, int y) {
		// 设置PopupWindow的View点击空白处消失
		popWindow.setFocusable(true);

		// Together with setFocusable, lets a touch outside the popup dismiss it and lets the field
		// take keyboard input.
		popWindow.setOutsideTouchable(true);
		// 获取某个View当前显示的位置
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// 软键盘弹出时调整布局大小
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		// The second call replaces the first mode, so ADJUST_RESIZE is the one in effect.
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, gravity, x, y);
		popWindow.update();
	}
	
	/**
	 * Builds pages from intent extras instead of the server: "count" pages whose images come from
	 * extras "url0", "url1" and so on.
	 */
	private void InitViewPager() {
		   for(int i = 0 ; i < getIntent().getIntExtra("count", 0); i ++){
		    View view = LayoutInflater.from(this).inflate(R.layout.view_focus_detail, null);
		    pagerContent=(TextView) view.findViewById(R.id.detail_content);
		    pagerImage=(GestureImageView) view.findViewById(R.id.detail_image);
		    pagerNum=(TextView) view.findViewById(R.id.detail_total);
		    pagerPer=(TextView) view.findViewById(R.id.detail_per);
		    pagerTitle=(TextView) view.findViewById(R.id.detail_title);
		    pagerImage.setScaleType(ScaleType.FIT_XY);
		    pagerImage.setMinScale(0.1f);
		    pagerImage.setMaxScale(10f);
		    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"+i), pagerImage, options);
		    pagerNum.setText("/"+ getIntent().getIntExtra("count", 0));
		    pagerPer.setText((i+1)+"");
		    fragments.add(view);

		   }
		   viewPager.setAdapter(new MyPagerAdapter());
		   viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		   viewPager.setCurrentItem(getIntent().getIntExtra("count", 0) * 1000 +getIntent().getIntExtra("position", 0));
		   System.out.println();
		  }

	 /**
	  * Blocking download; it must run off the main thread, as DownLoadImageTask does, since
	  * Android throws on network use there. It returns null when the URL is malformed or any I/O
	  * fails, and passes 400 by 400 as the requested size to BitmapUtil.
	  */
	 public static Bitmap getNetWorkBitmap(String urlString){
	        URL imgUrl = null;
	        Bitmap bitmap = null;
	        try {
	            imgUrl = new URL(urlString);
	            HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
	            urlConn.setDoInput(true);
	            urlConn.connect();
	            InputStream is = urlConn.getInputStream();
	            bitmap = BitmapUtil.decodeSampledBitmapFromInput(is, 400, 400);
	            is.close();
	        } catch (MalformedURLException e) {
	        	System.out.println("网络请求失败");
	            e.printStackTrace();
	        } catch (IOException e) {
	        	System.out.println("网络请求失败");
	            e.printStackTrace();
	        }
	        return bitmap;
	    }
	 /**
	  * Names the file after the current time in milliseconds plus ".png" inside path, deleting any
	  * file already there with that name.
	  */
	 public static void saveBitmap(Bitmap bm, String path) {
	        File f=new File(path,System.currentTimeMillis()+".png");
	        if (f.exists()) {

	            f.delete();

	        }

	        try {

	            FileOutputStream out = new FileOutputStream(f);

	            // PNG is lossless, so Bitmap.compress ignores the quality value 90.
	            bm.compress(Bitmap.CompressFormat.PNG, 90, out);

	            out.flush();

	            out.close();

	        } catch (FileNotFoundException e) {

	            e.printStackTrace();

	        } catch (IOException e) {

	            e.printStackTrace();

	        }
	        // Set after the try, so it holds this file's path whether or not the write succeeded.
	        filePath=f.getPath();
	    }
	 /**
	  * Returns the path from the last saveBitmap call, or null if none has run.
	  */
	 public static String getPath(){
		 return filePath;
	 }
	
	/**
	 * Returns the external-storage root plus "/belteTec/" plus the subfolder, creating it if
	 * missing. Calling it again returns the same path.
	 */
	public  static String createDir(String twoLevelFolder) {
        String dir = Environment.getExternalStorageDirectory().getPath() + "/belteTec/"+twoLevelFolder;
        // mkdirs also creates the "belteTec" parent when it is missing.
        if (!fileIsExists(dir)) {
            File file = new File(dir);
            file.mkdirs();
        }
        return dir;
    }
	 /**
	  * True only when File.exists reports the path; any exception gives false.
	  */
	 public static boolean fileIsExists(String strFile){
	    	boolean flag=false;
	    	try{
	    		File f=new File(strFile);
	    		if(f.exists()){
	    			flag=true;
	    		}else{
	    			flag=false;
	    		}
	    	}catch (Exception e){
	    		flag=false;
	    	}
	    	return flag;
	    }
	@Override
	public void onBackPressed() {
		finish();
		// overridePendingTransition has to follow finish directly to replace the exit animation.
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.image_download:
			// Nothing to save until getData has listed the images.
			if (imageUrl.size() == 0) {
				break;
			}
			// The modulo maps the pager item to an image index; while the item is below the list
			// size it is unchanged, e.g. item 3 of 5 gives 3, and an empty list would throw on
			// division by zero.
			System.out.println(viewPager.getCurrentItem()%imageUrl.size());
			DownLoadImageTask task=new DownLoadImageTask(context);
			task.execute(imageUrl.get(viewPager.getCurrentItem()%imageUrl.size()));
			break;
		case R.id.focus_comment_edit:
			// rl_share is made visible behind the popup and hidden again when the popup is
			// dismissed.
			show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.focus_comment_number:
			Intent intent=new Intent(this, MessageListActivity.class);
			intent.putExtra("id",getIntent().getStringExtra("id"));
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.focus_comment_collect:
			// flag holds the next action ("add" or "del") and is set by getData's response; before
			// it there is nothing to collect.
			if (flag != null) {
				collect(flag);
			}
			break;
		case R.id.focus_comment_share:
			// Same pattern as the comment popup, using the SharePop built in onCreate.
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);

			break;
			}
	}
	
		/**
		 * viwepager适配器
		 */
		private class MyPagerAdapter extends PagerAdapter {

			/**
			 * Positions index fragments directly, with no wraparound, so valid positions run from
			 * 0 to fragments.size() - 1.
			 */
			@Override
			public int getCount() {
				return fragments.size();
				}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as its key, so identity comparison
				// matches a view to its key.
				return arg0 == arg1;
				}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view is detached but kept in fragments, so instantiateItem can re-add it
				// later with its loaded image.
				container.removeView(fragments.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = fragments.get(position);
				container.addView(view);
				return view;

			}
		}
		/**
		 * pager滑动监听器
		 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Records the selected page index; pages are numbered from 0.
			currIndex = index;
		}
	}
	  /**
	   * Downloads the first URL passed to execute on a background thread, then saves the result
	   * from the main thread.
	   */
	  public class DownLoadImageTask extends AsyncTask<String, Void, Bitmap>{
			private Context context;
			public DownLoadImageTask(Context context){
				this.context=context;
			}        
	        @Override
			protected void onPreExecute() {
				Toast.makeText(context, "正在保存图片...", Toast.LENGTH_SHORT).show();
	        	super.onPreExecute();
			}


			@Override
	        protected Bitmap doInBackground(String... params) {
	            return getNetWorkBitmap(params[0]);
	        }

	        //在onPostExecute方法中更新UI，该方法运行在主线程中，可以更新UI
	        @Override
	        protected void onPostExecute(Bitmap result) {
	                   // A null result means the download failed, so neither the save nor the
	                   // saved toast happens.
	                   if (result != null) {
	                   saveBitmap(result, createDir(folder));
	                   // createDir returns the same path on a second call, so the toast names the
	                   // folder just written to.
	                   Toast.makeText(context, "图片已保存至"+createDir(folder), Toast.LENGTH_SHORT).show();
	                   }
	        	super.onPostExecute(result);
	        }
	    }
}
