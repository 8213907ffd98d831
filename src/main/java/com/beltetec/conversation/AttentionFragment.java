/*
 * Hosts a two-page ViewPager, with AllTopicFragment on page 0 and AttentionChildFragment on page
 * 1, plus two header tabs and a search button. Tab clicks switch the page, and
 * MyOnPageChangeListener recolours the tabs after a swipe, so the highlighted tab follows the
 * visible page either way. getInstance hands out one static instance, so the same object can build
 * its view more than once.
 */
package com.beltetec.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.main.SearchTopicActivity;

import java.util.ArrayList;
import java.util.List;

public class AttentionFragment extends Fragment implements View.OnClickListener {

	private ViewPager viewPager;

	private TextView  tv_all, tv_attention;
	
	private TextView search;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	private int currIndex = 0;
	
	/**
	 * Single instance returned by getInstance, created on the first call and then kept in this
	 * static field.
	 */
	private static AttentionFragment fragment;
	
	
	public static AttentionFragment getInstance(){
		
		if(fragment==null){
			fragment=new AttentionFragment();
		}
		
		return fragment;
		
		
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_attention, null);

        viewPager = (ViewPager) v.findViewById(R.id.vPager);
        tv_all = (TextView) v.findViewById(R.id.all_topic);
        tv_attention = (TextView) v.findViewById(R.id.attentioned_topic);
        tv_all.setOnClickListener(this);
        search=(TextView) v.findViewById(R.id.search);
        search.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        InitViewPager();
    
        return v;
    }

	private void InitViewPager() {

		// this fragment is shared (getInstance), so a new view starts from no pages
		fragments.clear();
		fragments.add(new AllTopicFragment());
		fragments.add(new AttentionChildFragment());

		// getChildFragmentManager is used because the pages are nested inside this fragment.
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager(),
				fragments));

		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.search:
			 // Search opens SearchTopicActivity with the same slide-in transition used by
			 // AttentionChildFragment.
			 Intent intent=new Intent(getActivity(),SearchTopicActivity.class);
			 startActivity(intent);
			 getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);			
			break;
		// A tab click sets the colours directly; if the page actually changes, onPageSelected then
		// applies the same colours again.
		case R.id.all_topic: 
			tv_all.setTextColor(getActivity().getResources().getColor(R.color.topcolor));
			tv_attention.setTextColor(getActivity().getResources().getColor(R.color.title_color));
			viewPager.setCurrentItem(0);
			break;
		
		case R.id.attentioned_topic: 
			tv_attention.setTextColor(getActivity().getResources().getColor(R.color.topcolor));
			tv_all.setTextColor(getActivity().getResources().getColor(R.color.title_color));
			viewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mFragments;

		public MyPagerAdapter(FragmentManager fm, List<Fragment> mFragments) {
			super(fm);
			this.mFragments = mFragments;

		}

		@Override
		public Fragment getItem(int position) {

			// Returns null for an empty list; getCount is then 0, so the pager has no position to
			// ask for.
			return (mFragments == null || mFragments.size() == 0) ? null
					: mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return null;
		}

		@Override
		public int getCount() {

			return (mFragments == null) ? 0 : mFragments.size();
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			currIndex = arg0;

			// Any page other than 0 highlights the followed tab, and with two pages that means
			// page 1.
			if (arg0 == 0) {

				tv_all.setTextColor(getActivity().getResources().getColor(R.color.topcolor));
				tv_attention.setTextColor(getActivity().getResources().getColor(R.color.title_color));

			} else {
				tv_attention.setTextColor(getActivity().getResources().getColor(R.color.topcolor));
				tv_all.setTextColor(getActivity().getResources().getColor(R.color.title_color));

			}

		}
	}
}
