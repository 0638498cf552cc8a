/*
 * Asks the user for runtime permissions named in an asset file, then starts the game through a
 * callback once each one has been answered. The constructor reads the space-separated names from
 * "needed_permissions" and, only on Android M or later and on the first two launches, builds one
 * entry per name with its index as request code. Checked requests the first entry not yet granted
 * and returns false until all are handled; each result passed to onRequestPermissionsResult marks
 * its entry, then the next one is requested or StartGame runs.
 */
package com.dalbelio.doodleeverything;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalbelio.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CheckedPermission {
    /**
     * Settings key holding the launch counter.
     */
    private final String GAME_IS_STARTING = "game_is_starting";

    public interface callback_after_check {
        void callback();
    }

    callback_after_check mCallback;
    Activity mActivity;
    int count_starting = 0;

    class PairPermission {
        PairPermission(String _name, int _request)
        {
            name = _name;
            request = _request;
        }
        PairPermission(String _name, int _request, int _countRequest)
        {
            name = _name;
            request = _request;
            countRequest = _countRequest;
        }
        PairPermission(String _name, int _request, int _countRequest, String _text)
        {
            name = _name;
            request = _request;
            countRequest = _countRequest;
            text = _text;
        }
        public String name;
        public int request;
        /**
         * How many more times this permission may be asked; 0 means granted or given up.
         */
        public int countRequest = 1;
        public String text;
    }
    private PairPermission[] neededPermission;

    public CheckedPermission( Activity _activity, callback_after_check _callback )
    {
        mCallback = _callback;
        mActivity = _activity;
        String need_perm = "";
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            InputStream inputStream = null;
            // A failure to read the asset is swallowed and leaves need_perm at its initial value.
            inputStream = mActivity.getAssets().open("needed_permissions");
            byte [] buffer = new byte[1024];
            int length = 0;
            while( (length = inputStream.read(buffer)) != -1){
                byteArrayOutputStream.write(buffer, 0, length);
            }
            inputStream.close();
            need_perm = byteArrayOutputStream.toString("UTF-8");
        }
        catch (Exception e){}

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) return;

        // The counter defaults to 1 and is stored incremented: the first launch reads 1, the
        // second 2, the third 3, so from the third launch on no entries are built and Checked
        // returns true.
        count_starting = Game.getGameResource().getSetting(GAME_IS_STARTING, 1);
        Game.getGameResource().setSetting(GAME_IS_STARTING, count_starting + 1);
        if( count_starting > 2 )
            return;
        String [] permissions = need_perm.split(" ");
        int i = 0;
        if( permissions.length > 0 ) {
            neededPermission = new PairPermission[permissions.length];
            i = 0;
            for( String perm : permissions) {
                neededPermission[i] = new PairPermission(perm, i, 1);
                i++;
            }
        }
    }

    /**
     * Sleeps one second on the calling thread before running the callback.
     */
    public void StartGame()
    {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {}

        mCallback.callback();
    }

    public boolean Checked() {
        return ((neededPermission == null) || CheckPermissions());
    }

    /**
     * Entries are checked in order; at the first one not granted a request is sent and false is
     * returned, so permissions are requested one at a time.
     */
    private boolean CheckPermissions() {
        for (PairPermission it : neededPermission) {
            if (it.countRequest > 0) {
                if (CheckPermission( it.name, it.request ))
                    it.countRequest = 0;
                else
                    return false;
            }
        }
        return true;
    }

    private boolean CheckPermission( String namePermission, int request ) {
        boolean ret = false;
        if( ContextCompat.checkSelfPermission(mActivity, namePermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{namePermission},
                    request);
        }
        else
            ret = true;
        return ret;
    }

    private int mLastIdPermission = -1;
    /**
     * mLastIdPermission ends as the index of the entry whose request code matched, for ShowDialog
     * to read.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        mLastIdPermission = -1;
        for (PairPermission it : neededPermission) {
            mLastIdPermission++;
            if( requestCode == it.request ) {
                // With the count of 1 set in the constructor, a denial drops it to 0, so no dialog
                // follows and the permission is not asked again; the check below moves on to the
                // next entry.
                it.countRequest--;

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, no more requests for it
                    it.countRequest = 0;
                } else if (it.countRequest > 0) {
                    ShowDialog();
                    return;
                }
                break;
            }
        }

        // Requests the next pending permission, or starts the game when none is left.
        if( CheckPermissions() )
            StartGame();
    }


    /**
     * Shows a non-cancellable dialog with the entry's text; the positive button asks for the
     * permission again and the negative one does nothing.
     */
    private void ShowDialog() {
        AlertDialog.Builder dlgAlert = Utils.getAlertDialogBuilder(mActivity);
        PairPermission perm = neededPermission[mLastIdPermission];
        dlgAlert.setMessage(perm.text);
        dlgAlert.setCancelable(false);
        dlgAlert.setPositiveButton("Разрешить",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PairPermission perm = neededPermission[mLastIdPermission];
                        CheckPermission( perm.name, perm.request );
                    }
                });
        dlgAlert.setNegativeButton("Отклонить",
                new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        dlgAlert.create().show();
    }

}
