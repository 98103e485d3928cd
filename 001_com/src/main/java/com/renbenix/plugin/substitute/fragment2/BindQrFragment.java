/*
 * Scans a QR code from the camera preview. If the code's text parses as a BindQRInfo, it asks the
 * user to confirm and then sends a bind notification to the topic read from the code. The camera
 * opens only when the fragment is resumed and the preview surface exists: onResume opens it
 * directly if the surface is already there, and otherwise surfaceCreated does. initCamera opens
 * the shared camera driver and creates a CaptureHandler, which later reports a decoded code
 * through handleDecode of the ScanResultView interface. onPause stops the handler and closes the
 * driver, so every resume opens both again.
 */
package com.renbenix.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renbenix.common.c2c.BindQRInfo;
import com.renbenix.common.c2c.BindReqNotification;
import com.renbenix.plugin.substitute.camera.CameraManager;
import com.renbenix.plugin.substitute.common.HostMethodUtils;
import com.renbenix.plugin.substitute.fragmentcontrol.FragmentSwitcher;
import com.renbenix.plugin.substitute.scan.CaptureHandler;
import com.renbenix.plugin.substitute.scan.InactivityTimer;
import com.renbenix.plugin.substitute.scan.ScanResultView;
import com.renbenix.plugin.substitute.fragment.BaseFragment;
import com.renbenix.plugin.substitute.view.ViewfinderView;
import com.renbenix.plugin.substitute.webrtc.util.StringResolver;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.util.JsonUtils;
import com.renbenix.util.PreferenceUtil;
import com.yyzzt.R;

import java.io.IOException;
import java.util.Vector;

public class BindQrFragment extends BaseFragment implements SurfaceHolder.Callback, ScanResultView {

    /**
     * Created by initCamera only while null, and cleared in onPause, so at most one handler exists
     * per resume.
     */
    private CaptureHandler captureHandler;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to decide whether
     * to open the camera itself or wait for the callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrateOnScan;
    /**
     * Kept so onResume can look up the preview SurfaceView after initView has returned it.
     */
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

        // The surface is not known to exist yet, so the first onResume registers the callback
        // instead of opening the camera.
        hasSurface = false;
        // Told of activity on each decode and shut down in onDestroy.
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

        // initCamera reads these only when it creates a new handler. In the hasSurface branch
        // above, that happens before these assignments, so it sees the values left by the previous
        // resume.
        decodeFormats = null;
        characterSet = "ISO-8859-1";

        playBeep = false;
        AudioManager audioService = (AudioManager) getOwner().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeepSound creates the player only while playBeep is true, so with the false set
        // above beepPlayer stays as it was.
        initBeepSound();
        // Every decode therefore vibrates for 200 ms in playBeepAndVibrate.
        vibrateOnScan = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is quit before the camera driver closes, and nulled so the next initCamera
        // builds a fresh one.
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
        // If opening the camera throws an IOException or RuntimeException, the method returns
        // without creating a handler. Nothing is then decoded until a later resume or
        // surfaceCreated calls it again.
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
        // Guards against a repeated callback opening the camera twice for the same surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of using a surface that is
        // gone.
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
        BindQRInfo bqrinfo = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
        // The dialog icon is the captured barcode image when one was supplied.
        if (barcode == null) {
            builder.setIcon(null);
        } else {
            builder.setIcon(new BitmapDrawable(barcode));
        }
        builder.setTitle(StringResolver.getString(R.string.scan_finish));
        try {
            // Any exception while parsing leaves bqrinfo null, so unparseable text takes the
            // invalid-code branch below.
            bqrinfo = JsonUtils.jsonToBean(result.getText(), BindQRInfo.class);
        } catch (Exception e) {

        }
        if (bqrinfo == null) {
            // Invalid code: a single button dismisses the dialog and leaves the scanner.
            builder.setMessage(StringResolver.getString(R.string.qr_code_not_legal));
            builder.setNegativeButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goBack();
                }
            });
        } else {

            String tipString = StringResolver.getString(R.string.ensure_bind_this) + HostMethodUtils.get_app_name() + "?";
            final String waitTip = StringResolver.getString(R.string.wait_for_config);
            // Copied into finals so the click listener below can use them after handleDecode
            // returns.
            final String verifycode = bqrinfo.getVerifycode();
            final String topic = bqrinfo.getTopic();
            builder.setMessage(tipString);
            // The confirm action is on the negative button, and the cancel label is on the
            // positive one.
            builder.setNegativeButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Records the scanned topic in the host's global map before the request is
                    // sent.
                    HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("bindTopic", topic);
                    // The request carries the code's verify code, this user's stored identity and
                    // this user's own topic_tome, and it goes to the topic read from the code.
                    BindReqNotification bn = new BindReqNotification();
                    bn.setVerifycode(verifycode);
                    bn.setPhoneNum(PreferenceUtil.getInstance().getIdentity());
                    bn.setNotify_type(1007);
                    bn.setTopic(HostInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
                    HostInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, bn);
                    // Tells the user to wait; the dialog is then closed and the scanner left.
                    Toast.makeText(BindQrFragment.this.getOwner(), waitTip, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    goBack();
                }
            });

            builder.setPositiveButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goBack();
                }
            });
        }
        // Every decode shows a dialog. goBack is reached only through its buttons.
        builder.create().show();
    }

    @Override
    public void onScanResult(int resultCode, Intent data) {

    }

    @Override
    public void goBack() {
        // The switcher's "back" key returns to the previous fragment, as the back arrow in
        // initView does.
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
        // Builds the player once; the check on beepPlayer stops a second resume from making
        // another.
        if (playBeep && beepPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                // The beep plays at a tenth of full volume on the music stream.
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                // Leaving beepPlayer null makes playBeepAndVibrate skip the sound.
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        // The sound needs both the flag and a prepared player.
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateOnScan) {
            Vibrator vibrator = (Vibrator) getOwner().getSystemService(Context.VIBRATOR_SERVICE);
            // A single 200 ms vibration per decoded code.
            vibrator.vibrate(200L);
        }
    }
}
