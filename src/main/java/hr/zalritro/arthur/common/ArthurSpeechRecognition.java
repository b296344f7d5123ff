/*
 * Wraps the platform SpeechRecognizer behind a small API of numeric states and a text result.
 * initialize() asks for RECORD_AUDIO and, once it is granted, sends an ordered broadcast to the
 * recognizer's language-details activity through LanguageDetailsReceiver. If no such activity
 * resolves, the init status becomes LIMITED instead. start() matches the requested locale against
 * mLocales, builds a free-form recognition intent and begins listening, with callbacks going to
 * the SpeechRecognitionListener built around this instance. Callers poll initStatus(), status()
 * and result().
 */
package hr.zalritro.arthur.common;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import hr.zalritro.arthur.common.utils.PermissionHelper;
import hr.zalritro.arthur.common.utils.PermissionResultCallback;

import java.util.ArrayList;
import java.util.List;

public class ArthurSpeechRecognition {
    /**
     * The ids run from 0 to 4 in declaration order, and initStatus() returns them as plain ints,
     * so callers compare against these numbers.
     */
    public enum VoiceRecognitionInitStatus {
        UNAVAILABLE(0),
        DENIED(1),
        UNDETERMINED(2),
        LIMITED(3),
        GRANTED(4);

        final public int id;

        VoiceRecognitionInitStatus(int id) {
            this.id = id;
        }
    }

    /**
     * status() reports these ids; within this class only IDLE is assigned, in the constructor and
     * in start().
     */
    public enum VoiceRecognitionTaskStatus {
        IDLE(0),
        RECORDING(1),
        PROCESSING(2),
        DONE(3),
        ERROR(4);

        final public int id;

        VoiceRecognitionTaskStatus(int id) {
            this.id = id;
        }
    }

    /**
     * Typed as RecognitionResultListener so start() can call reset() on it; the same object is
     * registered on mSpeechRecognizer in the constructor.
     */
    final private RecognitionResultListener mListener;
    final private Context mContext;
    VoiceRecognitionTaskStatus mStatus;
    SpeechRecognizer mSpeechRecognizer;
    /**
     * mResult and mLocales are package-private and never assigned in this class. result() returns
     * mResult as is, and while mLocales is null matchLanguage passes locales through unchanged and
     * locales() returns an empty string.
     */
    String mResult;
    ArrayList<String> mLocales;

    /**
     * Each initialize() call sets this back to UNDETERMINED, so an earlier DENIED or LIMITED is
     * hidden until the new outcome is known.
     */
    VoiceRecognitionInitStatus mInitStatus = VoiceRecognitionInitStatus.UNDETERMINED;

    public ArthurSpeechRecognition(Context context) {
        mListener = new SpeechRecognitionListener(this);
        mContext = context;
        mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mStatus = VoiceRecognitionTaskStatus.IDLE;
        mSpeechRecognizer.setRecognitionListener(mListener);
    }

    /**
     * Maps a SpeechRecognizer error constant to readable text; any code not listed, including
     * platform codes added later, gets the generic retry prompt.
     */
    static String diagnoseErrorCode(int error) {
        String err;
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                err = "Audio recording error";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                err = "Client side error";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                err = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                err = "Network error";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                err = "Network timeout";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                err = "No match";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                err = "RecognitionService busy";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                err = "error from server";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                err = "No speech input";
                break;
            default:
                err = "Didn't understand, please try again.";
                break;
        }
        return err;
    }

    /**
     * The language is expected in hyphen form such as "en-US", as produced by matchLanguage or by
     * the fallback in start().
     */
    private static Intent getRecognizeIntent(String language) {
        Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Configure recognition to use the requested language
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, AppClass.getAppContext().getPackageName());
        // Asks the recognizer for partial results, so interim hypotheses can reach the listener
        // before the final list.
        recognizerIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);

        return recognizerIntent;
    }

    /**
     * True when at least one installed activity handles ACTION_RECOGNIZE_SPEECH; neither
     * permission nor network state is checked.
     */
    public static boolean isSpeechAvailable(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent voice = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        List<ResolveInfo> list = manager.queryIntentActivities(voice, 0);

        return list != null && list.size() > 0;
    }

    /**
     * Resolves the default speech activity together with its metadata. If that metadata names a
     * class under DETAILS_META_DATA, the details intent targets that exact component; otherwise it
     * is only limited to the recognizer's package. Returns null when nothing resolves or the match
     * has no activity info.
     */
    private Intent getVoiceDetailsIntent() {
        Intent recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo rInfo = mContext.getPackageManager().resolveActivity(recognizeIntent,
                PackageManager.GET_META_DATA);

        if (rInfo != null) {
            if (rInfo.activityInfo == null) return null;

            String recPackage = rInfo.activityInfo.packageName;
            String recClass = null;
            if (rInfo.activityInfo.metaData != null)
                recClass = rInfo.activityInfo.metaData.getString(RecognizerIntent.DETAILS_META_DATA);

            Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
            if (recPackage != null && recClass != null) {
                detailsIntent.setComponent(new ComponentName(recPackage, recClass));
            } else {
                detailsIntent.setPackage(recPackage);
            }
            return detailsIntent;
        } else
            return null;
    }

    private void getLanguageDetails() {
        final Intent detailsIntent = getVoiceDetailsIntent();

        if (detailsIntent == null) {
            AppLog.error(this, "There is no activity to recognize speech!");
            mInitStatus = VoiceRecognitionInitStatus.LIMITED;
        } else {
            LanguageDetailsReceiver detailsReceiver = new LanguageDetailsReceiver(this);
            // Ordered broadcast with LanguageDetailsReceiver as the final receiver, starting from
            // RESULT_OK with no data or extras. The init status is not changed on this path, so
            // any later change rests with the receiver.
            mContext.sendOrderedBroadcast(detailsIntent, null, detailsReceiver, null, Activity.RESULT_OK, null, null);
        }
    }

    /**
     * Hyphenates the request, then returns at once on an exact match; otherwise the last entry
     * that contains the request, or is contained in it, wins. With mLocales ["en-GB", "en"] and
     * "en_US", the request "en-US" equals neither but contains "en", so "en" is returned. If
     * nothing matches, the result is null.
     */
    private String matchLanguage(String speechRecognitionLocale) {
        // Without a supported list, the locale comes back unchanged, underscores included.
        if (mLocales == null) return speechRecognitionLocale;
        String ret = null;

        speechRecognitionLocale = speechRecognitionLocale.replace('_', '-');
        for (String cur : mLocales) {
            if (speechRecognitionLocale.equals(cur)) {
                AppLog.debug(this, "language supported: " + speechRecognitionLocale);
                return cur;
            } else if (speechRecognitionLocale.contains(cur) || cur.contains(speechRecognitionLocale)) {
                AppLog.debug(this, speechRecognitionLocale + " similar to  " + cur);
                ret = cur;
            }
        }

        return ret;
    }

    public int initStatus() {
        return mInitStatus.id;
    }

    public void initialize() {

        mInitStatus = VoiceRecognitionInitStatus.UNDETERMINED;
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};

        PermissionResultCallback callback = (p, r) -> {
            // Only one permission is requested, so r[0] holds its result.
            if (r[0] == PackageManager.PERMISSION_GRANTED) getLanguageDetails();
            else {
                mInitStatus = VoiceRecognitionInitStatus.DENIED;
            }
        };

        // The outcome arrives through the callback, so initStatus() may still read UNDETERMINED
        // right after this returns.
        PermissionHelper.request(mContext, permissions, callback);
    }

    public String locales() {
        // Entries joined with semicolons, e.g. "en-US;de-DE".
        return mLocales == null ? "" : TextUtils.join(";", mLocales);
    }

    public String result() {
        return mResult;
    }

    public void start(String locale) {

        String recLocale = matchLanguage(locale);

        // Null comes back when the supported list has no exact or partial match.
        if (recLocale == null) {
            AppLog.error(this, "Locale " + locale + " not found, falling back to en-US");
            recLocale = "en-US";
        }

        mStatus = VoiceRecognitionTaskStatus.IDLE;
        Intent iSpeech = getRecognizeIntent(recLocale);

        // reset() runs before startListening, so it happens ahead of any callback for the new
        // session.
        mListener.reset();


        mSpeechRecognizer.startListening(iSpeech);
    }

    public int status() {
        return mStatus.id;
    }

    public void stop() {
        // Ends audio capture; the recognizer can still deliver results for speech already heard.
        mSpeechRecognizer.stopListening();
    }
}
