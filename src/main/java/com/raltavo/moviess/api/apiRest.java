/*
 * Declares the app's HTTP endpoints for Retrofit, and Gson turns each reply into an entity class.
 * Every path is relative to the base URL, so with the default base that ends in "api/" getPlans
 * requests ".../api/plans".
 */
package com.raltavo.moviess.api;

import com.raltavo.moviess.entity.ApiResponse;
import com.raltavo.moviess.entity.GetUpiModel;
import com.raltavo.moviess.entity.IptvChannelStreamsResponse;
import com.raltavo.moviess.entity.IptvChannelsResponse;
import com.raltavo.moviess.entity.Plan;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface apiRest {

    @GET("iptv/channels")
    Call<IptvChannelsResponse> getIptvChannels(@Query("user") int userId, @Query("key") String token);

    /**
     * Example: channel 7 and user 3 give "iptv/channels/7/streams?user=3&key=...". A null userId
     * or token leaves that query parameter out, because Retrofit skips null query values.
     */
    @GET("iptv/channels/{id}/streams")
    Call<IptvChannelStreamsResponse> getIptvChannelStreams(@Path("id") int channelId,
                                                          @Query("user") Integer userId,
                                                          @Query("key") String token);

    @GET("plans")
    Call<List<Plan>> getPlans();

    /**
     * Passing null for userId leaves "user" out of the query.
     */
    @GET("check")
    Call<ApiResponse> check(@Query("version") int versionCode, @Query("user") Integer userId);

    /**
     * Sent as a form body, and any null field is left out of it.
     */
    @FormUrlEncoded
    @POST("subscription/paypal")
    Call<ApiResponse> SubscriptionPayPal(@Field("user") Integer userId,
                                         @Field("key") String token,
                                         @Field("transaction") String transactionId,
                                         @Field("plan") Integer planId);

    @GET("upi")
    Call<GetUpiModel> getUpi();

    /**
     * Every field here is a primitive or a String, so user and plan are always sent.
     */
    @FormUrlEncoded
    @POST("subscription/payg")
    Call<ApiResponse> PayGPayment(@Field("user") int userId,
                                  @Field("plan") int planId,
                                  @Field("reference") String reference,
                                  @Field("type") String type);
}
