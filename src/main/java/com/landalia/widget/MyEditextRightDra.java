/*
 * EditText subclass with only the layout-inflation constructor; it behaves as a plain EditText.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditextRightDra extends EditText {

	public MyEditextRightDra(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
