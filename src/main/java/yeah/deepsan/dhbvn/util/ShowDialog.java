/*
 * Static helpers that build and show an AlertDialog with a message and a single OK button,
 * differing in what OK does: finish the calling activity, do nothing, store the first-time
 * preference, or cancel the dialog. Each dialog is titled Info with the app info icon except the
 * one from showMsg, which uses the given title and the system alert icon.
 */
package yeah.deepsan.dhbvn.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import yeah.deepsan.dhbvn.R;

public class ShowDialog {


    public static void showInfo(String title, String msg, final Context con) {

        // Failures while building or showing the dialog are swallowed, so the caller gets no sign
        // the message was not displayed.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(con).create();

            // Setting Dialog Title
            alertDialog.setTitle("Info");
            alertDialog.setMessage(msg);
            // Not cancelable, so the only way out is OK, which always ends the activity.
            alertDialog.setCancelable(false);
            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                // con must be an Activity; the cast happens on the click, outside the try, so a
                // different Context fails only then.
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) con).finish();
                }
            });

            // Showing Alert Message
            alertDialog.setIcon(R.drawable.ic_action_info);
            alertDialog.show();
        } catch (Exception e) {
        }

    }

    static boolean isMatched;

    static void showAlert(String header, String msg, final Context context) {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();

            // Setting Dialog Title
            alertDialog.setTitle("Info");
            // Setting Dialog Message
            alertDialog.setMessage(msg);

            // Setting Icon to Dialog
            alertDialog.setIcon(R.drawable.ic_action_info);
            alertDialog.setCancelable(false);
            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

                // The empty listener still closes the dialog, because AlertDialog dismisses itself
                // after a button's listener runs.
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Showing Alert Message
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * No try block here, so errors while building or showing the dialog reach the caller.
     */
    public static void showAlertSwitchToMainlist(String header, String msg, final Context con) {
        AlertDialog alertDialog = new AlertDialog.Builder(con).create();

        // Setting Dialog Title
        alertDialog.setTitle("Info");
        // Setting Dialog Message
        alertDialog.setMessage(msg);

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.ic_action_info);
        alertDialog.setCancelable(false);
        // Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Marks first-time setup as done; Preferences.getRecord for this key returns 1
                // from now on instead of the default 0.
                Preferences.record(Constants.PREF_FIRST_TIME, con, "1");

            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public static void showMsg(String title, String msg, Context context) {

        try {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    // cancel dismisses the dialog and also fires any cancel listener; this dialog
                    // stays cancelable, so back also closes it.
                    dialog.cancel();

                }
            });

            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.show();

        } catch (Exception ex) {

        }
    }

}
