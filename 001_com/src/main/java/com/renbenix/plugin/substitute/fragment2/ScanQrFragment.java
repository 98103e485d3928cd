/*
 * Scans a code from the camera preview and hands its text to the NfcCardInputFragment, then
 * returns to the previous screen. It uses the same layout and camera flow as the bind scanner. The
 * camera opens when the fragment is resumed and the preview surface exists, either directly in
 * onResume or later in surfaceCreated. initCamera opens the shared camera driver and creates a
 * CaptureHandler, which reports a decoded code through handleDecode. onPause stops the handler and
 * closes the driver, so each resume opens both again.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renbenix.plugin.substitute.camera.CameraManager;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.scan.CaptureHandler;
import com.renbenix.plugin.substitute.scan.InactivityTimer;
import com.renbenix.plugin.substitute.scan.ScanResultView;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.view.ViewfinderView;
import com.yyzzt.R;

import java.io.IOException;
import java.util.Vector;

public class ScanQrFragment extends BaseFragment implements SurfaceHolder.Callback, ScanResultView {

    /**
     * Created by initCamera only while null, and cleared in onPause, so at most one handler exists
     * per resume.
     */
    private CaptureHandler captureHandler;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
     * opening the camera now or waiting for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrateOnScan;
    View view;
    private ViewfinderView viewfinderView;
    private Vector<BarcodeFormat> decodeFormats;
    /**
     * Passed with decodeFormats to each new CaptureHandler; both are set again on every resume.
     */
    private String characterSet;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_master_getqr, container, false);

        // Sets up the shared CameraManager that initCamera and onPause later reach through
        // CameraManager.get().
        CameraManager.init(getOwner().getApplication());

        viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);

        // The surface is not known to exist yet, so the first onResume registers the callback.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getOwner());

        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSwitcher.getInstance().chgFragment("back");
            }
        });

        return view;
    }

    @Override
    public String getRealName() {
        return "GetQr";
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Older Android versions need this type for a camera preview surface; later versions
            // ignore it.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        // In the hasSurface branch above, initCamera runs before these assignments and so uses the
        // values from the previous resume.
        decodeFormats = null;
        characterSet = "ISO-8859-1";

        playBeep = false;
        AudioManager audioService = (AudioManager) getOwner().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // With playBeep false, no beep player is created.
        initBeepSound();
        vibrateOnScan = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is quit before the driver closes, and nulled so the next initCamera builds a
        // new one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }


    /**
     * Initialize the camera.
     *
     * @param surfaceHolder The surface object which the camera will draw preview frames into.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // An IOException or RuntimeException returns without a handler, so nothing is decoded
        // until the next resume or surface creation.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stops a repeated callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated again.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(final Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        // The input fragment is looked up by its class name as the switcher tag.
        NfcCardInputFragment nfcInputFragment = (NfcCardInputFragment) FragmentSwitcher.getInstance().getFragmentByTag(NfcCardInputFragment.class.getName());
        // The decoded text is passed unchanged, and it is stored before goBack leaves this screen.
        nfcInputFragment.setNfcId(result.getText());
        goBack();
    }

    @Override
    public void onScanResult(int resultCode, Intent data) {

    }

    @Override
    public void goBack() {
        FragmentSwitcher.getInstance().chgFragment("back");
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private void initBeepSound() {
        // Builds the player once, and only while playBeep is true.
        if (playBeep && beepPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // A null player makes playBeepAndVibrate skip the sound.
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateOnScan) {
            Vibrator vibrator = (Vibrator) getOwner().getSystemService(Context.VIBRATOR_SERVICE);
            // Each decoded code gives one 200 ms vibration.
            vibrator.vibrate(200L);
        }
    }
}
