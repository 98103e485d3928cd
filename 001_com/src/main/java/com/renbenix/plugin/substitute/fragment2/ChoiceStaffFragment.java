package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.CareWorkerInfo;
import com.renbenix.plugin.substitute.entity.CareWorkerListBean;
import com.renbenix.plugin.substitute.entity.OldMenBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 为长护工单选择服务人员 (界面同 ReviseWorkOrderFragment, 但不改派): 确定后全局 "selperson" 为所选人员,
 * 回到 SpecialOrderFragment 并刷新它显示的人员.
 */
public class ChoiceStaffFragment extends BaseFragment {
    private TextView hintText;
    private LinearLayout detailLayout;
    private TextView nameText;
    private TextView levelText;
    private TextView infoText;
    private ImageView photoView;
    private BaseListAdapter<CareWorkerInfo> staffAdapter;
    private List<CareWorkerInfo> allStaff = new ArrayList<>();
    private List<CareWorkerInfo> shownStaff = new ArrayList<>();
    private CareWorkerInfo selected;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sel_sperson, container, false);
        ((TextView) V.f(view, R.id.tv_title)).setText("选择服务人员");
        V.f(view, R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        hintText = V.f(view, R.id.hint_txt);
        detailLayout = V.f(view, R.id.ll_info_detail);
        nameText = V.f(view, R.id.tv_name);
        levelText = V.f(view, R.id.tv_level);
        infoText = V.f(view, R.id.tv_info);
        photoView = V.f(view, R.id.tv_pic);

        final EditText searchInput = V.f(view, R.id.input_search_query);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hintText.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    filterStaff(searchInput.getText().toString().trim());
                    CommonUtils.hideSoftInput();
                }
                return false;
            }
        });

        staffAdapter = new BaseListAdapter<CareWorkerInfo>(getOwner(), shownStaff, R.layout.item_carework) {
            @Override
            public void convert(ViewHolder holder, CareWorkerInfo item) {
                holder.setText(R.id.tv_friend_name, item.getPpl_name());
                showPhoto((CircleImageView) holder.getView(R.id.civ_newfriend_photo), item);
            }
        };
        ListView listView = V.f(view, R.id.my_list_view);
        listView.setAdapter(staffAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selected = (CareWorkerInfo) parent.getItemAtPosition(position);
                detailLayout.setVisibility(View.VISIBLE);
                nameText.setText(selected.getPpl_name());
                levelText.setText(selected.getStaff_skill_level() + "级");
                infoText.setText(selected.getPpl_note());
                showPhoto(photoView, selected);
            }
        });
        V.f(view, R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailLayout.setVisibility(View.GONE);
            }
        });
        V.f(view, R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("selperson", selected);
                FragmentSwitcher.getInstance().chgFragment("back");
                if (SpecialOrderFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)) {
                    ((SpecialOrderFragment) FragmentSwitcher.getInstance()
                            .getFragmentByTag(SpecialOrderFragment.class.getName())).refreshCareWorker();
                }
            }
        });

        OldMenBean people = new OldMenBean();
        Object peopId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if (peopId != null) {
            people.setId((Long) peopId);
        }
        Object nurseOrderId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
        if (nurseOrderId != null) {
            people.setOrder_id((Long) nurseOrderId);
        }
        people.setPpl_type_sub(HostInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo", people, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                CareWorkerListBean bean = JsonUtils.jsonToBean(s, CareWorkerListBean.class);
                allStaff.clear();
                if (bean != null && bean.getStaffList() != null) {
                    allStaff.addAll(bean.getStaffList());
                }
                filterStaff("");
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
            }
        });
        return view;
    }

    /** 按姓名筛选; 空串显示全部 */
    private void filterStaff(String name) {
        shownStaff.clear();
        for (CareWorkerInfo staff : allStaff) {
            if (staff.getPpl_name() != null && staff.getPpl_name().contains(name)) {
                shownStaff.add(staff);
            }
        }
        staffAdapter.setData(shownStaff);
        staffAdapter.notifyDataSetChanged();
    }

    private void showPhoto(ImageView view, CareWorkerInfo staff) {
        view.setImageResource(R.drawable.pic_default_photo);
        if (staff.getPpl_photo() != null && !staff.getPpl_photo().equals("")) {
            String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + staff.getPpl_photo();
            com.squareup.picasso.Picasso.with(getOwner()).load(url).error(R.drawable.pic_default_photo).into(view);
        }
    }

    @Override
    public String getRealName() {
        return "ChoiceStaff";
    }
}
