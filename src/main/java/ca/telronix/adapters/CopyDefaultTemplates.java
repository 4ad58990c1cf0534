/*
 * Copies the bundled "templates" asset folder, subfolders included, into the app's templates
 * directory on a background thread, then reports back. doInBackground walks the asset tree with
 * copyFileOrDirFromAssets, which makes each folder with createDir before recursing into it and
 * streams each file out with copyFile. onPostExecute then runs on the main thread and hands the
 * result to the delegate, which must be non-null because it is called without a check.
 */
package ca.telronix.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import ca.telronix.Common_Method_Classes.Common;
import ca.telronix.Common_Method_Classes.Common2;
import ca.telronix.act_Choose_Game_Template;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//-----------------------------------------------------------
//        Asynchronous task to copy templates from asset folder
//-----------------------------------------------------------

public class CopyDefaultTemplates extends AsyncTask<String, String, String> {

    private static String TAG = "BGB-copy templates-from assets:";

    Context mContext;
    File mTemplateDir;

    //-------------------------------------------------------
    // interface to return to the calling routine once finished

    public act_Choose_Game_Template.AsyncResponse delegate = null;

    public CopyDefaultTemplates(Context context, act_Choose_Game_Template.AsyncResponse delegate) {
        this.mContext = context;
        this.delegate = delegate;
        this.mTemplateDir = Common2.GetTemplatesDirectory(context);
    }

    //-------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected String doInBackground(String... params) {

        // Always "OK": the helpers catch and log their own errors, so a partial copy reports the
        // same result as a full one.
        String result = "OK";

        copyFileOrDirFromAssets("templates", mTemplateDir.getPath());

        return  result;
    } // end do in Background

    @Override
    protected void onPreExecute () {
        super.onPreExecute();
    } // end on pre-execute

    @Override
    protected void onPostExecute(String result) {
        Log.d(TAG, "onPostExecute: DONE");
        delegate.processFinish(result);
    } //end onPostExecute


    //----------------------------------------------------------------------------------------------------

    public void copyFileOrDirFromAssets(String path, String toPath)  {

        Log.d(TAG, "copyFileOrDir > " + path + " to " + toPath);

        AssetManager assetManager = mContext.getAssets();
        String assets[] = null;
        String packageName = mContext.getPackageName();

        try {
            assets = assetManager.list(path);
            Log.d(TAG, "list of asset folder " + path);
            for (int i = 0; i < assets.length; ++i) {

                String assetOrig = path + "/" + assets[i];
                String assetPath = Common.ensureTrailingSlash(packageName) + assetOrig;

                Log.d(TAG, " .. orig > " + assetPath);

                String fullPath = toPath + "/" + assets[i];

                Log.d(TAG, "    dest > " + fullPath );

                String[] paths = assetManager.list(assetOrig);

                Log.d(TAG, "    " + paths.length + " sub files");

                // An entry that lists children is treated as a folder, anything else as a file:
                // templates/chess holding two files becomes a chess directory and a recursion,
                // while templates/rules.txt is copied directly.
                if (paths.length != 0) {
                    Log.d(TAG, "    .. it is a folder - mkdir and recurse this folder!");

                    File someDir = new File(fullPath);
                    // The directory must exist first, because the FileOutputStream in copyFile
                    // does not create missing parent folders.
                    createDir(someDir);

                    copyFileOrDirFromAssets(assetOrig, fullPath);
                } else {
                    Log.d(TAG, "    .. it is a file - copy ");
                    copyFile(assetOrig, fullPath);
                }

            } //next i

        } catch (IOException ex) {
            // An IOException from list or createDir ends this level's loop, skipping its remaining
            // entries; the calling level has its own try and carries on.
            Log.e("tag", "I/O Exception", ex);
        }

    }

    /**
     * Passes if dir is already a directory, or if mkdirs, which also creates missing parents,
     * yields one; otherwise throws IOException.
     */
    public void createDir(File dir) throws IOException {

        if (dir.exists()) {

            if (!dir.isDirectory()) {

                throw new IOException("Can't create directory, a file is in the way");
            }
        } else {

            dir.mkdirs();

            if (!dir.isDirectory()) {

                throw new IOException("Unable to create directory");
            }

        }

        Log.d(TAG, " (Successfully created directory " + dir.getPath());
    }

    private void copyFile(String pathOrig, String pathDest) {

        AssetManager assetManager = mContext.getAssets();
        InputStream in = null;
        OutputStream out = null;

        Log.d(TAG, "copying " + pathOrig + " to " + pathDest);

        try {
            in = assetManager.open(pathOrig);

            out = new FileOutputStream(pathDest);
            byte[] buffer = new byte[1024];
            int read;
            while( (read = in.read(buffer)) != -1) {
                // Writes only the count just read, so a short final read adds no stale buffer
                // bytes; a 2500-byte asset might read 1024, 1024 and 452.
                out.write(buffer,0, read);
            }

            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
            // Failures are logged and any opened streams closed without rethrowing, so the walk
            // moves on to the next entry.
            Log.e(TAG, " copyFile ERROR: " + e.getMessage());
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                Log.e(TAG, " copyFile ERROR closing: " + ioe.getMessage());
            }
        }

        File destFile = new File(pathDest);
        // Runs even after a failed copy, marking whatever file is at pathDest executable for all
        // users, not just the owner.
        destFile.setExecutable(true, false);
    }

} //end class
