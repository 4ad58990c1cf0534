/*
 * Queries a template server for template packages off the UI thread. doInBackground reads a search
 * type from its first argument and calls one of four query methods. Each method builds a URL from
 * Prefs.TemplateServerURL plus a script name, posts one form field (or, for ALL, issues a GET) and
 * returns the response lines joined together. Each query method also sets mUIResponse to a status
 * text. onPostExecute shows that text in a toast when the result is "ERROR", then passes the
 * result and the text to the delegate.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.Common_Method_Classes.Toasty;
import ca.telronix.R;
import ca.telronix.dialog_AddTemplate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

//  do the DB search for possible template packages asynchronously
public class PHPQueryTemplatePackages extends AsyncTask<String, String, String> {

    private static String TAG = "BGB2-PHPQuerySelectAll";

    /**
     * Static, so it is shared by every instance, and each run of doInBackground overwrites it with
     * its own search type.
     */
    private static String mSearchType = "ALL";


    // PHP scripts, found under the template server address (Prefs.TemplateServerURL)
    private static String url_php_select_all_templates = "bgb2_selectall.php";
    /**
     * Script names are appended directly to the template server address from Prefs.
     */
    private static String url_php_search_templates = "bgb2_searchgame.php";
    private static String url_php_search_templateid = "bgb2_searchtemplateid.php";
    private static String url_php_search_recent = "bgb2_searchrecent.php";


    // json keys for php response
    private static final String TAG_FOUNDPACKAGES = "foundpackages";


    Context mContext;
    /**
     * Status text set by whichever query method runs and read on the UI thread in onPostExecute.
     * It stays empty if the search type matched none of the four.
     */
    private String mUIResponse = "";



    // to be used in the calling method
    public dialog_AddTemplate.PHPAsyncResponse delegate = null;

    /**
     * The delegate must be non-null by the time onPostExecute runs.
     */
    public PHPQueryTemplatePackages(Context context, dialog_AddTemplate.PHPAsyncResponse dialogTemplateSearchActivityResult) {

        mContext = context;

        delegate = dialogTemplateSearchActivityResult;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.d(TAG, "onPreExecute: Getting template PACKAGES ...");

    }


    // strings[0] is the search type, strings[1] the search value
    @Override
    protected String doInBackground(String... strings) {

        String resultstring = null;

        // strings[0] must be SEARCH, TEMPLATEID, RECENT or ALL, matched case-sensitively; any
        // other value runs no query and the task result is null. The first three also read
        // strings[1].
        mSearchType = strings[0];

        if (mSearchType.equals("SEARCH")) {

            // Wraps the term in percent signs, e.g. "dice" becomes "%dice%", which the form
            // encoding then sends as "%25dice%25".
            resultstring = SearchGame("%" + strings[1] + "%");


        } else if (mSearchType.equals("TEMPLATEID")) {

            resultstring = SearchTemplateID(strings[1]);


        } else if (mSearchType.equals("RECENT")) {

            resultstring = SearchRecent(strings[1]);


        } else if (mSearchType.equals("ALL")) {

            resultstring = SearchALL();

        }

        return resultstring;

        // UI and data updates will be done at onPostExecute


    }




    /**
     * Posts identifier_term=<term>, form-encoded as UTF-8, to the game search script. It returns
     * the reply lines joined without separators, or "ERROR" with mUIResponse set to the
     * connection-error string plus a short code.
     */
    private String SearchGame(String queryIdentifierTerm) {

        Log.d(TAG, "PHPdoInBackground: Starting a SEARCH query with search term :" + queryIdentifierTerm + ":");
        String response = "";
        String data = "";

        HttpURLConnection con = null;
        URL php_url = null;

        // The script name is appended with no separator, so the stored server address must end
        // where the script name begins, e.g. with a slash.
        String urlToQuery = Prefs.TemplateServerURL(mContext) + url_php_search_templates;

        try {

            php_url = new URL(urlToQuery);

            con = (HttpURLConnection) php_url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            // create the string to be posted
            data = URLEncoder.encode("identifier_term", "UTF-8") + "=" + URLEncoder.encode(queryIdentifierTerm, "UTF-8");


            // post data & read response
            OutputStream os = con.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(data);
            bw.flush();
            // The writer is closed before reading so the body is complete; getInputStream then
            // sends the request and waits for the reply.
            bw.close();
            os.close();


            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d(TAG, "doInBackground: adding a line to the response -------------------------------------------------");
                Log.d(TAG, line);
                Log.d(TAG, "-------------------------------------------------");
                // Lines are joined with no newline, so line breaks in the server reply are lost.
                response += line;
            }

            br.close();
            is.close();
            con.disconnect();

            // Set only after the whole reply has been read and the connection closed.
            mUIResponse = "Response Received";


        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            Log.e(TAG, "doInBackground: Malformed URL ERROR " + mue.getMessage());

            // The suffix marks which query and which exception failed, e.g. " SG(m-URL)" for a bad
            // URL in the game search.
            mUIResponse = mContext.getResources().getString(R.string.ErrorInternetConnection) + " SG(m-URL)";

            return "ERROR";
        } catch (IOException ioe) {
            ioe.printStackTrace();

            Log.e(TAG, "doInBackground: IO Exception ERROR " + ioe.getMessage());

            mUIResponse = mContext.getResources().getString(R.string.ErrorInternetConnection) + " SG(IO-exc)";
            if (con != null) {
                con.disconnect();
            }

            return "ERROR";
        }


        return response;
    }




    /**
     * Same request flow as SearchGame, but against the template-ID script, sending the value
     * unchanged in identifier_term with no added wildcards.
     */
    private String SearchTemplateID(String templateIDorGPID) {

        Log.d(TAG, "PHPdoInBackground: Starting a TEMPLATEID query with search term :" + templateIDorGPID + ":");
        String response = "";
        String data = "";

        HttpURLConnection con = null;
        URL php_url = null;

        String urlToQuery = Prefs.TemplateServerURL(mContext) + url_php_search_templateid;

        try {

            php_url = new URL(urlToQuery);

            con = (HttpURLConnection) php_url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            data = URLEncoder.encode("identifier_term", "UTF-8") + "=" + URLEncoder.encode(templateIDorGPID, "UTF-8");


            OutputStream os = con.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(data);
            bw.flush();
            bw.close();
            os.close();


            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d(TAG, "doInBackground: adding a line to the response -------------------------------------------------");
                Log.d(TAG, line);
                Log.d(TAG, "-------------------------------------------------");
                response += line;
            }

            br.close();
            is.close();
            con.disconnect();

            mUIResponse = "Response Received";


        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            Log.e(TAG, "doInBackground: Malformed URL ERROR " + mue.getMessage());

            mUIResponse = mContext.getResources().getString(R.string.ErrorInternetConnection) + " SID(m-URL)";

            return "ERROR";
        } catch (IOException ioe) {
            ioe.printStackTrace();

            Log.e(TAG, "doInBackground: IO Exception ERROR " + ioe.getMessage());

            mUIResponse = mContext.getResources().getString(R.string.ErrorInternetConnection) + " SID(IO-exc)";
            if (con != null) {
                con.disconnect();
            }

            return "ERROR";
        }


        return response;
    }






    /**
     * Sends thresholdDate in a field named identifier_unixdate to the recent-templates script. Its
     * error texts are fixed English strings rather than string resources, and the IO one appends
     * the exception message after a newline.
     */
    private String SearchRecent(String thresholdDate) {

        Log.d(TAG, "PHPdoInBackground: Starting a RECENT query with thresh  :" + thresholdDate + ":");
        String response = "";
        String data = "";

        HttpURLConnection con = null;
        URL php_url = null;


        String urlToQuery = Prefs.TemplateServerURL(mContext) + url_php_search_recent;

        try {

            php_url = new URL(urlToQuery);

            con = (HttpURLConnection) php_url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            // create the string to be posted
            data = URLEncoder.encode("identifier_unixdate", "UTF-8") + "=" + URLEncoder.encode(thresholdDate, "UTF-8");


            OutputStream os = con.getOutputStream();
            OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(data);
            bw.flush();
            bw.close();
            os.close();


            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d(TAG, "doInBackground: adding a line to the response -------------------------------------------------");
                Log.d(TAG, line);
                Log.d(TAG, "-------------------------------------------------");
                response += line;
            }

            br.close();
            is.close();
            con.disconnect();

            mUIResponse = "Response Received";


        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            Log.e(TAG, "doInBackground: Malformed URL ERROR " + mue.getMessage());

            mUIResponse = "Network Connection Problem  (SR-MUE) ";

            return "ERROR";
        } catch (IOException ioe) {
            ioe.printStackTrace();

            Log.e(TAG, "doInBackground: IO Exception ERROR " + ioe.getMessage());

            mUIResponse = "Network Connection Problem  (SR-IOE) \n" + ioe.getMessage() ;
            if (con != null) {
                con.disconnect();
            }

            return "ERROR";
        }


        return response;
    }



    /**
     * Uses GET with no request body, so nothing is written. The whole script reply is returned as
     * one joined string, or "ERROR" with an (A-...) code in mUIResponse.
     */
    private String SearchALL() {

        String response = "";

        HttpURLConnection con = null;
        URL php_url = null;


        String urlToQuery = Prefs.TemplateServerURL(mContext) + url_php_select_all_templates;

        try {

            php_url = new URL(urlToQuery);

            con = (HttpURLConnection) php_url.openConnection();
            con.setRequestMethod("GET");
            con.setDoOutput(true);
            con.setDoInput(true);

            InputStream is = con.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                Log.d(TAG, "doInBackground: adding a line to the response -------------------------------------------------");
                Log.d(TAG, line);
                Log.d(TAG, "-------------------------------------------------");
                response += line;
            }

            br.close();
            is.close();
            con.disconnect();

            mUIResponse = "Response Received";


        } catch (MalformedURLException mue) {

            mue.printStackTrace();
            Log.e(TAG, "doInBackground: Malformed URL ERROR " + mue.getMessage());

            mUIResponse = "Network Connection Problem  (A-MUE) - ";

            return "ERROR";
        } catch (IOException ioe) {
            ioe.printStackTrace();

            Log.e(TAG, "doInBackground: IO Exception ERROR " + ioe.getMessage());

            mUIResponse = "Network Connection Problem  (A-IOE)";
            if (con != null) {
                con.disconnect();
            }

            return "ERROR";
        }


        return response;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }


    /**
     * After completing background task show any network error and pass the result on
     **/
    @Override
    protected void onPostExecute(String resultstring) {


        // an ERROR result means there was a network problem
        if ("ERROR".equals(resultstring)) {
            // Shows the status text only for the literal "ERROR" result, so a null result from an
            // unknown search type shows no toast.
            Toasty.Toasty(mContext, mUIResponse, Toast.LENGTH_LONG, 30);
        }

        //pass result to calling function
        delegate.processFinish(resultstring,mUIResponse);

    }


}
