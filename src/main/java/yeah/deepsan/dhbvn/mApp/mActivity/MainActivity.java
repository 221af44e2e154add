/*
 * Runs the home screen: a banner pager, six tab layouts that each swap a fragment into
 * R.id.mainLayout, an expandable floating button with call and help actions, logout and app
 * rating. The String fragmentString records the current tab. Each tab click compares it
 * case-insensitively and skips the swap when that tab is already shown. Otherwise it highlights
 * its own layout with R.drawable.myreact and clears the other five. Back on the payment tab asks
 * to close the app, and on any other tab it returns to payment. Calling needs CALL_PHONE, so a
 * missing grant is requested with code 55 and the call continues in onRequestPermissionsResult.
 */
package yeah.deepsan.dhbvn.mApp.mActivity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Timer;

import yeah.deepsan.dhbvn.R;
import yeah.deepsan.dhbvn.mApp.mAdaptar.SliderPagerAdapter;
import yeah.deepsan.dhbvn.mApp.mCommonUtil.PreferenceUtil;
import yeah.deepsan.dhbvn.mApp.mFragment.AdvancePaymentFragemt;
import yeah.deepsan.dhbvn.mApp.mFragment.BillFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.ComplaintFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.HistoryFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.PaymentFragment;
import yeah.deepsan.dhbvn.mApp.mFragment.UpdateProfile;
import yeah.deepsan.dhbvn.util.Preferences;

public class MainActivity extends AppCompatActivity {
    /**
     * The settings button only toggles the call and help buttons, which are shown and hidden
     * through their containing layouts below.
     */
    private FloatingActionButton fabSettings, fabCall, fabHelp;
    private LinearLayout layoutFabCall, layoutFabHelp;
    Context context;
    TextView text, text1;
    LinearLayout advance_layout;
    SliderPagerAdapter adapter;
    LinearLayout paymentLayout,complaintLayout, billLayout, historyLayout, profileLayout;
    Timer timer;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * Single banner image handed to the slider adapter in init.
     */
    int[] images = {R.drawable.banner};

    int currentPage = 0;
    ImageView logoutImgVw;
    /**
     * Tag of the current tab: "first", "Second", "Third", "Four", "fifth" or "six". It is compared
     * with equalsIgnoreCase, so the mixed case of the stored values does not matter.
     */
    String fragmentString = "";
    /**
     * Holds whichever of the logout or exit dialogs was built last, so onPause can dismiss it.
     */
    AlertDialog alert;

    /**
     * Shows R.layout.custom_rate_dialog at full width and content height. Cancel just closes it;
     * OK closes it and opens the store page through goForRating. Being static and taking a
     * Context, it can be called without this activity.
     */
    public static void rateDialog(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_rate_dialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width and height are
        // overridden.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        TextView ok=dialog.findViewById(R.id.btnOk);
        TextView cancel=dialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                goForRating(context);
            }
        });
    }
    public static void goForRating(Context context){
        // The market scheme is handled by an installed app store; the package name selects this
        // app's own listing.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent gotoMarket = new Intent(Intent.ACTION_VIEW,uri);
        try {
            context.startActivity(gotoMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "unable to find your app", Toast.LENGTH_SHORT).show();
        };
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must run first: hideFAB and bindListener use the views it finds, and it sets
        // context, which the rate listener below reads.
        init();
        hideFAB();
        bindListener();
        // The rate icon opens the store page directly, without the rateDialog prompt.
        findViewById(R.id.imgRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goForRating(context);
            }
        });
    }
    private void init() {
        fabSettings = findViewById(R.id.fab);
        fabCall = findViewById(R.id.fabCall);
        fabHelp = findViewById(R.id.fabHelp);
        layoutFabCall = findViewById(R.id.layoutFabCall);
        layoutFabHelp = findViewById(R.id.layoutFabHelp);
        logoutImgVw = findViewById(R.id.logoutImgVw);
        paymentLayout = findViewById(R.id.paymentLayout);
        billLayout = findViewById(R.id.billLayout);
        historyLayout = findViewById(R.id.historyLayout);
        complaintLayout = findViewById(R.id.complaintLayout);
        profileLayout = findViewById(R.id.profile_layout);
        advance_layout = findViewById(R.id.advance_layout);
        // Set before the adapter is built, because the adapter and the later listeners use this
        // field.
        context = this;
        adapter = new SliderPagerAdapter(context, images);
        ((ViewPager) findViewById(R.id.bannerVwPager)).setAdapter(adapter);
        // Payment is the starting tab, which matches the PaymentFragment check in onBackPressed.
        fragmentString = "first";
        replaceFragmentWithAnimation(new PaymentFragment(),fragmentString);
    }
    /**
     * True while the call and help buttons are shown; only expandFAB and hideFAB change it.
     */
    private boolean fabExpanded = false;
    private void bindListener(){
        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fabExpanded) {
                    hideFAB();
                } else {
                    expandFAB();
                }
            }
        });
        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab click collapses the floating buttons first, even when that tab is
                // already current.
                hideFAB();
                // Skips the swap when payment is already shown, so repeated taps add no back stack
                // entries.
                if (!fragmentString.equalsIgnoreCase("First")){
                    fragmentString = "first";
                    paymentLayout.setBackgroundResource(R.drawable.myreact);
                    billLayout.setBackground(null);
                    historyLayout.setBackground(null);
                    complaintLayout.setBackground(null);
                    profileLayout.setBackground(null);
                    advance_layout.setBackground(null);
                    replaceFragmentWithAnimation(new PaymentFragment(),fragmentString);
                }
            }
        });
        billLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFAB();
                if (!fragmentString.equalsIgnoreCase("Second")) {
                    fragmentString = "Second";
                    billLayout.setBackgroundResource(R.drawable.myreact);
                    paymentLayout.setBackground(null);
                    historyLayout.setBackground(null);
                    complaintLayout.setBackground(null);
                    profileLayout.setBackground(null);
                    advance_layout.setBackground(null);
                    replaceFragmentWithAnimation(new BillFragment(), fragmentString);
                }
            }
        });
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFAB();
                if (!fragmentString.equalsIgnoreCase("Third")) {
                    fragmentString = "Third";
                    historyLayout.setBackgroundResource(R.drawable.myreact);
                    paymentLayout.setBackground(null);
                    billLayout.setBackground(null);
                    complaintLayout.setBackground(null);
                    profileLayout.setBackground(null);
                    advance_layout.setBackground(null);
                    replaceFragmentWithAnimation(new HistoryFragment(), fragmentString);
                }
            }
        });
        advance_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFAB();
                if (!fragmentString.equalsIgnoreCase("six")) {
                    fragmentString = "six";
                    paymentLayout.setBackground(null);
                    historyLayout.setBackground(null);
                    billLayout.setBackground(null);
                    profileLayout.setBackground(null);
                    complaintLayout.setBackground(null);
                    advance_layout.setBackgroundResource(R.drawable.myreact);
                    replaceFragmentWithAnimation(new AdvancePaymentFragemt(), fragmentString);
                }
            }
        });
        complaintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFAB();
                if (!fragmentString.equalsIgnoreCase("Four")){
                    fragmentString ="Four";
                    complaintLayout.setBackgroundResource(R.drawable.myreact);
                    paymentLayout.setBackground(null);
                    historyLayout.setBackground(null);
                    billLayout.setBackground(null);
                    profileLayout.setBackground(null);
                    advance_layout.setBackground(null);
                    replaceFragmentWithAnimation(new ComplaintFragment(),fragmentString);
                }
            }
        });
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFAB();
                // The test is case-insensitive, so the stored "fifth" still matches "Fifth" on a
                // later tap.
                if (!fragmentString.equalsIgnoreCase("Fifth")) {
                    fragmentString = "fifth";
                    profileLayout.setBackgroundResource(R.drawable.myreact);
                    billLayout.setBackground(null);
                    historyLayout.setBackground(null);
                    complaintLayout.setBackground(null);
                    paymentLayout.setBackground(null);
                    advance_layout.setBackground(null);
                    replaceFragmentWithAnimation(new UpdateProfile(), fragmentString);
                }
            }
        });
        fabCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFAB();
                // Without the grant, the button asks for it with request code 55, and the call
                // then continues from onRequestPermissionsResult once granted.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE},55);
                }else{
                    goForCall();
                }
            }
        });
        fabHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideFAB();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://epayment.example/help/help.html"));
                startActivity(intent);
            }
        });
        logoutImgVw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the activity context saved in init.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null);
                builder.setMessage("Do you really want to Logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The activity finishes before Login starts, so Back from Login does not
                        // come back here. The stored login state is cleared afterwards within the
                        // same click.
                        finish();
                        startActivity(new Intent(context, Login.class));
                        // Marks the user logged out and blanks the stored account type, account
                        // number, name, mobile, email and Aadhaar values, with pref_first_time set
                        // to "0".
                        PreferenceUtil.getInstance(MainActivity.this).setLoggedIn(false);
                        Preferences.record("pref_first_time", context, "0");
                        Preferences.record("account_type", context, "");
                        Preferences.record("account_no", context, "");
                        PreferenceUtil.getInstance(MainActivity.this).setNAME("");
                        PreferenceUtil.getInstance(MainActivity.this).setMOBILENO("");
                        PreferenceUtil.getInstance(MainActivity.this).setEMAIL("");
                        PreferenceUtil.getInstance(MainActivity.this).setAADHAAR("");
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert = builder.create();
                alert.show();
            }
        });
    }
    private void goForCall() {
        // Devices without telephony get neither a call nor a message.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:1912"));
            // Checked again because ACTION_CALL needs CALL_PHONE, and this method also runs from
            // the permission callback.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // resolveActivity returns null when no app can place the call, so startActivity is
            // skipped and the toast is shown instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Toast.makeText(getApplication(), "Floating Action Button 1", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*
     * Permission Result Callback
     * */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the code 55 request from the call button is handled here.
        if (requestCode == 55){
            if (permissions.length == 0 || grantResults.length == 0) {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                return;
            }

            // A single permission was requested, so exactly one result is expected.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(context,"Permission granted",Toast.LENGTH_SHORT).show();
                goForCall();
            } else {
                Toast.makeText(context,"Permission not granted,Please go to " +
                        "setting to grant permission",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces whatever is in R.id.mainLayout with f, using four animations for enter, exit, pop
     * enter and pop exit. It records the change on the back stack under fragmentTag.
     */
    public void replaceFragmentWithAnimation(Fragment f,String fragmentTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
        ft.replace(R.id.mainLayout, f);
        ft.addToBackStack(fragmentTag);
        // commitAllowingStateLoss does not throw when the activity's state has already been saved,
        // where commit would. The change may then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    private void expandFAB() {
        //Show the layout containing another two FABs
        layoutFabCall.setVisibility(View.VISIBLE);
        layoutFabHelp.setVisibility(View.VISIBLE);
        //Setting the main FAB to close icon
        fabSettings.setImageResource(R.drawable.ic_close);
        fabExpanded = true;
    }

    /**
     * Runs at start and on every tab, call and help click, so the extra buttons are hidden
     * whenever a new screen or action begins.
     */
    private void hideFAB() {
        //Hides the extra fab and returns to original state
        layoutFabCall.setVisibility(View.INVISIBLE);
        layoutFabHelp.setVisibility(View.INVISIBLE);
        fabSettings.setImageResource(R.drawable.ic_icon);
        fabExpanded = false;
    }
    @Override
    public void onBackPressed() {
        // The fragment currently in the container decides what Back does.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        if (fragment instanceof PaymentFragment){
            // Only the payment tab leads to the exit prompt, so from any other tab the prompt
            // appears on the second Back press.
            showCustomDialog();
        }else{
            // Any other tab returns to payment with the same highlight and tag steps the payment
            // click uses. super.onBackPressed is not called, so Back here does not pop the
            // fragment back stack.
            fragmentString = "first";
            paymentLayout.setBackgroundResource(R.drawable.myreact);
            billLayout.setBackground(null);
            historyLayout.setBackground(null);
            complaintLayout.setBackground(null);
            profileLayout.setBackground(null);
            advance_layout.setBackground(null);
            replaceFragmentWithAnimation(new PaymentFragment(), fragmentString);
        }
    }
    /**
     * Asks before closing: Yes finishes this activity, and No only dismisses the dialog.
     */
    private void showCustomDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage("Are you sure you want to close App.");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert = builder.create();
        alert.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // alert is null until the first logout or exit prompt is built.
        if (alert != null){
            alert.dismiss();
        }
    }
}
