/*
 * Shows the device list through a MainAdapter and opens the edit screen when a row's setting
 * action is used. The list is redrawn on each resume and whenever MainActivity receives FList's
 * refreshUI broadcast.
 */
package com.landalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cu2new.R;
import com.landalia.activity.ModifyContactActivity;
import com.landalia.adapter.MainAdapter;
import com.landalia.data.Contact;

/** 设备列表 */
public class ContactFrag extends Fragment implements MainAdapter.onSettingListner {
	private MainAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_contact);
		// The empty view shows in place of the list while the adapter has no rows.
		listView.setEmptyView(view.findViewById(R.id.tv_contact_empty));
		adapter = new MainAdapter(getActivity(), this);
		adapter.setOnSrttingListner(this);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	public void refresh() {
		// adapter is null until onCreateView has run, so a refresh requested earlier does nothing.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSettingClick(Contact contact, int position) {
		Intent intent = new Intent(getActivity(), ModifyContactActivity.class);
		intent.putExtra("contact", contact);
		intent.putExtra("position", position);
		startActivity(intent);
	}
}
