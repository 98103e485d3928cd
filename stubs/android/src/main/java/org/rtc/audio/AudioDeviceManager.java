// Stand-in for org.rtc.audio.AudioDeviceManager, the call audio routing of the vendor WebRTC build
// (not on Maven Central): puts the AudioManager in communication mode on the speaker and reports
// that device to its listeners.
package org.rtc.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class AudioDeviceManager {

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioDeviceListener {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private final int savedMode;
    private final boolean savedSpeaker;
    private final List<AudioDeviceListener> listeners = new ArrayList<>();

    private AudioDeviceManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedMode = audioManager.getMode();
        savedSpeaker = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public static AudioDeviceManager create(Context context) {
        return new AudioDeviceManager(context);
    }

    public void addListener(AudioDeviceListener listener) {
        listeners.add(listener);
        listener.onAudioDeviceChanged(AudioDevice.SPEAKER_PHONE,
                Collections.unmodifiableSet(EnumSet.of(AudioDevice.SPEAKER_PHONE, AudioDevice.EARPIECE)));
    }

    public void release() {
        listeners.clear();
        audioManager.setSpeakerphoneOn(savedSpeaker);
        audioManager.setMode(savedMode);
    }
}
