/*
 * Builds and drives a real-name verification page. getView inflates the layout and binds the
 * static widgets. initData reads the stored review status to pick which of three panels shows, and
 * wires the click handlers. isCommit checks the name, ID number and photo, then certificate sends
 * them and decodes the reply. The widgets, status and picture helper are static and shared by
 * every call, so all methods act on the layout that getView inflated last. onActivityResult
 * forwards to the picture helper, which exists only after the photo area has been tapped.
 */
package com.renbenix.wdmj.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.plugin.substitute.common.PeopleInfoApp;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.wdmj.common.FullwayEncrypter;
import com.renbenix.wdmj.common.HtmlUtils;
import com.renbenix.wdmj.common.RealNamePicture;
import com.renbenix.wdmj.net.InterfaceMethodManager;
import com.renbenix.wdmj.net.NetCallBack;
import com.yyzzt.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamePager extends View {

    /**
     * Single shared instance, created by getView and null until getView has run once.
     */
    public static RealNamePager instances=null;
    public static RealNamePager getInstances(){
        return instances;
    }

    /**
     * Context from the latest getView call, used for inflating and toasts; the photo dialog casts
     * it to Activity, so it must be one when the photo area is tapped.
     */
    private static Context ctx;
    public RealNamePager(Context context) {
        super(context);
    }

    public RealNamePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealNamePager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Static widget references, rebound to the newest layout on every initView call.
     */
    static LinearLayout ll_real_no, ll_failure,ll_wait;
    static TextView tv_real_name, tv_real_id_card, tv_real_hint, tv_reason;
    static RelativeLayout ll_picture;
    static ImageView real_picture;
    static TextView btn_commit, btn_back, btn_recertification;
    static RealNamePicture picture;
    /**
     * Review state read from preferences in initData; 0 when nothing is stored.
     */
    static int status;
    /**
     * Photo file from the last submit; it is replaced only when the image view holds a drawable,
     * otherwise it keeps its earlier value.
     */
    File file = null;

    /**
     * Creates the instance on the first call and keeps the context of the latest call (the activity
     * now showing the page). Every call inflates a fresh layout and rebinds the static widgets to
     * it, so call this before initData.
     */
    public static View getView(Context context) {
        if (instances == null) {
            // The instance is built on the application context, while ctx below keeps the context
            // that was passed in.
            instances = new RealNamePager(context.getApplicationContext());
        }
        ctx=context;
        return initView();
    }
    private static View initView() {
        // Inflated with no parent, so the caller must attach the returned view.
        View view = LayoutInflater.from(ctx).inflate(R.layout.fragment_unknown_real_name, null);
        ll_real_no = (LinearLayout) view.findViewById(R.id.ll_real_no);
        tv_real_name = (TextView) view.findViewById(R.id.tv_real_name);
        tv_real_id_card = (TextView) view.findViewById(R.id.tv_real_id_card);
        tv_real_hint = (TextView) view.findViewById(R.id.tv_real_hint);
        ll_picture = (RelativeLayout) view.findViewById(R.id.ll_picture);
        real_picture = (ImageView) view.findViewById(R.id.real_picture);
        btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        ll_wait = (LinearLayout) view.findViewById(R.id.ll_wait);
        btn_back = (TextView) view.findViewById(R.id.btn_back);
        ll_failure = (LinearLayout) view.findViewById(R.id.ll_failure);
        tv_reason = (TextView) view.findViewById(R.id.tv_reason);
        btn_recertification = (TextView) view.findViewById(R.id.btn_recertification);
        return  view;
    }
    public void initData() {
        status = 0;
        String stats= PreferenceUtil.getInstance().getString("WDSTATUS","");
        // WDSTATUS is stored as a string: empty leaves status 0, anything else is parsed as an
        // integer, so a non-numeric value throws NumberFormatException; for example "3" shows the
        // failure panel.
        if (stats!=null&&!stats.equals("")) {
            status = Integer.parseInt(stats);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder("* 上传照片应无反光和水印，确保身份证文字清晰可见。");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_red));
        // Colours only the first character, the leading asterisk, red.
        builder.setSpan(redSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_real_hint.setText(builder);
        // 2: waiting for review, 3: rejected
        if (status == 2) {
            ll_real_no.setVisibility(View.GONE);
            ll_wait.setVisibility(View.VISIBLE);
            ll_failure.setVisibility(View.GONE);

        } else if (status == 3) {
            ll_real_no.setVisibility(View.GONE);
            ll_wait.setVisibility(View.GONE);
            ll_failure.setVisibility(View.VISIBLE);
            // The rejection reason shown is whatever text was stored under RNMSG, empty if none.
            tv_reason.setText(PreferenceUtil.getInstance().getString("RNMSG",""));
        } else {
            ll_real_no.setVisibility(View.VISIBLE);
            ll_wait.setVisibility(View.GONE);
            ll_failure.setVisibility(View.GONE);
        }
        //添加照片
        ll_picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new helper is made on each tap and bound to the image view; isCommit and
                // onActivityResult use the latest one.
                picture = new RealNamePicture((Activity) ctx, real_picture);
                picture.showDialog();
            }
        });
        //提交
        btn_commit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommit();
            }
        });
        //返回
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves the form and returns to the failure panel.
                ll_real_no.setVisibility(View.GONE);
                ll_wait.setVisibility(View.GONE);
                ll_failure.setVisibility(View.VISIBLE);
            }
        });
        //重新认证
        btn_recertification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-certification reopens the entry form so the user can submit again.
                ll_real_no.setVisibility(View.VISIBLE);
                ll_wait.setVisibility(View.GONE);
                ll_failure.setVisibility(View.GONE);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the picked or captured image result on; picture is set only after the photo area
        // has been tapped.
        picture.onActivityResult(requestCode, resultCode, data);
    }

    public void isCommit() {
        String name = tv_real_name.getText().toString();
        String idcard = tv_real_id_card.getText().toString();

        // The drawable is cast to BitmapDrawable and its bitmap written to a file through the
        // helper.
        if (null!=real_picture.getDrawable()) {
            Bitmap bitmap = ((BitmapDrawable) real_picture.getDrawable()).getBitmap();
            file=picture.saveBitmapFile(bitmap);
        }
        Log.d("filepicture", "" + file);
        // Checks run in order name, ID number, photo; only the first missing item is reported by
        // toast and nothing is sent.
        if (null == name || name.equals("")) {
            Toast.makeText(ctx, "请输入姓名", Toast.LENGTH_SHORT).show();
        } else {
            if (null == idcard || idcard.equals("")) {
                Toast.makeText(ctx, "请输入身份证号", Toast.LENGTH_SHORT).show();
            } else {
                if (file==null){
                    Toast.makeText(ctx, "请选择照片", Toast.LENGTH_SHORT).show();
                }else {
                    certificate(name,idcard,file);
                }
            }
        }
    }
    private static void certificate(String ppl_name, String ppl_card, File file) {
        InterfaceMethodManager.certificate(ppl_name, ppl_card, file, new NetCallBack() {
            @Override
            public void onError(final int code) {
            }

            @Override
            public void processMessage(final int code, final String html) {
                // The reply carries its payload in two meta tags; FullwayEncrypter decodes
                // keywords with token into a JSON string.
                String keywords = HtmlUtils.getMetaFromHtmlByName(html, "fullway:keywords");
                String token = HtmlUtils.getMetaFromHtmlByName(html, "fullway:token");
                String info = new FullwayEncrypter().decode(keywords, token);
                Log.e("sub", "info=" + info);
                // Only code 200 is parsed; other codes, and onError, leave the page as it is.
                if (code == 200) {
                    try {
                        JSONObject o = new JSONObject(info);

                        String Code = o.get("code").toString();
                        // Code "223" shows the waiting panel, the same view as status 2 in
                        // initData; any other code shows the reply's msg through the host
                        // application's toast.
                        if (Code.equals("223")) {
                            ll_real_no.setVisibility(View.GONE);
                            ll_wait.setVisibility(View.VISIBLE);
                            ll_failure.setVisibility(View.GONE);

                        } else {
                            HostInterfaceManager.getHostApplicationItf().toast(o.get("msg").toString());
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged, and the page stays
                        // unchanged.
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    public void setNameID() {
        String oldmenInfo=PreferenceUtil.getInstance().getString("oldmenInfo","");
        // Skips an empty value and the literal text "null"; otherwise maps the stored JSON to
        // PeopleInfoApp.
        if(oldmenInfo!=null&&!oldmenInfo.equals("")&&!oldmenInfo.equals("null")){
            PeopleInfoApp peopleinfo = JsonUtils.jsonToBean(oldmenInfo,
                    PeopleInfoApp.class);
            // Prefixing "" turns each field into text before it fills the form.
            tv_real_name.setText(""+peopleinfo.getPpl_name());
            tv_real_id_card.setText(""+peopleinfo.getPpl_IDnumber());
        }

    }
}
