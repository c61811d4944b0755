/*
 * Stand-in for the two servers the app talks to over HTTP: the config (vendor) server (site code -> vendor id ->
 * Washboard API key and URL) and the location's Washboard server (every ApiInterface call). One small HTTP server on
 * loopback, keeping accounts, sessions, SMS codes, value tokens, balances and history in memory, seeded by
 * location.json. SMS codes it hands out are logged and readable with smsCode(phone). It also serves the web pages the
 * app's WebViews open (/auth/mobile_access, /auth/mobile_login, /tenant/*, /admin/*, forgot password, help) in their
 * plainest form.
 */
package com.evvolin.kiosoft2.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WashboardServer implements HttpHandler {

    // The port of the app's config_server_url setting.
    public static final int PORT = 18087;

    private static final String BANNED = "This account is banned for a reason.";

    public static class Account {
        String userId, acntNo, email, phone = "", password, language = "1", userLevel = "0";
        String cardNumber = "", thirdId, thirdSource, referredBy;
        int credit, bonus, cardBalance, refillAmount, referringAmount;
        boolean banned, autoRefill, gotBonus, referred, amountReferred;
        final List<JsonObject> usages = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
        final List<JsonObject> refunds = new ArrayList<>();
        final List<Sub> subs = new ArrayList<>();
    }

    // A sub-account invitation of a main account: status 0 pending, 1 accepted.
    static class Sub {
        String id, nickname, phone = "", email = "";
        int status;
        Account user;
    }

    // A value token the server issued: the account it spends from, who spends it, its last known balance.
    static class Issued {
        Account account, spender;
        int balance;
    }

    private final JsonObject mLocation;
    private final HttpServer mServer;
    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<String, Account> mSessions = new HashMap<>();
    private final Map<String, Account> mWebSessions = new HashMap<>();// the pages' wb_session cookies
    private final Map<String, String> mSmsCodes = new HashMap<>();
    private final Map<String, Issued> mTokens = new HashMap<>();
    private final Map<String, Long> mBusyUntil = new HashMap<>();
    private final List<JsonObject> mUploads = new ArrayList<>();
    private final Random mRandom = new Random();
    private int mNextId = 1000;

    public WashboardServer(int port) throws IOException {
        InputStream in = WashboardServer.class.getResourceAsStream("/location.json");
        mLocation = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        for (JsonElement e : mLocation.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = newAccount(str(o, "email"), str(o, "phone"), str(o, "password"));
            a.credit = num(o, "credit");
            a.bonus = num(o, "bonus");
            a.cardNumber = str(o, "card_number");
            a.cardBalance = num(o, "card_balance");
            a.autoRefill = "1".equals(str(o, "auto_refill"));
            a.refillAmount = num(o, "refill_amount");
            a.userLevel = o.has("user_level") ? str(o, "user_level") : "0";
            a.banned = o.has("banned") && o.get("banned").getAsBoolean();
            if (o.has("refunds")) {
                for (JsonElement r : o.getAsJsonArray("refunds")) {
                    a.refunds.add(r.getAsJsonObject());
                }
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this);
    }

    // Waits (up to a minute) while another run on this machine holds the port.
    public static WashboardServer start() throws IOException {
        for (int i = 0; ; i++) {
            try {
                WashboardServer server = new WashboardServer(PORT);
                server.mServer.start();
                return server;
            } catch (java.net.BindException e) {
                if (i == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    // What the app uploaded (coin collections, machine checks, service requests, feedback), as received.
    public synchronized List<JsonObject> uploads() {
        return new ArrayList<>(mUploads);
    }

    // The last SMS code sent to a phone, as the phone would receive it.
    public synchronized String smsCode(String phone) {
        return mSmsCodes.get(digits(phone));
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Washboard and config server stand-in on http://127.0.0.1:" + PORT);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        p.putAll(parse(body.toString("UTF-8")));
        if (path.startsWith("/auth/") || path.startsWith("/tenant/") || path.startsWith("/admin/")
                || path.equals(str(mLocation, "help_link"))) {
            web(ex, path, p);
            return;
        }
        JsonObject out = new JsonObject();
        int code;
        try {
            if (path.startsWith("/config/")) {
                code = config(path, p, out);
            } else if (!str(mLocation, "washboard_key").equals(ex.getRequestHeaders().getFirst("X-API-KEY"))) {
                code = fail(out, 403, "Invalid API key.");
            } else {
                code = api(path, p, out);
            }
        } catch (RuntimeException e) {
            code = fail(out, 400, "Bad request: " + e.getMessage());
        }
        send(ex, path, code, "application/json", out.toString());
    }

    private static void send(HttpExchange ex, String path, int code, String type, String body) throws IOException {
        System.out.println("stand-in " + ex.getRequestMethod() + " " + path + " -> " + code);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    // The web pages: mobile_access turns a live session, and mobile_login (portals before 2.1) a login and password,
    // into a cookie and redirects to its url, or the refill page; a page says which page it is and, with a cookie, for
    // which account and its balance. No payment or password change is performed.
    private void web(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        int code = 200;
        String html;
        if (path.equals("/auth/mobile_access") || path.equals("/auth/mobile_login")) {
            boolean access = path.endsWith("_access");
            Account a = access ? liveSession(p) : byLogin(p.get("login"));
            String url = access ? p.get("url") : "/tenant/refill_account";
            if (a == null || !access && !a.password.equals(p.get("password"))) {
                code = 401;
                html = access ? "<p>Your session has expired. Please sign in again.</p>"
                        : "<p>Incorrect login or password.</p>";
            } else {
                code = 302;
                String session = newToken();
                mWebSessions.put(session, a);
                ex.getResponseHeaders().add("Set-Cookie", "wb_session=" + session + "; Path=/");
                ex.getResponseHeaders().set("Location", url);
                html = "<a href=\"" + url + "\">" + url + "</a>";
            }
        } else if (path.startsWith("/auth/") && !path.equals("/auth/forgot_password")) {
            code = 404;
            html = "<p>Not found.</p>";
        } else {
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            Account a = mWebSessions.get(cookie == null ? null : cookie.replaceAll(".*wb_session=([0-9A-F]+).*", "$1"));
            String query = ex.getRequestURI().getQuery();
            html = "<h1>" + str(mLocation.getAsJsonObject("location"), "location_name") + ": " + path
                    + (query == null ? "" : "?" + query) + "</h1>";
            if (a != null) {
                html += "<p>" + a.email + ", account " + a.acntNo + ": credit " + money(a.credit) + ", bonus " + money(a.bonus) + "</p>";
            }
            html += "<p><a href=\"#back_to_Kiosoft\">Back</a></p>";
        }
        send(ex, path, code, "text/html; charset=utf-8", "<html><body>" + html + "</body></html>");
    }

    private static String money(int cents) {
        return String.format("$%d.%02d", cents / 100, cents % 100);
    }

    private int config(String path, Map<String, String> p, JsonObject out) {
        boolean known = path.endsWith("/vendor_id") ? str(mLocation, "src").equals(p.get("srcode"))
                : str(mLocation, "vendor_id").equals(p.get("vendor_id"));
        if (!known) {
            return fail(out, 404, "Location not found.");
        }
        out.addProperty("status", "200");
        if (path.endsWith("/vendor_id")) {
            out.addProperty("vendor_id", str(mLocation, "vendor_id"));
        } else if (path.endsWith("/washboard_key")) {
            out.addProperty("washboard_api_key", str(mLocation, "washboard_key"));
        } else {
            out.addProperty("washboard_url", "http://127.0.0.1");
            out.addProperty("washboard_port", "" + mServer.getAddress().getPort());
            out.addProperty("value_code_url", "http://127.0.0.1");
            out.addProperty("value_code_port", "" + mServer.getAddress().getPort());
        }
        return 200;
    }

    private int api(String path, Map<String, String> p, JsonObject out) {
        switch (path) {
            case "/api/location":
                return location(p, out);
            case "/api/signin":
            case "/api/signin_ph":
                return signin(path.endsWith("_ph"), p, out);
            case "/api/third_signin":
            case "/api/third_signin_ph":
                return thirdSignin(path.endsWith("_ph"), p, out);
            case "/api/sms_send":
                return smsSend(p, out);
            case "/api/validate_user":
                return ok(out, checkNewUser(p, out), 200);
            case "/api/validate_phone":
                return ok(out, checkPhone(p.get("phone"), null, out), 200);
            case "/api/register":
            case "/api/register_verficasion":
            case "/api/register_phone":
            case "/api/third_register":
                return register(path, p, out);
            case "/api/verify_token":
                return verifyToken(p, out);
            case "/api/refer_code":
                return referCode(p, out);
            case "/api/check_machine":
            case "/api/service_request":
            case "/api/service_request_new":
            case "/api/feedback":
                return upload(path, p, out);
            default:
                break;
        }
        Account a = mSessions.get(p.get("token"));
        if (path.equals("/api/shell_key") || path.equals("/api/language") || path.equals("/api/user_bonus")
                || path.equals("/api/bind_phone")) {
            a = byId(p.get("user_id"));
        }
        if (a == null && !path.equals("/api/logout")) {
            return fail(out, 401, "Token expired, please sign in again.");
        }
        switch (path) {
            case "/api/logout":
                mSessions.remove(p.get("token"));
                return 200;
            case "/api/token":
                return issueToken(a, p, out);
            case "/api/shell_key":
                if (!mTokens.containsKey(tokenId(p.get("token")))) {
                    return fail(out, 400, "Unknown value token.");
                }
                out.addProperty("message", str(mLocation, "shell_key"));
                return 200;
            case "/api/credit_balance":
            case "/api/bonus_balance":
                out.addProperty("status", "200");
                out.addProperty("credit_balance", "" + a.credit);
                out.addProperty("bonus_balance", "" + a.bonus);
                out.addProperty("account_number", a.acntNo);
                return 200;
            case "/api/card_balance":
                if ("".equals(a.cardNumber) || !a.cardNumber.equals(p.get("card_number"))) {
                    return fail(out, 400, "Card not found.");
                }
                out.addProperty("status", "200");
                out.addProperty("card_number", a.cardNumber);
                out.addProperty("card_balance", "" + a.cardBalance);
                return 200;
            case "/api/account_info":
                accountInfo(a, out);
                return 200;
            case "/api/auto_refill":
                if (!a.autoRefill || a.credit + a.bonus >= a.refillAmount) {
                    return fail(out, 400, "No refill needed.");
                }
                a.credit += a.refillAmount;
                a.transactions.add(0, entry("datetime", now(), "amount", "" + a.refillAmount, "card_type", "V"));
                out.addProperty("status", "200");
                out.addProperty("account_balance", "" + (a.credit + a.bonus));
                out.addProperty("refill_amount", "" + a.refillAmount);
                return 200;
            case "/api/transactions":
                out.add("transactions", list(a.transactions));
                return ok(out, true, "200");
            case "/api/usages":
                out.add("usages", list(a.usages));
                return ok(out, true, "200");
            case "/api/refunds":
                out.add("refunds", list(a.refunds));
                return ok(out, true, "200");
            case "/api/room_status":
                return roomStatus(p.get("room_id"), out);
            case "/api/messages/new":
            case "/api/messages":
            case "/api/messages/detail":
                return messages(path, p, out);
            case "/api/user_bonus":
                return userBonus(a, p, out);
            case "/api/referred_mark":
            case "/api/referring":
                return referral(a, path, p, out);
            case "/api/coin_collection":
                return upload(path, p, out);
            case "/api/help_link":
                out.addProperty("status", "200");
                out.addProperty("url", url() + str(mLocation, "help_link"));
                return 200;
            case "/api/language":
                a.language = p.get("language");
                out.addProperty("message", "Language saved.");
                return ok(out, true, 200);
            case "/api/bind_phone":
                return bindPhone(a, p, out);
            case "/api/main_accounts":
            case "/api/invites":
            case "/api/invites/operation":
                return invites(a, path, p, out);
            default:
                return subAccounts(a, path, p, out);
        }
    }

    private int location(Map<String, String> p, JsonObject out) {
        if (!str(mLocation, "src").equals(p.get("srcode"))) {
            return fail(out, 404, "Location not found.");
        }
        out.addProperty("status", "200");
        out.addProperty("src", str(mLocation, "src"));
        out.addProperty("laundry_portal_version", str(mLocation, "laundry_portal_version"));
        out.add("location", mLocation.get("location"));
        out.add("rooms", mLocation.get("rooms"));
        return 200;
    }

    private int signin(boolean ph, Map<String, String> p, JsonObject out) {
        Account a = byLogin(p.get("login"));
        if (ph && !str(mLocation, "src").equals(p.get("srcode"))) {
            return fail(out, 400, "This account does not belong to this location.");
        }
        if (a == null || !a.password.equals(p.get("password"))) {
            return fail(out, 400, "Incorrect login or password.");
        }
        if (a.banned) {
            return fail(out, 403, BANNED);
        }
        a.language = p.get("language");
        session(a, out);
        return 200;
    }

    private int thirdSignin(boolean ph, Map<String, String> p, JsonObject out) {
        if (ph && !str(mLocation, "src").equals(p.get("srcode"))) {
            return fail(out, 400, "This account does not belong to this location.");
        }
        String id = p.get("userid");
        for (Account a : mAccounts) {
            if (id != null && id.equals(a.thirdId)) {
                if (a.banned) {
                    out.addProperty("status", "403");
                    out.addProperty("message", BANNED);
                    return 200;
                }
                a.thirdSource = p.get("source");
                session(a, out);
                out.addProperty("email", a.email);
                out.addProperty("status", "200");
                return 200;
            }
        }
        // No Washboard account linked yet: the app registers one for this id.
        out.addProperty("status", "206");
        out.addProperty("user_id", id);
        return 206;
    }

    private int smsSend(Map<String, String> p, JsonObject out) {
        String phone = digits(p.get("phone"));
        if ("".equals(phone)) {
            out.addProperty("sms_status", str(mLocation, "sms_status"));
            return fail(out, 400, "Phone number is required.");
        }
        String code = String.format("%04d", mRandom.nextInt(10000));
        mSmsCodes.put(phone, code);
        System.out.println("stand-in SMS to +" + p.get("country_code") + " " + phone + ": code " + code);
        out.addProperty("message", "A verification code was sent.");
        return 200;
    }

    // Checks a new user's form; false with the message in out.
    private boolean checkNewUser(Map<String, String> p, JsonObject out) {
        String email = p.get("email");
        String password = p.get("password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return message(out, "Please enter a valid email address.");
        }
        if (byEmail(email) != null) {
            return message(out, "This email address is already registered.");
        }
        if (password == null || password.length() < 6 || password.length() > 16 || !password.equals(p.get("confirm_password"))) {
            return message(out, "Passwords must match and be 6 to 16 characters.");
        }
        return checkPhone(p.get("phone"), null, out);
    }

    private boolean checkPhone(String phone, Account self, JsonObject out) {
        for (Account a : mAccounts) {
            if (a != self && !"".equals(digits(phone)) && digits(phone).equals(a.phone)) {
                return message(out, "This phone number is already in use.");
            }
        }
        return true;
    }

    private boolean checkCode(Map<String, String> p, JsonObject out) {
        String code = mSmsCodes.get(digits(p.get("phone")));
        if (code == null || !code.equals(p.get("ver_code"))) {
            return message(out, "The verification code is incorrect.");
        }
        mSmsCodes.remove(digits(p.get("phone")));
        return true;
    }

    private int register(String path, Map<String, String> p, JsonObject out) {
        boolean third = path.endsWith("third_register");
        Account linked = third ? byEmail(p.get("email")) : null;
        if (linked != null && linked.banned) {
            return fail(out, 403, BANNED);
        }
        if (linked == null && !checkNewUser(p, out)) {
            return ok(out, false, 200);
        }
        boolean withCode = path.endsWith("_phone") || third || (path.endsWith("verficasion") && !isEmpty(p.get("ver_code")));
        if (withCode && !checkCode(p, out)) {
            return ok(out, false, 200);
        }
        Account refer = null;
        if (!isEmpty(p.get("referred_code"))) {
            refer = byAcntNo(p.get("referred_code"));
            if (refer == null) {
                return fail(out, 400, "The referral code is not valid.");
            }
        }
        if (!isEmpty(p.get("cardnumber")) && !p.get("cardnumber").equals(p.get("confirm_cardnumber"))) {
            return fail(out, 400, "Card numbers do not match.");
        }
        Account a = linked != null ? linked : newAccount(p.get("email"), digits(p.get("phone")), p.get("password"));
        if (!isEmpty(p.get("cardnumber"))) {
            a.cardNumber = p.get("cardnumber");
        }
        if (refer != null) {
            a.referred = true;
            a.referredBy = refer.userId;
        }
        if (!isEmpty(p.get("language"))) {
            a.language = p.get("language");
        }
        if (third) {
            a.thirdId = p.get("userid");
            session(a, out);
            out.addProperty("email", a.email);
        }
        out.addProperty("message", "Registration successful.");
        return 200;
    }

    private int bindPhone(Account a, Map<String, String> p, JsonObject out) {
        if (!checkPhone(p.get("phone"), a, out) || !checkCode(p, out)) {
            return ok(out, false, 200);
        }
        a.phone = digits(p.get("phone"));
        out.addProperty("message", "Your phone number was added.");
        return 200;
    }

    private int issueToken(Account user, Map<String, String> p, JsonObject out) {
        Issued t = new Issued();
        t.spender = user;
        t.account = user;
        if (!isEmpty(p.get("main_id"))) {
            t.account = null;
            for (Account m : mAccounts) {
                for (Sub s : m.subs) {
                    if (s.status == 1 && s.user == user && m.userId.equals(p.get("main_id"))) {
                        t.account = m;
                    }
                }
            }
            if (t.account == null) {
                return fail(out, 400, "You are not a sub-account of this account.");
            }
        }
        byte[] id = new byte[6];
        mRandom.nextBytes(id);
        t.balance = t.account.credit + t.account.bonus;
        mTokens.put(hex(id), t);
        out.addProperty("token", token(id, t.balance, "000000"));
        return 200;
    }

    // Value token: [0,6) id, [6,10) balance in cents little-endian, [10,16) ASCII serial of the machine that spent it.
    private static String token(byte[] id, int balance, String serial) {
        byte[] b = new byte[16];
        System.arraycopy(id, 0, b, 0, 6);
        for (int i = 0; i < 4; i++) {
            b[6 + i] = (byte) (balance >> (8 * i));
        }
        System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, b, 10, 6);
        return hex(b);
    }

    private static String tokenId(String token) {
        return token == null || token.length() < 12 ? "" : token.substring(0, 12).toUpperCase();
    }

    // Checks the token list a machine returned (count, then equal-length tokens), applies each vend, answers the token for FC.
    private int verifyToken(Map<String, String> p, JsonObject out) {
        Account user = liveSession(p);
        if (user == null) {
            return fail(out, 401, "Token expired, please sign in again.");
        }
        String list = p.get("token_list");
        int count = Integer.parseInt(list.substring(0, 2), 16);
        if (count == 0 || (list.length() - 2) % count != 0 || (list.length() - 2) / count < 32) {
            return fail(out, 400, "Malformed token list.");
        }
        int len = (list.length() - 2) / count;
        Issued last = null;
        String lastId = null;
        for (int i = 0; i < count; i++) {
            String t = list.substring(2 + i * len, 2 + (i + 1) * len);
            Issued issued = mTokens.get(tokenId(t));
            long balance = Long.parseLong(t.substring(18, 20) + t.substring(16, 18) + t.substring(14, 16) + t.substring(12, 14), 16);
            if (issued == null || issued.spender != user || balance > issued.balance) {
                return fail(out, 400, "The value token is not valid.");
            }
            int vend = issued.balance - (int) balance;
            if (vend > 0) {
                String serial = new String(hexBytes(t.substring(20, 32)), StandardCharsets.US_ASCII);
                spend(issued, vend, serial);
            }
            issued.balance = (int) balance;
            last = issued;
            lastId = tokenId(t);
        }
        last.balance = last.account.credit + last.account.bonus;
        out.addProperty("token", token(hexBytes(lastId), last.balance, "000000"));
        return 200;
    }

    private void spend(Issued issued, int vend, String serial) {
        Account a = issued.account;
        int fromBonus = Math.min(a.bonus, vend);
        a.bonus -= fromBonus;
        a.credit -= vend - fromBonus;
        JsonObject m = machine(serial);
        JsonObject usage = entry("app_trans_datetime", now(), "vend_price", "" + vend, "serial_number", serial);
        usage.addProperty("transaction_amount", "" + vend);
        usage.addProperty("transaction_time", now());
        usage.addProperty("sub_user", issued.spender == a ? a.email : subOf(a, issued.spender).nickname);
        usage.addProperty("sub_id", issued.spender == a ? "" : subOf(a, issued.spender).id);
        if (m != null) {
            usage.addProperty("label", str(m, "label"));
            mBusyUntil.put(serial, System.currentTimeMillis() + 60000L * num(m, "minutes"));
        }
        a.usages.add(0, usage);
    }

    private int roomStatus(String roomId, JsonObject out) {
        JsonArray washers = new JsonArray();
        JsonArray dryers = new JsonArray();
        boolean found = false;
        for (JsonElement e : mLocation.getAsJsonArray("rooms")) {
            JsonObject r = e.getAsJsonObject();
            found |= str(r, "id").equals(roomId) || str(r, "room_id").equals(roomId);
        }
        if (!found) {
            return fail(out, 404, "Room not found.");
        }
        for (JsonElement e : mLocation.getAsJsonArray("machines")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject r = room(str(m, "room"));
            if (str(r, "id").equals(roomId) || str(r, "room_id").equals(roomId)) {
                Long until = mBusyUntil.get(str(m, "serial"));
                String status = until != null && until > System.currentTimeMillis() ? "1" : str(m, "status");
                ("dryer".equals(str(m, "kind")) ? dryers : washers).add(entry("LabelID", str(m, "label"), "LMCStatus", status));
            }
        }
        out.addProperty("status", "200");
        out.add("washers", washers);
        out.add("dryers", dryers);
        return 200;
    }

    private int messages(String path, Map<String, String> p, JsonObject out) {
        JsonArray all = mLocation.getAsJsonArray("messages");
        JsonArray msgs = new JsonArray();
        int page = path.equals("/api/messages") ? Integer.parseInt(p.get("page")) : 1;
        int size = path.equals("/api/messages") ? Integer.parseInt(p.get("page_num")) : all.size();
        // newest first: the app keeps the first message's datetime as its last update
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return str(all.get(b).getAsJsonObject(), "datetime").compareTo(str(all.get(a).getAsJsonObject(), "datetime"));
            }
        });
        for (int k = (page - 1) * size; k < all.size() && k < page * size; k++) {
            int i = order.get(k);
            JsonObject m = all.get(i).getAsJsonObject().deepCopy();
            m.addProperty("message_id", "" + (i + 1));
            m.addProperty("updated_time", str(m, "datetime"));
            String ts = p.get("ts");
            if (path.endsWith("/new") && !isEmpty(ts) && str(m, "datetime").compareTo(ts) <= 0) {
                continue;
            }
            if (path.endsWith("/detail") && !("" + (i + 1)).equals(p.get("message_id"))) {
                continue;
            }
            msgs.add(m);
        }
        if (path.endsWith("/detail") && msgs.size() == 0) {
            return fail(out, 404, "Message not found.");
        }
        out.add("msgs", msgs);
        return ok(out, true, 200);
    }

    private int userBonus(Account a, Map<String, String> p, JsonObject out) {
        if (a.gotBonus) {
            return fail(out, 400, "The bonus was already given.");
        }
        if (!checkCode(p, out)) {
            out.addProperty("error_type", "1");
            return 400;
        }
        a.gotBonus = true;
        a.phone = digits(p.get("phone"));
        a.bonus += num(mLocation, "phone_bonus");
        a.transactions.add(0, entry("datetime", now(), "amount", "" + num(mLocation, "phone_bonus"), "card_type", "G"));
        out.addProperty("message", "Your bonus was added to your account.");
        return 200;
    }

    private int referCode(Map<String, String> p, JsonObject out) {
        boolean valid = str(mLocation.getAsJsonObject("location"), "location_id").equals(p.get("location_id"))
                && byAcntNo(p.get("refer_code")) != null;
        out.addProperty("success", "" + valid);
        return valid ? 200 : fail(out, 400, "The referral code is not valid.");
    }

    private int referral(Account a, String path, Map<String, String> p, JsonObject out) {
        boolean done = false;
        if (path.endsWith("referred_mark") && a.referred && !a.amountReferred) {
            a.amountReferred = true;
            Account referrer = byId(a.referredBy);
            if (referrer != null) {
                referrer.referringAmount += num(mLocation, "referral_amount");
            }
            done = true;
        } else if (path.endsWith("referring") && a.referringAmount > 0) {
            out.addProperty("amount", "" + a.referringAmount);
            if (p.containsKey("amount")) {
                a.credit += a.referringAmount;
                a.transactions.add(0, entry("datetime", now(), "amount", "" + a.referringAmount, "card_type", "G"));
                a.referringAmount = 0;
            }
            done = true;
        }
        out.addProperty("success", "" + done);
        return done ? 200 : fail(out, 400, "Nothing to do.");
    }

    // Coin collections, machine checks, service requests and feedback are kept as the server received them.
    private int upload(String path, Map<String, String> p, JsonObject out) {
        String need = path.endsWith("feedback") ? "content" : path.endsWith("coin_collection") ? "collection_list"
                : path.endsWith("check_machine") ? null : "problem_type";
        if (need != null && isEmpty(p.get(need))) {
            return fail(out, 400, "Missing " + need + ".");
        }
        JsonObject u = new Gson().toJsonTree(p).getAsJsonObject();
        u.addProperty("kind", path.substring(5));
        u.addProperty("received", now());
        u.remove("token");
        mUploads.add(u);
        out.addProperty("message", "Thank you, we received it.");
        return ok(out, true, 200);
    }

    private int invites(Account a, String path, Map<String, String> p, JsonObject out) {
        JsonArray data = new JsonArray();
        for (Account m : mAccounts) {
            for (Sub s : new ArrayList<>(m.subs)) {
                if (path.endsWith("main_accounts") && s.status == 1 && s.user == a) {
                    data.add(entry("email", m.email, "user_id", m.userId, "account_number", m.acntNo));
                } else if (s.status == 0 && ((!"".equals(s.phone) && s.phone.equals(a.phone))
                        || (!"".equals(s.email) && s.email.equalsIgnoreCase(a.email)))) {
                    if (path.endsWith("invites")) {
                        data.add(entry("apply_id", s.id, "main_email", m.email));
                    } else if (s.id.equals(p.get("apply_id"))) {
                        if ("1".equals(p.get("operation"))) {
                            s.status = 1;
                            s.user = a;
                        } else {
                            m.subs.remove(s);
                        }
                        return ok(out, true, 200);
                    }
                }
            }
        }
        if (path.endsWith("operation")) {
            return fail(out, 404, "Invitation not found.");
        }
        out.add("data", data);
        return ok(out, true, 200);
    }

    private int subAccounts(Account a, String path, Map<String, String> p, JsonObject out) {
        Sub sub = null;
        for (Sub s : a.subs) {
            if (s.id.equals(p.get("sub_id"))) {
                sub = s;
            }
        }
        JsonArray data = new JsonArray();
        switch (path) {
            case "/api/sub_accounts":
            case "/api/sub_accounts/history":
                for (Sub s : a.subs) {
                    if (path.endsWith("accounts") || s.status == 1) {
                        JsonObject o = entry("user_id", s.id, "nickname", s.nickname, "phone", s.phone);
                        o.addProperty("email", s.email);
                        o.addProperty("status", s.status);
                        data.add(o);
                    }
                }
                break;
            case "/api/sub_accounts/records":
                int limit = Integer.parseInt(p.get("limit"));
                int from = (Integer.parseInt(p.get("page")) - 1) * limit;
                List<JsonObject> records = new ArrayList<>();
                for (JsonObject u : a.usages) {
                    if (isEmpty(p.get("sub_id")) || str(u, "sub_id").equals(p.get("sub_id"))) {
                        records.add(u);
                    }
                }
                for (int i = from; i < records.size() && i < from + limit; i++) {
                    data.add(records.get(i));
                }
                break;
            case "/api/sub_accounts/add":
                String phone = digits(p.get("phone"));
                String email = p.get("email") == null ? "" : p.get("email");
                for (Sub s : a.subs) {
                    if (s.nickname.equals(p.get("nickname")) || (!"".equals(phone) && phone.equals(s.phone))
                            || (!"".equals(email) && email.equalsIgnoreCase(s.email))) {
                        return fail(out, 400, "This account has already been invited.");
                    }
                }
                if (a.subs.size() >= 10 || ("".equals(phone) && "".equals(email))) {
                    return fail(out, 400, "The invitation could not be sent.");
                }
                sub = new Sub();
                sub.id = "" + mNextId++;
                sub.nickname = p.get("nickname");
                sub.phone = phone;
                sub.email = email;
                a.subs.add(sub);
                return ok(out, true, 200);
            case "/api/sub_accounts/modify":
            case "/api/sub_accounts/delete":
                if (sub == null) {
                    return fail(out, 404, "Sub-account not found.");
                }
                for (Sub s : a.subs) {
                    if (s != sub && path.endsWith("modify") && s.nickname.equals(p.get("sub_nickname"))) {
                        return fail(out, 400, "This nickname is already used.");
                    }
                }
                if (path.endsWith("modify")) {
                    sub.nickname = p.get("sub_nickname");
                } else {
                    a.subs.remove(sub);
                }
                return ok(out, true, 200);
            default:
                return fail(out, 404, "Not found.");
        }
        out.add("data", data);
        return ok(out, true, 200);
    }

    private void accountInfo(Account a, JsonObject out) {
        boolean invited = false;
        for (Account m : mAccounts) {
            for (Sub s : m.subs) {
                invited |= s.status == 0 && ((!"".equals(s.phone) && s.phone.equals(a.phone)) || s.email.equalsIgnoreCase(a.email));
            }
        }
        JsonObject loc = mLocation.getAsJsonObject("location");
        out.addProperty("status", 200);
        out.addProperty("account_number", a.acntNo);
        out.addProperty("account_balance", "" + (a.credit + a.bonus));
        out.addProperty("credit_balance", "" + a.credit);
        out.addProperty("bonus_balance", "" + a.bonus);
        out.addProperty("card_number", a.cardNumber);
        out.addProperty("card_balance", "" + a.cardBalance);
        out.addProperty("auto_refill", a.autoRefill ? "1" : "0");
        out.addProperty("hide_refund", str(loc, "hide_refund"));
        out.addProperty("referring", a.referringAmount > 0 ? "1" : "0");
        out.addProperty("referral_ability", str(loc, "referal_ability"));
        out.addProperty("subaccount", invited ? "1" : "0");
    }

    // Starts a session (the account's previous one ends) and writes the sign-in answer.
    private void session(Account a, JsonObject out) {
        mSessions.values().remove(a);
        String token = newToken();
        mSessions.put(token, a);
        out.addProperty("token", token);
        out.addProperty("user_id", a.userId);
        out.addProperty("account_number", a.acntNo);
        out.addProperty("account_balance", "" + (a.credit + a.bonus));
        out.addProperty("card_number", "".equals(a.cardNumber) ? null : a.cardNumber);
        out.addProperty("card_balance", "" + a.cardBalance);
        out.addProperty("zipcode", str(mLocation.getAsJsonObject("location"), "zipcode"));
        out.addProperty("user_level", a.userLevel);
        out.addProperty("phone", a.phone);
        out.addProperty("bonus", a.gotBonus ? "1" : "0");
        out.addProperty("autorefill", a.autoRefill ? "1" : "0");
        out.addProperty("referring", a.referringAmount > 0 ? "1" : "0");
        out.addProperty("referred", a.referred ? "1" : "0");
        out.addProperty("account_referred", a.amountReferred ? "1" : "0");
        out.addProperty("message", "Signed in.");
    }

    private String newToken() {
        byte[] t = new byte[16];
        mRandom.nextBytes(t);
        return hex(t);
    }

    private Account newAccount(String email, String phone, String password) {
        Account a = new Account();
        a.userId = "" + mNextId++;
        a.acntNo = "7" + a.userId;
        a.email = email;
        a.phone = phone == null ? "" : phone;
        a.password = password;
        mAccounts.add(a);
        return a;
    }

    // The account whose live session is the request's token, when its user_id is that account's; else null.
    private Account liveSession(Map<String, String> p) {
        Account a = mSessions.get(p.get("token"));
        return a != null && a.userId.equals(p.get("user_id")) ? a : null;
    }

    // The account whose email, or phone, is the login; else null.
    private Account byLogin(String login) {
        Account a = null;
        for (Account c : mAccounts) {
            if (login != null && (login.equalsIgnoreCase(c.email) || (!"".equals(c.phone) && digits(login).equals(c.phone)))) {
                a = c;
            }
        }
        return a;
    }

    private Account byId(String id) {
        for (Account a : mAccounts) {
            if (a.userId.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : mAccounts) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account byAcntNo(String acntNo) {
        for (Account a : mAccounts) {
            if (a.acntNo.equals(acntNo)) {
                return a;
            }
        }
        return null;
    }

    private static Sub subOf(Account main, Account user) {
        for (Sub s : main.subs) {
            if (s.user == user) {
                return s;
            }
        }
        return new Sub();
    }

    private JsonObject machine(String serial) {
        for (JsonElement e : mLocation.getAsJsonArray("machines")) {
            if (str(e.getAsJsonObject(), "serial").equals(serial)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject room(String id) {
        for (JsonElement e : mLocation.getAsJsonArray("rooms")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private static int fail(JsonObject out, int code, String message) {
        out.addProperty("status", code);
        out.addProperty("message", message);
        return code;
    }

    private static boolean message(JsonObject out, String message) {
        out.addProperty("message", message);
        return false;
    }

    // Answers 200 with status 200, or 400 with status 400 and the message already in out.
    private static int ok(JsonObject out, boolean ok, Object status) {
        if (status instanceof String) {
            out.addProperty("status", ok ? "200" : "400");
        } else {
            out.addProperty("status", ok ? 200 : 400);
        }
        return ok ? 200 : 400;
    }

    private static JsonObject entry(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JsonArray list(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int num(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsInt() : 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private static byte[] hexBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
