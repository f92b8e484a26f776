/*
 * Defines the SQLite schema for the app's local store as string constants. Each nested class
 * extends BaseTable and does three things: it names one table in TABLE, gives a constant for each
 * column name, and concatenates those constants into a CREATE_TABLE statement. Every CREATE_TABLE
 * uses CREATE TABLE IF NOT EXISTS. Running one again on an existing table does nothing, and it
 * never adds columns to that table. The only schema change held here is
 * CustomerDetails.UPDATE_TABLE_10. Renaming a constant changes the DDL for newly created tables
 * only; tables already on disk keep the old column name.
 */
package in.velletec.app.teamaddonsdatabase.tablemodels;

/**
 * A namespace with no members of its own, so a table is reached through its nested class, as in
 * TATableContacts.PartyMaster.CREATE_TABLE.
 */
public class TATableContacts {

    /**
     * Holds the customer profile: contact fields, tax settings, four database connection fields, a
     * logo and display settings. A table that lacks itemlistBy gets it only through
     * UPDATE_TABLE_10, because IF NOT EXISTS skips an existing table.
     */
    public static class CustomerDetails extends BaseTable {
        /**
         * The table name is also typed literally inside CREATE_TABLE and UPDATE_TABLE_10 rather
         * than taken from TABLE. All three must change together, or queries and DDL will name
         * different tables.
         */
        public static final String TABLE = "CustomerDetails";
        /**
         * Stored in its own INTEGER column next to the auto-assigned _ID. There is no UNIQUE
         * constraint, so the same customerId can be inserted more than once.
         */
        public static final String CUSTOMERID = "customerId";
        public static final String CUSTOMERNAME = "customerName";
        public static final String ADDRESS1 = "address1";
        public static final String ADDRESS2 = "address2";
        public static final String ADDRESS3 = "address3";
        public static final String STATE = "state";
        public static final String COUNTRY = "country";
        public static final String EMAIL = "email";
        public static final String MOBILE = "mobile";
        /**
         * A VARCHAR column, so comparisons on it are text comparisons. They follow date order only
         * if every writer uses one fixed-width format with the year first.
         */
        public static final String EXPIREDATE = "expireDate";
        public static final String USERLIMIT = "userLimit";
        public static final String TAXTYPE = "taxType";
        public static final String TAXTSTATUS = "taxStatus";
        public static final String KFCAPPLICABLE = "kfcApplicable";
        /**
         * dbServer, dbUserName, dbPassword and dbName are plain VARCHAR columns with no default,
         * so a row inserted without them reads back NULL in each.
         */
        public static final String DBSERVER = "dbServer";
        public static final String DBUSERNAME = "dbUserName";
        public static final String DBPASSWORD = "dbPassword";
        public static final String DBNAME = "dbName";
        public static final String LOGO = "logo";
        /**
         * The constant name differs from its column NoDp. UnitMaster has its own column noDP, so
         * use this class's constant when reading this table.
         */
        public static final String NOOFDECIMAL = "NoDp";
        /**
         * Gets DEFAULT 1 both in CREATE_TABLE and in UPDATE_TABLE_10, so a row reads 1 here
         * whichever path created the column.
         */
        public static final String ITEMLISTBY = "itemlistBy";
        /**
         * state and country are INTEGER DEFAULT 0, NoDp defaults to 2 and itemlistBy to 1, so an
         * insert that omits them stores those values. Columns without a DEFAULT, such as
         * customerId, userLimit and email, are NULL when omitted. VARCHAR gives TEXT affinity, and
         * SQLite does not enforce a length.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS CustomerDetails ("+_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+CUSTOMERID+" INTEGER,"+CUSTOMERNAME+" VARCHAR,"+ADDRESS1+" VARCHAR,"+ADDRESS2+" VARCHAR,"+ADDRESS3+" VARCHAR,"+STATE+" INTEGER DEFAULT 0,"+COUNTRY+" INTEGER DEFAULT 0,"+EMAIL+" VARCHAR,"+MOBILE+" VARCHAR,"+EXPIREDATE+" VARCHAR,"+USERLIMIT+" INTEGER,"+TAXTYPE+" VARCHAR,"+TAXTSTATUS+" INTEGER,"+KFCAPPLICABLE+" INTEGER,"+DBSERVER+" VARCHAR,"+DBUSERNAME+" VARCHAR,"+DBPASSWORD+" VARCHAR,"+DBNAME+" VARCHAR,"+LOGO+" VARCHAR,"+NOOFDECIMAL+" INTEGER DEFAULT 2,"+ITEMLISTBY+" INTEGER DEFAULT 1);";
        /**
         * Run this only on a table that lacks itemlistBy. On a table built by the current
         * CREATE_TABLE, SQLite rejects it with a duplicate column error. Because the DEFAULT is a
         * constant, rows that existed before the ALTER read back 1 in the new column.
         */
        public static String UPDATE_TABLE_10 = "ALTER TABLE  CustomerDetails ADD COLUMN "+ITEMLISTBY+" INTEGER DEFAULT 1";
    }
    /**
     * Holds bank account and UPI fields. No column here refers to another table, so the schema
     * does not tie a row to any customer or party id.
     */
    public static class CustomerBankDetails extends BaseTable {
        public static final String TABLE = "CustomerBankDetails";
        public static final String ACCOUNTNO = "AccNo";
        public static final String ACCOUNTNAME = "AccName";
        public static final String IFSCCODE = "IFSCCode";
        public static final String BANKNAME = "BankName";
        public static final String BRANCHNAME = "BranchName";
        public static final String UPIADDRESS = "UPIAddress";
        public static final String UPINAME = "UPIName";
        public static final String CODE = "Code";
        public static final String CURRENCY = "Currency";

        /**
         * AccNo, AccName, UPIAddress, UPIName and Currency default to '', while IFSCCode,
         * BankName, BranchName and Code have no default. An omitted value therefore reads back as
         * '' in the first group and as NULL in the second, so readers must handle both.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS CustomerBankDetails (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ACCOUNTNO + " VARCHAR DEFAULT ''," + ACCOUNTNAME + " VARCHAR DEFAULT ''," + IFSCCODE + " VARCHAR," + BANKNAME + " VARCHAR," + BRANCHNAME + " VARCHAR," + UPIADDRESS + " VARCHAR DEFAULT ''," + UPINAME + " VARCHAR DEFAULT ''," + CODE + " VARCHAR," + CURRENCY + " VARCHAR DEFAULT '');";
    }

    /**
     * A list of country ids and names. countryId is separate from _ID and has no UNIQUE
     * constraint, so inserting the same list twice leaves duplicate countries.
     */
    public static class CountryListMaster extends BaseTable {
        public static final String TABLE = "CountryListMaster";

        public static final String COUNTRYID = "countryId";
        public static final String COUNTRYNAME = "countryName";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS CountryListMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COUNTRYID + " INTEGER," +
                COUNTRYNAME + " VARCHAR);";

    }

    /**
     * Holds states with their stateId, countryId, name and code. No constraint makes stateId
     * unique or checks countryId against CountryListMaster, so a lookup by country is a plain
     * match on the stored value.
     */
    public static class StateMaster extends BaseTable {
        public static final String TABLE = "StateMaster";

        public static final String STATEID = "stateId";
        public static final String COUNTRYID = "countryId";
        public static final String STATENAME = "stateName";
        /**
         * stateCode has INTEGER affinity, so text that looks like an integer is converted on
         * storage. For example, '07' is stored and read back as 7, losing the leading zero.
         */
        public static final String STATECODE = "stateCode";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS StateMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                STATEID + " INTEGER," +
                COUNTRYID + " INTEGER," +
                STATENAME + " VARCHAR," +
                STATECODE + " INTEGER);";
    }
    /**
     * Holds one party per masterId, with address, contact, tax, login, balance, price-list and
     * due-amount fields. Most text columns default to '' and most numbers to 0. masterId, state
     * and email have no default and read back NULL when omitted.
     */
    public static class PartyMaster extends BaseTable {
        public static final String TABLE = "PartyMaster";

        public static final String MASTERID = "masterId";
        public static final String PARTYNAME = "partyName";
        /**
         * These address columns are Address1 to Address3, while CustomerDetails uses address1 to
         * address3. SQLite matches column names case-insensitively, so the spelling difference
         * does not matter in SQL, but each class's constants belong to its own table.
         */
        public static final String ADDRESS1 = "Address1";
        public static final String ADDRESS2 = "Address2";
        public static final String ADDRESS3 = "Address3";
        public static final String CITY = "city";
        public static final String COUNTRY = "country";
        /**
         * Stored as INTEGER here, as in CustomerDetails. ReceiptMaster, PaymentMaster and
         * SalesReturnMaster declare state as VARCHAR, so copying the value between them changes
         * its storage class under SQLite affinity.
         */
        public static final String STATE = "state";
        public static final String CONTACTPERSON = "ContactPerson";
        public static final String MOBILE = "mobile";
        public static final String EMAIL = "email";
        public static final String TAXTYPE = "taxtype";
        public static final String REGNO = "RegNo";
        public static final String USERNAME = "userName";
        public static final String PASSWORD = "password";
        /**
         * OpeningBalance, ClosingBalance, onAccount and overDue are REAL, so they come back as
         * Java doubles. Equality tests on them need rounding or a tolerance.
         */
        public static final String OPENINGBALANCE = "OpeningBalance";
        public static final String CLOSINGBALANCE = "ClosingBalance";
        /**
         * priceListId is INTEGER DEFAULT 0, while priceList, priceListDesc and priceListType are
         * text defaulting to ''. A party inserted without price-list data therefore holds 0 and
         * three empty strings.
         */
        public static final String PRICELISTID = "priceListId";
        public static final String PRICELIST = "priceList";
        public static final String PRICELISTDESC = "priceListDesc";
        public static final String PRICELISTTYPE = "priceListType";
        public static final String ONACCOUNT = "onAccount";
        public static final String OVERDUE = "overDue";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS PartyMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER," +
                PARTYNAME + " VARCHAR DEFAULT ''," +
                ADDRESS1 + " VARCHAR DEFAULT ''," +
                ADDRESS2 + " VARCHAR DEFAULT ''," +
                ADDRESS3 + " VARCHAR DEFAULT ''," +
                CITY + " VARCHAR DEFAULT ''," +
                COUNTRY + " INTEGER DEFAULT 0," +
                STATE + " INTEGER," +
                CONTACTPERSON + " VARCHAR DEFAULT ''," +
                MOBILE + " VARCHAR DEFAULT ''," +
                EMAIL + " VARCHAR," +
                TAXTYPE + " VARCHAR DEFAULT ''," +
                REGNO + " VARCHAR DEFAULT ''," +
                USERNAME + " VARCHAR DEFAULT ''," +
                PASSWORD + " VARCHAR DEFAULT ''," +
                OPENINGBALANCE + " REAL DEFAULT 0," +
                CLOSINGBALANCE + " REAL DEFAULT 0," +
                PRICELISTID + " INTEGER DEFAULT 0," +
                PRICELIST + " VARCHAR DEFAULT ''," +
                PRICELISTDESC + " VARCHAR DEFAULT ''," +
                PRICELISTTYPE + " VARCHAR DEFAULT ''," +
                ONACCOUNT + " REAL DEFAULT 0," +
                OVERDUE + " REAL DEFAULT 0);";

    }

    /**
     * Holds units per masterId with a type, decimal places and a first unit, conversion and second
     * unit. The schema computes nothing from these, so conversion is stored exactly as written.
     */
    public static class UnitMaster extends BaseTable {
        public static final String TABLE = "UnitMaster";

        public static final String MASTERID = "masterId";
        public static final String UNITNAME = "unitName";
        public static final String UNITTYPE = "unitType";
        /**
         * The column is noDP, while CustomerDetails uses NoDp. They are separate columns in
         * separate tables, and SQLite's case-insensitive name matching keeps either spelling valid
         * in SQL.
         */
        public static final String NODP = "noDP";
        public static final String FIRSTUNIT = "firstUnit";
        /**
         * Declared REAL DEFAULT 0, while firstUnit and secondUnit are INTEGER DEFAULT 0, so a unit
         * inserted with only its name has all three set to zero.
         */
        public static final String CONVERSION = "conversion";
        public static final String SECONDUNIT = "secondUnit";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS UnitMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER," +
                UNITNAME + " VARCHAR DEFAULT ''," +
                UNITTYPE + " VARCHAR DEFAULT ''," +
                NODP + " INTEGER DEFAULT 0," +
                FIRSTUNIT + " INTEGER DEFAULT 0," +
                CONVERSION + " REAL DEFAULT 0," +
                SECONDUNIT + " INTEGER DEFAULT 0);";
    }

    /**
     * Holds rows of billName, billDate, dueDate and amount. No column names a party, so the schema
     * does not record whose bill a row is. The class is named OutstandingDetails, but its table is
     * OutStandingDetails; SQLite resolves table names case-insensitively.
     */
    public static class OutstandingDetails extends BaseTable {
        public static final String TABLE = "OutStandingDetails";

        public static final String BILLNAME = "billName";
        /**
         * billDate and dueDate are VARCHAR defaulting to ''. A row inserted without dates sorts
         * first under an ascending text ORDER BY, because '' is less than any other text.
         */
        public static final String BILLDATE = "billDate";
        public static final String DUEDATE = "dueDate";
        /**
         * REAL DEFAULT 0, so an omitted amount reads back as 0.0 rather than NULL, and a SUM over
         * the table counts it as zero.
         */
        public static final String AMOUNT = "amount";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS OutStandingDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                BILLNAME + " VARCHAR DEFAULT ''," +
                BILLDATE + " VARCHAR DEFAULT ''," +
                DUEDATE + " VARCHAR DEFAULT ''," +
                AMOUNT + " REAL DEFAULT 0);";
    }

    /**
     * Shares most column names with OrderDetails. It lacks orderId and itemName, adds totalMainQty
     * and totalAltQty, and declares unit INTEGER where OrderDetails uses VARCHAR. Under those
     * affinities, the value 7 is stored as an integer here but as the text '7' there.
     */
    public static class CartDetails extends BaseTable {
        public static final String TABLE = "CartDetails";

        /**
         * Plain INTEGER with no UNIQUE constraint, so the same itemId can occupy several cart
         * rows. Merging them, if wanted, is left to whatever writes the table.
         */
        public static final String ITEMID = "itemId";
        public static final String QUANTITY = "quantity";
        public static final String UNIT = "unit";
        public static final String QTYMF = "qtyMF";
        public static final String QTYMS = "qtyMS";
        public static final String QTYAF = "qtyAF";
        public static final String QTYAS = "qtyAS";
        public static final String RATE = "rate";
        public static final String RATEINC = "rateInc";
        public static final String RATEUNIT = "rateUnit";
        public static final String CGSTAMT = "cgstAmt";
        public static final String SGSTAMT = "sgstAmt";
        public static final String CESSAMT = "cessAmt";
        public static final String KFCAMT = "kfcAmt";
        public static final String TAXAMOUNT = "taxAmount";
        public static final String TOTALAMOUNT = "totalAmount";
        public static final String TOTALMAINQTY = "totalMainQty";
        public static final String TOTALALTQTY = "totalAltQty";
        /**
         * quantityString, rateString and rateIncString are stored separately from quantity, rate
         * and rateInc. Updating a number does not change its text column, so the two must be
         * written together.
         */
        public static final String QUANTITYSTRING = "quantityString";
        public static final String RATESTRING = "rateString";
        public static final String RATEINCSTRING = "rateIncString";

        /**
         * itemId, quantity and unit have no default and are NULL when omitted. All qty*, rate, tax
         * and total columns default to 0, and the three *String columns default to ''.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS CartDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ITEMID + " INTEGER," +
                QUANTITY + " REAL," +
                UNIT + " INTEGER ," +
                QTYMF + " REAL DEFAULT 0," +
                QTYMS + " REAL DEFAULT 0," +
                QTYAF + " REAL DEFAULT 0," +
                QTYAS + " REAL DEFAULT 0," +
                RATE + " REAL DEFAULT 0," +
                RATEINC + " REAL DEFAULT 0," +
                RATEUNIT + " INTEGER DEFAULT 0," +
                CGSTAMT + " REAL DEFAULT 0," +
                SGSTAMT + " REAL DEFAULT 0," +
                CESSAMT + " REAL DEFAULT 0," +
                KFCAMT + " REAL DEFAULT 0," +
                TAXAMOUNT + " REAL DEFAULT 0," +
                TOTALAMOUNT + " REAL DEFAULT 0," +
                TOTALMAINQTY + " REAL DEFAULT 0," +
                TOTALALTQTY + " REAL DEFAULT 0," +
                QUANTITYSTRING + " VARCHAR DEFAULT ''," +
                RATESTRING + " VARCHAR DEFAULT ''," +
                RATEINCSTRING + " VARCHAR DEFAULT '');";
    }

    /**
     * Holds addresses per masterId, with an address type and optional coordinates. isDefault is
     * text defaulting to 'No', and nothing limits how many rows for one masterId hold some other
     * value. Code that picks a default address must therefore handle zero or several candidates.
     */
    public static class DeliveryAddress extends BaseTable {
        public static final String TABLE = "DeliveryAddress";

        public static final String MASTERID = "masterId";
        public static final String ADDRESSTYPE = "addressType";
        public static final String ADDRESS1 = "Address1";
        public static final String ADDRESS2 = "Address2";
        public static final String ADDRESS3 = "Address3";
        public static final String CITY = "city";
        /**
         * Kept as VARCHAR, so a PIN written as text keeps any leading zeros.
         */
        public static final String PIN = "pin";
        /**
         * latitude, longitude and accuracy have no default here, so an address saved without a
         * location reads back NULL. In OrderMaster, ReceiptMaster and PaymentMaster the same
         * columns default to 0.
         */
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        /**
         * A text flag compared with SQLite's default BINARY collation, so 'No' and 'no' are
         * different values. Match the exact spelling that writers use.
         */
        public static final String ISDEFAULT = "isDefault";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS DeliveryAddress (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER," +
                ADDRESSTYPE + " VARCHAR," +
                ADDRESS1 + " VARCHAR," +
                ADDRESS2 + " VARCHAR," +
                ADDRESS3 + " VARCHAR," +
                CITY + " VARCHAR," +
                PIN + " VARCHAR," +
                LATITUDE + " REAL," +
                LONGITUDE + " REAL," +
                ACCURACY + " REAL," +
                ISDEFAULT + " VARCHAR DEFAULT 'No');";
    }
    /**
     * Holds messages per masterId with dates, text, a type and a read flag. The table name
     * Master_MessageDetails differs from the class name, and both TABLE and the DDL spell it with
     * the underscore.
     */
    public static class MasterMessageDetails extends BaseTable {
        public static final String TABLE = "Master_MessageDetails";

        public static final String MASTERID = "masterId";
        public static final String MSGDATE = "MsgDate";
        public static final String MESSAGE = "Message";
        /**
         * The constant MESSAGETYPE maps to the short column name mType.
         */
        public static final String MESSAGETYPE = "mType";
        public static final String READDATE = "ReadDate";
        /**
         * INTEGER DEFAULT 0, so a new message starts at 0 unless the insert sets it. ReadDate has
         * no default and stays NULL until written.
         */
        public static final String READSTATUS = "ReadStatus";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS Master_MessageDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER ," +
                MSGDATE + " VARCHAR," +
                MESSAGE + " VARCHAR," +
                MESSAGETYPE + " VARCHAR," +
                READDATE + " VARCHAR," +
                READSTATUS + " INTEGER DEFAULT 0);";
    }

    /**
     * Holds price rows per itemId with an applicable date, rate, unit and a fromQty to toQty
     * range. No constraint prevents overlapping ranges or gaps for one item, and the schema leaves
     * it open whether the bounds are inclusive.
     */
    public static class ItemPrice extends BaseTable {
        public static final String TABLE = "ItemPrice";

        public static final String ITEMID = "itemId";
        public static final String APPDATE = "appDate";
        public static final String RATE = "rate";
        public static final String UNIT = "unit";
        public static final String FROMQTY = "fromQty";
        /**
         * fromQty and toQty both default to 0. A price row inserted without them therefore has a
         * zero-width range of 0 to 0.
         */
        public static final String TOQTY = "toQty";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS ItemPrice (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ITEMID + " INTEGER," +
                APPDATE + " VARCHAR DEFAULT ''," +
                RATE + " REAL DEFAULT 0," +
                UNIT + " INTEGER DEFAULT 0," +
                FROMQTY + " REAL DEFAULT 0," +
                TOQTY + " REAL DEFAULT 0);";
    }

    /**
     * Holds bank ledgers per companyId. The constant BANKNAME maps to the column bankLedgerName,
     * not bankName as in ReceiptMaster and PaymentMaster.
     */
    public static class BankLedgerMaster extends BaseTable {
        public static final String TABLE = "BankLedgerMaster";

        public static final String MASTERID = "masterId";
        public static final String BANKNAME = "bankLedgerName";
        public static final String COMPANYID = "companyId";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS BankLedgerMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER," +
                BANKNAME + " VARCHAR," +
                COMPANYID + " INTEGER);";
    }

    //-------------------------------------------------------Order---------------------------------------------------------//
    public static class OrderStartNo extends BaseTable {
        /**
         * A table of one number column. _ID is plain INTEGER with no PRIMARY KEY or AUTOINCREMENT,
         * so nothing assigns it and nothing limits the table to one row.
         */
        public static final String TABLE = "OrderStartNo";
        /**
         * The column OrderNo differs from OrderMaster's orderNo only in case. SQLite treats the
         * two names as the same identifier, but they are columns of different tables.
         */
        public static final String ORDERNO = "OrderNo";


        /**
         * With no PRIMARY KEY on _ID, SQLite's hidden rowid is what really identifies rows. _ID is
         * NULL unless supplied, so an update or delete keyed on _ID matches no row that was
         * inserted without it.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS OrderStartNo (" +
                _ID + " INTEGER ," +
                ORDERNO + " INTEGER Default 0);";
    }

    /**
     * Order header holding number, voucher, user, date, value, narration, item count, location,
     * status, delivery address, cancel reason and payment fields. As in OrderStartNo, _ID has no
     * PRIMARY KEY, so its value comes only from the insert and duplicates are accepted.
     */
    public static class OrderMaster extends BaseTable {
        public static final String TABLE = "OrderMaster";
        public static final String ORDERNO = "orderNo";
        public static final String VOUCHERNO = "voucherNo";
        public static final String USERID = "userId";
        public static final String VOUCHERDATE = "voucherDate";
        public static final String VOUCHERVALUE = "voucherValue";
        public static final String NARRATION = "narration";
        public static final String ITEMCOUNT = "itemcount";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        /**
         * status and serverStatus are separate integers, each 0 when omitted. The schema gives
         * them no allowed range.
         */
        public static final String STATUS = "status";
        public static final String SERVERSTATUS = "serverStatus";
        /**
         * INTEGER DEFAULT 0, so it stores a number rather than address text, and 0 when none is
         * given. No constraint ties it to a DeliveryAddress row.
         */
        public static final String DELIVERYADDRESS = "deliveryAddress";
        public static final String REASONFORCANCEL = "reasonForCancel";
        public static final String PAYMENTMODE = "paymentMode";
        public static final String PAYMENTREF = "paymentRef";
        public static final String SERVERUPDATETIME = "serverUpdateTime";
        /**
         * itemcount is the only column besides _ID with no default, so it is NULL unless written.
         * Every other column defaults to 0 or ''.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS OrderMaster (" +
                _ID + " INTEGER ," +
                ORDERNO + " INTEGER Default 0," +
                VOUCHERNO + " VARCHAR Default ''," +
                USERID + " INTEGER DEFAULT 0," +
                VOUCHERDATE + " VARCHAR DEFAULT ''," +
                VOUCHERVALUE + " REAL DEFAULT 0," +
                NARRATION + " VARCHAR DEFAULT ''," +
                ITEMCOUNT + " INTEGER," +
                LATITUDE + " REAL DEFAULT 0," +
                LONGITUDE + " REAL DEFAULT 0," +
                ACCURACY + " REAL DEFAULT 0," +
                STATUS + " INTEGER DEFAULT 0," +
                SERVERSTATUS + " INTEGER DEFAULT 0," +
                DELIVERYADDRESS + " INTEGER DEFAULT 0," +
                REASONFORCANCEL + " VARCHAR DEFAULT ''," +
                PAYMENTMODE + " VARCHAR DEFAULT ''," +
                PAYMENTREF + " VARCHAR DEFAULT ''," +
                SERVERUPDATETIME + " VARCHAR DEFAULT '');";
    }

    /**
     * Holds order lines with item, quantity, unit, rates, tax amounts and their text forms.
     * itemName is stored on the line as text, so it does not follow changes made in any other
     * table.
     */
    public static class OrderDetails extends BaseTable {
        public static final String TABLE = "OrderDetails";
        /**
         * No FOREIGN KEY or index is declared on orderId. Keeping it consistent, including
         * removing lines when their order goes, is up to the code that writes this table.
         */
        public static final String ORDERID = "orderId";
        public static final String ITEMID = "itemId";
        public static final String ITEMNAME = "itemName";
        public static final String QUANTITY = "quantity";
        public static final String UNIT = "unit";
        public static final String QTYMF = "qtyMF";
        public static final String QTYMS = "qtyMS";
        public static final String QTYAF = "qtyAF";
        public static final String QTYAS = "qtyAS";
        public static final String RATE = "rate";
        public static final String RATEINC = "rateInc";
        public static final String RATEUNIT = "rateUnit";
        public static final String CGSTAMT = "cgstAmt";
        public static final String SGSTAMT = "sgstAmt";
        public static final String CESSAMT = "cessAmt";
        public static final String KFCAMT = "kfcAmt";
        public static final String TAXAMOUNT = "taxAmount";
        public static final String TOTALAMOUNT = "totalAmount";
        public static final String QUANTITYSTRING = "quantityString";
        public static final String RATESTRING = "rateString";
        public static final String RATEINCSTRING = "rateIncString";

        /**
         * orderId, itemId, itemName, quantity and unit have no default; the rest default to 0 or
         * ''. The separate "," after kfcAmt concatenates into the same separator used elsewhere.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS OrderDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ORDERID + " INTEGER," +
                ITEMID + " INTEGER," +
                ITEMNAME + " VARCHAR," +
                QUANTITY + " REAL," +
                UNIT + " VARCHAR," +
                QTYMF + " REAL DEFAULT 0," +
                QTYMS + " REAL DEFAULT 0," +
                QTYAF + " REAL DEFAULT 0," +
                QTYAS + " REAL DEFAULT 0," +
                RATE + " REAL DEFAULT 0," +
                RATEINC + " REAL DEFAULT 0," +
                RATEUNIT + " INTEGER DEFAULT 0," +
                CGSTAMT + " REAL DEFAULT 0," +
                SGSTAMT + " REAL DEFAULT 0," +
                CESSAMT + " REAL DEFAULT 0," +
                KFCAMT + " REAL DEFAULT 0" + "," +
                TAXAMOUNT + " REAL DEFAULT 0," +
                TOTALAMOUNT + " REAL DEFAULT 0," +
                QUANTITYSTRING + " VARCHAR DEFAULT ''," +
                RATESTRING + " VARCHAR DEFAULT ''," +
                RATEINCSTRING + " VARCHAR DEFAULT ''" +
                ");";
    }

    /**
     * Holds ledger rows of ledgerName, rate and Amount per orderId. Nothing makes the pair
     * (orderId, ledgerName) unique, so the same ledger can appear twice for one order.
     */
    public static class OrderLedgerDetails extends BaseTable {
        public static final String TABLE = "OrderLedgerDetails";
        public static final String ORDERID = "orderId";
        public static final String LEDGERNAME = "ledgerName";
        public static final String RATE = "rate";
        /**
         * The column is Amount with a capital A, while the header tables use amount. SQLite
         * matches them case-insensitively, but each constant belongs to its own table.
         */
        public static final String AMOUNT = "Amount";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS OrderLedgerDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ORDERID + " INTEGER," +
                LEDGERNAME + " VARCHAR," +
                RATE + " REAL DEFAULT 0," +
                AMOUNT + " REAL DEFAULT 0" +
                ");";
    }

    /**
     * Receipt header that stores partyId and also copies the party's name, address, email, mobile,
     * GSTTRN and state into the row. A receipt therefore keeps the values it was written with,
     * whatever later happens to any party row.
     */
    public static class ReceiptMaster extends BaseTable {
        public static final String TABLE = "ReceiptMaster";
        public static final String RECEIPTNO = "receiptNo";
        public static final String VOUCHERNO = "voucherNo";
        public static final String PARTYID = "partyId";
        public static final String PARTYNAME = "partyName";
        public static final String ADDRESS = "partyAddress";
        public static final String EMAIL = "partyEmail";
        public static final String MOBILE = "mobileNo";
        public static final String GSTTRN = "GSTTRN";
        public static final String STATE = "state";
        public static final String RECEIPTDATE = "receiptDate";
        public static final String RECEIPTMODE = "receiptMode";
        public static final String AMOUNT = "amount";
        public static final String ACCOUNT = "account";
        /**
         * These constants map to columns spelled checqueDate and chequeNo. Use the constants
         * rather than retyping the names, because the two spellings differ.
         */
        public static final String CHECQUEDATE = "checqueDate";
        public static final String CHECQUENO = "chequeNo";
        public static final String BANKNAME = "bankName";
        public static final String BRANCHNAME = "branchName";
        /**
         * Text defaulting to ''. It is the only column ReceiptMaster has beyond the PaymentMaster
         * layout, apart from the receipt-named number, date and mode columns.
         */
        public static final String SALESVOUCHERNO = "salesVoucherNo";
        public static final String NARRATION = "narration";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        public static final String STATUS = "status";
        public static final String USERID = "userId";
        public static final String COMPANYID = "companyId";
        /**
         * receiptNo, voucherNo, partyId, status, userId and companyId have no default and are NULL
         * when omitted. state is VARCHAR here, although PartyMaster declares it INTEGER.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS ReceiptMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RECEIPTNO + " INTEGER," +
                VOUCHERNO + " VARCHAR," +
                PARTYID + " INTEGER," +
                PARTYNAME + " VARCHAR DEFAULT ''," +
                ADDRESS + " VARCHAR DEFAULT ''," +
                EMAIL + " VARCHAR DEFAULT ''," +
                MOBILE + " VARCHAR DEFAULT ''," +
                GSTTRN + " VARCHAR DEFAULT ''," +
                STATE + " VARCHAR DEFAULT ''," +
                RECEIPTDATE + " VARCHAR DEFAULT ''," +
                RECEIPTMODE + " VARCHAR DEFAULT ''," +
                AMOUNT + " REAL DEFAULT 0," +
                ACCOUNT + " VARCHAR DEFAULT ''," +
                CHECQUEDATE + " VARCHAR DEFAULT ''," +
                CHECQUENO + " VARCHAR DEFAULT ''," +
                BANKNAME + " VARCHAR DEFAULT ''," +
                BRANCHNAME + " VARCHAR DEFAULT ''," +
                SALESVOUCHERNO + " VARCHAR DEFAULT ''," +
                NARRATION + " VARCHAR DEFAULT ''," +
                LATITUDE + " REAL DEFAULT 0," +
                LONGITUDE + " REAL DEFAULT 0," +
                ACCURACY + " REAL DEFAULT 0," +
                STATUS + " INTEGER," +
                USERID + " INTEGER," +
                COMPANYID + " INTEGER);";
    }
    /**
     * Same layout as ReceiptMaster, with paymentNo, paymentDate and paymentMode in place of the
     * receipt columns and no salesVoucherNo. Code shared between the two tables must leave that
     * column out for payments.
     */
    public static class PaymentMaster extends BaseTable {
        public static final String TABLE = "PaymentMaster";
        public static final String PAYMENTNO = "paymentNo";
        public static final String VOUCHERNO = "voucherNo";
        public static final String PARTYID = "partyId";
        public static final String PARTYNAME = "partyName";
        public static final String ADDRESS = "partyAddress";
        public static final String EMAIL = "partyEmail";
        public static final String MOBILE = "mobileNo";
        public static final String GSTTRN = "GSTTRN";
        public static final String STATE = "state";
        public static final String PAYMENTDATE = "paymentDate";
        public static final String PAYMENTMODE = "paymentMode";
        public static final String AMOUNT = "amount";
        public static final String ACCOUNT = "account";
        public static final String CHECQUEDATE = "checqueDate";
        public static final String CHECQUENO = "chequeNo";
        public static final String BANKNAME = "bankName";
        public static final String BRANCHNAME = "branchName";
        public static final String NARRATION = "narration";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        public static final String STATUS = "status";
        public static final String USERID = "userId";
        public static final String COMPANYID = "companyId";
        /**
         * Column order matches ReceiptMaster up to branchName. After that, every column sits one
         * position earlier because salesVoucherNo is absent, so reads by column index differ
         * between the two tables.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS PaymentMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                PAYMENTNO + " INTEGER," +
                VOUCHERNO + " VARCHAR," +
                PARTYID + " INTEGER," +
                PARTYNAME + " VARCHAR DEFAULT ''," +
                ADDRESS + " VARCHAR DEFAULT ''," +
                EMAIL + " VARCHAR DEFAULT ''," +
                MOBILE + " VARCHAR DEFAULT ''," +
                GSTTRN + " VARCHAR DEFAULT ''," +
                STATE + " VARCHAR DEFAULT ''," +
                PAYMENTDATE + " VARCHAR DEFAULT ''," +
                PAYMENTMODE + " VARCHAR DEFAULT ''," +
                AMOUNT + " REAL DEFAULT 0," +
                ACCOUNT + " VARCHAR DEFAULT ''," +
                CHECQUEDATE + " VARCHAR DEFAULT ''," +
                CHECQUENO + " VARCHAR DEFAULT ''," +
                BANKNAME + " VARCHAR DEFAULT ''," +
                BRANCHNAME + " VARCHAR DEFAULT ''," +
                NARRATION + " VARCHAR DEFAULT ''," +
                LATITUDE + " REAL DEFAULT 0," +
                LONGITUDE + " REAL DEFAULT 0," +
                ACCURACY + " REAL DEFAULT 0," +
                STATUS + " INTEGER," +
                USERID + " INTEGER," +
                COMPANYID + " INTEGER);";
    }
    /**
     * Sales return header with copied party fields, price list text, voucher date and value, item
     * count, location, status, user and company. status, userId and companyId have no default,
     * unlike OrderMaster's status, which defaults to 0.
     */
    public static class SalesReturnMaster extends BaseTable {
        public static final String TABLE = "SalesReturnMaster";
        /**
         * The column is spelled salerReturnNo. The SALESRETURNNO constants in SalesReturnDetails
         * and SalesReturnLedgerDetails map to a column named no, so the three constants with this
         * name do not name one column.
         */
        public static final String SALESRETURNNO = "salerReturnNo";
        public static final String VOUCHERNO = "voucherNo";
        public static final String PARTYID = "partyId";
        public static final String PARTYNAME = "partyName";
        public static final String ADDRESS = "partyAddress";
        public static final String EMAIL = "partyEmail";
        public static final String MOBILE = "mobileNo";
        public static final String GSTTRN = "GSTTRN";
        public static final String STATE = "state";
        public static final String PRICELIST = "priceList";
        public static final String VOUCHERDATE = "voucherDate";
        public static final String VOUCHERVALUE = "voucherValue";
        public static final String NARRATION = "narration";
        public static final String ITEMCOUNT = "itemcount";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ACCURACY = "accuracy";
        public static final String STATUS = "status";
        public static final String USERID = "userId";
        public static final String COMPANYID = "companyId";
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS SalesReturnMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SALESRETURNNO + " INTEGER," +
                VOUCHERNO + " VARCHAR," +
                PARTYID + " INTEGER," +
                PARTYNAME + " VARCHAR DEFAULT ''," +
                ADDRESS + " VARCHAR DEFAULT ''," +
                EMAIL + " VARCHAR DEFAULT ''," +
                MOBILE + " VARCHAR DEFAULT ''," +
                GSTTRN + " VARCHAR DEFAULT ''," +
                STATE + " VARCHAR DEFAULT ''," +
                PRICELIST + " VARCHAR DEFAULT ''," +
                VOUCHERDATE + " VARCHAR DEFAULT ''," +
                VOUCHERVALUE + " REAL DEFAULT 0," +
                NARRATION + " VARCHAR DEFAULT ''," +
                ITEMCOUNT + " INTEGER," +
                LATITUDE + " REAL DEFAULT 0," +
                LONGITUDE + " REAL DEFAULT 0," +
                ACCURACY + " REAL DEFAULT 0," +
                STATUS + " INTEGER," +
                USERID + " INTEGER," +
                COMPANYID + " INTEGER);";
    }

    /**
     * Holds return lines linked by salesReturnId and by the number in column no. Each line carries
     * the entered quantity, rate and discount beside the discount amount, exclusive rate, taxes,
     * total and ledger type.
     */
    public static class SalesReturnDetails extends BaseTable {
        public static final String TABLE = "SalesReturnDetails";
        public static final String SALESRETURNID = "salesReturnId";
        public static final String SALESRETURNNO = "no";
        public static final String ITEMID = "itemId";
        public static final String ITEMNAME = "itemName";
        public static final String HSN = "HSN";
        public static final String QUANTITY = "quantity";
        public static final String UNIT = "unit";
        public static final String RATE = "rate";
        public static final String UNITTYPE = "unitType";
        public static final String ENTEREDQTY = "enteredQty";
        public static final String ENTEREDRATE = "enteredRate";
        public static final String QTYSTRING = "qtyString";
        /**
         * discount, enterDiscount and disAmount are three independent REAL columns defaulting to
         * 0. The schema derives none of them from the others.
         */
        public static final String DISCOUNT = "discount";
        public static final String ENTEREDDISCOUNT = "enterDiscount";
        public static final String DISCOUNTAMOUNT = "disAmount";
        public static final String EXCLUSIVERATE = "exclusiveRate";
        public static final String CGSTAMT = "cgstAmt";
        public static final String SGSTAMT = "sgstAmt";
        public static final String CESSAMT = "cessAmt";
        public static final String KFCAMT = "kfcAmt";
        public static final String TAXAMOUNT = "taxAmount";
        public static final String TOTALAMOUNT = "totalAmount";
        public static final String LEDGERTYPE = "ledgerType";
        public static final String COMPANYID = "companyId";
        /**
         * Column order differs from the constant order above: kfcAmt and enteredRate come last,
         * after companyId. Reads by column index must follow this DDL order, not the declaration
         * order.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS SalesReturnDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SALESRETURNID + " INTEGER," +
                SALESRETURNNO + " INTEGER," +
                ITEMID + " INTEGER," +
                ITEMNAME + " VARCHAR," +
                HSN + " VARCHAR DEFAULT ''," +
                QUANTITY + " REAL," +
                UNIT + " VARCHAR," +
                RATE + " REAL DEFAULT 0," +
                UNITTYPE + " VARCHAR DEFAULT ''," +
                ENTEREDQTY + " REAL DEFAULT 0," +
                QTYSTRING + " VARCHAR DEFAULT ''," +
                DISCOUNT + " REAL DEFAULT 0," +
                ENTEREDDISCOUNT + " REAL DEFAULT 0," +
                DISCOUNTAMOUNT + " REAL DEFAULT 0," +
                EXCLUSIVERATE + " REAL DEFAULT 0," +
                CGSTAMT + " REAL DEFAULT 0," +
                SGSTAMT + " REAL DEFAULT 0," +
                CESSAMT + " REAL DEFAULT 0," +
                TAXAMOUNT + " REAL DEFAULT 0," +
                TOTALAMOUNT + " REAL DEFAULT 0," +
                LEDGERTYPE + " VARCHAR DEFAULT ''," +
                COMPANYID + " INTEGER," +
                KFCAMT + " REAL DEFAULT 0," +
                ENTEREDRATE + " REAL DEFAULT 0" +
                ");";
    }

    /**
     * Holds ledger rows for a sales return, with ledgerName, rate and Amount keyed by both
     * salesReturnId and the number in column no, plus companyId. As in OrderLedgerDetails, nothing
     * makes a ledger name unique within one return.
     */
    public static class SalesReturnLedgerDetails extends BaseTable {
        public static final String TABLE = "SalesReturnLedgerDetails";
        public static final String SALESRETURNID = "salesReturnId";
        public static final String SALESRETURNNO = "no";
        public static final String LEDGERNAME = "ledgerName";
        public static final String RATE = "rate";
        public static final String AMOUNT = "Amount";
        public static final String COMPANYID = "companyId";
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS SalesReturnLedgerDetails (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                SALESRETURNID + " INTEGER," +
                SALESRETURNNO + " INTEGER," +
                LEDGERNAME + " VARCHAR DEFAULT ''," +
                RATE + " REAL DEFAULT 0," +
                AMOUNT + " REAL DEFAULT 0," +
                COMPANYID + " INTEGER" +
                ");";
    }

    //-------------------------------------------------------Masters---------------------------------------------------------//

    public static class ItemMaster extends BaseTable {
        /**
         * Item catalogue keyed by itemId with group and category ids and several names. It also
         * holds main and alternate units with denom and conversion, tax rates, an image reference,
         * active and stockUpdated flags, and MRP with its unit.
         */
        public static final String TABLE = "ItemMaster";
        public static final String ITEMID = "itemId";
        public static final String GROUPID = "groupId";
        public static final String CATEGORYID = "categoryId";
        public static final String ITEMNAME = "itemName";
        public static final String ALIAS = "alias";
        public static final String LOCALNAME = "localName";
        public static final String MAINUNIT = "mainUnit";
        public static final String ALTUNIT = "altUnit";
        /**
         * denom, conversion, kfc and mrp use DEFAULT '0', a text literal. REAL affinity converts
         * it on storage, so an omitted value reads back as 0.0, the same as DEFAULT 0.
         */
        public static final String DENOM = "denom";
        public static final String CONVERSION = "conversion";
        /**
         * VAT, CGST, SGST, IGST, CESS and kfc are separate REAL columns defaulting to 0. The
         * schema enforces no relation among them.
         */
        public static final String VAT = "VAT";
        public static final String CGST = "CGST";
        public static final String SGST = "SGST";
        public static final String IGST = "IGST";
        public static final String CESS = "CESS";
        public static final String KFC = "kfc";
        public static final String IMAGE = "image";
        /**
         * active and stockUpdated are text flags defaulting to 'No'. A newly inserted item holds
         * 'No' in both unless the insert sets them, and matching uses exact case under BINARY
         * collation.
         */
        public static final String ACTIVE = "active";
        public static final String STOCKUPDATED = "stockUpdated";
        public static final String MRP = "mrp";
        public static final String MRPUNIT = "mrpUnit";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS ItemMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                ITEMID + " INTEGER," +
                GROUPID + " INTEGER," +
                CATEGORYID + " INTEGER," +
                ITEMNAME + " VARCHAR DEFAULT ''," +
                ALIAS + " VARCHAR DEFAULT ''," +
                LOCALNAME + " VARCHAR DEFAULT ''," +
                MAINUNIT + " VARCHAR DEFAULT ''," +
                ALTUNIT + " VARCHAR DEFAULT ''," +
                DENOM + " REAL DEFAULT '0'," +
                CONVERSION + " REAL DEFAULT '0'," +
                VAT + " REAL DEFAULT 0," +
                CGST + " REAL DEFAULT 0," +
                SGST + " REAL DEFAULT 0," +
                IGST + " REAL DEFAULT 0," +
                CESS + " REAL DEFAULT 0," +
                KFC + " REAL DEFAULT '0'," +
                IMAGE + " VARCHAR DEFAULT ''," +
                ACTIVE + " VARCHAR DEFAULT 'No',"
                + STOCKUPDATED + " VARCHAR DEFAULT 'No'," +
                MRP + " REAL DEFAULT '0'," +
                MRPUNIT + " VARCHAR DEFAULT '');";
    }

    /**
     * Holds groups per masterId with a name, a local name and a parent. parent is VARCHAR with no
     * default, so a row inserted without it has NULL there. No constraint checks that the parent
     * exists or prevents a cycle.
     */
    public static class GroupMaster extends BaseTable {
        public static final String TABLE = "GroupMaster";
        public static final String MASTERID = "masterId";
        public static final String GROUPNAME = "groupName";
        public static final String LOCALNAME = "localName";
        public static final String PARENT = "parent";

        public static String CREATE_TABLE = "Create Table IF NOT EXISTS GroupMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER," +
                GROUPNAME + " VARCHAR DEFAULT ''," +
                LOCALNAME + " VARCHAR DEFAULT ''," +
                PARENT + " VARCHAR);";
    }

    /**
     * Same shape as GroupMaster, with categoryName in place of groupName. parent is again VARCHAR
     * with no default.
     */
    public static class CategoryMaster extends BaseTable {
        public static final String TABLE = "CategoryMaster";
        public static final String MASTERID = "masterId";
        public static final String CATEGORYNAME = "categoryName";
        public static final String LOCALNAME = "localName";
        public static final String PARENT = "parent";

        /**
         * masterId is INTEGER while parent is VARCHAR. A text parent compared with an integer
         * masterId is converted under SQLite's numeric affinity rule, so '12' equals 12 in such a
         * comparison.
         */
        public static String CREATE_TABLE = "Create Table IF NOT EXISTS CategoryMaster (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                MASTERID + " INTEGER," +
                CATEGORYNAME + " VARCHAR DEFAULT ''," +
                LOCALNAME + " VARCHAR DEFAULT ''," +
                PARENT + " VARCHAR);";
    }

}
