package com.renbenix.plugin.substitute.fragmentcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obtenix.qmsdk.apprtc.CallUtils;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.yyzzt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The stack rules of FragmentSwitcher: the back counter, the 500 ms throttle and the call lock. */
@RunWith(RobolectricTestRunner.class)
public class FragmentSwitcherTest {

    public static class PageA extends BaseFragment {
        @Override
        protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        @Override
        public String getRealName() {
            return "A";
        }
    }

    public static class PageB extends PageA {
        @Override
        public String getRealName() {
            return "B";
        }
    }

    private static final String A = PageA.class.getName(), B = PageB.class.getName();
    private final List<String> toasts = new ArrayList<>();
    private Activity activity;
    private FragmentController switcher;

    @Before
    public void start() {
        // Host toasts go to the plugin's global message handler.
        HostInterfaceManager.getHostApplicationItf().setGlobalMessage(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                toasts.add((String) msg.obj);
            }
        });
        HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("FragmentController");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_substitute_main);
        switcher = FragmentSwitcher.getController(activity);
    }

    @After
    public void hangUp() {
        CallUtils.getInst().setHungup(true);
    }

    private void go(String tag) {
        switcher.chgFragment(tag);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void secondBackAtTheBottomLeavesFirstOnlyWarns() {
        go(A);
        go("back");
        assertEquals(List.of("再按一次返回键回到桌面"), toasts);
        assertFalse(shadowOf(activity).isTaskMovedToBack());

        // A new screen resets the count; back pops it, and the count starts again.
        go(B);
        assertEquals(B, switcher.currentTag);
        go("back");
        assertEquals(A, switcher.currentTag);
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        go("back");
        assertEquals(2, toasts.size());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        go("back");
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertEquals(A, switcher.currentTag);
    }

    @Test
    public void switchesWithin500msAreDropped() throws InterruptedException {
        go(A);
        go(B);
        assertEquals(A, switcher.currentTag);
        assertEquals(1, switcher.fragList.size());
        Thread.sleep(600);
        go(B);
        assertEquals(B, switcher.currentTag);
        assertEquals(2, switcher.fragList.size());
    }

    /** The call screen is marked current over [A, B]: until hung up, back and other screens are refused. */
    @Test
    public void callScreenKeepsBackAndOtherScreensOut() throws InterruptedException {
        go(A);
        Thread.sleep(600);
        go(B);
        Thread.sleep(600);
        switcher.currentTag = "call_out";
        CallUtils.getInst().setHungup(false);
        go("back");
        go(A);
        assertEquals("call_out", switcher.currentTag);
        assertEquals(2, switcher.fragList.size());
        assertTrue(toasts.isEmpty());

        // Hung up: back leaves the call screen for the one below.
        CallUtils.getInst().setHungup(true);
        go("back");
        assertEquals(B, switcher.currentTag);
        assertTrue(toasts.isEmpty());
    }
}
