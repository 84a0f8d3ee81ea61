/*
 * Lists the devices saved for the current user, which DataManager finds by NpcCommon.mThreeNum,
 * and sends a tap on a device to one of two playback screens. The launch extras decide the title
 * and the target: "fornet" opens PlayBackListActivity with the whole Contact, and "forloc" opens
 * MoniterFileActoivity with the device id and type 1111. checkPlayBack gates each tap by contact
 * type, and a device that fails it gets the device_not_playback message through T.show instead.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.PlayBackListActivity;
import com.landalia.data.Contact;
import com.landalia.data.DataManager;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;

import java.util.List;

public class PlayBackLocalDeviceActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    private TextView txEmpty;
    private ListView localDevices;
    private ImageView back;
    private List<Contact> localContact;

    /**
     * Both defaults are overwritten in onCreate by the launch extras, and getStringExtra gives
     * null for a missing extra.
     */
    private String type = "fornet";
    private String title = "远程回放";
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MYTAG", "PlayBackLocalDeviceActivity onCreate");
        setContentView(R.layout.activity_playback_localdevice);
        mContext = this;
        type = getIntent().getStringExtra("type");

        title = getIntent().getStringExtra("title");

        initUI();
        initData();
    }

    private void initUI() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        back = (ImageView) findViewById(R.id.iv_playback_back);
        localDevices = (ListView) findViewById(R.id.lv_playback_device);
        txEmpty = (TextView) findViewById(R.id.tx_empty_playback);

        // The empty view shows when the list has no rows, and also when no adapter is ever set,
        // which happens if mThreeNum is null.
        localDevices.setEmptyView(txEmpty);
        back.setOnClickListener(this);

    }

    private void initData() {
        Log.i("dxscontactDb", "NpcCommon.mThreeNum-->" + NpcCommon.mThreeNum);
        tv_title.setText(title);
        // With no current user number, no lookup runs and localContact stays null; the adapter
        // reads localContact, so it is created only after the lookup.
        if (NpcCommon.mThreeNum != null) {
            localContact = DataManager.findContactByActiveUser(mContext, NpcCommon.mThreeNum);
            localDevices.setAdapter(new myPlayBackDeviceAdapter());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_playback_back:
                finish();
                break;
        }
    }

    class myPlayBackDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows map one to one onto localContact, and getItemId reuses the position as the item
            // id.
            return localContact.size();
        }

        @Override
        public Object getItem(int position) {
            return localContact.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Row recycling: a holder is created once per inflated row and kept in its tag, so
            // rebinding skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_playback_device, null);
                holder.txDeviceID = (TextView) convertView.findViewById(R.id.tx_deviceid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Contact contact = localContact.get(position);

            holder.txDeviceID.setText(String.valueOf(contact.contactId));

            // A new listener is set on every bind, so a recycled row captures the contact for its
            // current position, not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (checkPlayBack(contact)) {

                        if (type.equals("fornet")) {
                            Intent playback = new Intent();
                            playback.setClass(PlayBackLocalDeviceActivity.this,PlayBackListActivity.class);
                            playback.putExtra("contact", contact);
                            startActivity(playback);

                        } else if (type.equals("forloc")) {
                            Intent intent = new Intent();
                            intent.setClass(PlayBackLocalDeviceActivity.this, MoniterFileActoivity.class);
                            intent.putExtra("callId", contact.contactId);
                            // 1111 tells MoniterFileActoivity not to relaunch MonitorActivity when
                            // it is destroyed.
                            intent.putExtra("type", 1111);
                            startActivity(intent);

                        }

                    } else {
                        T.show(mContext, R.string.device_not_playback, 3000);
                    }


                }
            });
            return convertView;
        }

        class ViewHolder {
            public TextView txDeviceID;
        }
    }

    boolean checkPlayBack(Contact contact) {
        boolean result = false;
        // A null or empty id always fails, before the type is looked at.
        if (contact.contactId == null || contact.contactId.equals("")) {
            return false;
        } else {
            // Types 2 and 7 pass and types 3 and 5 fail outright; result holds the answer only for
            // these four types.
            if (contact.contactType == 3
                    ) {
                result = false;
            } else if (contact.contactType == 2) {
                result = true;
            }
            else  if(contact.contactType == 7){
                result = true;
            }
            else if (contact.contactType == 5) {
                result = false;
            } else {
                // Any other type passes only for a numeric id below 256; for example, contactType
                // 0 with id "100" returns true, while id "1024" returns false.
                if(Integer.parseInt(contact.contactId) < 256){
                    return true;
                }
                else {
                    return false;
                }
            }
        }
        return result;
    }


    @Override
    public int getActivityInfo_2() {
        return 77;
    }
}
