/*
 * Shows one new-house listing fetched by id. onCreate binds the views and reads the id from a
 * deep-link URI or the launch intent. It then sends three independent requests through Loopj:
 * loadData fills the listing, images, floor plans, news and topic; commentsList fills the review
 * counts and first replies; interestHouse fills the recommended houses. Their handlers write into
 * shared lists (images, allImageUrls, list_apart, messageList, list) and then notify adapters
 * created in onCreate, so those adapters and views must exist before any response is handled.
 * Clicks and the list, map, pager and radio listeners open other screens, toggle the favourite
 * through collect, or expand extra details.
 */
package com.beltetec.newhouse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.DeveloperDetailActivity;
import com.beltetec.conversation.TopicImagePreviewActivity;
import com.beltetec.news.MessageAdapter;
import com.beltetec.news.MessageItem;
import com.beltetec.news.SharePop;
import com.beltetec.util.BDMapUtils;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新房详情界面
 * 
 *  均价,开盘时间,房地址,租售,入驻时间,新房类型,建筑类别,装修程度,住户数,容积率
 *  绿化率,停车位,车位配比,产权年限,开发商,预售许可证,物业公司,物业费,主力户型,楼盘介绍,位置介绍
 */
public class HouseDetailActivity extends Activity implements View.OnClickListener {
	private TextView tv_price;//均价
	private TextView tv_open;//开盘时间
	private TextView tv_address;//房地址
	private TextView tv_salestate;//租售
	private TextView tv_time;//入住时间
	private TextView tv_property_type;//新房类型
	private TextView tv_build_type;//建筑类型
	private TextView tv_renovation;//装修程度
	private TextView tv_households;//住户数
	private TextView tv_volume_ratio;//容积率
	private TextView tv_greening_rate;//绿化率
	private TextView tv_park;//停车位
	private TextView tv_ratio_parking;//车位配比
	private TextView tv_year;//产权年限
	private TextView tv_developer;//开发商
	private TextView tv_permit;//预售许可证
	private TextView tv_company;//物业公司
	private TextView tv_fee;//物业费
	private TextView tv_main;//主力户型
	private TextView tv_logo1;
	private TextView tv_logo2;
	private TextView tv_logo3;
	private TextView tv_phone;//客服电话
	private LinearLayout developer;//开发商介绍
	/**
	 * group receives the page-indicator dots that init adds; imagesLayout is the news image row,
	 * hidden when the news has converShowType 0.
	 */
	private LinearLayout group, imagesLayout;

	private ImageView collect;//是否收藏
	private ImageView back;//返回
	private ImageView share;//分享
	private ImageView topic_image1;
	private ImageView topic_image2;
	private ImageView topic_image3;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	/**
	 * Anchor view for the share popup, which is shown against its bottom edge.
	 */
	private FrameLayout fl;

	private ScrollView mScrollView;
	private TextView tv_comments_num;//评论数量
	private TextView tv_news_time;//新闻时间
	private TextView tv_news_comefrom;//新闻来源
	private TextView tv_title;//新闻标题
	private RadioButton rb_all;//全部
	private RadioButton rb_good;//好评
	private RadioButton rb_bad;//差评
	private TextView tv_topic_title;
	private TextView tv_house_comments_total;//楼盘全部评价
	private TextView tv_comments;//全部评价
	private TextView tv_comments_now;//写点评
	private TextView tv_map;//相关地图
	private TextView title;
	private TextView tv_more;

	private RadioGroup rg;
	private RadioGroup.OnCheckedChangeListener checkedListener;
	private LinearLayout ll_more;
	private LinearLayout topicView, newsView;//话题、新闻
	private ViewPager viewPager;

	/**
	 * Read in onCreate from the deep-link query parameter ID or the "id" extra; every request for
	 * this listing sends it as houseId.
	 */
	private String houseId;
	/**
	 * Developer phone from the detail response; the call row dials it, so it is null until
	 * loadData succeeds.
	 */
	private String phone;

	//上下文对象
	private Context context;
	/**
	 * One indicator dot per carousel image, index-aligned with imageSource; init builds the array
	 * and setImageBackground highlights one entry.
	 */
	private ImageView[] mImageView;
	/**
	 * Carousel URLs: at most the first five entries of houseImg, refilled by loadData before init
	 * runs.
	 */
	private List<String> images = new ArrayList<>();

	/**
	 * Page views for MyPagerAdapter, one per entry in images, created once in init and reused by
	 * instantiateItem.
	 */
	private ArrayList<ImageView> imageSource = null;
	/**
	 * Carousel position kept by MyPageChangeListener and advanced modulo images.size() by
	 * ViewPagerTask.
	 */
	private int currPage = 0;
	private int oldPage = 0;
	/**
	 * Every houseImg URL, not only the first five; the preview opened from any carousel page
	 * receives all of them.
	 */
	private List<String> allImageUrls = new ArrayList<>();
	private ProgressDialog dialog;
	/**
	 * True while the extra-details section ll_more is hidden; each tap on house_detail_more flips
	 * it.
	 */
	private boolean moreCollapsed = true;
	/**
	 * True means the house is not a favourite yet, so the next collect tap adds it; loadData sets
	 * it from isCollection and collect flips it after a successful request.
	 */
	private boolean isCollect = true;
	private MyPagerAdapter adapter;
	private MessageAdapter messageAdapter;
	private HouseListAdapter houseAdapter;
	private RecyclerView mRecyclerView;
	private ApartAdapter apartAdapter;
	private ListView messageListView;
	private ListView houseListView;
	private String state;
	private List<ApartItem> list_apart = new ArrayList<ApartItem>();
	private List<MessageItem> messageList = new ArrayList<>();
	/**
	 * Recommended houses; interestHouse appends each page of results, so earlier pages stay in the
	 * list.
	 */
	private List<HouseListItem> list = new ArrayList<>();
	private LinearLayout contentView;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * mapX is used as longitude and mapY as latitude, since LatLng is built from (mapY, mapX);
	 * both stay 0.0 until loadData succeeds, so a map screen opened earlier receives zeros.
	 */
	private double mapX;
	private double mapY;
	/**
	 * Share popup built over rl_share; loadData fills in its image, title, text and URL once the
	 * listing arrives.
	 */
	private SharePop pop;
	private RelativeLayout rl_share, rl_call;
	/**
	 * The server's isCollection value, where 0 means not a favourite.
	 */
	private int collectId = 0;
	/**
	 * START is the 1-based page number for recommendations and advances after each non-empty page;
	 * COUNT is the page size of 4.
	 */
	private int START = 1, COUNT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);
		// initWidgets must run first: it sets context and creates dialog, which the next lines and
		// the adapter constructors use.
		initWidgets();

		dialog.setMessage("加载中...");
		dialog.show();
		// Checked before the group listener is attached further down, so this default choice opens
		// no comments screen.
		rb_all.setChecked(true);
		//设置更多
		tv_more.setOnClickListener(this);

		share.setOnClickListener(this);
		back.setOnClickListener(this);
		developer.setOnClickListener(this);
		tv_comments.setOnClickListener(this);
		tv_comments_now.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		collect.setOnClickListener(this);
		rl_call.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		// Floor-plan thumbnails are laid out in a horizontal row; apartAdapter wraps list_apart,
		// which loadData fills later.
		apartAdapter = new ApartAdapter(context, list_apart);
		FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mRecyclerView.setAdapter(apartAdapter);
		apartAdapter.setOnItemClickLitener(new ApartAdapter.OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {
				// Tapping a floor plan opens its detail with the image URL and the bottom text,
				// which loadData fills from the same description as the top text.
				ApartItem item = (ApartItem) apartAdapter.getItem(position);
				Intent intent = new Intent(context, ApartDetailActivity.class);
				intent.putExtra("imageUrl", item.getImageUrl());
				intent.putExtra("descripe", item.getApartTextBottom());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});

		// A deep link carries the id in its ID query parameter. It is copied into the "id" extra
		// because the review, write-review and share code read getIntent().getStringExtra("id")
		// rather than houseId. If reading it throws, houseId stays null.
		Uri uri = getIntent().getData();
		if (uri != null) {
			try {
				houseId = uri.getQueryParameter("ID");
				getIntent().putExtra("id", houseId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			houseId = getIntent().getStringExtra("id");
		}

		// The requests are asynchronous. Their handlers use messageAdapter and houseAdapter, which
		// are assigned just below, so those assignments must stay in onCreate ahead of any
		// response handling.
		loadData();
		// "0" asks for all reviews, and commentsList requests only the first two of them as a
		// preview.
		commentsList("0");

		messageAdapter = new MessageAdapter(messageList, context, false, null);
		messageListView.setAdapter(messageAdapter);

		houseAdapter = new HouseListAdapter(list, context);
		houseListView.setAdapter(houseAdapter);
		// A recommended house opens another instance of this activity with that house's id, name
		// and coordinates.
		houseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HouseListItem item = (HouseListItem) houseAdapter.getItem(position);
				Intent intent = new Intent(HouseDetailActivity.this, HouseDetailActivity.class);
				intent.putExtra("title", item.getHouseName());
				intent.putExtra("id", item.getHouseId());
				intent.putExtra("mapX", item.getX());
				intent.putExtra("mapY", item.getY());
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}
		});

		pop = new SharePop(rl_share, this);
		pop.initPopupWindow();

		// The listener is also kept in checkedListener so onActivityResult can detach it and
		// attach it again.
		rg.setOnCheckedChangeListener(checkedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case unchecks the tapped button before leaving, so the group shows no
				// selection and the same button fires again on a later tap. The state extra 0, 1
				// or 2 picks all, good or bad reviews.
				Intent intent = new Intent(context, HouseCommentsActivity.class);
				intent.putExtra("id", getIntent().getStringExtra("id"));
				//全部评论
				switch (checkedId) {
				case R.id.house_detail_all_comments://全部
					rb_all.setChecked(false);
					intent.putExtra("state", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
					break;
				case R.id.house_detail_all_comments_good://好评
					rb_good.setChecked(false);
					intent.putExtra("state", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
					break;
				case R.id.house_detail_all_comments_bad://差评
					rb_bad.setChecked(false);
					intent.putExtra("state", 2);
					startActivity(intent);
					overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
					break;
				default:
					break;
				}

			}
		});
		BDMapUtils.setScaling(mBaiduMap, "14");
		BDMapUtils.hideZoom(mMapView);
		// With pan and pinch turned off the preview map stays on the listing; a tap anywhere opens
		// MapActivity with the current title and coordinates instead.
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng arg0) {
				Intent intent = new Intent(context, MapActivity.class);
				intent.putExtra("title", title.getText().toString());
				intent.putExtra("mapX", mapX);
				intent.putExtra("mapY", mapY);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			}

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// Returning false leaves point-of-interest taps unhandled here.
				return false;
			}

		});
		// Requested last, after houseAdapter exists; its success handler also closes the loading
		// dialog.
		interestHouse();
	}

	private void initWidgets() {
		// context is this activity; it is set here because onCreate uses it right after this call
		// returns.
		context = this;
		dialog = new ProgressDialog(context);
		group = (LinearLayout) findViewById(R.id.gruop_change);
		viewPager = (ViewPager) findViewById(R.id.media_path);
		title = (TextView) findViewById(R.id.house_detail_title);
		tv_more = (TextView) findViewById(R.id.house_detail_more);
		ll_more = (LinearLayout) findViewById(R.id.hide_view);

		mRecyclerView = (RecyclerView) findViewById(R.id.house_detail_horizontal_list);
		mMapView = (MapView) findViewById(R.id.house_detail_map);
		// The map object comes from the MapView, so mBaiduMap is usable only after this lookup.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		messageListView = (ListView) findViewById(R.id.house_detai_comments_list);
		houseListView = (ListView) findViewById(R.id.house_detail_list_interest);
		rl_share = (RelativeLayout) findViewById(R.id.main_background);

		share = (ImageView) findViewById(R.id.house_detail_share);
		fl = (FrameLayout) findViewById(R.id.fl);
		back = (ImageView) findViewById(R.id.back);
		mScrollView = (ScrollView) findViewById(R.id.house_detail_scroll);

		developer = (LinearLayout) findViewById(R.id.house_detail_developor_introduce);
		tv_comments = (TextView) findViewById(R.id.house_detail_comments);
		rb_all = (RadioButton) findViewById(R.id.house_detail_all_comments);
		tv_comments_now = (TextView) findViewById(R.id.house_detail_comments_now);
		tv_price = (TextView) findViewById(R.id.house_detail_price);
		tv_open = (TextView) findViewById(R.id.house_detail_opening_quotation);
		tv_address = (TextView) findViewById(R.id.house_detail_address);
		tv_time = (TextView) findViewById(R.id.house_detail_time);
		tv_property_type = (TextView) findViewById(R.id.house_detail_property_type);
		tv_build_type = (TextView) findViewById(R.id.house_detail_build_type);
		tv_renovation = (TextView) findViewById(R.id.house_detail_renovation);
		tv_households = (TextView) findViewById(R.id.house_detail_households);
		tv_volume_ratio = (TextView) findViewById(R.id.house_detail_volume_ratio);
		tv_greening_rate = (TextView) findViewById(R.id.house_detail_greening_rate);
		tv_park = (TextView) findViewById(R.id.house_detail_parking_space);
		tv_ratio_parking = (TextView) findViewById(R.id.house_detail_ratio_parking_space);
		tv_year = (TextView) findViewById(R.id.house_detail_period_property_rights);
		tv_developer = (TextView) findViewById(R.id.house_detail_developers);
		tv_permit = (TextView) findViewById(R.id.house_detail_presale_permit);
		tv_company = (TextView) findViewById(R.id.house_detail_property_company);
		tv_fee = (TextView) findViewById(R.id.house_detail_property_fee);
		tv_title = (TextView) findViewById(R.id.house_detail_news_title);
		image1 = (ImageView) findViewById(R.id.house_detail_news_image1);
		image2 = (ImageView) findViewById(R.id.house_detail_news_image2);
		image3 = (ImageView) findViewById(R.id.house_detail_news_image3);
		tv_comments_num = (TextView) findViewById(R.id.house_detail_news_comments);
		tv_news_time = (TextView) findViewById(R.id.house_detail_news_time);
		tv_news_comefrom = (TextView) findViewById(R.id.house_detail_news_comefrome);
		imagesLayout = (LinearLayout) findViewById(R.id.image_layout);
		tv_map = (TextView) findViewById(R.id.house_detail_related_map);
		// Same id as tv_comments, so both fields hold one view: commentsList writes the review
		// total into it, and onClick treats a tap on it as opening all reviews.
		tv_house_comments_total = (TextView) findViewById(R.id.house_detail_comments);
		rb_good = (RadioButton) findViewById(R.id.house_detail_all_comments_good);
		rb_bad = (RadioButton) findViewById(R.id.house_detail_all_comments_bad);
		tv_topic_title = (TextView) findViewById(R.id.house_detail_topic_title);
		topic_image1 = (ImageView) findViewById(R.id.house_detail_topic_image1);
		topic_image2 = (ImageView) findViewById(R.id.house_detail_topic_image2);
		topic_image3 = (ImageView) findViewById(R.id.house_detail_topic_image3);
		rg = (RadioGroup) findViewById(R.id.rg_house_detail);
		collect = (ImageView) findViewById(R.id.house_detail_collect);
		tv_salestate = (TextView) findViewById(R.id.house_detail_salestate);
		rl_call = (RelativeLayout) findViewById(R.id.house_detail_call);
		tv_logo1 = (TextView) findViewById(R.id.house_detail_logo1);
		tv_logo2 = (TextView) findViewById(R.id.house_detail_logo2);
		tv_logo3 = (TextView) findViewById(R.id.house_detail_logo3);
		tv_main = (TextView) findViewById(R.id.main_unit);

		newsView = (LinearLayout) findViewById(R.id.house_detail_view_news);
		topicView = (LinearLayout) findViewById(R.id.house_detail_topic_view);
		tv_phone = (TextView) findViewById(R.id.house_detail_number);
		contentView = (LinearLayout) findViewById(R.id.content_view);
	}

	//为您推荐楼盘
	private void interestHouse() {
		RequestParams params = new RequestParams();
		// Every request in this class signs itself the same way, with the upper-cased MD5 string
		// of ServerUrl.SIGN.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("userId", SavaData.getId(context));
		// Start and limit go out as strings; with START 1 and COUNT 4 the first call asks for page
		// 1 of four houses.
		params.put("pageModel.start", START + "");
		params.put("pageModel.limit", COUNT + "");
		Loopj.get(ServerUrl.NEW_HOUSE_INTEREST, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println(getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(arg2);
							JSONArray array = jsonObject.getJSONArray("houseList");
							// An empty page shows a no-more-data toast and leaves START and the
							// list unchanged.
							if (array.length() == 0) {
								Toast.makeText(context, "没有更多数据", Toast.LENGTH_SHORT)
										.show();
							} else {
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									HouseListItem item = new HouseListItem();
									// getString, getJSONObject and getDouble throw JSONException
									// on a missing key, so one malformed house ends the loop;
									// houses already added stay in list, but the adapter is not
									// notified.
									String comments = object.getString("replyCount");
									item.setComments(comments + "条评论");
									new JSONObject(object.getString("areaId"));
									item.setHouseAddress(object.getString("address"));
									item.setHouseName(object.getString("subject"));
									item.setHousePrice(object.getString("housePrice"));
									item.setImageUrl(object.getString("thumb"));
									item.setHouseId(object.getString("id"));
									// Tag 1 is lineId's attrValue, tag 2 the house type text and
									// tag 3 fitment's attrValue, the same three tags loadData
									// shows for this listing.
									JSONObject tag1 = object.getJSONObject("lineId");
									item.setLogo1(tag1.getString("attrValue"));
									item.setLogo2(object.getString("houseTypeValue"));
									JSONObject tag2 = object.getJSONObject("fitment");
									item.setLogo3(tag2.getString("attrValue"));
									item.setX(object.getDouble("mapX"));
									item.setY(object.getDouble("mapY"));
									list.add(item);
								}
								// The page number advances only after a non-empty page, so a
								// further call would fetch the next four houses.
								START++;
								houseAdapter.notifyDataSetChanged();
							}
							// The loading dialog shown in onCreate is closed here, when the
							// recommendation list arrives, or in loadData's onFailure. A
							// JSONException in this handler and a failure here dismiss it too.
							dialog.dismiss();
							// Returns the page to its top after the list has grown.
							mScrollView.smoothScrollTo(0, 0);
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// A network failure also closes the loading dialog and reports the
						// failure.
						dialog.dismiss();
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					}
				});
	}


	//加载网络数据
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("houseId", houseId);
		params.put("userId", SavaData.getId(context));

		Loopj.get(ServerUrl.GET_HOUSE_DETAIL, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(arg2);
							// house and its salesStatus, buildingClass, fitment and lineId fields
							// are JSON strings, each parsed into its own object. All of this runs
							// before success is checked, so a missing field jumps to the catch and
							// no server message is shown.
							JSONObject object = new JSONObject(jsonObject.getString("house"));
							JSONObject salesStatusObject = new JSONObject(object.getString("salesStatus"));
							JSONObject buildingClassObject = new JSONObject(object.getString("buildingClass"));
							JSONObject fitmentObject = new JSONObject(object.getString("fitment"));
							JSONObject lineObject = new JSONObject(object.getString("lineId"));
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								//均价
								tv_price.setText("均价"+object.getString("housePrice")+"元/㎡");
								//开盘时间
								String openTime = object.getString("openAtDes");
								// openAtDes uses <br/> as a line separator; the pieces are
								// rejoined with newlines and no trailing newline, e.g.
								// "A<br/>B<br/>C" becomes "A\nB\nC".
								String[] time_group = openTime.split("<br/>");
								StringBuilder sb = new StringBuilder();
								for (int i = 0; i < time_group.length; i++) {
									if (i == time_group.length-1) {
										sb.append(time_group[i]);
									}else {
										sb.append(time_group[i] + "\n");
									}
								}
								mapX = object.getDouble("mapX");
								mapY = object.getDouble("mapY");
								// LatLng takes latitude first, so mapY is the latitude and mapX
								// the longitude; the marker is placed on that point and the map is
								// centred there.
								LatLng point = new LatLng(mapY, mapX);
								System.out.println("mapX = " + mapX);
								System.out.println("mapY = " + mapY);
								BDMapUtils.addMarker(mBaiduMap, R.drawable.loc, point);
								BDMapUtils.setCenterPoint(point, mBaiduMap);
								title.setText(object.getString("subject"));
								tv_open.setText(sb.toString());
								tv_address.setText("地址："+object.getString("address"));
								tv_time.setText("入驻时间："+object.getString("handAtDate"));
								tv_property_type.setText("新房类型："+object.getString("houseTypeValue"));
								tv_build_type.setText("建筑类别："+buildingClassObject.getString("attrValue"));
								tv_renovation.setText("装修程度："+fitmentObject.getString("attrValue"));
								tv_households.setText("住户数："+object.getString("householdsNum")+"个");
								tv_volume_ratio.setText("容积率："+object.getString("plotRate"));
								tv_greening_rate.setText("绿化率："+object.getString("greenRate"));
								tv_park.setText("停车位："+object.getString("carport"));
								tv_ratio_parking.setText("车位配比："+object.getString("carportPer")+"%");
								tv_year.setText("产权年限："+object.getString("landUse"));
								tv_developer.setText("开发商："+object.getString("developerName"));
								tv_permit.setText("预售许可证："+object.getString("sellCard"));
								tv_company.setText("物业公司："+object.getString("propertyName"));
								tv_fee.setText("物业费："+object.getString("propertyFee"));
								tv_salestate.setText("(" + salesStatusObject.getString("attrValue") + ")");
								phone = object.getString("developerTel");
								tv_phone.setText("呼叫客服" + phone);
								tv_logo1.setText(lineObject.getString("attrValue"));
								tv_logo2.setText(object.getString("houseTypeValue"));
								tv_logo3.setText(fitmentObject.getString("attrValue"));
								// isCollection 0 gives the plain icon and isCollect true, so the
								// next tap adds; any other value gives the red icon and isCollect
								// false, so the next tap removes.
								collectId = object.getInt("isCollection");
								if (collectId == 0) {
									isCollect = true;
								} else {
									isCollect = false;
								}
								if (collectId == 0) {
									collect.setImageResource(R.drawable.collect);
								} else {
									collect.setImageResource(R.drawable.collect_red);
								}
								JSONArray arrayImage = jsonObject.getJSONArray("houseImg");
								// images is cleared and capped at five: 8 houseImg entries give 5
								// carousel pages and 5 dots, while allImageUrls below still gets
								// all 8.
								images.clear();
								int length = arrayImage.length() > 5 ? 5 : arrayImage.length();
								for (int i = 0; i < length; i++) {
									JSONObject imageObject =  arrayImage.getJSONObject(i);
									images.add(imageObject.getString("src"));
								}
								// init must follow the refill of images, because it sizes the dots
								// and page views from that list.
								init();
								//存放所有图片的地址
								for (int i = 0; i < arrayImage.length(); i++) {
									JSONObject imageObject =  arrayImage.getJSONObject(i);
									allImageUrls.add(imageObject.getString("src"));
								}
								//主力户型
								JSONArray arrayApart = jsonObject.getJSONArray("houseType");
								// The heading carries the floor-plan count, e.g. three houseType
								// entries give 主力户型(3).
								tv_main.setText("主力户型" + "(" + arrayApart.length() + ")");
								for (int i = 0; i < arrayApart.length(); i++) {
									JSONObject apartObject = arrayApart.getJSONObject(i);
									ApartItem item = new ApartItem();
									item.setImageUrl(apartObject.getString("src"));
									item.setApartTextTop(apartObject.getString("description"));
									item.setApartTextBottom(apartObject.getString("description"));
									list_apart.add(item);
								}
								apartAdapter.notifyDataSetChanged();
								//分享
								ArrayList<String> arrayList = new ArrayList<>();
								// The share image and title come from the extras this activity was
								// started with, not from the response; the share text is the
								// introduce HTML reduced to plain text.
								arrayList.add(getIntent().getStringExtra("imageUrl"));
								pop.setImage(getIntent().getStringExtra("imageUrl"));
								pop.setImageList(arrayList);
								pop.setTitle(getIntent().getStringExtra("title"));
								Spanned text = Html.fromHtml(object.getString("introduce"));
								pop.setText(text.toString());
								try {
									pop.setUrl(ServerUrl.SERVER + "house_shar.html?ID=" + getIntent().getStringExtra("id"));
								} catch (Exception e) {
									e.printStackTrace();
								}

								//新闻
								if (jsonObject.isNull("houseNews")) {
									newsView.setVisibility(View.GONE);
								}else {
									newsView.setVisibility(View.VISIBLE);
									JSONObject newsObject = jsonObject.getJSONObject("houseNews");
									tv_title.setText(newsObject.getString("title"));
									int converShowType = newsObject.getInt("converShowType");
									// converShowType 0 hides the image row, yet the three images
									// are still loaded into their views.
									if (converShowType == 0) {
										imagesLayout.setVisibility(View.GONE);
									}
									ImageLoader.getInstance().displayImage(newsObject.getString("img0"), image1);
									ImageLoader.getInstance().displayImage(newsObject.getString("img1"), image2);
									ImageLoader.getInstance().displayImage(newsObject.getString("img2"), image3);
									tv_comments_num.setText(newsObject.getString("replyNum") + "   评论");
									tv_news_time.setText(newsObject.getString("createTime"));
									tv_news_comefrom.setText(newsObject.getString("source"));
								}
								//话题
								if (jsonObject.isNull("houseTopic")) {
									topicView.setVisibility(View.GONE);
								}else {
									topicView.setVisibility(View.VISIBLE);
									JSONObject topicObject = jsonObject.getJSONObject("houseTopic");
									tv_topic_title.setText("话题：" + topicObject.getString("title"));
									ImageLoader.getInstance().displayImage(topicObject.getString("img0"), topic_image1);
									ImageLoader.getInstance().displayImage(topicObject.getString("img1"), topic_image2);
									ImageLoader.getInstance().displayImage(topicObject.getString("img2"), topic_image3);
								}

							}else {
								Toast.makeText(context, jsonObject.getString("message") + ":" + jsonObject.getString("msgId"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The content becomes visible after a parsed response or a JSON error
						// alike, but stays hidden on a network failure. On success the loading
						// dialog is left for interestHouse to close.
						contentView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
	}

	//评论
	private void commentsList(String type) {
		// type is the state filter, sent as given; onCreate and onActivityResult both pass "0".
		// Only the first page of two replies is fetched.
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("houseId", houseId);
		params.put("state", type);
		params.put("pageModel.start", "1");
		params.put("pageModel.limit", "2");
		Loopj.get(ServerUrl.HOUSE_REPLY_LIST, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(arg2);
							// houseCount supplies the label totals, e.g. totalNum 12, praiseNum 9
							// and badNum 3 give 全部(12), 好评(9) and 差评(3), and the review heading
							// also shows 12.
							JSONObject houseCount = jsonObject.getJSONObject("houseCount");
							tv_house_comments_total.setText("楼盘评价("+houseCount.getInt("totalNum")+"条)");
							rb_all.setText("全部(" + houseCount.getInt("totalNum") + ")");
							rb_good.setText("好评("+ houseCount.getInt("praiseNum") + ")");
							rb_bad.setText("差评(" + houseCount.getInt("badNum") + ")");
							JSONArray array = jsonObject.getJSONArray("houseReplyList");
							// Replies are appended to messageList, so a caller that reloads must
							// clear it first, as onActivityResult does.
							for (int i = 0; i < array.length(); i++) {
								MessageItem item = new MessageItem();
								JSONObject object = array.getJSONObject(i);
								item.setAvatarUrl(object.getString("ftt_user_img"));
								item.setMessage(object.getString("content"));
								item.setName(object.getString("ftt_user_name"));
								item.setMessage_time(object.getString("create_time"));
								messageList.add(item);
							}
							messageAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request leaves the labels and the list as they were.
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
					}

				});
	}

	//收藏
	private void collect(final boolean add) {
		// add comes straight from isCollect. The same endpoint and parameters are sent whichever
		// way add points; add only decides which icon, toast and new isCollect value follow a
		// successful request.
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("houseId", houseId);
		params.put("userId", SavaData.getId(context));

		Loopj.post(ServerUrl.ADD_HOUSE_COLLECT, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				try {
					JSONObject jsonObject = new JSONObject(arg2);
					boolean success = jsonObject.getBoolean("success");
					if (success) {
						// add is true when this call was meant to add the house. On success the
						// icon turns red and isCollect becomes false, so the next tap removes it.
						if (add) {
							collect.setImageResource(R.drawable.collect_red);
							Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
							isCollect = false;
						}else {
							collect.setImageResource(R.drawable.collect);
							Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
							isCollect = true;
						}
					}else {
						// When success is false the server message is shown and isCollect is
						// unchanged, so the next tap repeats the same action.
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
			}
		});

	}

	//设置小圆点以及ViewPager相关操作
	private void init() {
		// Called from loadData after images is refilled; zero images give an empty dot array and a
		// pager with no pages.
		mImageView = new ImageView[images.size()];

		imageSource = new ArrayList<ImageView>();
		for (int i = 0; i < images.size(); i++) {
			ImageView iv = new ImageView(this);
			// 设置ImageView的缩放类型
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 加载中显示默认图，失败或地址为空时显示加载失败图；只缓存在硬盘上
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren)
			.showImageOnFail(R.drawable.jiazashib)
			.showImageForEmptyUri(R.drawable.jiazashib)
			.cacheInMemory(false).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			ImageLoader.getInstance().displayImage(images.get(i), iv, options);

			imageSource.add(iv);
		}
		//设置监听
		MyPageChangeListener listener = new MyPageChangeListener();
		// Page changes move the highlighted dot through setImageBackground and update currPage.
		viewPager.setOnPageChangeListener(listener);

		if (imageSource.size() != 0) {
			int startPage = 1073741823 % imageSource.size();
		}

		for (int i = 0; i < images.size(); i++) {
			ImageView image = new ImageView(this);
			// Width and height are both LayoutParams.WRAP_CONTENT. The 7 px right margin
			// spaces the dots.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = 7;
			image.setLayoutParams(lp);
			// Dots are appended to group, and init runs once per load; a second call would add a
			// second set of dots.
			group.addView(image, i);
			mImageView[i] = image;
			// Dot 0 starts highlighted to match the pager's first page.
			if (i == 0) {
				mImageView[i].setImageResource(R.drawable.quan);
			} else {
				mImageView[i].setImageResource(R.drawable.gundong1);
			}
		}

		// The adapter is set last, after imageSource is built, because getCount reads
		// imageSource.size().
		adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);

	}

	/**
	 * Keeps the dots, oldPage and currPage in step with the page the user settles on.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		//在ViewPager滑动停止后的回调事件
		@Override
		public void onPageSelected(int position) {
			setImageBackground(position);
			oldPage = position;
			currPage = position;
		}

		//页面正在滚动时触发的回调事件
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		//在ViewPager滑动状态发生改变调用的回调事件
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	/**
	 * Serves the pre-built views in imageSource, one per page, so the page count equals the number
	 * of carousel images and there is no wraparound.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		//拿到要显示的View的数量
		@Override
		public int getCount() {

			return imageSource.size();
		}

		//判断是否需要创建view，这里是固定写法
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// instantiateItem returns the view itself as the page key, so the identity check is
			// the whole test.
			return arg0 == arg1;
		}

		//移除不再显示的view
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removes the same cached view that instantiateItem added, so that view can be added
			// again when its page comes back.
			container.removeView(imageSource.get(position));
		}

		//创建要显示的view，点击时打开大图预览
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = imageSource.get(position);
			container.addView(view);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HouseDetailActivity.this,
							TopicImagePreviewActivity.class);
					// Extras are keyed by index: 3 URLs give imageurl0, imageurl1 and imageurl2
					// with size 3. Every page opens the same full list.
					for (int i = 0; i < allImageUrls.size(); i++) {
						intent.putExtra("imageurl"+i, allImageUrls.get(i));

					}
					intent.putExtra("size", allImageUrls.size());
					System.out.println("111111");
					startActivity(intent);
				}
			});

			return view;
		}
	}

	//使用handler切换到下一张图片实现轮播的效果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Moves the pager one page forward from its current item.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		}

	};


	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Wraps to 0 after the last image, e.g. with 5 images 4 becomes 0; images must be
			// non-empty for the modulo.
			currPage = (currPage + 1) % images.size();
			handler.sendEmptyMessage(0);
		}
	}

	//切换小圆点的背景图片光标来切换图片
	private void setImageBackground(int selectItemsIndex) {
		// Only the dot at selectItemsIndex gets the highlighted drawable; every other dot gets the
		// plain one.
		for (int i = 0; i < mImageView.length; i++) {
			if (i == selectItemsIndex) {
				mImageView[i].setImageResource(R.drawable.quan);
			} else {
				mImageView[i].setImageResource(R.drawable.gundong1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, from the write-review screen, reloads the reviews; the result code
		// is not checked, and a null data intent skips everything.
		if (data != null) {
			switch (requestCode) {
			case 1:
				// Cleared because commentsList appends to the list.
				messageList.clear();
				// 全部 is checked with the listener set aside, so that this opens no comments screen.
				rg.setOnCheckedChangeListener(null);
				rb_all.setChecked(true);
				rg.setOnCheckedChangeListener(checkedListener);
				commentsList("0");
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// The map view needs the activity lifecycle passed on; onResume, onPause and onDestroy
		// each forward theirs.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Uses the same exit animation as the back button handled in onClick.
		finish();
		overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.exit_from_default, R.anim.exit_from_left_to_right);
			break;
		case R.id.house_detail_share:
			// The popup appears at the bottom of fl, and rl_share is made visible behind it.
			pop.show(fl, Gravity.BOTTOM, 0, 0);
			rl_share.setVisibility(View.VISIBLE);
			break;
		case R.id.house_detail_collect:
			// Either branch calls collect with the current isCollect, so true asks to add the
			// house and false asks to remove it.
			if (isCollect) {
				collect(isCollect);
			}else {
				collect(isCollect);
			}
			break;
		case R.id.house_detail_related_map:
		// The address label and the related-map label both open MapActivity with the same extras
		// as a tap on the map.
		case R.id.house_detail_address:
			intent = new Intent(context, MapActivity.class);
			intent.putExtra("title", title.getText().toString());
			intent.putExtra("mapX", mapX);
			intent.putExtra("mapY", mapY);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.house_detail_more:
			// moreCollapsed is true while the extra details are collapsed. Each tap toggles the section,
			// its arrow icon and its label.
			if (moreCollapsed) {
				ll_more.setVisibility(View.VISIBLE);
				HouseListFragment.drawableRight(context, tv_more, R.drawable.shouqi);
				tv_more.setText("收起");
				moreCollapsed = false;
			}else {
				ll_more.setVisibility(View.GONE);
				HouseListFragment.drawableRight(context, tv_more, R.drawable.xialia);
				tv_more.setText("查看更多详情");
				moreCollapsed = true;
			}
			break;
		case R.id.house_detail_developor_introduce:
			// Opens the developer screen with no extras.
			intent = new Intent(this, DeveloperDetailActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.house_detail_comments:
			intent = new Intent(this, HouseCommentsActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			intent.putExtra("state", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.house_detail_comments_now:
			intent = new Intent(this, CommetsNowActivity.class);
			intent.putExtra("id", getIntent().getStringExtra("id"));
			// Started for a result with request code 1, so onActivityResult reloads the reviews
			// when that screen returns.
			startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.house_detail_call:
			// ACTION_DIAL only fills in the dialer and the user still places the call; before
			// loadData succeeds, phone is null.
			Uri uri = Uri.parse("tel:" + phone);
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
