/*
 * A sign-in screen that another app opens, passing its app_id as an extra. It first asks a web
 * service for the caller's service name. On login it fetches a challenge, RSA-encrypts that
 * challenge with the app id, user name and password, and posts the result for authentication. On
 * success it returns an MD5-signed result to the caller. Each request starts
 * WebserviceAa2IntentService with an INTENT_METHOD name, and replies come back as local broadcasts
 * of the SYNC_ actions to MyReceiver. The challenge must arrive before performAuth runs, because
 * encryptionRsa reads the challenge field the receiver fills.
 */
package aa2.network2.activities;

import aa2.network2.hrmsmobileapp2.R;
import aa2.network2.utils.WebserviceAa2IntentService;
import aa2.network2.widget.ClearableEditText;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so one onClick switch serves the login button, both links and
 * the password field's editor action.
 */
public class AaPassportActivity extends Activity implements View.OnClickListener {
    public static final String LOG_TAG = "LoginActivity";
    /**
     * Progress dialog of the latest request: each request method replaces it before starting the
     * service, and MyReceiver dismisses it on any broadcast.
     */
    private ProgressDialog pd;

    //cipher
    private ResultCompositeType cipher = new ResultCompositeType();

    /**
     * Filled from the userGetChallenge reply; its value is the first segment of the plaintext that
     * encryptionRsa encrypts.
     */
    private ResultCompositeType challenge = new ResultCompositeType();
    /**
     * Reset to "0" at the start of every click.
     */
    private ResultCompositeType loginResult = new ResultCompositeType();

    // Web Service Key
    public static final String ACTION_START = "SYNC_START";
    public static final String ACTION_RETRY = "SYNC_RETRY";
    public static final String ACTION_CANCEL = "SYNC_CANCEL";
    public static final String ACTION_SUCCESS = "SYNC_SUCCESS";
    public static final String ACTION_FAILURE = "SYNC_FAILURE";
    public static final String ACTION_FINISH = "SYNC_FINISH";
    /**
     * All six actions go into the receiver's filter in onResume; their order here has no effect.
     */
    public static final String[] ALLOWED_ACTIONS = new String[]{
            ACTION_START,
            ACTION_RETRY,
            ACTION_CANCEL,
            ACTION_SUCCESS,
            ACTION_FAILURE,
            ACTION_FINISH
    };
    /**
     * Created anew in each onResume and unregistered in onPause, so broadcasts sent while the
     * activity is paused do not reach it.
     */
    private MyReceiver mr;

    /**
     * Set from the launching intent in setParam; app_id is sent to getServiceName, encrypted into
     * the auth request and echoed into the returned result.
     */
    private String app_id = "";
    private String app_user = "";
    /**
     * uid and pwd are copied from the fields only after validate passes; they keep the untrimmed
     * text even though validate checks trimmed text.
     */
    private String uid = "";
    private String pwd = "";

    //layout
    private RelativeLayout level2;
    /**
     * level1 slides up and level2 is hidden while the soft keyboard is up; wrapper's height is
     * what reveals the keyboard.
     */
    private LinearLayout level1;
    private LinearLayout layout;
    private RelativeLayout wrapper;

    /**
     * Username and password fields; alertAndDisable turns both off.
     */
    private ClearableEditText editText;
    private ClearableEditText editText2;

    /**
     * Shows either the status message or the resolved service name.
     */
    private TextView etTextView;
    private TextView forget;
    private TextView account;
    private Button btnLogin;

    //hex
    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Pairs with onResume so only one receiver is registered while the activity is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(AaPassportActivity.this).unregisterReceiver(mr);
    }

    @Override
    public void onResume() {
        // A new IntentFilter and receiver are built on every resume, because the previous one was
        // unregistered in onPause.
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        for (String action : ALLOWED_ACTIONS)
            intentFilter.addAction(action);
        this.mr = new MyReceiver();
        LocalBroadcastManager.getInstance(AaPassportActivity.this).registerReceiver(mr, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base address for every request; each request appends its method name to it, e.g. base +
        // "userGetChallenge".
        WebserviceAa2IntentService.url = getString(R.string.aa_mobile_service);
        // Must run before setParam, because alertAndDisable writes to views that initialize looks
        // up.
        initialize();
        // Runs before PerformGetServiceName so app_id is already set; if the extra is missing, the
        // form is disabled but getServiceName is still requested with app_id "".
        setParam();
        PerformGetServiceName();
        hideKeyboard();
    }

    /**
     * The reply is handled in MyReceiver's getServiceName branch, which writes the name into
     * etTextView or shows the server's message.
     */
    private void PerformGetServiceName() {
        if (!isNetworkOnline()) {
            showDialog("Please Connect 3G/Wifi.");
            alertAndDisable("Your network is offline now.\nPlease connect 3G/Wifi.");
            return;
        }

        // Shown before startService so the receiver's dismiss has a dialog to close.
        pd = ProgressDialog.show(this, "Authentication", "Starting...");
        JSONObject jPostParam = new JSONObject();
        try {
            // The calling app's id travels under the key "uid", not the user's name.
            jPostParam.put("uid", this.app_id);

            Intent i = new Intent(this, aa2.network2.utils.WebserviceAa2IntentService.class);
            i.putExtra("INTENT_URL",
                    aa2.network2.utils.WebserviceAa2IntentService.url + "getServiceName");
            i.putExtra("INTENT_METHOD", "getServiceName");
            i.putExtra("INTENT_PARAM", jPostParam.toString());

            Log.d(LOG_TAG, jPostParam.toString());
            startService(i);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Serialize JSON Fail.", Toast.LENGTH_LONG).show();
        }
    }

    private void setParam() {
        Intent u = getIntent();
        // getStringExtra gives null when the extra is absent, which takes the disabled branch;
        // app_user is read only when app_id is present.
        if (u != null && u.getStringExtra("app_id") != null) {
            Log.d("MOO", "NO");
            //get param
            this.app_id = u.getStringExtra("app_id");
            this.app_user = u.getStringExtra("app_user");

        } else {
            Log.d("MOO", "YES");
            alertAndDisable("Invalid Access,\nredirect from application ONLY");
        }
    }

    /**
     * Only the two fields and the login button are disabled; the forget and account links stay
     * clickable.
     */
    private void alertAndDisable(String msg) {
        etTextView.setText(msg);
        editText.setEnabled(false);
        editText2.setEnabled(false);
        btnLogin.setEnabled(false);
    }

    private void initialize() {
        setContentView(R.layout.activity_aa_passport);

        level2 = (RelativeLayout) findViewById(R.id.level2);
        level1 = (LinearLayout) findViewById(R.id.level1);
        layout = (LinearLayout) findViewById(R.id.layout);
        wrapper = (RelativeLayout) findViewById(R.id.wrapper);

        etTextView = (TextView) findViewById(R.id.tvApp);
        forget = (TextView) findViewById(R.id.forget);
        account = (TextView) findViewById(R.id.account);
        editText = (ClearableEditText) findViewById(R.id.etUsername);
        editText2 = (ClearableEditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        etTextView.setText("-");
        forget.setOnClickListener(this);
        account.setOnClickListener(this);
        btnLogin.setOnClickListener(this);

        editText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // the Done action, or the Enter key: its press signs in, its release is only taken
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    // Passes the password field, whose id is one of the login cases in onClick, so
                    // Enter or Done signs in like the button.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) onClick(v);
                }
                return handled;
            }
        });

        //keyboard on
        wrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root view keeps the full window height while wrapper shrinks when the
                // keyboard opens.
                int rootHeight = wrapper.getRootView().getHeight();
                int wrapperHeight = wrapper.getHeight();

                // A gap of over 100 raw pixels is taken as keyboard shown: root 1920 and wrapper
                // 1100 give 820, so views hide; a gap of 60 shows them.
                if ((rootHeight - wrapperHeight) > 100) {
                    hideViews();
                } else {
                    showViews();
                }
            }
        });
    }

    private void hideViews() {
        // Density converts 70 dp to pixels: at density 3, level1 moves up by 210 pixels over 100
        // ms.
        float scale = getResources().getDisplayMetrics().density;
        level2.setVisibility(View.GONE);
        level1.animate().translationY(-70 * scale).setInterpolator(new DecelerateInterpolator(2)).setDuration(100);
    }

    private void showViews() {
        level2.setVisibility(View.VISIBLE);
        // Duration 0 snaps level1 back at once when the keyboard closes.
        level1.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).setDuration(0);
    }

    private void hideKeyboard() {
        // Does nothing when no view holds focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void setFullScreen() {
        // FLAG_FULLSCREEN is both value and mask, so only that window flag changes.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void showDialog(String msg) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(msg);
        // Back and outside taps cannot close it; the OK listener is empty, and the button's
        // default dismissal closes the dialog.
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alt_bld.show();
    }

    @Override
    public void onClick(View v) {
        this.loginResult.setValue("0");
        switch (v.getId()) {
            case R.id.etPassword:
            case R.id.btnLogin:
                // validate looks the views up by id again, so it checks the text as currently
                // typed.
                if (validate()) {//success proceed third process
                    // Captured now because encryptionRsa runs later, from the receiver, after the
                    // challenge reply arrives.
                    this.uid = ((EditText) findViewById(R.id.etUsername)).getText().toString();
                    this.pwd = ((EditText) findViewById(R.id.etPassword)).getText().toString();
                    performGetChallenge();
                } else {
                    showDialog("Fill your username or password.");
                }
                break;
            case R.id.forget:
                // Opens the page in whatever app handles ACTION_VIEW for that link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://portal.example/PasswordRecovery.aspx"));
                startActivity(intent);
                break;
            case R.id.account:
                Intent intent2 = new Intent(Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://portal.example/Service/hrms/"));
                startActivity(intent2);
                break;
        }
    }

    /**
     * Whitespace-only input counts as empty: "  " trims to length 0 and fails, as does either
     * field being blank.
     */
    private boolean validate() {
        if (((EditText) findViewById(R.id.etPassword)).getText().toString().trim().length() == 0 ||
                ((EditText) findViewById(R.id.etUsername)).getText().toString().trim().length() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Sends no parameters. The userGetChallenge branch of MyReceiver stores the reply and calls
     * performAuth, so this is the first of two chained requests.
     */
    private void performGetChallenge() {
        if (!isNetworkOnline()) {
            showDialog("Please Connect 3G/Wifi.");
            return;
        }
        pd = ProgressDialog.show(this, "Authentication", "Data downloading(1)...");
        Intent i = new Intent(this, aa2.network2.utils.WebserviceAa2IntentService.class);
        i.putExtra("INTENT_URL",
                aa2.network2.utils.WebserviceAa2IntentService.url + "userGetChallenge");
        i.putExtra("INTENT_METHOD", "userGetChallenge");
        startService(i);
    }

    /**
     * Tries mobile data first and then Wi-Fi; a network of any other type counts as offline, and
     * any exception from the connectivity service yields false.
     */
    private boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * Called only from the receiver once a challenge is stored. encryptionRsa fills the cipher
     * field, and its hex string is posted as ciphertxt with fixed service credentials.
     */
    private void performAuth() {
        if (encryptionRsa()) {
            pd = ProgressDialog.show(this, "Authentication", "Credential validating...");
            JSONObject jPostParam = new JSONObject();
            try {
                jPostParam.put("reqUsername", "demo_user");
                jPostParam.put("reqPassword", "YOUR_SERVICE_PASSWORD");
                jPostParam.put("ciphertxt", this.cipher.getValue());

                Intent i = new Intent(this, aa2.network2.utils.WebserviceAa2IntentService.class);
                i.putExtra("INTENT_URL",
                        aa2.network2.utils.WebserviceAa2IntentService.url + "authIdms");
                i.putExtra("INTENT_METHOD", "authIdms");
                i.putExtra("INTENT_PARAM", jPostParam.toString());

                Log.d(LOG_TAG, "authIdms request sent");
                startService(i);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Serialize JSON Fail.", Toast.LENGTH_LONG).show();
            }
        } else
            Toast.makeText(getApplicationContext(), "RSA Encryption Fail.", Toast.LENGTH_LONG).show();
    }

    /**
     * The plaintext is challenge\b64(app_id)\b64(uid)\b64(pwd), each separated by one backslash.
     * Android's Base64.DEFAULT ends every encoded part with a newline, so "ab" contributes
     * "YWI=\n". The string's bytes use the platform default charset.
     */
    private boolean encryptionRsa() {
        String encode = this.challenge.getValue() + "\\" + android.util.Base64.encodeToString(this.app_id.getBytes(), android.util.Base64.DEFAULT)
                + "\\" + android.util.Base64.encodeToString(this.uid.getBytes(), android.util.Base64.DEFAULT)
                + "\\" + android.util.Base64.encodeToString(this.pwd.getBytes(), android.util.Base64.DEFAULT);

        // RSA public key: modulus and exponent
        String modulus = "vhvMgzmv2HrnG0O8GQFwrZZ98U7UVoyc4t1NSW1oKxiK/QAhaXSPYVFr1XLpyslnedCqJvS1wHiRy7yf7OlXtSH1NFAtAphJ8TKYU+drfgCEtIvAD50hW11qB//Ex13N5Zs6K4Gp7Btg0CrvUfPbfpsnIJva3M0sThk8AizVzd0=";
        // Holds the public exponent in Base64, decoded the same way as the modulus.
        String public_key = "AQAB";
        try {
            //get key and build rsa publickey object
            byte[] exponentBytes = Base64.decode(public_key.getBytes("UTF-8"), Base64.DEFAULT);
            byte[] modulusBytes = Base64.decode(modulus.getBytes("UTF-8"), Base64.DEFAULT);

            // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte at or
            // above 0x80 does not make the modulus negative.
            BigInteger modules = new BigInteger(1, modulusBytes);
            BigInteger exponent = new BigInteger(1, exponentBytes);

            RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(modules, exponent);
            KeyFactory fact = KeyFactory.getInstance("RSA");
            PublicKey publicKey = fact.generatePublic(rsaPubKey);

            // This local shadows the cipher field; the field only receives the hex text of the
            // result.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // PKCS#1 padding allows at most the modulus length in bytes minus 11; longer
            // plaintext, such as a long password, throws IllegalBlockSizeException and this method
            // returns false.
            byte[] encryptedBytes = cipher.doFinal(encode.getBytes());

            // Hex doubles the length: a 128-byte ciphertext becomes 256 characters.
            this.cipher.setValue(bytesToHex(encryptedBytes));
            return true;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (BadPaddingException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            return false;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hashes the UTF-8 bytes and writes lowercase hex digits with Integer.toHexString; it returns
     * "" if MD5 is unavailable.
     */
    private String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            try {
                digest.update(s.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte becomes two uppercase digits, high nibble first; masking with 0xFF undoes sign
     * extension, so byte -1 gives v = 255 and "FF", and 0x0A gives "0A".
     */
    private String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When nothing has focus, getCurrentFocus returns null and the resulting
            // NullPointerException is caught below.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        // Returning true consumes every touch that reaches the activity, not only those that close
        // the keyboard.
        return true;
    }

    /**
     * jsonArray and jsonObject are scratch fields, overwritten by whichever reply is being parsed.
     */
    private class MyReceiver extends BroadcastReceiver {
        JSONArray jsonArray;
        JSONObject jsonObject;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every non-success action closes the progress dialog, including ACTION_START.
            if (ACTION_START.equals(action)) {
                pd.dismiss();
                Log.d(LOG_TAG, "Request started");
            } else if (ACTION_FINISH.equals(action)) {
                pd.dismiss();
                Log.d(LOG_TAG, "Request finished");
            } else if (ACTION_CANCEL.equals(action)) {
                pd.dismiss();
                Log.d(LOG_TAG, "Request cancelled");
            } else if (ACTION_RETRY.equals(action)) {
                pd.dismiss();
                Log.d(LOG_TAG, "Request retried");
            } else if (ACTION_FAILURE.equals(action)) {
                // A failed request disables the form as well as showing the dialog, so the user
                // must reopen the screen to try again.
                pd.dismiss(); // show some error message
                showDialog("This menu require ONLINE only!");
                alertAndDisable("Your network is offline now.\nPlease connect 3G/Wifi.");
            } else if (ACTION_SUCCESS.equals(action)) {
                try {
                    // Dispatches on INTENT_METHOD, matching the three names the request methods
                    // send.
                    switch (intent.getStringExtra("INTENT_METHOD")) {
                        case "authIdms":
                            pd.dismiss();
                            jsonArray = new JSONArray(intent.getStringExtra("INTENT_DATA"));
                            String retCode = "";
                            String retMsg = "";
                            String retUser = "";
                            String retService = "";
                            // Only the last row's fields survive the loop; an empty array leaves
                            // retCode "", so neither branch below runs.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                retCode = jsonObject.getString("value");
                                retUser = jsonObject.getString("code");
                                retMsg = jsonObject.getString("def");
                                retService = jsonObject.getString("def2");
                            }

                            // "0" shows the server's message; "1" treats code as the user id and
                            // def as the message, then signs and returns them to the caller.
                            if (retCode.equals("0")) {
                                showDialog(retMsg);
                            } else if (retCode.equals("1")) {
                                etTextView.setText("You're logging in to " + retService + ",\nPlease fill your ExampleCorp Account");
                                returnCaller(retUser, retMsg);
                            }
                            Log.d(LOG_TAG, "Done");
                            break;
                        case "userGetChallenge":
                            pd.dismiss();
                            jsonArray = new JSONArray(intent.getStringExtra("INTENT_DATA"));
                            // As with authIdms, the last row wins and overwrites the stored
                            // challenge.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                AaPassportActivity.this.challenge.setValue(jsonObject.getString("value"));
                                AaPassportActivity.this.challenge.setCode(jsonObject.getString("code"));
                                AaPassportActivity.this.challenge.setDef(jsonObject.getString("def"));
                            }

                            // A value of "0" means no challenge was issued and the flow stops; any
                            // other value goes straight on to the auth request.
                            if (!"0".equals(AaPassportActivity.this.challenge.getValue())) {//success proceed third process
                                performAuth();
                            }
                            break;
                        case "getServiceName":
                            pd.dismiss();
                            jsonArray = new JSONArray(intent.getStringExtra("INTENT_DATA"));
                            String rValue = "";
                            String rDef = "";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                rValue = jsonObject.getString("value");
                                rDef = jsonObject.getString("def");
                            }
                            // An empty array leaves rValue "", so neither branch runs and
                            // etTextView keeps its earlier text.
                            if (rValue.equals("0")) { //cannot get service name
                                showDialog(rDef);
                            } else if (rValue.equals("1")) { //found service name
                                etTextView.setText("You're logging in to " + rDef + ",\nPlease fill your ExampleCorp Account");
                            }
                            Log.d(LOG_TAG, "Done");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "WS result type is not support, Contact Admin.", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Builds userId,app_id,seconds,retMsg joined by commas and hashes it with md5; a receiver
         * can check the hash only by rebuilding the same string from the returned extras.
         */
        private void returnCaller(String userId, String retMsg) {
            //create sign the request param
            String timestamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            String signed_request = userId + "," + AaPassportActivity.this.app_id + "," + timestamp + "," + retMsg;
            signed_request = md5(signed_request);
            //end signed the request

            Intent result = new Intent();
            result.putExtra("user_id", userId);
            result.putExtra("service_id", AaPassportActivity.this.app_id);
            result.putExtra("timestamp", timestamp);
            result.putExtra("signed_request", signed_request);

            // setResult must come before finish so the launching activity gets RESULT_OK with
            // these extras.
            AaPassportActivity.this.setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Holds one reply row's value, code and def as strings; every field starts null until a setter
     * runs.
     */
    private class ResultCompositeType {

        private String value;
        private String code;
        private String def;

        public String getValue() {
            return value;
        }

        public String getCode() {
            return code;
        }

        public String getDef() {
            return def;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDef(String def) {
            this.def = def;
        }
    }
}
