package com.renbenix.obtenix.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Host activities: onCreate sets the layout from setLayout() and then calls init().
 */
public abstract class BaseActivity extends Activity {
	protected ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(setLayout());
		init();
	}

	/** Layout resource of the screen. */
	protected abstract int setLayout();

	/** Runs after the layout is set. */
	protected abstract void init();

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
