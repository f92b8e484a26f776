/*
 * Static helpers that read and clear the app's local SQLite tables, each using an open database
 * passed in by the caller. Most getters query a single column, read only the first row of
 * CustomerDetails or PartyMaster, and return a fixed default when the table is empty, so they
 * treat those tables as holding one customer and one logged-in party. The tax checks join both
 * tables in raw SQL keyed on the masterId from getloguserId. The methods that return a Cursor
 * leave closing it to the caller.
 */
package in.velletec.app.teamaddonsdatabase.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

    /**
     * Empties every listed table but keeps its schema, since delete with a null where clause
     * removes all rows. Compared with clearLoginDatas, it also wipes the customer, bank, country
     * and state data and the receipt, payment, sales-return and bank-ledger tables.
     */
    public static void clearAllDatas(SQLiteDatabase db) {
        db.delete("CustomerDetails", null, null);
        db.delete("CustomerBankDetails", null, null);
        db.delete("PartyMaster", null, null);
        db.delete("ItemMaster", null, null);
        db.delete("ItemPrice", null, null);
        db.delete("DeliveryAddress", null, null);
        db.delete("OrderMaster", null, null);
        db.delete("OrderDetails", null, null);
        db.delete("OrderLedgerDetails", null, null);
        db.delete("ReceiptMaster", null, null);
        db.delete("PaymentMaster", null, null);
        db.delete("SalesReturnMaster", null, null);
        db.delete("SalesReturnDetails", null, null);
        db.delete("SalesReturnLedgerDetails", null, null);
        db.delete("BankLedgerMaster", null, null);
        db.delete("GroupMaster", null, null);
        db.delete("CategoryMaster", null, null);
        db.delete("UnitMaster", null, null);
        db.delete("CountryListMaster", null, null);
        db.delete("StateMaster", null, null);
        db.delete("CartDetails", null, null);
        db.delete("OutStandingDetails", null, null);
        db.delete("Master_MessageDetails", null, null);
        db.delete("OrderStartNo", null, null);
    }

    /**
     * Removes party, item, order, cart and message data while keeping CustomerDetails,
     * CustomerBankDetails, CountryListMaster and StateMaster, so the customer record and the
     * location lists remain.
     */
    public static void clearLoginDatas(SQLiteDatabase db) {

        db.delete("PartyMaster", null, null);
        db.delete("ItemMaster", null, null);
        db.delete("ItemPrice", null, null);
        db.delete("DeliveryAddress", null, null);
        db.delete("OrderMaster", null, null);
        db.delete("OrderDetails", null, null);
        db.delete("OrderLedgerDetails", null, null);

        db.delete("GroupMaster", null, null);
        db.delete("CategoryMaster", null, null);
        db.delete("UnitMaster", null, null);

        db.delete("CartDetails", null, null);
        db.delete("OutStandingDetails", null, null);
        db.delete("Master_MessageDetails", null, null);
        db.delete("OrderStartNo", null, null);


    }


    /**
     * Reads customerId from the first CustomerDetails row; an empty table or an id of 0 or less
     * both count as no activation.
     */
    public static boolean hasAcivationDetais(SQLiteDatabase db) {
        Cursor cs = db.query(false, "CustomerDetails", new String[]{"customerId"}, null, null, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            int custId = cs.getInt(0);
            cs.close();
            return custId > 0;
        } else {
            cs.close();
            return false;
        }

    }

    /**
     * Returns an open cursor over every bank row; the caller checks getCount and must close it.
     */
    public static Cursor hasBankDetails(SQLiteDatabase db) {
        return db.query(false, "CustomerBankDetails", null, null, null, null, null, null, null);
    }

    /**
     * Returns full PartyMaster rows in table column order; the contact, password and user-name
     * getters at the end read this cursor by column position.
     */
    public static Cursor hasLoginDetails(SQLiteDatabase db) {
        return db.query(false, "PartyMaster", null, null, null, null, null, null, null);

    }

    /**
     * Takes the OrderNo of the first OrderStartNo row, or 0 when the table is empty.
     */
    public static int getMaxSONo(SQLiteDatabase db) {
        int max = 0;
        Cursor cs = db.query(false, "OrderStartNo", new String[]{"OrderNo"}, null, null, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            max = cs.getInt(0);
            cs.close();
        }
        return max;
    }

    /**
     * Returns null rather than an empty string when no party is stored, unlike the CustomerDetails
     * getters further down.
     */
    public static String getloguserName(SQLiteDatabase db) {
        Cursor cs = db.query(false, "PartyMaster",
                new String[]{"partyName"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            String name = cs
                    .getString(0);
            cs.close();

            return name;
        } else {
            cs.close();
            return null;
        }
    }

    /**
     * Same pattern as getloguserName but for Address1, with null when no party row exists.
     */
    public static String getloguserAddress1(SQLiteDatabase db) {
        Cursor cs = db.query(false, "PartyMaster",
                new String[]{"Address1"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            String address1 = cs
                    .getString(0);
            cs.close();

            return address1;
        } else {
            cs.close();
            return null;
        }
    }

    /**
     * Falls back to "Exclusive" when no party row exists; getPriceListId below falls back to 0 in
     * the same case.
     */
    public static String getPriceListType(SQLiteDatabase db) {
        Cursor cs = db.query(false, "PartyMaster",
                new String[]{"priceListType"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            String priceListType = cs
                    .getString(0);
            cs.close();

            return priceListType;
        } else {
            cs.close();
            return "Exclusive";
        }
    }

    public static int getPriceListId(SQLiteDatabase db) {
        Cursor cs = db.query(false, "PartyMaster",
                new String[]{"priceListId"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            int id = cs
                    .getInt(0);
            cs.close();

            return id;
        } else {
            cs.close();
            return 0;
        }
    }

    /**
     * The masterId read here is appended as text to the WHERE clause of isInSameCountry, isIGST
     * and isKFCApplicableParty.
     */
    public static String getloguserId(SQLiteDatabase db) {
        Cursor cs = db.query(false, "PartyMaster",
                new String[]{"masterId"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            String id = cs
                    .getString(0);
            cs.close();

            return id;
        } else {
            cs.close();
            return null;
        }
    }

    // A null column selects every column of CustomerDetails
    public static Cursor getCustomerDetails(SQLiteDatabase db, String selectItem) {
        return db.query(false, "CustomerDetails",
                selectItem != null ? new String[]{selectItem} : null, null, null,
                null, null, null, null);
    }


    public static Cursor getAllCustomerDetails(SQLiteDatabase db) {
        return getCustomerDetails(db, null);
    }


    /**
     * Returns "NIL" when CustomerDetails is empty, otherwise the taxType text of the first row.
     */
    public static String getGSTVAT(SQLiteDatabase db) {
        String ret = "NIL";
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"taxType"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getString(0);
            cs.close();
        }
        return ret;
    }


    /**
     * Reads customerId as text here, while hasAcivationDetais reads the same column as an int;
     * returns an empty string when there is no row.
     */
    public static String getCustId(SQLiteDatabase db) {
        String ret = "";
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"customerId"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getString(0);
            cs.close();
        }
        return ret;
    }


    /**
     * Returns the logo file name text from the first customer row, or an empty string when there
     * is none.
     */
    public static String getCustlogoFileName(SQLiteDatabase db) {
        String ret = "";
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"logo"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getString(0);
            cs.close();
        }
        return ret;
    }


    /**
     * Country and state come back as numeric ids, 0 when there is no row; getCountryById and
     * getStateById turn them into names.
     */
    public static int getCustCountry(SQLiteDatabase db) {
        int ret = 0;
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"country"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getInt(0);
            cs.close();
        }
        return ret;
    }

    public static int getCustState(SQLiteDatabase db) {
        int ret = 0;
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"state"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getInt(0);
            cs.close();
        }
        return ret;
    }

    public static String getCustName(SQLiteDatabase db) {
        String ret = "";
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"customerName"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getString(0);
            cs.close();
        }
        return ret;
    }

    /**
     * The join keeps a pair only when both countries are set and differ, so a missing country
     * counts as the same country. Example: customer country 1 and party country 2 produce a row,
     * and the result is false.
     */
    public static boolean isInSameCountry(SQLiteDatabase db) {
        boolean sameCountry = true;
        Cursor cs = db.rawQuery("select 1 from CustomerDetails cd,PartyMaster pm " +
                "WHERE not cd.country is Null AND not pm.country is Null AND  (not cd.country=pm.country) " +
                "and pm.masterId=" + getloguserId(db), null);
        if (cs != null && cs.getCount() > 0) {
            sameCountry = false;
            cs.close();
        } else {
            cs.close();
        }
        return sameCountry;
    }


    /**
     * True only when both states are set, the countries match and the states differ. Example:
     * customer state 32 and party state 29, with country 1 on both, produce a row, so the result
     * is true.
     */
    public static boolean isIGST(SQLiteDatabase db) {
        boolean isExists = false;
        Cursor cs = db.rawQuery("select 1 from CustomerDetails cd,PartyMaster pm " +
                "WHERE not cd.state is Null AND not pm.state is Null AND  (not cd.state=pm.state and cd.country=pm.country) " +
                "and pm.masterId=" + getloguserId(db), null);
        if (cs != null && cs.getCount() > 0) {
            isExists = true;
            cs.close();
        } else {
            cs.close();
        }
        return isExists;
    }

    /**
     * SQL evaluates AND before OR, so a row matches in two cases. In the first, both states are
     * set, state and country are equal, and the party taxtype is Regular. In the second, state or
     * country differs and pm.masterId equals the logged-in id. Any matching row makes this false.
     */
    public static boolean isKFCApplicableParty(SQLiteDatabase db) {
        boolean kfcApplicable = true;

        Cursor cs = db.rawQuery("select 1 from CustomerDetails cd,PartyMaster pm " +
                "WHERE not cd.state is Null AND not pm.state is Null AND (cd.state=pm.state and cd.country=pm.country)" +
                " AND pm.taxtype='Regular' OR (not cd.state=pm.state OR not cd.country=pm.country)   and pm.masterId=" + getloguserId(db), null);
        if (cs != null && cs.getCount() > 0) {
            kfcApplicable = false;
            cs.close();
        }
        return kfcApplicable;
    }


    /**
     * Returns taxStatus as text, empty when there is no row; istaxEnabled reads the same column as
     * a number.
     */
    public static String getTaxtStatus(SQLiteDatabase db) {
        String ret = "";
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"taxStatus"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getString(0);
            cs.close();
        }
        return ret;
    }

    // Expired once at least one whole day has passed since expireDate
    public static boolean isExpired(SQLiteDatabase db) {
        // Starts at one day, so an empty CustomerDetails leaves Time at 1 and counts as expired.
        int timeLeft = 60 * 60 * 24;
        boolean isExpired = false;
        // The query gives the seconds from expireDate to today, with both cut to whole days by
        // date(). Example: an expireDate three days ago gives 259200, and 259200 / 86400 = 3, so
        // expired. An expireDate of today gives 0 and a future date gives a negative value, and
        // neither counts as expired.
        Cursor cs = db.rawQuery("SELECT strftime('%s',date('now')) - strftime('%s',date(" + "expireDate" + ")) FROM " + "CustomerDetails", null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            timeLeft = cs.getInt(0);
        }
        cs.close();
        int Time = timeLeft / (60 * 60 * 24);

        if (Time > 0) {
            isExpired = true;
        }
        return isExpired;
    }

    /**
     * Returns NoDp as a count of decimal places, 0 when CustomerDetails is empty.
     */
    public static int getNoOfDecimals(SQLiteDatabase db) {
        int ret = 0;
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"NoDp"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getInt(0);
            cs.close();
        }
        return ret;
    }

    /**
     * Enabled only when taxStatus equals 1; an empty table gives false.
     */
    public static boolean istaxEnabled(SQLiteDatabase db) {
        int ret = 0;
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"taxStatus"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getInt(0);
            cs.close();
        }
        return ret == 1;
    }

    /**
     * Reads the customer-level kfcApplicable flag, with 1 meaning true, unlike
     * isKFCApplicableParty, which compares the customer with the party.
     */
    public static boolean isKFCApplicable(SQLiteDatabase db) {
        int ret = 0;
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"kfcApplicable"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getInt(0);
            cs.close();
        }
        return ret == 1;
    }

    /**
     * Defaults to 1 rather than 0 when there is no customer row.
     */
    public static int getItemListBy(SQLiteDatabase db) {
        int ret = 1;
        Cursor cs = db.query(false, "CustomerDetails",
                new String[]{"itemlistBy"}, null, null,
                null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            ret = cs.getInt(0);
            cs.close();
        }
        return ret;
    }


    /**
     * Returns an open cursor over every country row; the caller closes it.
     */
    public static Cursor getCountry(SQLiteDatabase db) {
        return db.query(false, "CountryListMaster",
                null, null, null,
                null, null, null, null);
    }

    /**
     * The id is bound as a string argument; an unknown id returns an empty name.
     */
    public static String getCountryById(SQLiteDatabase db, int id) {
        String countryName = "";
        Cursor cs = db.query(false, "CountryListMaster",
                new String[]{"countryName"}, "countryId=?", new String[]{String.valueOf(id)},
                null, null, null, null);

        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            countryName = cs.getString(0);
            cs.close();
        }
        return countryName;
    }

    /**
     * Returns an open cursor over all states, not filtered by country; the caller closes it.
     */
    public static Cursor getSates(SQLiteDatabase db) {
        return db.query(false, "StateMaster",
                null, null, null,
                null, null, null, null);
    }


    public static String getStateById(SQLiteDatabase db, int id) {
        String stateName = "";
        Cursor cs = db.query(false, "StateMaster",
                new String[]{"stateName"}, "stateId=?", new String[]{String.valueOf(id)},
                null, null, null, null);

        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            stateName = cs.getString(0);
            cs.close();
        }
        return stateName;
    }

    /**
     * Lists only items whose active column is the text Yes; getTotalItemCount applies the same
     * filter, so the two agree.
     */
    public static Cursor getItemMaster(SQLiteDatabase db) {
        return db.query(false, "ItemMaster",
                null, "active=?",
                new String[]{"Yes"}, null, null, null, null);
    }

    /**
     * True when any ItemMaster row has this itemId, whether it is active or not.
     */
    public static boolean isItemExists(SQLiteDatabase db, int itemId) {
        boolean isExists = true;
        Cursor cs = db.query(false, "ItemMaster",
                null, "itemId=?",
                new String[]{String.valueOf(itemId)}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.close();

        } else {
            isExists = false;
            cs.close();
        }

        return isExists;
    }


    /**
     * True when at least one CartDetails row has this itemId.
     */
    public static boolean isItemExistsinCart(SQLiteDatabase db, int itemId) {
        boolean isExists = true;
        Cursor cs = db.query(false, "CartDetails",
                null, "itemId=?",
                new String[]{String.valueOf(itemId)}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.close();

        } else {
            isExists = false;
            cs.close();
        }

        return isExists;
    }


    /**
     * The root group is the first row with parent 0; returns 0 when no such group exists.
     */
    public static int getInitGroupId(SQLiteDatabase db) {
        int groupId = 0;
        Cursor cs = db.query(false, "GroupMaster",
                new String[]{"masterId"}, "parent=?",
                new String[]{String.valueOf(0)}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            groupId = cs.getInt(0);
            cs.close();

        }
        return groupId;
    }


    /**
     * Returns 0 both for a root group and for an unknown groupId, so a walk up the tree ends at 0
     * either way.
     */
    public static int getGroupParent(SQLiteDatabase db, int groupId) {
        int parentId = 0;
        Cursor cs = db.query(false, "GroupMaster",
                new String[]{"parent"}, "masterId=?",
                new String[]{String.valueOf(groupId)}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            parentId = cs.getInt(0);
            cs.close();

        }
        return parentId;
    }


    /**
     * Counts cart rows, one per stored row, and returns 0 for an empty cart.
     */
    public static int getCartItemCont(SQLiteDatabase db) {
        int cnt = 0;
        Cursor cs = db.query(false, "CartDetails",
                new String[]{"_id"}, null, null, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cnt = cs.getCount();
            cs.close();

        }
        return cnt;

    }

    public static int getTotalItemCount(SQLiteDatabase db) {
        int cnt = 0;
        Cursor cs = db.query(false, "ItemMaster",
                new String[]{"_id"}, "active=?",
                new String[]{"Yes"}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cnt = cs.getCount();
            cs.close();
        }
        return cnt;
    }

    /**
     * Returns the ClosingBalance of the first PartyMaster row, or 0 when no party is stored.
     */
    public static double getTotalOutStanding(SQLiteDatabase db) {
        double closingBalance = 0;
        Cursor cs = db.query(false, "PartyMaster",
                new String[]{"ClosingBalance"}, null, null, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            closingBalance = cs.getDouble(0);
            cs.close();
        }
        return closingBalance;

    }

    /**
     * Matches on the orderNo column, not on the local _id row key.
     */
    public static boolean isOrderExists(SQLiteDatabase db, int orderNo) {
        boolean isExists = true;
        Cursor cs = db.query(false, "OrderMaster",
                new String[]{"_id"}, "orderNo=?",
                new String[]{String.valueOf(orderNo)}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.close();

        } else {
            isExists = false;
            cs.close();
        }

        return isExists;
    }


    /**
     * Maps an orderNo to the local _id of its first matching OrderMaster row, or 0 when none
     * matches.
     */
    public static int getOrderIdOfServerID(SQLiteDatabase db, int orderNo) {
        int orderId = 0;
        Cursor cs = db.query(false, "OrderMaster",
                new String[]{"_id"}, "orderNo=?",
                new String[]{String.valueOf(orderNo)}, null, null, null, null);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            orderId = cs.getInt(0);
            cs.close();

        }

        return orderId;
    }


    /**
     * An aggregate query returns one row even for an empty table, so the count check does not
     * detect an empty OrderMaster.
     */
    public static int getMaxServerID(SQLiteDatabase db) {
        int orderId = 0;
        Cursor cs = db.rawQuery("SELECT MAX(orderNo) FROM OrderMaster", null);

        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            orderId = cs.getInt(0);
            cs.close();

        }

        return orderId;
    }


    /**
     * Reads the highest masterId among stored messages, the same way getMaxServerID reads orderNo.
     */
    public static int getMaxSMessageID(SQLiteDatabase db) {
        int messageId = 0;
        Cursor cs = db.rawQuery("SELECT MAX(masterId) FROM Master_MessageDetails", null);

        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            messageId = cs.getInt(0);
            cs.close();

        }

        return messageId;
    }


    /**
     * Reads column index 10 of the full PartyMaster row, so adding or reordering PartyMaster
     * columns changes which value comes back.
     */
    public static String getlogusercontactNo(SQLiteDatabase db) {
        String contactNo = "";
        Cursor cs = hasLoginDetails(db);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            contactNo = cs.getString(10);
            cs.close();
        }

        return contactNo;
    }

    /**
     * Reads column index 15 of the first PartyMaster row, and returns an empty string when no
     * party is stored.
     */
    public static String getOldPassword(SQLiteDatabase db) {
        String oldPassword = "";
        Cursor cs = hasLoginDetails(db);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            oldPassword = cs.getString(15);

            cs.close();

        }
        return oldPassword;

    }

    /**
     * Reads column index 14 of the first PartyMaster row; like the two getters above, it depends
     * on PartyMaster column order.
     */
    public static String getuserName(SQLiteDatabase db) {
        String userName = "";
        Cursor cs = hasLoginDetails(db);
        if (cs != null && cs.getCount() > 0) {
            cs.moveToFirst();
            userName = cs.getString(14);
            cs.close();

        }
        return userName;
    }

}
