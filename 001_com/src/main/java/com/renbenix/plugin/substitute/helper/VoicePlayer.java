package com.renbenix.plugin.substitute.helper;

import android.media.MediaPlayer;

/**
 * Plays one voice file or URL at a time; a new play stops the one before.
 */
public class VoicePlayer {

    private MediaPlayer player;
    private String playing;

    public void play(String path) {
        stop();
        player = new MediaPlayer();
        playing = path;
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mp == player) stop();
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stop();
        }
    }

    /** Stops what is playing. */
    public void reset() {
        stop();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        playing = null;
    }

    /** Stops only if the file now playing has the name of path's file; "" matches any. */
    public void stopByPath(String path) {
        if (playing != null && playing.endsWith(path.substring(path.lastIndexOf('/') + 1))) {
            stop();
        }
    }
}
