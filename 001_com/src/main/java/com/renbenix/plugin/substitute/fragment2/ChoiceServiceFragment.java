/*
 * Lists service-package orders fetched with the host command
 * "/app/user/getServicePackageOrderList", filtered by an optional "ppid" from the host's global
 * map and an optional product name. Tapped rows are highlighted. On confirm, the highlighted rows
 * are appended to the "SelService" list in the global map and the screen goes back, reloading
 * ServiceStaffFragment if navigation lands there. The row binding, tap handlers and network
 * callback share the services and selectedServices lists. onShow builds a fresh adapter and
 * reloads before the search button is wired.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.OrderServicePackageInfo;
import com.renbenix.plugin.substitute.entity.OrderServicePackageReq;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChoiceServiceFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchInput;
    private ImageView searchButton;
    private ListView serviceListView;
    private TextView titleView;
    private ImageView backButton;
    private Button confirmButton;
    BaseListAdapter<OrderServicePackageInfo> serviceAdapter;
    /**
     * Grows by one entry per row tap and is not cleared anywhere in this class. Its picks
     * therefore persist across searches and repeated onShow calls for as long as the fragment
     * instance lives.
     */
    List<OrderServicePackageInfo> selectedServices = new ArrayList<>();
    List<OrderServicePackageInfo> services = new ArrayList<>();
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choice_service, container, false);
        searchInput =(EditText) V.f(rootView,R.id.et_search);
        searchButton =(ImageView) V.f(rootView,R.id.btn_search);
        serviceListView =(ListView) V.f(rootView,R.id.my_list_view);
        titleView =(TextView) V.f(rootView,R.id.tv_title);
        backButton =(ImageView) V.f(rootView,R.id.iv_back);
        confirmButton =(Button) V.f(rootView,R.id.btn_ok);
        titleView.setText("选择服务");
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        serviceAdapter=new BaseListAdapter(getOwner(),services,R.layout.item_choice_service) {
            @Override
            public void convert(ViewHolder holder, Object object) {
                bindView(holder,(OrderServicePackageInfo) object);
            }
            public void bindView(ViewHolder holder, final OrderServicePackageInfo service) {
                LinearLayout layout=(LinearLayout)holder.findViewById(R.id.ll_layout);
                boolean flag=false;

                // The whole selection is scanned for each row, so a row is highlighted when any
                // selected item has the same id, including items picked before a search replaced
                // the list.
                for (OrderServicePackageInfo item:selectedServices){

                    if(service.getId()==item.getId())
                        flag=true;
                }
                if(flag){
                    layout.setBackground(ChoiceServiceFragment.this.getResources().getDrawable(R.drawable.border_index7));
                }else{
                    layout.setBackgroundColor(ChoiceServiceFragment.this.getResources().getColor(R.color.white));
                }
                TextView name= (TextView) holder.findViewById(R.id.name);
                TextView des= (TextView) holder.findViewById(R.id.des);
                TextView tv_no= (TextView) holder.findViewById(R.id.tv_no);
                name.setText(service.getProduct_name());
                des.setText("所属套餐:"+service.getService_package_name());
                tv_no.setText("编号:"+service.getOrder_no());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no removal path here; once tapped, a row stays highlighted.
                        selectedServices.add(service);
                        serviceAdapter.notifyDataSetChanged();
                    }
                });

            }
        };
        serviceListView.setAdapter(serviceAdapter);


        // The unfiltered list is loaded each time the screen is shown; an empty name leaves
        // product_name unset in the request.
        loadServices("");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchInput.getText().toString().equals("")){
                    loadServices("");
                }else {
                    loadServices(searchInput.getText().toString());
                }

                toggleKeyboard(searchButton);
            }
        });
    }
    public void loadServices(String name){
        ResultCallback resultCallback=new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Type requestType = new TypeToken<ArrayList<OrderServicePackageInfo>>() {}.getType();

                Log.e("sub","s="+s);
                Gson gson = new Gson();
                services.clear();
                // The clear above empties the list the adapter currently holds before services is
                // replaced by the parsed result. Gson yields null for an empty body, and the next
                // check turns that into an empty list.
                services= gson.fromJson(s,requestType);
                if(services==null){
                    services=new ArrayList<>();
                }
                serviceAdapter.setData(services);
                serviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                // A failed request only logs the code, and the list keeps its previous rows.
                L.e("error i=" + i);
            }
        };
        OrderServicePackageReq orderServicePackageInfoReq=new OrderServicePackageReq();
        // If present, the "ppid" entry must be a Long, or the cast below throws
        // ClassCastException; a missing entry leaves ppl_id unset in the request.
        Object ppid= HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("ppid");
        if(ppid!=null){
            orderServicePackageInfoReq.setPpl_id((Long)ppid);
        }
        if(!name.equals("")){
            orderServicePackageInfoReq.setProduct_name(name);
        }
        orderServicePackageInfoReq.setPageSize(0);
        HostInterfaceManager.getHostNetItf().c2s_cmd( "/app/user/getServicePackageOrderList", "servicePackageInfo",orderServicePackageInfoReq, resultCallback);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                Object oSelServices = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelService");

                List<OrderServicePackageInfo> selServices=new ArrayList<>();
                if (oSelServices != null) {
                    selServices.addAll((ArrayList<OrderServicePackageInfo>)oSelServices);

                }
                // All picks from this visit are appended after the earlier ones; for example, a
                // stored [A] with picks [B, C] becomes [A, B, C].
                selServices.addAll(selectedServices);
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService",selServices);

                FragmentSwitcher.getInstance().chgFragment("back");

                // The map is written before navigating back. So when ServiceStaffFragment is now
                // current, its loadSelectedItems runs after the merged list is stored.
                if (FragmentSwitcher.getInstance().currentTag != null && FragmentSwitcher.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())){
                    ServiceStaffFragment fragment =(ServiceStaffFragment) FragmentSwitcher.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName());
                    fragment.loadSelectedItems();
                }
                break;
            case R.id.iv_back:
                FragmentSwitcher.getInstance().chgFragment("back");
                break;
        }
    }

    @Override
    public String getRealName() {
        return "ChoiceService";
    }

    /**
     * showSoftInput with SHOW_FORCED is followed at once by hideSoftInputFromWindow on the view's
     * window token. Because the hide request comes last, a search ends with the keyboard being
     * asked to close.
     */
    private void toggleKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
