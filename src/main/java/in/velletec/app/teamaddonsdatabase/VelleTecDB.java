/*
 * Opens the app's SQLite database through SQLiteOpenHelper. The helper calls onCreate to build all
 * eighteen tables on a fresh install, and calls onUpgrade when the stored schema version is below
 * DB_VERSION. Table definitions come from the TATableContacts constants; this class only decides
 * when each statement runs.
 */
package in.velletec.app.teamaddonsdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.velletec.app.teamaddonsdatabase.tablemodels.TATableContacts;

public class VelleTecDB extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with their
     * old number, so each bump needs a matching step there.
     */
    public static int DB_VERSION = 10;
    public static String DB_NAME = "MCLIENTPRODB";


    public VelleTecDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Delegates unchanged to SQLiteOpenHelper, which opens or creates the file and runs onCreate
     * or onUpgrade first when needed.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * Runs only when no database file exists yet, so fresh installs never go through
     * UPDATE_TABLE_10 and take CustomerDetails exactly as its CREATE_TABLE defines it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("#### :create DB");
        db.execSQL(TATableContacts.CustomerDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.CustomerBankDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.PartyMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.StateMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.CountryListMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.ItemMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.GroupMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.CategoryMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.UnitMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.OrderMaster.CREATE_TABLE);
        db.execSQL(TATableContacts.OrderDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.OrderLedgerDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.CartDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.ItemPrice.CREATE_TABLE);
        db.execSQL(TATableContacts.OutstandingDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.DeliveryAddress.CREATE_TABLE);
        db.execSQL(TATableContacts.MasterMessageDetails.CREATE_TABLE);
        db.execSQL(TATableContacts.OrderStartNo.CREATE_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 10 adds a column to CustomerDetails; every install from before 10 takes it.
        if (oldVersion < 10 && newVersion >= 10) {
            db.execSQL(TATableContacts.CustomerDetails.UPDATE_TABLE_10);
        }

    }
}
