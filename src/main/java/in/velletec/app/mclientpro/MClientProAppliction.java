/*
 * Sets up process-wide state when the app starts, all in static fields: one context, a writable
 * and a readable handle on the local database, a REST adapter, and the decimal count read from
 * that database. Every static method here reads mContext, so each works only after onCreate has
 * run.
 */
package in.velletec.app.mclientpro;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

import java.text.DecimalFormat;

import in.velletec.app.mclientpro.network.MClientProRestAdapter;
import in.velletec.app.mclientpro.push.PushTokenService;
import in.velletec.app.teamaddonsdatabase.VelleTecDB;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;
import in.velletec.app.teamaddonsdatabase.sharedprefdb.SPDBUtils;

public class MClientProAppliction extends Application {

    public static Context mContext;
    public static SQLiteDatabase dbr, dbw;// Database Objects
    public static MClientProRestAdapter mRESTAdapter;
    public static int noDecimal;
    /**
     * Formats with at most two decimals and drops trailing zeros, e.g. 2.5 prints "2.5" and 3.456
     * prints "3.46".
     */
    public static DecimalFormat format = new DecimalFormat("0.##");

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        VelleTecDB velleTecDB = new VelleTecDB(mContext);
        dbw = velleTecDB.getWritableDatabase();
        dbr = velleTecDB.getReadableDatabase();
        mRESTAdapter = new MClientProRestAdapter();
        // Must come after the handles are opened, since it reads the count through dbr.
        setNoOfDeicmal();
    }

    public static void setNoOfDeicmal() {
        noDecimal = DBUtils.getNoOfDecimals(dbr);
    }

    private static PackageInfo getPackageInfo() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure an empty PackageInfo is returned, so callers get a null version name and
            // a version code of 0 rather than an exception.
            return new PackageInfo();
        }
    }

    public static String getApplicationVersion() {
        return getPackageInfo().versionName;
    }

    public static long getApplicationVersionCode() {
        return getPackageInfo().getLongVersionCode();
    }

    //get a push token and keep it for the next login
    public static void getFirebaseInstance() {
        SPDBUtils.setFirebaseToken(mContext, PushTokenService.getToken(mContext));
    }
}
