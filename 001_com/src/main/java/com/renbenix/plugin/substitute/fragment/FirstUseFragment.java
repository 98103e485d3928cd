/*
 * Shows a first-use screen with a picture and two text links. One link switches to the
 * registration screen and the other to the login screen, each by passing the target class name to
 * the shared fragment switcher. When the fragment is destroyed, it frees the picture's bitmap
 * through recycleImage.
 */
package com.renbenix.plugin.substitute.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragment2.RegisterFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.yyzzt.R;

public class FirstUseFragment extends BaseFragment {
	ImageView pictureView;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_first_use,
				container, false);
		((TextView) rootView.findViewById(R.id.tv_first_use_test))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentSwitcher.getInstance().chgFragment(
								RegisterFragment.class.getName());
					}
				});
		((TextView) rootView.findViewById(R.id.tv_first_use_startnow))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentSwitcher.getInstance().chgFragment(
								LoginFragment.class.getName());
					}
				});
		pictureView = (ImageView) rootView
				.findViewById(R.id.iv_first_use);
		pictureView.setImageResource(R.drawable.pic_first);
		return rootView;
	}

	@Override
	public String getRealName() {
		return "FirstUse";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pictureView != null) {
			recycleImage(pictureView);
		}
	}

	/**
	 * Frees the bitmap behind an ImageView. A null view is ignored. A BitmapDrawable with no
	 * bitmap returns early and leaves the view untouched. Otherwise the bitmap is recycled, the
	 * view's image is cleared and the drawable's callback is dropped, so the drawable no longer
	 * refers to the view.
	 */
	public static void recycleImage(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		if (d != null && d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			if (b == null) {
				return;
			}
			b.recycle();
		}
		view.setImageBitmap(null);
		if (d != null) {
			d.setCallback(null);
		}
	}
}
