/*
 * Runs the work-order execution screen, which gathers choices made on other fragments and submits
 * them as one payment request. Those choices live in the host's global map under "selmap" (service
 * items), "selperson" (care worker) and "seltime" (weekly times), next to "nurseOrderId" and
 * "peopId". refreshSelectedItems and refreshCareWorker read the map back into the labels, and
 * refreshCardState asks the server whether the person has an NFC card. The pay button builds a
 * PayOrderInfo from the map and the uploaded photos and posts it to "/app/user/nfcpay". On success
 * it navigates back and tells the order list page to refresh. The photo grid is backed by
 * imageList, whose trailing null acts as the add-photo slot.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renbenix.plugin.substitute.avatar.AvatarPicker;
import com.renbenix.plugin.substitute.common.NFCCardInfo;
import com.renbenix.plugin.substitute.common.PayOrderInfo;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.entity.CareWorkerInfo;
import com.renbenix.plugin.substitute.entity.LongCareItemTreeNode;
import com.renbenix.plugin.substitute.entity.LongCarePlan;
import com.renbenix.plugin.substitute.entity.PeopleCard;
import com.renbenix.plugin.substitute.entity.SelTimeBean;
import com.renbenix.plugin.substitute.entity.UploadGoodsBean;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.view.MyGridView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工单执行主界面
 *
 */
public class SpecialOrderFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout serviceItemLayout;  // 选择服务项
    private LinearLayout staffLayout;      // 选择服务人员
    private View divider;
    private TextView selectedServiceText;
    private TextView selectedCountText;
    private TextView selectedStaffText;
    private TextView noCardText;
    private TextView cardNumText;
    private Button payButton;
    /**
     * Replaced by the "selmap" object from the global map in the pay handler and in
     * refreshSelectedItems, so it then points at whatever map the selection page stored.
     */
    Map<Long, LongCareItemTreeNode> selectedItems = new HashMap<Long, LongCareItemTreeNode>();
    private TextView titleText;
    private ImageView backImage;
    private LinearLayout timeLayout;
    /**
     * Filled from the global map's "selperson" entry; its id is sent as the staff id and its name
     * is shown in the staff label.
     */
    CareWorkerInfo careWorker;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_execute_special_order, container, false);
        serviceItemLayout = (LinearLayout) V.f(view, R.id.ll_fwxm);
        staffLayout = (LinearLayout) V.f(view, R.id.ll_fwry);
        divider = V.f(view, R.id.line2);
        selectedServiceText = (TextView) V.f(view, R.id.sel_fw);
        staffLayout = (LinearLayout) V.f(view, R.id.ll_fwry);
        noCardText = (TextView) V.f(view, R.id.tv_no_card);
        cardNumText = (TextView) V.f(view, R.id.tv_card_num);
        payButton = (Button) V.f(view,R.id.btn_pay);
        selectedCountText = (TextView) V.f(view,R.id.tv_sel_num);
        selectedStaffText = (TextView) V.f(view,R.id.tv_sel_sname);
        titleText = (TextView) V.f(view,R.id.tv_title);
        backImage = (ImageView) V.f(view,R.id.iv_back);
        timeLayout = (LinearLayout) V.f(view,R.id.ll_fwtime);

        // Column width is (screen width minus three 2dp gaps) divided by 3; e.g. 1080px at density
        // 3 gives 2dp = 6px, so (1080 - 18) / 3 = 354px.
        columnWidth = (int) ((getOwner().getWindowManager().getDefaultDisplay().getWidth() - dipToPx(getOwner(), 2) * 3) / 3);
        goodsGrid = (MyGridView) V.f(view, R.id.my_goods_GV);
        goodsAdapter = new GoodsAdapter();
        goodsGrid.setAdapter(goodsAdapter);
        // The null entry is the add-photo slot; getView draws null as the add button, and
        // onImageUploaded expects it to be the last element.
        imageList.add(null);
        goodsAdapter.notifyDataSetChanged();
        // The card lookup runs once when the view is built, and only if "peopId" is in the global
        // map.
        refreshCardState();
        serviceItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(SelectFragment.class.getName());
            }
        });

        staffLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(ChoiceStaffFragment.class.getName());
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });
        titleText.setText("工单执行");

        // Underlines the no-card text, which opens AddCardFragment when tapped.
        noCardText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        noCardText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(AddCardFragment.class.getName());
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOrderInfo info = new PayOrderInfo();
                // The order id is optional; without "nurseOrderId" the info is sent without
                // setOrderID having been called, and a stored value must be a Long for the cast.
                Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
                if (object != null){
                    info.setOrderID((Long)object);
                }
                info.setIsChanged(PayOrderInfo.IS_CHANGED_NO);
                // Service items are the only required choice: without "selmap" nothing is sent and
                // the else branch prompts for them, while staff, times and photos may be missing.
                Object object2 = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selmap");
                if (object2 != null){
                    selectedItems = (Map<Long, LongCareItemTreeNode>)object2;
                    List<LongCareItemTreeNode> list = new ArrayList<LongCareItemTreeNode>();
                    // The item list follows the iteration order of the map stored under "selmap".
                    for (Map.Entry<Long, LongCareItemTreeNode> entry : selectedItems.entrySet()) {
                        list.add(entry.getValue());
                    }
                    info.setItemList(list);
                    Object object3 = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selperson");
                    if (object3 != null){
                        careWorker = (CareWorkerInfo)object3;
                        info.setStaffId(careWorker.getId());
                    }

                    Object object4 = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("seltime");
                    if (object4 != null) {
                        // The stored value must be a list of SelTimeBean; a null or empty list
                        // leaves the plan unset.
                        List<SelTimeBean> beanList = (ArrayList<SelTimeBean>)object4;
                        if (beanList != null && beanList.size() > 0){

                            LongCarePlan plan = new LongCarePlan();

                            // Week values 1 to 7 pick lcp_time_1 to lcp_time_7 as "start-end";
                            // e.g. weeks 3, start "08:00", end "10:00" sets lcp_time_3 to
                            // "08:00-10:00". Other values are ignored, and a later bean for the
                            // same week overwrites an earlier one.
                            for (int i = 0; i < beanList.size(); i++) {
                                SelTimeBean bean = beanList.get(i);
                                switch (bean.getWeeks()) {
                                    case 1:
                                        plan.setLcp_time_1(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    case 2:
                                        plan.setLcp_time_2(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    case 3:
                                        plan.setLcp_time_3(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    case 4:
                                        plan.setLcp_time_4(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    case 5:
                                        plan.setLcp_time_5(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    case 6:
                                        plan.setLcp_time_6(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    case 7:
                                        plan.setLcp_time_7(bean.getStartTime()+"-"+bean.getEndTime());
                                        break;
                                    default:
                                        break;
                                }
                            }
                            info.setLongCarePlan(plan);
                        }
                    }
                    String imgPaths = "";
                    for (int i = 0; i < imageList.size(); i++) {
                        UploadGoodsBean bean = imageList.get(i);
                        if (bean!=null&&bean.getUrl()!=null&&!bean.getUrl().equals("")){
                            if (i == 0){
                                imgPaths = imgPaths + bean.getUrl().replace("http://"+ HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip(),"");
                            }else{
                                imgPaths = imgPaths + ","+bean.getUrl().replace("http://"+ HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip(),"");
                            }
                        }
                    }
                    // When there are no photos, order_images_file is left unset rather than sent
                    // as an empty string.
                    if (!imgPaths.equals("")){
                        info.setOrder_images_file(imgPaths);
                    }

                    // The loading dialog is dismissed in both the success and the error callback.
                    LoadingDialog.show("");
                    HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpay", "payInfo", info, new ResultCallback() {
                        @Override
                        public void processMessage(String result) {
                            LoadingDialog.dismiss();
                            // Clears "seltime" after a successful payment so the next order starts
                            // with no times; "selmap" is cleared separately in onDestroy.
                            HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("seltime");
                            FragmentSwitcher.getInstance().chgFragment("back");
                            // The first back leaves this page. If OrderDetailFragment is then
                            // current, a second back is made, and whichever list page ends up
                            // current is refreshed: WorkOrderFragment switches to tab 3, and
                            // ServiceStaffFragment shows its order list.
                            if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(OrderDetailFragment.class.getName())){
                                FragmentSwitcher.getInstance().chgFragment("back");
                            }
                            if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(WorkOrderFragment.class.getName())){
                                WorkOrderFragment fragment = (WorkOrderFragment) FragmentSwitcher.getInstance().getFragmentByTag(WorkOrderFragment.class.getName());
                                fragment.selectTab(3);
                            }
                            if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())){
                                ServiceStaffFragment fragment = (ServiceStaffFragment) FragmentSwitcher.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
                                fragment.showOrderListAfterPay();
                            }
                            Toast.makeText(getOwner(),StringResolver.getString(R.string.nfc_tip4),Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(int errorCode) {
                            // The toast text says that completing the work order failed.
                            HostInterfaceManager.getHostApplicationItf().toast("工单完成失败~");
                            LoadingDialog.dismiss();
                        }
                    });
                }else{
                    HostInterfaceManager.getHostApplicationItf().toast("请您选择服务项目~");
                }
            }
        });

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment(TimeSelectFragment.class.getName());
            }
        });
        return view;
    }

    /**
     * Adds 0.5 before the int cast so positive values round to the nearest pixel; e.g. 2dp at
     * density 2.75 gives 5.5 + 0.5 = 6px.
     */
    public static int dipToPx(Context ctx, float dipValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void refreshCardState() {
        // Without "peopId" no request is made, and the card views keep their layout defaults.
        Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
        if (object != null) {
            NFCCardInfo info = new NFCCardInfo();
            info.setPeople_id((Long) object);
            HostInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getPeopleCard", "cardInfo", info, new ResultCallback() {
                @Override
                public void processMessage(String result) {
                    PeopleCard peopleCard = new Gson().fromJson(result, PeopleCard.class);
                    // A missing card, a null card number or an empty card number all show the
                    // no-card link; otherwise the number is shown after the "已开卡,卡号:" prefix.
                    if (peopleCard.getPpl_nfccard() == null || peopleCard.getPpl_nfccard().getNfc_card_number() == null || peopleCard.getPpl_nfccard().getNfc_card_number().equals("")) {
                        noCardText.setVisibility(View.VISIBLE);
                        cardNumText.setVisibility(View.GONE);
                    } else {
                        noCardText.setVisibility(View.GONE);
                        cardNumText.setVisibility(View.VISIBLE);
                        cardNumText.setText("已开卡,卡号:" + peopleCard.getPpl_nfccard().getNfc_card_number());
                    }
                }

                @Override
                public void onError(int errorCode) {
                    // Any error shows the no-card link; error code 111 also shows the no_found_nfc
                    // toast.
                    noCardText.setVisibility(View.VISIBLE);
                    cardNumText.setVisibility(View.GONE);
                    if (errorCode == 111) {
                        HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_found_nfc));
                    }
                }
            });
        }
    }

    @Override
    public String getRealName() {
        return "ExecuteSpecialOrder";
    }

    /**
     * No view ids are handled here; every clickable view gets its own listener in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Public refresh that redraws the service-item summary from "selmap". Two items named "A" and
     * "B" give "已选择" followed by a red 2 and "项", with "A,B" shown below. A null or empty map
     * shows the prompt text and hides the divider and the names.
     */
    public void refreshSelectedItems() {
        Object object = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selmap");
        if (object != null) {
            selectedItems = (Map<Long, LongCareItemTreeNode>) object;
        }

        if (selectedItems != null && selectedItems.size() > 0) {
            String text = "已选择<font color='#FF0000'>" + selectedItems.size() + "</font>项";
            selectedCountText.setText(Html.fromHtml(text));
            divider.setVisibility(View.VISIBLE);
            selectedServiceText.setVisibility(View.VISIBLE);
            String serviceItem = "";
            for (Map.Entry<Long, LongCareItemTreeNode> entry : selectedItems.entrySet()) {
                // The first name goes in without a comma, and each later name is prefixed by one.
                if (serviceItem.equals("")){
                    serviceItem = serviceItem + entry.getValue().getItem_name();
                }else{
                    serviceItem = serviceItem +","+entry.getValue().getItem_name();
                }
            }
            selectedServiceText.setText(serviceItem);
        } else {
            selectedCountText.setText("请选择服务项目");
            divider.setVisibility(View.GONE);
            selectedServiceText.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the staff label only when "selperson" is present; otherwise the earlier name stays.
     */
    public void refreshCareWorker() {
        Object object3 = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("selperson");
        if (object3 != null){
            careWorker = (CareWorkerInfo)object3;
            selectedStaffText.setText(careWorker.getPpl_name());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes "selmap" when the fragment is destroyed, so a later visit starts with no service
        // items.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
    }


    //**************上传工单照片
    private MyGridView goodsGrid;
    /**
     * Holds uploaded photo beans followed by one trailing null, which is the add-photo slot.
     */
    private List<UploadGoodsBean> imageList = new ArrayList<UploadGoodsBean>();
    private int columnWidth;
    GoodsAdapter goodsAdapter;
    /**
     * Created when the add slot is tapped; onActivityResult passes pick results to it.
     */
    private AvatarPicker imagePicker;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onPickResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes off the trailing null, appends the full URL, then puts the null back at the end; e.g.
     * [null] becomes [photo, null]. The list must be non-empty, which the trailing null ensures.
     */
    public void onImageUploaded(String uri) {
        imageList.remove(imageList.size() - 1);
        imageList.add(new UploadGoodsBean("http://"+ HostInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+uri,true));
        imageList.add(null);
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Positions are indices into imageList; getItem returns null, so callers must read imageList
     * directly.
     */
    class GoodsAdapter extends BaseAdapter implements ListAdapter {
        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new item view is inflated on every call, so the holder fields are looked up again
            // below.
            convertView = LayoutInflater.from(getOwner()).inflate(R.layout.activity_addstory_img_item, null);
            ViewHolder holder;
            if (convertView != null) {
                holder = new ViewHolder();
                convertView = LayoutInflater
                        .from(getOwner()).inflate(
                                R.layout.activity_addstory_img_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.image = (ImageView) convertView.findViewById(R.id.add_IB);

            WindowManager wm = (WindowManager) getOwner()
                    .getSystemService(Context.WINDOW_SERVICE);
            // Each image is a square a quarter of the screen width; e.g. a width of 1080px gives
            // 270px.
            int padding = wm.getDefaultDisplay().getWidth() / 4;
            // 图片宽高设为屏幕宽度的四分之一
            ViewGroup.LayoutParams linearParams = holder.image.getLayoutParams();
            linearParams.height = padding;
            linearParams.width = padding;
            holder.image.setLayoutParams(linearParams);

            holder.deleteButton = (ImageView)convertView.findViewById(R.id.delete_IV);

            //设置单独图片的显示宽高
            convertView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));

            // A null entry draws the add-photo button with no delete icon, so the trailing slot
            // can never be deleted.
            if (imageList.get(position) == null) {
                holder.deleteButton.setVisibility(View.GONE);
                //若果=null 则显示添加图片按钮
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imagePicker = new com.renbenix.plugin.substitute.avatar.AvatarPicker(getOwner());
                        imagePicker.showChooser();
                    }
                });
            } else {
                // Loads the photo URL with Picasso and shows the add-picture drawable if loading
                // fails.
                com.squareup.picasso.Picasso.with(getOwner())
                        .load(imageList.get(position)
                                .getUrl())
                        .error(R.drawable.iv_add_the_pic).into(holder.image);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the first entry equal to this position's bean, then redraws; the
                        // trailing null stays last.
                        imageList.remove(imageList.get(position));
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
                // Tapping an existing photo does nothing.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}
                });
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ImageView deleteButton;
        }
    }
}
