/*
 * EditText subclass with only the layout-inflation constructor; it adds no behaviour to EditText.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditextWithPass extends EditText {

	public MyEditextWithPass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
