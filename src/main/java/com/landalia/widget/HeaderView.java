/*
 * Shows a device's header image, loaded from a per-account directory and keyed by contact id. When
 * no such file exists it falls back to the bundled default icon, and it can optionally grey the
 * image out.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cu2new.R;
import com.landalia.global.Constants;
import com.landalia.global.NpcCommon;

import java.io.File;

/** 设备头像：有截取的头像文件时显示它，否则显示默认头像 */
public class HeaderView extends ImageView {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateImage(String contactId, boolean isGray) {
		File file = new File(Constants.Image.USER_HEADER_PATH + NpcCommon.mThreeNum + "/" + contactId);
		if (file.exists()) {
			setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		} else {
			setImageResource(R.mipmap.header_icon);
		}
		if (isGray) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 makes the image greyscale. The else branch clears the filter, which
			// undoes an earlier grey call on the same view.
			matrix.setSaturation(0);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		} else {
			clearColorFilter();
		}
	}
}
