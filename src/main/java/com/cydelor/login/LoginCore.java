/*
 * Runs a two-provider login and keeps the signed-in user in the "sp_name_user" preferences. The
 * constructor initialises both provider helpers and publishes itself as the static instance. A
 * start method records the app flag and loginType and hands off to a helper, and onActivityResult
 * forwards results back to it. When onThirdPartLoginSuccess receives a provider profile, it saves
 * the profile, gives the listener a provisional user and posts the profile to the server. On a 200
 * reply mergeUserInfo stores the server user under "sp_key_user_info", which the static logout and
 * fetch methods later read for uid and token.
 */
package com.cydelor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.cydelor.common.utils.Assert;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.NetworkUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.login.server.LoginAppFlag;
import com.cydelor.login.server.LoginResultModel;
import com.cydelor.login.server.LoginServer;
import com.cydelor.login.server.UserBaseModel;
import com.cydelor.login.server.UserInfoCallback;
import com.cydelor.login.thirdLogin.LoginListener;
import com.cydelor.login.thirdLogin.PrimaryLogin;
import com.cydelor.login.thirdLogin.SecondaryLogin;
import com.cydelor.login.thirdLogin.UserInfoFromThirdPart;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCore {
    private PrimaryLogin primaryLogin;
    private SecondaryLogin secondaryLogin;

    /**
     * Set to 1 by startPrimaryLogin and 2 by startSecondaryLogin. logout sends any value other
     * than 1, including the initial 0, to SecondaryLogin, and reportLoginStatus sends the value to
     * the server as is.
     */
    public static int loginType;

    public Activity activity;
    /**
     * Each constructor call overwrites this, so it holds the most recently built LoginCore, or
     * null before any is built.
     */
    public static LoginCore instance;

    /**
     * The same activity serves both helpers and is kept for preference access and location lookups
     * in loginToServer and reportLoginStatus.
     */
    public LoginCore(Activity activity) {
        this.activity = activity;
        primaryLogin = new PrimaryLogin();
        primaryLogin.init(activity);
        secondaryLogin = new SecondaryLogin();
        secondaryLogin.init(activity);
        instance = this;
    }

    /**
     * Callers must check for null: before any LoginCore is built this logs a warning and returns
     * null instead of creating one.
     */
    public static LoginCore getInstance() {
        if (instance == null) {
            LogUtils.warn("login", "init login first");
            return null;
        }
        return instance;
    }

    /**
     * -1 until a login starts. Each start method copies it from the LoginAppFlag, and
     * loginToServer sends it as the last argument of the server login request.
     */
    private int appFlag = -1;

    protected void startPrimaryLogin(LoginAppFlag flag) {
        if (primaryLogin == null) {
            notifyLoginFail(1, "init fail");
            return;
        }
        // The flag and loginType are stored before login() so they are already set when
        // loginToServer later builds the request and logout later picks a provider.
        appFlag = flag.appFlag;
        loginType = 1;
        primaryLogin.login();
    }

    protected void startSecondaryLogin(LoginAppFlag flag) {
        if (secondaryLogin == null) {
            notifyLoginFail(1, "init fail");
            return;
        }
        appFlag = flag.appFlag;
        loginType = 2;
        secondaryLogin.login();
    }

    /**
     * Request code 64206 goes to primaryLogin and 64207 to secondaryLogin. Other codes are
     * ignored, so the host can pass every result through here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 64206) {
            if (primaryLogin != null) {
                primaryLogin.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 64207 && secondaryLogin != null) {
            secondaryLogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Kept under its own key, "sp_key_user_info_from_third", apart from the server user under
     * "sp_key_user_info". apply() writes in the background.
     */
    private void saveThirdPartInfo(UserInfoFromThirdPart info) {
        String json = JsonUtils.toJson(info);
        SharedPreferences sp = activity.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("sp_key_user_info_from_third", json);
        e.apply();
    }

    /**
     * Returns null both when the key was never written and when clearUserInfo has blanked it to an
     * empty string. Otherwise it deserialises the JSON written by mergeUserInfo.
     */
    protected static UserInfo loadUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        String userString = sp.getString("sp_key_user_info", "");
        if (StringUtils.isEmpty(userString)) {
            LogUtils.log("LanrovoLogin", "user info in SharedPreferences is null");
            return null;
        }
        return JsonUtils.fromJson(userString, UserInfo.class);
    }

    /**
     * The provider sign-out runs first, then logoutFromServer reads the stored user for uid and
     * token. The stored user must therefore still be present when this is called.
     */
    public static void logout(Activity activity) {
        if (loginType == 1) {
            PrimaryLogin.logout();
        } else {
            SecondaryLogin.logout(activity);
        }
        logoutFromServer(activity);
    }

    /**
     * Static, so a listener set through any instance is the one the asynchronous callbacks of
     * every request report to.
     */
    public static LoginListener loginListener;

    public void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    /**
     * The listener first gets a provisional user built from provider fields through onLoginStart.
     * After that, loginToServer reports the server outcome. addHeadImage skips an empty photoUrl,
     * so the provisional user may have no head image.
     */
    public void onThirdPartLoginSuccess(final UserInfoFromThirdPart thirdPartInfo) {
        LogUtils.log("LanrovoLogin", "login thirdPart success : " + thirdPartInfo.type);
        saveThirdPartInfo(thirdPartInfo);
        if (loginListener != null) {
            UserInfo info = new UserInfo();
            info.userName = thirdPartInfo.username;
            info.location = thirdPartInfo.location;
            info.gender = thirdPartInfo.gender;
            info.addHeadImage(thirdPartInfo.photoUrl);
            loginListener.onLoginStart(info);
        }
        loginToServer(thirdPartInfo);
    }

    /**
     * Requires setLoginListener to have been called with a non-null listener, since the listener
     * is called without a check here.
     */
    public void notifyLoginFail(int errorType, String msg) {
        loginListener.onLoginFailed(errorType, msg);
    }

    private void loginToServer(final UserInfoFromThirdPart thirdPartInfo) {
        // First, middle and last name are joined with single spaces, e.g. "Ann", "B", "Lee" gives
        // "Ann B Lee".
        String fullName = thirdPartInfo.firstName + " " + thirdPartInfo.middleName
                + " " + thirdPartInfo.lastName;
        // When no last location is known, lon and lat stay null and are sent as null.
        LocationUtils.MyLocationModel lastRequestLocation = LocationUtils.getLastLocation(activity, null);
        String lon = null;
        String lat = null;
        if (lastRequestLocation != null) {
            lon = String.valueOf(lastRequestLocation.getLongitude());
            lat = String.valueOf(lastRequestLocation.getLatitude());
        }
        String birthday = null;
        // An empty birthday is sent as null, not as an empty string; the Firebase token below is
        // treated the same way.
        if (!StringUtils.isEmpty(thirdPartInfo.birthday)) {
            birthday = thirdPartInfo.birthday;
        }
        String fbToken = FirebaseInstanceId.getInstance().getToken();
        if (StringUtils.isEmpty(fbToken)) {
            LogUtils.warn("LanrovoLogin", "token is empty");
            fbToken = null;
        }
        LoginServer.getService()
                .login(thirdPartInfo.type, thirdPartInfo.userId,
                        thirdPartInfo.username, fullName, thirdPartInfo.email,
                        thirdPartInfo.phone, thirdPartInfo.gender, thirdPartInfo.photoUrl,
                        lon, lat, birthday, thirdPartInfo.location, 2,
                        thirdPartInfo.hometown, thirdPartInfo.likes, fbToken,
                        thirdPartInfo.thirdPartToken, appFlag)
                .enqueue(new Callback<UserBaseModel<LoginResultModel>>() {
                    // Errors reported to the listener: code 3 for an empty body or a non-200
                    // server code, code 5 for a transport failure.
                    @Override
                    public void onResponse(Call<UserBaseModel<LoginResultModel>> call, Response<UserBaseModel<LoginResultModel>> response) {
                        LogUtils.logResponse(response);
                        // Retrofit returns a null body for non-2xx HTTP replies, so those also end
                        // up here as "response is empty".
                        if (response == null || response.body() == null) {
                            if (loginListener != null) {
                                loginListener.onLoginFailed(3, "response is empty");
                            }
                            return;
                        }
                        LogUtils.log("LanrovoLogin", "login server result : " + response.body().code);
                        // Only server code 200 counts as success. mergeUserInfo then persists the
                        // user and returns either the new user or the stored one with a refreshed
                        // token.
                        if (response.body().code == 200) {
                            UserInfo user = mergeUserInfo(activity, thirdPartInfo, response.body().data);
                            if (loginListener != null) {
                                loginListener.onLoginSuccess(user);
                                LogUtils.log("LanrovoLogin", "call login callback : " + user.uid);
                            }
                        } else {
                            if (loginListener != null) {
                                loginListener.onLoginFailed(3, response.body().message);
                            }
                            LogUtils.log("LanrovoLogin", "call login callback : " + JsonUtils.toJson(response.body()));
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<LoginResultModel>> call, Throwable t) {
                        if (loginListener != null) {
                            loginListener.onLoginFailed(5, t.getMessage());
                        }
                    }
                });
        // Runs right after enqueue, before either callback fires.
        LogUtils.log("LanrovoLogin", "login server start");
    }


    /**
     * Sends the locale country, the stored uid (null when no user is stored), loginType, the
     * status, the package name and a network code. Exceptions while gathering these are caught and
     * printed rather than thrown to the caller, and the reply is only logged.
     */
    public void reportLoginStatus(int status, String desc) {
        try {
            String countryCode = activity.getResources().getConfiguration().locale.getCountry();
            String uid = null;
            UserInfo userInfo = LoginFacade.loadUserInfo(activity);
            if (userInfo != null) {
                uid = userInfo.uid;
            }
            // Network code: 0 when no network is available, 1 on Wi-Fi, 2 otherwise.
            int netStatus = 2;
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                netStatus = 0;
            } else if (NetworkUtils.isWifi(activity)) {
                netStatus = 1;
            }
            String packageName = activity.getPackageName();
            LoginServer.getService()
                    .reportLoginStatus(countryCode, uid, loginType, status, desc, packageName, netStatus)
                    .enqueue(new Callback<UserBaseModel<Boolean>>() {
                        @Override
                        public void onResponse(Call<UserBaseModel<Boolean>> call, Response<UserBaseModel<Boolean>> response) {
                            LogUtils.logResponse(response);
                        }

                        @Override
                        public void onFailure(Call<UserBaseModel<Boolean>> call, Throwable t) {
                            LogUtils.log("network", t.toString());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the user from the server result, takes location from the provider profile and sets
     * headImgNum to 1 even when headImg is empty. If nothing is stored, the stored JSON fails to
     * parse, or the stored uid differs, the new user is written and returned. With the same uid,
     * e.g. stored "u1" and server "u1", the stored user is kept and only its token is replaced, so
     * server fields such as userName are not copied onto it.
     */
    private UserInfo mergeUserInfo(Context context, UserInfoFromThirdPart thirdPartInfo, LoginResultModel result) {
        UserInfo user = new UserInfo();
        user.location = thirdPartInfo.location;
        user.userName = result.userName;
        user.gender = result.gender;
        user.uid = result.uid;
        user.thirdPartType = result.type;
        user.isNewUser = result.isNewUser;
        user.token = result.token;
        user.birthTime = result.birthTime;

        user.addHeadImage(result.headImg);
        user.headImgNum = 1;
        SharedPreferences shp = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        String oldUserInfoStr = shp.getString("sp_key_user_info", "");
        if (StringUtils.isEmpty(oldUserInfoStr)) {
            editor.putString("sp_key_user_info", JsonUtils.toJson(user));
            editor.apply();
            return user;
        }
        UserInfo oldUser = JsonUtils.fromJson(oldUserInfoStr, UserInfo.class);
        if (oldUser == null || !oldUser.uid.equals(user.uid)) {
            editor.putString("sp_key_user_info", JsonUtils.toJson(user));
            editor.apply();
            return user;
        }
        oldUser.token = result.token;
        editor.putString("sp_key_user_info", JsonUtils.toJson(oldUser));
        editor.apply();
        return oldUser;
    }

    //保存用户自己数据
    public static void saveUserPref(Context context, String key, String value) {
        SharedPreferences shp = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    //获取用户自己数据
    public static String getUserPref(Context context, String key, String defaultVal) {
        SharedPreferences shp = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        return shp.getString(key, defaultVal);
    }

    /**
     * Does nothing when no user is stored. Otherwise the user is read, then cleared locally before
     * the request is sent, so the local logout stands whatever the server answers; uid and token
     * come from the copy read first.
     */
    private static void logoutFromServer(Activity activity) {
        final UserInfo userInfo = loadUserInfo(activity);
        if (userInfo == null) {
            return;
        }
        clearUserInfo(activity);
        // The signature is built from the endpoint path and the stored user's token.
        String sign = LoginServer.buildSign(activity, "/userApi/logout", userInfo.token);
        LoginServer.getService()
                .logout(userInfo.uid, sign)
                .enqueue(new Callback<UserBaseModel>() {
                    @Override
                    public void onResponse(Call<UserBaseModel> call, Response<UserBaseModel> response) {
                        LogUtils.logResponse(response);
                        if (response == null || response.body() == null) {
                            LogUtils.log("LanrovoLogin", "logout error");
                            return;
                        }
                        // The server result is only logged; nothing reaches the caller.
                        if (response.body().code == 200) {
                            LogUtils.log("LanrovoLogin", "logout server success");
                        } else {
                            if (StringUtils.isEmpty(response.body().message)) {
                                LogUtils.log("LanrovoLogin", "logout server fail : message is null");
                            }
                            LogUtils.log("LanrovoLogin", "logout server fail : " + response.body().message);
                        }

                    }

                    @Override
                    public void onFailure(Call<UserBaseModel> call, Throwable t) {
                        LogUtils.log("LanrovoLogin", "logout server fail : " + t.getMessage());
                    }
                });
        LogUtils.log("LanrovoLogin", "logout server start");
    }

    /**
     * Blanks the key rather than removing it; loadUserInfo treats the empty string as no user.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString("sp_key_user_info", "");
        e.apply();
    }

    /**
     * When no user is stored this returns without invoking the callback. Otherwise uid and token
     * come from the stored user.
     */
    protected static void fetchUserInfo(final Activity context, final UserInfoCallback callback) {
        final UserInfo userInfo = loadUserInfo(context);
        if (userInfo == null) {
            return;
        }
        String sign = LoginServer.buildSign(context, "/snsUserApi/index", userInfo.token);
        LoginServer.getService()
                .getUserInfo(userInfo.uid, sign)
                .enqueue(new Callback<UserBaseModel<UserInfo>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                        LogUtils.logResponse(response);
                        // A null callback triggers Assert.check(false) and the reply is dropped.
                        if (callback == null) {
                            Assert.check(false);
                            return;
                        }
                        if (response.body() == null) {
                            callback.onFail("response is empty!", -1);
                        } else {
                            LogUtils.log("LanrovoLogin", "get user info from server success : " + JsonUtils.toJson(response.body()));
                            // Code 200 hands data to onSuccess, and 301 hands the server message
                            // and code to onFail. Any other code hands its message, or "unKnown"
                            // when that is empty, to onFail with the code. An empty body and a
                            // transport failure both give onFail with -1.
                            switch (response.body().code) {
                                case 200:
                                    callback.onSuccess(response.body().data);
                                    break;
                                case 301:
                                    callback.onFail(response.body().message, response.body().code);
                                    break;
                                default:
                                    if (StringUtils.isEmpty(response.body().message)) {
                                        LogUtils.log("LanrovoLogin", "logout server fail : message is null");
                                        callback.onFail("unKnown", response.body().code);
                                    } else {
                                        callback.onFail(response.body().message, response.body().code);
                                        LogUtils.log("LanrovoLogin", "logout server fail : " + response.body().message);
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                        LogUtils.log("LanrovoLogin", "logout server fail : " + t.getMessage());
                        if (callback != null) {
                            callback.onFail(t.getMessage(), -1);
                        } else {
                            Assert.check(false);
                        }
                    }
                });
        LogUtils.log("LanrovoLogin", "get userInfo server start");
    }


    /**
     * Unlike fetchUserInfo, uid and token come from the caller, not from the stored user. The
     * signature covers "/snsUserApi/user/" plus the target id, and the last known location goes
     * along, with null coordinates when unknown. Reply handling is the same as in fetchUserInfo.
     */
    protected static void fetchOtherUserInfo(final Context context, String userTargetId, final String uid,
                                             String token, final UserInfoCallback callback) {
        final String path = "/snsUserApi/user/" + userTargetId;

        String sign = LoginServer.buildSign(context, path, token);

        String lon = null;
        String lat = null;
        LocationUtils.MyLocationModel lastRequestLocation = LocationUtils.getLastLocation(context, null);

        if (lastRequestLocation != null) {
            lon = String.valueOf(lastRequestLocation.getLongitude());
            lat = String.valueOf(lastRequestLocation.getLatitude());
        }
        LoginServer.getService()
                .getOtherUserInfo(userTargetId, uid, sign, lon, lat)
                .enqueue(new Callback<UserBaseModel<UserInfo>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<UserInfo>> call, Response<UserBaseModel<UserInfo>> response) {
                        LogUtils.logResponse(response);
                        if (callback == null) {
                            Assert.check(false);
                            return;
                        }
                        if (response.body() == null) {
                            callback.onFail("response is empty!", -1);
                        } else {
                            LogUtils.log("LanrovoLogin", "get user info from server success : " + JsonUtils.toJson(response.body()));
                            switch (response.body().code) {
                                case 200:
                                    callback.onSuccess(response.body().data);
                                    break;
                                case 301:
                                    callback.onFail(response.body().message, response.body().code);
                                    break;
                                default:
                                    if (StringUtils.isEmpty(response.body().message)) {
                                        LogUtils.log("LanrovoLogin", "logout server fail : message is null");
                                        callback.onFail("unKnown", response.body().code);
                                    } else {
                                        callback.onFail(response.body().message, response.body().code);
                                        LogUtils.log("LanrovoLogin", "logout server fail : " + response.body().message);
                                    }
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<UserInfo>> call, Throwable t) {
                        LogUtils.log("LanrovoLogin", "logout server fail : " + t.getMessage());
                        if (callback != null) {
                            callback.onFail(t.getMessage(), -1);
                        } else {
                            Assert.check(false);
                        }
                    }
                });
        LogUtils.log("LanrovoLogin", "get other server start");
    }

    /**
     * Only notifies the listener and logs; no helper or server call is involved.
     */
    public void cancelLogin() {
        if (loginListener != null) {
            loginListener.onLoginCancel();
        }
        LogUtils.log("LanrovoLogin", "login cancel !!");
    }
}
