/*
 * Loopback HTTP server in which every request passes through the synchronized handle. The avatar
 * path gets a generated PNG; any other path has its body parsed as a JSON object and dispatched by
 * answer. Each answer is wrapped as success plus result, or as success false with errorCode and
 * errorMsg, and unknown paths get 404. Accounts are looked up by their current accountId, and an
 * order is used only if it belongs to that account. State is static, so startForApp starts one
 * server per class loader that all tests share.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the step app's account server (AccountUtils.HOST_URL), for tests and local runs.
 * It listens on 127.0.0.1 only and answers every path AccountUtils posts to with the JSON the
 * net.bean results read, keeping codes, accounts, feedback and orders in memory. The SMS code is
 * printed on the console instead of being sent. It is a billing stand-in: orders stay unpaid and
 * accounts have no VIP days; only a test's own call to markPaid pays an order.
 */
public class AccountServer {

    static final String PRODUCT_ID = "VIP_30";
    static final int PRODUCT_DAYS = 30;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Account {
        String mobile, accountId, token, applyCancelTime;
        int vipDays;
    }

    static class Order {
        String orderId;
        Account account;
        boolean paid;
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final List<Map<String, String>> feedback = new ArrayList<>();
    private static final Map<String, Order> orders = new HashMap<>();
    private static String latestVersion;
    private static boolean forceUp;
    private static int seq;
    private static byte[] avatar;
    private static String host;

    /** Starts once per class loader on a free port and points the app at it through "stepapp.host". */
    public static synchronized String startForApp() throws IOException {
        if (host == null) {
            start(0);
        }
        System.setProperty("stepapp.host", host);
        return host;
    }

    public static synchronized String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AccountServer::handle);
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return host;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("AccountServer on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    // Test hooks.

    public static synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    public static synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    public static synchronized void setLatestVersion(String version, boolean force) {
        latestVersion = version;
        forceUp = force;
    }

    public static synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        order.paid = true;
        order.account.vipDays += PRODUCT_DAYS;
    }

    public static synchronized void expireAccountId(String mobile) {
        accounts.get(mobile).accountId = null;
    }

    public static synchronized void invalidateToken(String mobile) {
        accounts.get(mobile).token = null;
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.equals("img/head.png")) {
            send(ex, 200, "image/png", avatar());
            return;
        }
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Object> answer = answer(path, req);
        if (answer == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> answer(String path, JsonObject req) {
        String mobile = str(req, "mobile");
        Account account = byAccountId(str(req, "accountId"));
        Order order = orders.get(str(req, "orderId"));
        if (order != null && order.account != account) {
            order = null;
        }
        switch (path) {
            case "standard/account/sendVerifyCode": {
                if (mobile == null || !mobile.matches("1\\d{10}")) {
                    return fail("1001", "手机号码错误");
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("[AccountServer] SMS to " + mobile + ": 验证码 " + code);
                return ok(null);
            }
            case "standard/account/login": {
                String code = codes.get(mobile);
                if (code == null || !code.equals(str(req, "verifyCode"))) {
                    return fail("1002", "验证码错误");
                }
                codes.remove(mobile);
                Account a = accounts.get(mobile);
                if (a == null) {
                    a = new Account();
                    a.mobile = mobile;
                    accounts.put(mobile, a);
                }
                a.accountId = newId("A");
                a.token = newId("T");
                return ok(map("accountId", a.accountId, "token", a.token));
            }
            case "standard/account/getAccountInfo":
                if (account == null) {
                    return fail("9990", "账号ID已失效");
                }
                return ok(map("mobile", account.mobile, "headImg", host + "img/head.png",
                        "vipExpireDays", account.vipDays, "applyCancelTime", account.applyCancelTime));
            case "standard/account/getNewAccountId": {
                Account a = null;
                for (Account each : accounts.values()) {
                    if (each.token != null && each.token.equals(str(req, "token"))) {
                        a = each;
                    }
                }
                if (a == null) {
                    return fail("9991", "登录已失效，请重新登录");
                }
                a.accountId = newId("A");
                return ok(a.accountId);
            }
            case "standard/account/cancelAccount": {
                if (account == null) {
                    return fail("9990", "账号ID已失效");
                }
                if (account.applyCancelTime == null) {
                    account.applyCancelTime = LocalDateTime.now().format(TIME);
                }
                return ok(map("applyTime", account.applyCancelTime,
                        "finishTime", LocalDateTime.parse(account.applyCancelTime, TIME).plusDays(15).format(TIME),
                        "mobile", account.mobile));
            }
            case "standard/common/addFeedback": {
                String content = str(req, "content");
                if (content == null || content.isEmpty()) {
                    return fail("1003", "反馈内容为空");
                }
                Map<String, String> item = new LinkedHashMap<>();
                item.put("accountId", str(req, "accountId"));
                item.put("type", str(req, "type"));
                item.put("content", content);
                feedback.add(item);
                return ok(null);
            }
            case "standard/common/base":
                return ok(latestVersion == null ? map() : map("versionInfoVo", map("version", latestVersion,
                        "forceUp", forceUp, "title", "发现新版本", "content", "修复已知问题，提升稳定性",
                        "linkUrl", host + "download/zoulujibuqi-" + latestVersion + ".apk")));
            case "standard/product/productList":
                return ok(List.of(map("productId", PRODUCT_ID, "name", "会员30天", "days", PRODUCT_DAYS,
                        "price", 30.0, "discountPrice", 18.8)));
            case "standard/product/payChannel":
                return ok(List.of(map("type", "WECHAT_PAY", "desc", "微信支付"), map("type", "ALIPAY", "desc", "支付宝")));
            case "standard/order/create": {
                if (account == null) {
                    return fail("9990", "账号ID已失效");
                }
                if (!PRODUCT_ID.equals(str(req, "productId"))) {
                    return fail("2001", "商品不存在");
                }
                Order o = new Order();
                o.orderId = newId("O");
                o.account = account;
                orders.put(o.orderId, o);
                return ok(o.orderId);
            }
            case "standard/order/submitOrder": {
                if (order == null) {
                    return fail("2002", "订单不存在");
                }
                String channel = String.valueOf(str(req, "payChannel"));
                String nonce = newId("N");
                if (channel.equals("WECHAT_PAY")) {
                    return ok(map("payInfo", GSON.toJson(map("appid", "wx0000000000000000", "partnerid", "1900000000",
                            "prepayid", "wx" + order.orderId, "packageValue", "Sign=WXPay", "noncestr", nonce,
                            "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "STUB"))));
                } else if (channel.equals("ALIPAY")) {
                    return ok(map("payInfo", "app_id=2021000000000000&method=alipay.trade.app.pay&out_trade_no="
                            + order.orderId + "&total_amount=18.80&nonce=" + nonce + "&sign=STUB"));
                }
                return fail("2003", "不支持的支付方式");
            }
            case "standard/order/queryPayOrder":
                if (order == null) {
                    return fail("2002", "订单不存在");
                }
                if (!order.paid) {
                    return fail("2004", "订单未支付");
                }
                return ok(map("orderId", order.orderId, "resultCode", "SUCCESS"));
            default:
                return null;
        }
    }

    private static Account byAccountId(String accountId) {
        for (Account a : accounts.values()) {
            if (a.accountId != null && a.accountId.equals(accountId)) {
                return a;
            }
        }
        return null;
    }

    private static String str(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String newId(String prefix) {
        return prefix + (++seq) + Long.toHexString(RANDOM.nextLong());
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object result) {
        return map("success", true, "result", result);
    }

    private static Map<String, Object> fail(String code, String msg) {
        return map("success", false, "errorCode", code, "errorMsg", msg);
    }

    private static byte[] avatar() throws IOException {
        if (avatar == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x4CAF50));
            g.fillOval(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            avatar = out.toByteArray();
        }
        return avatar;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
