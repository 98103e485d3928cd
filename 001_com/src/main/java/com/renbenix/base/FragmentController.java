package com.renbenix.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner activity's stack of screens in R.id.frame_main. fragList holds the added fragments
 * from bottom to top and currentTag names the top one. The one instance is kept in the host's
 * global map under "FragmentController" (FragmentSwitcher.getController puts it there).
 */
public class FragmentController {
	public String currentTag;
	public List<Fragment> fragList = new ArrayList<>();
	protected FragmentManager fragmentManager;
	private Activity owner;
	private Handler handler;

	public FragmentController() {
	}

	public FragmentController(Activity owner) {
		setOwner(owner);
	}

	/**
	 * The stored controller, or null before FragmentSwitcher.getController ran. Typed by the
	 * caller, so "FragmentSwitcher s = FragmentSwitcher.getInstance()" needs no cast.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends FragmentController> T getInstance() {
		return (T) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
	}

	public Activity getOwner() {
		return owner;
	}

	/** The fragment manager follows the owner; null leaves none. */
	public void setOwner(Activity owner) {
		this.owner = owner;
		fragmentManager = owner == null ? null : owner.getFragmentManager();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void chgFragment(String tag) {
		chgFragment(tag, null);
	}

	/** Adds a new instance of the class named by tag on top of the stack. */
	public void chgFragment(String tag, Bundle bundle) {
		if (fragmentManager == null)
			return;
		Fragment fragment;
		try {
			fragment = (Fragment) Class.forName(tag).newInstance();
		} catch (Exception e) {
			Log.e("sub", "chgFragment " + tag + ": " + e);
			return;
		}
		fragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.animator.fragment_slide_right_enter, R.animator.fragment_slide_left_exit);
		transaction.add(R.id.frame_main, fragment, tag);
		transaction.commitAllowingStateLoss();
		fragList.add(fragment);
		currentTag = tag;
	}

	/** The stacked fragment with this tag (the tag is set when it is added), or null. */
	public Fragment getFragmentByTag(String tag) {
		if (tag == null)
			return null;
		for (int i = fragList.size() - 1; i >= 0; i--) {
			if (tag.equals(fragList.get(i).getTag()))
				return fragList.get(i);
		}
		return null;
	}

	/** Removes every stacked fragment in one transaction; no screen is current afterwards. */
	public void removeAll() {
		if (fragmentManager != null && !fragList.isEmpty()) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			for (Fragment fragment : fragList)
				transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
		fragList.clear();
		currentTag = null;
	}

	/** Makes the current fragment visible again. */
	public void showCurrentTag() {
		Fragment fragment = getFragmentByTag(currentTag);
		if (fragmentManager != null && fragment != null)
			fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
	}

	/** Removes the current fragment without animation; the one below becomes current. */
	public void destroyCurrentTag() {
		Fragment fragment = getFragmentByTag(currentTag);
		if (fragment == null)
			return;
		if (fragmentManager != null)
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
		fragList.remove(fragment);
		currentTag = fragList.isEmpty() ? null : fragList.get(fragList.size() - 1).getTag();
	}
}
