/*
 * Speaks text through the platform TextToSpeech engine, with one engine shared by all instances
 * through static fields. initialize() creates the engine, and its init callback promotes it to
 * theTTS, registers this object for utterance events, builds mSpeakHandler on the LooperProvider
 * looper and sets mStatus to 1 or -1. A voice is then chosen by language tag or by name, and that
 * choice decides whether input is turned into SSML. play() posts work to mSpeakHandler that takes
 * audio focus, waits out the plugin start delay and speaks. The done, error and stop callbacks
 * hand focus back.
 */
package hr.zalritro.arthur.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import hr.zalritro.arthur.common.plugins.Plugins;
import hr.zalritro.arthur.common.utils.AudioFocusHelper;
import hr.zalritro.arthur.common.utils.LooperProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)

public class ArthurTTS extends UtteranceProgressListener implements AudioManager.OnAudioFocusChangeListener {
    final private static String UTTERANCE_ID = "Arthur";
    final private Context mContext;

    private float mVolume = 1.0f;
    /**
     * 0 until the engine's init callback runs, then 1 on success or -1 on error; volatile because
     * the callback writes it while status() may read it from another thread.
     */
    private volatile int mStatus = 0;
    private AudioFocusHelper mAudioManager;
    /**
     * Starts at -1, meaning there is nothing to release. A granted request leaves it at 1, and a
     * plugin policy other than 1 is stored as it is.
     */
    private int mFocusResult = -1;
    private boolean mConvertInput;
    /**
     * mTtsFlags is what getEngineFlags() reports: 1 when the chosen voice takes phoneme markup, 0
     * otherwise. checkPhonetics resets both fields for every voice chosen.
     */
    private int mTtsFlags;

    @SuppressWarnings("ConstantConditions")
    private static Handler mSpeakHandler = null;

    /**
     * theTTS is the ready engine, and pendingTTS is one still initializing, so isInitialized()
     * turns true only after a successful init callback.
     */
    private static TextToSpeech theTTS;
    private static TextToSpeech pendingTTS;


    /**
     * Ordered regex rules for toSSML. checkPhonetics refills them for voices that need conversion
     * and leaves them as they were otherwise.
     */
    private final ArrayList<SsmlRule> sampaToSSML = new ArrayList<>();

    private HashMap<String, String> mCountryMap;
    private HashMap<String, String> mLangMap;

    public ArthurTTS(Context context) {
        mContext = context;
    }

    /**
     * Returns when nothing was taken (-1). Any other value releases the plugin side, and only a
     * granted request (1) also returns focus to the system. For example, a plugin policy of 0
     * speaks without requesting focus, so when speech is done only release() runs.
     */
    private void abandonAudioFocus() {
        if (mFocusResult == -1) return;

        Plugins.getInstance().release();

        if (mFocusResult == 1) mAudioManager.abandonFocus(this);
    }

    /**
     * A voice listing the LH+ feature gets the lhp phoneme rules and returns early, so it takes
     * precedence over the engine check. A default engine among the listed packages gets the
     * X-SAMPA rules. Anything else leaves conversion off and the flags at 0.
     */
    private void checkPhonetics(Voice voice) {
        mTtsFlags = 0;
        mConvertInput = false;

        // voices advertising the extended LH+ phoneme set
        if (voice.getFeatures().contains("com.parrot.tts:supportsLnhplus")) {

            mConvertInput = true;
            fillLHPToSSMLDictionary();
            mTtsFlags = 1;
            return;
        }


        // engines that accept X-SAMPA phonemes in SSML
        switch (theTTS.getDefaultEngine()) {
            case "com.svox.classic":
            case "com.svox.pico":
            case "com.ivona.tts":
                mTtsFlags = 1;
                mConvertInput = true;
                fillSampaToSSMLDictionary();
                break;
        }
    }

    /**
     * True when the voice name starts with the tag, ignoring case; for example, a voice named
     * "de-de-x-abc" matches the tag "de-DE". localesMatch accepts such voices before comparing any
     * locales.
     */
    private boolean checkSamsungVoice(Voice voice, String languageTag) {
        return (voice.getName().toLowerCase().startsWith(languageTag.toLowerCase()));
    }

    /**
     * Readable text for the LANG_* codes returned by TextToSpeech language checks; any other value
     * gives "Unknown error".
     */
    private static String describeResult(int r) {
        switch (r) {
            case TextToSpeech.LANG_AVAILABLE:
                return "Language Available";
            case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                return "Language Country Available";
            case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                return "Language Country Variant Available";
            case TextToSpeech.LANG_MISSING_DATA:
                return "Missing Voice Data";
            case TextToSpeech.LANG_NOT_SUPPORTED:
                return "Language Not Supported";
            default:
                return "Unknown error";
        }
    }

    /**
     * In these patterns \e is ESC (27), the marker toSSML checks for. Spell, address and phoneme
     * spans become SSML. Then bare ampersands are escaped, and the lookahead leaves an existing
     * "&amp;" alone.
     */
    private void fillLHPToSSMLDictionary() {
        sampaToSSML.clear();
        sampaToSSML.add(new SsmlRule("\\e\\\\tn=spell\\\\(.*?)\\e\\\\tn=normal\\\\", "<say-as interpret-as=\"characters\">$1</say-as>"));
        sampaToSSML.add(new SsmlRule("\\e\\\\tn=address\\\\(.*?)\\e\\\\tn=normal\\\\", "<say-as interpret-as=\"address\">$1</say-as>"));
        sampaToSSML.add(new SsmlRule("\\e/\\+(.*?)\\e/\\+", "<phoneme alphabet=\"lhp\" ph=\"$1\"/>"));
        sampaToSSML.add(new SsmlRule("&(?!amp;)", "&amp;"));
    }


    /**
     * Same rules as the LH+ set, except that phonemes are marked with the xsampa alphabet.
     */
    private void fillSampaToSSMLDictionary() {
        sampaToSSML.clear();
        sampaToSSML.add(new SsmlRule("\\e\\\\tn=spell\\\\(.*?)\\e\\\\tn=normal\\\\", "<say-as interpret-as=\"characters\">$1</say-as>"));
        sampaToSSML.add(new SsmlRule("\\e\\\\tn=address\\\\(.*?)\\e\\\\tn=normal\\\\", "<say-as interpret-as=\"address\">$1</say-as>"));
        sampaToSSML.add(new SsmlRule("\\e/\\+(.*?)\\e/\\+", "<phoneme alphabet=\"xsampa\" ph=\"$1\"/>"));
        sampaToSSML.add(new SsmlRule("&(?!amp;)", "&amp;"));
    }

    /**
     * Gives the slot index used by listVoices: 1 for names with "male" but not "female", or with
     * "SMTm"; 0 otherwise. The "female" test is needed because "female" itself contains "male".
     */
    private int genderFromName(String name) {
        if (name.contains("male") && !name.contains("female")) return 1;
        else if (name.contains("SMTm")) return 1;
        else return 0;
    }

    /**
     * Keeps the acceptable voice with the highest getQuality(); on a tie the first one seen stays,
     * since the comparison is strict.
     */
    private Voice getBestVoiceForLanguage(String languageTag) {

        if (theTTS == null) {
            AppLog.error(this, "getBestVoiceForLanguage: TTS is not initialized yet");
            return null;
        }

        Voice bestVoice = null;
        for (Voice v : theTTS.getVoices()) {
            if (voiceAcceptable(v, languageTag)) {
                AppLog.debug(this, "Found TTS voice - name: " + v.getName() + " quality " + v.getQuality());

                if (bestVoice == null || v.getQuality() > bestVoice.getQuality()) bestVoice = v;
            }
        }

        return bestVoice;
    }

    /**
     * Exact, case-sensitive name match that must also pass voiceAcceptable, so a named voice in
     * another language, or one needing the network, yields null.
     */
    private Voice getVoiceByName(String languageTag, String name) {

        if (theTTS == null) {
            AppLog.error(this, "getVoiceByName: TTS is not initialized yet");
            return null;
        }

        for (Voice v : theTTS.getVoices()) {
            if (v.getName().equals(name)) {
                if (voiceAcceptable(v, languageTag)) return v;
            }
        }
        return null;
    }

    private void initCountryCodeMapping() {
        // mLangMap is filled in the same call, so a non-null mCountryMap means both tables are
        // ready.
        if (mCountryMap != null) return;

        String[] countries = Locale.getISOCountries();
        mCountryMap = new HashMap<>();
        for (String country : countries) {
            Locale locale = new Locale("", country);
            // Keyed by uppercase ISO3 code so lookups match getISO3Country output, e.g. "DEU" maps
            // to "DE".
            mCountryMap.put(locale.getISO3Country().toUpperCase(), locale.getCountry());
        }

        String[] langs = Locale.getISOLanguages();
        mLangMap = new HashMap<>();
        for (String lang : langs) {
            Locale locale = new Locale(lang, "");
            mLangMap.put(locale.getISO3Language(), locale.getLanguage());
        }
    }

    private void initializeEngine(final Context context) {

        // The callback runs later. pendingTTS keeps the new engine apart from theTTS until it
        // reports success, and it is cleared on both paths; on error theTTS is dropped too, so
        // isInitialized() reads false.
        pendingTTS = new TextToSpeech(context, status -> {
            AppLog.debug("TTS onInit " + status);

            if (status == TextToSpeech.ERROR) {
                theTTS = null;
                mStatus = -1;
            } else {
                if (pendingTTS != null) theTTS = pendingTTS;

                if (theTTS != null) {
                    theTTS.setOnUtteranceProgressListener(this);
                    // The speak handler exists only after a successful init, so play() needs
                    // initialization to have finished.
                    mSpeakHandler = new Handler(LooperProvider.getInstance().getLooper());
                }

                mStatus = 1;
            }

            pendingTTS = null;
        });

        // Set straight away, before the engine's init callback has run.
        mAudioManager = AudioFocusHelper.create((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    public static boolean isInitialized() {
        return theTTS != null;
    }

    /**
     * Produces the ll-CC form used for xml:lang. A de_DE locale gives "de-DE", and a locale with no
     * country gives "ll" alone. Three-letter codes are mapped to two-letter ones where the tables
     * know them; otherwise they are kept as they are.
     */
    private String iso2language(Locale locale) {
        String country = locale.getCountry();
        String language = locale.getLanguage();

        // if Locale is passed and contains 2-letter language, format is acquired directly
        if (country.length() == 2 && language.length() == 2) {
            country = country.toUpperCase();
        } else {
            // otherwise,ll-CC is acquired from 3-letter lang and country codes
            initCountryCodeMapping();

            String langISO3 = locale.getISO3Language();
            language = mLangMap.get(langISO3);
            if (language == null || language.isEmpty())
                language = langISO3;

            String countryISO3 = locale.getISO3Country();
            // A locale without a country gives "" from getISO3Country, the lookup misses and
            // country stays empty, so the result is the language alone, e.g. "deu" becomes "de".
            country = mCountryMap.get(countryISO3);
            if (country == null || country.isEmpty())
                country = countryISO3;
        }

        return country.isEmpty() ? language : language + "-" + country;
    }

    /**
     * Shuts down the shared engine for every instance and drops the handler, so play() needs
     * initialize() again afterwards.
     */
    public static void killEngine(final Context context) {

        if (theTTS != null) {
            theTTS.shutdown();
            theTTS = null;
            mSpeakHandler = null;
        }
    }

    /**
     * Compares in the voice's code form: when the voice language has three letters, the tag is
     * converted to ISO3 as well. For example, tag "en-GB" against a voice locale eng_GBR compares
     * "eng" and "GBR" and matches. A tag with no country accepts a voice of that language in any
     * country.
     */
    private boolean localesMatch(String languageTag, Voice voice) {
        if (checkSamsungVoice(voice, languageTag)) return true;
        Locale tagLocale = Locale.forLanguageTag(languageTag);

        if (tagLocale == null) return false;

        Locale voiceLocale = voice.getLocale();

        String vCountry = voiceLocale.getCountry();
        String vLanguage = voiceLocale.getLanguage();

        boolean vISO3 = vLanguage.length() == 3;

        String tagCountry = vISO3 ? tagLocale.getISO3Country() : tagLocale.getCountry();
        String tagLanguage = vISO3 ? tagLocale.getISO3Language() : tagLocale.getLanguage();

        if (tagCountry.length() == 0)
            return vLanguage.equalsIgnoreCase(tagLanguage);

        return vLanguage.equalsIgnoreCase(tagLanguage) && vCountry.equalsIgnoreCase(tagCountry);
    }

    /**
     * Returns -1 to make play() skip speaking, or 1 when focus was granted. A plugin policy other
     * than 1 is returned unchanged and no focus is requested. AUDIOFOCUS_REQUEST_GRANTED is 1, so
     * a grant leaves mFocusResult at 1, which abandonAudioFocus checks.
     */
    private int requestAudioFocus() {
        mFocusResult = Plugins.getInstance().getFocusPolicy();

        if (mFocusResult != 1) return mFocusResult;

        mFocusResult = mAudioManager.requestFocus(this, Plugins.getInstance().getStreamType(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (mFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Attributes are set only on API 26 and later; older devices keep the engine's default output.
     */
    private void setupAudio() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            theTTS.setAudioAttributes(new AudioAttributes.Builder()
                    .setLegacyStreamType(Plugins.getInstance().getStreamType())
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE)
                    .build());
        }
    }

    /**
     * With conversion on but no ESC in the text, the text is returned unchanged, without the speak
     * wrapper or ampersand escaping. Otherwise everything from the first U+FDD2 character on is
     * dropped, the rules run in list order, and the result is wrapped in a speak element whose
     * xml:lang comes from iso2language.
     */
    private String toSSML(Voice voice, String text) {
        String ret;

        if (mConvertInput) {
            if (text.indexOf(27) == -1) return text;

            int phterm = text.indexOf(0xFDD2);

            if (phterm != -1)
                text = text.substring(0, phterm);

            for (SsmlRule sr : sampaToSSML)
                text = text.replaceAll(sr.pattern, sr.replacement);

            String ll_cc = iso2language(voice.getLocale());
            ret = String.format(Locale.US, "<speak xml:lang=\"%s\" version=\"1.0\" >%s</speak>", ll_cc, text);

            AppLog.debug(this, ret);
        } else
            ret = text;

        return ret;
    }

    /**
     * Accepts only voices usable offline, at QUALITY_LOW or better, that match the tag.
     */
    private boolean voiceAcceptable(Voice voice, String languageTag) {
        return !voice.isNetworkConnectionRequired() && voice.getQuality() >= Voice.QUALITY_LOW && localesMatch(languageTag, voice);
    }

    public int getEngineFlags() {
        return mTtsFlags;
    }

    public void initialize() {
        initializeEngine(mContext);
    }

    public boolean initializeVoice(String languageTag, int shorts) {

        Voice voice = getBestVoiceForLanguage(languageTag);

        if (voice == null) return false;

        AppLog.debug(this, "TTS initializeVoice: " + voice.getName() + " quality " + voice.getQuality());
        checkPhonetics(voice);
        setupAudio();

        // checkPhonetics and setupAudio run before setVoice and both read theTTS, which
        // getBestVoiceForLanguage has already confirmed is set by returning a voice.
        theTTS.setVoice(voice);

        return true;
    }

    public boolean initializeVoiceByName(String languageTag, String name) {

        Voice voice = getVoiceByName(languageTag, name);

        if (voice == null) return false;

        AppLog.debug(this, "TTS initializeVoiceByName: " + voice.getName() + " quality " + voice.getQuality());
        checkPhonetics(voice);
        setupAudio();

        theTTS.setVoice(voice);

        return true;
    }

    /**
     * theTTS must be set: it is null before initialization finishes and after killEngine.
     */
    public boolean isPlaying() {
        return theTTS.isSpeaking();
    }

    public boolean isVoiceSupported(String languageTag, int shorts) {

        return getBestVoiceForLanguage(languageTag) != null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // Only a permanent loss gives focus back early; transient losses change nothing here.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                abandonAudioFocus();
                break;
        }
    }

    @Override
    public void onDone(String utteranceId) {
        abandonAudioFocus();
    }

    @Override
    public void onError(String utteranceId) {
        abandonAudioFocus();
    }

    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        abandonAudioFocus();
    }

    /**
     * Returns up to two names joined with ';', slot 0 first, each being the highest-quality
     * acceptable voice of its slot. For example, "a" in slot 0 and "b" in slot 1 give "a;b", only
     * "b" gives "b", and none gives "".
     */
    public String listVoices(String languageTag) {

        Voice best[] = {null, null};
        int gender;

        for (Voice v : theTTS.getVoices()) {
            if (voiceAcceptable(v, languageTag)) {
                AppLog.debug(this, "TTS listVoices - name: " + v.getName() + " quality " + v.getQuality());
                gender = genderFromName(v.getName());

                if (best[gender] == null || v.getQuality() > best[gender].getQuality())
                    best[gender] = v;
            }
        }

        StringBuilder voiceString = new StringBuilder();

        if (best[0] != null) {
            voiceString.append(best[0].getName());
        }

        if (best[1] != null) {
            if (voiceString.length() > 0) voiceString.append(';');

            voiceString.append(best[1].getName());
        }

        return voiceString.toString();
    }

    public void play(String text) {

        // Current speech is stopped first, and QUEUE_FLUSH below drops an utterance posted earlier
        // that is still waiting out the start delay.
        if (isPlaying()) stop();

        // Runs on the LooperProvider thread; the start delay sleeps that thread, so later posts
        // wait behind it.
        mSpeakHandler.post(() -> {
            if (requestAudioFocus() == -1) return;

            int delay = Plugins.getInstance().getStartDelay();

            if (delay > 0) SystemClock.sleep(delay);

            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, mVolume);

            // xml:lang comes from the engine's current voice, as set by initializeVoice or
            // initializeVoiceByName.
            String ttsText = toSSML(theTTS.getVoice(), text);

            // Every utterance uses the same id, so the progress callbacks cannot tell them apart.
            theTTS.speak(ttsText, TextToSpeech.QUEUE_FLUSH, bundle, UTTERANCE_ID);

            AppLog.debug(this, "TTS: " + ttsText);
        });
    }

    public void setVolume(int volume) {
        // Converts a percentage to a 0 to 1 gain, e.g. 75 gives 0.75; it takes effect from the
        // next play().
        mVolume = volume / 100.0f;
    }

    public int status() {
        return mStatus;
    }

    public void stop() {
        theTTS.stop();
    }
}
