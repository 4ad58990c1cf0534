/*
 * Android service that plays one bundled music track when started and frees its player when
 * destroyed. Each start request builds a fresh MediaPlayer, sets its audio usage for the device's
 * API level, attaches a listener that stops it at the end of the track, and starts playback;
 * onDestroy stops and releases that same player.
 */
package ca.telronix;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class MyBackgroundMusicService extends Service {
    private String TAG = "BGB-myBackgroundMediaService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients can only start and stop the service.
        return null;
    }

    private MediaPlayer mp;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start request; each call releases the player held in mp and replaces it.
        if (mp != null) mp.release();
        mp = MediaPlayer.create(this, R.raw.mrthenoronha_mid);

        if (Build.VERSION.SDK_INT >= 24){
            mp.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
        }else{
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        }
        // This sets the media player
        // to stop when the mp3 file
        // has finished playing,
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.stop();
                Log.d(TAG," =========================================");
                Log.d(TAG,"     STOPPED PLAY THE OPENING SONG");
                Log.d(TAG," =========================================");
            }
        });

        mp.start();
        // Asks the system to recreate the service if it is killed, which runs this method again
        // and replays the track from the start.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mp.stop();
        mp.release();
    }
}
