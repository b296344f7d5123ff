/*
 * Result receiver for the language details broadcast. It writes the supported locales and the init
 * status straight into the owner's fields, so the owner's state changes only when the broadcast
 * completes.
 */
package hr.zalritro.arthur.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

/**
 * Receives the result of the recognizer's ordered language details broadcast. With a list of
 * supported languages the owner's init status becomes GRANTED, without one LIMITED.
 */
class LanguageDetailsReceiver extends BroadcastReceiver {
    final private ArthurSpeechRecognition mOwner;

    LanguageDetailsReceiver(ArthurSpeechRecognition owner) {
        mOwner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultExtras(true) supplies an empty bundle when no receiver set any, so a recognizer
        // that answers nothing leads to null here instead of an exception.
        ArrayList<String> locales = getResultExtras(true).getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);

        if (locales == null) {
            AppLog.warning(mOwner, "The recognizer gave no language list");
            mOwner.mInitStatus = ArthurSpeechRecognition.VoiceRecognitionInitStatus.LIMITED;
        } else {
            mOwner.mLocales = locales;
            mOwner.mInitStatus = ArthurSpeechRecognition.VoiceRecognitionInitStatus.GRANTED;
        }
    }
}
