/*
 * Talks to BoardGameGeek over HTTP and turns a locally stored game into a JSON play record.
 * LoginToBGG form-encodes the credentials with AddDataPair and hands them to POST_request on a
 * background thread. POST_request writes the body, follows at most one redirect, reads the reply
 * and stores the session cookie through get_cookie. set_cookie adds that stored cookie to later
 * requests, and both cookie helpers share the private "cookies" SharedPreferences file.
 * CreateUploadPlayDataString reads the game, its players and its expansions from the local stats
 * databases and serializes the play with Gson.
 */
package ca.telronix.Common_Method_Classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import ca.telronix.Custom_Classes.ArchivedGameClass;
import ca.telronix.Custom_Classes.ArchivedPlayerStats;
import ca.telronix.Custom_Classes.BGGLoggedPlay;
import ca.telronix.Custom_Classes.BGGPlayerData;
import ca.telronix.adapters.StatsDatabase_Expansions;
import ca.telronix.adapters.StatsDatabase_Game;
import ca.telronix.adapters.StatsDatabase_Players;

import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class UploadToBGG extends AppCompatActivity {

    //<editor-fold desc="        ****VARIABLES OF UploadToBGG****           ">
    private static final String TAG = "BGB2-UploadToBGG";
    private static final String mBGGLoginURL = "https://boardgamegeek.com/login/api/v1";
    /**
     * Written by the login thread; holds the last response body, one of POST_request's short
     * error texts, or "Login error" when the request threw.
     */
    private static String mLoginResponse ="";

    //</editor-fold>

    public static boolean LoginToBGG(final Context context, final String user, final String password )
    {
        // Both pairs are built with last set to false, so user "a b" and password "x" give
        // "username=a+b&password=x&", with a trailing ampersand.
        String sLoginData = "";
        sLoginData += AddDataPair("username", user,false);
        sLoginData += AddDataPair("password", password,false);
        Log.d(TAG, "LoginToBGG: attempting to log in");
        Log.d(TAG, "LoginToBGG: data string length > " + sLoginData.length());

        //Run the login request off the main thread
        final String finalLoginData = sLoginData;
        // The network call runs on a new thread because Android throws
        // NetworkOnMainThreadException for network access on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                     mLoginResponse = POST_request(context, mBGGLoginURL, finalLoginData, 10000);
                    Log.d(TAG, "run: response ???? " + mLoginResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoginResponse = "Login error";
                }
            }
        }).start();

        // Returns false at once, before the thread has any response. The outcome is only visible
        // later through mLoginResponse.
        return false;
    }

    //Upload a game to BGG
    public boolean UploadGIPToBGG(Context context, String GameID_localDB) {

        CreateUploadPlayDataString(context, GameID_localDB);
        return false;
    }

    private String CreateUploadPlayDataString(Context context, String GameID_localDB) {
        //Get all the stuff I need for the GIP
        StatsDatabase_Game SG = new StatsDatabase_Game(context);
        StatsDatabase_Players SP = new StatsDatabase_Players(context);
        StatsDatabase_Expansions SE = new StatsDatabase_Expansions(context);
        // All three lookups use the same local game id. The players list drives the per-player
        // loop below.
        ArchivedGameClass Game1 = SG.getGameData(GameID_localDB);
        ArrayList<ArchivedPlayerStats> Players1 = SP.GetPlayerDataForGIP(GameID_localDB);
        SE.GetExpansionDataForGIP(GameID_localDB);

        Log.d(TAG, "CreateUploadPlayDataString:   Going to create data for a game of  " + Game1.GameName());

        BGGLoggedPlay MyPlay = new BGGLoggedPlay();
        MyPlay.setObjectID(Game1.GameBGG_ID());
        MyPlay.setQuantity(Integer.toString(Game1.RoundCount()));
        MyPlay.setPlaydate(Common2.FormatUnixDate(Game1.EndTime(),3));
        MyPlay.setLength(Common2.PlaytimeTotalMinutes(Game1.PlayTime()));
        MyPlay.setHours(Common2.PlaytimeHours(Game1.PlayTime()));
        MyPlay.setMinutes(Common2.PlaytimeRemainingMinutes(Game1.PlayTime()));
        MyPlay.setLocation(Game1.Location());
        MyPlay.setComments(Game1.Notes());
        // BGG's incomplete flag is the inverse of the local Complete flag.
        MyPlay.setIncomplete(!Game1.Complete());
        Log.d(TAG, "CreateUploadPlayDataString:  ... added common game data");

        // One BGGPlayerData is added to the play for each stored player, in the order the database
        // returned them.
        for (int i = 0; i < Players1.size(); i++ ) {
            BGGPlayerData player = new BGGPlayerData();
            player.setUsername(Players1.get(i).PlayerBGG_ID());
            player.setName(Players1.get(i).PlayerName());
            player.setColor(Players1.get(i).ColourTeam());
            player.setScore(Integer.toString(Players1.get(i).Score()));
            player.setNew(Players1.get(i).FirstPlay());
            player.setWin(Players1.get(i).Won());
            player.setColor(Players1.get(i).ColourTeam());
            MyPlay.Players().add(player);
            Log.d(TAG, "CreateUploadPlayDataString:   ... added player " + (i) + " " + player.Name());
        }

        Log.d(TAG, "CreateUploadPlayDataString: now make the string ");
        Gson gson = new Gson();
        // Because "new" is a reserved word in Java, no field can carry that name. The replace acts
        // on the whole JSON text, so the same letters inside names or notes are changed too.
        String JsonUploadData = gson.toJson(MyPlay).replace("newparameter","new");

        return JsonUploadData;
    }


    /**
     * URL-encodes the name and value and joins them with "=". For example ("username", "a&b",
     * false) gives "username=a%26b&". When last is false, a trailing "&" is added so pairs can be
     * concatenated.
     */
    private static String AddDataPair(String name, String value, boolean last) {
        //Encoding scheme for application / x - www - form - urlencoded
        String DataPair = "";
        try {
             DataPair += URLEncoder.encode(name, "UTF-8");
             DataPair += "=" + URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "AddDataPair: " + e.getMessage());
            // Java guarantees UTF-8 support, so this branch is not expected. If it ran, the pair
            // would be empty but would still get its "&".
            DataPair = "";
        }
        if (!last){
            DataPair += "&";
        }
        Log.d(TAG, "AddDataPair: " +  name);
        return DataPair;
    }





    /**
     * Returns the response text, or a short error string on any failure. bufferSize is the size
     * of the character buffer the body is read through, 10000 from LoginToBGG.
     */
    public static String POST_request(Context context, String sURL, String sPostData, int bufferSize)
    {
        URL url;
        try {
            url = new URL(sURL);
        } catch (
                MalformedURLException e) { return "Incorrect URL"; }
        StringBuffer data = new StringBuffer();
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection)url.openConnection();
        } catch (IOException e  ) { return "Open connection error"; }
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Accept-Language", "ru,en-GB;q=0.8,en;q=0.6");
        connection.setRequestProperty("Accept-Charset", "utf-8");
        connection.setRequestProperty("Accept",
                "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        // Starts with an empty Cookie header. set_cookie below replaces it whenever a cookie was
        // saved by an earlier response.
        connection.setRequestProperty("Cookie", "");
        // Enabling output lets the body be written, and HttpURLConnection then sends the request
        // as a POST.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        set_cookie(context, connection);
        data = data.append(sPostData);
        try {
            connection.connect();
        } catch (IOException e) { return "Connecting error"; }
        DataOutputStream wr;
        try {
            wr = new DataOutputStream(connection.getOutputStream());
        } catch (IOException e) {  return "Out stream error"; }
        try {
            // writeBytes sends only the low byte of each char. This matches the ASCII-only text
            // that URLEncoder produces.
            wr.writeBytes(data.toString());
        } catch (IOException e) {  return "Out stream error 1"; }
        int respcode;
        try {
            // Reading the response code completes the request, so any connection failure up to
            // this point surfaces here.
            respcode = connection.getResponseCode();
        } catch (IOException e) { return "Response error"; }
        // For 301, 302 or 303, opens one new connection to the Location URL and sends the first
        // response's Set-Cookie value as its Cookie. No body is written to it, and a second
        // redirect is not followed.
        if (respcode == HttpURLConnection.HTTP_MOVED_TEMP || respcode == HttpURLConnection.HTTP_MOVED_PERM
                || respcode == HttpURLConnection.HTTP_SEE_OTHER)
        {
            String newUrl = connection.getHeaderField("Location");
            String cookies = connection.getHeaderField("Set-Cookie");
            try {
                url = new URL(newUrl);
            } catch (
                    MalformedURLException e) {return "Redirect error";}
            try {
                connection = (HttpURLConnection)url.openConnection();
            } catch (IOException e) {  return "Redirect connection error"; }
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Accept-Language", "ru,en-GB;q=0.8,en;q=0.6");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
            connection.setRequestProperty("Cookie", cookies);
            connection.setDoOutput(true);
            connection.setDoInput(true);
        }
        InputStream s;
        try {
            s = connection.getInputStream();
        } catch (IOException e) {  return "In stream error 1"; }
        InputStreamReader in;
        try {
            in = new InputStreamReader(s, "UTF-8");
        } catch (UnsupportedEncodingException e) { return "In stream error 2";
        }
        // Each read fills at most bufferSize chars, so a body of 25000 chars with 10000 arrives in
        // three appends of 10000, 10000 and 5000.
        char[] buf = new char[bufferSize];
        StringBuilder body = new StringBuilder();
        try {
            // read until the end of the body, which may come in several chunks
            for (int n = in.read(buf); n != -1; n = in.read(buf)) body.append(buf, 0, n);
        } catch (IOException e) {  return "In stream error 3"; }
        // Cookies are taken from the final connection, which after a redirect is the second one.
        get_cookie(context, connection);
        return body.toString();
    }
    public static void get_cookie(Context context, HttpURLConnection connection)
    {
        SharedPreferences coo =   context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        String CookieName = "Set-Cookie";
        // Falls back to a Cookie header when the response has no Set-Cookie header.
        if (connection.getHeaderField(CookieName) == null) CookieName = "Cookie";
        String cookies = connection.getHeaderField(CookieName);
        // Only a value containing "sid" is stored, and nothing when neither header came. commit
        // writes synchronously, which is acceptable because callers are already off the main thread.
        if (cookies != null && cookies.indexOf("sid",0) >= 0)
        {
            SharedPreferences.Editor ed = coo.edit();
            ed.putString("Cookie", cookies);
            ed.commit();
        }
    }
    public static void set_cookie(Context context, HttpURLConnection cnx)
    {
        SharedPreferences coo = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        // "no_cookie" marks the absence of a stored value, so the request header is left untouched
        // until get_cookie has saved one.
        String cox = coo.getString("Cookie","no_cookie");
        if (!cox.equals("no_cookie")) cnx.setRequestProperty("Cookie", cox);
    }

    public interface MyAsyncResponse {
        void processDone(String result);
    }

}
