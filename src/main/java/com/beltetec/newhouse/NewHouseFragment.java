/*
 * Hosts the new-house screen: a container showing either the house list or the map as a child
 * fragment, a toggle icon that swaps between them, and a search entry that opens
 * SearchHouseActivity. The list is shown first. Each toggle replaces the current child with the
 * other one, changes the icon, and records the new state in both listShown and currentFragment,
 * which must stay in step.
 */
package com.beltetec.newhouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltetec.R;
import com.beltetec.main.SearchHouseActivity;
import com.beltetec.util.FragmentUtils;
import com.beltetec.util.SystemUtil;

public class NewHouseFragment extends Fragment {

    /**
     * Shared instance, created on the first getInstance call and returned on every later one.
     */
    private static NewHouseFragment fragment;
    private ImageView status;
    private ImageView map_list;
    private Fragment context;
    /**
     * Both children come from their getInstance methods, so toggling back and forth reuses the
     * same two fragment objects instead of making new ones.
     */
    private HouseListFragment houseListFragment = HouseListFragment.getInstance();
    private MapFragment mapFragment = MapFragment.getInstance();
    /**
     * currentFragment is the child currently shown. Each toggle passes it as the one to replace, so
     * it must be updated after every swap.
     */
    private Fragment currentFragment = houseListFragment;
    private TextView search;
    /**
     * True while the list is showing; it decides which child the toggle installs next.
     */
    private boolean listShown = true;

    public static NewHouseFragment getInstance(){
        if (fragment == null){
            fragment = new NewHouseFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_newhouse, null);
        initWidgets(view);
        SystemUtil.setStatusHeight(status, getActivity());
        // Installs the list as the first child; context is set inside initWidgets, so initWidgets
        // must run before this line.
        FragmentUtils.addChildFragment(R.id.house_fragment, context, currentFragment);
        map_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listShown){
                    FragmentUtils.setChildContentFragment(R.id.house_fragment, context, mapFragment, currentFragment);
                    map_list.setImageResource(R.drawable.lieb);
                    currentFragment = mapFragment;
                    listShown= false;
                } else {
                    FragmentUtils.setChildContentFragment(R.id.house_fragment, context, houseListFragment, currentFragment);
                    map_list.setImageResource(R.drawable.map);
                    currentFragment = houseListFragment;
                    listShown = true;
                }
            }
        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchHouseActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter_from_right_to_defaut , R.anim.enter_from_right_to_left);
            }
        });
        return view;
    }

    private void initWidgets (View v){
        // context is this fragment itself, passed to FragmentUtils as the parent for child
        // fragment transactions.
        context = this;
        map_list = (ImageView)v.findViewById(R.id.map_and_list);
        status = (ImageView)v.findViewById(R.id.statusbar_image_bg);
        search = (TextView) v.findViewById(R.id.house_search);
    }
}
