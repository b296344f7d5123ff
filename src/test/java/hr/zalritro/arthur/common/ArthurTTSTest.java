/*
 * Tests ArthurTTS against Robolectric's shadow text-to-speech engine and audio manager. setUp
 * registers four voices on the shadow engine, and installEngine makes a package the device's
 * default TTS service. started builds an ArthurTTS, calls initialize, and then fires the captured
 * init listener by hand with the chosen result. Speech is posted to handlers, so runSpeech must
 * follow play before a test checks what the engine spoke or which audio focus was requested and
 * abandoned. tearDown shuts the shared engine and clears the Plugins singleton, so no engine or
 * audio plugin carries into the next test.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import hr.zalritro.arthur.common.plugins.IPluginAudio;
import hr.zalritro.arthur.common.plugins.NullAudioPlugin;
import hr.zalritro.arthur.common.plugins.Plugins;
import hr.zalritro.arthur.common.utils.LooperProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ArthurTTSTest {
    /**
     * Of the two local en-US voices, FEMALE has the higher quality, and it is the one the first
     * test expects initializeVoice to choose for en-US.
     */
    private static final Voice FEMALE = new Voice("x#female_1-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet());
    private static final Voice MALE = new Voice("x#male_1-local", Locale.US, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());

    private Application app;
    private ShadowAudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        // The network-only en-US voice and the German voice are not expected in the en-US list.
        // They let the tests show that listVoices gives only the two local voices and that
        // isVoiceSupported follows the locale.
        ShadowTextToSpeech.addVoice(FEMALE);
        ShadowTextToSpeech.addVoice(MALE);
        ShadowTextToSpeech.addVoice(new Voice("x#net-network", Locale.US, Voice.QUALITY_VERY_HIGH, Voice.LATENCY_NORMAL, true, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("x#de_1-local", Locale.GERMANY, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
    }

    @After
    public void tearDown() {
        // killEngine is static, so the engine outlives any ArthurTTS object. Shutting it here
        // keeps isInitialized from leaking into the next test, and the Plugins instance is reset
        // because the focus test replaces its audio plugin.
        ArthurTTS.killEngine(app);
        ReflectionHelpers.setStaticField(Plugins.class, "instance", null);
    }

    /** The device's part: a TTS engine service, the default engine. */
    private void installEngine(String packageName) {
        ComponentName engine = new ComponentName(packageName, packageName + ".Engine");
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The package needs both a service entry and a filter for the TTS service action with the
        // default category, so that a query for TTS engine services finds it. The secure setting
        // then names it as the default synthesizer.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
        shadowOf(app.getPackageManager()).addIntentFilterForService(engine, filter);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, packageName);
    }

    /**
     * The shadow engine does not report init by itself, so the test calls the listener of the
     * latest TextToSpeech and chooses both when init completes and whether it succeeds.
     */
    private ArthurTTS started(int initResult) {
        ArthurTTS tts = new ArthurTTS(app);
        tts.initialize();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(initResult);
        return tts;
    }

    /**
     * Always returns the most recently created TextToSpeech, so after killEngine it still gives
     * the engine that was shut down, which the first test then checks.
     */
    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** Runs the speak handler, then the engine's utterance callbacks. */
    private static void runSpeech() {
        // The idle order matters, because the engine's callbacks are only queued once the speak
        // work on the LooperProvider looper has run.
        shadowOf(LooperProvider.getInstance().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void speaksWithTheBestVoiceAndGivesFocusBack() {
        installEngine("com.example.tts");
        ArthurTTS tts = started(TextToSpeech.SUCCESS);
        // status is 1 after a successful init, while engineErrorGivesMinusOne shows -1 after an
        // error.
        assertEquals(1, tts.status());

        // Only the two local en-US voices are expected, joined by a semicolon, so the network
        // voice and the German voice are left out.
        assertEquals("x#female_1-local;x#male_1-local", tts.listVoices("en-US"));
        assertTrue(tts.isVoiceSupported("de-DE", 0));
        assertFalse(tts.isVoiceSupported("fr-FR", 0));
        // initializeVoice with flag 0 sets FEMALE on the engine. initializeVoiceByName switches to
        // the named voice, but returns false for a name the engine does not have.
        assertTrue(tts.initializeVoice("en-US", 0));
        assertEquals(FEMALE, engine().getCurrentVoice());
        assertEquals(0, tts.getEngineFlags());
        assertTrue(tts.initializeVoiceByName("en-US", "x#male_1-local"));
        assertEquals(MALE, engine().getCurrentVoice());
        assertFalse(tts.initializeVoiceByName("en-US", "x#other"));

        // A volume of 75 reaches the engine as the volume parameter 0.75, so setVolume takes a
        // percentage.
        tts.setVolume(75);
        tts.play("hello");
        runSpeech();
        // With the default audio plugin, play asks for transient may-duck focus before speaking,
        // and by the end of runSpeech it has abandoned that focus again.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK, audio.getLastAudioFocusRequest().durationHint);
        assertEquals("hello", engine().getLastSpokenText());
        assertEquals(0.75f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0.001f);
        assertNotNull(audio.getLastAbandonedAudioFocusRequest());

        // Once the utterance is done, isPlaying is false. stop still reaches the engine, and
        // killEngine both shuts the engine down and clears the static initialized state.
        assertFalse(tts.isPlaying());
        tts.stop();
        assertTrue(engine().isStopped());
        ArthurTTS.killEngine(app);
        assertTrue(engine().isShutdown());
        assertFalse(ArthurTTS.isInitialized());
    }

    @Test
    public void engineErrorGivesMinusOne() {
        // No engine is installed here, because the forced ERROR result alone gives status -1 and
        // leaves isInitialized false.
        assertEquals(-1, started(TextToSpeech.ERROR).status());
        assertFalse(ArthurTTS.isInitialized());
    }

    @Test
    public void phoneticEngineGetsSsml() {
        // With this engine package and a voice initialized, the engine flags are expected to be 1,
        // where the other tests' package gives 0.
        installEngine("com.svox.pico");
        ArthurTTS tts = started(TextToSpeech.SUCCESS);
        tts.initializeVoice("en-US", 0);
        assertEquals(1, tts.getEngineFlags());

        // Text between the escape markers is expected to reach the engine as an SSML document that
        // carries the voice's language and an xsampa phoneme for the marked part. Plain text, even
        // with an ampersand, is sent unwrapped and unescaped.
        tts.play("\u001b/+h@l@U\u001b/+");
        runSpeech();
        assertEquals("<speak xml:lang=\"en-US\" version=\"1.0\" ><phoneme alphabet=\"xsampa\" ph=\"h@l@U\"/></speak>", engine().getLastSpokenText());

        tts.play("fish & chips");
        runSpeech();
        assertEquals("fish & chips", engine().getLastSpokenText());
    }

    @Test
    public void focusPolicyDecidesWhetherToSpeak() {
        installEngine("com.example.tts");
        ArthurTTS tts = started(TextToSpeech.SUCCESS);
        tts.initializeVoice("en-US", 0);

        // The shadow refuses the next focus request, so with the default policy of 1, play speaks
        // nothing. The request itself is still recorded.
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        tts.play("refused");
        runSpeech();
        assertNull(engine().getLastSpokenText());
        ShadowAudioManager.AudioFocusRequest refused = audio.getLastAudioFocusRequest();
        assertNotNull(refused);

        // A plugin policy other than 1 speaks without asking the system.
        IPluginAudio plugin = new NullAudioPlugin(Plugins.getInstance()) {
            @Override
            public int getFocusPolicy () {
                return 2;
            }
        };
        // Installing the plugin on the shared Plugins lets play see policy 2. The assertSame check
        // below then shows that no further focus request was made.
        Plugins.getInstance().setAudioPlugin(plugin);
        tts.play("own focus");
        runSpeech();
        assertEquals("own focus", engine().getLastSpokenText());
        assertSame(refused, audio.getLastAudioFocusRequest());
    }
}
