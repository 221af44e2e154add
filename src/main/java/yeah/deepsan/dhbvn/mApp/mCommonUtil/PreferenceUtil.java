/*
 * Keeps a handful of per-user values (pay and logged-in flags, ids, region, project, type and
 * contact fields) in the default SharedPreferences behind one shared instance. getInstance builds
 * that instance on its first call, keeping the first caller's Context, and loads prefs if they are
 * not yet loaded. Every getter and setter then works on instance.prefs. Each setter takes a fresh
 * Editor from getEditor, writes one key and saves it: through commit for the pay flag, logged-in
 * flag and device id, and through apply for the rest. The static getters read the static instance
 * directly, so getInstance must have run before any of them is called.
 */
package yeah.deepsan.dhbvn.mApp.mCommonUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil
{
    public static String USERNAME = "username";
    public static String USER_ID = "userid";
    public static String DEVICE_ID = "deviceid";
    public static String USER_REGION = "userRegion";
    public static String CURRENT_REGION = "regionName";
    public static String USER_PROJECT = "userProject";
    public static String USER_TYPE = "userType";


    /**
     * Single shared instance, created lazily by getInstance and not replaced afterwards.
     */
    private static PreferenceUtil instance;
    /**
     * Holds the Context from the first getInstance call only; later calls with another Context
     * leave it unchanged, and getEditor uses it to reload prefs.
     */
    private Context appContext;
    private SharedPreferences prefs;
    String PREF_LOGGED_IN = "PREF_LOGGED_IN";
    /**
     * Private keys for the contact and verification values, reached only through the static
     * getters and instance setters below.
     */
    private static final String OTP = "otp";
    private static final String REGID = "regid";
    private static final String VERIFYOTP = "verifyotp";
    private static final String NAME = "name";
    private static final String MOBILENO = "mobile";
    private static final String EMAIL = "email";
    private static final String AADHAAR = "aadhaar";



    private String ISPAY = "ispay";


    public static PreferenceUtil getInstance(Context appContext)
    {
        if (instance == null)
        {
            instance = new PreferenceUtil();
            instance.appContext = appContext;
        }
        // Checked apart from the creation branch, so prefs are still loaded when the instance
        // exists but its prefs are null.
        if (instance.prefs == null)
        {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        return instance;
    }

    /**
     * Returns a new Editor on every call, first reloading prefs from the stored appContext if they
     * are missing; an Editor's changes are kept only once commit or apply is called on it.
     */
    private SharedPreferences.Editor getEditor()
    {
        if (prefs == null)
        {
            instance.prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        return prefs.edit();
    }

    public boolean isPay()
    {
        // Reads false when the key has never been written.
        return instance.prefs.getBoolean(ISPAY, false);
    }


    public void setISPAY(boolean value)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(ISPAY, value);
        // commit writes synchronously on the calling thread, so the flag is stored before this
        // method returns.
        editor.commit();
    }

    public boolean isLoggedIn()
    {
        return instance.prefs.getBoolean(PREF_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean value)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(PREF_LOGGED_IN, value);
        editor.commit();
    }


    public String getRegId()
    {
        // Falls back to "0" when no id is stored, unlike the other string getters.
        return instance.prefs.getString(REGID, "0");
    }

    public void setRegId(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(REGID, s);
        // apply queues the disk write and returns at once, while reads through this same prefs
        // object already see the new value.
        editor.apply();
    }

    public String getUserId()
    {
        return instance.prefs.getString(USER_ID, "");
    }

    public void setUserId(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(USER_ID, s);
        editor.apply();
    }

    public String getUsername()
    {
        return instance.prefs.getString(USERNAME, "");
    }

    public void setUsername(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(USERNAME, s);
        editor.apply();
    }

    public String getUserRegion()
    {
        return instance.prefs.getString(USER_REGION, "");
    }

    public void setUserRegion(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(USER_REGION, s);
        editor.apply();
    }

    public String getUserProject()
    {
        return instance.prefs.getString(USER_PROJECT, "");
    }

    public void setUserProject(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(USER_PROJECT, s);
        editor.apply();
    }


    public String getDeviceId()
    {
        return instance.prefs.getString(DEVICE_ID, "");
    }

    public void setDeviceId(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(DEVICE_ID, s);
        editor.commit();
    }

    public String getCurrentRegion()
    {
        return instance.prefs.getString(CURRENT_REGION, "");
    }

    public void setCurrentRegion(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(CURRENT_REGION, s);
        editor.apply();
    }

    public String getUserType()
    {
        return instance.prefs.getString(USER_TYPE, "");
    }

    public void setUserType(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(USER_TYPE, s);
        editor.apply();
    }




    /**
     * Static, unlike its setter: it reads the static instance and so depends on an earlier
     * getInstance call.
     */
    public static String getVERIFYOTP()
    {
        return instance.prefs.getString(VERIFYOTP, "");
    }

    public void setVERIFYOTP(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(VERIFYOTP, s);
        editor.apply();
    }


    public static String getOTP()
    {
        return instance.prefs.getString(OTP, "");
    }

    public void setOTP(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(OTP, s);
        editor.apply();
    }

    public static String getNAME()
    {
        return instance.prefs.getString(NAME, "");
    }

    public void setNAME(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(NAME, s);
        editor.apply();
    }

    public static String getMOBILENO()
    {
        return instance.prefs.getString(MOBILENO, "");
    }

    public void setMOBILENO(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(MOBILENO, s);
        editor.apply();
    }

    public static String getEMAIL()
    {
        return instance.prefs.getString(EMAIL, "");
    }

    public void setEMAIL(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(EMAIL, s);
        editor.apply();
    }

    public static String getAADHAAR()
    {
        return instance.prefs.getString(AADHAAR, "");
    }

    public void setAADHAAR(String s)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(AADHAAR, s);
        editor.apply();
    }





}
