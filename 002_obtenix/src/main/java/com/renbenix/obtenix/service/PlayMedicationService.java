package com.renbenix.obtenix.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import com.renbenix.util.PreferenceUtil;
import com.yyzzt.phone.R;

/**
 * Plays the medication reminder sound once per start, then stops.
 */
public class PlayMedicationService extends Service {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		release();
		player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.medication);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			if (PreferenceUtil.getInstance() != null && PreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false)) {
				player.setAudioStreamType(AudioManager.STREAM_RING);
			}
			player.prepare();
		} catch (Exception e) {
			Log.e("main", "medication sound:" + e.getMessage());
			stopSelf();
			return START_NOT_STICKY;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopSelf();
			}
		});
		player.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
