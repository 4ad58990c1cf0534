/*
 * Shows a fixed palette of player colours as a grid of tappable boxes and returns the chosen one
 * to the caller. onCreate fetches matching lists of colour values and names, then walks them in
 * order, moving a row/column cursor so AddColorBox puts each box in the right horizontal row,
 * creating rows as needed. Tapping a box uses its stored index to look up both lists, then
 * finishes the activity with the colour and its name as result extras.
 */
package ca.telronix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import ca.telronix.Common_Method_Classes.Common2;

import java.util.ArrayList;

public class dialog_ColourPicker extends AppCompatActivity {

    private static String TAG = "BGB-COLOUR PICKER";

    private Context mContext;

    // grid layout of the colour boxes

    private int mNumofRows = 4;
    private int mNumofCols = 5;


    // views

    LinearLayout llHolder;
    ImageView[] ivColorBox;
    FrameLayout[] flColorBox;
    LinearLayout[] llColourRow;

    Animation animSmallClick;

    private ArrayList<Integer> colourList = new ArrayList<>();
    private ArrayList<String> namesList = new ArrayList<>();
    /**
     * This placement cursor is shared between onCreate and AddColorBox, and it only moves forward
     * while the boxes are laid out.
     */
    private int currentRow = 0;
    private int currentCol = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_colour_picker);

        mContext = this;
        Log.d(TAG, "onCreate: COLOUR PICKER");


        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        Common2.setWindowHeightandWidth(mContext, 60, 50, 50, 90);

        animSmallClick = AnimationUtils.loadAnimation(this, R.anim.anim_smallclick);

        llHolder = findViewById(R.id.colourPicker_llHolder);

        llColourRow = new LinearLayout[mNumofRows];

        colourList = GetColoursArray();
        namesList = GetColourNamesArray();

        flColorBox = new FrameLayout[colourList.size()];
        ivColorBox = new ImageView[colourList.size()];

        for (int i = 0; i < colourList.size(); i++) {
            // The cursor wraps before placing a box when the current row is full. For example, i =
            // 5 finds currentCol at 5, so the box goes to row 1, col 0, and i = 19 ends at row 3,
            // col 4.
            if (currentCol >= mNumofCols) {
                ++currentRow;
                currentCol = 0;
            }
            AddColorBox(i, currentCol, currentRow);
            ++currentCol;
        }

    }

    private void AddColorBox(final int index, int col, int row) {

        flColorBox[index] = new FrameLayout(mContext);
        LinearLayout.LayoutParams llpFL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Equal weights split each row's width evenly between its boxes.
        llpFL.weight = (float) 1;


        // Each row is created on first use and added to llHolder once, in row order, because rows
        // fill one after another.
        if (llColourRow[row] == null) {
            llColourRow[row] = new LinearLayout(mContext);
            llColourRow[row].setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llpLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llpLL.weight = (float) 1;
            llpLL.setMargins(0, 10, 0, 10);
            llHolder.addView(llColourRow[row], llpLL);
        }


        llColourRow[row].addView(flColorBox[index], llpFL);


        ivColorBox[index] = new ImageView(mContext);
        LinearLayout.LayoutParams lpIV = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lpIV.weight = (float) 1;
        flColorBox[index].addView(ivColorBox[index], lpIV);


        ivColorBox[index].setAdjustViewBounds(true);
        ivColorBox[index].setBackgroundColor(Color.TRANSPARENT);   // transparent
        ivColorBox[index].setImageResource(R.drawable.ic_rounded_box_framed);        // set the icon

        // set the color
        Common2.ApplyColourFilter(ivColorBox[index], colourList.get(index));
        // The tag index is the same position in colourList and namesList, so the shared listener
        // can tell which box was tapped.
        ivColorBox[index].setTag(index);
        ivColorBox[index].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();     // the Tag was set above as just the integer index
                Log.d(TAG, "onClick: you clicked colour " + position + " " + namesList.get(position));
                view.startAnimation(animSmallClick);

                CloseAndReturnColour(colourList.get(position), namesList.get(position));
            }
        });
        ivColorBox[index].setSoundEffectsEnabled(false);

    }

    private void CloseAndReturnColour(int color, String colorName) {
        Intent intent = new Intent();
        // The caller reads the chosen colour and its name from these two extra keys.
        intent.putExtra("NEWCOLOUR", color);
        intent.putExtra("NEWCOLOURNAME", colorName);
        setResult(RESULT_OK, intent);
        finish();
    }


    // Define Colours below

    public static ArrayList<Integer> GetColoursArray() {
        ArrayList<Integer> tempColorslist = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            tempColorslist.add(Common2.PlayerColour(i));
        }


        return tempColorslist;
    }

    public static ArrayList<String> GetColourNamesArray() {
        ArrayList<String> tempCNlist = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            tempCNlist.add(Common2.PlayerColourName(i));
        }

        return tempCNlist;
    }
}
