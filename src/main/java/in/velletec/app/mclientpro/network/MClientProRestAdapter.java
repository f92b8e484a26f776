/*
 * Wraps the server calls. Each public method unpacks an APIRequests holder into the positional
 * arguments of one MClientProApi method, adds any fixed type value the endpoint expects, logs a
 * debug line and enqueues the call. Nothing here waits for or checks the result. The Retrofit
 * callback passed in later receives the parsed APIResponse object or the failure, on Android's
 * main thread. Every instance builds its own OkHttp client, Retrofit object and API proxy in field
 * initializers, so all are ready once the constructor runs.
 */
package in.velletec.app.mclientpro.network;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MClientProRestAdapter {

     /**
      * The default base URL, used unless the system property mclientpro.server is set. Retrofit
      * requires the base path to end in a slash, which this one does, and any override must too.
      */
     final static String BD_URL = "https://server.example:85/mcleintpro/Android/User/";

    /**
     * getClass() makes the tag the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Allows sixty seconds each for connecting and for waiting between reads. The write timeout
     * keeps OkHttp's default.
     */
    protected OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();


    /**
     * This must stay declared after okHttpClient, because field initializers run top to bottom.
     * Placed earlier, it would pass null to client(), which Retrofit rejects.
     */
    protected Retrofit mRestAdapter = new Retrofit.Builder()
            .baseUrl(System.getProperty("mclientpro.server", BD_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build();

    /**
     * The proxy whose methods build Calls. Each adapter method makes a fresh Call because a
     * Retrofit Call can be enqueued only once.
     */
    protected MClientProApi mApi = mRestAdapter.create(MClientProApi.class);

    public MClientProRestAdapter() {

        Log.d(TAG, "MposAdapter -- created");
    }

    // Sign Up
    public void signUp(APIRequests.SignUp params, Callback<APIResponse.SignUp> callback) {
        Log.d(TAG, "SignUp Request ");

        mApi.signUp(params.dbAccess,
                    params.userId,
                    params.customerId,
                    params.partyName,
                    params.userName,
                    params.password,
                    params.email,
                    params.phone).enqueue(callback);
    }

    // Activation Auth
    public void activationAuth(APIRequests.ActivationAuth params, Callback<APIResponse.ActivationAuth> callback) {
        Log.d(TAG, "Activation Auth Request ");

        mApi.getActivationAuth(params.appCode).enqueue(callback);
    }

    // Activation Auth
    public void activationAuthnew(APIRequests.ActivationAuth params, Callback<APIResponse.ActivationAuth> callback) {
        Log.d(TAG, "Activation Auth Request ");

        // versionCode+"" turns the long into decimal text, so 1203 gives "1203". A holder built
        // with the one-argument constructor sends "0" here.
        mApi.getActivationAuthnew(params.appCode,params.versionCode+"",params.versionName).enqueue(callback);
    }

    // User Login
    public void userLogin(APIRequests.UserLogin params, Callback<APIResponse.UsereLogin> callback) {
        Log.d(TAG, "Login Request ");

        mApi.userLogin(params.dbAccess,
                params.customerId,
                params.userName,
                params.password,
                params.firebaseToken).enqueue(callback);
    }

    // Country and State
    public void getCountryState(APIRequests.GetMasterData params, Callback<APIResponse.CountryState> callback) {
        Log.d(TAG, "country and state Request ");

        // Only dbAccess and customerId are read. The type constant selects the country and state
        // data on getmasterdata.aspx.
        mApi.getCountryState(params.dbAccess,
                params.customerId,
                "STATEANDCOUNTRY").enqueue(callback);
    }

    // Item Master
    public void getItemMaster(APIRequests.GetMasterData params, Callback<APIResponse.ItemMaster> callback) {
        Log.d(TAG, "Item Master Request ");

        mApi.getItemMaster(params.dbAccess,
                params.customerId,
                params.lastSync,
                "ITEMMASTER").enqueue(callback);
    }

    // Outstading
    public void getOutstanding(APIRequests.GetMasterData params, Callback<APIResponse.OutstandingResponse> callback) {
        Log.d(TAG, "Outstanding Request ");

        mApi.getOutstanding(params.dbAccess,
               params.customerId,
               params.mode,
               params.partyId,
               "OUTSTANDING").enqueue(callback);
    }

    // Other Master
    public void getOtherMaster(APIRequests.GetMasterData params, Callback<APIResponse.OtherMaster> callback) {
        Log.d(TAG, "Other Master Request ");

        // priceId is always sent, as text. A GetMasterData built without priceId sends "0".
        mApi.getOtherMaster(params.dbAccess,
                params.customerId,
                params.priceId + "",
                "OTHERMASTER").enqueue(callback);
    }

    // Get Delivery Address
    public void getDeliveryAddress(APIRequests.GetMasterData params, Callback<APIResponse.ManageDeliveryAddress> callback) {
        Log.d(TAG, "Delivered Address Request ");

        mApi.getDeliveryAddress(params.dbAccess,
                params.customerId,
                params.lastSync,
                "GETDELIVERYADDRESS").enqueue(callback);
    }

    // Delete Delivery Address
    public void deleteDeliveryAddress(APIRequests.GetMasterData params, Callback<APIResponse.ManageDeliveryAddress> callback) {
        Log.d(TAG, "Delivered Address Delete Request ");

        // The request's mode value is what goes out as masterID, so mode must carry that masterID
        // value.
        mApi.deleteDeliveryAddress(params.dbAccess,
                params.customerId,
                params.partyId,
                params.mode,
                "DELETEDELIVERYADDRESS").enqueue(callback);
    }

    // Get Sales Order Status
    public void getSalesOrderStatus(APIRequests.GetMasterData params, Callback<APIResponse.SyncSalesOrderStatus> callback) {
        Log.d(TAG, "SO Status Request ");

        // mode is sent as the lastID form field here and in getMessageDetails. These two calls
        // therefore expect the last id as text in mode, not in the int lastId.
        mApi.getSalesOrderStatus(params.dbAccess,
                params.customerId,
                params.partyId,
                params.mode,
                "GETSALESORDERSTATUS").enqueue(callback);
    }

    // Get All Messages
    public void getMessageDetails(APIRequests.GetMasterData params, Callback<APIResponse.GetMessageDetails> callback) {
        Log.d(TAG, "Get all message Request ");

        mApi.getMessageDetails(params.dbAccess,
                params.customerId,
                params.partyId,
                params.mode,
                "GETMESSAGEDETAILS").enqueue(callback);
    }


    // Send Messages
    public void sendMessageDetails(APIRequests.GetMasterData params, Callback<APIResponse.GetMessageDetails> callback) {
        Log.d(TAG, "Send message Request ");

        // Unlike getMessageDetails, this takes lastID from the int lastId, so 57 becomes "57". It
        // sends mssageText as the message field.
        mApi.sendMessageDetails(params.dbAccess,
                params.customerId,
                params.partyId,
                params.lastId+"",
                params.mssageText,
                "SENDMESSAGE").enqueue(callback);
    }

    // Edit Porfile
    public void editProfile(APIRequests.EditProfile params, Callback<APIResponse.UsereLogin> callback) {
        Log.d(TAG, "EditProfile Request ");

        // Arguments are matched by position in the interface's order, not EditProfile's field
        // order. Reordering either side without the other would swap values without any error.
        mApi.editUserProfile(params.dbAccess,
                params.userId,
                params.customerId,
                params.userName,
                params.password,
                params.email,
                params.phone,
                params.partyName,
                params.address1,
                params.address2,
                params.address3,
                params.city,
                params.country,
                params.state,
                params.taxtType,
                params.registerNo,
                params.contactPerson).enqueue(callback);
    }

    // Sync Delivery Address
    public void manageDeliveryAddress(APIRequests.ManageDeliveryAddress params, Callback<APIResponse.ManageDeliveryAddress> callback) {
        Log.d(TAG, "Delivery Address  Request ");

        mApi.managedeliveryAddress(params.dbAccess,
                params.userId,
                params.customerId,
                params.addressType,
                params.address1,
                params.address2,
                params.address3,
                params.city,
                params.pin,
                params.latitude,
                params.longitude,
                params.accuracy,
                params.uId).enqueue(callback);
    }

    // Sync Sales Orrder
    public void syncSalesOrder(APIRequests.SyncSalesOrder params, Callback<APIResponse.SyncSalesOrder> callback) {
        Log.d(TAG, "Sales Ordrr to Server  Request ");

        mApi.synSalesOrder(params.dbAccess,
                params.customerId,
                params.data).enqueue(callback);
    }

    // Customer Logo
    public void getCustLogo(String url, Callback<ResponseBody> callback) {
        Log.d(TAG, "getImage");

        // A relative url resolves against the base URL. The caller owns the ResponseBody handed to
        // the callback and must read or close it.
        mApi.downloadCustLogo(url).enqueue(callback);
    }


}
