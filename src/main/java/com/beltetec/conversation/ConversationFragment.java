/*
 * Hosts the topic screen: a top bar with recommend and attention tabs whose content is a child
 * fragment swapped inside R.id.child_fragment. Both child fragments come from their own
 * getInstance calls. first_fragment tracks the one on show, so each tab switch hands FragmentUtils
 * the target and the current child and then records the target. The message area opens
 * RecommendMessageActivity. The create button opens CreateTopicActivity, or LoginActivity when no
 * saved id exists.
 */
package com.beltetec.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.my.LoginActivity;
import com.beltetec.util.FragmentUtils;
import com.beltetec.util.SavaData;
import com.beltetec.util.SystemUtil;

/**
 * 主题Fragment
 * */
public class ConversationFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Fetched once when this fragment is constructed, so the same children are reused across
	 * onCreateView calls.
	 */
	private RecommandFragment recommandFragment = RecommandFragment.getInstance();
	private AttentionFragment attentionFragment = AttentionFragment.getInstance();
	private Fragment first_fragment = recommandFragment;
	private TextView tv_attention, tv_recommend, tv_create;
	private FrameLayout fl_message;
	private View line_recommend, line_attention;
	private ImageView status;
	/**
	 * The single shared instance returned by getInstance, created lazily on the first call.
	 */
	private static ConversationFragment fragment = null;
	
	public static ConversationFragment getInstance(){
		if(fragment == null){
			fragment = new ConversationFragment();
		}
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_conversation, null);
		tv_attention = (TextView)v.findViewById(R.id.topic_attention);
		tv_recommend = (TextView)v.findViewById(R.id.topic_recommend);
		line_attention = v.findViewById(R.id.topic_select_flag2);
		line_recommend = v.findViewById(R.id.topic_select_flag1);
		tv_create = (TextView)v.findViewById(R.id.topic_create);
		fl_message = (FrameLayout)v.findViewById(R.id.topic_message_fl);
		status = (ImageView)v.findViewById(R.id.statusbar_image_bg);
		// Sizes the status bar background image through SystemUtil using the host activity.
		SystemUtil.setStatusHeight(status, getActivity());
		fl_message.setOnClickListener(this);
		tv_create.setOnClickListener(this);
		// Adds whichever child was last on show, which is the recommend tab on first creation.
		FragmentUtils.addChildFragment(R.id.child_fragment, this, first_fragment);
		tv_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentUtils.setChildContentFragment(R.id.child_fragment, ConversationFragment.this, attentionFragment, first_fragment);
				// Must come after the switch call, which needs the previous child as its last
				// argument.
				first_fragment = attentionFragment;
				line_attention.setVisibility(View.VISIBLE);
				line_recommend.setVisibility(View.GONE);
			}
		});
		tv_recommend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentUtils.setChildContentFragment(R.id.child_fragment, ConversationFragment.this, recommandFragment, first_fragment);
				first_fragment = recommandFragment;
				line_attention.setVisibility(View.GONE);
				line_recommend.setVisibility(View.VISIBLE);
			}
		});
		return v;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_message_fl:
			Intent intent = new Intent(getActivity(),RecommendMessageActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		case R.id.topic_create:
			Intent i = null;
			// A non-null id from SavaData is taken to mean the user is signed in.
			if (SavaData.getId(getActivity()) != null) 
				i = new Intent(getActivity(),CreateTopicActivity.class);
			else i = new Intent(getActivity(),LoginActivity.class);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut, R.anim.enter_from_right_to_left);
			break;
		default:
			break;
		}
	}
}
