package com.renbenix.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.LongCareItemTreeNode;
import com.renbenix.plugin.substitute.entity.OldMenBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.JsonUtils;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择长护工单的服务项目. 勾选即写入全局 "selmap" (列表位置 -> 项目); 返回时 selmap 被丢弃
 * (与返回键相同), 确定后回到 SpecialOrderFragment 并刷新它的已选项目.
 */
public class SelectFragment extends BaseFragment {
    private ListView listView;
    private List<LongCareItemTreeNode> items = new ArrayList<>();
    private Map<Long, LongCareItemTreeNode> selected = new LinkedHashMap<>();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_items, container, false);
        ((TextView) V.f(view, R.id.tv_title)).setText("选择服务项目");
        final Map<String, Object> map = HostInterfaceManager.getHostApplicationItf().getGlobalMap();
        Object old = map.get("selmap");
        if (old != null) {
            selected.putAll((Map<Long, LongCareItemTreeNode>) old);
        }

        V.f(view, R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.remove("selmap");
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        V.f(view, R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put("selmap", selected);
                FragmentSwitcher.getInstance().chgFragment("back");
                if (SpecialOrderFragment.class.getName().equals(FragmentSwitcher.getInstance().currentTag)) {
                    ((SpecialOrderFragment) FragmentSwitcher.getInstance()
                            .getFragmentByTag(SpecialOrderFragment.class.getName())).refreshSelectedItems();
                }
            }
        });

        listView = V.f(view, R.id.lv_select_items);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (listView.isItemChecked(position)) {
                    selected.put((long) position, items.get(position));
                } else {
                    selected.remove((long) position);
                }
                map.put("selmap", selected);
            }
        });

        OldMenBean people = new OldMenBean();
        Object peopId = map.get("peopId");
        if (peopId != null) {
            people.setId((Long) peopId);
        }
        Object nurseOrderId = map.get("nurseOrderId");
        if (nurseOrderId != null) {
            people.setOrder_id((Long) nurseOrderId);
        }
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getlongcareitemlist", "encodeInfo", people, new ResultCallback() {
            @Override
            public void processMessage(String s) {
                items = JsonUtils.jsonToList(s, new TypeToken<List<LongCareItemTreeNode>>() {
                }.getType());
                List<String> names = new ArrayList<>();
                for (LongCareItemTreeNode item : items) {
                    names.add(item.getItem_name());
                }
                listView.setAdapter(new ArrayAdapter<>(getOwner(), android.R.layout.simple_list_item_multiple_choice, names));
                for (Long position : selected.keySet()) {
                    if (position < items.size()) {
                        listView.setItemChecked(position.intValue(), true);
                    }
                }
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast("获取服务项目失败,请稍候重试~");
            }
        });
        return view;
    }

    @Override
    public String getRealName() {
        return "SelectItems";
    }
}
