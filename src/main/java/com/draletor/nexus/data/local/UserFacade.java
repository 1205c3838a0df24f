/*
 * Keeps the session in a PreferencesHelper under fixed string keys: the access token with the time
 * it was stored, plus the account name and encrypted password. The user counts as logged in only
 * while a non-empty token is stored, and logout clears the whole helper, not just these keys.
 */
package com.draletor.nexus.data.local;

import android.support.annotation.NonNull;

public class UserFacade {

    private final PreferencesHelper mPref;

    public UserFacade(@NonNull PreferencesHelper pref) {
        mPref = pref;
    }

    /* pref keys*/
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_BIRTH = "token_birth";
    private static final String KEY_ACCOUNT_NAME = "account_name";
    private static final String KEY_ENCRYPTED_PASSWORD = "encrypted_password";

    public boolean isLoggedIn(){
        return mPref.getString(KEY_TOKEN) != null && !mPref.getString(KEY_TOKEN).equals("");
    }

    public boolean logout(){
        mPref.clear();
        return true;
    }

    /**
     * Stamps the birth time before writing the token, but only the result of the token write is
     * returned.
     */
    public boolean storageToken(String token) {
        storageTokenBirth(System.currentTimeMillis());
        return mPref.setString(KEY_TOKEN,token);
    }

    public String getToken() {
        return mPref.getString(KEY_TOKEN);
    }

    public boolean storageTokenBirth(long birth) {
        return mPref.setString(KEY_TOKEN_BIRTH, String.valueOf(birth));
    }

    /**
     * Defaults to "0", so a birth that was never stored reads as 0; a stored value that is not a
     * decimal long makes parseLong throw NumberFormatException.
     */
    public long getTokenBirth() {
        return Long.parseLong(mPref.getString(KEY_TOKEN_BIRTH,"0"));
    }

    public boolean setAccountName(String accountName) {
        return mPref.setString(KEY_ACCOUNT_NAME,accountName);
    }

    public boolean setEncryptedPassword(String encryptedPassword) {
        return mPref.setString(KEY_ENCRYPTED_PASSWORD,encryptedPassword);
    }

    public String getAccountName() {
        return mPref.getString(KEY_ACCOUNT_NAME);
    }

    public String getEncryptedPassword() {
        return mPref.getString(KEY_ENCRYPTED_PASSWORD);
    }
}
