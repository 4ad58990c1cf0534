/*
 * Lets the user delete entries from a list passed in through the intent extras under "THELIST" and
 * hands the shortened list back. Each entry is itself a list of strings, and only its first
 * element is shown. onCreate takes the list from the extras, or from the saved state after a
 * recreation, and DrawList then builds every row. A trash tap removes that index and redraws
 * everything. OK returns the list with RESULT_OK, while cancel closes without setting a result.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import ca.telronix.Common_Method_Classes.Common2;

import java.util.ArrayList;

public class dialog_ListEditor extends AppCompatActivity {
    private static final String TAG = "BGB2_ListEditor";

    ImageView ivCancel;
    ImageView ivOk;
    LinearLayout llContainer;
    ConstraintLayout []clItemLayout;
    TextView[] tvItemText;
    ImageView [] ivItemTrash;

    private static final int EDIT_LOCATION_LIST = 1;
    private static final int EDIT_BGG_LIST = 2;

    Context mContext = this;

    private int mEditWhat = 1;

    /**
     * The outer list holds one entry per row; the first string of each inner list is that row's
     * label.
     */
    private ArrayList<ArrayList<String>> mTheList = new ArrayList<ArrayList<String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_editor);
        Common2.setWindowHeightandWidth(mContext, 90,60,60,96);

        Log.d(TAG, "onCreate: List editor ");

        GetBundleData();
        // Restored after GetBundleData, so the saved list replaces the intent's original one and
        // removals survive a recreation such as rotation.
        if (savedInstanceState != null) {   // keeps the removals made before the activity was recreated
            mTheList = (ArrayList<ArrayList<String>>) savedInstanceState.getSerializable("THELIST");
        }

        llContainer = findViewById(R.id.listEdit_llList);

        ivCancel = findViewById(R.id.listEdit_ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivOk = findViewById(R.id.listEdit_ivOk);
        ivOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseAndReturnBundle();
            }
        });


        DrawList();




    }

    private void DrawList() {
        // Every row is thrown away and rebuilt. That keeps the arrays and the trash tags matching
        // the current list positions after a removal.
        llContainer.removeAllViews();
        clItemLayout = null;
        tvItemText = null;
        ivItemTrash= null;

        Log.d(TAG, "DrawList: .....");

        clItemLayout = new ConstraintLayout[mTheList.size()];
        tvItemText = new TextView[mTheList.size()];
        ivItemTrash = new ImageView[mTheList.size()];

        for(int i =0; i < mTheList.size(); i++){
            Log.d(TAG, "DrawList: adding object " + i + " of "+ mTheList.size());
            CreateListObjects(i);
        }

    }

    private void GetBundleData() {
        try{
            Log.d(TAG, "GetBundleData: started");
            Bundle bundle = this.getIntent().getExtras();

            // Any failure while reading the extras is caught and logged rather than stopping the
            // activity.
            mTheList  = (ArrayList<ArrayList<String>>) bundle.getSerializable("THELIST");
            Log.d(TAG, "GetBundleData: got it okay. size is " + mTheList.size());

        } catch (Exception e) {
            Log.e(TAG, "GetBundleData: " + e.getMessage());
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same key as the intent extra, so onCreate reads either source the same way.
        outState.putSerializable("THELIST", mTheList);
    }

    private void CloseAndReturnBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("THELIST", mTheList);
        Intent returnIntent = new Intent();
        returnIntent.putExtras(bundle);
        // Only this path sets a result. Cancel finishes without one, so the caller receives
        // Android's default RESULT_CANCELED.
        setResult(RESULT_OK, returnIntent);
        finish();
    }



    private void CreateListObjects(int i) {
        clItemLayout[i] = new ConstraintLayout(mContext);
        LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        paramsItem.setMargins(0,10,0,10);
        clItemLayout[i].setBackgroundResource(R.drawable.frame_rounded_black_w_white_fill);
        clItemLayout[i].setPadding(10,10,10,10);
        llContainer.addView(clItemLayout[i],paramsItem);


        tvItemText [i] = new TextView (mContext);
        // A width of 0 acts as MATCH_CONSTRAINT, letting matchConstraintPercentWidth size the
        // label to 80% of the row. The height is fixed at 150 pixels.
        ConstraintLayout.LayoutParams paramsText = new ConstraintLayout.LayoutParams(
                0, // MATCH_CONSTRAINT,
                150
        );
        paramsText.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsText.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsText.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsText.matchConstraintPercentWidth = 0.8f;
        paramsText.setMargins(20,10,10,10);

        tvItemText [i].setText(mTheList.get(i).get(0));
        Log.d(TAG, "CreateListObjects: addting " + mTheList.get(i).get(0));
        tvItemText [i].setGravity(Gravity.LEFT);
        tvItemText [i].setTextColor(Color.BLACK);
        // Text is sized between 12 and 72 sp in 12 sp steps to fit the fixed label box.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tvItemText [i], 12, 72, 12, TypedValue.COMPLEX_UNIT_SP);
        clItemLayout[i].addView(tvItemText [i],paramsText);

        ivItemTrash[i] = new ImageView (mContext);
        // Both sizes are 0: the width becomes 20% of the row, and the height stretches between the
        // row's top and bottom.
        ConstraintLayout.LayoutParams paramsTrash = new ConstraintLayout.LayoutParams(
                0, //  MATCH_CONSTRAINT,
                0
        );
        paramsTrash.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsTrash.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsTrash.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        paramsTrash.matchConstraintPercentWidth = 0.2f;
        paramsTrash.setMargins(10,10,10,10);

        ivItemTrash[i].setImageResource(R.drawable.btn_delete_trash);
        ivItemTrash[i].setAdjustViewBounds(true);
        ivItemTrash[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // the tag holds the list index of this row
        ivItemTrash[i].setTag(i);
        ivItemTrash[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is read from the tag at tap time rather than captured. Since DrawList
                // renumbers the tags on each redraw, after removing row 0 the old row 1 carries
                // tag 0.
                int item = (int) v.getTag();
                RemoveItem(item);
            }
        });
        clItemLayout[i].addView(ivItemTrash[i],paramsTrash);

    }

    private void RemoveItem(int item) {
        // remove(int) removes by position, not by matching value.
        mTheList.remove(item);
        DrawList();
    }


    private void MakeNewListAndReturn() {
    }


}
