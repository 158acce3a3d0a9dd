/*
 * Stores one account's key pair and a separate invite public key as strings in a private
 * SharedPreferences file. Reads go through prefs, while every save and clear writes through the
 * one editor created in the constructor. Getters return null when a key was never saved or has
 * been cleared.
 */
package com.chat.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountManager {

    private static final String PREFS_NAME = "account_prefs";
    private static final String KEY_PUB_KEY = "PUB_KEY";
    private static final String KEY_PRI_KEY = "PRI_KEY";
    private static final String INVITE_KEY_PUB_KEY = "INVITE_PUB_KEY";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public AccountManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This single editor is shared by all writers, and each write ends with apply(), which
        // saves to disk asynchronously.
        editor = prefs.edit();
    }

    /**
     * Parameter order is private key first, then public key.
     */
    public void saveAccount(String priKey, String pubKey) {
        editor.putString(KEY_PUB_KEY, pubKey);
        editor.putString(KEY_PRI_KEY, priKey);
        editor.apply();
    }

    public String getPubKey() {
        return prefs.getString(KEY_PUB_KEY, null);
    }

    public String getInvitePubKey() {
        return prefs.getString(INVITE_KEY_PUB_KEY, null);
    }

    public void saveInvitePubKey(String key){
        editor.putString(INVITE_KEY_PUB_KEY, key);
        editor.apply();
    }
    
    public String getPriKey() {
        return prefs.getString(KEY_PRI_KEY, null);
    }

    /**
     * Removes all three keys in one apply, so the invite key is cleared along with the pair.
     */
    public void clearAccount() {
        editor.remove(KEY_PUB_KEY);
        editor.remove(KEY_PRI_KEY);
        editor.remove(INVITE_KEY_PUB_KEY);
        editor.apply();
    }
}
