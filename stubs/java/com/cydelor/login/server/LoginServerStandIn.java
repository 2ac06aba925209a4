package com.cydelor.login.server;

import android.content.Context;
import android.net.Uri;

import com.cydelor.common.utils.JsonUtils;
import com.melnetor.selfie.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Stand-in for the login server, which is not rebuilt here: a small HTTP server on this machine
 * at the address of the setting login_server_url. It keeps its users in memory; a login with a
 * provider's identity finds or makes that user and gives it a new token. Signed calls are checked
 * against the user's token as LoginServer.buildSign signs them. Every answer is {code, message,
 * data}. The tests and the README's start run it.
 */
public class LoginServerStandIn implements HttpHandler {
    private static HttpServer server;

    private final String root;
    private final Map<String, User> users = new HashMap<>();
    /** Provider type and provider user id to our uid. */
    private final Map<String, String> accounts = new HashMap<>();
    private int nextUid = 1000;

    private static class User {
        String uid;
        int type;
        String userName;
        int gender;
        String headImg;
        long birthTime = Long.MIN_VALUE;
        String location;
        String hometown;
        String token;
    }

    private LoginServerStandIn(String root) {
        this.root = root;
    }

    /** Starts the server once; the address already taken on this machine is taken as it running. */
    public static synchronized void start(Context context) throws IOException {
        if (server != null) {
            return;
        }
        Uri url = Uri.parse(context.getString(R.string.login_server_url));
        try {
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", new LoginServerStandIn(url.getPath()));
        server.start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = "/" + exchange.getRequestURI().getPath().substring(root.length());
        Map<String, String> form = parseForm(exchange);
        Map<String, Object> answer;
        synchronized (this) {
            answer = answer(path, form);
        }
        byte[] body = JsonUtils.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String path, Map<String, String> form) {
        if (path.equals("/userApi/login")) {
            return login(form);
        }
        if (path.equals("/userApi/loginStatus")) {
            return envelope(200, "ok", form.containsKey("status"));
        }
        User caller = users.get(form.get("uid"));
        if (caller == null || caller.token == null
                || !LoginServer.buildSign(null, path, caller.token).equals(form.get("sign"))) {
            return envelope(401, "sign error", null);
        }
        if (path.equals("/userApi/logout")) {
            caller.token = null;
            return envelope(200, "ok", null);
        }
        if (path.equals("/snsUserApi/index")) {
            return envelope(200, "ok", userInfo(caller, true));
        }
        if (path.startsWith("/snsUserApi/user/")) {
            User target = users.get(path.substring("/snsUserApi/user/".length()));
            return target == null ? envelope(404, "no such user", null) : envelope(200, "ok", userInfo(target, false));
        }
        return envelope(404, "no such call " + path, null);
    }

    private Map<String, Object> login(Map<String, String> form) {
        String account = form.get("type") + ":" + form.get("thirdUserId");
        if (form.get("thirdUserId") == null) {
            return envelope(400, "no third user id", null);
        }
        User user = users.get(accounts.get(account));
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.type = Integer.parseInt(form.get("type"));
            user.userName = form.get("userName");
            user.gender = form.containsKey("gender") ? Integer.parseInt(form.get("gender")) : 0;
            user.headImg = form.get("photoUrl");
            user.location = form.get("location");
            user.hometown = form.get("hometown");
            user.birthTime = birthTime(form.get("birthday"));
            users.put(user.uid, user);
            accounts.put(account, user.uid);
        }
        user.token = UUID.randomUUID().toString();
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.uid);
        data.put("userName", user.userName);
        data.put("gender", user.gender);
        data.put("type", user.type);
        data.put("isNewUser", isNew);
        data.put("token", user.token);
        data.put("birthTime", user.birthTime);
        data.put("headImg", user.headImg);
        return envelope(200, "ok", data);
    }

    private static Map<String, Object> userInfo(User user, boolean own) {
        Map<String, Object> data = new HashMap<>();
        data.put("uid", user.uid);
        data.put("userName", user.userName);
        data.put("gender", user.gender);
        data.put("thirdPartType", user.type);
        data.put("birthTime", user.birthTime);
        data.put("location", user.location);
        data.put("hometown", user.hometown);
        List<String> headImage = new ArrayList<>();
        if (user.headImg != null) {
            headImage.add(user.headImg);
        }
        data.put("headImage", headImage);
        data.put("headImgNum", headImage.size());
        if (own) {
            data.put("token", user.token);
        }
        return data;
    }

    private static long birthTime(String birthday) {
        if (birthday == null || birthday.isEmpty()) {
            return Long.MIN_VALUE;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(birthday).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return form;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
