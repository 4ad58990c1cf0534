/*
 * Posts a logged play to the BGG site on a background thread and passes the reply to a dialog
 * callback. The caller runs execute with at least three strings: the second is the JSON body and
 * the third the item name. The item name is kept in a field so onPostExecute can pass it on with
 * the response. doInBackground sends the body through PHPGeneralWebPOST to the Prefs site URL plus
 * the play-logging path.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.dialog_BGGLoginInput;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadToBGG2 extends AsyncTask<String, String, String> {
    /**
     * Appended to the site base URL from Prefs to form the POST target.
     */
    private static final String mBGGLogPlayURL = "/geekplay.php";
    private static String TAG = "BGB2-UploadBGG2";
    //posts a logged play to BGG

    public dialog_BGGLoginInput.BGGUploadAsyncResponse delegate = null;
    /**
     * Used by Prefs to look up the site URL and handed on to the POST helper.
     */
    Context mContext;
    private String mUploadResponseMessage = "(login response)";
    /**
     * Written in doInBackground and read in onPostExecute. It keeps this default when the
     * parameter check fails.
     */
    private String mObjectName = "(unknown item)";

    //constructor
    public UploadToBGG2(Context cntxt, dialog_BGGLoginInput.BGGUploadAsyncResponse response) {

        mContext = cntxt;
        // The delegate must not be null, because onPostExecute calls it without a check.
        this.delegate = response;
    }

    @Override
    protected String doInBackground(String... strings) {

        // Runs off the UI thread, and the string it returns becomes the argument of onPostExecute.
        return UploadGameToBGG(strings);
    }

   /**
    * Takes the same parameters as UploadGameToBGG but sends the body through sendPost.
    */
   private  String UploadGameToBGG_OLD(String... params) {
        mUploadResponseMessage = "(no upload response message)";
        Log.d(TAG, "UploadGameToBGG: starting upload - cross your fingers");
        if (params.length < 3) return "BGB-ERROR strings parameter error.  array length is " + params.length + " (should be 2)";

        String strgJSON = params[1];
        mObjectName = params[2];
        String bggResponse = sendPost(strgJSON);


        Log.d(TAG, "UploadGameToBGG: bggResponse is :");
        Log.d(TAG, "UploadGameToBGG: --------------------------");
        Log.d(TAG, "UploadGameToBGG: "+ bggResponse);
        Log.d(TAG, "UploadGameToBGG: --------------------------");
        return bggResponse;
    }




    private String sendPost(String strJSONData) {
     StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(Prefs.GetBGGSiteURL(mContext) + mBGGLogPlayURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            urlConnection.setRequestProperty("Accept","application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (urlConnection.getOutputStream ());
            // The JSON goes out as UTF-8 bytes, matching the charset declared in the Content-Type
            // header.
            wr.write(strJSONData.getBytes("UTF-8"));

            //Get Response
            InputStream responseStream = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
            String line;
            // Each line is trimmed and joined with no separator, so a reply of several lines
            // becomes one string.
            while ((line = rd.readLine()) != null) {
                result.append(line.trim());
            }

            wr.flush();
            wr.close();

            urlConnection.disconnect();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }




    private String UploadGameToBGG(String... params) {

        mUploadResponseMessage = "(no upload response message)";

        String bggResponse;

        Log.d(TAG, "UploadGameToBGG: starting upload - cross your fingers");


        // params[0] is not read. With fewer than three strings, an error text is returned in place
        // of a reply.
        if (params.length < 3)
            return "BGB-ERROR strings parameter error.  array length is " + params.length + " (should be 3)";

        String strgURL = Prefs.GetBGGSiteURL(mContext) + mBGGLogPlayURL;

        String strgJSON = params[1];
        mObjectName = params[2];


        bggResponse = PHPGeneralWebPOST.WebPOSTRequest(mContext, strgURL, strgJSON, false, "");


        Log.d(TAG, "UploadGameToBGG: bggResponse is :");
        Log.d(TAG, "UploadGameToBGG: --------------------------");
        Log.d(TAG, "UploadGameToBGG: "+ bggResponse);
        Log.d(TAG, "UploadGameToBGG: --------------------------");
        return bggResponse;
    }


    @Override
    protected void onPostExecute(String response) {

        super.onPostExecute(response);

        Log.d(TAG, "onPostExecute: calling back to main method");
        // Runs on the UI thread. Error texts and server replies reach the delegate the same way,
        // so the delegate must tell them apart by content.
        delegate.processFinish_Upload(response, mObjectName);
    }
}
