/*
 * Shows a paged list of houses from the server, narrowed by four drop-down popups for area, type,
 * price and sort order. onCreateView builds the views and starts four requests that fill each
 * popup's label list and its matching id list. It then builds the popups and asks for the first
 * page. Each house request reads the shared filter ids and the START page number. Picking a popup
 * row resets START to 1, clears the list and reloads; scrolling to the bottom raises START and
 * appends; a swipe or a broadcast reloads page 1 with isRefresh set, so the reply replaces the
 * list.
 */
package com.beltetec.newhouse;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.news.RecommandItemFragment;
import com.beltetec.util.Loopj;
import com.beltetec.util.Md5;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房产列表页面
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class HouseListFragment extends Fragment implements View.OnClickListener {
	// Holds the single instance that getInstance hands out; once created, the same fragment object
	// is returned on every later call.
	private static HouseListFragment fragment;
	private PopupWindow popWindow_area, popWindow_type, popWindow_price,
			popWindow_sort;
	private PopupAdapter popupAdapter_area, popupAdapter_type,
			popupAdapter_price, popupAdapter_sort;
	private TextView tv_area, tv_type, tv_price, tv_sort;
	private RelativeLayout rl_area, rl_type, rl_price, rl_sort;
	private ListView listView_house, listView_area, listView_type,
			listView_price, listView_sort;
	private HouseListAdapter adapter;
	private List<HouseListItem> list = new ArrayList<HouseListItem>();
	// Label lists shown in the four popups. Index 0 is always the fixed leading entry added by the
	// loadPop methods, so the label at popup position p pairs with the id at p - 1 in the id lists
	// below.
	private List<String> list_area = new ArrayList<String>(), list_type = new ArrayList<String>(), list_price = new ArrayList<String>(), list_sort = new ArrayList<String>();
	// True while a tab's popup is not showing. onClick reads a flag to decide whether a tap opens
	// or closes that popup, and the dismiss listener of any popup sets all four back to true.
	private boolean areaPopClosed = true, typePopClosed = true, pricePopClosed = true, sortPopClosed = true;
	private SwipeRefreshLayout refreshLayout;
	// START is the 1-based page number sent as pageModel.start, and COUNT is the page size. For
	// example, after the first page and two bottom scrolls START is 3, so the request asks for the
	// third group of 10.
	private int START = 1, COUNT = 10;
	private Context context;
	private LinearLayout foot;
	private TextView foot_text;
	private ProgressBar foot_bar;
	private ProgressDialog dialog;
	// 点击popwindow选项对应的ID，作为筛选条件
	private String areaId, typeId, priceId, sortId;
	// Server ids for the filters, appended in step with the label lists, so each holds one entry
	// fewer than its label list.
	private List<String> areaIdList = new ArrayList<String>(), typeIdList = new ArrayList<String>(), priceIdList = new ArrayList<String>(), sortIdList = new ArrayList<String>();
	// Chooses how a non-empty page reply is merged: true replaces the list, false appends to it.
	// refreshData sets it true and a bottom scroll sets it false; popup picks leave it as it is
	// and clear the list themselves instead.
	private boolean isRefresh = true;

	// Lazily creates the shared instance on first call; it is not synchronized, so it relies on
	// being called from one thread.
	public static HouseListFragment getInstance() {
		if (fragment == null) {
			fragment = new HouseListFragment();
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_house_list, null);
		// Must run first, because it sets context and dialog, which the rest of this method and
		// the request callbacks use.
		initWidgets(v);
		dialog.show();
		// However the loading dialog closes, the swipe spinner is stopped with it.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				refreshLayout.setRefreshing(false);
			}
		});
		rl_area.setOnClickListener(this);
		rl_price.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_sort.setOnClickListener(this);
		// These four requests are asynchronous, so the label and id lists are filled only when
		// their replies arrive, after the popups below have already been built around the same
		// list objects.
		loadPopAreaData();
		loadPopPriceData();
		loadPopSortData();
		loadPopTypeData();
		initAreaPopupWindow();
		initTypePopupWindow();
		initPricePopupWindow();
		initSortPopupWindow();
		// The reply is handled later on the callback, so adapter is already assigned below by the
		// time the page is parsed.
		loadHouseData();

		adapter = new HouseListAdapter(list, context);
		RecommandItemFragment.setEmptyView(refreshLayout, listView_house,
				context, context.getString(R.string.no_data));
		View footView = LayoutInflater.from(getActivity()).inflate(
				R.layout.foot_refresh_view, null);
		foot = (LinearLayout) footView.findViewById(R.id.foot_view);
		foot_text = (TextView) footView.findViewById(R.id.foot_text);
		foot_bar = (ProgressBar) footView.findViewById(R.id.bar);
		// The footer is added before setAdapter, which older platform versions require for
		// addFooterView to work.
		listView_house.addFooterView(footView);
		listView_house.setAdapter(adapter);
		refreshLayout.setColorSchemeResources(R.color.topcolor,
				android.R.color.holo_blue_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshData();
			}
		});

		listView_house.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {

				// When scrolling stops, the footer is shown, and if the last visible row is the
				// footer a new page is requested. Example: with 10 houses plus the footer,
				// getCount is 11, so reaching position 10 sets START to 2 and loads the next page.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					foot.setVisibility(View.VISIBLE);
					if (listView_house.getLastVisiblePosition() == listView_house
							.getCount() - 1) {
						// Makes the coming reply append to the current items instead of replacing
						// them.
						isRefresh = false;
						START++;
						loadHouseData();
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		listView_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position adapter.getCount() and is no house.
				if (position == adapter.getCount()) {
					return;
				}
				HouseListItem item = (HouseListItem) adapter.getItem(position);
				// Passes the tapped house's title, id, map coordinates and image URL to the detail
				// screen.
				Intent intent = new Intent(context, HouseDetailActivity.class);
				intent.putExtra("title", item.getHouseName());
				intent.putExtra("id", item.getHouseId());
				intent.putExtra("mapX", item.getX());
				intent.putExtra("mapY", item.getY());
				intent.putExtra("imageUrl", item.getImageUrl());
				startActivity(intent);
				getActivity()
						.overridePendingTransition(
								R.anim.enter_from_right_to_defaut,
								R.anim.enter_from_right_to_left);
			}
		});

		return v;
	}

	// Looks up the tab layouts, their labels, the house list and the swipe layout, and creates the
	// loading dialog used by every request.
	private void initWidgets(View v) {
		context = getActivity();
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getResources().getString(R.string.loading));
		rl_area = (RelativeLayout) v.findViewById(R.id.house_area);
		rl_type = (RelativeLayout) v.findViewById(R.id.house_type);
		rl_price = (RelativeLayout) v.findViewById(R.id.house_price);
		rl_sort = (RelativeLayout) v.findViewById(R.id.house_sort);
		tv_area = (TextView) v.findViewById(R.id.tv_house_area);
		tv_type = (TextView) v.findViewById(R.id.tv_house_type);
		tv_price = (TextView) v.findViewById(R.id.tv_house_price);
		tv_sort = (TextView) v.findViewById(R.id.tv_house_sort);
		listView_house = (ListView) v.findViewById(R.id.house_list);
		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);
	}

	// Restarts paging at page 1 in replace mode and puts the footer back into its loading state,
	// which a successful page reply hides again.
	private void refreshData() {
		foot_text.setText("正在加载");
		foot_bar.setVisibility(View.VISIBLE);
		isRefresh = true;
		START = 1;
		loadHouseData();
	}

	// Requests one page of houses using the current filter ids and START, then either replaces or
	// appends to list depending on isRefresh. A filter that has never been picked is still null
	// here, and one reset to its leading entry is "".
	private void loadHouseData() {
		RequestParams params = new RequestParams();
		// Every request in this class signs with the upper-case MD5 hex of the same ServerUrl.SIGN
		// value.
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		params.put("areaId", areaId);
		params.put("houseType", typeId);
		params.put("priceRange", priceId);
		params.put("sortType", sortId);
		params.put("userId", SavaData.getId(context));
		// The server is sent the page number and page size, not a row offset.
		params.put("pageModel.start", "" + START);
		params.put("pageModel.limit", "" + COUNT);
		Loopj.get(ServerUrl.GET_HOUSE_LIST, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							if (jsonObject.getBoolean("success")) {
								JSONArray array = jsonObject
										.getJSONArray("houseList");
								// An empty page shows the no-more-data toast only when items are
								// already listed, so an empty first result stays silent. The list
								// is left unchanged either way, even when isRefresh is true.
								if (array.length() == 0) {
									if (list.size() > 0) {
										SystemUtil
												.showResult(
														context,
														context.getResources()
																.getString(
																		R.string.nomore_data));
									}
								} else {
									// A refresh swaps out the old items only once the reply is
									// known to contain houses.
									if (isRefresh) {
										list.clear();
									}

									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										HouseListItem item = new HouseListItem();
										// Each getString or getJSONObject throws JSONException if
										// its key is missing. That ends the loop in the catch
										// below, keeping items already added but skipping
										// notifyDataSetChanged.
										item.setComments(object
												.getString("replyCount")
												+ "条评论");
										item.setHouseAddress(object
												.getString("address"));
										item.setHouseName(object
												.getString("subject"));
										item.setHousePrice(object
												.getString("housePrice"));
										item.setImageUrl(object
												.getString("thumb"));
										item.setHouseId(object.getString("id"));
										item.setLogo2(object.getJSONObject(
												"lineId").getString("attrValue"));
										item.setLogo3(object
												.getString("houseTypeValue"));
										item.setLogo1(object.getJSONObject(
												"areaId").getString("attrValue"));
										item.setX(object.getDouble("mapX"));
										item.setY(object.getDouble("mapY"));
										list.add(item);
									}
								}
								// Hides the footer after each successful page; the next idle
								// scroll shows it again.
								foot.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every reply that reaches onSuccess, including success false
						// and parse errors, so the dialog and spinner never stay up after a
						// response.
						dialog.dismiss();
						refreshLayout.setRefreshing(false);
						listView_house.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On a network failure only a toast is shown, and the list and START stay
						// as they are.
						Toast.makeText(context, R.string.conn_failed,
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						refreshLayout.setRefreshing(false);
					}
				});
	}

	// Builds the full-screen area popup around list_area. The later popup builders follow the same
	// pattern for type, price and sort.
	private void initAreaPopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_list, null);
		popWindow_area = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set so that, together with the outside-touch and focus flags
		// set in show, tapping outside or pressing back dismisses the popup.
		popWindow_area.setBackgroundDrawable(new BitmapDrawable());
		popWindow_area.setAnimationStyle(R.style.popStyle);
		listView_area = (ListView) view.findViewById(R.id.list_popupwindwo);

		popupAdapter_area = new PopupAdapter(list_area, context);

		listView_area.setAdapter(popupAdapter_area);
		listView_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("pop点击");
				dialog.show();
				// Position 0 is the leading entry and clears the filter; every other row maps to
				// the id one place earlier, because the id list has no leading entry.
				if (position == 0) {
					areaId = "";
				} else {
					areaId = areaIdList.get(position - 1);
				}
				// Paging goes back to page 1 and the list is emptied before the reload, so the
				// reply fills an empty list whatever isRefresh holds.
				START = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				loadHouseData();
				// Passes the picked position to the popup adapter and redraws it.
				popupAdapter_area.setCurrentID(position);
				popupAdapter_area.notifyDataSetChanged();
				// 第一项 "不限" 特殊对待 否则按 列表顺序加载
				if (position == 0) {
					tv_area.setText("区域");
				} else {
					tv_area.setText(list_area.get(position));
				}
				popWindow_area.dismiss();
			}
		});
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.pop_rl);
		// Tapping the popup's outer layout closes it, and the dismiss listener then restores the
		// tab.
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow_area.dismiss();
				areaPopClosed = true;
			}
		});
		popWindow_area.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// However the popup closes, its tab returns to the R.drawable.shang icon and black
				// text, and all four tabs are marked closed.
				drawableRight(context, tv_area, R.drawable.shang);
				tv_area.setTextColor(getActivity().getResources().getColor(
						R.color.text_color_black));
				areaPopClosed = true;
				typePopClosed = true;
				pricePopClosed = true;
				sortPopClosed = true;
			}
		});
	}

	// Builds the type popup with the same layout and behaviour as the area popup, writing typeId
	// and the type tab label.
	private void initTypePopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_list, null);
		popWindow_type = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popWindow_type.setBackgroundDrawable(new BitmapDrawable());
		popWindow_type.setAnimationStyle(R.style.popStyle);
		listView_type = (ListView) view.findViewById(R.id.list_popupwindwo);
		popupAdapter_type = new PopupAdapter(list_type, context);
		listView_type.setAdapter(popupAdapter_type);
		listView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.show();
				// As with the area popup, the list is cleared and paging reset before the reload,
				// here before the filter id is set; both come before loadHouseData, so the order
				// between them does not change the request.
				START = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if (position == 0) {
					typeId = "";
				} else {
					typeId = typeIdList.get(position - 1);
				}
				loadHouseData();
				popupAdapter_type.setCurrentID(position);
				popupAdapter_type.notifyDataSetChanged();
				if (position == 0) {
					tv_type.setText("类型");
				} else {
					tv_type.setText(list_type.get(position));
				}
				popWindow_type.dismiss();
			}
		});
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.pop_rl);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typePopClosed = true;
				popWindow_type.dismiss();
			}
		});
		// Restores the type tab's icon and black text and marks all four popups closed.
		popWindow_type.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				drawableRight(context, tv_type, R.drawable.shang);
				tv_type.setTextColor(getActivity().getResources().getColor(
						R.color.text_color_black));
				areaPopClosed = true;
				typePopClosed = true;
				pricePopClosed = true;
				sortPopClosed = true;
			}
		});
	}

	// Builds the price popup; a picked row sets priceId and the price tab label, and position 0
	// clears it to "".
	private void initPricePopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_list, null);
		popWindow_price = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popWindow_price.setBackgroundDrawable(new BitmapDrawable());
		popWindow_price.setAnimationStyle(R.style.popStyle);
		listView_price = (ListView) view.findViewById(R.id.list_popupwindwo);
		popupAdapter_price = new PopupAdapter(list_price, context);
		listView_price.setAdapter(popupAdapter_price);
		listView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.show();
				// Clears the visible list right away so old results are not shown while the
				// filtered page loads.
				list.clear();
				adapter.notifyDataSetChanged();
				START = 1;
				if (position == 0) {
					priceId = "";
				} else {
					priceId = priceIdList.get(position - 1);
				}
				loadHouseData();
				popupAdapter_price.setCurrentID(position);
				popupAdapter_price.notifyDataSetChanged();
				if (position == 0) {
					tv_price.setText("价格");
				} else {
					tv_price.setText(list_price.get(position));
				}
				popWindow_price.dismiss();
			}
		});
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.pop_rl);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow_price.dismiss();
				pricePopClosed = true;
			}
		});
		// Resets the price tab's look and all four open flags, whichever way the popup closed.
		popWindow_price.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				drawableRight(context, tv_price, R.drawable.shang);
				tv_price.setTextColor(getActivity().getResources().getColor(
						R.color.text_color_black));
				areaPopClosed = true;
				typePopClosed = true;
				pricePopClosed = true;
				sortPopClosed = true;
			}
		});
	}

	// Builds the sort popup; a picked row sets sortId and the sort tab label, and position 0
	// clears it to "".
	private void initSortPopupWindow() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_list, null);
		popWindow_sort = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popWindow_sort.setBackgroundDrawable(new BitmapDrawable());
		popWindow_sort.setAnimationStyle(R.style.popStyle);
		listView_sort = (ListView) view.findViewById(R.id.list_popupwindwo);
		popupAdapter_sort = new PopupAdapter(list_sort, context);
		listView_sort.setAdapter(popupAdapter_sort);
		listView_sort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialog.show();
				START = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				if (position == 0) {
					sortId = "";
				} else {
					sortId = sortIdList.get(position - 1);
				}
				loadHouseData();
				popupAdapter_sort.setCurrentID(position);
				popupAdapter_sort.notifyDataSetChanged();
				if (position == 0) {
					tv_sort.setText("排序方式");
				} else {
					tv_sort.setText(list_sort.get(position));
				}
				popWindow_sort.dismiss();
			}
		});
		RelativeLayout relativeLayout = (RelativeLayout) view
				.findViewById(R.id.pop_rl);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow_sort.dismiss();
				sortPopClosed = true;
			}
		});
		// Resets the sort tab's look and all four open flags on any dismiss.
		popWindow_sort.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				drawableRight(context, tv_sort, R.drawable.shang);
				tv_sort.setTextColor(getActivity().getResources().getColor(
						R.color.text_color_black));
				areaPopClosed = true;
				typePopClosed = true;
				pricePopClosed = true;
				sortPopClosed = true;
			}
		});
	}

	// Rebuilds list_area as the leading entry followed by the area names from the server, adding
	// each area's id to areaIdList at the same time. The id list is only appended to here.
	private void loadPopAreaData() {
		list_area.clear();
		list_area.add("不限");
		RequestParams params = new RequestParams();
		// Sends a fixed cityId with the signed request.
		params.put("cityId", "205");
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.GET_AREA, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				System.out.println("path = " + getRequestURI());
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					if (jsonObject.getBoolean("success")) {
						JSONArray array = jsonObject.getJSONArray("areaList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							// Label and id are appended together, which keeps list_area.get(p) and
							// areaIdList.get(p - 1) naming the same area.
							list_area.add(object.getString("attrValue"));
							areaIdList.add(object.getString("id"));
						}
					} else {
						Toast.makeText(context,
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed request is ignored, so the popup keeps only its leading entry.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {

			}
		});
	}

	// Fills the type labels and typeIdList from the server's attrList in the same paired way as
	// the area loader.
	private void loadPopTypeData() {
		list_type.clear();
		list_type.add("不限");
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.GET_HOUSE_TYPE, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							if (jsonObject.getBoolean("success")) {
								JSONArray array = jsonObject
										.getJSONArray("attrList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									list_type
											.add(object.getString("attrValue"));
									typeIdList.add(object.getString("id"));
								}
							} else {
								Toast.makeText(context,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	// Fills the price labels and priceIdList from attrList, with the same leading entry at index
	// 0.
	private void loadPopPriceData() {
		list_price.clear();
		list_price.add("不限");
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.GET_HOUSE_PRICE, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(
									responseString);
							if (jsonObject.getBoolean("success")) {
								JSONArray array = jsonObject
										.getJSONArray("attrList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									list_price.add(object
											.getString("attrValue"));
									priceIdList.add(object.getString("id"));
								}
							} else {
								Toast.makeText(context,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	// Fills the sort labels and sortIdList. Its leading entry is the default-order label instead
	// of the leading entry the other three use, and picking it sends "" as sortId.
	private void loadPopSortData() {
		list_sort.clear();
		list_sort.add("默认排序");
		RequestParams params = new RequestParams();
		params.put("sign", Md5.getMD5Str(ServerUrl.SIGN).toUpperCase());
		Loopj.get(ServerUrl.GET_HOUSE_SORT, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println("path = " + getRequestURI());
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							if (jsonObject.getBoolean("success")) {
								JSONArray array = jsonObject.getJSONArray("attrList");
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									list_sort.add(object.getString("attrValue"));
									sortIdList.add(object.getString("id"));
								}
							} else {
								Toast.makeText(context,
										jsonObject.getString("message"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * popwindow显示方法
	 */
	private void show(PopupWindow popWindow, View parent, int position, int x,
			int y) {
		// Focus lets the popup receive the back key, and outside touch lets a tap beyond it close
		// it.
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);

		int[] location = new int[2];
		parent.getLocationOnScreen(location);

		// Shows the popup below parent, shifted by x and y pixels; onClick passes 0 and 10.
		popWindow.showAsDropDown(parent, x, y);
		popWindow.update();
	}

	// Sets id as the only compound drawable, on the right at its intrinsic size, removing any
	// left, top or bottom drawables on the view.
	public static void drawableRight(Context context, TextView v, int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		v.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered on each resume and unregistered in onStop.
		registerReceiver();
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	// Listens only for the one action string used to ask this list to reload.
	private void registerReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("HouseFragment.updateReceiver");
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// On the reload action, fetches page 1 in replace mode, scrolls to the top and shows the swipe
	// spinner, which the request callback turns off when a reply or failure arrives.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			refreshData();
			listView_house.setSelection(0);
			refreshLayout.setRefreshing(true);
		}
	};

	// Toggles the tapped tab's popup. Opening drops it below rl_area with a 10-pixel offset,
	// switches the tab to the R.drawable.xia icon and the top colour, and clears that tab's closed
	// flag.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.house_area:
			if (areaPopClosed) {
				show(popWindow_area, rl_area, 0, 0, 10);
				drawableRight(context, tv_area, R.drawable.xia);
				tv_area.setTextColor(getActivity().getResources().getColor(
						R.color.topcolor));
				areaPopClosed = false;
			} else {
				// Closing here also fires the dismiss listener, which restores the tab's icon and
				// colour and marks all four popups closed.
				popWindow_area.dismiss();
				areaPopClosed = true;
			}
			break;
		case R.id.house_type:
			if (typePopClosed) {
				show(popWindow_type, rl_area, 0, 0, 10);
				drawableRight(context, tv_type, R.drawable.xia);
				tv_type.setTextColor(getActivity().getResources().getColor(
						R.color.topcolor));
				typePopClosed = false;
			} else {
				popWindow_type.dismiss();
				typePopClosed = true;
			}
			break;
		case R.id.house_price:
			if (pricePopClosed) {
				show(popWindow_price, rl_area, 0, 0, 10);
				drawableRight(context, tv_price, R.drawable.xia);
				tv_price.setTextColor(getActivity().getResources().getColor(
						R.color.topcolor));
				pricePopClosed = false;
			} else {
				popWindow_price.dismiss();
				pricePopClosed = true;
			}
			break;
		case R.id.house_sort:
			if (sortPopClosed) {
				show(popWindow_sort, rl_area, 0, 0, 10);
				drawableRight(context, tv_sort, R.drawable.xia);
				tv_sort.setTextColor(getActivity().getResources().getColor(
						R.color.topcolor));
				sortPopClosed = false;
			} else {
				popWindow_sort.dismiss();
				sortPopClosed = true;
			}
			break;
		default:
			break;
		}
	}
}
