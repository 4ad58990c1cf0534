package ca.telronix.Common_Method_Classes;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import ca.telronix.Custom_Classes.GameColumn;
import ca.telronix.Custom_Classes.GameInfo;
import ca.telronix.Custom_Classes.GameTemplate;

import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads a game template XML file into a GameTemplate through XmlPullParser, and holds helpers for
 * writing indented template XML.
 */
public class GameTemplateFromXML {

    private static String TAG = "BGB2-LoadTemplateFromXML> ";
    private static GameTemplate mLoadedTemplate;
    /**
     * Set when any recognised section or bgbv tag is read, and checked by Load(File) to choose
     * between the validated template and null.
     */
    private static boolean mIsAGameTemplateXML;
    private static Context mContext;

    /**
     * Returns the parsed template as is, without the validation pass or the null result for files
     * that are not templates.
     */
    @SuppressWarnings("unused")
    public static GameTemplate Load(Context c, String filename) {

        File f = new File(filename);

        return LoadXMLFromFile(c, f);

    }

    /**
     * Unlike the String overload, this returns null when no template, game, column, expansion or
     * bgbv content was seen. Otherwise the template is passed through TemplateValidation.
     */
    @SuppressWarnings("unused")
    public static GameTemplate Load(Context c, File f ) {

        GameTemplate template = LoadXMLFromFile(c, f);

        // attempt to do a sanity post read cleanup.
        // we will look for issues that were addressed in the editor and may
        // need to be fixed in the XML


        if (mIsAGameTemplateXML ) {
            return TemplateValidation(template);

        } else
            return null;
    }

    /**
     * A column with an empty scoring formula gets its own tag wrapped in '#' as the formula: tag
     * SCORE becomes "#SCORE#". Columns that already have a formula are left as they are.
     */
    @SuppressWarnings("unused")
    // scan template and check for any issues that we are aware of
    // returns the modified template
    public static GameTemplate TemplateValidation( GameTemplate template ) {

        // checking all the columns of the game..

        for (int i = 0 ; i < template.Columns().size() ; i++) {
            Log.d(TAG, "TemplateValidation: checking formula " + i + " > " + template.Columns().get(i).ScoringFormula() );
            // is it an empty formula
            if ( template.Columns().get(i).ScoringFormula().equals("")) {
                String sFormula = "#" + template.Columns().get(i).TagName() + "#";
                Log.d(TAG, "TemplateValidation:  -- replacing scoring formula with  " + sFormula );
                template.Columns().get(i).setScoringFormula(sFormula);
            }


        }


        return template;
    }





    /**
     * Parses the file into a fresh GameTemplate held in the static fields, so one load must finish
     * before the next starts. Tag values go to the handler for whichever section is open. Columns
     * and expansions are added to the template only when their closing tag is seen.
     */
    private static GameTemplate LoadXMLFromFile(Context c,File f) {

        int iLinecount = 0;

        Log.d(TAG, "-----------------------");
        Log.d(TAG, "Loading: " + f.getName());
        Log.d(TAG, "" + f.getAbsolutePath() );
        Log.d(TAG, "-----------------------");

        // set up the variables that will be updated while we read the XML file
        mContext = c;
        mLoadedTemplate = new GameTemplate();
        mLoadedTemplate.setTemplateXMLpath(f.getAbsolutePath());
        mIsAGameTemplateXML = false;

        // XML variables
        XmlPullParser parser;

        // we will be adding new columns as we read them in
        GameColumn NewGameColumn = new GameColumn();

        // likewise we will be adding a new expansion as we read it in
        GameInfo NewGameExpansion = new GameInfo();

        // XML tags that we are looking for in the file
        String sCurrentTag = "";

        boolean BaseTemplateTags = false;   // looking at main tags
        boolean GameTemplateTags = false;   // looking at game info tags
        boolean ColumnTemplateTags = false; // looking at column info tags
        boolean ExpansionTemplateTags = false; // looking at expansion info tags
        boolean ShowColumnTitle = true ; // don't show the column title if false

        // The file is closed also when the parse stops on an exception.
        try (FileInputStream s = new FileInputStream(f)) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            parser = factory.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(s, null);

            int eventType = parser.getEventType();

            //=========================================================================================================
            // Outer Loop that reads the parts of the XML file
            // EVENT_DOCUMENT_START, START_TAG, CONTENT, END_TAG, EVENT_DOCUMENT_END.
            //=========================================================================================================

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;

                // remember the line number for the log
                iLinecount = parser.getLineNumber();

                switch (eventType) {
                    //=======================================================================================
                    case XmlPullParser.START_DOCUMENT:
                        Log.d(TAG, iLinecount + "Start of document.... ");
                        // this could be used to add a check that we are indeed processing a telronix template file
                        break;
                    //=======================================================================================
                    case XmlPullParser.START_TAG:
                        // get the name of the tag to process later
                        tagname = parser.getName().toLowerCase();
                        // Tag names are lowercased before matching, so <Column>, <COLUMN> and
                        // <column> all select the same case below.
                        sCurrentTag = tagname;

                        // Container tags only open a section or start a new object. Their own text
                        // is handled in the TEXT case, using the section flags set here.
                        switch (tagname) {

                            case "template":
                                // we are now reading the template data section
                                BaseTemplateTags = true;
                                Log.d(TAG, iLinecount + "====== <template date section> =====" );
                                mIsAGameTemplateXML = true;
                                break;

                            case "game":
                                // we know that we are working on the game's data portion
                                GameTemplateTags = true;
                                Log.d(TAG, iLinecount + "====== <game data section> ======" );
                                mIsAGameTemplateXML = true;
                                break;

                            case "column":
                                // time to startup the creation of a new column
                                ColumnTemplateTags = true;

                                Log.d(TAG, iLinecount + "----- <start a new column> ----- ");
                                // The "name" attribute gives the column its tag name unchanged. A
                                // later <tag> element replaces it with an uppercased value. If the
                                // attribute is missing, the tag name is null until such an element
                                // appears.
                                String sColumnName = parser.getAttributeValue(null, "name");
                                NewGameColumn = new GameColumn();
                                NewGameColumn.setTagName(sColumnName);
                                mIsAGameTemplateXML = true;
                               break;

                            case "title":
                                // does the title have the "show=false" attribute?
                                // if it does then the column title will not be shown
                                String sShowAttribute = parser.getAttributeValue(null, "show");
                                // Only the exact text "false" hides the title, and every <title>
                                // resets the flag. The flag is read when that title's text
                                // arrives.
                                if (sShowAttribute!= null && sShowAttribute.equals("false") )
                                    ShowColumnTitle = false;
                                else
                                    ShowColumnTitle = true;
                                break;

                            case "expansion":
                                // time to startup the creation of a new expansion
                                ExpansionTemplateTags = true;

                                Log.d(TAG, iLinecount + "====== <start a new expansion> ======" );
                                NewGameExpansion = new GameInfo();
                                mIsAGameTemplateXML = true;
                                break;

                            default:
                                break;
                        }
                        break; // end of the section where we set up the base, game or column tags

                    //=======================================================================================
                    case XmlPullParser.END_TAG:
                        // get the name of the tag to process later that is being closed
                        tagname = parser.getName().toLowerCase();

                        switch (tagname) {

                            case "template":
                                // we have finished the template data section.  there should only be
                                // data such as author, date, name
                                BaseTemplateTags = false;
                                break;

                            case "game":
                                // we have finished processing the GAME section of the XML file
                                GameTemplateTags = false;
                                break;

                            case "column":
                                // we need to add the column to the list of columns in the GAME structure
                                Log.d(TAG, iLinecount + " end the new column");
                                // A new GameColumn is created at every <column> start, so each
                                // added entry is a separate object. A column with no closing tag
                                // is never added.
                                mLoadedTemplate.Columns().add(NewGameColumn);
                                ColumnTemplateTags = false;
                                break;

                            case "expansion":
                                // we need to add the expansion to the list of expansion
                                // in the GAME structure
                                Log.d(TAG, iLinecount + " end the new expansion");
                                // As with columns, an expansion is added only when its closing tag
                                // is reached.
                                mLoadedTemplate.Expansion().add(NewGameExpansion);
                                ExpansionTemplateTags = false;
                                break;
                        }
                        break; // end of the section where we check the end tags

                    //=======================================================================================
                    case XmlPullParser.TEXT:
                        // get the data that is found within the start tag and child tag.
                        String tagdata = parser.getText();

                        // The section flags are tested in this order, so sections are expected as
                        // siblings. A <column> read while <template> or <game> is still open has
                        // its text sent to the template or game handler, not to the column
                        // handler.
                        if (BaseTemplateTags)
                             ProcessTemplateTags(iLinecount,sCurrentTag,tagdata);
                        else if (GameTemplateTags)
                            ProcessGameTags(iLinecount,sCurrentTag,tagdata);
                        else if(ColumnTemplateTags)
                            ProcessColumnTags(NewGameColumn, iLinecount, sCurrentTag, tagdata, ShowColumnTitle);
                        else if(ExpansionTemplateTags)
                            ProcessExpansionTags(NewGameExpansion, iLinecount, sCurrentTag, tagdata);
                        else {
                            // we must be doing the base tags
                            switch (sCurrentTag) {
                                case  "bgbv":
                                    // the tag indicates which version of the telronix was used in the creation
                                    // of the serialized template file
                                    Log.d(TAG, iLinecount + "... supports BGB version  >" + tagdata );
                                    // Recognised only outside every section. The value must parse
                                    // as a double, e.g. "2.1"; otherwise the exception aborts the
                                    // load.
                                    mLoadedTemplate.setTelroNixVersion( Double.valueOf(tagdata) );
                                    mIsAGameTemplateXML = true; // we must have a valid file format
                                    break;
                                default:
                                    // do nothing for this entry

                                    break;

                            }
                        }

                        // Only the first TEXT event after a start tag is applied to that tag.
                        // Clearing the name here stops whitespace after a closing tag from being
                        // treated as a second value for the same tag.
                        sCurrentTag = ""; // don't need it anymore
                        break; // TEXT

                }

                // move to the next part of the XML file
                eventType = parser.next();

            } // end of while loop


        } catch (Exception e) {
            // Any exception stops the parse at the current event. Whatever was read before it
            // stays in the template, which is marked not loaded and carries the line number of the
            // last event reached.
            Log.e(TAG, "Exception error XML " + f.getName() + " line " + iLinecount + " : "  + e.getMessage());
            e.printStackTrace();
            mLoadedTemplate.setLoadedOk( false );
            mLoadedTemplate.setLoadingErrorMessage( "Error in " + f.getName() + "  line " + iLinecount + " : " + e.getMessage());
        }
        // return the template that was loaded
        // it may be broken as it cycles through each of the XML elements.

        // add the parent folder of the template file to the template.
        // This will be helpful for the caller in future accesses for images

        // This runs even when parsing failed. For /sdcard/bgb/game.xml the folder stored is
        // "/sdcard/bgb/".
        String sFolderPath = ensureTrailingSlashlocal(f.getParent());
        mLoadedTemplate.setImagesParentFolder(sFolderPath);

        return mLoadedTemplate;
    }

    // process the tags found in the template section
    private static void ProcessTemplateTags( int iLinecount, String sCurrentTag, String tagdata ) {

        switch (sCurrentTag) {
            case "name":
                Log.d(TAG, iLinecount + "... setting name >" + tagdata + "<");
                mLoadedTemplate.setTemplateName(tagdata);
                break;

            case "id":
                Log.d(TAG, iLinecount + "... setting ID   >" + tagdata + "<");
                mLoadedTemplate.setTemplateID(tagdata);
                break;

            case "author":
                Log.d(TAG, iLinecount + "... set   Author >" + tagdata + "<");
                mLoadedTemplate.setTemplateAuthor(tagdata);
                break;

            case "description":
                Log.d(TAG, iLinecount + "... notes        >" + tagdata + "<");
                mLoadedTemplate.setTemplateDescription(tagdata);
                break;

            case "version":
                Log.d(TAG, iLinecount + "... template version>" + tagdata + "<");
                // Integer.parseInt throws on non-numeric text such as "1.2", and the outer catch
                // then ends the whole load.
                mLoadedTemplate.setTemplateVersion(Integer.parseInt(tagdata));
                break;

            case "language":
                Log.d(TAG, iLinecount + "... language     >" + tagdata + "<");
                mLoadedTemplate.setLanguage(tagdata);
                break;

            case "font":
            case "fontfile":
                Log.d(TAG, iLinecount + "... font file      >" + tagdata + "<");
                mLoadedTemplate.setFontFileName(tagdata);
                break;

            case "date":
                Log.d(TAG, iLinecount + "... creation date>" + tagdata + "<");
                // Stored as a long, so the text must be a whole number.
                mLoadedTemplate.setTemplateCreationDate(Long.parseLong(tagdata));
                break;

            case "background":
                Log.d(TAG, iLinecount + "... background    >" + tagdata + "<");
                mLoadedTemplate.setBackgroundFileName(tagdata);
                break;

            case "verticalbackground":
                Log.d(TAG, iLinecount + "... vert background    >" + tagdata + "<");
                mLoadedTemplate.setVerticalBackgroundFileName(tagdata);
                break;

            case "divider":
                Log.d(TAG, iLinecount + "... player divider filename  >" + tagdata + "<");
                mLoadedTemplate.setScoreDividerFileName(tagdata);
                break;

            case "calctextcolour":                          // is there any need here to use alternate spellings ?
            case "calctextcolor":
                Log.d(TAG, iLinecount + "     .. calc text colour>" + tagdata + "<");
                mLoadedTemplate.setCalcTextColorRGBString(tagdata);
                break;

            case "spanall":
                Log.d(TAG, iLinecount + "     ... span all setting  is >" + tagdata + "<");
                // Only the exact text "false" turns this off. Any other value, including "False"
                // or an empty string, turns it on.
                if (tagdata.equals("false"))
                    mLoadedTemplate.setSpanAll(false);
                else
                    mLoadedTemplate.setSpanAll(true);
                break;

            case "roundmode":                           // is there any need here to use alternate spellings ?
            case "roundsmode":                          // is there any need here to use alternate spellings ?
                Log.d(TAG, iLinecount + "     ... rounds mode is >" + tagdata + "<");
                // Same rule as spanall: anything but the exact text "false" enables rounds mode.
                if (tagdata.equals("false"))
                    mLoadedTemplate.setRoundsMode(false);
                else
                    mLoadedTemplate.setRoundsMode(true);
                break;

            case "roundname":
                Log.d(TAG, iLinecount + "... roundname     >" + tagdata + "<");
                mLoadedTemplate.setRoundName(tagdata);
                break;

            default:
                // Whitespace after a <template> start arrives with "template" as the current tag,
                // so that name is not reported as unknown.
                if (!(sCurrentTag.equals("")) && (!sCurrentTag.equals("template"))) {
                    Log.e(TAG, "line " + iLinecount + " unprocessed TEMPL tag " + sCurrentTag.toUpperCase());
                }
                break;
        }
    }

    // process the tags found in the game section
    private static void ProcessGameTags( int iLinecount, String sCurrentTag, String tagdata ) {

        switch (sCurrentTag) {
            case "name":
                Log.d(TAG, iLinecount + "... game name    >" + tagdata + "<");
                mLoadedTemplate.Game().setName(tagdata);
                break;

            case "bggid":
                Log.d(TAG, iLinecount + "... BGG ID    >" + tagdata + "<");
                mLoadedTemplate.Game().setBoardGameGeekID(tagdata);
                break;

            case "winscore":
                Log.d(TAG, iLinecount + "... score to win   >" + tagdata + "<");
                mLoadedTemplate.Game().setWinScore(Integer.parseInt(tagdata) );
                break;

            case "losescore":
                Log.d(TAG, iLinecount + "... score to lose   >" + tagdata + "<");
                mLoadedTemplate.Game().setLoseScore(Integer.parseInt(tagdata) );
                break;

            case "startingscore":
                Log.d(TAG, iLinecount + "... starting score   >" + tagdata + "<");
                mLoadedTemplate.Game().setStartingScore(Integer.parseInt(tagdata) );
                break;

            case "description":
                Log.d(TAG, iLinecount + "... desccription   >" + tagdata + "<");
                mLoadedTemplate.Game().setDescription( tagdata );
                break;

            case "image":
                Log.d(TAG, iLinecount + "... game image    >" + tagdata + "<");
                mLoadedTemplate.Game().setImageFileName(tagdata);
                break;

            case "usecolumns":
                Log.d(TAG, iLinecount + ".. use columns    >" + tagdata + "<");
                mLoadedTemplate.Game().ParseAndAddColumnList(tagdata);
                break;

            case   "lowestscorewins":
                Log.d(TAG, iLinecount + "     ... lowest score wins>" + tagdata + "<");
                // This flag works the other way round: only the exact text "true" enables it, and
                // anything else, such as "TRUE", leaves it off.
                if (tagdata.equals("true"))
                    mLoadedTemplate.Game().setLowestScoreWins(true);
                else
                    mLoadedTemplate.Game().setLowestScoreWins(false);
                break;

            default:
                // Whitespace after the <game> start tag arrives with "game" as the current tag, so
                // it is not logged as unknown.
                if ( !(sCurrentTag.equals(""))  && (!sCurrentTag.equals("game")) ) {
                    Log.e(TAG, "line " + iLinecount + " unprocessed GAME tag " + sCurrentTag.toUpperCase());
                }
                break;
        }
    }

    // process the tags found in the expansion section
    private static void ProcessExpansionTags( GameInfo gi, int iLinecount,
                                              String sCurrentTag, String tagdata ) {

        switch (sCurrentTag) {
            case "name":
                Log.d(TAG, iLinecount + "... expansion name    >" + tagdata + "<");
                gi.setName(tagdata);
                break;

            case "bggid":
                Log.d(TAG, iLinecount + "... expansion BGG ID    >" + tagdata + "<");
                gi.setBoardGameGeekID(tagdata);
                break;

            case "image":
                Log.d(TAG, iLinecount + "... expansion  image    >" + tagdata + "<");
                gi.setImageFileName( tagdata );
                break;
            case "winscore":
                Log.d(TAG, iLinecount + "... score to win   >" + tagdata + "<");
                gi.setWinScore(Integer.parseInt(tagdata));
                break;
            case "description":
                Log.d(TAG, iLinecount + "... desccription   >" + tagdata + "<");
                gi.setDescription(tagdata);
                break;
            case "background":
                Log.d(TAG, iLinecount + "...   background   >" + tagdata + "<");
                gi.setBackgroundFileName(tagdata);
                break;
            case "verticalbackground":
                Log.d(TAG, iLinecount + "...  vert background   >" + tagdata + "<");
                gi.setVerticalBackgroundFileName( tagdata );
                break;
            case "usecolumns":
                Log.d(TAG, iLinecount + ".. use columns    >" + tagdata + "<");
                gi.ParseAndAddColumnList(tagdata);
                break;
            case "ignore": // IGNORE  IGNORE
                Log.d(TAG, iLinecount + ".. ignore columns    >" + tagdata + "<");
                // Separate from usecolumns; this list goes to ParseAndAddColumnIGNOREList.
                gi.ParseAndAddColumnIGNOREList(tagdata);
                break;

            default:
                // Whitespace after the <expansion> start tag is not logged as unknown.
                if ( !(sCurrentTag.equals(""))  && (!sCurrentTag.equals("expansion")) ) {
                    Log.e(TAG, "line " + iLinecount + " unprocessed EXPAN tag " + sCurrentTag.toUpperCase());
                }
                break;
        }

    }

    // process the tags found in the column section
    private static void ProcessColumnTags( GameColumn NewGameColumn,
                                           int iLinecount, String sCurrentTag, String tagdata,
                                           boolean ShowTitle ) {

        switch (sCurrentTag) {

            case "title":
                NewGameColumn.setTitle(tagdata);
                NewGameColumn.setShowTitle(ShowTitle);
                Log.d(TAG, iLinecount + "     ... title   >" + tagdata + "   (visible  = " + ShowTitle + ")" );
                break;

            case "type":
                // "add one" is stored as "addone". Only space characters are removed, not tabs or
                // newlines.
                tagdata = tagdata.replaceAll(" ", ""); // strip out any spaces
                Log.d(TAG, iLinecount + "     ... type    >" + tagdata + "<");
                NewGameColumn.setColumnType(tagdata);
                break;

            case "tag":
                Log.d(TAG, iLinecount + "     ... tag     >" + tagdata + "<");
                // Overrides the name attribute from the <column> start tag, uppercased: "score"
                // becomes "SCORE".
                NewGameColumn.setTagName(tagdata.toUpperCase());
                break;

            case "info":
                NewGameColumn.setInfo(tagdata);
                Log.d(TAG, iLinecount + "      ... info   >" + tagdata + "<");
                break;

            case "imagename":
                Log.d(TAG, iLinecount + "     ... title   >" + tagdata + "<");
                NewGameColumn.setImageName(tagdata);
                break;

            case "color": // COLOR   COLOR   COLOR   COLOR
            case "colour":
                Log.d(TAG, iLinecount + "     .. col colour>" + tagdata + "<");
                NewGameColumn.setColumnColourRGBString( tagdata );
                break;

            case "inuse":
                // Anything but the exact text "false" marks the column in use.
                if (tagdata.equals("false"))
                    NewGameColumn.setInUse( false);
                else
                    NewGameColumn.setInUse( true);
                 break;

            case "click":           // CLICK   CLICK   CLICK
            case "onclickaction":
                // Spaces are removed here as in the type value.
                tagdata = tagdata.replaceAll(" ", ""); // strip out any spaces
                Log.d(TAG, iLinecount + "     ... click act>" + tagdata + "<");
                NewGameColumn.setOnClickAction(tagdata);
                break;

            case "longclick":         // LONGCLICK LONGCLICK LONGCLICK LONGCLICK
            case  "onlongclickaction":

                tagdata = (tagdata).replaceAll(" ", ""); // strip out any spaces
                Log.d(TAG, iLinecount + "     ... Lclck act>" + tagdata + "<");
                NewGameColumn.setOnLongClickAction(tagdata);
                break;

            case "span":                // SPAN   SPAN   SPAN Span all players
                Log.d(TAG, iLinecount + "     ... span all players = >" + tagdata);
                // The span, hideifnegative, replace, startingtoggle and pinned flags all use the
                // same rule: only the exact text "false" clears them.
                if (tagdata.equals("false"))
                    NewGameColumn.setSpanAllPlayers(false);
                else
                    NewGameColumn.setSpanAllPlayers(true);
                break;

            case "hideifnegative":      // HIDEINNEGATIVE HIDEIFNEGATIVE
                Log.d(TAG, iLinecount + "     ... hide if negative = >" + tagdata);
                if (tagdata.equals("false"))
                    NewGameColumn.setHideIfNegative(false);
                else
                    NewGameColumn.setHideIfNegative(true);
                break;

            case "replace":             // REPLACE REPLACE REPLACE REPLACE
            case   "replacescore":
                Log.d(TAG, iLinecount + "     ... repalce score = >" + tagdata);
                if (tagdata.equals("false"))
                    NewGameColumn.setReplaceScore(false);
                else
                    NewGameColumn.setReplaceScore(true);
                break;

            case "historytext":         // HISTORYTEXT HISTORYTEXT HISTORYTEXT

                Log.d(TAG, iLinecount + "     ... move text>" + tagdata + "<");
                NewGameColumn.setHistoryText( tagdata );
                break;

            case "max":
            case "maxvalue":
                Log.d(TAG, iLinecount + "     ... max   val>" + tagdata + "<");
                // Must be a plain integer; a parse failure here aborts the whole load through the
                // outer catch.
                NewGameColumn.setMaxValue(Integer.parseInt(tagdata) );
                break;

            case "min":
            case "minvalue":
                Log.d(TAG, iLinecount + "     ... min   val>" + tagdata + "<");
                NewGameColumn.setMinValue(Integer.parseInt(tagdata) );
                break;

            case "startingvalue":
                Log.d(TAG, iLinecount + "     ... start val>" + tagdata + "<");
                NewGameColumn.setStartingValue(Integer.parseInt(tagdata) );
                break;

            case "startingtoggle":      // STARTINGTOGGLE STARTINGTOGGLE
            case "startingtogglestate":
                Log.d(TAG, iLinecount + "     ... start tog>" + tagdata + "<");

                if (tagdata.equals("false"))
                    NewGameColumn.setStartingToggleValue(false);
                else
                    NewGameColumn.setStartingToggleValue(true);
                break;

            case "formula":         // FORMULA FORMULA FORMULA FORMULA FORMULA FORMULA
                Log.d(TAG, iLinecount + "     ... formula  >" + tagdata + "<");
                NewGameColumn.setFormula(tagdata.toUpperCase()); // formulas are stored in uppercase
                break;

            case "scoring":         // SCORING    SCORING    SCORING    SCORING   SCORING
                Log.d(TAG, iLinecount + " .scoring formula >" + tagdata + "<");
                NewGameColumn.setScoringFormula(tagdata.toUpperCase()); // formulas are stored in uppercase
                break;

            case "valuesp":        // PORTRAIT    PORTRAIT    PORTRAIT  PORTRAIT
                // The portrait flag is set before any value is parsed, so it stays set even if
                // every entry fails.
                NewGameColumn.setPortraitValuesArray(true);

                tagdata = tagdata.replaceAll("[^1234567890,-]", "" );

                Log.d(TAG, "     ... portrait score grid>"  + tagdata);
                // drop the values into a string array
                String[] sValuesP = tagdata.split(",");
                int iValP;
                String sValsLoadedP = "";
                // drop the string array values into the numerical array
                for (int i=0; i<sValuesP.length; i++) {
                    try {
                        // Whitespace is stripped from each entry, so " 5" and "5 " both give 5.
                        iValP = Integer.parseInt(sValuesP[i].replaceAll("\\s+", ""));

                    } catch (NumberFormatException e) {
                        Log.e(TAG, iLinecount + "LoadTemplateFromXML: number format exception loading in values " +
                                "numbers list (grid), value was :" + sValuesP[i] + ":");
                        mLoadedTemplate.setLoadedOk(false);
                        mLoadedTemplate.setLoadingErrorMessage( "Number format Error in line " + iLinecount
                                                                + " : " + e.getMessage() );
                        // A bad entry becomes 0 and parsing continues. "1,x,3" loads 1,0,3 and
                        // marks the template as not loaded.
                        iValP = 0;
                    }
                    // add the new score to the scores array in the column
                    NewGameColumn.addToValuesArrayPortrait( iValP );
                    if (sValsLoadedP.length()>0)
                        sValsLoadedP = sValsLoadedP + ",";
                    sValsLoadedP = sValsLoadedP + iValP;
                }
                Log.d(TAG, "ProcessColumnTags: VALUES - loaded value array [" + sValsLoadedP + "]");

                break;

            case "values":                  // VALUES   VALUES   VALUES   VALUES    VALUES    VALUES

                tagdata = tagdata.replaceAll("[^1234567890,-]", "" );

                Log.d(TAG, "     ... score grid>"  + tagdata);
                // drop the values into a string array
                String[] sValues = tagdata.split(",");
                int iVal;
                String sValsLoaded = "";
                // drop the string array values into the numerical array
                for (int i=0; i<sValues.length; i++) {

                    try {
                        // Whitespace is stripped from each entry before parsing.
                        iVal = Integer.parseInt(sValues[i].replaceAll("\\s+", ""));

                    } catch (NumberFormatException e) {
                        Log.e(TAG, iLinecount + "LoadTemplateFromXML: number format exception loading in values " +
                                "numbers list (grid), value was :" + sValues[i] + ":");
                        mLoadedTemplate.setLoadedOk(false);
                        mLoadedTemplate.setLoadingErrorMessage( "Number format Error in line " + iLinecount
                                + " : " + e.getMessage() );
                        // Same fallback as the portrait grid: the entry becomes 0, the template is
                        // marked not loaded, and the remaining entries still load.
                        iVal = 0;
                    }
                    // add the new score to the scores array in the column
                    NewGameColumn.addToValuesArray( iVal );
                    if (sValsLoaded.length()>0)
                        sValsLoaded = sValsLoaded + ",";
                    sValsLoaded = sValsLoaded + iVal;
                }
                Log.d(TAG, "ProcessColumnTags: VALUES - loaded value array [" + sValsLoaded + "]");

                break;

            case "labels":                  // LABELS   LABELS   LABELS   LABELS   LABELS    LABELS    LABELS
                Log.d(TAG, "     ... labels string>"  + tagdata);
                // drop the labels into a string array
                String[] sLabels = tagdata.split(",");

                // "a, b" gives the labels "a" and " b"; the leading space stays.
                String sLabelsLoaded = "";
                // drop the string array labels into the labels array
                for (int i=0; i<sLabels.length; i++) {
                    String sLabel;

                    try {
                        // spaces are kept in the labels
                        sLabel = sLabels[i];
                    } catch (Exception e) {
                        Log.e(TAG, iLinecount + "LoadTemplateFromXML: gen excpetion in labels array " +
                                "crating , label was :" + sLabels[i] + ":");
                        mLoadedTemplate.setLoadedOk(false);
                        mLoadedTemplate.setLoadingErrorMessage( "format Error in line " + iLinecount
                                + " : " + e.getMessage() );
                        sLabel = " ";
                    }
                    // add the new label to the labels array in the column
                    NewGameColumn.addToLabelsArray( sLabel );
                    if (sLabelsLoaded.length()>0)
                        sLabelsLoaded = sLabelsLoaded + ",";
                    sLabelsLoaded = sLabelsLoaded + sLabel;
                }
                Log.d(TAG, "ProcessColumnTags: LABELS - loaded labels  array [" + sLabelsLoaded + "]");

                break;

            case "pinned":                  // PINNED PINNED PINNED PINNED PINNED
            case "dialogpinned":
                Log.d(TAG, iLinecount + "     ... diag pinnd>" + tagdata);
                if (tagdata.equals("false"))
                    NewGameColumn.setPinned(false);
                else
                    NewGameColumn.setPinned(true);
                break;

            case "rowcolour":                 // ROWCOLOUR  ROWCOLOUR  ROWCOLOUR  ROWCOLOUR  ROWCOLOUR
            case "rowcolor":
                // strip out all the non-numeric and comma characters from the values array before
                // splitting it up, expected format is "row,r,g,b"
                tagdata = tagdata.replaceAll("[^1234567890,-]", "" );

                Log.d(TAG, "     ... row colour>"  + tagdata);
                // drop the values into a string array
                String[] sRowColour = tagdata.split(",");
                int iRow = 0, iRowColor = -1;

                // drop the string array values into the numerical array
                try {
                    // Fewer than four fields makes the array index throw. That exception is not a
                    // NumberFormatException, so it ends the whole load through the outer catch.
                    iRow = Integer.parseInt(sRowColour[0]);
                    // error catch for somehow having more than 10 rows of score entry possible
                    if (iRow>9) iRow=9;

                    int iRM = Integer.parseInt(sRowColour[1]);
                    int iGM = Integer.parseInt(sRowColour[2]);
                    int IBM = Integer.parseInt(sRowColour[3]);

                    // Color.rgb gives an opaque colour from the three components.
                    iRowColor = Color.rgb(iRM, iGM, IBM);
                    NewGameColumn.setGridRowColour( iRow,  iRowColor);

                } catch (NumberFormatException e) {
                    // A non-numeric field only prints the trace. The row colour is left unset and
                    // the template is not marked as failed.
                    e.printStackTrace();
                }
                Log.d(TAG, "ProcessColumnTags: ROWCOLOUR - loaded colour " + iRowColor + " into row " + iRow);

                break;

            case "gridwidth":                // GRIDWIDTH    GRIDWIDTH    GRIDWIDTH
                Log.d(TAG, iLinecount + "    ... grid width >" + tagdata + "<");
                // Must be a plain integer, or the whole load is aborted.
                NewGameColumn.setGridWidth( Integer.parseInt(tagdata) );
                break;

            default:
                // Whitespace after the <column> start tag is not logged as unknown.
                if ( !(sCurrentTag.equals(""))  && (!sCurrentTag.equals("column")) ) {
                    Log.e(TAG, "line " + iLinecount + " unprocessed COL tag " + sCurrentTag.toUpperCase());
                }
                break;
        }
    } // end of ProcessColumnTags



    //==========================================================
    // XML writing helpers
    //==========================================================

    private static void XMLComment(XmlSerializer serializer, String text) {
        // Writes the comment at the outer margin, with no tabs.
        XMLComment(  serializer,  text, 0 );
    }


    /**
     * Each tab level adds one tab after the newline: Tabsneeded 2 writes "\n\t\t" before the
     * comment.
     */
    private static void XMLComment(XmlSerializer serializer, String text, int Tabsneeded ) {
        String sLprefix = "";
        for (int i=0;i<Tabsneeded;i++) {
            sLprefix = sLprefix + "\t";
        }
        try {
            // The newline and tabs are written as ignorable whitespace, so the file is indented
            // without adding text content.
            serializer.ignorableWhitespace( "\n" + sLprefix );
            serializer.comment(text);
        } catch (Exception e) {
            Log.e(TAG, "XMLComment : Runtime Exception " + e.getMessage()  );
            Log.e(TAG, "XMLComment: " + text );
            // Serializer errors are rethrown unchecked, so callers do not need to declare them and
            // a failed write stops the caller.
            throw new RuntimeException(e);
        }
    }

    private static void StartXMLTag(XmlSerializer serializer, String tagname) {
        StartXMLTag( serializer, tagname, "", "", 0 );
    }

    private static void StartXMLTag(XmlSerializer serializer, String tagname, int Tabsneeded ) {
        StartXMLTag( serializer, tagname, "", "", Tabsneeded );
    }


    private static void StartXMLTag(XmlSerializer serializer, String tagname, String Attribute, String AttributeValue) {
        StartXMLTag( serializer, tagname, Attribute, AttributeValue,0 );
    }
    // alternate method to include a attirbute and an attribute value
    // WITH the start tag
    private static void StartXMLTag(XmlSerializer serializer, String tagname, String Attribute,
                                    String AttributeValue,int Tabsneeded) {
        Log.d(TAG, "StartXMLTag: writing start tag : " + tagname);

        String sLprefix = "";
        for (int i=0;i<Tabsneeded;i++) {
            sLprefix = sLprefix + "\t";
        }
        try {
            serializer.ignorableWhitespace("\n" + sLprefix );
            // An empty namespace is used for every tag.
            serializer.startTag("", tagname);
            // does the tag have an attribute?
            if (!Attribute.equals("")) {
                serializer.attribute("", Attribute, AttributeValue);
            }

        } catch (Exception e) {
            Log.e(TAG, "StartXMLTag (" + tagname +"): Runtime Exception " + e.getMessage()  );
            throw new RuntimeException(e);
        }
    }

    private static void EndXMLTag(XmlSerializer serializer, String tagname) {
        EndXMLTag( serializer,  tagname, 0 );
    }

    private static void EndXMLTag(XmlSerializer serializer, String tagname, int Tabsneeded) {

        Log.d(TAG, "EndXMLTag: writing end tag : " + tagname);

        String sLprefix = "";
        for (int i=0;i<Tabsneeded;i++) {
            sLprefix = sLprefix + "\t";
        }

        try {
            serializer.ignorableWhitespace("\n" + sLprefix );
            // Callers must close tags in the reverse order they were opened, or the serializer
            // throws.
            serializer.endTag("", tagname);
        } catch (Exception e) {
            Log.e(TAG, "EndTag (" + tagname +"): Runtime Exception " + e.getMessage()  );
            throw new RuntimeException(e);
        }
    }


    private static void ClosedXMLTag(XmlSerializer serializer, String tagname, String value) {
        ClosedXMLTag(  serializer,  tagname, "", "", value, 0 );
    }

    private static void ClosedXMLTag(XmlSerializer serializer, String tagname, String value, int Tabsneeded) {
        ClosedXMLTag(  serializer,  tagname, "", "", value, Tabsneeded );
    }

    // writes a tag with its text value; Attribute and AttributeValue are not written
    private static void ClosedXMLTag(XmlSerializer serializer, String tagname,
                                     String Attribute, String AttributeValue,
                                     String value, int Tabsneeded) {
        String sLprefix;

        Log.d(TAG, "ClosedXMLTag: writing tag : " + tagname);

        sLprefix = "";
        for (int i=0;i<Tabsneeded;i++) {
            sLprefix = sLprefix + "\t";
        }

        // An empty value writes nothing at all, not even the tags. When the file is read back,
        // that field keeps its default.
        if ( value.equals("")) // we don't bother writing empty tags
            return;

        try {
            serializer.ignorableWhitespace("\n" + sLprefix );
            serializer.startTag("", tagname);
            serializer.text(value);
            serializer.endTag("", tagname);
        } catch (Exception e) {
            Log.e(TAG, "ClosedXMLTag(" + tagname +"): Runtime Exception " + e.getMessage()  );
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a '/' only when one is not already there: "/sdcard/bgb" becomes "/sdcard/bgb/".
     */
    private static String ensureTrailingSlashlocal(String s) {

        if (s.charAt(s.length() - 1) != '/') {
            // If not, add the slash.
            s = s + "/";
        }
        return s;
    }

}
