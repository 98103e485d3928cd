/*
 * Shows a grid of products fetched with the host command "/app/user/getProductList" and lets the
 * user highlight one of them. On confirm, the highlighted product is appended to the "SelGoods"
 * list in the host's global map before the screen goes back. Each onShow builds a fresh adapter
 * over goodsList and reloads with an empty name filter, and the search button reloads with the
 * typed name. The row binding, click handlers and network callback share goodsList and the single
 * selectedProduct; the callback replaces goodsList and hands it to the adapter.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.Product;
import com.renbenix.plugin.substitute.entity.ProductReq;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.yyzzt.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChoiceGoodsFragment extends BaseFragment implements View.OnClickListener {
    private EditText searchInput;
    private ImageView searchButton;
    private GridView goodsGrid;
    private TextView titleView;
    private ImageView backButton;
    private Button confirmButton;
    BaseListAdapter<Product> goodsAdapter;
    List<Product> goodsList = new ArrayList<>();
    /**
     * Holds at most one product, and tapping another row replaces it. It survives reloads and
     * searches because rows match it by id.
     */
    Product selectedProduct;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_choice_goods, container, false);
        searchInput =(EditText) V.f(rootView,R.id.et_search);
        searchButton =(ImageView) V.f(rootView,R.id.btn_search);
        goodsGrid =(GridView) V.f(rootView,R.id.my_grid_view);
        titleView =(TextView) V.f(rootView,R.id.tv_title);
        backButton =(ImageView) V.f(rootView,R.id.iv_back);
        confirmButton =(Button) V.f(rootView,R.id.btn_ok);
        titleView.setText("选择商品");
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();

        // The adapter is recreated on every onShow, so the grid starts from the current goodsList
        // and selection each time the screen is shown. loadGoods uses this field, so onShow must
        // run before a response arrives.
        goodsAdapter=new BaseListAdapter(getOwner(),goodsList,R.layout.item_choice_goods) {
            @Override
            public void convert(ViewHolder holder, Object object) {
                bindView(holder,(Product) object);
            }
            public void bindView(ViewHolder holder, final Product product) {
                LinearLayout layout=(LinearLayout)holder.findViewById(R.id.ll_layout);
                boolean flag=false;
                // Matching by id rather than by object means a product from a fresh search still
                // shows as selected when its id equals the chosen one. The null check keeps every
                // row plain before anything is picked.
                if(selectedProduct!=null && (product.getId()==selectedProduct.getId())){

                    flag=true;
                }
                if(flag){
                    layout.setBackground(ChoiceGoodsFragment.this.getResources().getDrawable(R.drawable.border_index7));
                }else{
                    layout.setBackgroundColor(ChoiceGoodsFragment.this.getResources().getColor(R.color.white));
                }

                TextView name= (TextView) holder.findViewById(R.id.name);
                TextView price= (TextView) holder.findViewById(R.id.price);
                name.setText(product.getName());
                price.setText("单价:  ￥"+product.getNowPrice());
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinding every row after the tap moves the highlight: the new row gets
                        // the border drawable and the previous one turns white again.
                        selectedProduct=product;
                        goodsAdapter.notifyDataSetChanged();
                    }
                });

            }
        };

        goodsGrid.setAdapter(goodsAdapter);


        // The unfiltered list is loaded each time the screen is shown; an empty name leaves the
        // request's name unset.
        loadGoods("");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchInput.getText().toString().equals("")){
                    loadGoods("");
                }else {
                    loadGoods(searchInput.getText().toString());
                }

                toggleKeyboard(searchButton);
            }
        });
    }
    public void loadGoods(String name){
        ResultCallback resultCallback=new ResultCallback() {
            @Override
            public void processMessage(String s) {
                Type requestType = new TypeToken<ArrayList<Product>>() {}.getType();
                L.e("s=" + s);
                Gson gson = new Gson();
                goodsList.clear();
                // The clear above empties the list the adapter currently holds, and goodsList is
                // then replaced by the parsed one. Gson yields null for an empty body, and the
                // next check turns that into an empty list, so the grid just shows nothing.
                goodsList= gson.fromJson(s,requestType);
                if(goodsList==null){
                    goodsList=new ArrayList<>();
                }
                goodsAdapter.setData(goodsList);
                goodsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                // A failed request only logs the code, and the grid keeps whatever it showed
                // before.
                L.e("error i=" + i);
            }
        };
        ProductReq productReq=new ProductReq();
        if(!name.equals("")){
            productReq.setName(name);
        }
        productReq.setPageSize(0);
        HostInterfaceManager.getHostNetItf().c2s_cmd( "/app/user/getProductList", "productInfo",productReq, resultCallback);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.btn_ok:
                // The shared value is expected to be an ArrayList<Product>. The earlier picks are
                // copied and this one, if any, is added, so each confirmation adds to the list
                // rather than replacing it.
                Object oSelGoods = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelGoods");

                List<Product> selGoods=new ArrayList<>();
                if (oSelGoods != null) {
                    // A stored value of any other list type would throw ClassCastException at this
                    // cast.
                    selGoods.addAll((ArrayList<Product>)oSelGoods);

                }
                // Confirming without a pick still stores the copied earlier list, so the key is
                // written even when nothing new is added.
                if (selectedProduct != null) {
                    selGoods.add(selectedProduct);
                }
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods",selGoods);

                FragmentSwitcher.getInstance().chgFragment("back");
                // The map is written before navigating back. So when the screen now current is
                // ServiceStaffFragment, its loadSelectedItems runs after the merged list is
                // already stored.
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
        return "ChoiceGoods";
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
