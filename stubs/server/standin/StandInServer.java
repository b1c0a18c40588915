// Stands in for the SDK operator's server (sign-in, billing, role reports, anti-addiction)
// and for the game's own login server, on 127.0.0.1, for tests and local runs.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
    // Options: read on every request, may be changed while running.
    public volatile int userStatus = 0;
    public volatile boolean needOnlineHeart = false;
    public volatile int heartInterval = 60;
    public volatile int heartStatus = 200;
    public volatile String heartMsg = null;          // null: message chosen by heartStatus
    public volatile int orderRefuseStatus = 0;
    public volatile boolean orderHeart = false;
    public volatile String orderRefuseMsg = "未成年人充值受限";
    public volatile String wechatAppId = "wx_standin_appid";

    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, JSONObject> accounts = new HashMap<>();   // SDK accounts by account_name
    private final Map<String, JSONObject> byDevice = new HashMap<>();
    private final Map<String, JSONObject> byPhone = new HashMap<>();
    private final Map<String, JSONObject> byToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<String, JSONObject> gameAccounts = new HashMap<>(); // by key: user:/qq:/wx:/sdk:
    /**
     * Every account, token, SMS code and order lives only in these in-memory maps, so all of it is
     * gone after stop or a restart, unlike the servers this imitates.
     */
    private int openidCounter = 0, orderCounter = 0, userIdCounter = 10000;

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer();
        // Only the loopback address is bound, so only clients on the same host can connect,
        // whereas the real servers are reached over the network.
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        System.out.println("StandInServer listening on http://127.0.0.1:" + s.port());
        return s;
    }

    public void stop() { server.stop(0); }

    public int port() { return server.getAddress().getPort(); }

    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    public synchronized String smsCode(String phone) { return smsCodes.get(phone); }

    /** SDK account by account_name: account_name, account_pwd, openid, type, phone, real_name, idnumber. */
    public synchronized JSONObject account(String name) { return copy(accounts.get(name)); }

    /** Game account by key "user:"+username, "qq:"+openid, "wx:"+authorCode or "sdk:"+openid. */
    public synchronized JSONObject gameAccount(String key) { return copy(gameAccounts.get(key)); }

    public synchronized JSONObject order(String orderId) { return copy(orders.get(orderId)); }

    private static JSONObject copy(JSONObject o) { return o == null ? null : new JSONObject(new HashMap<>(o)); }

    public static void main(String[] args) throws Exception {
        int port = 18080;
        Map<String, String> opts = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String name = args[i].replaceFirst("^--", "");
            if (name.equals("port")) port = Integer.parseInt(args[i + 1]);
            else opts.put(name, args[i + 1]);
        }
        StandInServer s = start(port);
        try {
            for (Map.Entry<String, String> e : opts.entrySet()) {
                Field f = StandInServer.class.getField(e.getKey());
                Class<?> t = f.getType();
                String v = e.getValue();
                f.set(s, t == int.class ? (Object) Integer.parseInt(v) : t == boolean.class ? (Object) Boolean.parseBoolean(v) : v);
            }
        } catch (Exception bad) {
            s.stop(); // unknown option name or bad value
            throw bad;
        }
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String base = "http://127.0.0.1:" + port();
            if (path.equals("/sdk/home")) html(ex, "Operator home", "Stand-in for the SDK operator's user home page.");
            else if (path.equals("/sdk/redenvelope")) html(ex, "Red envelope", "Stand-in for the SDK operator's H5 red-envelope page.");
            else if (path.equals("/sdk/pay/page")) html(ex, "Payment", "Stand-in billing: this server does not take payments.");
            else if (path.equals("/game/index.html")) html(ex, "Game", "Stand-in for the Egret game's start page.");
            else {
                boolean game = path.startsWith("/game/");
                JSONObject body;
                try (InputStream in = ex.getRequestBody()) {
                    body = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                } catch (RuntimeException bad) {
                    body = null;
                }
                JSONObject answer;
                int http = 200;
                if (!ex.getRequestMethod().equals("POST")) {
                    http = 405;
                    answer = game ? gameFail(405, "只支持POST") : sdk(405, "只支持POST", null);
                } else if (body == null) {
                    http = 400;
                    answer = game ? gameFail(400, "请求格式错误") : sdk(400, "请求格式错误", null);
                } else {
                    synchronized (this) {
                        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
                        answer = game ? game(path, body) : path.startsWith("/sdk/") ? sdkCall(path, body, base) : null;
                    }
                    if (answer == null) {
                        http = 404;
                        answer = game ? gameFail(404, "未知接口") : sdk(404, "未知接口", null);
                    }
                }
                send(ex, http, "application/json; charset=utf-8", JSON.toJSONString(answer));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", JSON.toJSONString(sdk(500, String.valueOf(e), null)));
        } finally {
            ex.close();
        }
    }

    private static void html(HttpExchange ex, String title, String line) throws IOException {
        send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + line + "</p></body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static JSONObject sdk(int status, String msg, JSONObject data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        o.put("data", data == null ? new JSONObject() : data);
        return o;
    }

    private static JSONObject gameFail(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("retCode", code);
        o.put("errorMsg", msg);
        return o;
    }

    private String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    private static String token() { return UUID.randomUUID().toString().replace("-", ""); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    // ---- Operator SDK API (called with the instance lock held) ----

    private JSONObject newAccount(String name, String pwd, String type) {
        JSONObject a = new JSONObject(true);
        a.put("account_name", name);
        a.put("account_pwd", pwd);
        a.put("openid", "op" + (++openidCounter) + digits(6));
        a.put("type", type);
        accounts.put(name, a);
        return a;
    }

    private JSONObject loginData(JSONObject a, String base) {
        String t = token();
        byToken.put(t, a);
        JSONObject d = new JSONObject(true);
        d.put("openid", a.getString("openid"));
        d.put("token", t);
        d.put("user_st", userStatus);
        d.put("home", base + "/sdk/home");
        d.put("h5_red_package_url", base + "/sdk/redenvelope");
        d.put("age", a.getIntValue("age"));
        d.put("gender", a.getIntValue("gender"));
        d.put("birthday", a.containsKey("birthday") ? a.getString("birthday") : "");
        d.put("need_online_heart", needOnlineHeart);
        d.put("online_heart_interval", heartInterval);
        return d;
    }

    private boolean codeOk(String phone, String code) {
        if (empty(code) || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    private JSONObject sdkCall(String path, JSONObject b, String base) {
        JSONObject user = byToken.get(b.getString("token"));
        String phone = b.getString("phone_number");
        switch (path) {
            case "/sdk/user/fast_login": {
                String device = b.getString("device_id");
                if (empty(device)) return sdk(400, "缺少设备号", null);
                JSONObject a = byDevice.get(device);
                if (a == null) {
                    String name;
                    do name = "yy" + digits(6); while (accounts.containsKey(name));
                    a = newAccount(name, digits(6), "device");
                    byDevice.put(device, a);
                }
                JSONObject d = new JSONObject(true);
                d.put("account_name", a.getString("account_name"));
                d.put("account_pwd", a.getString("account_pwd"));
                d.putAll(loginData(a, base));
                return sdk(200, "登录成功", d);
            }
            case "/sdk/user/register": {
                String name = b.getString("account_name"), pwd = b.getString("account_pwd");
                if (empty(name) || empty(pwd)) return sdk(400, "账号和密码不能为空", null);
                if (accounts.containsKey(name)) return sdk(400, "账号已存在", null);
                return sdk(200, "注册成功", loginData(newAccount(name, pwd, "account"), base));
            }
            case "/sdk/user/login": {
                JSONObject a = accounts.get(b.getString("account_name"));
                if (a == null || !a.getString("account_pwd").equals(b.getString("account_pwd")))
                    return sdk(400, "账号或密码错误", null);
                return sdk(200, "登录成功", loginData(a, base));
            }
            case "/sdk/user/token_login":
                if (user == null) return sdk(401, "登录已失效，请重新登录", null);
                return sdk(200, "登录成功", loginData(user, base));
            case "/sdk/user/sms_code": {
                if (phone == null || !phone.matches("1\\d{10}")) return sdk(400, "手机号码错误", null);
                String code = digits(6);
                smsCodes.put(phone, code);
                // No text message is sent; the code is only printed here and kept for
                // smsCode(phone), which reads it back so phone_login or bind_phone can be
                // completed.
                System.out.println("SMS to " + phone + ": " + code);
                return sdk(200, "验证码已发送", null);
            }
            case "/sdk/user/phone_login": {
                if (empty(phone) || !codeOk(phone, b.getString("code"))) return sdk(400, "验证码错误", null);
                JSONObject a = byPhone.containsKey(phone) ? byPhone.get(phone) : accounts.get(phone);
                if (a == null) {
                    a = newAccount(phone, digits(6), "phone");
                    a.put("phone", phone);
                    byPhone.put(phone, a);
                }
                return sdk(200, "登录成功", loginData(a, base));
            }
            case "/sdk/user/bind_phone":
                if (user == null) return sdk(401, "登录已失效，请重新登录", null);
                if (empty(phone) || !codeOk(phone, b.getString("code"))) return sdk(400, "验证码错误", null);
                user.put("phone", phone);
                byPhone.put(phone, user);
                return sdk(200, "绑定成功", null);
            case "/sdk/user/real_name": {
                if (user == null) return sdk(401, "登录已失效，请重新登录", null);
                String id = b.getString("idnumber");
                LocalDate birth;
                try {
                    // Only the 18-character pattern and the birth date in characters 7 to 14 are
                    // checked. The final check character is not verified, and the name is not
                    // matched against the number as a real-name service would do.
                    if (id == null || !id.matches("\\d{17}[\\dXx]")) throw new IllegalArgumentException();
                    birth = LocalDate.of(Integer.parseInt(id.substring(6, 10)),
                            Integer.parseInt(id.substring(10, 12)), Integer.parseInt(id.substring(12, 14)));
                } catch (RuntimeException e) {
                    return sdk(400, "身份证号码错误", null);
                }
                user.put("real_name", b.getString("real_name"));
                user.put("idnumber", id);
                user.put("birthday", birth.toString());
                user.put("age", Math.max(0, Period.between(birth, LocalDate.now()).getYears()));
                user.put("gender", (id.charAt(16) - '0') % 2 == 1 ? 1 : 2);
                return sdk(200, "认证成功", loginData(user, base));
            }
            case "/sdk/role/report": {
                if (user == null) return sdk(401, "登录已失效，请重新登录", null);
                JSONObject d = new JSONObject(true);
                d.put("openid", user.getString("openid"));
                d.put("token", b.getString("token"));
                d.put("server_id", b.getString("server_id"));
                d.put("role_id", b.getString("role_id"));
                return sdk(200, "上报成功", d);
            }
            case "/sdk/config/wechat": {
                JSONObject d = new JSONObject(true);
                d.put("wechat_app_id", wechatAppId);
                return sdk(200, "ok", d);
            }
            case "/sdk/pay/order": {
                if (user == null) return sdk(401, "登录已失效，请重新登录", null);
                JSONObject d = new JSONObject(true);
                if (orderRefuseStatus != 0) {
                    d.put("order_heart", orderHeart);
                    d.put("order_heart_msg", orderRefuseMsg);
                    return sdk(orderRefuseStatus, orderRefuseMsg, d);
                }
                String id = "SO" + (++orderCounter);
                JSONObject order = new JSONObject(true);
                order.putAll(b);
                order.put("orderid", id);
                order.put("openid", user.getString("openid"));
                // No request here ever changes this state, so every stored order stays unpaid and
                // no payment result follows, unlike a real billing server.
                order.put("state", "unpaid");
                orders.put(id, order);
                d.put("orderid", id);
                d.put("payurl", base + "/sdk/pay/page");
                d.put("order_heart", false);
                d.put("order_heart_msg", "");
                return sdk(200, "下单成功", d);
            }
            case "/sdk/anti/heart": {
                // The answer depends only on heartStatus and heartMsg. The token and the player's
                // play time are never looked at, whereas a real anti-addiction check tracks the
                // signed-in player.
                int st = heartStatus;
                String msg = heartMsg != null ? heartMsg : st == 201 ? "您尚未实名认证，请先完成实名认证"
                        : st == 202 ? "您今日游戏时间即将用完" : st == 500 ? "您今日游戏时间已用完" : "ok";
                JSONObject d = new JSONObject(true);
                d.put("need_online_heart", needOnlineHeart);
                d.put("online_heart_interval", heartInterval);
                return sdk(st, msg, d);
            }
            default:
                return null;
        }
    }

    // ---- Game server (called with the instance lock held) ----

    private JSONObject gameLogin(String key, String password) {
        JSONObject a = gameAccounts.get(key);
        if (a == null) {
            a = new JSONObject(true);
            a.put("key", key);
            a.put("userId", String.valueOf(++userIdCounter));
            if (password != null) a.put("password", password);
            gameAccounts.put(key, a);
        }
        a.put("userToken", token());
        JSONObject o = new JSONObject(true);
        o.put("retCode", 200);
        o.put("userToken", a.getString("userToken"));
        o.put("userId", a.getString("userId"));
        return o;
    }

    private JSONObject game(String path, JSONObject b) {
        String user = b.getString("username"), pwd = b.getString("password"), openid = b.getString("openid");
        switch (path) {
            case "/game/user_login": {
                JSONObject a = gameAccounts.get("user:" + user);
                if (empty(user) || a == null || !a.getString("password").equals(pwd)) return gameFail(400, "账号或密码错误");
                return gameLogin("user:" + user, null);
            }
            case "/game/user_register":
                if (empty(user) || empty(pwd)) return gameFail(400, "账号和密码不能为空");
                if (gameAccounts.containsKey("user:" + user)) return gameFail(400, "账号已存在");
                return gameLogin("user:" + user, pwd);
            case "/game/qq_login":
                if (empty(openid) || empty(b.getString("access_token"))) return gameFail(400, "QQ登录信息不完整");
                return gameLogin("qq:" + openid, null);
            case "/game/wx_login": {
                // A real server trades the code for the WeChat openid; here the code stands for it.
                String code = b.getString("authorCode");
                if (empty(code)) return gameFail(400, "微信授权码为空");
                return gameLogin("wx:" + code, null);
            }
            case "/game/sdk_login":
                if (empty(openid)) return gameFail(400, "缺少openid");
                return gameLogin("sdk:" + openid, null);
            default:
                return null;
        }
    }
}
