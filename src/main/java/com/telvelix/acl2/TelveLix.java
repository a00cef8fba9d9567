/*
 * Declares the phone service's HTTP API as a Retrofit interface, where each method maps to one
 * request whose URL, headers and body Retrofit builds from the annotations at call time. Most
 * calls carry the session token as an accessToken query parameter. Sign-in and account creation
 * instead send an Authorization header with form fields and get back token objects. Each returned
 * Call runs once, through execute or enqueue, and must be cloned to repeat it. Each fixed path
 * starts with a slash, so Retrofit resolves it from the host root of the base URL and drops any
 * path the base URL has.
 */
package com.telvelix.acl2;

import com.telvelix.acl2.model.AccountDeviceActivationResponse;
import com.telvelix.acl2.model.AccountDeviceActivationStatusResponse;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.model.BlockIncomingAnonymousCallPrefResponse;
import com.telvelix.acl2.model.BlockedNumberResponse;
import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.model.Contacts;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.EmailVerificationResponse;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.IncomingCallPrefResponse;
import com.telvelix.acl2.model.LandingPage;
import com.telvelix.acl2.model.ListCallsResponse;
import com.telvelix.acl2.model.ListSmsResponse;
import com.telvelix.acl2.model.LocationDto;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.model.PhoneIdentification;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.PhoneSimIdentification;
import com.telvelix.acl2.model.PlainJsonStatus;
import com.telvelix.acl2.model.Plan;
import com.telvelix.acl2.model.PlayStoreVersion;
import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.PromoOfferItems;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.model.SendSmsResponse;
import com.telvelix.acl2.model.ServiceOrderStatus;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.SwitchBundleResponse;
import com.telvelix.acl2.model.User;
import com.telvelix.acl2.model.UserIdentityConfirmationResponse;
import com.telvelix.acl2.model.UserIdentityResponse;
import com.telvelix.acl2.model.VmListResponse;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface TelveLix {
    /**
     * useResponseCache and cacheAgeMs travel as request headers named ApplyResponseCache and
     * CacheAge, not as query parameters. The same pair leads the parameters of balance, both promo
     * offer calls and both account info calls.
     */
    @GET("/phone/blocklist")
    Call<BlockedNumberResponse> getCallBlockedList(@Header("ApplyResponseCache") boolean useResponseCache, @Header("CacheAge") int cacheAgeMs, @Query("accessToken") String accessToken);

    /**
     * GET, DELETE and PUT share /phone/blocklist, and each returns a BlockedNumberResponse.
     * Removals and additions each go as one string query parameter, so the caller must already
     * have joined any list of numbers.
     */
    @DELETE("/phone/blocklist")
    Call<BlockedNumberResponse> deleteFromCallBlockedList(@Query("accessToken") String accessToken, @Query("phoneNumbersToRemove") String phoneNumbersToRemove);

    @PUT("/phone/blocklist")
    Call<BlockedNumberResponse> updateCallBlockedList(@Query("accessToken") String accessToken, @Query("phoneNumbersToAdd") String phoneNumbersToAdd);

    @GET("/bundle/plan/available")
    Call<List<BundlePlanInfo>> getAvailableBundlePlans(@Query("accessToken") String accessToken);

    @GET("/bundle/plan/current")
    Call<BundlePlanInfo> getCurrentBundlePlan(@Query("accessToken") String accessToken);

    /**
     * The sku is substituted into the path and URL-encoded by Retrofit; a null sku makes Retrofit
     * throw IllegalArgumentException while building the request.
     */
    @POST("/bundle/plan/replace/{sku}")
    Call<SwitchBundleResponse> replaceBundlePlan(@Path("sku") String sku, @Query("accessToken") String accessToken);

    /**
     * With Call<Void> Retrofit discards any response body, so success can only be read from the
     * Response status. callIds is a single string here, as on the read and undelete calls.
     */
    @DELETE("/phone/call")
    Call<Void> deleteCall(@Query("accessToken") String accessToken, @Query("callIds") String callIds);

    @DELETE("/phone/sms")
    Call<Void> deleteSms(@Query("accessToken") String accessToken, @Query("messageIds") String messageIds);

    /**
     * read is a primitive boolean, so it is always sent as true or false; the same path serves
     * both values.
     */
    @PUT("/phone/call/read")
    Call<Void> markCallAsRead(@Query("accessToken") String accessToken, @Query("callIds") String callIds, @Query("read") boolean read);

    @PUT("/phone/sms/read")
    Call<Void> markSmsAsRead(@Query("accessToken") String accessToken, @Query("messageIds") String messageIds, @Query("read") boolean read);

    @PUT("/phone/call/undelete")
    Call<Void> undeleteCall(@Query("accessToken") String accessToken, @Query("callIds") String callIds);

    @PUT("/phone/sms/undelete")
    Call<Void> undeleteSms(@Query("accessToken") String accessToken, @Query("messageIds") String messageIds);

    @FormUrlEncoded
    @POST("/phone/account")
    Call<OAuthTokenWithPhoneNumber> createOttAccount(@Header("Authorization") String authorization, @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("email") String email, @Field("password") String password, @Field("device_serial") String deviceSerial, @Field("country_code") String countryCode);

    /**
     * The v2 forms use /phone/v2 paths and send a guid in place of the device identifier fields.
     * The same split repeats for the no-CC account, email verification, push registration, SIP
     * config and account info calls.
     */
    @FormUrlEncoded
    @POST("/phone/v2/account")
    Call<OAuthTokenWithPhoneNumber> createOttAccountV2(@Header("Authorization") String authorization, @Field("first_name") String firstName, @Field("last_name") String lastName, @Field("email") String email, @Field("password") String password, @Field("guid") String guid, @Field("country_code") String countryCode);

    /**
     * Unlike the calls above, this one takes no names and returns an OAuthTokenUserIdDto;
     * device_serial2 is dropped from the body when null.
     */
    @FormUrlEncoded
    @POST("/phone/account/nocc")
    Call<OAuthTokenUserIdDto> createOttAccountNoCC(@Header("Authorization") String authorization, @Field("email") String email, @Field("password") String password, @Field("device_serial") String deviceSerial, @Field("country_code") String countryCode, @Field("device_serial2") String deviceSerial2);

    @FormUrlEncoded
    @POST("/phone/v2/account/nocc")
    Call<OAuthTokenUserIdDto> createOttAccountNoCCV2(@Header("Authorization") String authorization, @Field("email") String email, @Field("password") String password, @Field("guid") String guid, @Field("country_code") String countryCode, @Field("guid2") String guid2);

    /**
     * Field names here are camelCase, such as deviceSerial and countryCode, where account creation
     * uses snake_case, so each name must match its own endpoint exactly.
     */
    @FormUrlEncoded
    @POST("/phone/email/verify/initialize")
    Call<Void> emailVerifyInitialize(@Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email, @Field("password") String password, @Field("deviceSerial") String deviceSerial, @Field("custom") String custom, @Field("countryCode") String countryCode);

    @FormUrlEncoded
    @POST("/phone/v2/email/verify/initialize")
    Call<Void> emailVerifyInitializeV2(@Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email, @Field("password") String password, @Field("guid") String guid, @Field("custom") String custom, @Field("countryCode") String countryCode);

    /**
     * Status and refresh pass the email as a query parameter, which Retrofit URL-encodes into the
     * query string.
     */
    @GET("/phone/email/verify/status")
    Call<EmailVerificationResponse> emailVerifyStatus(@Query("email") String email);

    @GET("/phone/email/verify/refresh")
    Call<Void> emailVerifyRefresh(@Query("email") String email);

    /**
     * The credentials go in the form body while queryParams are appended to the URL. Retrofit
     * rejects a null map, or a null key or value in it, with IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("/phone/email/verify/finalize")
    Call<OAuthTokenWithPhoneNumber> emailVerifyFinalize(@Header("Authorization") String authorization, @Field("email") String email, @Field("password") String password, @Field("deviceSerial") String deviceSerial, @Field("verificationCode") String verificationCode, @Field("custom") String custom, @QueryMap Map<String, String> queryParams);

    @FormUrlEncoded
    @POST("/phone/v2/email/verify/finalize")
    Call<OAuthTokenWithPhoneNumber> emailVerifyFinalizeV2(@Header("Authorization") String authorization, @Field("email") String email, @Field("password") String password, @Field("guid") String guid, @Field("verificationCode") String verificationCode, @Field("custom") String custom, @QueryMap Map<String, String> queryParams);

    @GET("/phone/offerLandingPage")
    Call<LandingPage> getLandingPage();

    /**
     * addService and addServiceStatus take the same sku path segment and token; the first returns
     * a Purchase and the second a ServiceOrderStatus.
     */
    @GET("/service/add/{sku}")
    Call<Purchase> addService(@Path("sku") String sku, @Query("accessToken") String accessToken);

    @GET("/service/add/status/{sku}")
    Call<ServiceOrderStatus> addServiceStatus(@Path("sku") String sku, @Query("accessToken") String accessToken);

    @GET("/phone/plan/initialize-ott")
    Call<Product> initializeOttPlan(@Query("accessToken") String accessToken);

    @FormUrlEncoded
    @POST("/user/password/reset")
    Call<Void> resetPassword(@Field("email") String email);

    @GET("/phone/userIdentity/confirmation")
    Call<UserIdentityConfirmationResponse> getUserIdentityConfirmation(@Query("accessToken") String accessToken);

    @GET("/user/info")
    Call<User> getUserInfo(@Query("accessToken") String accessToken);

    /**
     * Four methods post to /auth/token and differ only in their form fields. grant_type carries a
     * GrantType, turned into text by the Retrofit string converter, which by default calls
     * toString().
     */
    @FormUrlEncoded
    @POST("/auth/token")
    Call<OAuthToken> authWithUsernameAndPassword(@Header("Authorization") String authorization, @Field("username") String username, @Field("password") String password, @Field("grant_type") GrantType grantType);

    @FormUrlEncoded
    @POST("/auth/token")
    Call<OAuthToken> authWithRefreshToken(@Header("Authorization") String authorization, @Field("refresh_token") String refreshToken, @Field("grant_type") GrantType grantType);

    @FormUrlEncoded
    @POST("/auth/token")
    Call<OAuthToken> authWithDevicePhoneNumber(@Header("Authorization") String authorization, @Field("grant_type") GrantType grantType, @Field("device_phone_number") String devicePhoneNumber, @Field("device_phone_number_hash") String devicePhoneNumberHash);

    /**
     * radioType is an enum converted to text the same way as grant_type; device_id2 and deviceSid2
     * are left out of the body when null.
     */
    @FormUrlEncoded
    @POST("/auth/token")
    Call<OAuthToken> authWithDeviceId(@Header("Authorization") String authorization, @Field("device_id") String deviceId, @Field("device_id2") String deviceId2, @Field("deviceSid") String deviceSid, @Field("deviceSid2") String deviceSid2, @Field("radioType") PhoneRadioType phoneRadioType, @Field("grant_type") GrantType grantType);

    @PUT("/auth/account")
    Call<BasicAccountInfo> switchAccount(@Query("accessToken") String accessToken, @Query("accountId") String accountId);

    /**
     * orderPhoneNumber puts the chosen number in the path, while orderNumber is a GET that passes
     * only an area_code query value.
     */
    @PUT("/phone/ordernumber/{phoneNumber}")
    Call<Phone> orderPhoneNumber(@Path("phoneNumber") String phoneNumber, @Query("accessToken") String accessToken);

    @GET("/phone/ordernumber")
    Call<Phone> orderNumber(@Query("accessToken") String accessToken, @Query("area_code") String areaCode);

    @GET("/phone/balance")
    Call<List<Plan>> balance(@Header("ApplyResponseCache") boolean useResponseCache, @Header("CacheAge") int cacheAgeMs, @Query("accessToken") String accessToken);

    /**
     * Setting and reading this flag share one path and differ only by HTTP method; the flag is a
     * primitive boolean, so it is always sent.
     */
    @PUT("/phone/incomingAnonymousCallsDisabled")
    Call<Void> setIncomingAnonymousCallPref(@Query("accessToken") String accessToken, @Query("incomingAnonymousCallsDisabled") boolean incomingAnonymousCallsDisabled);

    @GET("/phone/incomingAnonymousCallsDisabled")
    Call<BlockIncomingAnonymousCallPrefResponse> getIncomingAnonymousCallPref(@Query("accessToken") String accessToken);

    /**
     * Unlike the anonymous-call pair, setting and reading this preference use two separate paths,
     * setincomingcallpref and getincomingcallpref.
     */
    @PUT("/phone/setincomingcallpref")
    Call<Void> setIncomingCallPreference(@Query("accessToken") String accessToken, @Query("usePV") boolean usePV);

    @GET("/phone/getincomingcallpref")
    Call<IncomingCallPrefResponse> getIncomingCallPref(@Query("accessToken") String accessToken);

    /**
     * time is a boxed Long, so a null time is left out of the URL rather than causing a failure.
     */
    @GET("/phone/dataCallCredit")
    Call<Void> dataCallCredit(@Query("accessToken") String accessToken, @Query("from") String from, @Query("to") String to, @Query("time") Long time);

    /**
     * identify sends no access token, only device identifiers and the radio type enum, which is
     * converted to text by the string converter.
     */
    @GET("/phone/identification")
    Call<PhoneIdentification> identify(@Query("device_meid") String deviceMeid, @Query("deviceSid") String deviceSid, @Query("radioType") PhoneRadioType phoneRadioType);

    /**
     * Both SIM lookups hit the same path. The single form sends only iccid1, which is the same
     * request identifySim makes when iccid2 is null, because Retrofit skips null query values.
     */
    @GET("/phone/sim/identification")
    Call<PhoneSimIdentification> identifySimSingle(@Query("iccid1") String iccid1);

    @GET("/phone/sim/identification")
    Call<PhoneSimIdentification> identifySim(@Query("iccid1") String iccid1, @Query("iccid2") String iccid2);

    /**
     * The LocationDto is serialized into the request body by whichever converter factory the
     * Retrofit instance uses.
     */
    @POST("/user/location")
    Call<Void> locationDto(@Query("accessToken") String accessToken, @Body LocationDto locationDto);

    /**
     * Voicemail is deleted either by URL through a GET, or by recordingSid and fileId through
     * DELETE.
     */
    @GET("/phone/vm/delete")
    Call<Void> deleteVoiceMailByUrl(@Query("url") String url, @Query("accessToken") String accessToken);

    @DELETE("/phone/vm/delete/id")
    Call<Void> deleteVoiceMailByRecordingSid(@Query("recordingSid") String recordingSid, @Query("fileId") String fileId, @Query("accessToken") String accessToken);

    @GET("/phone/supportedCountries")
    Call<List<Country>> getSupportedCountries();

    @GET
    Call<ResponseBody> downloadAttachment(@Url String url);

    /**
     * The pushDeviceType and radioType enums become query text through the string converter, and a
     * null deviceId or deviceSid is left out of the URL.
     */
    @GET("/phone/push/register/token")
    Call<Void> registerPushToken(@Query("accessToken") String accessToken, @Query("pushToken") String pushToken, @Query("deviceId") String deviceId, @Query("deviceSid") String deviceSid, @Query("deviceType") PushDeviceType pushDeviceType, @Query("radioType") PhoneRadioType phoneRadioType);

    @GET("/phone/v2/push/register/token")
    Call<Void> registerPushTokenV2(@Query("accessToken") String accessToken, @Query("pushToken") String pushToken, @Query("guid") String guid, @Query("deviceType") PushDeviceType pushDeviceType);

    /**
     * startDate and endDate are boxed Longs that Retrofit omits when null, while the four include
     * flags are primitives and are always sent. For example, a call with both dates null sends
     * only accessToken and the four flags.
     */
    @GET("/phone/calls")
    Call<ListCallsResponse> listCalls(@Query("accessToken") String accessToken, @Query("startDate") Long startDate, @Query("endDate") Long endDate, @Query("includeOutgoing") boolean includeOutgoing, @Query("includeIncoming") boolean includeIncoming, @Query("includeDeleted") boolean includeDeleted, @Query("includeRead") boolean includeRead);

    @GET("/phone/market")
    Call<PlayStoreVersion> getPlayStoreVersion(@Query("accessToken") String accessToken);

    @PUT("/phone/account/reactivate")
    Call<AccountDeviceActivationResponse> reactivateDormantDevice(@Query("accessToken") String accessToken);

    /**
     * The Date path value is converted by the string converter, which by default uses
     * Date.toString(). The text the server receives therefore depends on the converter and on the
     * device's default time zone.
     */
    @GET("/phone/account/reactivate/status/{timeCreated}")
    Call<AccountDeviceActivationStatusResponse> reactivateDormantDeviceOrderStatus(@Path("timeCreated") Date timeCreated, @Query("accessToken") String accessToken);

    @GET("/phone/offer/default")
    Call<PromoOffer> getPromoOfferDefault(@Header("ApplyResponseCache") boolean useResponseCache, @Header("CacheAge") int cacheAgeMs, @Query("accessToken") String accessToken);

    /**
     * numberOfOffers is a primitive int, so it can never be null and is always written into the
     * path as a decimal number.
     */
    @GET("/phone/offer/{group}/{numberOfOffers}")
    Call<PromoOfferItems> getPromoOfferItemsForGroup(@Header("ApplyResponseCache") boolean useResponseCache, @Header("CacheAge") int cacheAgeMs, @Path("group") String group, @Path("numberOfOffers") int numberOfOffers, @Query("accessToken") String accessToken);

    @GET("/phone/vm/summary")
    Call<VmListResponse> getVoicemailUrls(@Query("accessToken") String accessToken);

    /**
     * numToFetch is a boxed Integer in the path, so null makes Retrofit throw
     * IllegalArgumentException while building the request; a null areaCode is simply left out of
     * the query.
     */
    @GET("/phone/getnumbers/{numToFetch}")
    Call<List<String>> getPhoneNumbers(@Path("numToFetch") Integer numToFetch, @Query("area_code") String areaCode, @Query("accessToken") String accessToken);

    /**
     * Two overloads share this name. This one sends a token with the report map as the body, while
     * the /native one sends the radio type, deviceId and ICCIDs instead of a token.
     */
    @POST("/phone/report")
    Call<Void> submitDiagnosticReport(@Query("accessToken") String accessToken, @Body Map<String, String> report);

    @POST("/phone/report/native")
    Call<Void> submitDiagnosticReport(@Query("radioType") PhoneRadioType phoneRadioType, @Query("deviceId") String deviceId, @Query("iccid1") String iccid1, @Query("iccid2") String iccid2, @Body Map<String, String> report);

    /**
     * Each text field is its own RequestBody part under the name in its annotation. The two file
     * parts are MultipartBody.Part values that must carry their own form names. Retrofit skips a
     * null part, so either file can be omitted.
     */
    @Multipart
    @POST("/phone/userIdentity2")
    Call<UserIdentityResponse> storeUserIdentity(@Query("accessToken") String accessToken, @Part("firstName") RequestBody firstName, @Part("lastName") RequestBody lastName, @Part("identityType") RequestBody identityType, @Part("identityNumber") RequestBody identityNumber, @Part("country") RequestBody country, @Part MultipartBody.Part firstFile, @Part MultipartBody.Part secondFile);

    /**
     * The reply is decoded into a Set, which holds no two equal elements, so entitlements that
     * compare equal appear only once.
     */
    @GET("/entitlements")
    Call<Set<Entitlement>> getEntitlements(@Query("accessToken") String accessToken);

    @GET("/phone/device/config")
    Call<SipConfig> sipConfig(@Query("accessToken") String accessToken, @Query("deviceId") String deviceId, @Query("deviceSid") String deviceSid, @Query("radioType") PhoneRadioType phoneRadioType);

    @GET("/phone/v2/device/config")
    Call<SipConfig> sipConfigV2(@Query("accessToken") String accessToken, @Query("guid") String guid);

    @GET("/phone/account/info")
    Call<AccountInfo> getPhoneAccountInfo(@Header("ApplyResponseCache") boolean useResponseCache, @Header("CacheAge") int cacheAgeMs, @Query("accessToken") String accessToken, @Query("deviceId") String deviceId, @Query("deviceSid") String deviceSid, @Query("radioType") PhoneRadioType phoneRadioType);

    @GET("/phone/v2/account/info")
    Call<AccountInfo> getPhoneAccountInfoV2(@Header("ApplyResponseCache") boolean useResponseCache, @Header("CacheAge") int cacheAgeMs, @Query("accessToken") String accessToken, @Query("guid") String guid);

    /**
     * to_numbers and message_body are named parts. attachment is a MultipartBody.Part that may be
     * null, in which case Retrofit sends the request without it.
     */
    @Multipart
    @POST("/phone/sendsms")
    Call<SendSmsResponse> sendSms(@Query("accessToken") String accessToken, @Part("to_numbers") RequestBody toNumbers, @Part("message_body") RequestBody messageBody, @Part MultipartBody.Part attachment);

    /**
     * The greeting is the only part, named vmgreeting, and its media type comes from how the
     * caller builds the RequestBody.
     */
    @Multipart
    @POST("/phone/vmcustom")
    Call<Void> storeCustomVmGreeting(@Query("accessToken") String accessToken, @Part("vmgreeting") RequestBody greeting);

    /**
     * listSms follows the listCalls parameters but has no includeIncoming flag and adds a
     * phoneNumber query value, which is dropped from the URL when null.
     */
    @GET("/phone/listsms")
    Call<ListSmsResponse> listSms(@Query("accessToken") String accessToken, @Query("startDate") Long startDate, @Query("endDate") Long endDate, @Query("includeOutgoing") boolean includeOutgoing, @Query("includeDeleted") boolean includeDeleted, @Query("includeRead") boolean includeRead, @Query("phoneNumber") String phoneNumber);

    @PUT("/plan/order/international/{voicePlanSku}")
    Call<Purchase> addInternationalPlan(@Path("voicePlanSku") String voicePlanSku, @Query("accessToken") String accessToken);

    /**
     * Contacts is serialized as the request body, and the reply is decoded into a PlainJsonStatus.
     */
    @POST("/phone/friends/invites")
    Call<PlainJsonStatus> sendViralInvites(@Query("accessToken") String accessToken, @Body Contacts contacts);
}
