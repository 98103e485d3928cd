/*
 * Lets the user choose another care worker for a nursing order and sends the reassignment. On
 * creation it asks the server for the available staff, sending the "peopId" entry of the host's
 * global map and the signed-in user's sub category. The parsed CareWorkerListBean is kept as the
 * full list, while staffList holds what the adapter shows. A search action either reloads the full
 * list from the server or filters the kept list by name locally. Tapping a row opens a detail
 * panel whose OK button sends the redispatch request with "nurseOrderId" from the same global map,
 * then steps back through the fragment stack.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.CareWorkerInfo;
import com.renbenix.plugin.substitute.entity.CareWorkerListBean;
import com.renbenix.plugin.substitute.entity.OldMenBean;
import com.renbenix.plugin.substitute.entity.OrderInfo;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.view.CircleImageView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

public class ReviseWorkOrderFragment extends BaseFragment implements View.OnClickListener {

    private FrameLayout searchBackground;
    private EditText searchInput;
    private TextView hintText;
    /**
     * Holds the trimmed, upper-cased search text as it was just before each edit.
     */
    String keyword = "";

    private TextView titleText;
    private ImageView backButton;

    private LinearLayout detailLayout;
    private TextView nameText;
    private TextView levelText;
    private TextView infoText;
    private ImageView photoView;

    private TextView cancelButton;
    private TextView okButton;
    private ListView listView;

    /**
     * The adapter is given staffList itself; each refresh clears and refills that list and then
     * calls setData and notifyDataSetChanged.
     */
    private BaseListAdapter<CareWorkerInfo> staffAdapter;
    private List<CareWorkerInfo> staffList = new ArrayList<CareWorkerInfo>();
    /**
     * Last full reply from the staff list request. filterStaff always reads from it, so a search
     * never narrows an already filtered list.
     */
    private CareWorkerListBean workerListBean;

    @Override
    protected View initView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sel_sperson, container, false);

        searchInput = (EditText) view.findViewById(R.id.input_search_query);
        searchBackground = (FrameLayout) view.findViewById(R.id.chang_bg);
        hintText = (TextView) view.findViewById(R.id.hint_txt);

        titleText = (TextView) V.f(view, R.id.tv_title);
        backButton = (ImageView) V.f(view, R.id.iv_back);
        detailLayout = (LinearLayout) V.f(view, R.id.ll_info_detail);
        nameText = (TextView) V.f(view, R.id.tv_name);
        levelText = (TextView) V.f(view, R.id.tv_level);
        infoText = (TextView) V.f(view, R.id.tv_info);
        cancelButton = (TextView) V.f(view, R.id.btn_cancel);
        okButton = (TextView) V.f(view, R.id.btn_ok);

        listView = (ListView) V.f(view, R.id.my_list_view);
        photoView = (ImageView) V.f(view, R.id.tv_pic);


        titleText.setText("改派工单");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Runs before each edit, so keyword holds the text as it was before the change,
                // not after.
                keyword = searchInput.getText().toString().trim().toUpperCase();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field shows the placeholder background and the hint. Any text, even
                    // a single space, switches to the input background and hides the hint.
                    if (s.toString().equals("")) {
                        searchBackground.setBackgroundResource(R.drawable.search_puin);
                        hintText.setVisibility(View.VISIBLE);
                    } else {
                        searchBackground.setBackgroundResource(R.drawable.shuru);
                        hintText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchInput.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the search key is handled here. Returning false in both branches
                        // leaves the key to the default editor handling as well.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            // An empty search reloads the list from the server and, unlike the
                            // first load in initView, also sends "nurseOrderId" as the order id.
                            // Non-empty text filters locally instead.
                            if (searchInput.getText().toString().equals("")) {
                                OldMenBean peopleInfo = new OldMenBean();
                                Object peopId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                                if (peopId != null) {
                                    // The global map values for "peopId" and "nurseOrderId" must
                                    // be Long, or the cast throws ClassCastException.
                                    peopleInfo.setId((Long) peopId);
                                }

                                Object nurseOrderId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                                if (nurseOrderId != null) {
                                    peopleInfo.setOrder_id((Long) nurseOrderId);
                                }
                                peopleInfo.setPpl_type_sub(HostInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
                                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo", peopleInfo, new ResultCallback() {
                                    @Override
                                    public void processMessage(String jsonResponse) {
                                        Log.e("sub", "oldMenBean=" + jsonResponse);
                                        com.google.gson.Gson gsonParser = new com.google.gson.Gson();
                                        // Gson maps the JSON into CareWorkerListBean. The reply
                                        // replaces both the kept full list and the shown list.
                                        workerListBean = gsonParser.fromJson(jsonResponse, CareWorkerListBean.class);
                                        staffList.clear();
                                        staffList.addAll(workerListBean.getStaffList());

                                        staffAdapter.setData(staffList);
                                        staffAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(int i) {
                                        HostInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
                                    }
                                });
                            } else {
                                filterStaff(searchInput.getText().toString());
                            }
                            InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                            return false;
                        }
                        return false;
                    }
                });

        staffAdapter = new BaseListAdapter<CareWorkerInfo>(getOwner(), staffList, R.layout.item_carework) {
            @Override
            public void convert(ViewHolder holder, CareWorkerInfo item) {
                bind(holder, item);
            }

            public void bind(ViewHolder holderHelp, CareWorkerInfo item) {
                holderHelp.setText(R.id.tv_friend_name, item.getPpl_name());
                CircleImageView circleImageView = (CircleImageView) holderHelp.getView(R.id.civ_newfriend_photo);
                circleImageView.setImageResource(R.drawable.pic_default_photo);
                if (item.getPpl_photo() != null && !item.getPpl_photo().equals("")) {
                    String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + item.getPpl_photo();
                    com.squareup.picasso.Picasso.with(ReviseWorkOrderFragment.this.getOwner()).load(url).error(R.drawable.pic_default_photo).into(circleImageView);
                }
            }
        };
        listView.setAdapter(staffAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // selected is final so the OK and Cancel listeners set below can use it. Each row
                // tap replaces both listeners, so OK always acts on the most recently tapped
                // worker.
                final CareWorkerInfo selected = (CareWorkerInfo) parent.getItemAtPosition(position);
                detailLayout.setVisibility(View.VISIBLE);
                nameText.setText(selected.getPpl_name());
                // The skill level is shown with the 级 suffix, e.g. level 3 becomes "3级".
                levelText.setText(selected.getStaff_skill_level() + "级");
                infoText.setText(selected.getPpl_note());
                photoView.setImageResource(R.drawable.pic_default_photo);
                if (selected.getPpl_photo() != null && !selected.getPpl_photo().equals("")) {
                    String url = "http://" + HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + selected.getPpl_photo();
                    com.squareup.picasso.Picasso.with(ReviseWorkOrderFragment.this.getOwner()).load(url).error(R.drawable.pic_default_photo).into(photoView);
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        detailLayout.setVisibility(View.GONE);
                    }
                });
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderInfo orderInfo = new OrderInfo();
                        Object nurseOrderId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                        if (nurseOrderId != null) {
                            // The order id is sent as the decimal string of the Long, e.g. 1024L
                            // becomes "1024". With no "nurseOrderId" entry it is left unset.
                            orderInfo.setOrder_id(String.valueOf(((Long) nurseOrderId).longValue()));
                        }
                        orderInfo.setStaffId(selected.getId());
                        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/redispatchorder", "encodeInfo", orderInfo, new ResultCallback() {
                            @Override
                            public void processMessage(String jsonResponse) {
                                detailLayout.setVisibility(View.GONE);
                                // Stores the chosen worker under "selperson" in the global map,
                                // where any screen with access to that map can read it.
                                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("selperson", selected);
                                // The first back leaves this screen. If that lands on
                                // OrderDetailFragment a second back is taken, and if
                                // ServiceStaffFragment is then showing, its tabs are reset to the
                                // first one.
                                FragmentSwitcher.getInstance().chgFragment("back");
                                if (FragmentSwitcher.getInstance().currentTag != null
                                        && FragmentSwitcher.getInstance().currentTag.equals(OrderDetailFragment.class.getName())) {
                                    FragmentSwitcher.getInstance().chgFragment("back");
                                }
                                if (FragmentSwitcher.getInstance().currentTag != null
                                        && FragmentSwitcher.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
                                    // The cast requires the fragment stored under that tag to be a
                                    // ServiceStaffFragment, and it must be non-null or the next
                                    // call throws.
                                    ServiceStaffFragment temp = (ServiceStaffFragment) FragmentSwitcher.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
                                    temp.resetToFirstTab();
                                }
                            }

                            @Override
                            public void onError(int i) {
                                HostInterfaceManager.getHostApplicationItf().toast("改派失败,请稍候重试~");
                            }
                        });
                    }
                });


            }
        });

        // The first load at view creation sends only the person id and the user sub category.
        OldMenBean peopleInfo = new OldMenBean();
        Object peopId = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if (peopId != null) {
            peopleInfo.setId((Long) peopId);
        }
        peopleInfo.setPpl_type_sub(HostInterfaceManager.getHostApplicationItf().get_me().getUser_sub_category());
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getavailablestafflist", "encodeInfo", peopleInfo, new ResultCallback() {
            @Override
            public void processMessage(String jsonResponse) {
                Log.e("sub", "oldMenBean=" + jsonResponse);
                com.google.gson.Gson gsonParser = new com.google.gson.Gson();
                workerListBean = gsonParser.fromJson(jsonResponse, CareWorkerListBean.class);
                staffList.clear();
                staffList.addAll(workerListBean.getStaffList());

                staffAdapter.setData(staffList);
                staffAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                HostInterfaceManager.getHostApplicationItf().toast("获取人员列表失败,请稍候重试~");
            }
        });
        return view;
    }


    /**
     * Rebuilds staffList from the kept full list, keeping workers whose name contains searchText
     * as a case-sensitive substring; e.g. "ab" keeps "xaby" but not "AB". With no full list yet,
     * the shown list ends up empty.
     */
    private void filterStaff(String searchText) {
        try {
            staffList.clear();
            if (workerListBean != null && workerListBean.getStaffList() != null
                    && workerListBean.getStaffList().size() > 0) {
                for (CareWorkerInfo staff : workerListBean.getStaffList()) {
                    if (staff.getPpl_name().equals(searchText) || staff.getPpl_name().contains(searchText)) {
                        staffList.add(staff);
                    }
                }
            }
            staffAdapter.setData(staffList);
            staffAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getRealName() {
        return "RevisedWorkOrder";
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Hides the keyboard when the fragment stops so it does not stay open over the next screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        InputMethodManager im = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
}
