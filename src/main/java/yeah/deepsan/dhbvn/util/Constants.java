/*
 * Holds shared constant values: server addresses built from one configurable host, page names,
 * request and preference keys, spinner labels, and factory methods for preconfigured HTTP clients.
 * The address fields are computed once, when the class is initialised, so the dhbvn.host property
 * must be set before any code first touches Constants. Callers such as the payment activities join
 * SERVER1 with a page name and their own query text.
 */
package yeah.deepsan.dhbvn.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

public class Constants {

    /**
     * SERVER1, SERVER and SERVER2 are all built from this base. Changing it moves every listener,
     * receipt and pay-bill page together. The system property dhbvn.host sets it from outside.
     */
    public static final String HOST = System.getProperty("dhbvn.host", "https://billpay.example/mobile/");


    /**
     * HOST needs a trailing slash, since each derived address appends a page name with no
     * separator; for a host value X ending in a slash, SERVER is X followed by
     * MobileListener.aspx?method= and callers add the method number after it.
     */
    public static final String SERVER1 = HOST;
    public static final String SERVER = SERVER1 + "MobileListener.aspx?method=";
    public static final String SERVER2 = SERVER1 + "mobileviewReceiptPDF.aspx?";

    public static final String SERVER_AUTHENTICATE = "http://gateway.example/transaction.aspx?";
    public static final String SERVER_AUTHENTICATE_LOGIN = "gateway.example/bcsp/login.aspx?";

    /**
     * EQUAL, AND and BLANK are pieces for assembling query strings by concatenation.
     */
    public static final String EQUAL = "=";
    public static final String BLANK = "";

    /**
     * These method codes are plain static ints, not final, so they are not compile-time constants
     * and cannot serve as switch case labels.
     */
    public static int METHOD_LOGIN_FACEBOOK = 1;
    public static int METHOD_LOGIN_PRAGYAWARE = 2;
    public static int METHOD_GET_BILL_DETAIL_TO_MAKE_PAYMENT = 2;
    public static int METHOD_VIEW_BILL = 8;
    public static int METHOD_ADD_CONCERN = 4;
    public static int METHOD_PAYMENT_HISTORY = 9;
    public static int METHOD_CONCERN_TYPE = 7;
    public static int METHOD_VIEW_RECIEPT = 6;
    public static int METHOD_UPDATE_PROFILE = 10;
    public static final String AND = "&";

    public static final String PAGE_MOBILE_BIND_GCM_ACCOUNT = "BindGCMAccount.aspx?";
    public static final String PAGE_MOBILE_BILL_DETAIL = "mobilebilldetail.aspx?";
    public static final String PAGE_MOBILE_VIEW_BILL_PDF = "MobileViewBillPDf.aspx?";
    /**
     * Unlike the other page names, this one already includes method=3 and ends with an ampersand,
     * so callers append key=value pairs directly.
     */
    public static final String PAGE_MOBILE_PAY_BILL = "mobilepaybill.aspx?method=3&";
    public static final String PAGE_MOBILE_PAYMENT_HISTORY = "mobileviewpaymenthistory.aspx?";
    public static final String PAGE_MOBILE_VIEW_RECEIPT = "mobileviewreceipt.aspx?";
    public static final String PAGE_MOBILE_LODGE_COMPLAINT = "mobilelodgecomplaint.aspx?";
    public static final String PAGE_MOBILE_DOWNOLOAD_PDF = "/PDF/";

    /**
     * Returned by Preferences.getRecord when a key has never been stored.
     */
    public static final String PREF_DEFAULT_VALUE = "0";
    public static final String PREF_USER_ID = "PREF_USER_ID";
    public static final String PREF_QUES_NO = "PREF_QUES_NO";
    public static final String PREF_FACEBOOK_LOGIN = "PREF_FACEBOOK_LOGIN";
    public static final String PREF_NEW_LOGIN = "PREF_NEW_LOGIN";

    public static final String MOBILE_NUMBER = "MobileNo";
    public static final String EMAIL_ID = "EmailID";
    public static final String PASSWORD = "Password";

    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_NUMBER = "AccountNo";
    public static final String AccountNumber = "AccountNumber";
    public static final String REGISTRED_ID = "REGISTRED_ID";
    /**
     * TRANSACTION_ID and ReferenceID share the same key text, so either one reads or writes the
     * same entry.
     */
    public static final String TRANSACTION_ID = "ReferenceID";

    public static final String REGIDID = "REGIDID";
    public static final String REG_ID = "RegID";
    public static final String ConsumerName = "ConsumerName";
    public static final String Address1="Address1";
    public static final String Address2 = "Address2";
    public static final String REGISTRATION_ID = "RegistrationID";
    public static final String SubDivisionName = "SubDivisionName";
    public static final String BillCycle = "BillCycle";

    public static final String BCAID = "BCAID";
    public static final String LAST_QUES_ID = "LastQuestionID";
    public static final String BCAName = "BCAName";
    public static final String COMPLAINT_TYPE = "ComplaintType";
    public static final String SEARCH_BY = "SearchBy";
    public static final String CONCERN_TYPE = "ConcernType";

    public static final String REMARKS = "Remarks";
    public static final String ReferenceID = "ReferenceID";
    public static final String Status = "Status";
    public static final String InstrumentNo = "InstrumentNo";
    public static final String Mode = "Mode";
    public static final String Bank = "Bank";
    public static final String Stamp = "Stamp";
    public static final String ResponseMsg = "ResponseMsg";
    public static final String AmountPaidinFigures = "AmountPaidinFigures";
    public static final String AmountPaidinWords = "AmountPaidinWords";
    public static final String Branch = "Branch";
    public static final String DOWNLOAD_ACOUNT = "DownloadAccount";

    public static final String ANSWER = "StudentAnswer";
    public static final String USER_ID = "userid";
    public static final String InstrumentDate = "InstrumentDate";
    public static final String BCSPName = "BCSPName";
    public static final String TXN_MESSAGE = "TxnMessage";


    public static final String ACCOUNT_NO = "account_no";

    /**
     * The two arrays have the same length and order: index i of the label array pairs with index i
     * of the value array, and index 0 is the -Select- placeholder in both.
     */
    public static final String[] searchByArr = {"-Select-", "Bill Cycle",
            "Bill Date", "Receipt Date"};
    public static final String[] searchBySpinnerArr = {"-Select-", "BillCycle",
            "BillDate", "ReceiptDate"};

    public static final String URL = "http://203.0.113.10:8013/?ServiceID=";
    /**
     * URL1 is a fixed literal, so setting dhbvn.host does not move it along with SERVER.
     */
    public static final String URL1 = "https://billpay.example/mobile/MobileListener.aspx?";
    public static final String DEVICE_ID = "DeviceID";

    /**
     * ShowDialog.showAlertSwitchToMainlist stores 1 under this key; before that,
     * Preferences.getRecord gives the default 0.
     */
    public static final String PREF_FIRST_TIME = "pref_first_time";

    public static final String PREF_ACCOUNT_NUMBER = "pref_acc_no";
    public static final String PREF_PASSWORD = "pref_pwd";
    public static final String PREF_BCA_ID = "pref_bca_id";

    /**
     * Each call builds a new client, so settings on one do not affect others. Timeouts are in
     * milliseconds: 200000 gives 200 seconds to connect and 200 for the response, and one retry is
     * allowed with a 50-second pause before it.
     */
    public static AsyncHttpClient getClient() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(200000);
        client.setTimeout(200000);
        client.setMaxRetriesAndTimeout(1, 50000);

        return client;
    }

    /**
     * SyncHttpClient runs the request on the calling thread and returns only after the response
     * handler is done, so it must be called off the main thread; it allows 400 seconds for the
     * response instead of 200.
     */
    public static SyncHttpClient getSyncClient() {
        SyncHttpClient client = new SyncHttpClient();
        client.setConnectTimeout(200000);
        client.setTimeout(400000);
        client.setMaxRetriesAndTimeout(1, 50000);

        return client;
    }
}
