/*
 * Lazily creates one shared instance over the private "ralroren" SharedPreferences, which stores
 * plain strings and Gson-serialised objects. Object values are written as JSON strings and parsed
 * back with the given class.
 */
package com.ralroren.ralroren.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.google.gson.Gson;

/**
 * Process-wide wrapper around the "ralroren" private SharedPreferences.
 */
public class FileStorage {
    private static FileStorage fs;
    private SharedPreferences sp;
    private Context mContext;

    private FileStorage(Context context){
        this.mContext = context;
        sp = mContext.getSharedPreferences("ralroren", Context.MODE_PRIVATE);
    }

    public SharedPreferences getSharedPreferences(){
        return sp;
    }

    public void saveValue(String key , String value){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so the value is persisted when saveValue
        // ends.
        editor.commit();
    }

    public String getValue(String key){
        // Absent keys read as "", never null.
        return sp.getString(key, "");
    }

    public void saveObjectValue(String key, Object o) {
        Gson gson = new Gson();
        saveValue(key,gson.toJson(o));
    }

    public <T> T getObjectValue(String key,Class<T> clazz){
        Gson gson = new Gson();
        // Gson returns null when it is given the "" that getValue returns for an absent key, so
        // callers must check for null.
        return gson.fromJson(getValue(key),clazz);
    }

    public static FileStorage getInstance(){
        // Built on first use from the application instance, which must already exist by then.
        if(fs == null){
            fs = new FileStorage(RalroRenApplication.getInstance());
        }
        return fs;
    }

}
