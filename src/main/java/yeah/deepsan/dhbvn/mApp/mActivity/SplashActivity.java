/*
 * Sends a launch to the right first screen. If the stored VERIFYOTP value is 0, VerifyOtpActivity
 * opens at once. Otherwise, after a two-second splash, MainActivity opens for a logged-in user and
 * Login opens for anyone else.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;

public class SplashActivity extends AppCompatActivity {

    Context con;
    private static final int REQUEST_CODE_PERMISSION = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The result is discarded. The call runs with a context before the static getVERIFYOTP
        // below is used.
        PreferenceUtil.getInstance(getApplicationContext());

        if (PreferenceUtil.getVERIFYOTP().equals("0")) {
            Intent intent = new Intent(getApplicationContext(), VerifyOtpActivity.class);
            startActivity(intent);
            finish();

        } else {
            init();
        }
    }

    private void nextActivity() {

        if (PreferenceUtil.getInstance(con).isLoggedIn()) {
            Intent intent = new Intent(con, MainActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(con, Login.class);
            startActivity(intent);
        }

        // Finishing in both branches means going back from the next screen does not return here.
        finish();
    }

    public void init() {
        con = SplashActivity.this;

        // The 2000 ms delay is the splash duration. The no-argument Handler posts to this thread's
        // looper, so nextActivity runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextActivity();
            }
        }, 2000);
    }

}
