/*
 * Saves a list of BuddyClass entries to buddybackup.xml in the folder from
 * Common2.GetBuddyDatabaseDirectory and reads such files back. WriteBackup builds the whole
 * document in memory with XmlSerializer, one buddy element per entry with one child element per
 * field through QuickXMLTag, then writes it to the file. ReadBackupFile walks a file with a pull
 * parser, remembering the last opened tag so the following text goes to the matching setter, and
 * adds each buddy when its closing tag is reached. Emoji are turned into HTML hex codes on writing
 * and back to Unicode on reading.
 */
package ca.telronix.Common_Method_Classes;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import androidx.core.app.ActivityCompat;

import ca.telronix.Custom_Classes.BuddyClass;

import com.vdurmont.emoji.EmojiParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class BackupBuddyDatabase {
    private static String TAG="BGB2-Backup Buddy Database ";
    private static final int PICK_LEGACY_BUDDY_BACKUP=22;

    // ----------------------------------------------------------------------------------------------------------
    public static boolean WriteBackup(Context calledFrom, ArrayList<BuddyClass> buddyList){
        try {
            File storagePath = Common2.GetBuddyDatabaseDirectory(calledFrom);

            // Same file name as ReadBackup builds, so each write replaces the backup that
            // ReadBackup reads.
            File outPutFile=new File(Common2.ensureTrailingSlash(storagePath.getAbsolutePath()) + "buddybackup.xml");
            Log.d(TAG, " ============================= Creating Buddylist backup ");
            Log.d(TAG, " saving XML to " + outPutFile.getAbsolutePath());
            // The FileOutputStream below truncates an existing file, so an earlier backup is
            // overwritten, not appended to.
            outPutFile.createNewFile();
            FileOutputStream fos=new FileOutputStream(outPutFile);
            XmlSerializer serializer= Xml.newSerializer();
            StringWriter writer=new StringWriter();
            // The document is built in a StringWriter and reaches the file only after endDocument,
            // in a single write.
            serializer.setOutput(writer);
            // Indentation adds whitespace text between elements; ReadBackupFile ignores it because
            // its current tag name is cleared after each text and end tag.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
            serializer.startDocument("UTF-8", true);
            // --------------------------------xml here -------------------------------------------------
            for (int i=0;i<buddyList.size();i++){
                serializer.startTag(null,"buddy");
                Log.d(TAG, "WriteBackup: entry " + i + ": " + buddyList.get(i).Name());
                QuickXMLTag(serializer,"name",buddyList.get(i).Name());
                QuickXMLTag(serializer,"pid",buddyList.get(i).PID());
                QuickXMLTag(serializer,"info",buddyList.get(i).Info());
                QuickXMLTag(serializer,"iconpath",buddyList.get(i).IconPath());
                // Tag names here must match the cases in ReadBackupFile, including "bggpass",
                // which carries BGG_Colour on both sides.
                QuickXMLTag(serializer,"bggid",buddyList.get(i).BGG_ID());
                QuickXMLTag(serializer,"bggpass",buddyList.get(i).BGG_Colour());
                // Colour and the two flags are written as strings; ReadBackupFile reads colour
                // with Integer.parseInt and treats a flag as true only for the exact text "true".
                QuickXMLTag(serializer,"colour",buddyList.get(i).Colour()+"");
                QuickXMLTag(serializer,"afavourite",buddyList.get(i).AFavourite()+"");
                QuickXMLTag(serializer,"thisisme",buddyList.get(i).ThisIsMe()+"");

                serializer.endTag(null,"buddy");
            }
            serializer.endDocument();
            serializer.flush();
            // write out data
            String dataWrite=writer.toString();
            fos.write(dataWrite.getBytes());
            fos.close();
            // The result depends on the file existing after close; an IOException anywhere above
            // is logged and gives false.
            if (outPutFile.exists()){
                Log.d(TAG, "Success - file written and exists");
                return true;
            } else {
                Log.d(TAG, "Fail - boo - file does not exist");
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG,e.getMessage());
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Checks whether READ_EXTERNAL_STORAGE is already granted and logs the outcome; a missing
     * permission is only noted in a local list.
     */
    private static void CheckReadPermissions(Context calledFrom){
        ArrayList<String> permissionsToGet=new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(calledFrom, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "CheckPermissions: External Read Permissions ok");
        } else {
            Log.d(TAG, "CheckPermissions: External Read Permissions not available - asking .. ?");
            permissionsToGet.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Builds the default backup path and reads it with ReadBackupFile.
     */
    public static ArrayList<BuddyClass> ReadBackup(Context calledFrom, Activity ACTIVITY){
        File storagePath = Common2.GetBuddyDatabaseDirectory(calledFrom);

        String fileName = "buddybackup.xml";
        // ensureTrailingSlash makes the directory path end in a separator so the file name joins
        // onto it, giving the path WriteBackup uses.
        File possibleBackup = new File(Common2.ensureTrailingSlash(storagePath.getAbsolutePath()) + fileName);

        return ReadBackupFile(calledFrom, possibleBackup);
    }

    /**
     * Returns each buddy whose closing tag was reached. On any exception, such as a missing file
     * or a non-numeric colour, the error is logged with the last parser line and the buddies read
     * so far are returned, losing the one in progress; a missing file gives an empty list.
     */
    public static ArrayList<BuddyClass> ReadBackupFile(Context calledFrom, File sourcefile){
        // now read in file
        ArrayList<BuddyClass> buddies=new ArrayList<>();
        int line=0;
        // The stream is closed also when the read stops on an exception.
        try (FileInputStream fileInputStream = new FileInputStream(sourcefile)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser myxml = factory.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            myxml.setInput(fileInputStream,null);
            int eventType = myxml.getEventType();
            String TagType = "";
            // A starting object gives text outside any buddy element somewhere to land; it is
            // replaced at the first buddy tag and never added.
            BuddyClass myBuddy = new BuddyClass();

            while (eventType != XmlPullParser.END_DOCUMENT){
                line = myxml.getLineNumber();
                switch (eventType){
                    case XmlPullParser.START_DOCUMENT:
                        Log.d(TAG, line + "... Start of document.... ");
                        break;

                    case XmlPullParser.START_TAG:
                        // remember the name of the tag being opened
                        TagType = myxml.getName().toLowerCase(); //this function returns the tag name the Parser is currently at.
                        switch (TagType){
                            case "buddy":
                                Log.d(TAG, "ReadBackup: new Buddy tag ---------------- ");
                                // A fresh object per buddy element keeps fields from leaking
                                // between entries; a field missing from an entry gets no setter
                                // call.
                                myBuddy = new BuddyClass();
                                break;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        //this is to the actual text of the tag being read
                        String cdata = EmojiParser.parseToUnicode(myxml.getText());
                        switch (TagType){
                            case "name":
                                Log.d(TAG, line + "... name is >" + cdata);
                                myBuddy.setName(cdata);
                                break;

                            case "pid":
                                Log.d(TAG, line + "... PID is >" + cdata);
                                myBuddy.setPID(cdata);
                                break;

                            case "info":
                                Log.d(TAG, line + "... info is >" + cdata);
                                myBuddy.setInfo(cdata);
                                break;

                            case "iconpath":
                                Log.d(TAG, line + "... iconpath is >" + cdata);
                                myBuddy.setIconPath(cdata);
                                break;

                            case "bggid":
                                Log.d(TAG, line + "... bggID is >" + cdata);
                                myBuddy.setBGG_ID(cdata);
                                break;

                            case "bggpass":
                                Log.d(TAG, line + "... BGG_p is >" + cdata);
                                myBuddy.setBGG_Colour(cdata);
                                break;

                            case "colour":

                                Log.d(TAG, line + "... colour is >" + cdata);
                                // A non-numeric colour throws here, which ends the whole read in
                                // the outer catch.
                                myBuddy.setColour(Integer.parseInt(cdata));
                                break;

                            case "afavourite":
                                Log.d(TAG, line + "... a favourite is >" + cdata);
                                // Any text other than "true" gives false.
                                if (cdata.equals("true")){
                                    myBuddy.setFavourite(true);
                                } else {
                                    myBuddy.setFavourite(false);
                                }
                                break;
                            case "thisisme":
                                Log.d(TAG, line + "... This Is Me is >" + cdata);
                                if (cdata.equals("true")){
                                    myBuddy.setThisIsMe(true);
                                } else {
                                    myBuddy.setThisIsMe(false);
                                }
                                break;
                        }
                        TagType = ""; // clear current tag to stop double reading
                        break;

                    case XmlPullParser.END_TAG:
                        // An empty element has no text to clear the tag, so it is cleared here too.
                        TagType = "";
                        String endTag=myxml.getName().toLowerCase();
                        switch (endTag){
                            case "buddy":
                                Log.d(TAG, line + " end of data for new buddy");
                                // The buddy is added only here, so an entry cut off before its
                                // closing tag is not returned.
                                buddies.add(myBuddy);
                                break;
                        }
                        break;
                }
                eventType = myxml.next();
            }
        } catch(Exception e) {
            Log.e(TAG,"Exception error XML " + sourcefile.getName() + " line " + line + " : " + e.getMessage());
            e.printStackTrace();
        };
        return  buddies;
    }


    private static void QuickXMLTag(XmlSerializer serializer,String tagName, String text){
        try {
            // Emoji are stored as HTML hex codes; the serializer then escapes each code's '&', and
            // reading undoes both steps.
            text=EmojiParser.parseToHtmlHexadecimal(text);
            serializer.startTag(null,tagName);
            serializer.text(text);
            serializer.endTag(null,tagName);
            Log.d(TAG, "QuickXMLTag:  ..... wrote tag: " + tagName +   " = " + text);
        } catch (IOException e){
            e.printStackTrace();
            String msg="QuickXMLTag: error on tag " + tagName + " " + e.getMessage();
            Log.e(TAG, msg);
        }
    }
}
