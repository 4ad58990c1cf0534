/*
 * Fills a read-only summary card for a game in progress: game name, round label with the number of
 * recorded rounds, in-use expansions, template name, a formatted date and the players. All values
 * are read once from the GameInProgress during init. Nothing here updates the card afterwards, so
 * showing newer data means building a new view.
 */
package ca.telronix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.Custom_Classes.GameInProgress;
import ca.telronix.Custom_Classes.GameInfo;
import ca.telronix.R;

import java.text.SimpleDateFormat;

public class GIPPreview extends FrameLayout {

    private static String TAG = "BGB-GIPPreview";
    GameInProgress mGIP;
    Context mContext;

    TextView tvGame;
    TextView tvExpansions;
    TextView tvExpansionsLabel;
    TextView tvStarted;
    TextView tvTemplate;
    TextView tvPlayers;
    TextView tvPlayersHeader;
    TextView tvRound;

    public GIPPreview(Context context) {
        super(context);
        mContext = context;
        init(null, 0);
    }

    public GIPPreview(Context context, GameInProgress gip) {
        super(context);
        mContext = context;
        mGIP = gip;
        init(null, 0);
    }


    private void init (AttributeSet attrs, int defStyle) {

        // inflate the xml
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.obj_gip_preview, null);
        addView (view);

        tvGame = findViewById(R.id.gipPrev_tvGameR);
        tvExpansions = findViewById(R.id.gipPrev_tvExpansionsR);
        tvExpansionsLabel = findViewById(R.id.gipPrev_tvExpansionsL);
        tvStarted = findViewById(R.id.gipPrev_tvStartedR);
        tvTemplate = findViewById(R.id.gipPrev_tvTemplateR);
        tvPlayers = findViewById(R.id.gipPrev_tvPlayersR);
        tvPlayersHeader = findViewById(R.id.gipPrev_tvPlayersL);
        tvRound = findViewById(R.id.gipPrev_tvRound);

        // Made with only a context there is no game to show, so the card stays empty.
        if (mGIP == null) return;

        tvGame.setText(mGIP.Template().Game().Name());

        // get the round up name
        String roundName = mGIP.Template().RoundName();
        // A round name of "xxx" falls back to the localized Game string. For example, a template
        // round name "Round" with 3 round totals shows "Round 3".
        if (roundName.equals("xxx"))
            roundName = getResources().getString(R.string.Game);

        tvRound.setText(roundName + " " + mGIP.RoundsTotals().size());

        String combinedExpansions="";
        int inUseCount = 0;

        // Only expansions whose InUse is true are listed, one per line. A newline goes before
        // every name but the first, so with A, B and C where only A and C are in use, the text is
        // "A\nC".
        for (int a=0; a < mGIP.Template().Expansion().size(); a++) {
            if (mGIP.Template().Expansion().get(a).InUse()) {
                if (inUseCount>0)
                    combinedExpansions = combinedExpansions + "\n";
                combinedExpansions = combinedExpansions + mGIP.Template().Expansion().get(a).Name();
                inUseCount++;
            }

        }
        tvExpansions.setText(combinedExpansions);

        // With no expansion in use, both the value and its label are removed from the layout
        // instead of leaving an empty row.
        if (inUseCount == 0) {
            tvExpansions.setVisibility(View.GONE);
            tvExpansionsLabel.setVisibility(View.GONE);
        }


        tvTemplate.setText(mGIP.Template().TemplateName());
        SimpleDateFormat formatter = new SimpleDateFormat("EEE MMMM dd, yyyy HH:mm");
        // The date comes from LastPlayed, formatted by Common2.FormatUnixDate with mode 2.
        tvStarted.setText(Common2.FormatUnixDate(mGIP.LastPlayed(), 2));

        String combinedPlayers = "";
        Log.d(TAG,"players buddy count = " + mGIP.Players().size());
        // The player count is put in front of whatever text the header already holds from the
        // layout. With 4 players the header becomes "4 " followed by that text.
        tvPlayersHeader.setText(mGIP.Players().size() + " " + tvPlayersHeader.getText());
        // Names are joined with a comma and a space, with none after the last, giving for example
        // "Ann, Bob, Cy".
        for (int a=0; a<mGIP.Players().size(); a++) {
            if (a>0)
                combinedPlayers = combinedPlayers + ", ";
            combinedPlayers = combinedPlayers + mGIP.Players().get(a).Name();
            Log.d(TAG," adding player name " + a + " " + mGIP.Players().get(a).Name());
        }
        tvPlayers.setText(combinedPlayers);

    }
}
