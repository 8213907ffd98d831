package com.beltetec.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Switches fragments in a container by showing and hiding them: a fragment, once added, stays
 * added (and keeps its view and state) while another one is shown.
 */
public class FragmentUtils {

	/**
	 * Adds the first fragment to the activity's container.
	 */
	public static void addFragment(int containerId, FragmentActivity activity, Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	/**
	 * Hides from (the fragment shown now) and shows to, adding to first if it is not added yet.
	 */
	public static void setContentFragment(int containerId, FragmentActivity activity, Fragment to, Fragment from) {
		switchFragment(activity.getSupportFragmentManager(), containerId, to, from);
	}

	/**
	 * Adds the first child fragment to the parent fragment's container.
	 */
	public static void addChildFragment(int containerId, Fragment parent, Fragment fragment) {
		parent.getChildFragmentManager().beginTransaction().add(containerId, fragment).commit();
	}

	/**
	 * The same as setContentFragment, among the child fragments of parent.
	 */
	public static void setChildContentFragment(int containerId, Fragment parent, Fragment to, Fragment from) {
		switchFragment(parent.getChildFragmentManager(), containerId, to, from);
	}

	private static void switchFragment(FragmentManager manager, int containerId, Fragment to, Fragment from) {
		FragmentTransaction transaction = manager.beginTransaction().hide(from);
		if (to.isAdded()) {
			transaction.show(to);
		} else {
			transaction.add(containerId, to);
		}
		transaction.commit();
	}
}
