/*
 * SpeechRecognitionListener implements it; its reset sets the owner's result back to null and
 * leaves the status alone.
 */
package hr.zalritro.arthur.common;

import android.speech.RecognitionListener;

/**
 * A recognition listener whose last result can be cleared before a new session.
 */
public interface RecognitionResultListener extends RecognitionListener {
    void reset();
}
