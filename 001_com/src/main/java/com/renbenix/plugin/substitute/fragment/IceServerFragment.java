/*
 * Edits the ICE server entry kept in the host's global map under "IceServer". When the view is
 * built, bindViews fills the URI, name and password fields from any stored entry, decrypting name
 * and password with Tea. OK builds a new entry, stores it and goes back. Clear empties the fields
 * and removes the entry while staying on this screen. One click listener serves the back arrow and
 * both buttons, choosing the action by view id.
 */
package com.renbenix.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renbenix.common.IceServer;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.Tea;
import com.yyzzt.R;

/**
 * ICE服务设置类
 */
public class IceServerFragment extends BaseFragment {

    private View rootView;
    private EditText uriEdit;
    private EditText nameEdit;
    private EditText pwdEdit;
    private Button okButton, clearButton;
    private ImageView backButton;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iceservice, container, false);
        bindViews();
        doNothing();
        return rootView;
    }

    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        uriEdit = (EditText) V.f(rootView, R.id.ed_uri);
        nameEdit = (EditText) V.f(rootView, R.id.ed_name);
        pwdEdit = (EditText) V.f(rootView, R.id.ed_pwd);
        okButton = (Button) V.f(rootView, R.id.btn_ok);
        clearButton = (Button) V.f(rootView, R.id.btn_clear);
        // The stored value must be an IceServer, because the cast below fails for any other type;
        // an absent entry leaves the fields empty.
        Object iceServerObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("IceServer");
        if(iceServerObj != null){
            IceServer iceServer = (IceServer) iceServerObj;
            // Every "turn:" in the stored URI is removed, not only the prefix, so "turn:host:3478"
            // shows as "host:3478"; OK adds the prefix back on save.
            uriEdit.setText(iceServer.getUri().replace("turn:",""));
            nameEdit.setText(Tea.decrypt(iceServer.getUsername()));
            pwdEdit.setText(Tea.decrypt(iceServer.getPassword()));
        }
        backButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
    }

    private void doNothing() {

    }
    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public String getRealName() {
        return "ICEServiceSet";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    FragmentSwitcher.getInstance().chgFragment("back");
                    break;
                case R.id.btn_ok:
                    // An empty or whitespace-only URI is rejected.
                    if(uriEdit.getText().toString().trim().equals("")){
                        HostInterfaceManager.getHostApplicationItf().toast("请输入URI!");
                    }else{
                        // The trimmed input gets the prefix, so " host:3478 " is stored as
                        // "turn:host:3478". Name and password are only trimmed: empty values are
                        // not rejected and are encrypted as they are.
                        String uri = "turn:"+uriEdit.getText().toString().trim();
                        String name = nameEdit.getText().toString().trim();
                        String pwd = pwdEdit.getText().toString().trim();
                        IceServer iceServer = new IceServer(uri,Tea.encrypt(name),Tea.encrypt(pwd));
                        // put replaces any entry saved earlier.
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("IceServer",iceServer);
                        FragmentSwitcher.getInstance().chgFragment("back");
                    }
                    break;
                case R.id.btn_clear:
                    uriEdit.setText("");
                    nameEdit.setText("");
                    pwdEdit.setText("");
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("IceServer");
                    break;
                default:
                    break;
            }
        }
    };
}
