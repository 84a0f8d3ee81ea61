/*
 * Lists the files kept for one device in a folder and opens a tapped file in a viewer app. The
 * device id arrives as a sticky wandh event. Registering in onCreate delivers the latest one at
 * once, so callId is set before onCreateView reads the folder. Subclasses change only the folder
 * and the MIME type.
 */
package com.landalia.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cu2new.R;
import com.landalia.entity.wandh;
import com.landalia.global.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 设备的截图列表
 */
public class ImageScreenFragment extends Fragment {
	private String callId;
	private List<File> files = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// registerSticky calls onEvent straight away with the last posted wandh, if there is one.
		EventBus.getDefault().registerSticky(this);
	}

	public void onEvent(wandh event) {
		callId = event.callId;
	}

	/** 文件所在目录 */
	protected String getFolder(String callId) {
		return Constants.SCREENSHOT_PATH + callId;
	}

	protected String getMimeType() {
		return "image/*";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_file_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lv_file);
		listView.setEmptyView(view.findViewById(R.id.tv_file_empty));
		// Cleared because onCreateView runs again whenever the view is rebuilt, and the old
		// entries would otherwise stay.
		files.clear();
		List<String> names = new ArrayList<String>();
		File[] list = new File(getFolder(callId)).listFiles();
		if (list != null) {
			// files and names are filled in the same sorted order, so one list position indexes
			// both.
			Arrays.sort(list);
			for (File file : list) {
				files.add(file);
				names.add(file.getName());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(files.get(position)), getMimeType());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered in onDestroy to pair with the registration in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
