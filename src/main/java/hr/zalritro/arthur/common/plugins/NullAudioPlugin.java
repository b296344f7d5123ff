/*
 * Answers with platform constants and zeros and handles no audio itself, so the stream, format and
 * channel values it returns are what a caller uses for its own playback.
 */
package hr.zalritro.arthur.common.plugins;

import android.media.AudioFormat;
import android.media.AudioManager;

/**
 * The audio plugin while no other is set: plays nothing itself, so the caller plays its audio on
 * the music stream, and the system is asked for focus.
 */
public class NullAudioPlugin implements IPluginAudio {

    public NullAudioPlugin (Plugins plugins) {
    }

    @Override
    public int getStreamType () {
        return AudioManager.STREAM_MUSIC;
    }

    @Override
    public int getAudioFormat () {
        // 16-bit mono means 2 bytes per sample: one second at 16000 Hz takes 32000 bytes.
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    @Override
    public int getChannelConfig () {
        return AudioFormat.CHANNEL_OUT_MONO;
    }

    @Override
    public boolean writeAudio (byte[] buffer, int size, int sampleRate) {
        // False for every write, so no buffer is taken over here.
        return false;
    }

    @Override
    public int getBufferSize () {
        return 0;
    }

    @Override
    public void startPlayback () {
    }

    @Override
    public void stopPlayback () {
    }

    @Override
    public boolean playSound (String path, byte[] data) {
        return false;
    }

    @Override
    public int getFocusPolicy () {
        return 1;
    }

    @Override
    public int getStartDelay () {
        return 0;
    }

    @Override
    public void release () {
    }
}
