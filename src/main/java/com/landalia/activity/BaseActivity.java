/*
 * Base of the app's screens, each of which must report its own page number.
 */
package com.landalia.activity;

import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
	/** 页面编号 */
	public abstract int getActivityInfo_2();
}
