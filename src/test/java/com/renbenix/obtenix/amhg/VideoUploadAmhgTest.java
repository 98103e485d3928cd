package com.renbenix.obtenix.amhg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.renbenix.obtenix.MyApplication;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.device.Device;
import stubs.server.StubServer;

/**
 * On ":amhg", the recorded videos (<storage>/renbenix/video) go to the server's FTP
 * (/home/renbenix/appserver/video/) and are deleted once sent. The upload runs every five minutes from the
 * start; the test runs it at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoUploadAmhgTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void videosUploadedAndDeleted() throws Exception {
        Device d = Device.launch();
        File video = new File(Environment.getExternalStorageDirectory(), "renbenix/video/call-1.mp4");
        video.getParentFile().mkdirs();
        byte[] clip = "not really a video".getBytes();
        Files.write(video.toPath(), clip);

        MyApplication.uploadRecordVideo(); // what the five-minute timer runs
        assertTrue(d.waitUntil(() -> !video.exists(), 15000));
        FTPClient ftp = new FTPClient();
        ftp.connect("127.0.0.1", 21);
        try {
            assertTrue(ftp.login("video", "video"));
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            assertTrue(ftp.retrieveFile("/home/renbenix/appserver/video/call-1.mp4", got));
            assertArrayEquals(clip, got.toByteArray());
        } finally {
            ftp.disconnect();
        }
    }
}
