package com.renbenix.obtenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ProgressBar;

import com.yyzzt.phone.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.device.Device;
import stubs.server.StubServer;

/** App update (phone): newer version → dialog → accept downloads and installs, cancel goes on; no XML → no update. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUpdateTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void newerVersion() {
        StubServer.setVersionXml(StubServer.seedVersionXml().replace("<version>12804240</version>", "<version>12804241</version>"));
        StubServer.setVersionXmlMissing(false);
    }

    @Test
    public void acceptDownloadsWithProgressAndStartsInstall() throws IOException {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.has("button1"), 15000));
        d.run("tap button1");
        assertTrue(d.waitUntil(() -> !d.outside.isEmpty(), 15000));

        Intent install = d.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(StubServer.dataDir().resolve("files/update/app.apk")),
                Files.readAllBytes(Paths.get(install.getData().getPath())));
        ProgressBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.update_progress);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void cancelGoesOnWithHandOver() {
        Device d = Device.launch();
        assertTrue(d.waitUntil(() -> d.has("button2"), 15000));
        d.run("tap button2");
        StartTest.assertHandedOver(d);
        assertTrue(d.outside.isEmpty());
    }

    @Test
    public void missingXmlTakesNoUpdatePath() {
        StubServer.setVersionXmlMissing(true);
        Device d = Device.launch();
        StartTest.assertHandedOver(d);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
