/*
 * Lets the user rename a friend's alias. initView inflates the shared rename layout, looks up the
 * current friend by the id stored under "curfriend" in the host's global map, and pre-fills the
 * edit box with that friend's alias. saveUserName sends a RelationInfo with the new alias and the
 * friend's existing flag to the server. Only when the server answers does the callback write the
 * alias into the cached FriendInfo, push it back to the host, dismiss the loading dialog and
 * navigate back. An error only dismisses the dialog and leaves the old alias in place.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.common.bean.FriendInfo;
import com.renbenix.common.bean.RelationInfo;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

public class ModifyFriendNameFragment extends com.renbenix.plugin.substitute.fragment.ModifyMyNameFragment {


    FriendInfo friendInfo;
    long curFriendId;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modifymyname, container, false);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        TextView tvSave = (TextView) CommonUtils.findViewById(view, R.id.tv_modifyname_save);
        tvSave.setOnClickListener(this);
        nameEdit = (EditText) CommonUtils.findViewById(view, R.id.et_modifyname_newname);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 0 (IME_ACTION_UNSPECIFIED) just hides the keyboard. Returning true
                // consumes every editor action, so none of them gets the default handling.
                if (actionId == 0) {
                    CommonUtils.hideSoftInput();
                }
                return true;
            }
        });
        // The global map must hold a Long under "curfriend", or the unboxing cast fails. The
        // friendInfo looked up next is dereferenced both in setText and in saveUserName.
        curFriendId = (long) HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        friendInfo = HostInterfaceManager.getHostApplicationItf().get_friendById(curFriendId);

        nameEdit.setText(friendInfo.getFriend_alias_name());
        return view;
    }

    @Override
    public void saveUserName() {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String message) {
                // A late reply is dropped once isFinished() reports true, so the widgets and
                // navigation of a closed screen are not touched.
                if (isFinished()) {
                    return;
                }
                friendInfo.setFriend_alias_name(nameEdit.getText().toString());
                HostInterfaceManager.getHostApplicationItf().modifyFriendInfoByid(friendInfo);
                LoadingDialog.dismiss();
                FragmentSwitcher.getInstance().chgFragment("back");
            }

            @Override
            public void onError(int errCode) {
                LoadingDialog.dismiss();
            }
        };
        RelationInfo relationInfo = new RelationInfo();
        relationInfo.setFriend_id(friendInfo.getFriend_id());
        // The alias is sent as typed, without trimming, so an empty or blank alias reaches the
        // server unchanged.
        relationInfo.setFriend_alias_name(nameEdit.getText().toString());
        relationInfo.setFlag(friendInfo.getFriend_flag());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/relation/modifyfriend", "relationinfo", relationInfo, callback);
    }

    @Override
    public String getRealName() {
        return "ModFriendname";
    }
}
