package ca.telronix.Custom_Classes;

// truncated version of the Template fields, used for template lists

public class GameTemplateListInfo {

    /**
     * Smaller set of GameTemplate fields used for template lists. The defaults match GameTemplate,
     * so unset fields read the same in both.
     */
    private double mTelroNixVersion = 2;
    private String mTemplateID = "";
    private String mTemplateName         = "";
    private String mTemplateAuthor = "";
    /**
     * Milliseconds since the epoch when set by setTemplateCreationDateToNow; stays 0 until set.
     */
    private long   mTemplateCreationDate = 0;
    private int mTemplateVersion         = 1;
    private String mLanguage             = "en";
    /**
     * The game name and image are kept as plain strings here rather than as a GameInfo object.
     */
    private String mGameName         = "";
    private String mGameImageFileName = "";

    private String mImagesParentFolder = ""; // the path of the image path folders (gamefolder...)           -- so when you read image file load to bitmap you concatenate
    private String mTemplateXMLPath = "";  // Full path to the XML file


    public double TelroNixVersion() {
        return mTelroNixVersion;
    }
    public void setTelroNixVersion(double mTelroNixVersion) {
        this.mTelroNixVersion = mTelroNixVersion;
    }

    public String TemplateID() {
        return mTemplateID;
    }
    public void setTemplateID(String mTemplateID) {
        this.mTemplateID = mTemplateID;
    }

    public String TemplateName() {
        return mTemplateName;
    }
    public void setTemplateName(String mTemplateName) {
        this.mTemplateName = mTemplateName;
    }

    public String GameName() {
        return mGameName;
    }
    public void setGameName(String mGameName) {
        this.mGameName = mGameName;
    }



    public String TemplateAuthor() { return mTemplateAuthor; }
    public void setTemplateAuthor(String mTemplateAuthor) {
        this.mTemplateAuthor = mTemplateAuthor;
    }

    public long TemplateCreationDate() {
        return mTemplateCreationDate;
    }
    public void setTemplateCreationDate(long mTemplateCreationDate) {this.mTemplateCreationDate = mTemplateCreationDate;}
    public void   setTemplateCreationDateToNow() {
        mTemplateCreationDate = System.currentTimeMillis();
    }


    public int TemplateVersion() {
        return mTemplateVersion;
    }

    public void setTemplateVersion(int mTemplateVersion) {
        this.mTemplateVersion = mTemplateVersion;
    }


    public String Language() { return mLanguage;}
    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public String GameImageFileName() { return mGameImageFileName; }  // concatenate image path via .parent folder to start of the filename
    public void setGameImageFileName(String mGameImageFileName){this.mGameImageFileName = mGameImageFileName;}

    // parent folder of all images folders
    public String ImagesParentFolder(){return mImagesParentFolder; } // the path of the game where gamefolder/template.xml
    /**
     * Adds the trailing slash so GameImageFileName can be appended directly. The path must not be
     * empty.
     */
    public void setImagesParentFolder(String path){mImagesParentFolder = ensureTrailingSlash(path); } // the path of the game where gamefolder/template.xml

    public String TemplateXMLPath() {return mTemplateXMLPath; }
    public void setTemplateXMLpath(String mTemplateXMLPath) {this.mTemplateXMLPath = mTemplateXMLPath; }


    // ------------------------------------------------------------------------------------------------------------------
    // ----------------------------------- Methods ----------------------------------------------------------------------
    // ------------------------------------------------------------------------------------------------------------------
    private static String ensureTrailingSlash(String input)
    {
        // Same as in GameTemplate: "games/chess" becomes "games/chess/". An empty string throws
        // StringIndexOutOfBoundsException and null throws NullPointerException.
        if (input.charAt(input.length() - 1) != '/')
            input += "/";

        return input;
    }

}
