/*
 * Robolectric tests for ArthurSpeechRecognition. Each test fakes the device's recognizer activity
 * and language-details receiver and grants or withholds RECORD_AUDIO. It then drives the
 * recognizer through ShadowSpeechRecognizer's trigger calls and reads the numbers and text the
 * class reports. The main looper is idled after initialize, so the permission answer and the
 * ordered broadcast finish before the init status is read.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import hr.zalritro.arthur.common.utils.PermissionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArthurSpeechRecognitionTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The device's parts: a recognizer activity and its receiver answering with these languages. */
    private void installRecognizer(String... languages) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = app.getPackageName();
        info.activityInfo.name = "Recognizer";
        // Registering this resolve info makes the recognize-speech intent resolve, which
        // isSpeechAvailable is asserted to follow: true after this, false in the test that skips
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);

        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no languages the result extras get no list, the case
                // LanguageDetailsReceiver turns into LIMITED.
                if (languages.length > 0)
                    getResultExtras(true).putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList(languages)));
            }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
    }

    private ArthurSpeechRecognition initialized() {
        ArthurSpeechRecognition recognition = new ArthurSpeechRecognition(app);
        recognition.initialize();
        // Runs the queued broadcast and its result receiver; without idling, initStatus would be
        // read before the answer arrives.
        shadowOf(Looper.getMainLooper()).idle();
        return recognition;
    }

    private static Bundle results(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return bundle;
    }

    private static ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private static String lastLanguage() {
        return recognizer().getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE);
    }

    @Test
    public void recognizesSpeechInASupportedLanguage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognizer("en-US", "de-DE");

        assertTrue(ArthurSpeechRecognition.isSpeechAvailable(app));
        ArthurSpeechRecognition recognition = initialized();
        // 4 is expected once a language list arrives; 3 in the tests where the list is missing.
        assertEquals(4, recognition.initStatus());
        assertEquals("en-US;de-DE", recognition.locales());

        // Asked for de_DE, the recognizer gets de-DE: the underscore form is matched to the
        // supported hyphen form.
        recognition.start("de_DE");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = recognizer().getLastRecognizerIntent();
        assertEquals("de-DE", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(app.getPackageName(), intent.getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));

        recognizer().triggerOnReadyForSpeech(new Bundle());
        // Expected sequence: 1 once ready, 2 at end of speech, 3 with final results; the partial
        // result shows up without any status change.
        assertEquals(1, recognition.status());
        recognizer().triggerOnPartialResults(results("hal"));
        assertEquals("hal", recognition.result());
        recognizer().triggerOnEndOfSpeech();
        assertEquals(2, recognition.status());
        recognizer().triggerOnResults(results("hallo welt", "hallo"));
        // The final list replaces the partial "hal".
        assertEquals("hallo welt", recognition.result());
        assertEquals(3, recognition.status());

        recognition.stop();
    }

    @Test
    public void matchesTheClosestLanguageAndFallsBackToEnglish() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognizer("en-GB", "en", "de-DE");
        ArthurSpeechRecognition recognition = initialized();

        recognition.start("en_US");
        // en_US is not supported as such, so the bare language en wins over the other region,
        // en-GB.
        assertEquals("en", lastLanguage());
        recognition.start("de-DE");
        assertEquals("de-DE", lastLanguage());
        recognition.start("it_IT");
        // Italian is not supported at all, and the fallback en-US is passed even though it is not
        // in the list.
        assertEquals("en-US", lastLanguage());
    }

    @Test
    public void initStatusWithoutPermissionRecognizerOrLanguageList() {
        // No permission and no activity to ask from, so PermissionHelper denies at once and 1 is
        // expected.
        assertEquals(1, initialized().initStatus());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        installRecognizer();
        assertEquals(3, initialized().initStatus());
    }

    @Test
    public void fromAnActivityTheAnswerComesThroughTheActivity() {
        installRecognizer("en-US");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArthurSpeechRecognition recognition = new ArthurSpeechRecognition(activity);
        recognition.initialize();
        // 2 while the permission request waits on the activity.
        assertEquals(2, recognition.initStatus());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Plays the activity's part: the request code from the shadow is handed back with one
        // GRANTED result, as an activity's onRequestPermissionsResult would do.
        PermissionHelper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, recognition.initStatus());
    }

    @Test
    public void withoutRecognizerAnyLocaleIsPassedOn() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(ArthurSpeechRecognition.isSpeechAvailable(app));

        ArthurSpeechRecognition recognition = initialized();
        assertEquals(3, recognition.initStatus());
        // Without a recognizer no language list exists, so no locales are reported and the
        // requested locale goes through unchanged, underscore and all.
        assertEquals("", recognition.locales());
        recognition.start("fr_FR");
        assertEquals("fr_FR", lastLanguage());
    }

    @Test
    public void recognizerErrorIsReportedAndLogged() {
        ArthurSpeechRecognition recognition = new ArthurSpeechRecognition(app);
        // No initialize here: start alone creates the recognizer that the error is triggered on.
        recognition.start("en-US");
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        // 4 follows the error, and the log holds diagnoseErrorCode's text for ERROR_NO_MATCH.
        assertEquals(4, recognition.status());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> "No match".equals(l.msg)));
    }
}
