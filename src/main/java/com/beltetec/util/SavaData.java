/*
 * Keeps one user's login and app settings in a single private SharedPreferences file named by
 * NAME. Each value has its own save, get and clear method under a fixed key. Every save and clear
 * builds an editor and calls commit(), which writes to disk before it returns. The defaults
 * differ: a missing username or busproid reads as an empty string, the other strings as null, and
 * the number and flag getters each have their own fallback. Each key must keep one type, since
 * SharedPreferences throws ClassCastException when a value is read with a different typed getter.
 */
package com.beltetec.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SavaData {
    /**
     * Every method opens the file by this name, so renaming it leaves values saved under the old
     * name unreadable.
     */
    private static String NAME = "SavaData";
    public static void savaUsername(Context context, String username){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString("username", username);
        // commit() runs on the calling thread and its boolean result is not checked, so callers
        // get no signal if the write fails.
        editor.commit();
    }
    public static String getUsername(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // An empty string, not null, means no username is stored, so callers can test isEmpty()
        // without a null check.
        String result = sf.getString("username", "");
        return result;
    }
    public static void clearUsername(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("username");
        editor.commit();
    }
    public static void savaId(Context context, String id){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString("id", id);
        editor.commit();
    }
    public static String getId(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns null until savaId runs and again after clearId, so callers must check for null
        // before using the id.
        String result = sf.getString("id", null);
        return result;
    }
    public static void clearId(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("id");
        editor.commit();
    }
    public static void savaRealname(Context context, String realname){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString("realname", realname);
        editor.commit();
    }
    public static String getRealname(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String result = sf.getString("realname", null);
        return result;
    }
    public static void clearRealname(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("realname");
        editor.commit();
    }
    public static void savaHousename(Context context, String realname){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // The value goes under the "housename" key, whatever the parameter is called, and
        // getHousename reads it back from there.
        editor.putString("housename", realname);
        editor.commit();
    }
    public static String getHousename(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String result = sf.getString("housename", null);
        return result;
    }
    public static void clearHousename(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("housename");
        editor.commit();
    }
    public static void savaBusProId(Context context, String id){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString("busproid", id);
        editor.commit();
    }
    public static String getBusProId(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Like the username, a missing value reads as "" rather than null.
        String result = sf.getString("busproid", "");
        return result;
    }
    public static void clearBusProId(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("busproid");
        editor.commit();
    }
    public static void savaAvatar(Context context, String url){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putString("avatar", url);
        editor.commit();
    }
    public static String getAvatar(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String result = sf.getString("avatar", null);
        return result;
    }
    public static void clearAvatar(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("avatar");
        editor.commit();
    }
    public static void savaNick(Context context, String NickName){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // Keys are case-sensitive: "NickName" here is not the same key as "nickname" or
        // "nickName".
        editor.putString("NickName", NickName);
        editor.commit();
    }
    public static String getNick(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String result = sf.getString("NickName", null);
        return result;
    }
    public static void clearNick(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("NickName");
        editor.commit();
    }
    public static void savaFirst(Context context, String First){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // This is a string stored under "First"; the boolean flag under "FirstRecord" is a
        // separate key with its own methods.
        editor.putString("First", First);
        editor.commit();
    }
    public static String getFirst(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        String result = sf.getString("First", null);
        return result;
    }
    public static void clearFirst(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("First");
        editor.commit();
    }
    public static void savaHeight(Context context, int height){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("Height", height);
        editor.commit();
    }
    public static int getHeight(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns 787 whenever no height has been saved, including right after clearHeight.
        int result = sf.getInt("Height", 787);
        return result;
    }
    public static void clearHeight(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("Height");
        editor.commit();
    }
    public static void savaFirstRecord(Context context, Boolean First){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // putBoolean takes a primitive, so passing a null Boolean throws NullPointerException when
        // it is unboxed.
        editor.putBoolean("FirstRecord", First);
        editor.commit();
    }
    public static Boolean getFirstRecord(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads true until false is saved; clearFirstRecord brings the flag back to true on the
        // next read.
        Boolean result = sf.getBoolean("FirstRecord", true);
        return result;
    }
    public static void clearFirstRecord(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("FirstRecord");
        editor.commit();
    }
    public static void savaDBVersion(Context context, int dbVersion){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("dbVersion", dbVersion);
        editor.commit();
    }

    public static int getDBVersion(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns 1 when no version has been saved.
        int result = sf.getInt("dbVersion", 1);
        return result;
    }

    public static void clearDBVersion(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("dbVersion");
        editor.commit();
    }
    public static void savaChatTime(Context context, long chatTime){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putLong("chatTime", chatTime);
        editor.commit();
    }

    public static long getChatTime(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // The fallback is taken at the time of the call: after clearChatTime, two reads made 50 ms
        // apart return values 50 ms apart, not one fixed number.
        long result = sf.getLong("chatTime", System.currentTimeMillis());
        return result;
    }

    public static void clearChatTime(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("chatTime");
        editor.commit();
    }

    public static void savaLabelSize(Context context, int labelSize){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.putInt("labelSize", labelSize);
        editor.commit();
    }

    public static int getLabelSize(Context context){
        SharedPreferences sf = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Returns 1 when no size has been saved, including after clearLabelSize.
        int result = sf.getInt("labelSize", 1);
        return result;
    }

    public static void clearLabelSize(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        editor.remove("labelSize");
        editor.commit();
    }
}
