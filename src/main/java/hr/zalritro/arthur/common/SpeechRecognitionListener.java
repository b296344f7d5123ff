/*
 * Turns the platform recognizer's callbacks into writes on ArthurSpeechRecognition's package-level
 * status and result fields, so the owner can be polled instead of called back. The status moves
 * forward through the session. Partial and final results both go through takeResult, and errors
 * are logged with the text diagnoseErrorCode gives.
 */
package hr.zalritro.arthur.common;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Writes the owner's status and result as recognition goes: RECORDING once the recognizer is
 * ready, PROCESSING at the end of speech, DONE with the final results, ERROR on an error. Partial
 * results update the result too.
 */
class SpeechRecognitionListener implements RecognitionResultListener {
    final private ArthurSpeechRecognition mOwner;

    SpeechRecognitionListener(ArthurSpeechRecognition owner) {
        mOwner = owner;
    }

    /**
     * The first, most confident, hypothesis is kept; an empty list leaves the result as it is.
     */
    private void takeResult(Bundle results) {
        // Final and partial bundles use the same key; from ["hallo welt", "hallo"] the result
        // becomes "hallo welt".
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A null or empty list keeps the text: after a partial "hal", an empty partial still
        // leaves "hal".
        if (matches != null && !matches.isEmpty()) mOwner.mResult = matches.get(0);
    }

    @Override
    public void reset() {
        mOwner.mResult = null;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        mOwner.mStatus = ArthurSpeechRecognition.VoiceRecognitionTaskStatus.RECORDING;
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        mOwner.mStatus = ArthurSpeechRecognition.VoiceRecognitionTaskStatus.PROCESSING;
    }

    @Override
    public void onError(int error) {
        mOwner.mStatus = ArthurSpeechRecognition.VoiceRecognitionTaskStatus.ERROR;
        AppLog.error(mOwner, ArthurSpeechRecognition.diagnoseErrorCode(error));
    }

    @Override
    public void onResults(Bundle results) {
        // The result is stored before DONE, so code that waits for DONE and then reads the result
        // gets the final text, not the last partial.
        takeResult(results);
        mOwner.mStatus = ArthurSpeechRecognition.VoiceRecognitionTaskStatus.DONE;
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        takeResult(partialResults);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
