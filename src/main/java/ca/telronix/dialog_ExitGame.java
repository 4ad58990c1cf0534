/*
 * Presents the choices for leaving a game in progress and reports the one tapped back to the
 * caller as the activity result code. Each of the five image buttons sets its own result and
 * finishes at once: cancel gives RESULT_CANCELED, save-and-exit gives RESULT_OK, and the rest use
 * the custom codes below. Intent extras decide whether the next-round option is shown and supply
 * the round name used in its label.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;

public class dialog_ExitGame extends AppCompatActivity {
    Context mContext = this;
    private String TAG = "BGB2-Exit Game ";

    /**
     * The custom result codes start at 2, clear of RESULT_OK (-1), RESULT_CANCELED (0) and
     * RESULT_FIRST_USER (1), so the caller can tell every choice apart by resultCode alone.
     */
    private final static int EXIT_RESULT_DELETE = 2;
    private final static int EXIT_RESULT_NEXTROUND = 3;
    private final static int EXIT_RESULT_GAMEOVER = 4;

    Animation animClick;
    Typeface mTypeface;
    ImageView ivCancel;
    ImageView ivSaveExit;
    ImageView ivNoSaveExit;
    ImageView ivNextRound;
    ImageView ivGameOver;
    TextView tvSaveExit;
    TextView tvNoSaveExit;
    TextView tvNextRound;
    TextView tvGameOver;
    LinearLayout llNextRound;
    /**
     * These defaults apply when the launching intent carries no extras, so the next-round row
     * stays hidden unless the caller asks for it.
     */
    boolean mShowNextRoundButton = false;
    String roundName = "GAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__exit_game);

        Common2.setWindowHeightandWidth(this, 80, 70, 60, 100);

        animClick = AnimationUtils.loadAnimation(this, R.anim.anim_bigclick);

        Bundle data = getIntent().getExtras();
        // With no extras at all, data is null and this call throws. The catch logs the error and
        // the field defaults stay in place.
        try {
            mShowNextRoundButton = data.getBoolean("SHOW_NEXT_ROUND_OPTION");
            Log.d(TAG, "showing the Nest Rounds button = " + mShowNextRoundButton);
            roundName = data.getString("ROUND_NAME");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            Log.e(TAG, "error getting intent bundle for showing next round button - defaultting to false  ");
        }

        // The primary font goes on every label, and the game-over label is also made bold.
        mTypeface = Common2.Font_Primary(mContext);

        ivCancel = findViewById(R.id.exitGame_ivCancel);
        ivSaveExit = findViewById(R.id.exitGame_ivSave);
        ivNoSaveExit = findViewById(R.id.exitGame_ivNoSave);
        ivNextRound = findViewById(R.id.exitGame_ivNewRound);
        ivGameOver = findViewById(R.id.exitGame_ivGameOver);

        llNextRound = findViewById(R.id.exitGame_llNewRoundOption);

        tvSaveExit = findViewById(R.id.exitGame_tvSave);
        tvSaveExit.setTypeface(mTypeface);

        tvNoSaveExit = findViewById(R.id.exitGame_tvNoSave);
        tvNoSaveExit.setTypeface(mTypeface);

        tvNextRound = findViewById(R.id.exitGame_tvNewRound);
        tvNextRound.setTypeface(mTypeface);

        tvGameOver = findViewById(R.id.exitGame_tvGameOver);
        tvGameOver.setTypeface(mTypeface, Typeface.BOLD);

        // The round name fills the placeholder in the ConfirmNextRound string, so it has to be
        // read from the extras before this line.
        tvNextRound.setText(String.format(getResources().getString(R.string.ConfirmNextRound), roundName));



        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);

                Intent returnIntent = new Intent();
                // The empty intent carries no data; only the result code matters to the caller.
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        ivSaveExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);

                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        ivNoSaveExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);

                Intent returnIntent = new Intent();
                setResult(EXIT_RESULT_DELETE, returnIntent);
                finish();
            }
        });

        ivNextRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);

                Intent returnIntent = new Intent();
                setResult(EXIT_RESULT_NEXTROUND, returnIntent);
                finish();
            }
        });

        ivGameOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);

                Intent returnIntent = new Intent();
                setResult(EXIT_RESULT_GAMEOVER, returnIntent);
                finish();
            }
        });

        // The next-round listener is still attached, but with the row set to GONE it cannot be
        // tapped.
        if (!mShowNextRoundButton) {
            llNextRound.setVisibility(View.GONE);
        }
    }
}
