/*
 * Retrofit interface for the login server. Each method posts form-encoded fields to a path
 * relative to the base address and returns a Call whose body is a UserBaseModel wrapping the
 * result type.
 */
package com.cydelor.login.server;

import com.cydelor.login.UserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

/** The login server's calls, relative to the base address of LoginServer. */
public interface LoginService {

    @FormUrlEncoded
    @POST("userApi/login")
    Call<UserBaseModel<LoginResultModel>> login(@Field("type") int type, @Field("thirdUserId") String thirdUserId,
                                                @Field("userName") String userName, @Field("fullName") String fullName,
                                                @Field("email") String email, @Field("phone") String phone,
                                                @Field("gender") int gender, @Field("photoUrl") String photoUrl,
                                                @Field("lon") String lon, @Field("lat") String lat,
                                                @Field("birthday") String birthday, @Field("location") String location,
                                                @Field("platform") int platform, @Field("hometown") String hometown,
                                                @Field("likes") String likes, @Field("fcmToken") String fcmToken,
                                                @Field("thirdPartToken") String thirdPartToken, @Field("appFlag") int appFlag);

    /**
     * Reports the outcome of a login attempt, and the answer body wraps a Boolean.
     */
    @FormUrlEncoded
    @POST("userApi/loginStatus")
    Call<UserBaseModel<Boolean>> reportLoginStatus(@Field("country") String country, @Field("uid") String uid,
                                                   @Field("loginType") int loginType, @Field("status") int status,
                                                   @Field("desc") String desc, @Field("packageName") String packageName,
                                                   @Field("netStatus") int netStatus);

    /**
     * The sign field is a value such as LoginServer.buildSign returns, which is the hex SHA-256 of
     * the path and token.
     */
    @FormUrlEncoded
    @POST("userApi/logout")
    Call<UserBaseModel> logout(@Field("uid") String uid, @Field("sign") String sign);

    @FormUrlEncoded
    @POST("snsUserApi/index")
    Call<UserBaseModel<UserInfo>> getUserInfo(@Field("uid") String uid, @Field("sign") String sign);

    /**
     * The target id fills {targetUserId} in the path, so "42" posts to snsUserApi/user/42, while
     * uid, sign and the coordinates go as form fields.
     */
    @FormUrlEncoded
    @POST("snsUserApi/user/{targetUserId}")
    Call<UserBaseModel<UserInfo>> getOtherUserInfo(@Path("targetUserId") String targetUserId, @Field("uid") String uid,
                                                   @Field("sign") String sign, @Field("lon") String lon, @Field("lat") String lat);
}
