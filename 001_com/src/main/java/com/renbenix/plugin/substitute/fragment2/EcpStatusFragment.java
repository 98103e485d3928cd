package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.common.Notification;
import com.renbenix.common.RemoteEcpNotification;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.C2CMethod;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.EmergencyContactsInfo;
import com.renbenix.plugin.substitute.entity.NoDisturbModeInfo;
import com.renbenix.plugin.substitute.fragment.FriendInfoFragment;
import com.renbenix.plugin.substitute.fragment.ModifyNameFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.SwitchView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程设置: the settings of the friend's device ("curfriend"): name, auto answer, ringing,
 * do-not-disturb and emergency contacts. Building the view asks for them with 1019; the device's
 * 1020 reply fills the page (onEcpReceived). A switch or a renamed contact sends the whole
 * setting back as 1021.
 */
public class EcpStatusFragment extends FriendInfoFragment {

    /** The page open now; updateName (called by ModifyNameFragment) edits its contacts. */
    private static EcpStatusFragment shown;

    RemoteEcpNotification setting;
    final List<EmergencyContactsInfo> contacts = new ArrayList<>();
    BaseListAdapter<EmergencyContactsInfo> adapter;
    TextView nameText;
    TextView autoAnswerText;
    TextView noDisturbText;
    SwitchView autoAnswerSwitch;
    SwitchView ringSwitch;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecp_status, container, false);
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        nameText = (TextView) view.findViewById(R.id.tv_ecp_name);
        autoAnswerText = (TextView) view.findViewById(R.id.tv_ecp_autoanswer_num);
        noDisturbText = (TextView) view.findViewById(R.id.tv_ecp_nodisturb);

        autoAnswerSwitch = (SwitchView) view.findViewById(R.id.sv_ecp_autoanswer);
        autoAnswerSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onChecked() {
                if (setting != null) {
                    autoAnswerSwitch.setState(true);
                    setting.setbAutoAnswer(true);
                    sendSetting();
                }
            }

            @Override
            public void onUnchecked() {
                if (setting != null) {
                    autoAnswerSwitch.setState(false);
                    setting.setbAutoAnswer(false);
                    sendSetting();
                }
            }
        });
        ringSwitch = (SwitchView) view.findViewById(R.id.sv_ecp_ring);
        ringSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void onChecked() {
                if (setting != null) {
                    ringSwitch.setState(true);
                    setting.setbCallringring(1);
                    sendSetting();
                }
            }

            @Override
            public void onUnchecked() {
                if (setting != null) {
                    ringSwitch.setState(false);
                    setting.setbCallringring(0);
                    sendSetting();
                }
            }
        });

        ListView contactList = (ListView) view.findViewById(R.id.lv_ecp_contacts);
        adapter = new BaseListAdapter<EmergencyContactsInfo>(getOwner(), contacts, R.layout.item_ecp_contact) {
            @Override
            public void convert(ViewHolder holder, EmergencyContactsInfo item) {
                holder.setText(R.id.tv_ecp_contact_name, item.getECName());
                holder.setText(R.id.tv_ecp_contact_number, item.getECNumber());
            }
        };
        contactList.setAdapter(adapter);
        // a contact's name is edited on ModifyNameFragment, which calls updateName
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("flag", "ECP");
                bundle.putString("name", contacts.get(position).getECName());
                bundle.putInt("position", position);
                FragmentSwitcher.getInstance().chgFragment(ModifyNameFragment.class.getName(), bundle);
            }
        });

        shown = this;
        // 请求对方的设置，回复(1020)由 EcpNotificationProcessor 交给 onEcpReceived
        LoadingDialog.show("");
        Notification request = new Notification();
        request.setNotify_type(1019);
        C2CMethod.send("" + friend.getFriend_id(), request);
        if (setting != null) {
            showSetting();
        }
        return view;
    }

    /** The device's settings (1020). */
    public void onEcpReceived(RemoteEcpNotification notification) {
        if (notification == null) {
            return;
        }
        setting = notification;
        if (nameText != null) {
            showSetting();
        }
    }

    private void showSetting() {
        nameText.setText(setting.getUsername());
        autoAnswerSwitch.setState(setting.isbAutoAnswer());
        autoAnswerText.setText(String.format(StringResolver.getString(R.string.ecp_autoanswer_num), setting.getiAutoAnswerNum()));
        ringSwitch.setState(setting.isbCallringring() == 1);
        NoDisturbModeInfo noDisturb = setting.getNoDisturbModeInfo();
        if (noDisturb != null && "1".equals(noDisturb.getIsopen())) {
            noDisturbText.setText(noDisturb.getStartTime() + " - " + noDisturb.getEndTime());
        } else {
            noDisturbText.setText(StringResolver.getString(R.string.ecp_nodisturb_off));
        }
        contacts.clear();
        if (setting.getListEcp() != null) {
            contacts.addAll(setting.getListEcp());
        }
        adapter.notifyDataSetChanged();
    }

    /** Renames the emergency contact at position on the device shown (from ModifyNameFragment). */
    public static void updateName(int position, String name) {
        EcpStatusFragment page = shown;
        if (page == null || page.setting == null || page.setting.getListEcp() == null
                || position < 0 || position >= page.setting.getListEcp().size()) {
            return;
        }
        page.setting.getListEcp().get(position).setECName(name);
        page.showSetting();
        page.sendSetting();
    }

    private void sendSetting() {
        LoadingDialog.show("");
        setting.setNotify_type(1021);
        C2CMethod.send("" + friend.getFriend_id(), setting);
    }

    @Override
    public void onDestroy() {
        if (shown == this) {
            shown = null;
        }
        super.onDestroy();
    }

    @Override
    public String getRealName() {
        return "EcpStatus";
    }
}
