/*
 * Describes how speech audio leaves the app: output stream, PCM encoding and channel layout, and a
 * buffer size. It also covers raw audio writes bracketed by start and stop playback, single sound
 * files, and the focus and delay rules applied before speech.
 */
package hr.zalritro.arthur.common.plugins;

/**
 * Interface for audio output plugins
 */
public interface IPluginAudio {
    int getStreamType ();
    int getAudioFormat ();
    int getChannelConfig ();
    /**
     * Returns false when the plugin does not handle the audio.
     */
    boolean writeAudio (byte[] buffer, int size, int sampleRate);
    int getBufferSize ();
    void startPlayback ();
    void stopPlayback ();
    boolean playSound (String path, byte[] data);

    /**
     * 1 asks the system for audio focus before speech; any other value skips the system.
     */
    int getFocusPolicy ();
    /**
     * Milliseconds to wait before speech starts.
     */
    int getStartDelay ();
    /**
     * Called when speech no longer needs the audio output.
     */
    void release ();
}
