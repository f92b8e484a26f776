/*
 * Wraps Android SharedPreferences as a small key-value store, where every read and write goes to
 * one private preferences file named by SPDB_NAME. Typed get and set overloads handle strings,
 * ints and booleans. The named accessors below them each fix a key and a default. Getters return
 * that default until the key is written, and resetAllSyncTyme writes the same defaults back.
 */
package in.velletec.app.teamaddonsdatabase.sharedprefdb;

import android.content.Context;
import android.content.SharedPreferences;

public class SPDBUtils {


    /**
     * This is public and not final, so reassigning it makes every later read and write use a
     * different preferences file.
     */
    public static String SPDB_NAME = "MClientPro";

    public static String getSharedPref(Context mContext, String prefId, String defaultVal)
    {
        // Reading a key stored with another type throws ClassCastException, so each key must keep
        // one type across these overloads.
        return mContext.getSharedPreferences(SPDB_NAME, Context.MODE_PRIVATE).getString(prefId, defaultVal);
    }

    public static int getSharedPref(Context mContext, String prefId, int defaultVal)
    {
        return mContext.getSharedPreferences(SPDB_NAME, Context.MODE_PRIVATE).getInt(prefId, defaultVal);
    }

    public static boolean getSharedPref(Context mContext, String prefId, boolean defaultVal)
    {
        return mContext.getSharedPreferences(SPDB_NAME, Context.MODE_PRIVATE).getBoolean(prefId, defaultVal);
    }




    public static void setSharedPref(Context mContext, String prefId, String prefIdVal)
    {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(SPDB_NAME, Context.MODE_PRIVATE).edit();
        edit.putString(prefId, prefIdVal);
        // commit() writes to storage synchronously and blocks the calling thread until the write
        // finishes.
        edit.commit();
    }
    public static void setSharedPref(Context mContext, String prefId, int prefIdVal)
    {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(SPDB_NAME, Context.MODE_PRIVATE).edit();
        edit.putInt(prefId, prefIdVal);
        edit.commit();
    }
    public static void setSharedPref(Context mContext, String prefId, boolean prefIdVal)
    {
        SharedPreferences.Editor edit = mContext.getSharedPreferences(SPDB_NAME, Context.MODE_PRIVATE).edit();
        edit.putBoolean(prefId, prefIdVal);
        edit.commit();
    }

    public static void setDBAccess(Context mContext, String mDbaccess){
        setSharedPref(mContext,"DBACCESS",mDbaccess);
    }

    public static String getDBAccess(Context mContext){
        // Returns "NOTSET", not null, until setDBAccess stores a value.
        return getSharedPref(mContext,"DBACCESS","NOTSET");
    }

    public static void setLastItemSyncTime(Context mContext, String sTyme){
        setSharedPref(mContext,"ITEMLASTSYNCTIME",sTyme);
    }

    public static String getLastItemSyncTime(Context mContext){
       // Before any item sync time is saved, this returns the same fixed timestamp that
       // resetAllSyncTyme writes, so a never-synced install and a reset one read alike.
       return getSharedPref(mContext,"ITEMLASTSYNCTIME","2020-01-01 00:00:00.000");
     }

    public static void setLastOtherSyncTime(Context mContext, String sTyme){
        setSharedPref(mContext,"OTHERMASTERLASTSYNCTIME",sTyme);
    }

    public static String getLastOtherSyncTime(Context mContext){
        return getSharedPref(mContext,"OTHERMASTERLASTSYNCTIME","2020-01-01 00:00:00.000");
    }

    public static void setLastOutstandingSyncTime(Context mContext, String sTyme){
        setSharedPref(mContext,"OUTSTANDINGLASTSYNCTIME",sTyme);
    }

    public static String getLastOutStandingSyncTime(Context mContext){
        return getSharedPref(mContext,"OUTSTANDINGLASTSYNCTIME","2020-01-01 00:00:00.000");
    }
    /**
     * Writes each key's getter default back rather than removing the key. ITEMLISTING stays a
     * boolean and LASTSALESORDER stays a string, matching the types their getters read.
     */
    public static void resetAllSyncTyme(Context mContext){
        setSharedPref(mContext,"ITEMLASTSYNCTIME","2020-01-01 00:00:00.000");
        setSharedPref(mContext,"OTHERMASTERLASTSYNCTIME","2020-01-01 00:00:00.000");
        setSharedPref(mContext,"OUTSTANDINGLASTSYNCTIME","2020-01-01 00:00:00.000");
        setSharedPref(mContext,"LASTSALESORDER","0");
        setSharedPref(mContext,"ITEMLISTING",false);
    }

    public static void setFirebaseToken(Context mContext, String mToken){setSharedPref(mContext,"FIREBASETOKEN",mToken);}

    public static String getFirebaseToken(Context mContext){return getSharedPref(mContext,"FIREBASETOKEN","NOTSET");}

    public static void setItemListModeIsGrid(Context context, boolean mValue) { setSharedPref(context,"ITEMLISTING",mValue); }

    public static boolean getItemListModeIsGrid(Context context) { return  getSharedPref(context,"ITEMLISTING",false); }

    public static void setlastSalesOrder(Context context, String mValue) { setSharedPref(context,"LASTSALESORDER",mValue); }

    /**
     * Stored as a string, so the default is the text "0". Writing this key through the int
     * overload would make this read throw.
     */
    public static String getlastSalesOrder(Context context) { return  getSharedPref(context,"LASTSALESORDER","0"); }



}
