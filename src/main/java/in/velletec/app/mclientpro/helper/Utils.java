/*
 * Static helpers shared by screens: a network check, rounding, toasts shown on the application
 * context, a tablet test, and the company logo file in internal storage, which can be read into an
 * ImageView or written from a download. There is also an update dialog and a copy of the database
 * to external app storage. Both file writers share copy and return false instead of throwing on
 * I/O errors.
 */
package in.velletec.app.mclientpro.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import in.velletec.app.mclientpro.MClientProAppliction;
import in.velletec.app.teamaddonsdatabase.VelleTecDB;
import in.velletec.app.teamaddonsdatabase.helper.DBUtils;

import okhttp3.ResponseBody;

public class Utils {

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(MClientProAppliction.mContext);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static double round(double value, int places) {
        // Scales up, rounds half up to a whole number and scales back: round(3.14159, 2) gives
        // 314.159, then 314, then 3.14.
        return Math.round(value * Math.pow(10, places)) / Math.pow(10, places);
    }

    public static void showToast(String message, int duration) {
        // Uses the application context, so it can be called from callbacks after an activity has
        // closed.
        Toast.makeText(MClientProAppliction.mContext, message, duration).show();
    }

    public static void showNoNetWORKToast() {
        showToast("No network connection", Toast.LENGTH_LONG);
    }

    public static boolean isTablet(Context context) {
        // Screen size classes are ordered, so large and xlarge screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    //the company logo, kept in the app's files under the name CustomerDetails.logo holds
    private static File getLogoFile(SQLiteDatabase db) {
        String name = DBUtils.getCustlogoFileName(db);
        // A null or blank name yields null, and both callers then skip the file.
        if (name == null || name.trim().length() == 0) {
            return null;
        }
        return new File(MClientProAppliction.mContext.getFilesDir(), name);
    }

    public static void loadIconBitmap(ImageView imageView, SQLiteDatabase db) {
        File logo = getLogoFile(db);
        // With no logo file, the view keeps whatever image it already had.
        if (logo != null && logo.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(logo.getAbsolutePath()));
        }
    }

    public static boolean writeResponseBodyToDisk(ResponseBody body, SQLiteDatabase db) {
        File logo = getLogoFile(db);
        if (body == null || logo == null) {
            return false;
        }
        // Try-with-resources closes both streams; an existing logo file is overwritten.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(logo)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static AlertDialog updateNeeded(Activity activity) {
        // The dialog is built but not shown, so the caller must show it. OK has a null listener
        // and just closes the dialog, while back cannot close it.
        return new AlertDialog.Builder(activity)
                .setTitle("Update needed")
                .setMessage("A new version of the application is available, please update to continue")
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .create();
    }

    //copies the app's database out, beside the app's external files
    public static boolean exportDatabse(Context context) {
        File db = context.getDatabasePath(VelleTecDB.DB_NAME);
        File dir = context.getExternalFilesDir(null);
        // Returns false when the database has not been created yet or external storage is
        // unavailable.
        if (!db.exists() || dir == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(db); OutputStream out = new FileOutputStream(new File(dir, VelleTecDB.DB_NAME + ".db"))) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        // Writes only the bytes read, so the last partial chunk is copied exactly; the streams are
        // left for the caller to close.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
