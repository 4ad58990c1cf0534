package ca.telronix;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.GameTemplateFromXML;
import ca.telronix.Common_Method_Classes.MenuItems;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.Custom_Classes.GameTemplate;
import ca.telronix.adapters.BitmapLoadReturn;
import ca.telronix.adapters.CopyDefaultTemplates;
import ca.telronix.adapters.GameTemplateComparator;
import ca.telronix.widgets.OutlineTextView;
import ca.telronix.widgets.TemplatePreview;
import ca.telronix.widgets.UserButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class act_Choose_Game_Template extends AppCompatActivity {

    private static String TAG = "BGB2-Choose_Game_Template";
    private static final String STATE_SELECTED_INDEX = "SELECTED_INDEX";
    /**
     * Activity request codes are matched in onActivityResult. Permission codes are matched in
     * onRequestPermissionsResult.
     */
    private static final int CHOOSE_EXPANSION_RESULT_CODE = 20;
    private static final int ADD_NEW_TEMPLATE_CODE = 21;


    private static final int REQUEST_READ_EXT_CODE = 44;
    private static final int REQUEST_WRITE_EXT_CODE = 45;
    private static final int REQUEST_READ_AND_WRITE_EXT_CODE = 46;
    private static final int REQUEST_INTERNET_CODE = 47;
    Context mContext;
    ProgressBar mProgressBar;
    Animation animSmallClick;
    LinearLayout llListHolder, templateList;
    ImageView ivGameImage[], btnMenu, btnBack, btnRefresh, preview_ivGameImage,
            ivAddTemplate, ivDeleteTemplate,
            preview_ivSelect;

    OutlineTextView otvPickPrompt, preview_otvGameName, preview_tvSelect;
    TextView preview_tvInfo, tvGameName[], tvTemplateName[];
    ConstraintLayout preview_clMaster, clTemplateBox[];
    LinearLayout preview_llInfo;
    ScrollView templatesScrollView, preview_svInfo;
    Typeface mTypeface;

    int mDPfactor;
    File mTemplateDir;
    /**
     * mFoundXMLfilelist, mTemplateIDArray and mTemplateVersionArray are all cleared by
     * ResetEverything before each load.
     */
    ArrayList<File> mFoundXMLfilelist = new ArrayList<>();
    private int mFoldersInTemplateDir = 0;
    ArrayList<GameTemplate> mTemplateArray = new ArrayList<>();
    /**
     * mTemplateIDArray and mTemplateVersionArray stay parallel, with one entry per parsed template
     * in scan order.
     */
    ArrayList<String> mTemplateIDArray = new ArrayList<>();
    ArrayList<Integer> mTemplateVersionArray = new ArrayList<>();
    /**
     * -1 means no template is selected.
     */
    int mSelectedTemplate = -1;

    boolean mExternalWritePermission = false;
    boolean mExternalReadPermission = false;
    boolean mInternalWritePermission = false;
    boolean mInternalReadPermission = false;
    boolean mInternetPermission = false;

    /**
     * Set when the delete dialog opens and read when OK is tapped.
     */
    boolean mKillDaFolder = false;



//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// ON RESUME        ON RESUME        ON RESUME       ON RESUME       ON RESUME
//
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "OnResume: ON RESUME !!");
        // On the first resume the list is usually still empty because loading is delayed 200 ms,
        // so this finds nothing. AddObjectsToScrollView calls it again once the rows exist.
        SelectLastTemplate();

        ShowToastMessageIfOneIsWaiting();
    }


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// ON CREATE        ON CREATE       ON CREATE       ON CREATE       ON CREATE
//
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_game_template);

        mContext = this;
        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        // Screen density is rounded to a whole factor. 2.625 + 0.5 = 3.125 becomes 3, and 1.5 +
        // 0.5 becomes 2.
        mDPfactor = (int) (mContext.getResources().getDisplayMetrics().density + 0.5f);
        mTypeface = Common2.Font_Primary(mContext);

        otvPickPrompt = findViewById(R.id.chooseTemplate_otvPickTemplate);
        otvPickPrompt.setTypeface(mTypeface);

        btnBack = findViewById(R.id.chooseTemplate_ivBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                GoingBack();
            }
        });


        btnMenu = findViewById(R.id.chooseTemplate_ivMenu);
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                MenuItems.OpenMenu_General(mContext, btnMenu);
            }
        });


        btnRefresh = findViewById(R.id.chooseTemplate_ivRefresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance().playClickSound();

                view.startAnimation(animSmallClick);
                RefreshTemplateList();
            }
        });

        // the outer container (on the left) that can shrink or expand (in portait mode)

        llListHolder = findViewById(R.id.chooseTemplate_llScrollViewHolder);
        // The list starts at full height in portrait, since no preview is shown yet.
        UnShrinkListView();     // make sure it's of the taller variety.. maybe put that in onResume ?

        // the inner container, for the templates themselves.. (to put into the listholder)
        templateList = findViewById(R.id.chooseTemplate_llTemplateList);

        templatesScrollView = findViewById(R.id.chooseTemplate_svTemplates);


        // template preview panel : image, title, tabs
        preview_ivGameImage = findViewById(R.id.templatePreview_ivGame);
        preview_otvGameName = findViewById(R.id.templatePreview_otvGameName);
        preview_otvGameName.setTypeface(mTypeface);

        preview_llInfo = findViewById(R.id.tempaltePreview_llInfo);

        preview_svInfo = findViewById(R.id.tempaltePreview_svInfo);


        preview_clMaster = findViewById(R.id.templatePreview_clMaster);
        // The preview and its select button stay hidden until a template is selected.
        preview_clMaster.setVisibility(View.INVISIBLE);

        preview_ivSelect = findViewById(R.id.templatePreview_ivSelect);
        preview_ivSelect.setVisibility(View.INVISIBLE);
        preview_ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animSmallClick);
                ChooseTemplateAndStart(mSelectedTemplate);
            }
        });
        preview_tvSelect = findViewById(R.id.templatePreview_otvSelect);
        preview_tvSelect.setVisibility(View.INVISIBLE);


        // ADD NEW GAME BUTTON and DELETE button at bottom
        ivAddTemplate = findViewById(R.id.chooseTemplate_ivAddTemplate);
        ivAddTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                AddTemplateDialog_CheckPermissionsFirst();
            }
        });

        ivDeleteTemplate = findViewById(R.id.chooseTemplate_ivTrash);
        ivDeleteTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                PromptToDeleteTemplate(mSelectedTemplate);      // prompt with the current template index
            }
        });

        // wheel
        mProgressBar = findViewById(R.id.chooseTemplate_progBar);
        // The spinner shows until loading ends or is found to be impossible.
        mProgressBar.setVisibility(View.VISIBLE);



        // check permissions to Read and write to External Storage and if we have read permission, call
        // RefreshTemplateList() to load the template list
        //
        CheckReadAndWritePermissions();          // will call Refresh if we are granted permission

        // When read permission is still pending, the refresh happens in onRequestPermissionsResult
        // instead.
        if (mExternalReadPermission) {      // if we already have read permission
            RefreshTemplateList();          // the refresh template triggers read - now that we have perms
        } else {                            // no ext perms - hide wheel
            mProgressBar.setVisibility(View.GONE);
        }


        // RESTORE INSTANCE STATE
        if (savedInstanceState != null) {
            // The restore waits 2000 ms so the list, which starts loading after a 200 ms delay, is
            // usually built by then. A saved -1 means nothing was selected, so nothing is restored.
            // If the saved index is past the end, get() throws; the catch only logs it and no
            // preview is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (savedInstanceState.getInt(STATE_SELECTED_INDEX, -1) > -1)
                            FillTemplatePreview(savedInstanceState.getInt(STATE_SELECTED_INDEX,0));

                    } catch (Exception exp) {
                        Log.e(TAG,"saved instance state preview  error: " + exp.getMessage());
                    }
                }
            }, 2000);   // scroll and view oride selection after the list is loaded
        }

        ShowToastMessageIfOneIsWaiting();
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=



//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    private void ShowToastMessageIfOneIsWaiting() {
        // show toast message if one is waiting - used if when the user did somthing and it failed - needed because toast screen switched and we couldn't show a toast
        String TemplateToastMessage = Prefs.GetTemplateScreenToastMessage(mContext);
        // "(no message)" means nothing is waiting. The message is cleared after showing, so the
        // second call from onCreate or onResume does not repeat it.
        if (!TemplateToastMessage.equals("(no message)")) {
            Toasty.Toasty(mContext,TemplateToastMessage, 3);
            Prefs.ClearTemplateToastMessage(mContext);
        }

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    //-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
// SAVE INSTANCE STATE
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Save the currently selected template index
        savedInstanceState.putInt(STATE_SELECTED_INDEX, mSelectedTemplate);


    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=





//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private void ShrinkListView() {
        if (Common2.PortraitMode(mContext)) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llListHolder.getLayoutParams();
            // In portrait the list takes 45% of the parent height and loses its bottom constraint,
            // which leaves room for the preview. Landscape is not changed.
            params.matchConstraintPercentHeight = 0.45f;
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            llListHolder.setLayoutParams(params);
        }
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    private void UnShrinkListView() {
        if (Common2.PortraitMode(mContext)) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) llListHolder.getLayoutParams();
            // Undoes ShrinkListView in portrait. Landscape is not changed.
            params.matchConstraintPercentHeight = 1.0f;                                     // back to full heights (of parent constraint layout)
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;                // bottom bound is parent
            llListHolder.setLayoutParams(params);
        }
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// REFRESH      REFRESH      REFRESH      REFRESH      REFRESH      REFRESH
//
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    private void RefreshTemplateList() {

        Log.d(TAG, "RefreshTemplateList: ==================== REFRESH TEMPLATE LIST");

        ResetEverything();
        LoadTemplatesIntoTheList();
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=



//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// LOAD THE LIST OF LOCAL, INSTALLED TEMPLATES (after a short delay)
//
    private void LoadTemplatesIntoTheList() {

        Runnable postponedAction = new Runnable() {
            @Override
            public void run() {
                LoadTemplateFiles();  // builds the ArrayList<File> of found XML file paths,
                // fills mTemplateArray with parsed templates.. all that jazz.
            }
        };
        // The 200 ms delay lets the cleared list and spinner draw first. Parsing still runs on the
        // UI thread when the Runnable fires.
        new Handler().postDelayed(postponedAction, 200);


    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=










//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
//  ADD NEW TEMPLATES - A DIALOG (dialog_AddTemplate) THAT LETS USER ADD TEMPLATES
//
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    private void AddTemplateDialog_CheckPermissionsFirst() {
        CheckInternetPermissions();       // if we have internet permission, we go to the download dialog
        // If the permission has to be requested, the permission result callback opens the dialog
        // instead.
        if (mInternetPermission) {
            GoToAddTemplateDialog();
        }
    }

//
//  when we're back from this Add Template, we should RESET even teh gui and tempalte vars
//  and start the entire load process agiain. reset everything just like
//  RefreshTemplateList()
//
    private void GoToAddTemplateDialog() {
        Intent gotoAddTemplateDialog = new Intent(this, dialog_AddTemplate.class);
        startActivityForResult(gotoAddTemplateDialog, ADD_NEW_TEMPLATE_CODE);
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=



//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
//  ADD OBJECTS TO THE SCROLL VIEW
//

    private void AddObjectsToScrollView() {

        int buttonMinHeight = 60;

        // The row arrays are rebuilt on every load and sized to the current template count.
        clTemplateBox = new ConstraintLayout[mTemplateArray.size()];
        ivGameImage = new ImageView[mTemplateArray.size()];
        tvGameName = new TextView[mTemplateArray.size()];
        tvTemplateName = new TextView[mTemplateArray.size()];

        // build one row per template
        for (int i = 0; i < mTemplateArray.size(); i++) {

            //--------------------------------------------
            // LOAD and ADD the background ROW (button)
            //--------------------------------------------
            clTemplateBox[i] = new ConstraintLayout(mContext);
            clTemplateBox[i].setBackgroundResource(R.drawable.btn_generic_white2);

            // A rose row marks a template whose load failed. ChooseTemplateAndStart ignores it.
            if (!mTemplateArray.get(i).LoadedOk()) // failed load
            {
                clTemplateBox[i].setBackgroundResource(R.drawable.btn_generic_rose);
            }

            // Set after the rose background, so a template that needs a newer app shows grey even
            // if it also failed to load.
            if (mTemplateArray.get(i).TelroNixVersion() > Common2.TelroNixVersion()) { // game builddy version is too new - need to update
                clTemplateBox[i].setBackgroundResource(R.drawable.btn_generic_grey);
            }

            LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            // A 60 dp row height. With a density factor of 3 this is 180 px.
            clParams.height = buttonMinHeight * mDPfactor;
            clParams.setMargins(0, 0, 0, 0);

            // add the row to the list of buttons (at last index)
            templateList.addView(clTemplateBox[i], clParams);
            // The tag is the index into the sorted mTemplateArray. It is valid only until the next
            // refresh rebuilds the rows.
            clTemplateBox[i].setTag(i);     // index
            clTemplateBox[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View icon) {
                    int whichClicked = (int) icon.getTag();     // which one got clicked
                    FillTemplatePreview(whichClicked);

                }
            });


            //--------------------------------------------
            // ADD the icon (no width yet)
            //--------------------------------------------
            ivGameImage[i] = new ImageView(mContext);      // set values here only !

            // The image path is the parent folder and the file name joined directly. If the load
            // fails, the icon stays empty.
            BitmapLoadReturn blr = Common2.LoadBitmapFromPath(mContext, mTemplateArray.get(i).ImagesParentFolder() + mTemplateArray.get(i).Game().ImageFileName(), 250, 250, false);
            if (blr.LoadedOk()) {
                ivGameImage[i].setImageBitmap(blr.getBitmap());
            }

            ivGameImage[i].setScaleType(ImageView.ScaleType.FIT_CENTER); // or center ?
            ivGameImage[i].setAdjustViewBounds(true);

            ConstraintLayout.LayoutParams cloutLP = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            cloutLP.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            cloutLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            cloutLP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            // The icon takes 20% of the row width. Both text views fill the rest, with the game
            // name in the top 50% and the template name in the bottom 40%.
            cloutLP.matchConstraintPercentWidth = 0.2f;

            // View IDs are kept in three separate ranges per row: 5000000+i for the image,
            // 5100000+i for the game name and 5200000+i for the template name. Row 3 gets 5000003,
            // 5100003 and 5200003. The ranges stay apart while there are fewer than 100000 rows.
            int cvLayoutID = 5000000 + i;
            // The image ID must be set before the two text views read it for their leftToRight
            // constraint.
            ivGameImage[i].setId(cvLayoutID);
            clTemplateBox[i].addView(ivGameImage[i], cloutLP);    //add 1st



            //--------------------------------------------
            // ADD the game name textview
            //--------------------------------------------
            tvGameName[i] = new TextView(mContext);
            ConstraintLayout.LayoutParams tvParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

            tvParams.leftToRight = ivGameImage[i].getId();
            tvParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            tvParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            tvParams.matchConstraintPercentHeight = 0.5f;
            // These margins are raw pixels and are not scaled by mDPfactor.
            tvParams.setMargins(8, 0, 8, 0);
            tvGameName[i].setText(mTemplateArray.get(i).Game().Name());
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvGameName[i], TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            tvGameName[i].setLines(1);
            tvGameName[i].setTextColor(Color.BLACK);

            tvGameName[i].setTypeface(null, Typeface.BOLD);

            tvGameName[i].setEllipsize(TextUtils.TruncateAt.END);
            tvGameName[i].setGravity(Gravity.CENTER_VERTICAL);
            clTemplateBox[i].addView(tvGameName[i], tvParams);    //add 2nd
            int cvTextViewID = 5100000 + i;
            tvGameName[i].setId(cvTextViewID);



            //--------------------------------------------
            // ADD the template name textview
            //--------------------------------------------
            tvTemplateName[i] = new TextView(mContext);
            ConstraintLayout.LayoutParams tvParamsTemplate = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);

            tvParamsTemplate.leftToRight = ivGameImage[i].getId();
            tvParamsTemplate.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            tvParamsTemplate.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            tvParamsTemplate.matchConstraintPercentHeight = 0.4f;
            tvParamsTemplate.setMargins(8, 0, 8, 0);
            tvTemplateName[i].setText(mTemplateArray.get(i).TemplateName());
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvTemplateName[i], TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            tvTemplateName[i].setTextColor(Color.DKGRAY);
            tvTemplateName[i].setLines(1);
            tvTemplateName[i].setEllipsize(TextUtils.TruncateAt.END);
            tvTemplateName[i].setGravity(Gravity.BOTTOM);
            clTemplateBox[i].addView(tvTemplateName[i], tvParamsTemplate);    //add 3rd
            int cvTextViewTemplateID = 5200000 + i;
            tvTemplateName[i].setId(cvTextViewTemplateID);

            templateList.invalidate();

        }

        // The spinner is hidden here after a successful build, or in onCreate when read permission
        // is missing.
        mProgressBar.setVisibility(View.GONE);

        // Called only after every row exists, because SelectLastTemplate indexes clTemplateBox.
        SelectLastTemplate();

    } // end card method
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=




//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// SELECT LAST TEMPLATE
//  called AFTER list is populated
//
    private void SelectLastTemplate() {
        GameTemplate lastChosenGameTemplate = Prefs.LoadChosenGameTemplate(mContext);

        if (lastChosenGameTemplate != null) {
            Log.d(TAG, "SelectLastTemplate: " + lastChosenGameTemplate.TemplateID());

            // A blank template ID means no template has been chosen before, so nothing is
            // selected.
            if (lastChosenGameTemplate.TemplateID().equals("")) {
                Log.d(TAG, "SelectLastTemplate: ... last tempalte ID was blank - no try");
                return;
            }
        } else {
            Log.d(TAG, "SelectLastTemplate: ... was null");
            return;
        }


        // The loop does not stop at the first match. If two templates share an ID, the last one
        // becomes mSelectedTemplate.
        for (int i = 0; i < mTemplateArray.size(); i++) {
            if (mTemplateArray.get(i).TemplateID().equals(lastChosenGameTemplate.TemplateID())) {
                int templateRowTop = clTemplateBox[i].getBottom();
                Log.d(TAG, "SelectLastTemplate:  found it !  " + lastChosenGameTemplate.TemplateID() + " is " + lastChosenGameTemplate.Game().Name() + " at " + i + " can we scroll to " + templateRowTop);

                mSelectedTemplate = i;

                // In portrait the preview is not filled automatically, so the list keeps its full
                // height until a row is tapped.
                if (!Common2.PortraitMode(mContext)) { // show preview (if we are not in portrait mode)
                    FillTemplatePreview(i);
                }

                // Posting waits until the rows have been laid out. requestChildFocus then travels
                // up from the row's parent to the ScrollView, which scrolls that row into view.
                templatesScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        clTemplateBox[mSelectedTemplate].getBottom();
                        clTemplateBox[mSelectedTemplate].getParent().requestChildFocus(clTemplateBox[mSelectedTemplate], clTemplateBox[mSelectedTemplate]);
                    }
                });
            }
        }
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=




//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// FILL TEMPLATE PREVIEW
//
//  // show new game template (from template custom class) with tabs and folders
    private void FillTemplatePreview(int selectedIndex) {

        // In portrait the list shrinks to make room for the preview below it. This happens even
        // when the version check then refuses the preview.
        ShrinkListView();        // so buttons are visicble if we are in portrait mode

        GameTemplate template = new GameTemplate();
        template = mTemplateArray.get(selectedIndex);
        Log.d(TAG, "FillTemplatePreview: " + template.TemplateName());

        Log.d(TAG, "FillTemplatePreview:  APP VERSION CHECK: template needs=" + template.TelroNixVersion() );
        // A template that needs a newer app version gets a toast and no preview. Its row was
        // already shown grey.
        if ( template.TelroNixVersion() > Common2.TelroNixVersion()) { // game builddy version is too new - need to update
            Log.e(TAG, "FillTemplatePreview:  needs BGB version " + template.TelroNixVersion() + " < than " + Common2.TelroNixVersion() );
            Toasty.Toasty(mContext, getResources().getString(R.string.OldAppVersion) + " " +  template.TelroNixVersion() ,Toast.LENGTH_LONG);
            return;
        }
        // The index is stored only once the preview is shown, so a refused row leaves select and
        // delete on the template still previewed.
        mSelectedTemplate = selectedIndex;       // store for later ease

        preview_clMaster.setVisibility(View.VISIBLE);
        preview_ivSelect.setVisibility(View.VISIBLE);
        preview_tvSelect.setVisibility(View.VISIBLE);
        ivDeleteTemplate.setVisibility(View.VISIBLE);


        preview_otvGameName.setText(template.Game().Name());

        BitmapLoadReturn blr = Common2.LoadBitmapFromPath(mContext, template.ImagesParentFolder() + template.Game().ImageFileName(), 250, 250, false);
        if (blr.LoadedOk()) {
            preview_ivGameImage.setImageDrawable(new BitmapDrawable(mContext.getResources(), blr.getBitmap()));
            preview_ivGameImage.invalidate();
            preview_ivGameImage.setVisibility(View.VISIBLE);
        } else {
            preview_ivGameImage.setVisibility(View.INVISIBLE);
        }


        TemplatePreview templatePreview = new TemplatePreview( mContext, template, true );

        // The old preview is removed first so only one TemplatePreview is ever shown.
        preview_llInfo.removeAllViews();

        preview_llInfo.addView(templatePreview);

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=



//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// RESET EVERYTHINK
//

    private void ResetEverything() {
        Log.d(TAG, "ResetEverything: resetting vars and objs");
        templateList.removeAllViews();                      // list of views (generic buttons) in GUI
        // tempalte vars:
        mFoundXMLfilelist.clear();
        mTemplateArray.clear();
        mTemplateIDArray.clear();
        mTemplateVersionArray.clear();
        mSelectedTemplate = -1;                             // the old index points into the cleared list

        mProgressBar.setVisibility(View.VISIBLE);
        preview_clMaster.setVisibility(View.INVISIBLE);
        preview_ivGameImage.setVisibility(View.INVISIBLE);
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=



//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
//
//  LOAD TEMPLATE FILES
//         builds the ArrayList<File> of found XML file paths,
//         and fills mTemplateArray with parsed templates..
//         all of them, including expansions and expansion roops
//         Finally, we sort the temlpates based on game name, then template name (so groups of expansions are not sepraated by templates from other games ..
//         we then add these to the vsiual list on the left
//
    private void LoadTemplateFiles() {
        Log.d(TAG, "LoadTemplateFiles: starting ... ");

        mTemplateDir = Common2.GetTemplatesDirectory(mContext);

        BuildListOfTemplateFiles(mTemplateDir);

        // An empty scan means nothing is installed, so the bundled templates are copied. The list
        // is filled only when at least one XML file was found.
        if ( mFoundXMLfilelist.size() < 1) {                // no templates ! so  copy from assets
           CopyTemplatesFromAssets();
        } else {
            FillTemplateList();                                 // this is after the builds above, with tempate files found !
        }
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-

    private void FillTemplateList() {
        for (int i = 0; i < mFoundXMLfilelist.size(); i++) {               // for every raw xml file
            GameTemplate template = GameTemplateFromXML.Load(mContext, mFoundXMLfilelist.get(i));

            // Files that the parser rejects with null are skipped, so the three lists only ever
            // hold parsed templates.
            if (template != null) {                                  // if it is a valid tempalte,,,
                mTemplateArray.add(template);       // add to the programm ArrayList of GameTemplate objects
                mTemplateIDArray.add(template.TemplateID());    // add to pref str ArrayList List
                mTemplateVersionArray.add(template.TemplateVersion());    // add to int ParrayList (for now. )
                Log.d(TAG, "FillTemplateList: template file loaded !  " + template.Game().Name() + ">" + template.TemplateName());

            }
        }

        // The saved ID list is in scan order and includes only templates that parsed.
        Prefs.SaveInstalledTemplatesList(mContext, mTemplateIDArray);
        Prefs.SaveInstalledTemplatesVersion(mContext, mTemplateVersionArray); // in case we decided to use this later

        // Sorting happens only after the ID and version lists were saved. mTemplateIDArray and
        // mTemplateVersionArray stay in file-scan order, while mTemplateArray is reordered by game
        // name and then template name. An index into one list does not match the other two.
        Collections.sort(mTemplateArray, new GameTemplateComparator());       // now sort them based on game name, then template
        AddObjectsToScrollView();
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-














//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
//  BUILD LIST OF TEMPLATE FILES
//

    /**
     * Walk through the given folder, and any subfolders, recursively, and collect the XML files found
     */
    private void BuildListOfTemplateFiles(File cdir) {
        ArrayList<File> xmlFiles = new ArrayList<File>();

        Log.d(TAG, "getting list of template files in " + cdir.getPath() );

        File f = new File(Common.ensureTrailingSlash(cdir.getAbsolutePath()));

        File[] dirThings;

        dirThings = f.listFiles();

        ScanForXMLinFolder(f);                        // recursive - might even find a template folder e.g, unzips/Catan

        Log.d(TAG, "BuildListOfTemplateFiles: size of XML file array is " + mFoundXMLfilelist.size() );

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=







//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    //
    // SCAN FOR XML IN FOLDER
    //
    //   RECURSIVE FUNCTION THE ROOT GOES THROUG FILES AND FOLDERES CALLlING THIS METHOD
    //  but we search through sub folders for related templates and expansions
    //
    private void ScanForXMLinFolder(File cdir) {

        Log.d(TAG, "ScanForXMLinFolder: scanning " + cdir.getPath());


        if (!cdir.exists()) {
            Log.e(TAG,".................... HEY !  it does not exist");
            return;
        }


        File[] dirThings;
        dirThings = cdir.listFiles();
        // listFiles returns null when the folder cannot be listed, for example without read
        // permission. The scan of this branch stops here with a toast.
        if (dirThings == null) {
            Log.e(TAG, "ScanForXMLinFolder: Uh, we have an external read permission error ??? ");
            Toasty.Toasty(mContext,"Can't read from external storage",Toast.LENGTH_LONG);
            return;
        }
        Log.d(TAG, "ScanForXMLinFolder: size of dirThings is " + dirThings.length);

        // Incremented once for each folder that could be listed, the root included.
        mFoldersInTemplateDir += 1;

        // if its a folder, recurse !
        // if its a file, and ends in xml, add it to the found list
        // if it's a file and notx ml, do nothign

        for (int i = 0; i < dirThings.length; i++) {
            String thingName = dirThings[i].getName();
            if (dirThings[i].isDirectory()) {
                Log.d(TAG, "ScanForXMLinFolder: found folder to recurse " + thingName);
                ScanForXMLinFolder(dirThings[i]);       // enter the sub folder and recurse !
            } else {
                Log.d(TAG, "ScanForXMLinFolder: found file " + thingName );

                    String extension = Common.getFileNameExtension(thingName);
                    // The extension match ignores case, so "XML" and "xml" both count.
                    if (extension.equalsIgnoreCase("xml")) {
                        Log.d(TAG, "ScanForXMLinFolder: ......  found us an XML file : " + thingName);
                        mFoundXMLfilelist.add(dirThings[i]);
                    }
            }
        }
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-





//************************ ASYNCTASK CALLBACK - for copying templates from assets   *****************
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
    public interface AsyncResponse {
        void processFinish(String output);
    }

    private void CopyTemplatesFromAssets() {

            Log.d(TAG, "copying the template sets from the assets folder because there were none found in internal storage");
            AsyncResponse asyncValue = new AsyncResponse() {
                @Override
                public void processFinish(String output){
                    // After the copy, the folder is rescanned and the activity is recreated.
                    // onCreate then runs again and reloads the list from scratch.
                    BuildListOfTemplateFiles( mTemplateDir );
                    recreate();
                }
            };

        // Without write permission nothing is copied; the spinner stops and the user is told.
        if (mExternalWritePermission) {

            // The preference flag limits the asset copy to one attempt. A second empty scan with
            // write permission goes to the all-files access request instead of copying again.
            if (Prefs.TriedToCopyFromAssets(mContext)) {
                Log.e(TAG, "CopyTemplatesFromAssets: Hey - WE ALREADY TRIED TO COPY FROM ASSETS AND IT FAILED (even tho we have permissions)" );
                mProgressBar.setVisibility(View.GONE);
                // The counter includes the template root itself. For example, a root plus two
                // subfolders gives 3, and the toast reports 2.
                if (mFoldersInTemplateDir > 0) {
                    mFoldersInTemplateDir -= 1;     // it counts the root too
                }
                Toasty.Toasty(mContext,"Problem reading template files. Scanned " + mFoldersInTemplateDir + " folders", Toast.LENGTH_LONG);
                Log.e(TAG, "CopyTemplatesFromAssets: possible ALL FILES access issue ?" );
                Log.d(TAG, "CopyTemplatesFromAssets: ---> we scanned " + mFoldersInTemplateDir + " folders (including the template root) but didn't find an XML file. " );
                Log.d(TAG, "CopyTemplatesFromAssets: we are going to request FULL access..  " );
                AskForAccessForALLfiles();
            } else {
                Prefs.setTriedToCopyFromAssets(mContext,true);
                new CopyDefaultTemplates(mContext, asyncValue).execute();
            }
        } else {
            Log.e(TAG, "CopyTemplatesFromAssets: TRIED TO COPY TEMPALTES FROM ASSETS BUT NO PERMISSIONS ??" );
            mProgressBar.setVisibility(View.GONE);
            Toasty.Toasty(mContext, getResources().getString(R.string.PermissionsRequired), Toast.LENGTH_LONG, 24);
        }

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-







//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// PROMPT TO DELETE
//
    private void PromptToDeleteTemplate(int index) {
        // does this index exist in the master template array (of valid array loaded from disk as installed)
        if (index < 0 || index > mTemplateArray.size() - 1) {
            // -1 (nothing selected, as after a refresh) or an index past the end returns here
            // without a prompt.
            return;     // illegal index
        }


        // ready Dialog_ConfirmDelete &   Delete !
        String FullDocPath = mTemplateArray.get(index).TemplateXMLPath();
        File fileToGo = new File(FullDocPath);
        UserDialog_ConfirmDelete(fileToGo, mTemplateArray.get(index).TemplateName(), mTemplateArray.get(index).Game().Name() );


    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-





//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// USER DIALOG CONFIRM DELETE
//
    // if we detect more than ONE XML file in that folder, we only delete that XML file,
    // otherwise we delete the entire folder
    // this function DECIDES:   KILL DA FOLDER
    private void UserDialog_ConfirmDelete( File fileToGo, String templateName, String gameName) {

        String message = "";
        // GO THROUGH ALL XML FILES IN THE PARENT FOLDER OF THIS XML FILE TO GO
        File curDir = fileToGo.getParentFile();
        File[] filesInDir = curDir.listFiles();
        int xmlCount = 0;
        String currentFileName;
        for (File file : filesInDir) {
            currentFileName = file.getName().toLowerCase();
            // The name is lowercased, so this count also ignores the case of the extension.
            if (currentFileName.endsWith(".xml")) {
                xmlCount += 1;
            }
        }

        Log.d(TAG, "UserDialog_ConfirmDelete: XML count is " + xmlCount);
        // More than one XML file in the folder means the folder is shared by other templates, so
        // only this file goes. With exactly one, the whole folder is removed.
        if (xmlCount > 1)  {     // if more than one xml file was found,  we will only delete a XML file
            message = getResources().getString(R.string.ConfirmDeleteTemplateFile);
            mKillDaFolder = false;
        } else {        // one xml file in this folder, so we can kill da folder
            message = getResources().getString(R.string.ConfirmDeleteTemplateFolder);
            mKillDaFolder = true;
        }

        // set dialog to message,,,

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_delete_tempalte);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Common2.setDialogHeightandWidth( mContext,dialog,95,80,60,100);

        OutlineTextView prompt = dialog.findViewById(R.id.deleteTemplate_otvPrompt);
        prompt.setTypeface( Common2.Font_Primary(mContext));
        prompt.setText(message);

        OutlineTextView gameNameView = dialog.findViewById(R.id.deleteTemplate_otvGameName);
        gameNameView.setText( gameName );


        OutlineTextView tvtemplateNameView = dialog.findViewById(R.id.deleteTemplate_otvTemplateName);
        tvtemplateNameView.setText( templateName );


        // ------------CANCEL

        UserButton btnCancel = dialog.findViewById(R.id.deleteTemplate_ubCancel);
        btnCancel.setButtonLabel(getResources().getString( R.string.Cancel));
        btnCancel.setButtonGray();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // YES DELETE !
        UserButton btnOk = dialog.findViewById(R.id.deleteTemplate_ubOk);
        btnOk.setButtonLabel(getResources().getString(R.string.Ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before deleting, so the refresh runs with it gone.
                dialog.cancel();
                DeleteConfirmedTemplate(fileToGo, mKillDaFolder);
            }
        });

        dialog.show();
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=







//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// DELETE CONFIRMED TEMPLATE
//
    private void DeleteConfirmedTemplate(File fileToGo, boolean killFolder) {
        if (killFolder) {
            Log.d(TAG, "DeleteConfirmedTemplate: KILLING ENTIRE FOLDER ... ");
            File folderToKill = fileToGo.getParentFile();       // should be the full directory
            if (folderToKill.isDirectory()) {
                String[] children = folderToKill.list();
                for (int i = 0; i < children.length; i++) {
                    new File(folderToKill, children[i]).delete();
                }
            }
            // File.delete only removes an empty directory. The loop above deletes direct children
            // only, so any subfolder left inside makes this return false and the error toast
            // shows.
            if (folderToKill.delete()) {            // works on a folder !
                Log.d(TAG, "DeleteConfirmedTemplate: successful folder kill ");
                Toasty.Toasty(mContext, getResources().getString(R.string.Deleted), 2);

                preview_clMaster.setVisibility(View.INVISIBLE);
                preview_ivGameImage.setVisibility(View.INVISIBLE);

                // After a folder is removed nothing stays selected, so the list returns to full
                // height.
                RefreshTemplateList();
                UnShrinkListView();
            } else {
                Toasty.Toasty(mContext, getResources().getString(R.string.ErrorDeleting), Toast.LENGTH_LONG, 24);      // Delete Failed
            }


        } else {
            //  more than one template in this folder, so only delete this xml file then refresh the gui
            Log.d(TAG, "DeleteConfirmedTemplate: just deleteing file : " + fileToGo.getAbsolutePath());
            if (fileToGo.delete()) {
                Log.d(TAG, "DeleteConfirmedTemplate: successful file kill ");
                Toasty.Toasty(mContext, getResources().getString(R.string.Deleted), 2);

                preview_clMaster.setVisibility(View.INVISIBLE);
                preview_ivGameImage.setVisibility(View.INVISIBLE);

                // The list is rebuilt so the deleted template's row and index disappear.
                RefreshTemplateList();
            } else {
                Toasty.Toasty(mContext, getResources().getString(R.string.ErrorDeleting), Toast.LENGTH_LONG, 24);      // Delete Failed
            }
        }

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-







//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// CHOOSE THIS TEMPLATE !
//   called from the select button on the preview
//
    private void ChooseTemplateAndStart( int index) {   //this is the preview selection
        // does this index exist in the master template array (of valid array loaded from disk as installed)

        if (index < 0 || index > mTemplateArray.size() - 1) {
            // -1 or an index beyond the current list starts nothing.
            return;     // illegal index
        }

        // Templates that did not load are never saved or started, so tapping select does nothing
        // for them.
        if (mTemplateArray.get(index).LoadedOk() ) {

            // The choice is stored before either branch, so it is kept even if the expansion
            // dialog is backed out of.
            Prefs.SaveChosenGameTemplate(mContext,mTemplateArray.get(index));        // SAVE CHOICE from mTemplateArray, not the index of the prefs array !
            Log.d(TAG, "ChooseTemplateAndStart: # expansions = " + mTemplateArray.get(index).Expansion().size() );
            if (mTemplateArray.get(index).Expansion().size() > 0) {
                Log.d(TAG, "ChooseTemplateAndStart: CHOOSING EXPANSIONS ...");
                // Select is hidden while the expansion dialog is open. onActivityResult shows it
                // again when that dialog does not return RESULT_OK.
                preview_ivSelect.setVisibility(View.INVISIBLE);
                preview_tvSelect.setVisibility(View.INVISIBLE);
                ChooseExpansions(mTemplateArray.get(index));
            } else {        // no expansions
                Log.d(TAG, "ChooseTemplateAndStart: SELECTED TEMPLATE INDEX " + index + " > " +
                        mTemplateArray.get(index).Game().Name() + " > " + mTemplateArray.get(index).TemplateName());
                GoToAddPlayers();
            }
        }
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-


    private void GoToAddPlayers() {
        // The game mode is stored before adding players starts.
        Prefs.SaveGameModeToPrefs(mContext, "SMART");
        startActivity(new Intent(this, act_AddPLayers.class ));
    }


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
//
// CHOOSE EXPANSIONS FOR THIS GAME - STARTS DIALOG
//
    private void ChooseExpansions(GameTemplate aTemplate) {
        Intent goToChooseExpansion = new Intent(this, dialog_ChooseExpansions.class);
        startActivityForResult(goToChooseExpansion, CHOOSE_EXPANSION_RESULT_CODE);
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-






//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
//
// EXPANSION CHOSEN or BACK from   dialog_AddTemplate
//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CHOOSE_EXPANSION_RESULT_CODE) {
            // Only RESULT_OK goes on to adding players. Any other result, including back, returns
            // to the preview.
            if (resultCode == RESULT_OK) {
                GoToAddPlayers();
            } else {
                // escape from expansion prompt"
                preview_ivSelect.setVisibility(View.VISIBLE);
                preview_tvSelect.setVisibility(View.VISIBLE);
            }
        }



        if (requestCode == ADD_NEW_TEMPLATE_CODE) {
            // Only a successful add reloads the list. Otherwise the current rows stay as they are.
            if (resultCode == RESULT_OK) {
                // Download succesful, refresh to account for the download:
                Log.d(TAG, "onActivityResult: Back from Tempalte Download ! Reset the Views ....");
                ResetEverything();
                // This matches RefreshTemplateList: the views are cleared, then the files are
                // loaded after the 200 ms delay.
                LoadTemplatesIntoTheList();     // via handler to allow it to start over new file system
            }
        }

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


















//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
//
// CHECK INTERNET PERMISSIONS
//
    public void CheckInternetPermissions() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: Internet Permissions ok");
            mInternetPermission = true;
        } else {
            Log.d(TAG, "CheckPermissions: Internet Permissions not available");
            shouldShowRequestPermissionRationale(Manifest.permission.INTERNET);
            requestPermissions(new String[]{Manifest.permission.INTERNET}, REQUEST_INTERNET_CODE);

        }
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
//
// CHECK WRITE AND READ PERMISSIONS FOR THE EXTERNAL STORAGE
//
    public void CheckReadAndWritePermissions() {

        List<String> permList = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: External Write Permissions ok");
            mExternalWritePermission = true;
        } else {
            Log.d(TAG, "CheckPermissions: External Write Permissions not available - asking...");
            permList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: External Read Permissions ok");
            mExternalReadPermission = true;
        } else {
            Log.d(TAG, "CheckPermissions: External Read Permissions not available");
            permList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // Only missing permissions are requested. If both are already granted, no request is made.
        if (permList.size() > 0) {
            requestPermissions(permList.toArray(new String[permList.size()]), REQUEST_READ_AND_WRITE_EXT_CODE);
        }
    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private void AskForAccessForALLfiles() {
        Log.d(TAG, "AskForAccessForALLfiles: API " + Build.VERSION.SDK_INT );
        // On API Q and above this opens the system all-files access page for this package. Any
        // failure to start it is caught and logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                Log.d(TAG, "AskForAccessForALLfiles: requested" );
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e( TAG,"AskForAccessForALLfiles: " + ex.getMessage() );
            }
        } else {    // older versions follow the usual perms for external storage
            Log.d(TAG, "AskForAccessForALLfiles: not requested (API too low)");
        }

    }
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=


//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
//
// ON REQUEST PERMISSIONS RESULT - set the permission bools
//
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: request code is " + requestCode);
        switch (requestCode) {
            case REQUEST_INTERNET_CODE: {
                // A granted internet permission goes straight on to the add-template dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // read boolean 0 is the first result in the array

                    mInternetPermission = true;
                    Log.d(TAG, "onRequestPermissionsResult: YAY ! INTERNET Permission granted");
                    GoToAddTemplateDialog();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: BOO ! INTERNET Permission denied ");

                    Toasty.Toasty(this, getResources().getString(R.string.PermissionsRequired), Toast.LENGTH_LONG, 24);

                }
                break;
            }


            case REQUEST_READ_AND_WRITE_EXT_CODE: {
                for (int i= 0; i < grantResults.length; i++) {
                    Log.d(TAG, "onRequestPermissionsResult: grantResult " + i + " is result " + grantResults[i]);
                    // Each result sets the flag of its own permission, so a read grant counts even
                    // when write is denied.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) mExternalReadPermission = true;
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) mExternalWritePermission = true;
                    }
                }
                // Reading is what the list needs; without write only the copy of the bundled
                // templates is skipped.
                if (mExternalReadPermission) {
                    Log.d(TAG, "onRequestPermissionsResult: YAY ! Ext Read Permission granted");
                    RefreshTemplateList();
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: BOO ! Ext Read Permission denied ");

                    Toasty.Toasty(this, getResources().getString(R.string.PermissionsRequired), Toast.LENGTH_LONG, 24);

                }
                break;
            }


        }

    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=





//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    //      GOING BACK
//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=

    private void GoingBack() {            // Called by Back Button
        finish();
    }

//-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=







}
