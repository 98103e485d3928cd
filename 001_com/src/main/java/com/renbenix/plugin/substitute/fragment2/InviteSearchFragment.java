/*
 * Lets the user enter a number, or pick one from the phone's contacts, and searches the host's
 * user list for it, moving on to the friend invite screen when the search finds someone. initView
 * wires three buttons. Close goes back. The contact button starts a system pick that
 * onActivityResult turns into text in phoneEdit. OK pads the number, builds a Condition and sends
 * it through the host's c2s_cmd. The reply goes to searchCallback, which puts the found users in
 * the host's global map under "resultLst" before switching screens. phoneEdit is the shared state:
 * the contact result writes it and the OK handler reads it.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbenix.common.c2s.Condition;
import com.renbenix.common.c2s.UserListResult;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.List;

public class InviteSearchFragment extends BaseFragment {
    private RelativeLayout relativeLayout;
    /**
     * Package-visible and assigned in initView, so the click handlers and onActivityResult can
     * only use it once the view has been built.
     */
    EditText phoneEdit;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_master_invite_2,
                container, false);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
        // Only in these two start modes is the container given new LayoutParams, with width
        // getScaleWOrH(0) and height getScaleWOrH(1), and centered in its parent; in other modes
        // it keeps its size from the layout file.
        if(PluginCommon.start_mode.equals("substitute.sub") || PluginCommon
                .start_mode.equals("obtenix.device")){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CommonUtils.getScaleWOrH(0), CommonUtils.getScaleWOrH(1));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.setLayoutParams(layoutParams);
        }

        TextView tv_mater_cellphone_contact = (TextView) rootView.findViewById(R.id.tv_mater_cellphone_contact);

        //使用系统选取联系人弹出框
        tv_mater_cellphone_contact.setVisibility(View.VISIBLE);
        tv_mater_cellphone_contact.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                try {
                    // Started from the switcher's owner activity with request code 0, which
                    // onActivityResult checks for; any exception from starting the pick is only
                    // printed and nothing else happens.
                    FragmentSwitcher.getInstance().getOwner().startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        phoneEdit = (EditText) CommonUtils.findViewById(rootView,R.id.et_mater_inv2_phonenum);

        TextView tv_master_inv2_ok = (TextView) rootView
                .findViewById(R.id.tv_master_inv2_ok);
        tv_master_inv2_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the raw text length, so input made only of spaces counts as
                // non-empty and is sent as typed.
                int length = phoneEdit.getText().length();
                if (length <= 0) {
                    HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_friends_number));
                } else {
                    String accountName = phoneEdit.getText().toString();
                    // short account numbers are padded to "A" plus seven characters
                    if (length == 5) {
                        accountName = "A00" + accountName;
                    } else if (length == 6) {
                        accountName = "A0" + accountName;
                    } else if (length == 7) {
                        accountName = "A" + accountName;
                    }
                    Condition condition = new Condition();

                    // The app type is sent as the string "2" in the master and sub modes and as
                    // "1" in every other mode.
                    if(PluginCommon.start_mode.equals("substitute.master") || PluginCommon
                            .start_mode.equals("substitute.sub")){
                        condition.setAppType(Integer.toString(2));
                    }else {
                        condition.setAppType(Integer.toString(1));
                    }

                    condition.setKeyword(accountName);
                    // The call does not wait for the reply; the result arrives later in
                    // searchCallback or its onError.
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/search",
                            "condition", condition, searchCallback);
                }
            }
        });
        return rootView;
    }

    @Override
    public String getRealName() {
        return "Invite2";
    }

    ResultCallback searchCallback = new ResultCallback() {
        @Override
        public void processMessage(String data) {
            // The reply can come after the fragment has finished, so it is dropped then instead of
            // touching views or switching screens.
            if (InviteSearchFragment.this.isFinished()) {
                return;
            }

            if (data != null) {
                // Any non-null reply first goes back from this screen, so the search page is left
                // even when the result list turns out to be empty and only the toast follows.
                FragmentSwitcher.getInstance().chgFragment("back");
                UserListResult list = JsonUtils.jsonToBean(data,
                        UserListResult.class);

                List userLst = list.getUser();
                if (userLst.size() > 0) {
                    // The found users are passed to the next screen through the host's global map
                    // under "resultLst", and then FriendInviteFragment is opened.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("resultLst", userLst);
                    FragmentSwitcher.getInstance().chgFragment(FriendInviteFragment.class.getName());
                } else {
                    HostInterfaceManager
                            .getHostApplicationItf()
                            .toast(StringResolver.getString(R.string.not_search_number));
                }
            } else {
                HostInterfaceManager
                        .getHostApplicationItf()
                        .toast(StringResolver.getString(R.string.not_search_number));
            }
        }

        @Override
        public void onError(int errorCode) {
            // Every error code gives the same toast, and the search screen stays open.
            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.search_number_error));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the contact pick, request code 0, is handled, and only when it succeeded; a
        // cancelled pick changes nothing.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            ContentResolver contentResolver = FragmentSwitcher.getInstance().getOwner().getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = FragmentSwitcher.getInstance().getOwner().managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // A second query fetches every phone row whose CONTACT_ID equals the _ID of the picked
            // contact.
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // The array is sized by the row count, and the loop fills it in cursor order, one slot
            // per row.
            final String[] phoneNumbers = new String[phone.getCount()];
            int idx = 0;
            while (phone.moveToNext()) {
                String strPhoneNumber = phone.getString(phone
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumbers[idx] = strPhoneNumber;
                idx++;
            }
            phone.close();
            // With no numbers nothing changes. With one, it is written straight into the field
            // with spaces removed, so "123 456" becomes "123456".
            if (phoneNumbers.length <= 0){
                return;
            }
            if (phoneNumbers.length == 1){
                phoneEdit.setText(phoneNumbers[0].replaceAll(" ", ""));
                return;
            }
            // With several numbers, a single-choice dialog lists them with the first one
            // preselected; tapping an entry writes that number without spaces and closes the
            // dialog.
            new AlertDialog.Builder(getOwner())
                    .setSingleChoiceItems(phoneNumbers, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    phoneEdit.setText(phoneNumbers[which].replace(" ", ""));
                                    dialog.dismiss();
                                }
                            }).create().show();
        }
    }
}
