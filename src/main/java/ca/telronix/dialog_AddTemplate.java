/*
 * Runs a dialog-sized screen where the user finds game template packages on a server, previews the
 * templates in one, and downloads and installs it. A search, recent, all or updated query goes
 * through PHPQueryTemplatePackages, and ProcessPHPResponse turns its JSON reply into mPackageList.
 * RefreshPackageListPicker then builds one clickable row per package and marks the rows whose ID
 * is already installed. Clicking a row stores its index in mCurrentPackageIndex and fills the
 * preview. The download button runs DownloadFileClass, whose callback starts UnZipFileAsync on the
 * saved zip path; that callback records the outcome in Prefs and finishes the activity. The
 * background tasks share mZipFilePath and mUIresponse with the activity, and the screen
 * orientation stays locked from onCreate until ExitDialog.
 */
package ca.telronix;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.Custom_Classes.GameTemplatePackage;
import ca.telronix.adapters.GamePackageComparator;
import ca.telronix.adapters.GamePackageComparator_Date;
import ca.telronix.adapters.PHPQueryTemplatePackages;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.TemplatePreview;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Activity shown as a near-full-screen dialog. Every row view and the list it stands for live
 * here, so the parallel view arrays below must be rebuilt whenever mPackageList changes.
 */
public class dialog_AddTemplate extends AppCompatActivity {
    Context mContext;
    EditText etSearchTerm;
    ProgressBar pbDownloading, pbWaiting;
    TextView tvDownloadingText, tvSearchTerm;
    ImageView btnDownload, btnRecent, btnUpdated, btnViewAll, ivCancel, btnSearch;

    LinearLayout llPackageList, llPreviewList;
    ScrollView svResults, svPreview;
    private static String TAG = "BGB2-AddTemplate ";
    /**
     * Whole-pixel multiplier for dp sizes, rounded from the display density. For example, a
     * density of 2.75 gives (int)(3.25) = 3, so a 60dp row becomes 180px.
     */
    int mDPfactor;
    OutlineTextView otvMainPrompt, otvNoResults;
    Animation animSmallClick;
    /**
     * Packages from the last server reply, in display order. Row i of every view array below and
     * each row's tag refer to index i of this list.
     */
    ArrayList<GameTemplatePackage> mPackageList;
    private static final String STATE_PACKAGELIST = "STATE_PACKAGELIST";
    /**
     * Parallel lists loaded from Prefs: index j of the IDs matches index j of the versions, so
     * both must be reloaded together.
     */
    ArrayList<String> mInstalledTemplateIDs = new ArrayList<>();
    ArrayList<Integer> mInstalledTemplateVersions = new ArrayList<>();
    /**
     * One entry per row, sized to mPackageList in RefreshPackageListPicker and indexed by row
     * position.
     */
    ConstraintLayout[] clPackageBox;
    TextView[] tvPackageName, tvTemplateName, tvInstalled, tvVersionAndDate;
    ImageView[] ivInstalled, ivLanguage;
    /**
     * Error text set by the background tasks on failure and passed to the callbacks as their
     * message argument.
     */
    String mUIresponse = "";
    /**
     * Local path of the downloaded zip. DownloadFileClass sets it on its worker thread, and the
     * unzip step later reads it to know which file to unpack and delete.
     */
    String mZipFilePath = "";
    /**
     * Becomes true once a download starts and is never reset, so later row clicks no longer bring
     * back the download button.
     */
    private boolean mDownloading = false;
    /**
     * Row last clicked; DownloadTheDangThing and the unzip callback use it to pick the package.
     */
    private int mCurrentPackageIndex = 0;
    /**
     * mSortByDate makes RefreshPackageListPicker re-sort by date (set only by SearchRecent).
     * mOnlyUpdated remembers which mode the current list was built in.
     */
    boolean mInternetPermission = false, mSortByDate = false, mOnlyUpdated=false;
    /**
     * Request code passed to requestPermissions in CheckInternetPermissions.
     */
    int REQUEST_INTERNET = 46;
    LinearLayout llButtonHelp;


    /**
     * Wires up the views and button handlers, applies the portrait layout, and rebuilds the
     * package rows from a saved list after recreation. It starts no server query by itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_template);
        mContext = this;
        // Sizes the window through Common2 with four 95 arguments; the orientation lock that
        // follows stays in place until ExitDialog.
        Common2.setWindowHeightandWidth(this, 95, 95, 95, 95);
        LockOrientation();

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);
        // Adding 0.5 before the int cast rounds the density to the nearest whole factor rather
        // than truncating it.
        mDPfactor = (int) (mContext.getResources().getDisplayMetrics().density + 0.5f);

        otvMainPrompt = findViewById(R.id.addTempl_otvDialogTitle);
        otvMainPrompt.setTypeface(Common2.Font_Primary(mContext));

        pbWaiting = findViewById(R.id.addTempl_pbWaiting);
        pbWaiting.setVisibility(View.GONE);


        ivCancel = findViewById(R.id.addTempl_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                finish();
            }
        });

        btnViewAll = findViewById(R.id.addTempl_ivViewAll);
        btnViewAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                // Each query button hides the button help panel, because the results area takes
                // its place.
                llButtonHelp.setVisibility(View.GONE);
                pbWaiting.setVisibility(View.VISIBLE);
                GetAllPackageListings();
            }
        });

        btnUpdated = findViewById(R.id.addTempl_ivUpdated);
        btnUpdated.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                llButtonHelp.setVisibility(View.GONE);
                pbWaiting.setVisibility(View.VISIBLE);
                GetUpdatedPackageListings();
            }
        });

        btnRecent = findViewById(R.id.addTempl_ivRecent);
        btnRecent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                llButtonHelp.setVisibility(View.GONE);
                // SearchRecent shows its own spinner, so unlike the two buttons above this handler
                // doesn't set pbWaiting.
                SearchRecent();
            }
        });

        btnSearch = findViewById(R.id.addTempl_ivSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                llButtonHelp.setVisibility(View.GONE);
                StartSearch();
            }
        });

        otvNoResults = findViewById(R.id.addTempl_otvNoResults);
        otvNoResults.setVisibility(View.INVISIBLE);
        otvNoResults.setTypeface(Common2.Font_Primary(mContext));

        svPreview = findViewById(R.id.addTempl_svPreview);
        svPreview.setVisibility(View.INVISIBLE);

        llButtonHelp=findViewById(R.id.addTempl_llButtonHelp); //also sets up resizing for the main package screen in portrait mode
        svResults =findViewById(R.id.addTempl_svResults);
        // In portrait mode the help panel is hidden and the results list gets 78% of the height.
        // FillTemplatePreview later shrinks it to 40% to make room for the preview.
        if (Common2.PortraitMode(mContext)){
            llButtonHelp.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams newParams = (ConstraintLayout.LayoutParams) svResults.getLayoutParams();
            newParams.matchConstraintPercentHeight=0.78F;
            svResults.setLayoutParams(newParams);
        }


        etSearchTerm = findViewById(R.id.addTempl_etSearchTerm);
        etSearchTerm.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter starts a search and is consumed. Every other key, and
                // the Enter key-up, returns false so the EditText handles it normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            StartSearch();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        pbDownloading = findViewById(R.id.addTempl_pbDownloading);
        // The download progress bar, its label and the download button stay hidden until a row is
        // chosen and DownloadPrep runs.
        pbDownloading.setVisibility(View.INVISIBLE);
        tvDownloadingText = findViewById(R.id.addTempl_tvProgressText);
        tvDownloadingText.setVisibility(View.INVISIBLE);

        btnDownload = findViewById(R.id.addTempl_ivDownload);
        btnDownload.setVisibility(View.INVISIBLE);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                mDownloading = true;
                DownloadTheDangThing();
            }
        });


        llPackageList = findViewById(R.id.addTempl_llResults);
        llPreviewList = findViewById(R.id.addTempl_llPreview);

        final TextView[] tvObjects = {findViewById(R.id.addTempl_tvButtonHelp1), findViewById(R.id.addTempl_tvButtonHelp2), findViewById(R.id.addTempl_tvButtonHelp3) };
        final View rootView = findViewById(R.id.addTempl_llButtonHelp);
        // Runs once after the first layout and removes itself first. It gives all three help
        // labels the smallest of their auto-sized text sizes. For example, sizes of 30, 24 and 27
        // px all become 24 px, with auto-sizing switched off so they keep that size.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float[] t_size = new float[tvObjects.length];
                // 999 px is a starting ceiling; any real text size replaces it on the first
                // comparison.
                float min_size = 999;
                for (int i = 0; i < tvObjects.length; i++) { //collect the original size of each field
                    t_size[i] = tvObjects[i].getTextSize();
                    min_size = Math.min(min_size, t_size[i]);
                }
                for (int i = 0; i < tvObjects.length; i++){
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(tvObjects[i],TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                    tvObjects[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, min_size);
                }
            }
        });
        // After a rotation or other recreation, the list saved by onSaveInstanceState is restored
        // and its rows are rebuilt without a new server query. mSortByDate is false on the new
        // instance, so rows keep the saved order, which already reflects any in-place date sort.
        if (savedInstanceState != null) {
            try {
                mPackageList = (ArrayList<GameTemplatePackage>) savedInstanceState.getSerializable(STATE_PACKAGELIST);
                Log.d(TAG, "onCreate: post-rotate - got package count " + mPackageList.size());
                RefreshPackageListPicker(mOnlyUpdated);
            } catch (Exception ex) {
                // If no list was saved (it is skipped when empty), getSerializable gives null and
                // the size call throws. That ends up here and leaves the screen empty.
                Log.e(TAG, "onCreate: SAVEDINSTANCE RETURN " + ex.getMessage());
            }
        }

    }

    //=====================================================================================
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ROTATING!");
        super.onSaveInstanceState(outState);
        // Only a non-empty list is saved; the whole list is stored as a Serializable under
        // STATE_PACKAGELIST.
        if (mPackageList != null && mPackageList.size() > 0) {
            outState.putSerializable(STATE_PACKAGELIST, mPackageList);
        }
    }

    //================================================================================================
    private float AutoSizeText(float d) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return d / (metrics.density + 0.2f);
    }

    //================================================================================================
    private void StartSearch() {
        mSortByDate=false;
        pbWaiting.setVisibility(View.VISIBLE);
        String s_searchterm = etSearchTerm.getText().toString();
        if (s_searchterm.length() < 3) {
            Toasty.Toasty(mContext, getResources().getString((R.string.AtLeastThreeCharacters), 3),Toast.LENGTH_LONG );
            pbWaiting.setVisibility(View.GONE);
            return;
        }
        // The old rows are removed before the request, so a failed reply leaves an empty list
        // rather than stale results.
        ClearScreenList();
        PHPAsyncResponse asyncResponse = new PHPAsyncResponse() {
            @Override
            public void processFinish(String output, String message) {
                // false: search results are shown in full, not filtered to installed packages that
                // have newer versions.
                ProcessPHPResponse(output, message, false);
            }
        };

        PHPQueryTemplatePackages getPackages = new PHPQueryTemplatePackages(mContext, asyncResponse);
        getPackages.execute("SEARCH", s_searchterm);
    }

    //================================================================================================
    private void SearchRecent(){
        mSortByDate=true;
        pbWaiting.setVisibility(View.VISIBLE);
        long currentmillis = System.currentTimeMillis(), getnewerthan;

        //date limit: only packages newer than this many days
        long numberofdays = 60;
        // numberofdays is a long, so the product is computed as a long: 86,400,000 ms per day × 60
        // = 5,184,000,000 ms, which is subtracted from the current time.
        getnewerthan =(currentmillis - (1000 * 60 * 60 * 24 * numberofdays));
        Log.d(TAG, "SearchRecent: going for tempaltes new in the last " + numberofdays + " days ====================");
        Log.d(TAG, "SearchRecent: " + currentmillis + " - " + (1000 * 60 * 60 * 24 * numberofdays) + " = " + getnewerthan);

        ClearScreenList();
        PHPAsyncResponse asyncResponse = new PHPAsyncResponse() {
            @Override
            public void processFinish(String output, String message) {
                ProcessPHPResponse(output, message, false);
            }
        };

        PHPQueryTemplatePackages getPackages = new PHPQueryTemplatePackages(mContext, asyncResponse);
        // The cutoff is sent as a decimal string of epoch milliseconds.
        getPackages.execute("RECENT", ""+getnewerthan);
    }

    //=====================================================================================

    private void ProcessPHPResponse(String output, String message, boolean onlyUpdated){
        if (output.equals("ERROR")) {
            pbWaiting.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "processFinish:  SQL message is " + message);
            mPackageList = new ArrayList<>();
            if(onlyUpdated){
                // InstalledAndNeedsUpdate reads the installed ID and version lists, so they must
                // be loaded before the loop below.
                GetInstalledTemplateInfo(); //makes sure we have not only the installed IDs, but their package
            }
            try {
                JSONObject jObject = new JSONObject(output);
                // The reply holds a "foundpackages" string that is itself a JSON array. Each
                // element's "object" field is a JSON string that Gson maps to a
                // GameTemplatePackage.
                String results = jObject.getString("foundpackages");
                JSONArray jArray = new JSONArray(results);
                String[] jsonStringArray = new String[jArray.length()];
                for (int i=0; i < jArray.length(); i++)
                {
                    jsonStringArray[i] = jArray.getJSONObject(i).getString("object");
                    GameTemplatePackage aTemplate = new Gson().fromJson(jsonStringArray[i], GameTemplatePackage.class);
                    if(onlyUpdated){
                        if(InstalledAndNeedsUpdate(aTemplate)){
                            mPackageList.add(aTemplate);
                            Log.d(TAG, " - extracted: " + aTemplate.PackageName() + " >>> " + aTemplate.AllGameNames());
                        } }
                    else {
                        mPackageList.add(aTemplate);
                        Log.d(TAG, " - extracted: " + aTemplate.PackageName() + " >>> " + aTemplate.AllGameNames());
                    }
                }

            } catch (Exception ex) {
                Log.e(TAG, "processFinish: " + ex.getMessage());
                ex.printStackTrace();
            }
            Log.d(TAG, "you got this response : " + mPackageList.size() + " entries");
            // Default ordering is by GamePackageComparator; RefreshPackageListPicker may re-sort
            // by date afterwards.
            Collections.sort(mPackageList, new GamePackageComparator());
            RefreshPackageListPicker(onlyUpdated);

        }

    }

    //================================================================================================
    private void GetAllPackageListings() {
        mSortByDate=false;
        ClearScreenList();
        PHPAsyncResponse asyncResponse = new PHPAsyncResponse() {
            @Override
            public void processFinish(String output, String message) {
                ProcessPHPResponse(output, message, false); //ALL = false for onlyUpdated
            }
        };

        PHPQueryTemplatePackages getPackages = new PHPQueryTemplatePackages(mContext, asyncResponse);
        getPackages.execute("ALL");
    }

    /**
     * Fetches every package, then lets ProcessPHPResponse keep only installed packages with a
     * higher server version than the installed one.
     */
    private void GetUpdatedPackageListings(){
        mSortByDate=false;
        ClearScreenList();
        PHPAsyncResponse asyncResponse = new PHPAsyncResponse() {
            @Override
            public void processFinish(String output, String message) {
                ProcessPHPResponse(output, message, true); //true for onlyUpdated
            }
        };

        PHPQueryTemplatePackages getPackages = new PHPQueryTemplatePackages(mContext, asyncResponse);
        getPackages.execute("ALL");
    }

    //================================================================================================
    private void ClearScreenList() {
        llPackageList.removeAllViews();
    }

    //================================================================================================
    private void RefreshPackageListPicker(boolean onlyUpdated) {
        mOnlyUpdated=onlyUpdated;

        // The date comparator sorts mPackageList in place, so the order survives into the saved
        // instance state.
        if(mSortByDate){Collections.sort(mPackageList, new GamePackageComparator_Date());}

        int listsize = 0;
        Log.d(TAG, "RefreshPackageListPicker: clearing current items");
        ClearScreenList();

        listsize = mPackageList.size();
        clPackageBox = new ConstraintLayout[listsize];
        tvPackageName = new TextView[listsize];

        tvTemplateName = new TextView[listsize];
        tvVersionAndDate = new TextView[listsize];
        tvInstalled = new TextView[listsize];
        ivInstalled = new ImageView[listsize];
        ivLanguage = new ImageView[listsize];

        for (int i = 0; i < listsize; i++) {
            clPackageBox[i] = new ConstraintLayout(mContext);
            clPackageBox[i].setBackgroundResource(R.drawable.btn_generic_white2);
            LinearLayout.LayoutParams lTransParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            lTransParams.height = mDPfactor * 60;
            lTransParams.setMargins(0, 0, 0, 0);
            llPackageList.addView(clPackageBox[i], lTransParams);
            // The tag carries the row index to the shared click handler, which reads it back to
            // index mPackageList.
            clPackageBox[i].setTag(Integer.valueOf(i));
            clPackageBox[i].setPadding(6, 6, 6, 6);
            clPackageBox[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The tag was stored as an Integer, so it is cast to unbox it.
                    int clickedIndex = (int) v.getTag(); //remember to cast to int.
                    mCurrentPackageIndex = clickedIndex;
                    FillTemplatePreview(mCurrentPackageIndex);
                    // The download button only appears if no download is running and the index
                    // still points into the current list.
                    if (!mDownloading && (clickedIndex < mPackageList.size())) {
                        btnDownload.setVisibility(View.VISIBLE);
                    }

                }
            });

            //add the checkmark ImageView
            ivInstalled[i] = new ImageView(mContext);
            ivInstalled[i].setImageResource(R.drawable.checkbox_blank);
            ivInstalled[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivInstalled[i].setAdjustViewBounds(true);
            // Height 0 is match-constraint: the checkbox spans top to bottom of the row on its
            // left edge, with its width following its aspect ratio.
            ConstraintLayout.LayoutParams lTransParams2 = new ConstraintLayout.LayoutParams(WRAP_CONTENT,0); // MATCH_CONSTRAINT
            lTransParams2.leftToLeft = ConstraintSet.PARENT_ID;
            lTransParams2.topToTop = ConstraintSet.PARENT_ID;
            lTransParams2.bottomToBottom = ConstraintSet.PARENT_ID;
            // Each kind of child gets its own ID range offset by the row index. This keeps IDs
            // distinct within a row so the other children can be constrained to them.
            ivInstalled[i].setId(64000000+i);
            clPackageBox[i].addView(ivInstalled[i], lTransParams2);


            //add the language imageview
            ivLanguage[i] = new ImageView(mContext);
            // The flag comes from the first template's language code only. A package with no
            // templates, or an unlisted code, falls to the default case.
            switch (mPackageList.get(i).Templates().size() > 0 ? mPackageList.get(i).Templates().get(0).Language() : "") { //force grab the first one
                case "EN":
                    ivLanguage[i].setImageResource(R.drawable.lang_en);
                    break;
                case "DE":
                    ivLanguage[i].setImageResource(R.drawable.lang_de);
                    break;
                case "ES":
                    ivLanguage[i].setImageResource(R.drawable.lang_es);
                    break;
                case "FR":
                    ivLanguage[i].setImageResource(R.drawable.lang_fr);
                    break;
                case "NL":
                    ivLanguage[i].setImageResource(R.drawable.lang_nl);
                    break;
                default:
                    // The default still sets an image but hides it, so the view keeps its space
                    // and the package name can still be constrained to its left edge.
                    ivLanguage[i].setImageResource(R.drawable.lang_en);
                    ivLanguage[i].setVisibility(View.INVISIBLE);
                    break;
            } // end of switch
            ivLanguage[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivLanguage[i].setAdjustViewBounds(true);
            // Width 0 with a 12% width percent makes the flag take 12% of the row width at the
            // top-right corner.
            ConstraintLayout.LayoutParams lpLanguage = new ConstraintLayout.LayoutParams(0,WRAP_CONTENT);

            lpLanguage.rightToRight = ConstraintSet.PARENT_ID;
            lpLanguage.topToTop = ConstraintSet.PARENT_ID;
            lpLanguage.matchConstraintPercentWidth = 0.12f;
            ivLanguage[i].setId(65000000+i);
            clPackageBox[i].addView(ivLanguage[i], lpLanguage);


            tvPackageName[i] = new TextView(mContext);
            // Match-constraint on both axes: the name fills the gap between the checkbox and the
            // flag, over the top half of the row.
            ConstraintLayout.LayoutParams lpPackageName = new ConstraintLayout.LayoutParams(0,0); // MATCH_CONSTRAINT
            lpPackageName.leftToRight = ivInstalled[i].getId();
            lpPackageName.topToTop = ConstraintSet.PARENT_ID;
            lpPackageName.rightToLeft = ivLanguage[i].getId();
            lpPackageName.matchConstraintPercentHeight=0.5F;
            lpPackageName.setMargins(8,0,8,0);
            if(mPackageList.get(i).Templates().size()>0) {
                // The row title is the game name of the first template; packages without templates
                // show the Empty string resource.
                tvPackageName[i].setText(mPackageList.get(i).Templates().get(0).Game().Name());
            } else {
                tvPackageName[i].setText(getResources().getString(R.string.Empty));
            }
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvPackageName[i],TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            tvPackageName[i].setTextColor(Color.BLUE);
            tvPackageName[i].setEllipsize(TextUtils.TruncateAt.END);
            tvPackageName[i].setGravity(Gravity.TOP);
            clPackageBox[i].addView(tvPackageName[i], lpPackageName);
            tvPackageName[i].setId(6100000+i);

            tvTemplateName[i] = new TextView(mContext);


            tvTemplateName[i] = new TextView(mContext);
            // The template name sits under the package name and stretches to the right and bottom
            // edges of the row, on a single ellipsized line.
            ConstraintLayout.LayoutParams lpTemplateName = new ConstraintLayout.LayoutParams(0,0); // MATCH_CONSTRAINT
            lpTemplateName.leftToRight = ivInstalled[i].getId();
            lpTemplateName.topToBottom = tvPackageName[i].getId();
            lpTemplateName.rightToRight = ConstraintSet.PARENT_ID;
            lpTemplateName.bottomToBottom = ConstraintSet.PARENT_ID;
            lpTemplateName.setMargins(8,0,8,0);

            if(mPackageList.get(i).Templates().size()>0) {
                tvTemplateName[i].setText(mPackageList.get(i).Templates().get(0).TemplateName());
            } else {
                tvTemplateName[i].setText(getResources().getString(R.string.Empty));
            }
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvTemplateName[i], TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            tvTemplateName[i].setLines(1);
            tvTemplateName[i].setEllipsize(TextUtils.TruncateAt.END);
            tvTemplateName[i].setTextColor(Color.DKGRAY);
            tvTemplateName[i].setGravity(Gravity.BOTTOM);
            clPackageBox[i].addView(tvTemplateName[i], lpTemplateName);
            tvTemplateName[i].setId(6200000+i);


        }

        Log.d(TAG, "RefreshPackageListPicker: done - now going to flag those that are already installed");
        // Marking happens after every row exists, because it changes ivInstalled images by row
        // index.
        FlagResultsIfInstalled();
        pbWaiting.setVisibility(View.GONE);
        if (listsize == 0) {
            ShowNoResults();
        } else {
            otvNoResults.setVisibility(View.INVISIBLE);
        }


    }

    //================================================================================================
    private void GetInstalledTemplateInfo(){
        if (mInstalledTemplateIDs != null) {
            mInstalledTemplateIDs.clear();
        }
        if (mInstalledTemplateVersions != null) {
            mInstalledTemplateVersions.clear();
        }

        mInstalledTemplateIDs = Prefs.LoadInstalledTemplateIDs(mContext);
        if (mInstalledTemplateIDs != null) {
            mInstalledTemplateVersions=Prefs.LoadInstalledTemplateVersions(mContext);
        }

    }

    //================================================================================================
    private void FlagResultsIfInstalled() {
        int i, j;
        GetInstalledTemplateInfo();

        if (mInstalledTemplateIDs != null) { //if we did find something installed
            mInstalledTemplateVersions = Prefs.LoadInstalledTemplateVersions(mContext);
            for (i = 0; i < mPackageList.size(); i++) {
                Log.d(TAG, "FlagResultsIfInstalled: Checking package " + mPackageList.get(i).GTP_ID());
                for (j = 0; j < mInstalledTemplateIDs.size(); j++) {
                    Log.d(TAG, "FlagResultsIfInstalled: installed ID = " + mInstalledTemplateIDs.get(j));
                    // The inner loop stops at the first matching installed ID, and index j then
                    // selects the matching installed version.
                    if (mPackageList.get(i).GTP_ID().equals(mInstalledTemplateIDs.get(j))) { //we also already have it
                        Log.d(TAG, "FlagResultsIfInstalled: INSTALLED");
                        ivInstalled[i].setImageResource(R.drawable.checkbox_installed);
                        if(mPackageList.get(i).PackageVersion()>mInstalledTemplateVersions.get(j)){
                                ivInstalled[i].setImageResource(R.drawable.checkbox_updated);
                        }
                        break;
                    }
                }
            }
        }
    }

    //================================================================================================
    private boolean InstalledAndNeedsUpdate(GameTemplatePackage theTemplate) {

        if (mInstalledTemplateIDs != null) { //if we did find something installed
            Log.d(TAG, "InstalledAndNeedsUpdate: Checking package " + theTemplate.GTP_ID());
            for (int j = 0; j < mInstalledTemplateIDs.size(); j++) {
                if (theTemplate.GTP_ID().equals(mInstalledTemplateIDs.get(j))) { //found it!
                    return (theTemplate.PackageVersion() > mInstalledTemplateVersions.get(j));
                }
            }
        }
        return false;
    }


    //================================================================================================
    private void ShowNoResults() {
        svPreview.setVisibility(View.INVISIBLE);
        otvNoResults.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.INVISIBLE);

        llButtonHelp.setVisibility(View.INVISIBLE);
    }

    //================================================================================================
    private void FillTemplatePreview(int index) {
        Log.d(TAG, "FillTemplatePreview: adding preview of the templates in this package " + mPackageList.get(index).PackageName());
        llButtonHelp.setVisibility(View.GONE);
        if(Common2.PortraitMode(mContext)){
            ConstraintLayout.LayoutParams newParams = (ConstraintLayout.LayoutParams) svResults.getLayoutParams();
            newParams.matchConstraintPercentHeight=0.4F;
            svResults.setLayoutParams(newParams);
        }
        svPreview.setVisibility(View.VISIBLE);
        llPreviewList.removeAllViews();

        int numtemplates = mPackageList.get(index).Templates().size(), i;
        TemplatePreview[] tpreviews = new TemplatePreview[numtemplates];
        for (i = 0; i < numtemplates; i++) {
            tpreviews[i] = new TemplatePreview(mContext, mPackageList.get(index).Templates().get(i));
            llPreviewList.addView(tpreviews[i]);
        }
    }

    //================================================================================================
    private void LockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void UnLockOrientation() {
        // Hands orientation control back to the system. It is called only from ExitDialog, just
        // before finish.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    //================================================================================================
    private void DownloadPrep() {
        btnDownload.setVisibility(View.INVISIBLE);
        btnRecent.setVisibility(View.INVISIBLE);
        btnSearch.setVisibility(View.INVISIBLE);
        btnViewAll.setVisibility(View.INVISIBLE);
        btnUpdated.setVisibility(View.INVISIBLE);
        etSearchTerm.setVisibility(View.INVISIBLE);

        pbDownloading.setVisibility(View.VISIBLE);
        tvDownloadingText.setVisibility(View.VISIBLE);
        tvDownloadingText.setText(getResources().getString(R.string.Downloading));
    }

    //================================================================================================
    private void DownloadTheDangThing() {
        DownloadPrep();
        LockOrientation();
        File path = Common2.GetTemplatesDirectory(mContext);
        if (mCurrentPackageIndex < mPackageList.size()) {
            Log.d(TAG, "DownloadTheDangThing: OK we clicked package " + mCurrentPackageIndex + " - " + mPackageList.get(mCurrentPackageIndex).PackageName());
            //now download the URL into the templates folder.
            String urlToDl = mPackageList.get(mCurrentPackageIndex).ZipURL();
            Log.d(TAG, "DownloadTheDangThing:  and we are going to download: ...");
            Log.d(TAG, "DownloadTheDangThing: " + urlToDl);
            String targetDir = path.getAbsolutePath();
            Log.d(TAG, "DownloadTheDangThing: and save it ...");
            Log.d(TAG, "DownloadTheDangThing: " + targetDir);
            String templateID = mPackageList.get(mCurrentPackageIndex).GTP_ID(); //GTP_ID is used as the folder name
            // For example, an ID of abc123 unpacks into <templates dir>/abc123/, while the zip
            // itself lands directly in the templates dir.
            String finalPath = path.getAbsolutePath() + "/" + templateID + "/"; //the zip gets unpacked into the /templatedirectory/templateID/ folder.
            Log.d(TAG, "DownloadTheDangThing: and unpack it into :");
            Log.d(TAG, "DownloadTheDangThing: " + finalPath);

            DownLoadAsyncResponse downloadAsyncResponse = new DownLoadAsyncResponse() {
                @Override
                public void processFinish(String output, String message) {
                    // A failed download ends the dialog; DownloadFileClass has already saved the
                    // error toast text for the templates screen.
                    if (output.equals("ERROR")) {   // nothing was downloaded, so nothing to install
                        ExitDialog();
                        return;
                    }
                    Log.d(TAG, "DL processFinish: - ok, let's start unzipping ");
                    tvDownloadingText.setText(getResources().getString(R.string.Installing));
                    // mZipFilePath was set by the download task before it finished, so it names
                    // the zip just written.
                    StartUnzipAsync(mZipFilePath, finalPath);
                }
            };

            new DownloadFileClass(downloadAsyncResponse).execute(urlToDl, targetDir);
        }
    }

    //================================================================================================
    private void StartUnzipAsync(String thisZipFile, String thisTemplateFolder) {

        UnZipAsyncResponse unZipAsyncResponse = new UnZipAsyncResponse() {
            @Override
            public void processFinish(String output, String message) {
                // Success is recognised only by this exact string returned from
                // UnZipFileAsync.doInBackground.
                if (!output.equals("Unzip complete")) {   // files are missing, so the template is not installed
                    Prefs.SetTemplateScreenToastMessage(mContext, message);
                    ExitDialog();
                    return;
                }
                Log.d(TAG, "unzip processFinish: - done ! ");
                tvDownloadingText.setText("Done!");
                tvDownloadingText.setVisibility(View.INVISIBLE);
                pbDownloading.setVisibility(View.INVISIBLE);
                Prefs.SetTemplateScreenToastMessage(mContext, getResources().getString(R.string.TempalteInstalled));
                setResult(RESULT_OK);

                if (mPackageList.get(mCurrentPackageIndex).Templates().size() > 0) {
                    Prefs.SaveChosenGameTemplate(mContext, mPackageList.get(mCurrentPackageIndex).Templates().get(0));
                }
                ExitDialog();
            }
        };

        new UnZipFileAsync(unZipAsyncResponse).execute(thisZipFile, thisTemplateFolder);

    }

    //================================================================================================
    private void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
            Log.d(TAG, "dirChecker: Created folder " + dir);
        }
    }

    //================================================================================================
    public void Unzip(String zipFile, String targetDirectory) throws IOException {
        Log.d(TAG, "Unzip: ZIPFILE > " + zipFile);
        Log.d(TAG, "Unzip: target  > " + targetDirectory);

        dirChecker(targetDirectory);
        ZipEntry ze;

        // Counting failures are not fatal: the error text is stored and extraction still goes
        // ahead, with the progress maximum unchanged.
        try {
            //get the total number of entries in the zip file and fill the pb_Max
            ZipFile zf = new ZipFile(zipFile);
            int filecountInTemplateZipFile = countRegularFiles(zf);
            pbDownloading.setMax(filecountInTemplateZipFile);
        } catch (IOException e) {
            Log.e(TAG, "Unzip: ERROR counting the zip entries");
            mUIresponse = getResources().getString(R.string.ErrorInstalling) + " (ZipCount)";
        }

        try {
            FileInputStream fin = new FileInputStream(zipFile);
            ZipInputStream zin = new ZipInputStream(fin);
            final int[] unzippedCount = {0}; // for updating progress if using a UI update function

            while ((ze = zin.getNextEntry()) != null) {
                File entryDest = entryDestination(targetDirectory, ze.getName());
                // Directory entries only create folders; files also create their parent folder,
                // because file entries may come before their directory entry or have none.
                if (ze.isDirectory()) {// this inserts empty dirs if you leave them in the zip
                    dirChecker(entryDest.getPath());
                } else {
                    dirChecker(entryDest.getParent());
                    FileOutputStream fout = new FileOutputStream(entryDest);
                    BufferedOutputStream bufout = new BufferedOutputStream(fout);
                    byte[] buffer = new byte[1024];
                    int read = 0;
                    while ((read = zin.read(buffer)) != -1) {
                        bufout.write(buffer, 0, read);
                    }
                    zin.closeEntry();
                    bufout.close();
                    fout.close();
                    // Only regular files are counted, matching countRegularFiles, so the last
                    // update reads n/n. For example, a zip with 2 folders and 5 files ends at 5/5.
                    unzippedCount[0]++;
                    Log.d(TAG, unzippedCount[0] + " unzipping: " + ze.getName());

                    final int finalUnzippedCount = unzippedCount[0];
                    // View updates must run on the UI thread, so the count is copied to a final
                    // local and posted to the progress bar.
                    pbDownloading.post(new Runnable() {
                        @Override
                        public void run() {
                            pbDownloading.setProgress(finalUnzippedCount);
                            tvDownloadingText.setText(getResources().getString(R.string.UnZipping) + " " + finalUnzippedCount + "/" + pbDownloading.getMax());
                        }
                    });

                }
            }
            zin.close();
            Log.d(TAG, "Unzipping successful");
        } catch (Exception e) {
            System.out.println(e);
            Log.e(TAG, "Unzip: ERROR " + e.getMessage());
            throw e;
        }
    }

    /**
     * Resolves an entry name against the target folder using canonical paths. It throws if the
     * result isn't strictly inside that folder; for example, an entry named ../x resolves outside
     * the target and the whole unzip is aborted.
     */
    private File entryDestination(String targetDirectory, String entryName) throws IOException {
        File base = new File(targetDirectory).getCanonicalFile();
        File dest = new File(base, entryName).getCanonicalFile();
        // The separator is appended so a sibling folder whose name merely begins with the target's
        // name is not accepted.
        if (!dest.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Zip entry outside target folder: " + entryName);
        }
        return dest;
    }

    /**
     * Counts the non-directory entries, which gives the number of progress steps Unzip will take.
     */
    private int countRegularFiles(ZipFile zipFile) {
        int count = 0;
        for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            if (!entry.isDirectory()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Sets mInternetPermission when the INTERNET permission is granted. Otherwise it asks for it
     * with request code REQUEST_INTERNET.
     */
    public void CheckInternetPermissions() {
        // Check if we have internet permission
        int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: Internet Permissions not available");
            // We don't have permission so prompt the user
            requestPermissions(
                    new String[]{Manifest.permission.INTERNET},
                    REQUEST_INTERNET
            );
        } else {
            Log.d(TAG, "CheckPermissions: Internet Permissions ok");
            mInternetPermission = true;
        }
    }


    //================================================================================================
    private void ExitDialog() {
        UnLockOrientation();
        finish();
    }


    //============================================================================
    private class UnZipFileAsync extends AsyncTask<String, String, String> {
        private String response;
        String zipFilePath;
        String targetFolder;
        int respColour;

        UnZipAsyncResponse delegate;

        UnZipFileAsync(UnZipAsyncResponse thisdelegate) {
            delegate = thisdelegate; //use this for the postexecute function from the caller
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... aurl) {
            zipFilePath = aurl[0];
            targetFolder = aurl[1];

            try {
                Unzip(zipFilePath, targetFolder);
                response = "Unzip complete";
                respColour = Color.WHITE;
            } catch (Exception e) {
                response = "Error unzipping file " + zipFilePath + "  > " + e.getMessage();
                Log.e(TAG, response);
                respColour = Color.RED;
                mUIresponse = getResources().getString(R.string.ErrorInstalling);
            }


            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            // The zip is deleted whether or not unpacking succeeded. The path comes from the
            // shared field, which StartUnzipAsync also passed in as the first argument.
            File f = new File(mZipFilePath);
            Log.d(TAG, "unzip onPostExecute: deleting zipfile...");
            boolean deleted = f.delete();
            if (deleted) {
                Log.d(TAG, "onPostExecute: ... done");
            } else {
                Log.e(TAG, "UnZip onPostExecute: error deleting the temp zip file: ");
            }
            delegate.processFinish(result, mUIresponse);

        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }
    } //end unzipAsync

    //================================================================================================
    public interface DownLoadAsyncResponse {
        void processFinish(String output, String message);
    }
    public interface UnZipAsyncResponse {
        void processFinish(String output, String message);
    }
    public interface PHPAsyncResponse {
        void processFinish(String output, String message);
    }

    //====================================================================================================
    private class DownloadFileClass extends AsyncTask<String, String, String> {//called with execute: arg0 = URL to download, arg1 = local folder to save into
        private String fileName;
        /**
         * True when the server gives no content length, which makes the progress bar cycle instead
         * of showing a percentage.
         */
        private boolean streaming = false;
        DownLoadAsyncResponse delegate = null;

        DownloadFileClass(DownLoadAsyncResponse thisdelegate) {
            delegate = thisdelegate; //use this for the postexecute function from the caller
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbDownloading.setProgress(0);

        }

        @Override
        protected String doInBackground(String... Url) {
            String targetDir = Url[1];
            try {

                URL url = new URL(Url[0]);
                Log.d(TAG, "doInBackground: Connecting to " + url.getPath() + " on " + url.getHost());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                // for streaming the filelength can't be found so it will be -1 and the progress bar just cycles
                Log.d(TAG, "doInBackground: getting file lenght");
                int length = connection.getContentLength();
                if (length < 0) {
                    streaming = true;
                }
                // download the file
                Log.d(TAG, "doInBackground: new input stream");
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Everything after the last '/' is the file name; for example, a URL ending in
                // /packs/abc.zip saves abc.zip.
                fileName = Url[0].substring(Url[0].lastIndexOf('/') + 1, Url[0].length()); //grab the filename from the end of the URL
                Log.d(TAG, "doInBackground: new filename is " + fileName);
                Log.d(TAG, "doInBackground: file target folder is " + targetDir);
                // mZipFilePath is set before the file is written, so the unzip step and its
                // cleanup use this same path.
                mZipFilePath = Common2.ensureTrailingSlash(targetDir) + fileName;

                //confirm that the folder exists.
                File folder = new File(targetDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                targetDir = Common2.ensureTrailingSlash(targetDir);

                OutputStream output = new FileOutputStream(mZipFilePath);


                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // a zero content length makes this throw, which ends the download as an error
                    int percent = (int) ((total * 100) / length);
                    publishProgress("" + percent);
                    Log.d(TAG, "Progress: " + percent);
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                Log.d(TAG, "doInBackground: download complete to " + mZipFilePath);
                return "Downloaded success to: " + mZipFilePath;
            } catch (Exception e) {
                Log.e("DOWNLOAD Error: ", e.getMessage());
                // The user-facing error is stored in the shared field so onPostExecute can pass it
                // on as the callback's message.
                mUIresponse = getResources().getString(R.string.ErrorDownloading);

            }
            return "ERROR";

        }

        protected void onProgressUpdate(String... progress) {

            if (streaming) {
                // Without a known length the bar steps by 4 for each chunk read and wraps back to
                // 4 once it passes 96. For example, 96 becomes 100, which is reset to 4.
                pbDownloading.setProgress(pbDownloading.getProgress() + 4); //set absurd progress for streaming
                if (pbDownloading.getProgress() > 96) {
                    pbDownloading.setProgress(4);
                }

            } else {
                pbDownloading.setProgress(Integer.parseInt(progress[0]));

            }


        }

        @Override
        protected void onPostExecute(String message) {
            // The bar is filled to 100 even on failure, just before the delegate decides whether
            // to unzip or exit.
            pbDownloading.setProgress(100);
            Log.d(TAG, "onPostExecute: file download message: " + message);
            // On failure the connection error is shown now and also saved for the templates
            // screen, because the delegate closes this dialog next.
            if (message.equals("ERROR")) {
                String sMessage = getResources().getString(R.string.ErrorInternetConnection);
                Toasty.Toasty(mContext, sMessage,Toast.LENGTH_LONG );
                Prefs.SetTemplateScreenToastMessage(mContext, sMessage);

            }
            delegate.processFinish(message, mUIresponse);
        }
    }

}
