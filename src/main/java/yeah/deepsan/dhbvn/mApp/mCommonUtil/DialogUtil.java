package yeah.deepsan.dhbvn.mApp.mCommonUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import yeah.deepsan.dhbvn.mApp.mActivity.VerifyOtpActivity;

/**
 * Shared alerts. The last one shown is kept in alert so that the screens can dismiss it in onPause.
 */
public class DialogUtil {

    public static AlertDialog alert;

    /**
     * Shows the message with the title (none when null) and an OK button that dismisses it.
     */
    public static void showDialogOK(String title, String message, Context context) {
        show(title, message, context, null);
    }

    /**
     * The same alert after registering: OK opens the OTP screen and finishes the activity.
     */
    public static void showDialogHome(String title, String message, final Activity activity) {
        show(title, message, activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(new Intent(activity, VerifyOtpActivity.class));
                activity.finish();
            }
        });
    }

    private static void show(String title, String message, Context context, final Runnable onOk) {
        alert = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .create();
        alert.show();
    }

    public static void showToast(String message, Activity activity, boolean isLong) {
        Toast.makeText(activity, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
