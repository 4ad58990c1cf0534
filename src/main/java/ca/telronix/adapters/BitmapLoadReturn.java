/*
 * Carries the result of a bitmap load back to its caller: the Bitmap, a success flag and an error
 * message. A new instance reads as a failed load, with a null bitmap and an empty message, until
 * the setters fill it.
 */
package ca.telronix.adapters;

import android.graphics.Bitmap;

public class BitmapLoadReturn {

    private Bitmap mBitmap = null;
    private boolean mLoadedOK = false;
    private String mErrorMessage = "";


    // ----------------------------- BLOCK: setters and getters

    public void setBitmap(Bitmap newBMP) {mBitmap = newBMP;}
    public Bitmap getBitmap() {return mBitmap;}

    public void setLoadedOK(boolean newOkFlag) {mLoadedOK = newOkFlag;}
    public boolean LoadedOk() {return mLoadedOK;}

    public void setLoadErrorMessage(String newErrorMessage) {mErrorMessage = newErrorMessage;}
    public String LoadErrorMessage() {return mErrorMessage;}
    // ----------------------------- END BLOCK: setters and getters


} // end BitmapLoadReturn class
