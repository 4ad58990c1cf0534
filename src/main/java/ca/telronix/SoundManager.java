/*
 * Holds one process-wide pair of SoundPools and the sound IDs loaded into them, and plays those
 * sounds on request. initialize loads the bundled game sounds through the shared instance and
 * stores the Context that every play method passes to Common.PlaySounds, so it must run before any
 * play call; loadThemeSounds can then add sounds from a theme folder on disk. Each play method
 * first checks its sound bank with Common.PlaySounds and returns silently when that check fails.
 * Spinner sounds go to their own single-stream pool, the rest to the shared six-stream pool.
 */
package ca.telronix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import ca.telronix.Common_Method_Classes.Common;

import java.io.File;

public class SoundManager {
    private static String TAG = "BGB -SOUNDMGR";
    // initialize all sound files as IDs
    // UI theme sounds
    private static int THEME_CLICK_SOUND;
    private static int THEME_GAME_START_SOUND;
    private static int THEME_SCORE_TICK_SOUND;
    private static int THEME_BIG_SCORE_SOUND;

    // Timer theme sounds
    private static int TIMER_TICK;
    private static int TIMER_BUZZER;

    // spin theme sounds
    private static int SPINNER_WHEEL;
    private static int SPINNER_WINDUP;
    private static int SPINNER_STOPPED;

    private static int START_PROGRAM_MUSIC;

    private static Context mSoundContext;
    /**
     * Set by loadThemeSounds from whether the theme folder has score_repeat.mp3, and reported by
     * repeatScoreTick.
     */
    private static boolean mThemeRepeatScoreTick = false;

    private static int maxStreams = 6;
    private static SoundManager singleton = null;

    public static void initialize(Context context){
        // The singleton's pools receive the sounds; a SoundManager built directly with the public
        // constructor gets its own empty pools.
        SoundManager.getInstance().loadGameSounds(context);
        mSoundContext = context;
    }

    SoundPool soundPool;
    SoundPool spinnerPool;

    /**
     * Before Lollipop the legacy constructor is used with the music stream; from Lollipop on the
     * builder sets only the stream count.
     */
    @SuppressLint("NewApi")
    public SoundManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
            spinnerPool = new SoundPool.Builder().setMaxStreams(1).build();
        }else{
            soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 1);
            spinnerPool = new SoundPool(1,AudioManager.STREAM_MUSIC,1);
        }
    }

    public void loadThemeSounds(String themeFolder){
        // Example: a folder that resolves to /t/ loads /t/click.mp3, /t/gamestart.mp3,
        // /t/bigscore.mp3 and one score sound chosen below.
        String folder = Common.ensureTrailingSlash(themeFolder);
        Log.d(TAG,"loading in click sound "+folder+"click.mp3  .. (and others)");

        THEME_CLICK_SOUND = soundPool.load(folder + "click.mp3", 1);
        THEME_GAME_START_SOUND = soundPool.load(folder + "gamestart.mp3", 1);

        String score_rpt_sound = folder + "score_repeat.mp3";
        // A score_repeat.mp3 in the folder wins over score.mp3 and switches repeat mode on;
        // without it score.mp3 is loaded and repeat mode is off, so loading another theme resets
        // the flag.
        if (new File(score_rpt_sound).exists() ){
            THEME_SCORE_TICK_SOUND = soundPool.load(score_rpt_sound, 1);
            mThemeRepeatScoreTick = true;
        }
        else {
            String score_sound = folder + "score.mp3";
            THEME_SCORE_TICK_SOUND = soundPool.load(score_sound, 1);
            mThemeRepeatScoreTick = false;
        }
        THEME_BIG_SCORE_SOUND = soundPool.load(folder + "bigscore.mp3", 1);
    }

    public void loadGameSounds(Context ctx) {
        // These IDs come from raw resources packaged with the app, unlike the theme sounds read
        // from files.
        START_PROGRAM_MUSIC = soundPool.load(ctx, R.raw.mrthenoronha_mid, 1);

        TIMER_TICK = soundPool.load(ctx, R.raw.timer_pulse_4, 1);
        TIMER_BUZZER = soundPool.load(ctx, R.raw.buzzer, 1);

        // these sounds are dedicated to this pool only
        SPINNER_WHEEL = spinnerPool.load(ctx, R.raw.spin_wheel_6s, 1);
        SPINNER_WINDUP = spinnerPool.load(ctx, R.raw.wind_up_ticking, 1);
        SPINNER_STOPPED = spinnerPool.load(ctx, R.raw.fanfare_clap, 1);
    }

    public void playClickSound(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.MENUS)){
            return;
        }
        // Full volume on both channels, priority 0, no loop, normal rate. Every play method below
        // uses the same values, except the timer tick, which plays at the volume it is given.
        soundPool.play(THEME_CLICK_SOUND,1.0f,1.0f, 0,0, 1.0f);
    }

    /**
     * Reports false when scoring sounds are off, whatever the theme supports.
     */
    public boolean repeatScoreTick(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SCORING)){
            return false;
        }
        return mThemeRepeatScoreTick;
    }
    public void playScoreTick(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SCORING)){
            return;
        }
        soundPool.play(THEME_SCORE_TICK_SOUND,1.0f,1.0f, 0,0, 1.0f);
    }
    public void playBigScore(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SCORING)){
            return;
        }
        soundPool.play(THEME_BIG_SCORE_SOUND,1.0f,1.0f, 0,0, 1.0f);
    }

    public void playNewGameSound(){
        // The game start sound is gated by the scoring bank, not the menu bank.
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SCORING)){
            return;
        }
        soundPool.play(THEME_GAME_START_SOUND,1.0f,1.0f, 0,0, 1.0f);
    }

    /**
     * The given volume is applied to both left and right channels; SoundPool expects it between
     * 0.0 and 1.0.
     */
    public void playTimerTick(float volume){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.TIMER)){
            return;
        }
        Log.d(TAG,"timer volume "+volume);
        soundPool.play(TIMER_TICK,volume,volume, 0,0, 1.0f);
    }

    public void playTimerBuzzer(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.TIMER)){
            return;
        }
        soundPool.play(TIMER_BUZZER,1.0f,1.0f, 0,0, 1.0f);
    }
    /**
     * Spinner sounds share a one-stream pool, so only one of them plays at a time.
     */
    public void playSpinWheel(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SPINNER)){
            return;
        }
        spinnerPool.play(SPINNER_WHEEL,1.0f,1.0f, 0,0, 1.0f);
    }
    public void playSpinStop(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SPINNER)){
            return;
        }
        spinnerPool.play(SPINNER_STOPPED,1.0f,1.0f, 0,0, 1.0f);
    }
    public void playSpinWindUp(){
        if (!Common.PlaySounds(mSoundContext, Common.SoundBanks.SPINNER)){
            return;
        }
        spinnerPool.play(SPINNER_WINDUP,1.0f,1.0f, 0,0, 1.0f);
    }

    // Getter for instance
    public static synchronized SoundManager getInstance() {

        // Synchronized on the class so two threads calling at once cannot each create an instance.
        if (singleton == null) {
            singleton = new SoundManager();
        }

        return singleton;
    }
}
