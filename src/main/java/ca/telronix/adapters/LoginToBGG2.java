/*
 * Runs a site login off the UI thread. doInBackground hands its string arguments to LoginToBGG,
 * which wraps the username and password in a JSON credentials object. It posts that through
 * PHPGeneralWebPOST.WebPOSTRequest with the cookie-saving option on, so a successful login stores
 * the session cookie for later requests. The raw response text, or an error string, becomes the
 * task result, and onPostExecute passes it with mLoginResponseMessage to the delegate on the UI
 * thread.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ca.telronix.Common_Method_Classes.Prefs;
import ca.telronix.dialog_BGGLoginInput;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginToBGG2 extends AsyncTask<String, String, String> {

    private static String TAG = "BGB2-LoginToBGG2";

    private static final String mBGGLoginURL_FormBased = "https://boardgamegeek.com/login";
    /**
     * Path appended to the site address from Prefs.GetBGGSiteURL to form the JSON login endpoint.
     */
    private static final String mBGGLoginURL = "/login/api/v1";

    Context mContext;

    /**
     * Reset at the start of each login and never set from the response in this class, so the
     * delegate receives that placeholder text.
     */
    private String mLoginResponseMessage = "(login response)";


    /**
     * Receives the result in onPostExecute, so it must be non-null by then or that call throws.
     */
    public dialog_BGGLoginInput.BGGLoginAsyncResponse delegate = null;

    public LoginToBGG2(Context context, dialog_BGGLoginInput.BGGLoginAsyncResponse dialogBGGLoginInputResult) {
        mContext = context;
        delegate = dialogBGGLoginInputResult;
    }

    @Override
    protected String doInBackground(String... strings) {

        return LoginToBGG(strings);

    }


    /**
     * Expects at least three strings: index 1 is the username and index 2 the password, while
     * index 0 is only logged. For example ("x","alice","pw") posts
     * {"credentials":{"username":"alice","password":"pw"}}.
     */
    private String LoginToBGG(String... strings) {

        mLoginResponseMessage = "(no login response message)";
        String bggLoginResponse = "";
        Log.d(TAG, "LoginToBGG: starting ...");

        // the password (index 2) is masked in the log
        for (int i = 0; i < strings.length; i++) {
            Log.d(TAG, "LoginToBGG: strings " + i + " :" + (i == 2 ? "********" : strings[i]) + ":");
        }

        // Checked before any indexing, so strings[1] and strings[2] below are in range and a short
        // array returns this text without any network call.
        if (strings.length < 3) {
            return ("BGB-ERROR strings parameter error.  array length is " + strings.length + " (should be 3)");
        }

        String username = "";
        String password = "";


        try {

            username = strings[1];
            password = strings[2];

        } catch (Exception e) {
            e.printStackTrace();
        }


        // the encoded values are not used; the credentials are sent as JSON below
        String data = "";
        try {

            String username_temp = strings[1];
            String password_temp = strings[2];

            data = URLEncoder.encode(username_temp, "UTF-8");
            data = URLEncoder.encode(password_temp, "UTF-8");

            String key_username = "username";
            String key_password = "password";

            data = URLEncoder.encode(key_username, "UTF-8");
            data = URLEncoder.encode(key_password, "UTF-8");


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "Login to BGG - creating login data string: " + e.getMessage());
            return "error encoding login data";
        }


        JSONObject credentialsJSON = new JSONObject();
        JSONObject postJSON = new JSONObject();

        // If a put fails, the error is logged and the possibly partial JSON is still posted.
        try {
            credentialsJSON.put("username", username);
            credentialsJSON.put("password", password);

            postJSON.put("credentials", credentialsJSON);
        } catch (JSONException je) {
            je.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: JSON Exception " + je.getMessage());
        }


        String stringout = postJSON.toString();
        Log.d(TAG, "WebPOSTRequest: Logging in.");

        // True makes WebPOSTRequest skip the stored cookie and return "LOGIN ERROR" on a status
        // outside 200-208. On success it also saves the new session cookie.
        boolean loginOptionSetCookie_IS = true;
        // The path begins with a slash and is appended directly, so the stored site address must
        // not end with one.
        String URL_IS = Prefs.GetBGGSiteURL(mContext) + mBGGLoginURL;

        bggLoginResponse = PHPGeneralWebPOST.WebPOSTRequest(mContext, URL_IS, stringout, loginOptionSetCookie_IS,
                username);


        Log.d(TAG, "LoginToBGG: bggResponse is :");
        Log.d(TAG, "LoginToBGG: --------------------------");
        Log.d(TAG, "LoginToBGG: " + bggLoginResponse);
        Log.d(TAG, "LoginToBGG: --------------------------");

        return bggLoginResponse;

    }


    @Override
    protected void onPostExecute(String resultstring) {
        super.onPostExecute(resultstring);

        Log.d(TAG, "onPostExecute: String result is (same as above) - back to calling method ");

        // The second argument is the placeholder message set at the start of LoginToBGG.
        delegate.processFinish_Login(resultstring, mLoginResponseMessage);

    }


}
