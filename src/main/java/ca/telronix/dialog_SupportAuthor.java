/*
 * Shows a dialog-style activity with thank-you text and a support button. onCreate sizes the
 * window, applies the primary typeface to the three text views and attaches click handlers.
 * Tapping the Ok image plays the click animation and closes the activity. Tapping the pay frame
 * plays the same animation and calls GoToPaidVersion, which sets mTargetURL and hands it to an
 * ACTION_VIEW intent.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

public class dialog_SupportAuthor extends AppCompatActivity {
    private static String TAG = "BGB2: Billboard notice";
    private Context mContext;
    private String mGoogleURL = "https://play.google.com/store/apps/details?id=ca.telronix.paid";
    private String mAmazonURL = "https://www.amazon.com/gp/product/B08B49BWV7";
    private String mBuyMeACoffeeURL = "https://www.buymeacoffee.com/samplecreator";
    /**
     * Starts as the coffee link and is reassigned on every pay tap before it is used, so this
     * initial value is only a starting point.
     */
    private String mTargetURL = mBuyMeACoffeeURL;
    Typeface mTypeface;
    OutlineTextView otvThanks;
    OutlineTextView otvThanks2;
    TextView tvButton;
    FrameLayout flPayButton;
    Animation animClick;
    ImageView ivOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog__nag_screen);

        mContext = this;
        Common2.setWindowHeightandWidth(this, 80, 80, 60, 100);
        // Touches outside the window do not close it, so the user has to tap the Ok image or use
        // system Back to leave.
        this.setFinishOnTouchOutside(false);

        //Animation
        animClick = AnimationUtils.loadAnimation(mContext, R.anim.anim_bigclick);

        // The typeface is loaded once and reused for every text view below.
        mTypeface = Common2.Font_Primary(mContext);

        otvThanks = findViewById(R.id.nagScreen_otvThanks);
        otvThanks.setTypeface(mTypeface);
        otvThanks2 = findViewById(R.id.nagScreen_otvThanks2);
        otvThanks2.setTypeface(mTypeface);

        tvButton = findViewById(R.id.nagScreen_tvBuyCoffee);
        tvButton.setTypeface(mTypeface);


        ivOk = findViewById(R.id.nagScreen_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);
                finish();
            }
        });

        flPayButton = findViewById(R.id.nagScreen_flPayButton);
        flPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animClick);
                GoToPaidVersion();
            }
        });
    }

    private void GoToPaidVersion () {
        // Every branch, including default, assigns the same link, so the value of Constants.type
        // does not change where the view intent points.
        switch (Constants.type) {
            case FREE:
            case PAID:
                mTargetURL = mBuyMeACoffeeURL;
                break;
            case AMAZON_FREE:
            case AMAZON_PAID:
                mTargetURL = mBuyMeACoffeeURL;
                break;
            default:
                mTargetURL = mBuyMeACoffeeURL;
                break;
        }
        // The activity is not finished here, so when the user comes back from the opened page this
        // dialog is still showing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTargetURL));
        startActivity(intent);
    }
}
