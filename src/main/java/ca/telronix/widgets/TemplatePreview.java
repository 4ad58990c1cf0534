/*
 * Shows a card that previews a GameTemplate: its ID and XML path, game and template names,
 * description, version, author and update time, any load error, a list of supported expansions and
 * a row of feature icons. All filling happens once in init, which every constructor calls, and the
 * template and hide flag must be stored before that call. The card is therefore filled only by the
 * two constructors that take a template. The three framework constructors leave it empty. Tapping
 * the feature icon group opens a legend dialog, and a tap on the dialog's panel closes it.
 */
package ca.telronix.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameInfo;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TemplatePreview extends FrameLayout {
    /**
     * Tag for every Log.d call in this class.
     */
    private static String TAG = "BGB-TemplatePreview";

    /**
     * Kept so the legend dialog can be built from the same context the card was made with.
     */
    Context mContext;

    // ==== Local GUI elements
    TextView tvGameName, tvTemplateName, tvVersionDate, tvDescription, tvErrorMsg, tvExpansions, tvAuthor;
    /**
     * Feature icons; init shows or hides each one from what the template contains.
     */
    ImageView featureBackground, featureDivider, featureColIcon, featureSmart,
            featureFont, featureExpansion, featureTrainScore, featureRounds;
    ConstraintLayout clFeatures; // the group of feature icons
    TextView tvFilePath;
    /**
     * Set only by the template constructors; init reads it once and never again.
     */
    private GameTemplate mTemplate;
    /**
     * Read only inside init, so changing it after construction does not hide or show the game
     * name.
     */
    boolean mHideGameName = false;
    // ---------------------------- constructors --------------------------------------------------------------------------
    public TemplatePreview(Context context) {
        super(context);
        mContext = context;
        Log.d(TAG, "TemplatePreview: called with ... nothing");
        // No template has been stored, so init only wires up the views and then returns.
        init(null, 0);
    }

    public TemplatePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        Log.d(TAG, "TemplatePreview: called with Template and attribute set");
        init(attrs, 0);
    }

    public TemplatePreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        Log.d(TAG, "TemplatePreview: called with Template and attribute set and defStyle");
        init(attrs, defStyle);
    }

    public TemplatePreview(Context context, GameTemplate template) {
        super(context);
        mContext = context;
        mTemplate = template;
        Log.d(TAG, "TemplatePreview: called with Template");
        init(null, 0);
    }

    public TemplatePreview(Context context, GameTemplate template, boolean hide_game_name) {
        super(context);
        mContext = context;
        // init reads mTemplate and mHideGameName, so both are assigned before it is called.
        mTemplate = template; // must go before init
        mHideGameName = hide_game_name;
        Log.d(TAG, "TemplatePreview: called with Template and hide game name");
        init(null, 0);
    }

    // ------------------------------------------------------------------------------------------------------------------------

    private void init(AttributeSet attrs, int defStyle) {
        // inflate the view
        View v = inflate(getContext(), R.layout.obj_template_preview, null);
        // Inflated without a parent and then added as this card's only child, so the findViewById
        // calls below search the inflated layout.
        addView(v);
        tvGameName = findViewById(R.id.tempPrev_tvGameName);
        tvTemplateName = findViewById(R.id.tempPrev_tvTitle);
        tvVersionDate = findViewById(R.id.tempPrev_versiondate);
        tvDescription = findViewById(R.id.tempPrev_tvDescription);
        tvErrorMsg = findViewById(R.id.tempPrev_tvErrorMessage);
        tvExpansions = findViewById(R.id.tempPrev_tvExpansions);

        tvFilePath = findViewById(R.id.tempPrev_tvFilePath);

        // The listener is attached before the null-template return, so the legend opens even on an
        // empty card.
        clFeatures = findViewById(R.id.tempPrev_clFeatures);
        // clicking the features opens the legend
        clFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick FEATURESA: show the features guide");
                OPenFeaturesLegend();
            }
        });

        featureBackground = findViewById(R.id.tempPrev_ivFeature_background);
        featureDivider = findViewById(R.id.tempPrev_ivFeature_divider);
        featureColIcon = findViewById(R.id.tempPrev_ivFeature_colicon);
        featureFont = findViewById(R.id.tempPrev_ivFeature_font);
        featureTrainScore = findViewById(R.id.tempPrev_ivFeature_train);
        featureSmart = findViewById(R.id.tempPrev_ivFeature_smart);
        featureExpansion = findViewById(R.id.tempPrev_ivFeature_expansion);
        featureRounds = findViewById(R.id.tempPrev_ivFeature_rounds);

        // Inflated from a layout or made with only a context there is no template to show, so the
        // card stays empty.
        if (mTemplate == null) return;

        // The two leading newlines put blank lines above the template ID, and the XML path goes on
        // its own line below it.
        tvFilePath.setText("\n\n" + mTemplate.TemplateID() + "\n" + mTemplate.TemplateXMLPath());

        tvGameName.setText(mTemplate.Game().Name());
        tvTemplateName.setText(mTemplate.TemplateName());
        tvDescription.setText(mTemplate.TemplateDescription());
        String creation_date_text = "";
        // A date of zero or less counts as unset, which leaves the update line as an empty string.
        if (mTemplate.TemplateCreationDate() > 0) {
            // convert long
            Date date = new Date(mTemplate.TemplateCreationDate());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Fixed to GMT so every device shows the same text, which matches the " GMT" suffix;
            // 86,400,000 ms formats as "1970-01-02 00:00".
            formatter.setTimeZone(TimeZone.getTimeZone("GMT-0"));
            creation_date_text = getResources().getString(R.string.updated) + formatter.format(date) + " GMT";
        }
        // The result is a leading blank line, then the version line, then the author, then the
        // update line, which may be empty.
        String author_version = "\n" + getResources().getString(R.string.version) + " " + mTemplate.TemplateVersion() +
                "\n" + mTemplate.TemplateAuthor() + "\n" + creation_date_text;
        tvVersionDate.setText(author_version);

        // Hidden only after its text is set, so the name is still stored in the view.
        if (mHideGameName) tvGameName.setVisibility(View.GONE);

        if (mTemplate.LoadedOk()) {
            tvErrorMsg.setVisibility(View.GONE);
        } else {
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText(mTemplate.LoadingErrorMessage());
        }

        // Show the features
        Log.d(TAG, "feature background >" + mTemplate.BackgroundFileName() + "<");
        // An empty file name means the template has no such file, so that feature's icon is
        // removed from the row.
        if (mTemplate.BackgroundFileName().equals("")) featureBackground.setVisibility(View.GONE);
        else featureBackground.setVisibility(View.VISIBLE);

        Log.d(TAG, "feature Divider >" + mTemplate.ScoreDividerFileName() + "<");
        if (mTemplate.ScoreDividerFileName().equals("")) featureDivider.setVisibility(View.GONE);
        else featureDivider.setVisibility(View.VISIBLE);

        Log.d(TAG, "feature font >" + mTemplate.FontFileName() + "<");
        if (mTemplate.FontFileName().equals("")) featureFont.setVisibility(View.GONE);
        else featureFont.setVisibility(View.VISIBLE);

        Log.d(TAG, "feature expansion >" + mTemplate.Expansion().size() + "<");
        // The same expansion count also decides whether the expansion list further down is shown.
        if (mTemplate.Expansion().size() > 0) featureExpansion.setVisibility(View.VISIBLE);
        else featureExpansion.setVisibility(View.GONE);

        // These two icons start hidden, and the loop turns each one on if any column qualifies.
        // featureSmart is only ever set visible here, so with no qualifying column it keeps the
        // visibility the layout gives it.
        featureTrainScore.setVisibility(View.GONE);
        featureColIcon.setVisibility(View.GONE);
        // An icon that becomes visible is never hidden again in this loop, so column order does
        // not matter.
        for (int i = 0; i < mTemplate.Columns().size(); i++) {
            GameColumn col = mTemplate.Columns().get(i);
            if (!col.ImageName().equals(""))  // has an image to show
                featureColIcon.setVisibility(View.VISIBLE);
            if (col.OnClickAction().equals("OPEN_SCORE_TRAIN"))  // uses the score train
                featureTrainScore.setVisibility(View.VISIBLE);
            // A column counts as smart if its type is TOGGLE_FORMULA or AUTO_FORMULA, or if its
            // click action is OPEN_MULTIPLIER_GRID. For example, an AUTO_FORMULA column with an
            // empty action shows the smart icon.
            boolean smart = (col.ColumnType().equals("TOGGLE_FORMULA") |
                    col.ColumnType().equals("AUTO_FORMULA") |
                    col.OnClickAction().equals("OPEN_MULTIPLIER_GRID"));

            // OPEN_LOST_CITIES shows the same smart icon without being a smart column type.
            if (col.OnClickAction().equals("OPEN_LOST_CITIES") | smart) {
                featureSmart.setVisibility(View.VISIBLE);

            }
        }

        // see if there is an expansion string
        if (mTemplate.Expansion().size() > 0) {
            tvExpansions.setVisibility(View.VISIBLE);
            // Starts from the SupportsExpansions heading and adds one line per expansion; two
            // expansions A and B give the heading followed by "\n - A\n - B".
            String supportstring = getContext().getResources().getString(R.string.SupportsExpansions);
            for (int i = 0; i < mTemplate.Expansion().size(); i++) {
                supportstring += "\n - " + mTemplate.Expansion().get(i).Name();

            }
            tvExpansions.setText(supportstring);

        } else
            tvExpansions.setVisibility(View.GONE);

        Log.d(TAG, "feature rounds >" + mTemplate.RoundsMode() + "<");
        // Rounds mode is a plain flag, so the rounds icon simply mirrors it.
        if (mTemplate.RoundsMode()) featureRounds.setVisibility(View.VISIBLE);
        else featureRounds.setVisibility(View.GONE);
    }

    /**
     * Put up a dialog to show the meaning of the icons on the form
     */
    private void OPenFeaturesLegend() {
        // A new dialog is built on every tap, and it is not kept in a field.
        final Dialog legend_popup = new Dialog(mContext);
        // Android requires window features to be requested before the content view is set.
        legend_popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        legend_popup.setContentView(R.layout.popup_features_descrip);
        // A transparent window background lets only the popup layout's own drawing show.
        legend_popup.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Sizes the dialog through Common2 using these four numbers before it is shown.
        Common2.setDialogHeightandWidth(mContext,legend_popup,85,60,60,100);
        // clicking the panel dismisses it
        LinearLayout llFeatures = legend_popup.findViewById(R.id.features_llHolder);
        // The listener sits on the panel's holder, so a tap anywhere on that panel closes the
        // legend.
        llFeatures.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                legend_popup.dismiss();
            }
        });
        legend_popup.show();
    }
}
