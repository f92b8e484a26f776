/*
 * Holders that bundle the values for each server call. MClientProRestAdapter reads their public
 * fields by name and passes them one by one to the matching MClientProApi method, so none of these
 * objects is sent whole. GetMasterData is shared by most getmasterdata.aspx calls, and the caller
 * picks the constructor that sets the fields that call reads. Fields a constructor leaves unset
 * keep Java defaults: null for strings and 0 for numbers.
 */
package in.velletec.app.mclientpro.network;

public class APIRequests {

    // Sign Up
    public static class SignUp{

        /**
         * MClientProRestAdapter.signUp reads each of these fields and sends it as a form field of
         * the same name, so renaming one here means changing that adapter method too.
         */
        public String dbAccess, userId, customerId, partyName, userName, password, email, phone;

        public SignUp(String dbAccess, String userId, String customerId, String partyName, String userName, String password, String email, String phone) {
            this.dbAccess = dbAccess;
            this.userId = userId;
            this.customerId = customerId;
            this.partyName = partyName;
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.phone = phone;
        }

    }

    // Activation
    public static class ActivationAuth{

        public  String appCode;
        /**
         * activationAuthnew sends this as decimal text, so 42 becomes "42". It stays 0, and is
         * sent as "0", when the one-argument constructor is used.
         */
        public  long versionCode;
        public  String versionName;

        /**
         * Fits activationAuth, which reads only appCode. versionCode stays 0 and versionName stays
         * null.
         */
        public ActivationAuth(String appCode) {
            this.appCode = appCode;
        }

        public ActivationAuth(String appCode, long version_code, String version_name) {
            this.appCode = appCode;
            this.versionCode = version_code;
            this.versionName = version_name;
        }
    }

    // User Login
    public static class UserLogin{

        public String dbAccess, customerId, userName, password, firebaseToken;

        public UserLogin(String dbAccess, String customerId, String userName, String password, String firebaseToken) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.userName = userName;
            this.password = password;
            this.firebaseToken = firebaseToken;
        }

    }

    // Get Master Data
    public static class GetMasterData{

        /**
         * Which fields reach the server depends on the adapter method that reads this object. For
         * example, getItemMaster sends lastSync beyond the first two, getOutstanding sends mode
         * and partyId, and getOtherMaster sends priceId.
         */
        public String dbAccess, customerId, lastSync, partyId, mssageText, mode;
        /**
         * Both default to 0. The adapter methods that send them turn that 0 into the text "0"
         * rather than leaving the field out.
         */
        public int lastId, priceId;


        public GetMasterData(String dbAccess, String customerId) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
        }

        public GetMasterData(String dbAccess, String customerId, String lastSync) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.lastSync = lastSync;
        }



        public GetMasterData(String dbAccess, String customerId, String lastSync, int lastId) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.lastSync = lastSync;
            this.lastId = lastId;
        }

        /**
         * The argument order is mode, then partyId. Both are strings, so swapping them still
         * compiles and sends each value under the other's form name.
         */
        public GetMasterData(String dbAccess, String customerId, String mode, String partyId) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.mode = mode;
            this.partyId = partyId;
        }

        public GetMasterData(String dbAccess, String customerId, String lastSync, int lastId, int priceId) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.lastSync = lastSync;
            this.lastId = lastId;
            this.priceId = priceId;
        }

        /**
         * This is the shape sendMessageDetails reads: lastId goes out as lastID and mssageText as
         * message.
         */
        public GetMasterData(String dbAccess, String customerId, int lastId, String partyId, String mssageText) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.lastId = lastId;
            this.partyId = partyId;
            this.mssageText = mssageText;
        }
    }

    // Sync Sales Order
    public static class SyncSalesOrder{

        /**
         * data is sent unchanged as one form field, so its format is whatever the caller builds.
         */
        public String dbAccess, customerId,data;

        public SyncSalesOrder(String dbAccess, String customerId, String data) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.data = data;
        }
    }

    // Manage Delivery Address
    public static class ManageDeliveryAddress{

        public String dbAccess, userId, customerId, addressType, address1, address2, address3, city, pin, latitude, longitude, accuracy, uId;

        /**
         * All thirteen values go to managedeliveryAddress in this order. Latitude, longitude and
         * accuracy travel as strings, so any number formatting happens in the caller.
         */
        public ManageDeliveryAddress(String dbAccess, String userId, String customerId, String addressType, String address1, String address2, String address3, String city, String pin, String latitude, String longitude, String accuracy, String uId) {
            this.dbAccess = dbAccess;
            this.userId = userId;
            this.customerId = customerId;
            this.addressType = addressType;
            this.address1 = address1;
            this.address2 = address2;
            this.address3 = address3;
            this.city = city;
            this.pin = pin;
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.uId = uId;
        }
    }


    // Edit Profile
    public static class EditProfile{

        public String dbAccess,userId, customerId,partyName,address1,address2,address3,city,country,state,taxtType,registerNo,contactPerson,userName,password,email,phone;

        /**
         * editProfile passes these to editUserProfile in a different order than declared here:
         * userName, password, email and phone come right after customerId. taxtType goes out under
         * the form name taxType.
         */
        public EditProfile(String dbAccess, String userId, String customerId, String partyName, String address1, String address2, String address3, String city, String country, String state, String taxtType, String registerNo, String contactPerson, String userName, String password, String email, String phone) {
            this.dbAccess = dbAccess;
            this.userId = userId;
            this.customerId = customerId;
            this.partyName = partyName;
            this.address1 = address1;
            this.address2 = address2;
            this.address3 = address3;
            this.city = city;
            this.country = country;
            this.state = state;
            this.taxtType = taxtType;
            this.registerNo = registerNo;
            this.contactPerson = contactPerson;
            this.userName = userName;
            this.password = password;
            this.email = email;
            this.phone = phone;
        }
    }

    // Sales Order Status
    public static class SyncSalesOrderStatus{

        public String dbAccess, customerId,partyId,lastId;

        public SyncSalesOrderStatus(String dbAccess, String customerId, String partyId, String lastId) {
            this.dbAccess = dbAccess;
            this.customerId = customerId;
            this.partyId = partyId;
            this.lastId = lastId;
        }
    }
}
