/*
 * Provides a button made of an image with an outlined text label on top, inflated from a layout
 * into this ConstraintLayout. Both constructors need an AttributeSet, so it is meant to be
 * declared in XML. Callers set the label, gray the image out or restore its colours, and dim the
 * whole button. These calls change only how the button looks; no click handling is set up here.
 */
package ca.telronix.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.R;

public class UserButton extends ConstraintLayout {
    /**
     * Holds the last label passed to setButtonLabel; it starts as "?X?".
     */
    String mText = "?X?";
    /**
     * Recorded by showEnabled and not read anywhere in this class.
     */
    boolean mEnaabled = true;
    OutlineTextView otvText;
    ImageView ivButton;

    public UserButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    public UserButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become direct children and the lookups below
        // find them.
        inflater.inflate(R.layout.obj_user_button, this, true);

        //----------- Get the attribute set ------------
        context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.UserButtonAttr,
                0, 0).recycle();
        // ---------- Set the typeface ----------------
        otvText = findViewById(R.id.button_otvText);
        // The label always uses the primary font from Common2, whatever the layout sets.
        otvText.setTypeface(Common2.Font_Primary(context));
        ivButton = findViewById(R.id.button_ivButton);
    }

    public void setButtonLabel(String text) {
        // set the label in the text view
        mText = text; // keep a copy
        otvText.setText(text);
    }

    public void setButtonGray() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 strips all colour and leaves the image gray. removeButtonGray replaces this
        // filter with saturation 1, which leaves the colours as they are.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        ivButton.setColorFilter(filter);
    }

    public void removeButtonGray() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        ivButton.setColorFilter(filter);
    }

    /**
     * Changes only transparency: the image alpha drops to 128 of 255, about half, and the label
     * alpha drops to 0.3. Because the gray filter lives on the same image separately, a button can
     * be both gray and dimmed.
     */
    public void showEnabled(boolean enabled) {
        mEnaabled = enabled;
        if (enabled) {
            ivButton.setImageAlpha(255);
            otvText.setAlpha(1f);
        } else {
            ivButton.setImageAlpha(128);
            otvText.setAlpha(0.3f);
        }
    }
}
