/*
 * Sends POST requests over HttpURLConnection and keeps a login session cookie in a private
 * SharedPreferences file. WebPOSTRequest posts a JSON body and WebPOSTRequest_FormBased posts a
 * raw text body. With optionSetCookie false, each attaches the stored cookie through
 * setCookieToConnection. With it true, each skips that step and, after reading the response, calls
 * SaveSessionCookie to store a cookie built from the response headers. Caught I/O failures come
 * back as strings beginning "BGB-ERROR", or "LOGIN ERROR" for a refused JSON login, rather than as
 * exceptions, so callers must inspect the returned text.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class PHPGeneralWebPOST {


    private static String TAG = "BGB2-PHPGeneralPOST";

    /**
     * Key inside the cookie prefs file, shared by setCookieToConnection and SaveSessionCookie;
     * changing it drops any saved session.
     */
    private static final String PREFS_KEY_COOKIES = "Cookie";
    /**
     * Name of the SharedPreferences file that holds the single saved cookie string.
     */
    private static final String mBGGCookiePrefsFile = "bggcookie";


    public PHPGeneralWebPOST() {

    }


    /**
     * Returns the response body with each line trimmed and joined with no separators. A login that
     * gets a status outside 200-208 returns "LOGIN ERROR", and an IOException returns "BGB-ERROR -
     * " plus its message. username is used only to build the saved cookie when optionSetCookie is
     * true.
     */
    public static String WebPOSTRequest(Context context, String stringURL, String stringIN,
                                        boolean optionSetCookie, String username) {

        StringBuilder sb = new StringBuilder();


        HttpURLConnection con = null;

        try {


            Log.d(TAG, "WebPOSTRequest: - sending POST request to " + stringURL);


            URL urlIS = new URL(stringURL);

            con = (HttpURLConnection) urlIS.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "keep-alive");
            con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            con.setRequestProperty("Accept", "application/json");

            // Starts with an empty Cookie header and only the branch below puts the stored value
            // in, so a login request goes out without an old session.
            con.setRequestProperty("Cookie", "");
            con.setDoOutput(true);
            con.setDoInput(true);

            if (!optionSetCookie) {
                Log.d(TAG, "WebPOSTRequest:  - not logging in, so getting saved cookie from prefs");
                setCookieToConnection(context, con);
            } else {
                Log.d(TAG, "WebPOSTRequest:  - logging in - don't read cookie from prefs");
            }

            Log.d(TAG, "WebPOSTRequest: starting outstream");
            // Opening the output stream connects, so every request header, including the cookie,
            // must be set above this line.
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());


            // login payloads carry the credentials, so they are not logged
            Log.d(TAG, "WebPOSTRequest: writing data > " + (optionSetCookie ? "(login data hidden)" : stringIN));
            // The body is written as UTF-8 bytes to match the charset in the Content-Type header.
            wr.write(stringIN.getBytes("UTF-8"));


            Log.d(TAG, "WebPOSTRequest: starting buffered reader to receive response");

            int loginSuccess = 0;

            // Reading the response code sends the request and waits for the server's status line.
            int serverResponseCode = con.getResponseCode();
            String serverResponseMessage = con.getResponseMessage();
            Log.d(TAG, "WebPOSTRequest: 4 SERVER RESPONSE MESSAGE = " + serverResponseCode + " = " + serverResponseMessage);
            // Accepts 200 to 208 inclusive. For example 201 sets loginSuccess to 1, while 302 or
            // 401 leave it 0.
            if (serverResponseCode > 199 && serverResponseCode < 209) {
                loginSuccess = 1;
                Log.d(TAG, "WebPOSTRequest: ---=== success ===---");
            }

            // Only a login is cut short here. A non-login request goes on to read the input
            // stream, where a status of 400 or more makes getInputStream throw and the catch below
            // returns a BGB-ERROR string.
            if (optionSetCookie && loginSuccess == 0)  {
                wr.close();
                con.disconnect();
                return ("LOGIN ERROR");
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));


            Log.d(TAG, "WebPOSTRequest: appending response");
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // Trimming each line and adding no newline collapses the body to one line, e.g.
                // "{", "  \"a\": 1", "}" become {"a": 1}.
                sb.append(line.trim());
            }

            Log.d(TAG, "WebPOSTRequest: flush and close");
            wr.flush();
            wr.close();


            Log.d(TAG, "WebPOSTRequest: 5 SERVER RESPONSE MESSAGE = " + con.getResponseCode() + " = " + con.getResponseMessage());


            try {
                con.connect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                Log.e(TAG, "WebPOSTRequest: BGB-ERROR - IOException on Connection");
                return ("BGB-ERROR - IOException on Connection ");
            }

            Log.d(TAG, "WebPOSTRequest: 6 SERVER RESPONSE MESSAGE = " + con.getResponseCode() + " = " + con.getResponseMessage());

            // save session cookie when logging in
            if (optionSetCookie) {
                // Runs only after the status check passed, so only a login answered with 200-208
                // stores a cookie.
                SaveSessionCookie(context, con, username);
            }

            con.disconnect();


        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: "+ e.getMessage());
            if (con != null) {
                con.disconnect();
            }
            return ("BGB-ERROR - " + e.getMessage());
        }

        // Reached only when no early return happened; holds the trimmed, joined body.
        return sb.toString();

    }


    /**
     * Posts stringIN as is in UTF-8 with browser-style Accept headers and no Content-Type set
     * here. Each failing step returns its own BGB-ERROR text. Otherwise the body comes back
     * through convertInputStreamToString, with a newline after each line.
     */
    public static String WebPOSTRequest_FormBased(Context context, String stringURL, String stringIN,
                                                  boolean optionSetCookie, String username) {


        HttpURLConnection con = null;
        URL urlIS = null;

        try {
            urlIS = new URL(stringURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: malformed URL exception");
            return "BGB-ERROR - Incorrect URL";
        }

        try {
            con = (HttpURLConnection) urlIS.openConnection();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: " + ioe.getMessage());
            return "BGB-ERROR opening connection";
        }

        try {
            con.setRequestMethod("POST");
        } catch (ProtocolException pe) {
            pe.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: " + pe.getMessage());
            return "BGB-ERROR setting POST method";
        }

        // set connection headers
        con.setRequestProperty("Connection", "keep-alive");
        con.setRequestProperty("Accept-Language", "ru,en-GB;q=0.8,en;q=0.6");
        con.setRequestProperty("Accept-Charset", "utf-8");
        con.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");

        //clear cookies header
        con.setRequestProperty("Cookie", "");
        con.setDoOutput(true);
        con.setDoInput(true);


        // Same rule as WebPOSTRequest: the stored cookie is added only for requests that are not
        // logins.
        if (!optionSetCookie) {
            setCookieToConnection(context, con);
        }


        OutputStream os = null;
        try {
            // Getting the output stream connects, so the headers and cookie above must already be
            // in place.
            os = new BufferedOutputStream(con.getOutputStream());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: BGB-ERROR creating outstream");
            return "BGB-ERROR creating outstream";
        }


        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: BGB-ERROR creating buffered writer");
            return "BGB-ERROR creating buffered writer";
        }

        // login payloads carry the credentials, so they are not logged
        Log.d(TAG, "WebPOSTRequest: going to try to write payload string of:");
        Log.d(TAG, "WebPOSTRequest: " + (optionSetCookie ? "(login data hidden)" : stringIN));

        try {
            writer.write(stringIN);
            writer.flush();
            // Closing the writer and stream ends the body, and getResponseCode on the next line
            // then sends the request and waits for the status.
            writer.close();
            os.close();
            Log.d(TAG, "WebPOSTRequest_FormBased: LOGIN CONNECTION RESPONSE CODE " + con.getResponseCode() + " = " + con.getResponseMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: BGB-ERROR - IOException writing or closing ");
            return "BGB-ERROR - IOException writing or closing ";
        }


        try {

            con.connect();

            Log.d(TAG, "WebPOSTRequest_FormBased: LOGIN CONNECTION RESPONSE CODE " + con.getResponseCode() + " = " + con.getResponseMessage());

        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: BGB-ERROR - IOException on Connection");
            return "BGB-ERROR - IOException on Connection ";
        }


        InputStream is = null;
        // getInputStream throws for a status of 400 or more, which lands in this catch and returns
        // before any cookie is saved.
        try {
            is = new BufferedInputStream(con.getInputStream());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e(TAG, "WebPOSTRequest: BGB-ERROR - IOException getting response input stream");
            return "BGB-ERROR - IOException getting response input stream";
        }

        String result = convertInputStreamToString(is);

        // save session cookie when logging in
        if (optionSetCookie) {
            // Reads the cookie header from this same connection after the body has been read.
            SaveSessionCookie(context, con, username);
        }

        return result;

    }


    /**
     * Reads the saved cookie, with "no cookie" as the default when nothing is stored. In that case
     * no value is set, leaving the empty Cookie header both callers put on the connection
     * beforehand.
     */
    public static void setCookieToConnection(Context context, HttpURLConnection con) {
        // retrieve the stored BGG cookie from prefs and set it as connection header

        SharedPreferences prefs = context.getSharedPreferences(mBGGCookiePrefsFile, Context.MODE_PRIVATE);
        String pref_cookie = prefs.getString(PREFS_KEY_COOKIES, "no cookie");


        // the cookie holds the session, so its content is not logged
        Log.d(TAG, "setCookieToConnection: cookie in prefs is " + (pref_cookie.equals("no cookie") ? "absent" : "present"));

        if (!pref_cookie.equals("no cookie")) {

            Log.d(TAG, "setCookieToConnection: using stored cookie");
            con.setRequestProperty("Cookie", pref_cookie);

        } else {
            Log.d(TAG, "setCookieToConnection: no cookie available in prefs");
        }

    }


    /**
     * Prefers the Set-Cookie response header and falls back to a header named Cookie; if neither
     * is present nothing is stored. It keeps only the "SessionID=..." segment and stores
     * "bggusername=<username>; SessionID=<value>;". For example, username alice with
     * "SessionID=abc123; Path=/" saves "bggusername=alice; SessionID=abc123;". Without a SessionID
     * segment the previously stored cookie is left unchanged.
     */
    public static void SaveSessionCookie(Context context, HttpURLConnection con, String username) {

        // combine the SessionID from the response cookie with the username and store it in prefs

        String new_cookie = "";

        SharedPreferences prefs = context.getSharedPreferences(mBGGCookiePrefsFile, Context.MODE_PRIVATE);


        // check cookie headers
        String COOKIES_HEADER = "Set-Cookie";

        if (con.getHeaderField("Set-Cookie") == null) {
            COOKIES_HEADER = "Cookie";
        }

        new_cookie = con.getHeaderField(COOKIES_HEADER);

        Log.d(TAG, "SaveSessionCookie: COOKIES_HEADER is " + COOKIES_HEADER);
        Log.d(TAG, "SaveSessionCookie: newCookie is " + (new_cookie == null ? "null" : "present"));

        if (new_cookie != null) {


            // convert new cookie to BGG accepted cookie
            Log.d(TAG, "SaveSessionCookie:  converting newCookie to BGG accepted cookie ");

            String bgg_cookie = "";
            String session_cookie = "";
            String cookie_form = "bggusername=" + username + "; ";

            // keep only the SessionID part of the new cookie
            String search_term = "SessionID=";
            int sessionID_start = new_cookie.indexOf(search_term);
            int sessionID_end = 0;

            if (sessionID_start != -1) {
                // The segment ends at the next semicolon, or at the end of the header when
                // SessionID is the last attribute.
                sessionID_end = new_cookie.indexOf(";", sessionID_start);
                if (sessionID_end == -1) {
                    sessionID_end = new_cookie.length();
                }

                // For "x=1; SessionID=abc; Path=/" the start is 5 and the end 18, giving
                // "SessionID=abc" plus a closing semicolon.
                session_cookie = new_cookie.substring(sessionID_start, sessionID_end) + ";";
                bgg_cookie = cookie_form + session_cookie;

                Log.d(TAG, "SaveSessionCookie: created new cookie");

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREFS_KEY_COOKIES, bgg_cookie);
                // commit writes before returning, so the new cookie is already stored for the next
                // request once this method ends.
                editor.commit();

            } else {
                Log.e(TAG, "SaveSessionCookie: ERROR getting session id from cookie ");
            }

        }


    }


    /**
     * Decodes with the platform default charset, appends "\n" after every line so a non-empty
     * result always ends in a newline, and closes the stream in finally. A read error stops the
     * loop and returns whatever was read so far.
     */
    public static String convertInputStreamToString(InputStream inputStream) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        StringBuilder total = new StringBuilder();

        try {
            while ((line = rd.readLine()) != null) {
                total.append(line + "\n");
            }
        } catch (IOException e) {

            e.printStackTrace();
        } finally {
            try {


                inputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return total.toString();

    }


}
