/*
 * Shows the user's medication reminders fetched from the host's network interface and lets the
 * user switch those reminders off. initView builds a bold header row and a list adapter over the
 * shared medications list, then sends "/app/user/getMedication". Its callback caches the raw JSON
 * under "medication_remind", rebuilds the list and toggles the list, header and "no remind" button
 * together. onClick drives a confirm overlay: confirming sends "/app/user/closeMedication", and a
 * success reply clears the cache and hides the list views.
 */
package com.renbenix.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.MedicationBean;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MedicationFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView backView;
    private LinearLayout emptyView;
    private ListView listView;
    private TextView noRemindView;
    private FrameLayout selectLayout;
    private Button confirmButton;
    private Button cancelButton;
    private LinearLayout remindTitleLayout;
    /**
     * The adapter is built over this list and every server reply refills it in place. The field
     * outlives the view, so a recreated view may still hold the previous fetch.
     */
    private List<MedicationBean> medications = new ArrayList<>();
    private BaseListAdapter<MedicationBean> adapter;
    /**
     * Turns each element of the reply array into a MedicationBean.
     */
    com.google.gson.Gson gson = new com.google.gson.Gson();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_medication, container, false);
        backView = (ImageView) rootView.findViewById(R.id.iv_back);
        emptyView = (LinearLayout) rootView.findViewById(R.id.lv_nomedication);
        backView.setOnClickListener(this);
        TextView take_back = V.f(rootView, R.id.tv_back);
        final View.OnClickListener backClickLsn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        };
        take_back.setOnClickListener(backClickLsn);
        listView = V.f(rootView, R.id.my_list_view);
        noRemindView = V.f(rootView, R.id.btn_no_remind);
        selectLayout = V.f(rootView, R.id.sel_layout);
        confirmButton = V.f(rootView, R.id.btn_confrim);
        cancelButton = V.f(rootView, R.id.btn_cancel);
        remindTitleLayout = V.f(rootView, R.id.ll_remind_title);
        // A header row is inflated from the same layout as the list rows, so its columns line up
        // with the data columns below it.
        View viewItem = LayoutInflater.from(getOwner()).inflate(R.layout.item_medication, null);
        TextView nameT = (TextView) viewItem.findViewById(R.id.name);
        TextView doseT = (TextView) viewItem.findViewById(R.id.dose);
        TextView timeOneT = (TextView) viewItem.findViewById(R.id.one);
        TextView timeTwoT = (TextView) viewItem.findViewById(R.id.two);
        TextView timeThreeT = (TextView) viewItem.findViewById(R.id.three);
        TextView timeFourT = (TextView) viewItem.findViewById(R.id.four);
        TextView noteT = (TextView) viewItem.findViewById(R.id.note);
        // Bold text marks the header. bindMedication clears bold on each row, so recycled list
        // rows never carry it.
        nameT.getPaint().setFakeBoldText(true);
        doseT.getPaint().setFakeBoldText(true);
        timeOneT.getPaint().setFakeBoldText(true);
        timeTwoT.getPaint().setFakeBoldText(true);
        timeThreeT.getPaint().setFakeBoldText(true);
        timeFourT.getPaint().setFakeBoldText(true);
        noteT.getPaint().setFakeBoldText(true);
        // The header is added to a LinearLayout, so its params must be LinearLayout params; it
        // fills the width and wraps its height.
        viewItem.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        remindTitleLayout.addView(viewItem);
        // convert is called for each visible row and hands off to bindMedication, which fills the
        // name, dose, up to four time slots and the note.
        adapter = new BaseListAdapter<MedicationBean>(getOwner(), medications, R.layout.item_medication) {
            @Override
            public void convert(ViewHolder viewHolder, MedicationBean medicationBean) {
                bindMedication(viewHolder, medicationBean);
            }

            // 给item赋值
            public void bindMedication(ViewHolder holder, MedicationBean item) {
                TextView nameT = holder.getView(R.id.name);
                TextView doseT = holder.getView(R.id.dose);
                TextView timeOneT = holder.getView(R.id.one);
                TextView timeTwoT = holder.getView(R.id.two);
                TextView timeThreeT = holder.getView(R.id.three);
                TextView timeFourT = holder.getView(R.id.four);
                TextView noteT = holder.getView(R.id.note);

                // Row views come from the item layout, which the header also uses, so bold is
                // switched off explicitly each time a row is bound.
                nameT.getPaint().setFakeBoldText(false);
                doseT.getPaint().setFakeBoldText(false);
                timeOneT.getPaint().setFakeBoldText(false);
                timeTwoT.getPaint().setFakeBoldText(false);
                timeThreeT.getPaint().setFakeBoldText(false);
                timeFourT.getPaint().setFakeBoldText(false);
                noteT.getPaint().setFakeBoldText(false);

                nameT.setText(item.getName());
                doseT.setText(item.getDose());
                // Each slot is filled on its own, and a missing index or a null times array only
                // blanks that slot. For example, with two times, slots one and two get text and
                // slots three and four are set to "".
                try {
                    timeOneT.setText(item.getMedicationTimes()[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    timeOneT.setText("");
                }
                try {
                    timeTwoT.setText(item.getMedicationTimes()[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    timeTwoT.setText("");
                }
                try {
                    timeThreeT.setText(item.getMedicationTimes()[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                    timeThreeT.setText("");
                }
                try {
                    timeFourT.setText(item.getMedicationTimes()[3]);
                } catch (Exception e) {
                    e.printStackTrace();
                    timeFourT.setText("");
                }
                noteT.setText(item.getNote());
            }
        };
        // The empty view is shown by the ListView whenever the adapter has no items.
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // The header, the list and the "no remind" button are shown or hidden together, depending
        // on whether any medication is loaded.
        if (medications.size() > 0) {
            noRemindView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            remindTitleLayout.setVisibility(View.VISIBLE);
        } else {
            noRemindView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            remindTitleLayout.setVisibility(View.GONE);
        }
        // Handles the getMedication reply, which is expected to be a JSON array of medication
        // objects.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void processMessage(String json) {
                // Replies can arrive after the fragment has finished, and its views must not be
                // touched then.
                if (!MedicationFragment.this.isFinished()) {
                    try {
                        // The raw reply is cached before it is parsed, so the cache holds the
                        // string even when parsing later fails.
                        PreferenceUtil.getInstance().setString("medication_remind", json);
                        // The list is cleared first. If a JSONException is thrown at element k,
                        // elements 0 to k-1 stay in the list and are still shown.
                        medications.clear();
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            medications.add(gson.fromJson(jsonArray.getJSONObject(i).toString(), MedicationBean.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (medications.size() > 0) {
                        noRemindView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        remindTitleLayout.setVisibility(View.VISIBLE);
                    } else {
                        noRemindView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        remindTitleLayout.setVisibility(View.GONE);
                    }
                    // The list object is passed back to the adapter, and then a notify redraws the
                    // rows.
                    adapter.setData(medications);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int i) {
                // On error the loading dialog is dismissed, and the list and its visibility stay
                // as they were.
                LoadingDialog.dismiss();
            }
        };
        // The request is sent while the view is built, so each initView call fetches again.
        HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, callback);
        noRemindView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
            case R.id.btn_no_remind:
                // The "no remind" button only opens the confirm overlay; nothing is sent until the
                // user confirms.
                selectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_confrim:
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void processMessage(String json) {
                        if (!MedicationFragment.this.isFinished()) {
                            // On success the cached reminders are cleared and the list views are
                            // hidden. The adapter's data is not changed here.
                            PreferenceUtil.getInstance().setString("medication_remind", "");
                            noRemindView.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            remindTitleLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(int i) {
                        LoadingDialog.dismiss();
                    }
                };
                // The overlay is hidden right after sending, without waiting for the reply.
                HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/closeMedication", null, null, callback);
                selectLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel:
                selectLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public String getRealName() {
        return "SubMedication";
    }

}
