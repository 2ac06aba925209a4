package com.cydelor.login.server;

import android.content.Context;

import com.cydelor.common.network.RetrofitClient;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The login server: its address is the setting login_server_url. */
public final class LoginServer {

    private LoginServer() {
    }

    public static LoginService getService() {
        String baseUrl = AppConfig.getInstance().context.getString(R.string.login_server_url);
        return RetrofitClient.getRetrofit(baseUrl).create(LoginService.class);
    }

    /** Signs a call: the SHA-256 of the endpoint's path and the user's token, in hex. */
    public static String buildSign(Context context, String path, String token) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((path + ":" + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
