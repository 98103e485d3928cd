/*
 * Shows an invite code made from the current user's id and phone number. The close button pops
 * back through FragmentSwitcher. The go button opens a WebShowFragment, passing a shop page
 * address and a hardware_store title in a Bundle.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.UserInfo;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.WebShowFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

public class InviteCodeFragment extends BaseFragment {
    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_master_invitecode, container, false);
        TextView tv_master_in_tofamily_code = (TextView) view.findViewById(R.id.tv_master_invitecode_content_title);
        // The phone number must be non-empty here, because its last character is read. For
        // example, id 1000 and a number ending in '5' give 1000 + 53, which is shown as "1053".
        UserInfo mine = HostInterfaceManager.getHostApplicationItf().get_me();
        // numeric sum of the user id and the char code of the phone number's last character
        tv_master_in_tofamily_code.setText("" + (mine.getId() + mine.getUser_tel().charAt(mine.getUser_tel().length()-1)));


        ImageView iv_master_invitecode_close = (ImageView) view.findViewById(R.id.iv_master_invitecode_close);
        iv_master_invitecode_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
                // Closing only pops back and sets no result for the previous fragment.
                fragmentSwitcher.chgFragment("back");
            }
        });
        TextView tv_master_invitecode_go = (TextView) view.findViewById(R.id.tv_master_invitecode_go);

        tv_master_invitecode_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebShowFragment receives the page through the "webUrl" and "webTitle" bundle
                // keys, and the title is resolved from string resources at click time.
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "http://shop.example/appmenu/ph_buy.htm");
                bundle.putString("webTitle", StringResolver.getString(R.string.hardware_store));
                FragmentSwitcher fragmentSwitcher = FragmentSwitcher.getInstance();
                fragmentSwitcher.chgFragment(WebShowFragment.class.getName(), bundle);
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        // This fixed name is the value this fragment reports as its real name.
        return "InviteCode";
    }
}
