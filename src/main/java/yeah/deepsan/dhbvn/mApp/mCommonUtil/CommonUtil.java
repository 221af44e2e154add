package yeah.deepsan.dhbvn.mApp.mCommonUtil;

import android.util.Patterns;

public class CommonUtil {

    /**
     * True for a well-formed e-mail address such as "name@example.com".
     */
    public static boolean checkEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
