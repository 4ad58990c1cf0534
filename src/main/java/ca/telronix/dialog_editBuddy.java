/*
 * An activity shown as a dialog that edits one buddy record, either creating a new one or changing
 * an existing one. onCreate reads its mode flags from Common2, loads the buddy to edit from Prefs
 * and every buddy from BuddyDatabase, fills the inputs and wires the buttons. The favourite, "this
 * is me" and meeple colour controls change mWhatBuddy at once, while name, info and BGG id are
 * copied in only when OK is pressed. OK writes the buddy back to Prefs, then adds or updates it in
 * the database and returns a RESPONSE text and ICON code to the caller. Delete asks for
 * confirmation and removes the buddy by PID, and Cancel returns RESULT_CANCELED.
 */
package ca.telronix;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Custom_Classes.BuddyClass;
import ca.telronix.adapters.BuddyDatabase;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Random;

public class dialog_editBuddy extends AppCompatActivity {

    String TAG = "BGB2-Edit Buddy.class";

    /**
     * Snapshot of all buddies, loaded once in onCreate and read only by NameAlreadyExists, so it
     * is not refreshed while the dialog is open.
     */
    ArrayList<BuddyClass> mAllBuddies;

    /**
     * Chooses between add and update in SaveBuddyAndClose.
     */
    boolean mAddingNew = false;
    /**
     * Controls whether the trash button is visible; onCreate forces it false when adding.
     */
    boolean mCanDelete = false;

    /**
     * When adding, true keeps the PID already on the loaded buddy instead of generating one with
     * CreateNewPID.
     */
    boolean mUseSavedPID = false;

    Context mContext;
    /**
     * Static, so it is shared across instances; each onCreate replaces it with a new database for
     * this context.
     */
    static BuddyDatabase mBuddyDatabase;

    /**
     * The buddy being edited, loaded from Prefs; the toggle controls mutate it directly and the
     * text fields are copied in on save.
     */
    BuddyClass mWhatBuddy;

    TextInputEditText
            nameInput,
            infoInput,
            bggID,
            bggPass;

    CheckBox
        cbThisIsMe;

    TextView
        tvSameNameWarning;

    ImageView
            btnFave,
            btnOk,
            btnCancel,
            btnDelete;

    ImageView
            btnMeeple;

    Animation
            animSmallClick;

    String
            mResponseString,
            mSelectedColourName;

    /**
     * Bundle keys that carry the favourite flag, colour int and colour name across activity
     * recreation.
     */
    private final String STATE_FAVOURITE = "FAVOURITE";
    private final String STATE_COLOUR = "COLOUR";
    private final String STATE_COLOUR_NAME = "COLOUR_NAME";


    /**
     * Returned as the ICON extra: 2 after a successful add or delete, 1 after any database
     * failure, and 0 after a successful update or a cancel.
     */
    int mResponseIcon;

    static Random rnd = new Random();

    /**
     * Request code for the colour picker; onActivityResult does not check it.
     */
    private final static int DUMMYCODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_buddy);

        mResponseString = "";
        mResponseIcon = 0;
        mSelectedColourName = "";


        mContext = dialog_editBuddy.this;

        Common2.setWindowHeightandWidth(this, 90, 80, 60, 100);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        GetBundleParms();
        // A buddy that is being added is never offered for deletion, whatever flag Common2
        // supplied.
        if (mAddingNew) mCanDelete = false;

        // The buddy must be loaded before the inputs are filled and before NameAlreadyExists
        // compares PIDs against it.
        mWhatBuddy = Prefs.LoadCurrentBuddy(mContext);
        mBuddyDatabase = new BuddyDatabase(mContext);
        mAllBuddies = mBuddyDatabase.getAllBuddys();

        tvSameNameWarning = findViewById(R.id.editBuddy_tvSameNameWarning);
        tvSameNameWarning.setVisibility(View.INVISIBLE);

        nameInput = findViewById(R.id.editBuddy_tietName);
        nameInput.setText(mWhatBuddy.Name());
        nameInput.setMaxLines(1);
        nameInput.setSingleLine(true);
        // The watcher is attached after the initial setText, so the loaded name is not checked
        // until the user edits it.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning is only shown; SaveBuddyAndClose still saves a name that matches
                // another buddy.
                if (NameAlreadyExists(nameInput.getText().toString())) {
                    tvSameNameWarning.setVisibility(View.VISIBLE);
                } else {
                    tvSameNameWarning.setVisibility(View.INVISIBLE);
                }
            }
        });

        infoInput = findViewById(R.id.editBuddy_tietInfo);
        infoInput.setText(mWhatBuddy.Info());

        bggID = findViewById(R.id.editBuddy_tietBGGuserID);
        bggID.setText(mWhatBuddy.BGG_ID());

        bggPass = findViewById(R.id.editBuddy_tietBGGpass);
        // The password field is hidden and its text is never read.
        bggPass.setVisibility(View.INVISIBLE);

        // After recreation, the saved favourite and colour override what Prefs loaded, so changes
        // made before a rotation survive; this runs before the buttons below read those values.
        if (savedInstanceState != null) {
            // reinstate current fav state of what is being edited, if it has been modified
            boolean fave = savedInstanceState.getBoolean(STATE_FAVOURITE, false);
            mWhatBuddy.setFavourite(fave);

            // reinstate current meeple colour of what is being edited, if it has been modified
            mWhatBuddy.setColour(savedInstanceState.getInt(STATE_COLOUR, 0));
            mWhatBuddy.setBGG_Colour(savedInstanceState.getString(STATE_COLOUR_NAME, ""));
        }

        btnCancel = findViewById(R.id.editBuddy_ivCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelAndLeave();
            }
        });
        btnCancel.setFocusable(true);
        btnCancel.hasFocus();

        btnFave = findViewById(R.id.editBuddy_ivFabourite);
        if (mWhatBuddy.AFavourite()) {
            btnFave.setImageResource(R.drawable.btn_sq_favourite_selected);
        } else {
            btnFave.setImageResource(R.drawable.btn_sq_favourite_unselected);
        }
        btnFave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                // Only the in-memory buddy changes; nothing is stored until OK is pressed.
                mWhatBuddy.setFavourite(!mWhatBuddy.AFavourite());
                if (mWhatBuddy.AFavourite()) {
                    btnFave.setImageResource(R.drawable.btn_sq_favourite_selected);
                } else {
                    btnFave.setImageResource(R.drawable.btn_sq_favourite_unselected);
                }
            }
        });

        cbThisIsMe = findViewById(R.id.editBuddy_cbThisIsMe);
        cbThisIsMe.setChecked(mWhatBuddy.ThisIsMe());
        Log.d(TAG, "onCreate: ThisIsMe = " + mWhatBuddy.ThisIsMe());
        cbThisIsMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is flipped and the checkbox is then set from it, so the two stay in
                // step.
                mWhatBuddy.setThisIsMe(!mWhatBuddy.ThisIsMe());
                cbThisIsMe.setChecked(mWhatBuddy.ThisIsMe());
            }
        });

        btnDelete = findViewById(R.id.editBuddy_ivTrash);
        if (mCanDelete) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.INVISIBLE);
        }
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                UserDialog_ConfirmDelete(mWhatBuddy);
            }
        });

        btnMeeple = findViewById(R.id.editBuddy_ivMeeple);
        // Tints the meeple with the stored colour and writes the same colour and name back into
        // the buddy.
        UpdateMeepleColour(mWhatBuddy.Colour(), mWhatBuddy.BGG_Colour());
        btnMeeple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                OpenColourPicker();
            }
        });


        btnOk = findViewById(R.id.editBuddy_ivOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(animSmallClick);
                SaveBuddyAndClose();
            }
        });

    }

    private void SaveBuddyAndClose(){
        boolean ok = true;
        // An empty name leaves the dialog open with no message, while a name of one space has
        // length 1 and passes.
        if (nameInput.getText().toString().length() < 1) { ok = false; }
        if (ok) {
            mWhatBuddy.setName(nameInput.getText().toString());
            mWhatBuddy.setInfo(infoInput.getText().toString());
            mWhatBuddy.setBGG_ID(bggID.getText().toString());
            // Prefs is written before the database, so the current buddy in Prefs holds the edits
            // even if the database call fails.
            Prefs.SaveCurrentBuddy(mContext, mWhatBuddy);
            Log.d(TAG, "onClick: saved buddy with bggID =  "+mWhatBuddy.BGG_ID());
            if (mAddingNew) {
                Log.d(TAG, "onClick: creating new buddy ");
                AddBuddyAndClose();
            } else {
                Log.d(TAG, "onClick: saving changes");
                UpdateBuddyAndClose();
            }
        }
    }

    private void GetBundleParms(){

        // The mode flags come from Common2, not from the starting Intent.
        mAddingNew = Common2.EditBuddy_AddingNew();
        Log.d(TAG,"got Adding New parm of  "+mAddingNew);

        mCanDelete = Common2.EditBuddy_CanDelete();
        Log.d(TAG,"got can delete parm of  "+mCanDelete);

        mUseSavedPID = Common2.EditBuddy_UseSavedPID();
        Log.d(TAG,"got parm for Use existing PID of "+mUseSavedPID);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save whether this is now a favourite, it if has been modified
        outState.putBoolean(STATE_FAVOURITE,mWhatBuddy.AFavourite());

        // save the current meeple colour, is it's been modified
        outState.putInt(STATE_COLOUR,mWhatBuddy.Colour());
        outState.putString(STATE_COLOUR_NAME,mWhatBuddy.BGG_Colour());

    }

    private boolean NameAlreadyExists(String proposedName){
        boolean result = false;
        // Comparison ignores case and surrounding spaces, so " Sam" matches "sam". The buddy being
        // edited is skipped. Returns false when no buddies exist and stops at the first match.
        proposedName = proposedName.toLowerCase().trim();
        for (int b = 0; b < mAllBuddies.size(); b++){
            String thisName = mAllBuddies.get(b).Name().toLowerCase().trim();
            if (proposedName.equals(thisName) && !mAllBuddies.get(b).PID().equals(mWhatBuddy.PID())){
                result = true;
                break;
            }
        }
        return result;
    }



    private void UpdateMeepleColour(int colour, String colourName){
        mWhatBuddy.setColour(colour);
        mWhatBuddy.setBGG_Colour(colourName);
        Log.d(TAG, "UpdateMeepleColour: to "+ colourName+" = "+colour);
        // Applies the colour as a filter on the meeple image, so the same drawable shows any
        // colour.
        Common2.ApplyColourFilter(btnMeeple, colour);
    }


    private void OpenColourPicker(){
        Log.d(TAG, "Going to OPEN THE COLOUR PICKER ");
        Intent colourPickerIntent = new Intent(this, dialog_ColourPicker.class);
        // The chosen colour comes back through onActivityResult.
        startActivityForResult(colourPickerIntent, DUMMYCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: back from colour picker in Edit Buddy ");
        try {
            // A missing extra falls back to red. If the picker returns no Intent, data is null,
            // the call throws, the catch logs it and the colour stays unchanged.
            int newColour = data.getIntExtra("NEWCOLOUR", android.graphics.Color.RED);
            mSelectedColourName = data.getStringExtra("NEWCOLOURNAME");
            UpdateMeepleColour(newColour, mSelectedColourName);
        } catch (Exception e){
            Log.e(TAG, "onActivityResult: coming back from Edit Buddy : "+e.getMessage());
        }
    }


    private void AddBuddyAndClose(){

        // A new buddy gets an id such as "PID_aQzK" followed by the millisecond clock digits,
        // unless the loaded PID is kept.
        if (!mUseSavedPID) {mWhatBuddy.setPID(CreateNewPID());}
        AddNewBuddyToDatabase(mWhatBuddy);
        CloseDialogAndSendResponse();
    }

    private void UpdateBuddyAndClose(){
        UpdateBuddyInDatabase(mWhatBuddy);
        CloseDialogAndSendResponse();
    }

    private void AddNewBuddyToDatabase(BuddyClass buddyToAdd){

        // On success the caller gets a confirmation naming the buddy and icon 2; on failure it
        // gets a generic error and icon 1.
        boolean result = mBuddyDatabase.addNewBuddy(buddyToAdd);
        if (result){
            mResponseString = getResources().getString(R.string.AddedBuddyToDatabase, buddyToAdd.Name());
            mResponseIcon = 2;
            BackUpBuddyDB();
        } else {
            mResponseString = getResources().getString(R.string.ErrorAddingBuddy);
            mResponseIcon = 1;
        }

    }

    private void UpdateBuddyInDatabase(BuddyClass buddyToUpdate){
        boolean result = mBuddyDatabase.updateBuddy(buddyToUpdate);
        if (result){
            Log.d(TAG, "UpdateBuddyInDatabase: with bddID = "+buddyToUpdate.BGG_ID());
            // A successful update returns an empty response and leaves the icon at 0.
            mResponseString = "";
            BackUpBuddyDB();
        } else {
            mResponseString = getResources().getString(R.string.ErrorUpdatingBuddy, buddyToUpdate.Name());
            mResponseIcon = 1;
        }
    }

    private void BackUpBuddyDB(){
    }

    // builds an id from four random letters followed by the current time in milliseconds
    private String CreateNewPID(){
        long number = System.currentTimeMillis();
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String result = "PID_";
        for (int l = 0; l < 4; l++){
            // nextInt(52) yields 0 to 51, matching the 52 letters, so every index is valid.
            result += letters.charAt(rnd.nextInt(52));
        }
        result += String.valueOf(number);
        Log.d(TAG, "CreateNewPID: "+ result);
        return result;
    }

    private void CloseDialogAndSendResponse(){
        Intent returnIntent = new Intent();
        // The caller reads RESPONSE and ICON from this Intent; the add, update and delete paths
        // all close through here.
        returnIntent.putExtra("RESPONSE", mResponseString);
        returnIntent.putExtra("ICON", mResponseIcon);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void CancelAndLeave(){
        Intent returnIntent = new Intent();
        // Cancel sends empty values so the caller has no message to show.
        returnIntent.putExtra("RESPONSE", "");
        returnIntent.putExtra("ICON", 0);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    private void CloseDialogAndDoSomething(String infoString){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("EDITBUDDYACTION", infoString);
        setResult(RESULT_OK, returnIntent);
        finish();
    }



    /**
     * Shows a yes/no dialog. No only dismisses it and leaves the editor open, while Yes deletes
     * and closes the activity.
     */
    private void UserDialog_ConfirmDelete(BuddyClass buddyToGo) {

        String theMessage;
        theMessage = getResources().getString(R.string.ConfirmDeleteBuddy, buddyToGo.Name());

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Common2.setDialogHeightandWidth(mContext, dialog, 50, 50, 40, 100);

        TextView mMessage = dialog.findViewById(R.id.tvAlertMessage);
        mMessage.setTypeface(Common2.Font_Primary(mContext));
        mMessage.setText(theMessage);

        ImageButton btnCancel = dialog.findViewById(R.id.ibAlertCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ImageButton btnOk = dialog.findViewById(R.id.ibAlertOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Stores the buddy in Prefs first, including any unsaved toggle changes but not
                // the text edits, before it is removed from the database.
                Prefs.SaveCurrentBuddy(mContext, buddyToGo);
                DeleteBuddyAndClose();
            }
        });
        dialog.show();
    }

    private void DeleteBuddyAndClose(){

        Log.d(TAG, "Deleting "+mWhatBuddy.Name()+" from database");
        // Deletion is by PID, and both outcomes close the activity with a message and icon for the
        // caller.
        boolean result = mBuddyDatabase.deleteBuddy(mWhatBuddy.PID());
        if (result){
            mResponseString = getResources().getString(R.string.RemovedBuddyFromDatabase, mWhatBuddy.Name());
            mResponseIcon = 2;
            CloseDialogAndSendResponse();
        } else {
            mResponseString = getResources().getString(R.string.CouldNotDelete);
            mResponseIcon = 1;
            CloseDialogAndSendResponse();
        }
    }

}
