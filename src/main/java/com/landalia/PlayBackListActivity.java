/*
 * Shows the name and id of the device passed as a serialized Contact under "contact", which must
 * be present, with a back icon that closes the screen; it reports page number 78.
 */
package com.landalia;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.activity.BaseActivity;
import com.landalia.data.Contact;

/**
 * 远程回放：选中的设备
 */
public class PlayBackListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playback_list);
		Contact contact = (Contact) getIntent().getSerializableExtra("contact");
		((TextView) findViewById(R.id.tv_playback_name)).setText(contact.contactName);
		((TextView) findViewById(R.id.tv_playback_id)).setText(contact.contactId);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int getActivityInfo_2() {
		return 78;
	}
}
