package com.renbenix.obtenix.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.PluginCommon;
import com.renbenix.util.PreferenceUtil;
import com.renbenix.util.UnitConversionUtil;
import com.renbenix.util.WakeLockMgr;
import com.renbenix.obtenix.MyApplication;
import com.renbenix.obtenix.common.PackageUtils;
import com.renbenix.obtenix.receiver.BootUpReceiver;
import com.renbenix.obtenix.ui.base.BaseActivity;
import com.renbenix.obtenix.ui.substitute.SubstituteStart;
import com.obtenix.qmsdk.common.BitmapTool;
import com.renbenix.obtenix.update.IUpdataCallBack;
import com.renbenix.obtenix.update.UpdateManager;
import com.yyzzt.phone.R;

import java.util.List;

/**
 * Splash screen. It sets the orientation, guide image and PluginCommon.start_mode from the package
 * suffix and the OEM string. After a 1 s delay it hands over to SubstituteStart: device-type
 * packages go there directly, other packages only after the update check reports no update.
 */
@SuppressLint("HandlerLeak")
public class LogoActivity extends BaseActivity implements IUpdataCallBack {

    ImageView iv_guide;
    UpdateManager manager;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("main", "LogoActivity:onDestroy");
        closeProgressDialog();
        MyApplication.application.removeActivity(this);
        // Marks the update check cancelled and drops the reference when the activity goes away.
        if(manager!=null) {
            manager.setCancel(true);
            manager = null;
        }
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_logo;
    }

    /**
     * Created on the main thread, so starting and finishing run there. Only a message whose what
     * equals the current msgid acts. If init sends 1 and notUpdata then sends 2, message 1 is
     * ignored and only message 2 starts the next screen.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msgid == msg.what) {
                SubstituteStart.start(LogoActivity.this);
                LogoActivity.this.finish();
            }
        }
    };
    int msgid = 0;

    @Override
    protected void init() {
        MyApplication.application.addLog("init enter");
        // Without the host application interface the app restarts after 1000 ms and nothing else
        // here runs.
        if(HostInterfaceManager.getHostApplicationItf() == null
                || HostInterfaceManager.getHostApplicationItf().getApplication() == null) {
            MyApplication.application.reStartForce(1000);
            return;
        }
        // This OEM suffix persists landscape before the orientation is read below, so it wins over
        // any stored choice.
        if (MyApplication.application.getString(R.string.OEM).endsWith("wdmj")) {
            PreferenceUtil.getInstance().setString("screenOrientation", "landscape");
        }
        if (PreferenceUtil.getInstance().getString("screenOrientation", "portrait").equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 使用主题达不到锁屏能启动的目的，需要通过以下方法实现，类型：FLAG_DISMISS_KEYGUARD
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        WakeLockMgr.getInst(this).showScreen(0);
        // An OEM value starting with "false" selects packaged guide pictures per package and
        // orientation; any other value shows the app icon at 100x100 dp instead.
        if (MyApplication.application.getString(R.string.OEM).startsWith("false")) {
            if (getPackageName().endsWith(".phone")) {
                PluginCommon.start_mode = "obtenix.phone";
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                if (PreferenceUtil.getInstance().getString("screenOrientation", "portrait")
                        .equals("portrait")) {
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_phone, this);
                } else {
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_phone_land, this);
                }
                BitmapTool.clipping(iv_guide, this);
                // Type 1 is set for phone packages and type 2 for device and home packages, in
                // every branch.
                PreferenceUtil.getInstance().setType(1);
                PackageUtils.setComponentDefault(MyApplication.application,BootUpReceiver.class.getName());
            } else if (getPackageName().endsWith(".home")) {
                PluginCommon.start_mode = "obtenix.device";
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                if (PreferenceUtil.getInstance().getString("screenOrientation", "portrait")
                        .equals("portrait")) {
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_home, this);
                } else {
                    BitmapTool.loadbitmap(iv_guide, R.drawable.pic_guide_home_land, this);
                }
                BitmapTool.clipping(iv_guide, this);
                PreferenceUtil.getInstance().setType(2);
				PackageUtils.setComponentDefault(MyApplication.application,BootUpReceiver.class.getName());

            }
        } else {
            if(getPackageName().endsWith(".device")||getPackageName().endsWith(".home")) {
                PluginCommon.start_mode = "obtenix.device";
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                iv_guide.setImageDrawable(MyApplication.application.getResources().getDrawable(MyApplication.application.getApplicationInfo().icon));
                PreferenceUtil.getInstance().setType(2);
				PackageUtils.setComponentDefault(MyApplication.application,BootUpReceiver.class.getName());

            }else {
                PluginCommon.start_mode = "obtenix.phone";
                iv_guide = (ImageView) findViewById(R.id.iv_guide);
                iv_guide.setImageDrawable(MyApplication.application.getResources().getDrawable(MyApplication.application.getApplicationInfo().icon));
                PreferenceUtil.getInstance().setType(1);
				PackageUtils.setComponentDefault(MyApplication.application,BootUpReceiver.class.getName());

            }
            // Only the icon branches resize the image; the guide pictures are clipped by
            // BitmapTool instead.
            ViewGroup.LayoutParams lp = iv_guide.getLayoutParams();
            lp.width = UnitConversionUtil.Dp2Px(this, 100);
            lp.height = UnitConversionUtil.Dp2Px(this, 100);
            iv_guide.setLayoutParams(lp);
        }
        MyApplication.application.addLog("activetylist:" + MyApplication.application.activityList.toString());
        // Keeps the launch intent in the global map so it can still be read after this activity
        // finishes.
        MyApplication.application.getGlobalMap().put("startIntent", getIntent());
        // Device, home and sub packages skip the update check; only other packages wait for
        // notUpdata.
        if(getPackageName().endsWith(".device") || getPackageName().endsWith(".home") || getPackageName().endsWith(".sub")) {
            msgid++;
            handler.sendEmptyMessageDelayed(msgid, 1000);
        }else {
            manager = new UpdateManager(LogoActivity.this, this);
            manager.checkUpdate();
        }
        MyApplication.application.addActivity(this);
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app but is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            MyApplication.application.exit(false);
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void notUpdata() {
        // The cancel flag goes into the host's global map before the delayed start is scheduled.
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("update_canceled", true);
        msgid++;
        handler.sendEmptyMessageDelayed(msgid, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Matches process names exactly, so a ":daemon" process does not count for the bare package
     * name. Returns false when no process matches.
     */
    public static boolean isRun(Context context, String packageName) {
        boolean isAppRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : lists) {
            if (info.processName.equals(packageName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }
}
