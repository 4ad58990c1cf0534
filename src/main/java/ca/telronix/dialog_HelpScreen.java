/*
 * Shows a small dialog-styled screen with two choices: the OK image closes it, and the framed
 * button opens the guild web page in whatever app handles a view intent and then closes it.
 * onCreate first sets the shared primary font on the three text views and then wires the two click
 * handlers. Each handler starts the same click animation before acting.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

public class dialog_HelpScreen extends AppCompatActivity {
    private static String TAG = "BGB2: Billboard notice";
    Context mContext = this;
    private String mGuildURL = "https://boardgamegeek.com/guild/3590";
    Animation animClick;

    ImageView ivOk;
    FrameLayout flGoButton;
    Typeface mTypeface;
    TextView tvButton;
    OutlineTextView otvThanks;
    OutlineTextView otvThanks2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_help_screen);

        Common2.setWindowHeightandWidth(this, 80,80, 60,100);

        Log.d(TAG, "onCreate: SHOWING THE HELP GO TO GUILD DIALOG");




        // Loaded once and shared by both buttons, so the same Animation instance is started on
        // whichever view is tapped.
        animClick = AnimationUtils.loadAnimation(mContext, R.anim.anim_bigclick);
        mTypeface = Common2.Font_Primary(mContext);
        otvThanks = findViewById(R.id.helpScreen_otvThanks);
        otvThanks.setTypeface(mTypeface);
        otvThanks2 = findViewById(R.id.helpScreen_otvThanks2);
        otvThanks2.setTypeface(mTypeface);
        tvButton = findViewById(R.id.helpScreen_tvBuyCoffee);
        tvButton.setTypeface(mTypeface);



        // OK BUTTON ON BOTTOM
        ivOk = findViewById(R.id.helpScreen_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animClick);
                // finish() runs right after the animation starts, so the screen may close before
                // the animation is seen.
                finish();
            }
        });

        // BUTTON THAT OPENS THE GUILD PAGE
        flGoButton = findViewById(R.id.helpScreen_flPayButton);
        flGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animClick);
                GoToGuild();
            }
        });


    }

    /**
     * Sends an ACTION_VIEW intent for the stored guild address so the system picks the app that
     * opens it. It then finishes, so coming back from that app does not land on this dialog again.
     */
    private void GoToGuild() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(mGuildURL));
        startActivity(intent);
        finish();
    }
}
