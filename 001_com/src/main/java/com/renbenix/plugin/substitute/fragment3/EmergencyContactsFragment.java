/*
 * Shows the emergency contacts saved as a JSON list under the ListEcp preference, and lets the
 * user rename or delete one through an action sheet. Tapping a row records its position and opens
 * the sheet. Rename opens ModifyNameFragment with the current name and the position. Delete edits
 * the list in place. The list and adapter are static, so the static updateContactName can change a
 * contact by position without an instance. Each change rewrites the whole list to the preference
 * and refreshes the adapter.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.ActionSheetDialog;
import com.renbenix.plugin.substitute.dialog.ActionSheetListener;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.ModifyNameFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactsFragment extends BaseFragment {

    private ListView listView;
    /**
     * Static so updateContactName can reach it. loadContacts can replace it with a newly parsed
     * list object.
     */
    private static List<EmergencyContactsInfo> contacts = new ArrayList<>();
    private ImageView backButton;
    /**
     * Replaced on every initView, so updateContactName refreshes the newest one. Calling
     * updateContactName before any initView throws NullPointerException.
     */
    private static BaseListAdapter<EmergencyContactsInfo> emergencyAdapter;
    /**
     * -1 means no row has been picked, and both sheet actions do nothing while it holds that
     * value.
     */
    private int selectedPosition = -1;
    private ActionSheetDialog actionSheet;
    private LinearLayout emptyLayout;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_ecp, container, false);

        listView = (ListView) view.findViewById(R.id.lv_sub_ecp_list);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        emptyLayout = (LinearLayout) view.findViewById(R.id.lv_nopeople);
        backButton.setOnClickListener(backClickListener);
        TextView tv_back = (TextView) V.f(view, R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        // The option order sets the indexes: 0 is rename and 1 is delete, matching the switch in
        // actionSheetListener.
        actionSheet = new ActionSheetDialog(null, null, StringResolver.resolve(R.string.cancel_),
                new String[]{StringResolver.resolve(R.string.update_remark), StringResolver.resolve(R.string.delete_ecp)}, null, FragmentSwitcher.getInstance().getOwner()
                , ActionSheetDialog.DialogStyle.ActionSheet, actionSheetListener);

        emergencyAdapter = new BaseListAdapter<EmergencyContactsInfo>(FragmentSwitcher.getInstance().getOwner(), contacts, R.layout.item_ecp) {

            @Override
            public void convert(ViewHolder holder, final EmergencyContactsInfo contactsItem) {
                bindContact(holder, contactsItem);
            }

            public void bindContact(final ViewHolder holder, EmergencyContactsInfo contactsItem) {
                if (contactsItem != null) {
                    TextView tvName = (TextView) holder.getView(R.id.tv_ecp_name);
                    TextView tvNumber = (TextView) holder.getView(R.id.tv_ecp_number);
                    ImageView ivMore = (ImageView) holder.getView(R.id.iv_ecp_more);
                    tvName.setText(contactsItem.getECName());
                    tvNumber.setText(contactsItem.getECNumber());
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionSheet != null) {
                                // The position is taken when the row is tapped, so the sheet acts
                                // on the row that opened it.
                                selectedPosition = holder.getPosition();
                                actionSheet.show();
                            }
                        }
                    });
                }
            }
        };
        listView.setAdapter(emergencyAdapter);
        listView.setEmptyView(emptyLayout);
        loadContacts();
        return view;
    }

    /**
     * Renames the contact at position, saves the whole list as JSON under ListEcp, then redraws. A
     * position outside the list throws IndexOutOfBoundsException.
     */
    public static void updateContactName(int position, String name) {
        contacts.get(position).setECName(name);
        PreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(contacts));
        emergencyAdapter.notifyDataSetChanged();
    }


    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.iv_back:
                    FragmentSwitcher.getInstance().chgFragment("back");
                    break;
            }
        }
    };

    private ActionSheetListener actionSheetListener = new ActionSheetListener() {
        @Override
        public void onItemClick(Object tag, int index) {
            switch (index) {
                case 0:
                    if (selectedPosition != -1) {
                        Bundle bundle = new Bundle();
                        // The bundle carries the flag, the current name and the position; the
                        // position lets updateContactName find the same contact.
                        bundle.putString("flag", "HOME");
                        bundle.putString("name", contacts.get(selectedPosition).getECName());
                        bundle.putInt("position", selectedPosition);
                        FragmentSwitcher.getInstance().chgFragment(ModifyNameFragment.class.getName(), bundle);
                    }
                    break;
                case 1:
                    if (selectedPosition != -1) {
                        // Removing a contact shifts every later one down by one position. The
                        // shorter list is saved right away.
                        contacts.remove(selectedPosition);
                        PreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(contacts));
                        emergencyAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            // The sheet is dismissed after every index, including ones the switch ignores.
            actionSheet.dismiss();
        }

    };

    /**
     * The default -1 means nothing has been saved, and then the current list is cleared in place.
     * Otherwise the parsed JSON replaces the static list, and setData points the adapter at that
     * new list object.
     */
    public void loadContacts() {
        String listEcp = PreferenceUtil.getInstance().getString("ListEcp", "-1");
        Log.e("sub", "listEcp=" + listEcp);
        if (!listEcp.equals("-1")) {
            List<EmergencyContactsInfo> list = JsonUtils.jsonToList(listEcp, new TypeToken<List<EmergencyContactsInfo>>() {
            }.getType());
            contacts = list;
        } else {
            contacts.clear();
        }
        emergencyAdapter.setData(contacts);
        emergencyAdapter.notifyDataSetChanged();
    }

    @Override
    public String getRealName() {
        return "SubEcp";
    }

}
