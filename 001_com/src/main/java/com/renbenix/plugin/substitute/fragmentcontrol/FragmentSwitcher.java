/*
 * Runs the plugin's screen stack inside one activity. Each screen is a Fragment added on top of
 * the earlier ones. It is keyed by a tag that is either a class name or one of the pseudo-tags
 * "back", "call_in" and "call_out". getController keeps one controller in the host global map and
 * binds it to the current activity. switchFragment checks the 500 ms throttle, the call lock and
 * the double back-press before it pushes, pops or shows a fragment again. fragList holds the added
 * fragments in push order and currentTag names the top one, so each transaction must update both;
 * a message to the handler makes the top fragment run onShow.
 */
package com.renbenix.plugin.substitute.fragmentcontrol;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.common.L;
import com.renbenix.plugin.substitute.connect.ble.BleConnectManager;
import com.renbenix.plugin.substitute.dialog.LoadingDialog;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.fragment.BlackFragment;
import com.renbenix.plugin.substitute.fragment.CallFragment;
import com.renbenix.plugin.substitute.fragment.FirstUseFragment;
import com.renbenix.plugin.substitute.fragment.LoadingFragment;
import com.renbenix.plugin.substitute.fragment2.ContactFragment;
import com.renbenix.plugin.substitute.fragment2.LoginFragment;
import com.renbenix.plugin.substitute.fragment3.AlbumFragment;
import com.renbenix.plugin.substitute.fragment3.SubContactFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.wdmj.fragment.WDMJCallFragment;
import com.obtenix.qmsdk.apprtc.CallUtils;
import com.yyzzt.R;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;

public class FragmentSwitcher extends FragmentController
{
    public FragmentSwitcher()
    {
        super();
    }

    public FragmentSwitcher(Activity activity)
    {
        super(activity);
    }

    /**
     * Counts back presses made while only one fragment is on the stack. It returns to 0 on the
     * second press or on any push, so exiting takes two presses with no push between them and no
     * time limit.
     */
    private int backPressCount = 0;
    /**
     * Time in milliseconds of the last accepted switch; 0 means the next switch is never
     * throttled.
     */
    long lastSwitchTime = 0;

    /**
     * Creates the controller on first use and stores it under "FragmentController" in the host
     * global map, so later calls get the same object. Passing null never changes the owner, so a
     * null call only fetches or creates the controller.
     */
    public static FragmentController getController(Activity activity)
    {
        FragmentController controller = (FragmentController)HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("FragmentController");
        if(controller == null)
        {
            if(activity==null)
            {
                controller = new FragmentSwitcher();
            }
            else
            {
                controller = new FragmentSwitcher(activity);
            }

            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("FragmentController", controller);
        }
        // A different non-null activity takes over the controller. fragList and currentTag are
        // cleared rather than carried over, because they describe the old activity's fragments.
        if(controller.getOwner() == null || !controller.getOwner().equals(activity))
        {
            if(activity != null)
            {
                controller.setOwner(activity);
                controller.fragList.clear();
                controller.currentTag = null;
            }
        }

        // The handler is installed once, on the activity's main looper, so onShow runs on the UI
        // thread. Message contents are ignored; if the top fragment is missing or is not a
        // BaseFragment, the error is only logged.
        if(controller.getHandler() == null && activity !=null)
        {
            controller.setHandler( new android.os.Handler(activity.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    try
                    {
                        if(FragmentSwitcher.getInstance().currentTag != null)
                        {
                            ((BaseFragment)FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag)).onShow();
                        }
                    }catch(Exception ex)
                    {
                        android.util.Log.e("sub",  "Handler e:currentTag:"+FragmentSwitcher.getInstance().currentTag +":getFragmentByTag:"+FragmentSwitcher.getInstance().getFragmentByTag(FragmentSwitcher.getInstance().currentTag));
                    }
                }
            });
        }
        return controller;
    }

    /**
     * While no owner is set, switchFragment passes requests to the host through "startActivity"
     * and removeAll does nothing, until getController binds an activity.
     */
    public void clearOwner()
    {
        setOwner(null);
    }

    @Override
    public void chgFragment(String tag)
    {
        switchFragment(R.id.frame_main, tag, null);
    }

    @Override
    public void removeAll()
    {
        if(getOwner() != null)
        {
            super.removeAll();
        }
    }

    @Override
    public void chgFragment(String tag, Bundle bundle)
    {
        switchFragment(R.id.frame_main, tag, bundle);
    }

    /**
     * Runs its checks in order and then shows the current tag again, pops on "back", or pushes a
     * new fragment into the content container.
     */
    public void switchFragment(int content, String tag, Bundle bundle) {
        Fragment fragment = null;
        // 500ms内的连续切换被忽略（部分页面除外）
        if(FragmentSwitcher.getInstance().currentTag == null || !FragmentSwitcher.getInstance().currentTag.equals(LoadingFragment.class.getName()))
        {
            // Throttle example: a push at t=1000 ms sets lastSwitchTime to 1000, and a request at
            // t=1300 is dropped because 300 < 500. The listed screens, the call tags and "back"
            // pass at any time, and nothing is throttled while the loading screen is on top. An
            // AlbumFragment request inside the window is logged but still goes through.
            if(!tag.equals(LoginFragment.class.getName()) && !tag.equals(BlackFragment.class.getName())
                && !tag.equals(LoadingFragment.class.getName()) && !tag.equals(ContactFragment.class.getName())
                && !tag.equals(SubContactFragment.class.getName()) && !tag.equals("call_in") && !tag.equals("call_out")
                && !tag.equals("back") && System.currentTimeMillis() - lastSwitchTime < 500)
            {
                HostInterfaceManager.getHostApplicationItf().addlog("return chafragment:"+tag);
                if(!tag.equals(AlbumFragment.class.getName()))
                {
                    L.e("进入限时切换机制tag="+tag);
                    return;
                }
            }
        }

        // 通话未挂断时不允许返回
        if(tag.equals("back") && FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals("call_in") || FragmentSwitcher.getInstance().currentTag.equals("call_out")))
        {
            // On a call screen, "back" is ignored until CallUtils reports the call hung up.
            if(!CallUtils.getInst().isHungup())
                return;
        }

        // "back" and the loading screen reset the timer to 0, so the request after them is never
        // throttled. Any other tag starts a new 500 ms window, even if it is rejected further
        // down.
        if(!tag.equals("back") && !tag.equals(LoadingFragment.class.getName()))
            lastSwitchTime = System.currentTimeMillis();
        else
            lastSwitchTime = 0;

        // With no activity bound, the tag and bundle go into the host global map as "startIntent"
        // (extras change_tag and change_tag_bundle) and the host is asked to start the activity.
        // No fragment is touched.
        if(getOwner() == null)
        {
            Intent intent = new Intent();
            intent.putExtra("change_tag", tag);
            intent.putExtra("change_tag_bundle", bundle);
            HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("startIntent", intent);
            HostInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
        }
        else
        {
            if(!tag.equalsIgnoreCase("back"))
            {
                LoadingDialog.hideLoading();
            }

            boolean positive = true;
            // Asking for the screen already on top pushes nothing; that screen is shown again and
            // gets onShow through the handler.
            if(currentTag != null && tag.equals(currentTag))
            {
                showCurrentTag();
                if(getHandler() != null)
                    getHandler().sendEmptyMessage(0);
                return;
            }
            // 通话界面中只允许返回或切换到加载页
            if(currentTag != null && !tag.equalsIgnoreCase("back") && (currentTag.equals("call_in") || currentTag.equals("call_out")) && !tag.equals(LoadingFragment.class.getName()))
            {
                // While a call screen is on top, any other push is dropped silently; only "back"
                // and the loading screen get through.
                positive = false;
            }
            if(positive)
            {
                CommonUtils.hideSoftInput();
                // Call tags reuse the existing call fragment instead of creating one by
                // reflection. That is WDMJCallFragment when wdmj is on and CallFragment otherwise.
                // Nothing happens if a call screen is already on top or no instance exists.
                if(tag.equals("call_out") || tag.equals("call_in"))
                {
                    if(tag.equals("call_out"))
                    {
                        if(currentTag != null && (currentTag.equals("call_in") || currentTag.equals("call_out")))
                            return;
                        if(CommonUtils.judgeFunction("wdmj"))
                        {
                            fragment = WDMJCallFragment.getInstance();
                        }
                        else
                        {
                            fragment = CallFragment.getInstance();
                        }
                        if(fragment == null)
                            return;
                    }
                    else
                    {
                        if(currentTag != null && (currentTag.equals("call_out") || currentTag.equals("call_in")))
                            return;
                        if(CommonUtils.judgeFunction("wdmj"))
                            fragment = WDMJCallFragment.getInstance();
                        else
                            fragment = CallFragment.getInstance();
                        if(fragment == null)
                            return;
                    }
                }
                else if(tag.equalsIgnoreCase("back"))
                {
                    // With two or more fragments, "back" runs base_finish on the top one and
                    // removes it with the left slide unless noAnim is set. The uncovered fragment
                    // then gets onShow.
                    if(currentTag != null && fragList.size() > 1)
                    {
                        Fragment oldfrag = fragmentManager.findFragmentByTag(currentTag);
                        if(oldfrag != null)
                        {
                            ((BaseFragment)oldfrag).base_finish();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            if(!CommonUtils.judgeFunction("noAnim"))
                            {
                                transaction.setCustomAnimations(R.animator.fragment_slide_left_enter, R.animator.fragment_slide_left_exit);
                            }
                            transaction.remove(oldfrag);
                            transaction.commitAllowingStateLoss();
                            fragList.remove(oldfrag);
                        }
                        // currentTag comes from the list, so it moves down even when the manager
                        // had no fragment for the old tag.
                        currentTag = ((Fragment)fragList.get(fragList.size()-1)).getTag();
                        if(getHandler() != null)
                            getHandler().sendEmptyMessage(0);
                        return;
                    }
                    // "back" on the last fragment starts a two-press exit. The first press only
                    // toasts and logs, with different text on the login and first-use screens.
                    backPressCount++;
                    if(backPressCount == 1)
                    {
                        if(FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals(LoginFragment.class.getName())
                                || FragmentSwitcher.getInstance().currentTag.equals(FirstUseFragment.class.getName())))
                        {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit_t));
                            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit_t));
                        }
                        else
                        {
                            HostInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.again_pressing_to_exit));
                            HostInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.again_pressing_to_exit));
                        }
                        return;
                    }
                    else if(backPressCount == 2)
                    {
                        // On the second press, login or first use destroys the BLE connection and
                        // exits the host. Any other screen only sends the task to the background,
                        // so the stack survives.
                        backPressCount = 0;
                        //如果是第一次登录，直接退出
                        if(FragmentSwitcher.getInstance().currentTag != null && (FragmentSwitcher.getInstance().currentTag.equals(LoginFragment.class.getName())
                                || FragmentSwitcher.getInstance().currentTag.equals(FirstUseFragment.class.getName())))
                        {
                            BleConnectManager.getInstance().destroy();
                            HostInterfaceManager.getHostApplicationItf().exit();
                        }
                        else
                            getOwner().moveTaskToBack(true);
                        return;
                    }
                }
                else
                {
                    try
                    {
                        // Any other tag must be the full name of a BaseFragment subclass with a
                        // public no-argument constructor. On any failure the error is logged,
                        // fragment stays null and nothing is pushed.
                        fragment = (BaseFragment)Class.forName(tag).newInstance();
                        Log.d("sub",  "owner2:"+((BaseFragment)fragment).getOwner());
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                        HostInterfaceManager.getHostApplicationItf().addlog( "chgFragment:"+(ex==null?"null":ex.getMessage()));
                    }
                }
                if(fragment != null)
                {
                    try
                    {
                        // Fragment.setArguments throws once a fragment is active, which can happen
                        // with the reused call fragments. The exception is printed and the bundle
                        // is dropped.
                        fragment.setArguments(bundle);
                    }catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    //add下一个fragment到Activity中
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    if(!CommonUtils.judgeFunction("noAnim"))
                    {
                        transaction.setCustomAnimations(R.animator.fragment_slide_right_enter, R.animator.fragment_slide_left_exit);
                    }

                    try {
                        // A tag may appear only once on the stack. An older fragment with the same
                        // tag is removed in this transaction and from fragList before the new one
                        // goes on top.
                        if(getFragmentByTag(tag) != null)
                        {
                            HostInterfaceManager.getHostApplicationItf().addlog("frag repeat:"+tag);
                            transaction.remove(getFragmentByTag(tag));
                            fragList.remove(getFragmentByTag(tag));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // add keeps the screens underneath, which is what lets "back" uncover them.
                    // currentTag and fragList change together with this commit.
                    transaction.add(content, fragment, tag);
                    currentTag = tag;
                    transaction.commitAllowingStateLoss();
                    fragList.add(fragment);
                    backPressCount = 0;
                }
            }
        }
    }

    /**
     * Example: for the stack [SubContact, A, B] with B on top, this removes B and then A, runs
     * base_finish on each, and stops with currentTag on SubContact. Unlike popToTag, it sends no
     * onShow message.
     */
    public void popToHome()
    {
        if(getOwner() != null)
        {
            Fragment fragment = null;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            while(true)
            {
                fragment = fragmentManager.findFragmentByTag(currentTag);
                if(currentTag.equals(SubContactFragment.class.getName()))
                    break;
                if(fragList.size() > 1)
                {
                    if(fragment != null)
                    {
                        ((BaseFragment)fragment).base_finish();
                        transaction.remove(fragment);
                        fragList.remove(fragment);
                    }else
                    {
                        // If the manager has no fragment for currentTag, the last list entry is
                        // removed instead so the loop still advances.
                        HostInterfaceManager.getHostApplicationItf().addlog("err:oldfrg null:"+currentTag);
                        fragment = (Fragment)fragList.remove(fragList.size()-1);
                        ((BaseFragment)fragment).base_finish();
                        transaction.remove(fragment);
                    }
                }
                else
                {
                    // Only one fragment is left and it is not the target, so the loop logs the tag
                    // and stops; this guarantees the loop ends.
                    HostInterfaceManager.getHostApplicationItf().addlog("err:currentTag:"+currentTag);
                    break;
                }
                currentTag = ((Fragment)fragList.get(fragList.size()-1)).getTag();
            }

            transaction.commitAllowingStateLoss();
        }
        else
        {
            // With no activity, nothing is popped; the host is only asked to start the activity.
            HostInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
        }
    }

    /**
     * Uses the same loop as popToHome but stops at the given tag. A tag that is not on the stack
     * pops everything down to the first fragment.
     */
    public void popToTag(String tag)
    {
        if(getOwner() != null)
        {
            Fragment fragment = null;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            while(true)
            {
                fragment = fragmentManager.findFragmentByTag(currentTag);
                if(currentTag.equals(tag))
                    break;
                if(fragList.size() > 1)
                {
                    if(fragment != null)
                    {
                        ((BaseFragment)fragment).base_finish();
                        transaction.remove(fragment);
                        fragList.remove(fragment);
                    }else
                    {
                        HostInterfaceManager.getHostApplicationItf().addlog("err:oldfrg null:"+currentTag);
                        fragment = (Fragment)fragList.remove(fragList.size()-1);
                        ((BaseFragment)fragment).base_finish();
                        transaction.remove(fragment);
                    }
                }
                else
                {
                    HostInterfaceManager.getHostApplicationItf().addlog("err:currentTag:"+currentTag);
                    break;
                }
                currentTag = ((Fragment)fragList.get(fragList.size()-1)).getTag();
            }

            transaction.commitAllowingStateLoss();
            // As after "back": the screen popped to is shown again (onShow).
            if(getHandler() != null)
                getHandler().sendEmptyMessage(0);
        }
        else
        {
            HostInterfaceManager.getHostApplicationItf().hostMethod("startActivity", null, null);
        }
    }
}
