package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * Hold to record: pressing starts an AAC recording into the save path, lifting the finger stops
 * it and hands the path and the length in whole seconds (at least 1) to the listener. A cancelled
 * gesture throws the recording away.
 */
public class RecordButton extends Button {

    public interface OnRecordFinishedListener {
        void onRecordFinished(String path, int seconds);
    }

    private String savePath;
    private OnRecordFinishedListener listener;
    private MediaRecorder recorder;
    private long startTime;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    public void setOnFinishedRecordListener(OnRecordFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                if (stopRecording()) {
                    int seconds = (int) Math.max(1, (SystemClock.elapsedRealtime() - startTime + 999) / 1000);
                    if (listener != null) listener.onRecordFinished(savePath, seconds);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (stopRecording()) new File(savePath).delete();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startRecording() {
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            setText("松开 结束");
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    /** Returns whether a recording was made. */
    private boolean stopRecording() {
        setText("按住 说话");
        if (recorder == null) return false;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped at once after starting: nothing was recorded
            recorded = false;
            new File(savePath).delete();
        }
        recorder.release();
        recorder = null;
        return recorded;
    }
}
