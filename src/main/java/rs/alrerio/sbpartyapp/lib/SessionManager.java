/*
 * Keeps the signed-in user's credentials, server token and Facebook identifiers, plus a few app
 * flags, in one private SharedPreferences file. Each instance opens the file once in its
 * constructor and reuses a single editor, committing after every change. Login state is read back
 * through isLoggedIn and vratiPodatkePrijavljenog. The logout-style methods remove the same stored
 * login keys and differ in whether they also close the active Facebook session and open
 * LoginActivity.
 */
package rs.alrerio.sbpartyapp.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.Session;

import rs.alrerio.sbpartyapp.LoginActivity;
import rs.alrerio.sbpartyapp.domen.Korisnik;

public class SessionManager {
    
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASS     = "password";
    public static final String KEY_TOKEN    = "token";
    public static final String KEY_FBUSERID = "fbUserId";
    public static final String KEY_FBACTOKEN= "accessToken";
    
    Context context; 
    SharedPreferences pref;
     
    /**
     * One editor is created in the constructor and shared by every writing method; each method
     * ends with commit, which writes synchronously and returns only after the file is updated.
     */
    SharedPreferences.Editor editor;

    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "KorisnickiPodaci";

    private static final String IS_LOGIN = "IsLoggedIn";
    
    private static final String FIRST_OPEN = "firstOpen";
    
    private static final String PROPERTY_APP_VERSION = "appVersion";
    
    public SessionManager(Context context) {
        this.context = context;
        pref = this.context.getSharedPreferences(PREF_NAME, this.PRIVATE_MODE);
        editor = pref.edit();
    }
    
    public boolean isFirstOpening() {
        // Defaults to true, so a fresh install reports a first opening until setFirstOpeningFalse
        // has been called.
        return pref.getBoolean(FIRST_OPEN, true);
    }
    
    public void setFirstOpeningFalse() {
        editor.putBoolean(FIRST_OPEN, false);
        editor.commit();
    }
    
    public void createLoginSession(String username, String pass, String token,
            String fbUserId, String fbAcToken) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_PASS, pass);
        editor.putString(KEY_TOKEN, token);
        editor.putString(KEY_FBUSERID, fbUserId);
        editor.putString(KEY_FBACTOKEN, fbAcToken);
        editor.commit();
    }
    
    public void updateToken(String token) {
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }
    
    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }
    
    public void checkLogin() {
        if (!this.isLoggedIn()) {
            Intent i = new Intent(context, LoginActivity.class);
            
            // CLEAR_TOP drops any activities above an existing LoginActivity in the task, and
            // NEW_TASK lets the start succeed from a Context that is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             
            context.startActivity(i);
        }
    }
    
    public Korisnik vratiPodatkePrijavljenog() {
        Korisnik k = new Korisnik();
        // Email, password and token default to null when absent, while the Facebook fields default
        // to an empty string.
        k.setEmail(pref.getString(KEY_USERNAME, null));
        k.setSifra(pref.getString(KEY_PASS, null));
        k.setToken(pref.getString(KEY_TOKEN, null));
        k.setFbUserId(pref.getString(KEY_FBUSERID, ""));
        k.setFbAcToken(pref.getString(KEY_FBACTOKEN, ""));
        return k;
    }
    
    public void odjaviKorisnika() {
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PASS);
        editor.remove(KEY_TOKEN);
        editor.remove(IS_LOGIN);
        editor.remove(KEY_FBUSERID);
        editor.remove(KEY_FBACTOKEN);
        editor.commit();
        
        // The Facebook session is closed only after the stored keys are committed, and only when
        // one exists and is still open.
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
         
        // After logout redirect user to Login Activity
        Intent i = new Intent(context, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    /**
     * Removes the same keys as odjaviKorisnika but leaves the Facebook session open and starts no
     * activity.
     */
    public void resetujToken() {
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PASS);
        editor.remove(KEY_TOKEN);
        editor.remove(IS_LOGIN);
        editor.remove(KEY_FBUSERID);
        editor.remove(KEY_FBACTOKEN);
        editor.commit();
    }
    
    public void saveAppVersion(int appVersion) {
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    public int getAppVersion() {
        // Returns Integer.MIN_VALUE when saveAppVersion has never stored a value, so callers can
        // tell a missing version from a saved one.
        return pref.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }
    
    /**
     * Clears the same login keys as odjaviKorisnika and closes the Facebook session, but does not
     * open LoginActivity.
     */
    public void clearStoredData() {
        editor.putBoolean(IS_LOGIN, false);
        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PASS);
        editor.remove(KEY_TOKEN);
        editor.remove(IS_LOGIN);
        editor.remove(KEY_FBUSERID);
        editor.remove(KEY_FBACTOKEN);
        editor.commit();
        
        Session session = Session.getActiveSession();
        if (session != null && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
}
