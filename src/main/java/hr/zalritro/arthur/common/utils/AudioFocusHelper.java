/*
 * Hides the API split in audio focus. On API 26 and later, requestFocus builds an
 * AudioFocusRequest from the duration hint, the listener and attributes made from the legacy
 * stream type, and keeps it for abandonFocus; below that, the stream-type calls are used. Focus
 * must be abandoned through the helper that requested it, since the request object lives only in
 * that instance.
 */
package hr.zalritro.arthur.common.utils;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Audio focus through AudioFocusRequest on API 26 and later, and through the older stream-type
 * calls below that.
 */
public class AudioFocusHelper {
    final private AudioManager mAudioManager;
    /**
     * The request granted last; abandoning focus on API 26+ needs the same object.
     */
    private AudioFocusRequest mRequest;

    private AudioFocusHelper(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    public static AudioFocusHelper create(AudioManager audioManager) {
        return new AudioFocusHelper(audioManager);
    }

    /**
     * Returns the AudioManager's result, such as AUDIOFOCUS_REQUEST_GRANTED.
     */
    public int requestFocus(AudioManager.OnAudioFocusChangeListener listener, int streamType, int durationHint) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each call replaces the kept request, so after two requests without an abandon only
            // the later one can be abandoned.
            mRequest = new AudioFocusRequest.Builder(durationHint)
                    .setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build())
                    .setOnAudioFocusChangeListener(listener)
                    .build();
            return mAudioManager.requestAudioFocus(mRequest);
        }
        return mAudioManager.requestAudioFocus(listener, streamType, durationHint);
    }

    public void abandonFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mRequest != null) mAudioManager.abandonAudioFocusRequest(mRequest);
            // Cleared so a second abandonFocus makes no platform call.
            mRequest = null;
        } else {
            mAudioManager.abandonAudioFocus(listener);
        }
    }
}
