package com.renbenix.obtenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.widget.ImageView;

import com.renbenix.obtenix.ui.LogoActivity;
import com.renbenix.obtenix.ui.substitute.SafeDLProxyActivity;
import com.yyzzt.phone.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.device.Device;
import stubs.server.StubServer;

/** The start: splash, launch intent kept, update check, hand-over to SubstituteStart; Back exits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void seedXml() {
        StubServer.setVersionXml(null);
        StubServer.setVersionXmlMissing(false);
    }

    @Test
    public void splashShowsGuideAndHandsOverAfterNoUpdate() {
        Device d = Device.launch();
        LogoActivity logo = (LogoActivity) d.top();
        Bitmap shown = ((BitmapDrawable) ((ImageView) d.find("iv_guide")).getDrawable()).getBitmap();
        Bitmap guide = BitmapFactory.decodeResource(logo.getResources(), R.drawable.pic_guide_phone);
        assertEquals(guide.getPixel(guide.getWidth() / 2, guide.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertSame(logo.getIntent(), MyApplication.application.getGlobalMap().get("startIntent"));

        assertHandedOver(d);
        assertEquals(true, MyApplication.application.getGlobalMap().get("update_canceled"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void backOnSplashExits() {
        Device d = Device.launch();
        d.run("back");
        assertTrue(d.exited());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The splash handed over to SubstituteStart.start: a SafeDLProxyActivity intent, and the splash finished. */
    static void assertHandedOver(Device d) {
        assertTrue(d.waitUntil(() -> !(d.top() instanceof LogoActivity), 15000));
        assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(d.started.stream().anyMatch(i -> i.getComponent() != null
                && SafeDLProxyActivity.class.getName().equals(i.getComponent().getClassName())));
    }
}
