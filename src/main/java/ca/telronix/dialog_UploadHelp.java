/*
 * Shows a help message in a dialog-sized activity. onCreate sizes the window, applies the primary
 * typeface to the help text and closes the activity when the Ok image is tapped.
 */
package ca.telronix;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.widgets.OutlineTextView;

public class dialog_UploadHelp extends AppCompatActivity {
    OutlineTextView otvText;
    private static String TAG = "BGB2: Billboard notice";
    private Context mContext;
    Typeface mTypeface;

    Animation animClick;
    ImageView ivOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_help);

        mContext = this;
        // Passes the same sizing arguments as dialog_SupportAuthor.
        Common2.setWindowHeightandWidth(this, 80, 80, 60, 100);

        mTypeface = Common2.Font_Primary(mContext);

        otvText = findViewById(R.id.uploadHelpScreen_otvHelpInfo);
        otvText.setTypeface(mTypeface);

        // The Ok image is the screen's only button.
        ivOk = findViewById(R.id.uploadHelpScreen_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the support dialog, no click animation plays before the activity
                // finishes.
                finish();
            }
        });

    }


}
