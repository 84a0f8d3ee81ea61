/*
 * Binds each contact held in the FList singleton to a list row, drawing its header image, online
 * badge, defence-state icon and name, and wiring the row's buttons. The row count and the items
 * come straight from FList, not from the local contacts list, so callers refresh the view by
 * changing FList and calling notifyDataSetChanged. Tapping the header opens MonitorActivity or
 * CallActivity depending on contactType. The editor icon opens ModifyContactActivity, the set icon
 * forwards to the registered onSettingListner, and the defence button sends P2PHandler requests. A
 * long press deletes the contact through FList and passes it the handler, whose messages refresh
 * the list.
 */
package com.landalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cu2new.R;
import com.landalia.CallActivity;
import com.landalia.MonitorActivity;
import com.landalia.activity.ModifyContactActivity;
import com.landalia.data.Contact;
import com.landalia.entity.LocalDevice;
import com.landalia.fragment.ContactFrag;
import com.landalia.global.Constants;
import com.landalia.global.FList;
import com.landalia.global.NpcCommon;
import com.landalia.utils.T;
import com.landalia.utils.Utils;
import com.landalia.widget.HeaderView;
import com.landalia.widget.NormalDialog;
import com.p2p.core.P2PHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainAdapter extends BaseAdapter {
    /**
     * Called without a null check when a row's set icon passes its guards, so setOnSrttingListner
     * must be called before any row can be tapped.
     */
    public onSettingListner listner;
    private List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Built with the no-Looper constructor, so it is bound to the looper of the thread that
     * creates the adapter. Any message it receives, such as those FList.delete may post, simply
     * redraws the list on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            notifyDataSetChanged();
            return true;
        }
    });
    Context context;
    private ContactFrag cf;

    public MainAdapter(Context context, ContactFrag cf) {
        this.context = context;
        this.cf = cf;
    }

    /**
     * Reads the live FList size on every call, so a change in FList shows up at the next layout or
     * notifyDataSetChanged.
     */
    @Override
    public int getCount() {
        return FList.getInstance().size();
    }

    @Override
    public Contact getItem(int position) {
        return FList.getInstance().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position the list actually asks about is below getCount, so this returns 1 for all
     * shown rows; the 0 case is never reached for them.
     */
    @Override
    public int getItemViewType(int position) {
        return position >= FList.getInstance().size() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Reuses convertView through the ViewHolder tag. Every branch below resets visibility, images
     * and click listeners, because a recycled row still carries the previous contact's state and
     * closures.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            // Inflated against parent with attachToRoot false, so the row gets the parent's layout
            // params without being added to it twice.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_contact_item, parent, false);
            holder = new ViewHolder();
            holder.head = (HeaderView) convertView.findViewById(R.id.user_icon);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.editor = (ImageView) convertView.findViewById(R.id.iv_editor);
            holder.set = (ImageView) convertView.findViewById(R.id.iv_set);
            holder.header_icon_play = (ImageView) convertView.findViewById(R.id.header_icon_play);
            holder.layout_defence_btn = (RelativeLayout) convertView.findViewById(R.id.layout_defence_bt);
            holder.image_defence_state = (ImageView) convertView.findViewById(R.id.iv_shuo);
            holder.progress_defence = (ProgressBar) convertView.findViewById(R.id.progress_defence);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final Contact contact = FList.getInstance().get(position);
        int deviceType = contact.contactType;
        holder.head.updateImage(contact.contactId, false);
        // An onLineState of 1 shows the online badge; any other value shows the offline one.
        if (contact.onLineState == 1) {
            holder.header_icon_play.setImageResource(R.mipmap.device_online);
        } else {
            holder.head.updateImage(contact.contactId, false);
            holder.header_icon_play.setImageResource(R.mipmap.device_offline);
        }
        // Each handled state sets both the spinner and the icon, because rows are recycled. A
        // value outside 0 to 5 changes neither, so the row keeps whatever the reused view last
        // showed.
        if (contact.defenceState == 2) {  //正在切换布防状态时
            // A contact of type 0 gets the warning icon instead of a spinner while the state is
            // switching.
            if (contact.contactType == 0) {
                holder.image_defence_state.setVisibility(View.VISIBLE);
                holder.progress_defence.setVisibility(View.GONE);
                holder.image_defence_state.setImageResource(R.mipmap.ic_defence_warning);
            } else {
                holder.image_defence_state.setVisibility(View.GONE);
                holder.progress_defence.setVisibility(View.VISIBLE);
            }
        } else if (contact.defenceState == 1) {
            holder.progress_defence.setVisibility(View.GONE);
            holder.image_defence_state.setVisibility(View.VISIBLE);
            holder.image_defence_state.setImageResource(R.mipmap.defence_on);
        } else if (contact.defenceState == 0) {
            holder.progress_defence.setVisibility(View.GONE);
            holder.image_defence_state.setVisibility(View.VISIBLE);
            holder.image_defence_state.setImageResource(R.mipmap.defence_off);
        } else if (contact.defenceState == 4) {
            holder.progress_defence.setVisibility(View.GONE);
            holder.image_defence_state.setVisibility(View.VISIBLE);
            holder.image_defence_state.setImageResource(R.mipmap.ic_defence_warning);
        }
        else if (contact.defenceState == 3) {
            holder.progress_defence.setVisibility(View.GONE);
            holder.image_defence_state.setVisibility(View.VISIBLE);
            holder.image_defence_state.setImageResource(R.mipmap.ic_defence_warning);
        }
        else if (contact.defenceState == 5){
                holder.progress_defence.setVisibility(View.GONE);
                holder.image_defence_state.setVisibility(View.VISIBLE);
                holder.image_defence_state.setImageResource(R.mipmap.limit);
        }

        // The suffix is five characters long, so the red span always covers exactly the suffix.
        // For a name "Cam" the text is 8 characters and the span runs from index 3 to 8. An empty
        // or null userPassword takes this branch.
        if(TextUtils.isEmpty(contact.userPassword)){
            String ti = contact.contactName+"(无密码)";
            SpannableStringBuilder builder = new SpannableStringBuilder(ti);
            builder.setSpan(new ForegroundColorSpan(Color.RED),ti.length()-5,ti.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            holder.name.setText(builder);
        }else{
            holder.name.setText(contact.contactName);
        }
        Log.e("Gview", contact.contactId + "---ipAddress---"
                + FList.getInstance().getCompleteIPAddress(contact.contactId));
        // Types 2, 7 and 5 share the same monitor launch, and only these types show the play
        // overlay through this branch.
        if (deviceType == 2
                || deviceType == 7
                || deviceType == 5)
        {
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ipAdress = FList.getInstance().getCompleteIPAddress(contact.contactId);
                    // If FList reports the device as having no password set, the tap stops here
                    // with the create-password prompt and nothing is launched.
                    LocalDevice localdevice = FList.getInstance().isContactUnSetPassword(contact.contactId);
                    if (localdevice != null) {
                        T.showShort(context, R.string.create_pwd_prompt);
                        return;
                    }
                    if (!(contact.contactId == null ||
                            contact.contactId.equals(""))) {
                        Intent intent = new Intent();
                        intent.setClass(context, MonitorActivity.class);
                        int connectType = 2;
                        if (connectType == 1
                                && ipAdress.length() > 0) {
                            intent.putExtra("connectType",
                                    1);
                            intent.putExtra("ipAddress", ipAdress);
                            intent.putExtra("password", "0");
                        } else {
                            // Since connectType is 2, this branch runs on every tap. A null or
                            // empty contactPassword shows password_error and aborts before any
                            // extras are sent.
                            if (contact.contactPassword == null ||
                                    contact.contactPassword.equals("")) {
                                T.showShort(
                                        context,
                                        R.string.password_error);
                                return;
                            }
                            intent.putExtra("password",
                                    contact.contactPassword);
                        }
                        intent.putExtra("callId", contact.contactId);
                        intent.putExtra("contactName", contact.contactName);
                        intent.putExtra("isOutCall", true);
                        intent.putExtra("type", 1);
                        // NEW_TASK lets startActivity succeed even when context is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        T.showShort(context,
                                R.string.username_error);
                    }

                }
            });
            holder.header_icon_play.setVisibility(View.VISIBLE);
        } else if (deviceType == 3) {
            holder.head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((contact.contactId == null || contact.contactId
                            .equals(""))) {
                        T.showShort(context, R.string.username_error);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(context, CallActivity.class);
                        intent.putExtra("callId", contact.contactId);
                        intent.putExtra("isOutCall", true);
                        intent.putExtra("type", 0);
                        context.startActivity(intent);
                    }
                }
            });
            holder.header_icon_play.setVisibility(View.VISIBLE);
        } else {
            // Requires contactId to be a decimal integer string; ids below 256 are sent as the
            // ipAddress with connectType 1.
            if (Integer.parseInt(contact.contactId) < 256) {
                holder.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, MonitorActivity.class);
                        intent.putExtra("callId", contact.contactId);
                        intent.putExtra("contactName", contact.contactName);
                        intent.putExtra("password", contact.contactPassword);
                        intent.putExtra("isOutCall", true);
                        intent.putExtra("connectType", 1);
                        intent.putExtra("ipAddress", contact.contactId);
                        // A Bundle keeps one value per key, so this later "0" replaces the
                        // contactPassword put two lines above.
                        intent.putExtra("password", "0");
                        intent.putExtra("type", 1);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                holder.header_icon_play.setVisibility(View.VISIBLE);
            } else {
                // A large-id contact's header tap only shows the unknown-device toast when its
                // type is 0, and otherwise does nothing; the play overlay is hidden to match.
                holder.head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isUndevice(contact)) {
                        }
                    }
                });
                holder.header_icon_play.setVisibility(View.GONE);
            }
        }

        // Checks run in order: unknown type, then empty id, then empty password. Only a row
        // passing all three reaches the listener, with the position captured at bind time.
        holder.set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isUndevice(contact)) {
                } else {
                    if (contact.contactId == null
                            || contact.contactId.equals(""))
                        T.showShort(context, R.string.username_error);
                    else if (contact.contactPassword == null
                            || contact.contactPassword.equals("")) {
                        T.showShort(context, R.string.password_error);
                    } else {
                        listner.onSettingClick(contact, position);
                    }
                }
            }
        });
        holder.editor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null result means the device has no password yet. In that case
                // isCreatePassword is false and the last octet of its address is sent as ipFlag.
                LocalDevice localDevice = FList.getInstance().isContactUnSetPassword(contact.contactId);
                Intent intent = new Intent();
                intent.setClass(context, ModifyContactActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("contact", contact);
                if (localDevice != null) {
                    intent.putExtra("isCreatePassword", false);
                    String ipa = localDevice.address.getHostAddress();
                    // Takes the text after the last dot, so a dotted address ending in ".23"
                    // yields "23".
                    String ipFlag = ipa.substring(ipa.lastIndexOf(".") + 1, ipa.length());
                    intent.putExtra("ipFlag", ipFlag);
                } else {
                    intent.putExtra("isCreatePassword", true);
                }

                context.startActivity(intent);
            }
        });
        // The spinner is shown at once, before any reply. Defence states 2 and 5 fall through
        // every branch, so tapping does nothing for them.
        holder.layout_defence_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isUndevice(contact)) {
                } else {
                    // For states 4 and 3 the button only asks the device for its current defence
                    // state and marks the contact in FList as user-requested.
                    if (contact.defenceState == 4 || contact.defenceState == 3) {
                        holder.progress_defence.setVisibility(View.VISIBLE);
                        holder.image_defence_state.setVisibility(View.GONE);
                        P2PHandler.getInstance().getDefenceStates(
                                contact.contactId, contact.contactPassword);
                        FList.getInstance().setIsClickGetDefenceState(
                                contact.contactId, true);
                        return;
                    }
                    if (contact.defenceState == 1) {       //当前设备处于布防状态
                        holder.progress_defence.setVisibility(View.VISIBLE);
                        holder.image_defence_state.setVisibility(View.GONE);
                        P2PHandler.getInstance()
                                .setRemoteDefence(contact.contactId,
                                        contact.contactPassword, 0);
                        // Tapping while state is 1 sends 0, and tapping while state is 0 sends 1,
                        // so the button toggles between the two.
                        FList.getInstance().setIsClickGetDefenceState(
                                contact.contactId, true);
                    } else if (contact.defenceState == 0) {
                        holder.progress_defence.setVisibility(View.VISIBLE);
                        holder.image_defence_state.setVisibility(View.GONE);
                        P2PHandler.getInstance().setRemoteDefence(
                                contact.contactId, contact.contactPassword, 1);
                        FList.getInstance().setIsClickGetDefenceState(
                                contact.contactId, true);
                    }
                }
            }
        });

        holder.head.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Vibrates, then asks for confirmation. Nothing is removed unless the dialog's OK
                // button is pressed.
                Utils.PhoneVibrator(context);
                final NormalDialog deleteDialog = new NormalDialog(context, context.getResources().getString(R.string.delete_contact), context.getResources().getString(R.string.are_you_sure_delete) + " " + contact.contactId + "?", context.getResources().getString(R.string.delete), context.getResources().getString(R.string.cancel));
                deleteDialog.setOnButtonOkListener(new NormalDialog.OnButtonOkListener() {
                    @Override
                    public void onClick() {
                        // FList removes the contact and receives the handler, whose messages
                        // redraw the list. Afterwards the cached header image stored under the
                        // current user's folder and the contact id is deleted.
                        FList.getInstance().delete(contact, position, handler);
                        File file = new File(Constants.Image.USER_HEADER_PATH + NpcCommon.mThreeNum + "/" + contact.contactId);
                        Utils.deleteFile(file);
                    }
                });
                deleteDialog.showDialog();
                // Returning true consumes the long press, so the header's click listener does not
                // also fire.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so that getView looks them up only once per inflated row.
     */
    static class ViewHolder {
        private HeaderView head;
        private TextView name;
        private TextView msgCount;
        private TextView online_state;
        private ImageView login_type;
        private ImageView set;
        private ImageView header_icon_play;
        private ImageView editor;
        private ImageView image_defence_state;
        private RelativeLayout layout_defence_btn;
        private ProgressBar progress_defence;

    }

    /**
     * Treats contactType 0 as an unknown device, showing a toast for 1000 ms and returning true so
     * the caller skips its action.
     */
    private boolean isUndevice(Contact contact) {
        if (contact.contactType == 0) {
            T.show(context, R.string.unknown_device, 1000);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces any earlier listener; only one receives set-icon clicks.
     */
    public void setOnSrttingListner(onSettingListner listner) {
        this.listner = listner;
    }

    public interface onSettingListner {
        void onSettingClick(Contact contact, int position);
    }
}
