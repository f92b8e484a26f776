/*
 * Retrofit service interface describing each HTTP endpoint, and MClientProRestAdapter creates its
 * implementation. Most calls POST form-encoded fields. Many share getmasterdata.aspx, where
 * requests differ only by the type field that the adapter fills with a fixed constant such as
 * ITEMMASTER. Paths are relative and resolve against the adapter's base URL. Each method returns
 * an unstarted Call, whose JSON body Gson parses into the named APIResponse class.
 */
package in.velletec.app.mclientpro.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MClientProApi {


    // Activation Auth
    @GET("activationauth.aspx")
    Call<APIResponse.ActivationAuth> getActivationAuth(
                                                @Query("appCode") String appCode);


    // Activation Auth
    @GET("mclientauth.aspx")
    Call<APIResponse.ActivationAuth> getActivationAuthnew(
            @Query("appCode") String appCode,
            @Query("versionCode") String version_code,
            @Query("versionName") String version_name);

    // Sign Up
    @FormUrlEncoded
    @POST("usersignup.aspx")
    Call<APIResponse.SignUp> signUp(@Field("dbAccess") String dbAccess,
                      @Field("userId") String userId,
                      @Field("customerId") String customerId,
                      @Field("partyName") String partyName,
                      @Field("userName") String userName,
                      @Field("password") String password,
                      @Field("email") String email,
                      @Field("phone") String phone);

    // Login
    @FormUrlEncoded
    @POST("userlogin.aspx")
    Call<APIResponse.UsereLogin> userLogin(@Field("dbAccess") String dbAccess,
                                @Field("customerId") String customerId,
                                @Field("userName") String userName,
                                @Field("password") String password,
                                @Field("firebaseToken") String firebaseToken);

    // Country  and State
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.CountryState> getCountryState(@Field("dbAccess") String dbAccess,
                                            @Field("customerId") String customerId,
                                            @Field("type") String type);

    // Item Master
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.ItemMaster> getItemMaster(@Field("dbAccess") String dbAccess,
                                               @Field("customerId") String customerId,
                                               @Field("lastSync") String lastSync,
                                               @Field("type") String type);

    // Other Master
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.OtherMaster> getOtherMaster(@Field("dbAccess") String dbAccess,
                                               @Field("customerId") String customerId,
                                               @Field("priceId") String priceId,
                                               @Field("type") String type);

    // OutStandings
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.OutstandingResponse> getOutstanding(@Field("dbAccess") String dbAccess,
                                               @Field("customerId") String customerId,
                                               @Field("mode") String mode,
                                                @Field("partyId") String partyId,
                                               @Field("type") String type);

    // Manage  Delivery Address
    @FormUrlEncoded
    @POST("managedeliveryAddress.aspx")
    Call<APIResponse.ManageDeliveryAddress> managedeliveryAddress(@Field("dbAccess") String dbAccess,
                                               @Field("userId") String userId,
                                               @Field("customerId") String customerId,
                                                  @Field("addressType") String addressType,
                                                  @Field("address1") String address1,
                                                  @Field("address2") String address2,
                                                  @Field("address3") String address3,
                                                  @Field("city") String city,
                                                  @Field("pin") String pin,
                                                  @Field("latitude") String latitude,
                                                  @Field("longitude") String longitude,
                                                  @Field("accuracy") String accuracy,
                                               @Field("uId") String uId);

    // Get  Delivery Address
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.ManageDeliveryAddress> getDeliveryAddress(@Field("dbAccess") String dbAccess,
                                                              @Field("customerId") String customerId,
                                                              @Field("partyId") String partyId,
                                                              @Field("type") String type);
    // Delete  Delivery Address
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.ManageDeliveryAddress> deleteDeliveryAddress(@Field("dbAccess") String dbAccess,
                                                               @Field("customerId") String customerId,
                                                               @Field("partyId") String partyId,
                                                               @Field("masterID") String masterID,
                                                               @Field("type") String type);


    // Download Customer Logo
    @GET
    Call<ResponseBody> downloadCustLogo(@Url String url);


    // Sync Sales Order
    @FormUrlEncoded
    @POST("ImportSalesOrder.aspx")
    Call<APIResponse.SyncSalesOrder> synSalesOrder(@Field("dbAccess") String dbAccess,
                                                  @Field("customerId") String customerId,
                                                  @Field("data") String data);

    // get Sales Order Status
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.SyncSalesOrderStatus> getSalesOrderStatus(@Field("dbAccess") String dbAccess,
                                                @Field("customerId") String customerId,
                                                @Field("partyId") String partyId,
                                                @Field("lastID") String lastId,
                                                @Field("type") String type);

    // get Message Details
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.GetMessageDetails> getMessageDetails(@Field("dbAccess") String dbAccess,
                                                           @Field("customerId") String customerId,
                                                           @Field("partyId") String partyId,
                                                           @Field("lastID") String lastId,
                                                           @Field("type") String type);

    // send Message Details
    @FormUrlEncoded
    @POST("getmasterdata.aspx")
    Call<APIResponse.GetMessageDetails> sendMessageDetails(@Field("dbAccess") String dbAccess,
                                                          @Field("customerId") String customerId,
                                                          @Field("partyId") String partyId,
                                                          @Field("lastID") String lastID,
                                                          @Field("message") String message,
                                                          @Field("type") String type);

    // Edit Porfile
    @FormUrlEncoded
    @POST("updateuserprofile.aspx")
    Call<APIResponse.UsereLogin> editUserProfile(@Field("dbAccess") String dbAccess,
                                               @Field("userId") String userId,
                                               @Field("customerId") String customerId,
                                                 @Field("userName") String userName,
                                                 @Field("password") String password,
                                                 @Field("email") String email,
                                                 @Field("phone") String phone,
                                                 @Field("partyName") String partyName,
                                                 @Field("address1") String address1,
                                                 @Field("address2") String address2,
                                                 @Field("address3") String address3,
                                                 @Field("city") String city,
                                                 @Field("country") String country,
                                                 @Field("state") String state,
                                                 @Field("taxType") String taxType,
                                                 @Field("registerNo") String registerNo,
                                                 @Field("contactPerson") String contactPerson);

}
