/*
 * Strength bar that watches a given EditText and recolours its own children after each change. The
 * first N children turn blue and the rest grey, where N counts the character classes present, from
 * 0 to 3. Any children past the third always stay grey.
 */
package com.landalia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cu2new.R;

/** 密码强度条：按密码包含的字符种类（数字、字母、其他）点亮子控件 */
public class MyPassLinearLayout extends LinearLayout {

	public MyPassLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEditextListener(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean digit = false, letter = false, other = false;
				for (int i = 0; i < s.length(); i++) {
					char c = s.charAt(i);
					if (Character.isDigit(c)) {
						digit = true;
					} else if (Character.isLetter(c)) {
						letter = true;
					} else {
						other = true;
					}
				}
				// Example: "abc123" sets digit and letter, giving strength 2, so children 0 and 1
				// turn blue. Empty text gives 0, so every child turns grey. Spaces and symbols
				// count as other.
				int strength = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).setBackgroundColor(getResources().getColor(
							i < strength ? R.color.radar_blue : R.color.radar_hui));
				}
			}
		});
	}
}
