/*
 * EditText subclass with just the layout-inflation constructor; it adds nothing beyond plain
 * EditText.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyNewEditextWithPass extends EditText {

	public MyNewEditextWithPass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
