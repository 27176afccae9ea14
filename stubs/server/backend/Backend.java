// Stands in for the rider app's server: the HTTP API under /api/, the socket.io push server, the SMS gateway
// (codes are printed), the drivers' side (GET /driver/move), the site's pages and the billing page (always unpaid).
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public class Backend {

    static class User {
        String id, mobile, name, gender, hash, shareKey;
        int wallet;
        LinkedList<JsonObject> messages = new LinkedList<>();
    }

    static class Driver {
        JsonObject d;
        double lat, lng;
        Booking booking;
    }

    static class Booking {
        int id;
        User user;
        Driver driver;
        String status = "3";
        JsonObject f = new JsonObject();
        String rate;
    }

    static final Map<String, String> STATUS = new HashMap<>();
    static {
        STATUS.put("3", "قبول کرده");
        STATUS.put("7", "راننده رسید");
        STATUS.put("8", "در مسیر مقصد");
        STATUS.put("9", "تکمیل شده");
        STATUS.put("4", "لغو شده");
        STATUS.put("5", "لغو شده توسط راننده");
    }

    final Gson gson = new Gson();
    public final JsonObject data;
    /** The code last texted to each mobile; the server picks it. */
    public final Map<String, String> codes = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    final Map<String, User> byMobile = new HashMap<>(), byToken = new HashMap<>();
    final List<Driver> drivers = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final Map<String, SocketIOClient> sockets = new HashMap<>();
    HttpServer http;
    SocketIOServer io;

    /**
     * All state is held in memory in this stub: drivers are read from data.json at startup, while
     * users, tokens, codes and bookings start empty and are lost when the process stops.
     */
    Backend() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("data.json");
        try {
            if (in == null) in = new FileInputStream(new File(new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "backend/data.json"));
        } catch (Exception e) {
            throw new IOException("data.json not found", e);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            data = gson.fromJson(r, JsonObject.class);
        }
        for (JsonElement e : data.getAsJsonArray("drivers")) {
            Driver d = new Driver();
            d.d = e.getAsJsonObject();
            d.lat = d.d.get("lat").getAsDouble();
            d.lng = d.d.get("lng").getAsDouble();
            drivers.add(d);
        }
    }

    public static Backend start(int httpPort, int socketPort) throws IOException {
        Backend b = new Backend();
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        b.http.createContext("/", b::handle);
        b.http.start();
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(socketPort);
        c.getSocketConfig().setReuseAddress(true);
        b.io = new SocketIOServer(c);
        b.io.addEventListener("New User Register", Map.class, (client, d, ack) -> b.register(client, d));
        b.io.start();
        return b;
    }

    public void stop() {
        http.stop(0);
        io.stop();
    }

    public static void main(String[] args) throws IOException {
        start(8765, 8766);
        log("listening: http://127.0.0.1:8765/api/ , socket.io 127.0.0.1:8766");
        log("driver side: GET http://127.0.0.1:8765/driver/move?booking_id=N&status=7|8|9|5[&lat=..&lng=..]");
    }

    static void log(String s) {
        System.out.println("[backend] " + s);
    }

    synchronized void register(SocketIOClient client, Map<?, ?> d) {
        User u = byToken.get(String.valueOf(d.get("driver_token")));
        if (u != null && u.id.equals(String.valueOf(d.get("driver_id")))) {
            sockets.put(u.id, client);
            log("socket registered for user " + u.id);
        }
    }

    void push(Booking b) {
        SocketIOClient c = sockets.get(b.user.id);
        if (c == null || !c.isChannelOpen()) return;
        Map<String, Object> m = new HashMap<>();
        m.put("booking_id", String.valueOf(b.id));
        m.put("status", b.status);
        c.sendEvent("senduser", m);
        log("senduser to user " + b.user.id + ": " + m);
    }

    void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        byte[] body;
        int code = 200;
        try {
            Map<String, String> p = params(x.getRequestURI().getRawQuery());
            p.putAll(params(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (this) {
                Object out = null;
                if (path.startsWith("/api/")) out = api(path.substring(5), p);
                else if (path.equals("/driver/move")) out = move(p);
                if (out != null) body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
                else if ((body = image(path)) != null) type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                else if ((body = page(path, p)) != null) type = "text/html; charset=utf-8";
                else {
                    code = 404;
                    body = "{\"status\":\"failed\",\"message\":\"not found\"}".getBytes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{\"status\":\"failed\",\"message\":\"server error\"}".getBytes();
        }
        x.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a client must not reuse one into a restarted server.
        x.getResponseHeaders().set("Connection", "close");
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    static Map<String, String> params(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    Object api(String name, Map<String, String> p) {
        if (name.equals("send_sms")) return sendSms(p);
        if (name.equals("login")) return login(p);
        User u = byToken.get(p.get("app_token"));
        String claimed = p.getOrDefault("user_id", p.getOrDefault("uid", name.equals("ratting") ? null : p.get("id")));
        if (u == null || claimed != null && !claimed.equals(u.id)) return fail("ورود شما نامعتبر است، دوباره وارد شوید");
        JsonObject o = new JsonObject();
        switch (name) {
            case "user_information": {
                double km = 0;
                int done = 0, cancelled = 0, paid = 0;
                for (Booking b : bookings) if (b.user == u) {
                    if (b.status.equals("9")) {
                        done++;
                        km += num(b.f.get("km").getAsString(), 0);
                        paid += b.f.get("amount").getAsInt();
                    } else if (!open(b)) cancelled++;
                }
                o.addProperty("amount", u.wallet);
                o.addProperty("distance", String.valueOf(round1(km)));
                o.addProperty("complete_travel", done);
                o.addProperty("final_amount", paid);
                o.addProperty("cancel_travel", cancelled);
                o.addProperty("share_user_key", u.shareKey);
                return o;
            }
            case "user_home": {
                Booking b = openBooking(u);
                o.addProperty("Wallet", String.valueOf(u.wallet));
                o.addProperty("have_booking", b == null ? "" : String.valueOf(b.id));
                o.addProperty("Ratting", toRate(u));
                return o;
            }
            case "messages":
                o.add("messages", gson.toJsonTree(u.messages));
                return o;
            case "total_price": {
                JsonObject cab = cab(p.get("carid"));
                if (cab == null) return fail("نوع خودرو نامعتبر است");
                double km = dist(p.get("pickup_lat"), p.get("pickup_longs"), p.get("drop_lat"), p.get("drop_longs"));
                int base = fare(cab, km), back = on(p, "checkback") ? (int) Math.round(base * num(str(cab, "car_rate"), 1)) : 0;
                int quick = option(p, "quick", base), bar = option(p, "bar", base), coler = option(p, "coler", base);
                o.addProperty("totalpp", String.valueOf(base + back + quick + bar + coler));
                o.addProperty("distance", String.valueOf(round1(km)));
                o.addProperty("back_price", String.valueOf(back));
                o.addProperty("stop_price", String.valueOf(Math.max(0, (int) num(p.get("person"), 0)) * (int) num(str(cab, "seat_capacity"), 0)));
                o.addProperty("quick_price", String.valueOf(quick));
                o.addProperty("coler_price", String.valueOf(coler));
                o.addProperty("bar_price", String.valueOf(bar));
                return o;
            }
            case "sec_path": {
                JsonObject cab = cab(p.get("cid"));
                double km = dist(p.get("flat"), p.get("flng"), p.get("tlat"), p.get("tlng"));
                o.addProperty("final_amount", cab == null || Double.isNaN(km) ? "" : String.valueOf(Math.round(km * num(str(cab, "standardrate"), 0))));
                o.addProperty("km", String.valueOf(round1(km)));
                o.addProperty("atim", String.valueOf(Math.max(1, Math.round(km * 2))));
                return o;
            }
            case "check_coupon": {
                String d = data.getAsJsonObject("coupons").has(p.getOrDefault("coupen", "").trim())
                        ? str(data.getAsJsonObject("coupons"), p.get("coupen").trim()) : null;
                o.addProperty("valid", d == null ? "false" : "true");
                o.addProperty("price", d == null ? "0" : String.valueOf(part(d, (int) num(p.get("totlePrice"), 0))));
                return o;
            }
            case "book_cab":
                return book(u, p);
            case "delete_cab": {
                Booking b = booking(p.get("booking_id"));
                if (b == null || b.user != u || !open(b)) {
                    o.addProperty("status", "failed");
                    return o;
                }
                b.f.addProperty("cancel_reason", p.getOrDefault("msg", ""));
                end(b, "4", "سفر شماره " + b.id + " لغو شد. " + p.getOrDefault("msg", ""));
                o.addProperty("status", "success");
                return o;
            }
            case "get_book": {
                Booking b = booking(p.get("book_id"));
                JsonArray a = new JsonArray();
                if (b != null && b.user == u) a.add(element(b));
                o.addProperty("all_trip", gson.toJson(a));
                return o;
            }
            case "all_trip": {
                JsonArray a = new JsonArray();
                for (int i = bookings.size() - 1; i >= 0; i--) if (bookings.get(i).user == u) a.add(element(bookings.get(i)));
                o.addProperty("all_trip", gson.toJson(a));
                return o;
            }
            case "matrix_distance": {
                double km = dist(p.get("lat"), p.get("lng"), p.get("plat"), p.get("plng"));
                Booking b = booking(p.get("booking_id"));
                if (Double.isNaN(km) && b != null && b.user == u)
                    km = dist(b.driver.lat + "", b.driver.lng + "", p.get("plat"), p.get("plng"));
                o.addProperty("distance_text", Double.isNaN(km) ? "نامشخص" : round1(km) + " کیلومتر");
                return o;
            }
            case "search_address": {
                String q = p.getOrDefault("address", "").trim().toLowerCase();
                List<JsonObject> res = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("places")) {
                    JsonObject place = e.getAsJsonObject();
                    if (!q.isEmpty() && str(place, "name").toLowerCase().contains(q)) res.add(address(str(place, "name"), str(place, "lat"), str(place, "lon")));
                }
                res.sort(Comparator.comparingDouble(a -> {
                    double d = dist(p.get("lat"), p.get("lng"), str(a, "lat"), str(a, "lon"));
                    return Double.isNaN(d) ? 0 : d;
                }));
                o.addProperty("status", res.isEmpty() ? "not_found" : "ok");
                o.add("res", gson.toJsonTree(res));
                return o;
            }
            case "list_address":
                return listAddress(u);
            case "ratting": {
                Booking b = booking(p.get("id"));
                boolean ok = b != null && b.user == u && b.status.equals("9") && b.rate == null && !Double.isNaN(num(p.get("rate"), Double.NaN));
                if (ok) {
                    b.rate = p.get("rate");
                    b.f.addProperty("review", p.getOrDefault("review", ""));
                    log("booking " + b.id + " rated " + b.rate);
                }
                o.addProperty("status", ok ? "success" : "failed");
                return o;
            }
        }
        return fail("unknown call " + name);
    }

    Object listAddress(User u) {
        Map<String, JsonObject> seen = new LinkedHashMap<>();
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (b.user != u) continue;
            for (String[] k : new String[][]{{"pickup_area", "pickup_lat", "pickup_longs"}, {"drop_area", "drop_lat", "drop_longs"}, {"drop_area2", "droplat2", "droplong2"}})
                if (b.f.has(k[0]) && !seen.containsKey(str(b.f, k[0])))
                    seen.put(str(b.f, k[0]), address(str(b.f, k[0]), str(b.f, k[1]), str(b.f, k[2])));
        }
        return seen.values();
    }

    JsonObject sendSms(Map<String, String> p) {
        // No text is sent: the six-digit code is only logged and kept in codes, where it stays
        // until a login uses it, so a test has to read it from the log or from codes.
        String mobile = p.getOrDefault("mobile", "").trim(), code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        if (mobile.isEmpty()) return fail("شماره موبایل خالی است");
        codes.put(mobile, code);
        log("SMS to " + mobile + ": code " + code);
        JsonObject o = new JsonObject();
        o.addProperty("newusser", byMobile.containsKey(mobile) ? "0" : "1");
        return o;
    }

    JsonObject login(Map<String, String> p) {
        String mobile = p.getOrDefault("username", "").trim(), pw = p.getOrDefault("password", "");
        User u = byMobile.get(mobile);
        // The client must send the MD5 hex of the code, not the code itself. After a successful
        // login that hash becomes the user's stored password, so later logins work without a code.
        boolean byCode = codes.containsKey(mobile) && pw.equals(md5(codes.get(mobile)));
        if (pw.isEmpty() || !byCode && (u == null || !pw.equals(u.hash))) return fail("کد تایید اشتباه است");
        if (u == null) {
            u = new User();
            u.id = String.valueOf(byMobile.size() + 1);
            u.mobile = mobile;
            u.name = p.getOrDefault("name", "").trim();
            u.gender = p.getOrDefault("gender", "");
            u.shareKey = "WX" + (1000 + byMobile.size() + 1);
            byMobile.put(mobile, u);
            message(u, "خوش آمدید", "خوش آمدید " + u.name + "! حساب کاربری شما ساخته شد.");
            log("new user " + u.id + " (" + mobile + ")");
        }
        if (byCode) codes.remove(mobile);
        u.hash = pw;
        String token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, u);
        JsonObject d = new JsonObject(), o = new JsonObject();
        d.addProperty("id", u.id);
        d.addProperty("name", u.name);
        d.addProperty("username", u.mobile);
        d.addProperty("mobile", u.mobile);
        d.addProperty("email", "");
        d.addProperty("share_key", u.shareKey);
        d.addProperty("image", "");
        d.addProperty("dob", "");
        d.addProperty("gender", u.gender);
        d.addProperty("wallet_amount", u.wallet);
        d.addProperty("AppToken", token);
        d.addProperty("Ratting", toRate(u));
        o.addProperty("status", "success");
        o.addProperty("appversion", str(data, "appversion"));
        o.addProperty("cabDetails", gson.toJson(data.get("cabs")));
        o.addProperty("user_Detail", gson.toJson(d));
        return o;
    }

    JsonObject book(User u, Map<String, String> p) {
        JsonObject o = new JsonObject(), cab = cab(p.get("taxi_id"));
        double plat = num(p.get("pickup_lat"), Double.NaN), plng = num(p.get("pickup_longs"), Double.NaN);
        double dlat = num(p.get("drop_lat"), Double.NaN), dlng = num(p.get("drop_longs"), Double.NaN);
        double dlat2 = num(p.get("drop_lat2"), 0), dlng2 = num(p.get("drop_longs2"), 0), amount = num(p.get("amount"), Double.NaN);
        String error = openBooking(u) != null ? "شما یک سفر باز دارید" : cab == null ? "نوع خودرو نامعتبر است"
                : Double.isNaN(plat + plng + dlat + dlng + dlat2 + dlng2) ? "مبدا یا مقصد نامعتبر است" : Double.isNaN(amount) ? "مبلغ نامعتبر است" : null;
        if (error != null) {
            o.addProperty("status", "failed");
            o.addProperty("error code", error);
            return o;
        }
        // No driver is asked to accept. The nearest free driver of the requested cab type from the
        // fixed data.json list is taken at once, and the booking starts in status "3". If none is
        // free, the answer is "fail" and no booking is stored.
        Driver best = null;
        for (Driver d : drivers)
            if (d.booking == null && str(d.d, "cab_id").equals(str(cab, "cab_id"))
                    && (best == null || dist(d.lat, d.lng, plat, plng) < dist(best.lat, best.lng, plat, plng))) best = d;
        if (best == null) {
            o.addProperty("status", "fail");
            return o;
        }
        Booking b = new Booking();
        b.id = bookings.size() + 1;
        b.user = u;
        b.driver = best;
        best.booking = b;
        b.f.addProperty("booking_id", String.valueOf(b.id));
        b.f.addProperty("pickup_area", place(plat, plng));
        b.f.addProperty("drop_area", place(dlat, dlng));
        b.f.addProperty("pickup_lat", String.valueOf(plat));
        b.f.addProperty("pickup_longs", String.valueOf(plng));
        b.f.addProperty("drop_lat", String.valueOf(dlat));
        b.f.addProperty("drop_longs", String.valueOf(dlng));
        if (dlat2 != 0 || dlng2 != 0) {
            b.f.addProperty("drop_area2", place(dlat2, dlng2));
            b.f.addProperty("droplat2", String.valueOf(dlat2));
            b.f.addProperty("droplong2", String.valueOf(dlng2));
        }
        b.f.addProperty("taxi_type", str(cab, "cartype"));
        b.f.addProperty("payment_type", p.getOrDefault("payment_type", "cash").equals("wallet") ? "wallet" : "cash");
        b.f.addProperty("payment_status", "unpaid");
        b.f.addProperty("amount", String.valueOf(Math.round(amount)));
        b.f.addProperty("km", p.getOrDefault("km", "0"));
        b.f.addProperty("comment", p.getOrDefault("comment", ""));
        bookings.add(b);
        message(u, "سفر پذیرفته شد", "سفر شماره " + b.id + " پذیرفته شد. راننده: " + str(best.d, "name") + " (" + str(best.d, "Car_Model") + ")");
        log("booking " + b.id + " for user " + u.id + " accepted by driver " + str(best.d, "id") + ", " + b.f.get("amount").getAsString() + " " + str(b.f, "payment_type"));
        push(b);
        o.addProperty("status", "success");
        o.addProperty("booking_id", String.valueOf(b.id));
        return o;
    }

    /** The driver's side: moves booking_id to status 7 (arrived), 8 (started), 9 (completed) or 5 (driver cancels). */
    JsonObject move(Map<String, String> p) {
        // Trips advance only when this URL is called. Moves go forward only along 3, 7, 8, 9 and
        // may skip steps, so 3 straight to 9 is allowed but 8 back to 7 is refused. Status 5 is
        // accepted from any open booking.
        Booking b = booking(p.get("booking_id"));
        String s = p.getOrDefault("status", "");
        String order = "3789";
        if (b == null || !open(b) || !(s.equals("5") || s.length() == 1 && order.indexOf(s) > order.indexOf(b.status)))
            return fail("این تغییر وضعیت برای این سفر ممکن نیست");
        double lat = num(p.get("lat"), Double.NaN), lng = num(p.get("lng"), Double.NaN);
        if (!Double.isNaN(lat + lng)) {
            b.driver.lat = lat;
            b.driver.lng = lng;
        }
        if (s.equals("5")) end(b, s, "سفر شماره " + b.id + " توسط راننده لغو شد.");
        else if (s.equals("9")) {
            // Nothing in this stub ever adds to a wallet, and the pay page does not either.
            // Wallets therefore stay at 0, and a wallet trip is marked paid only when its amount
            // is 0.
            int amount = b.f.get("amount").getAsInt();
            String how = amount + " تومان نقدی پرداخت می شود.";
            if (str(b.f, "payment_type").equals("wallet")) {
                if (b.user.wallet >= amount) {
                    b.user.wallet -= amount;
                    b.f.addProperty("payment_status", "paid");
                    how = amount + " تومان از کیف پول شما کسر شد.";
                } else how = "موجودی کیف پول کافی نیست؛ " + amount + " تومان پرداخت نشده است.";
            }
            end(b, s, "سفر شماره " + b.id + " تکمیل شد. " + how);
        } else {
            b.status = s;
            log("booking " + b.id + " -> " + s);
            push(b);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("booking_id", String.valueOf(b.id));
        o.addProperty("book_status", STATUS.get(b.status));
        return o;
    }

    void end(Booking b, String status, String message) {
        b.status = status;
        b.driver.booking = null;
        message(b.user, STATUS.get(status), message);
        log("booking " + b.id + " -> " + status + ": " + message);
        push(b);
    }

    /** Writes a message to the user, newest first. */
    static void message(User u, String title, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(u.messages.size() + 1));
        m.addProperty("title", title);
        m.addProperty("message", text);
        m.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        u.messages.addFirst(m);
    }

    JsonObject element(Booking b) {
        JsonObject e = b.f.deepCopy(), d = new JsonObject();
        for (String k : new String[]{"id", "name", "Car_Model", "carcolor", "user_name", "license_plate", "image"}) d.add(k, b.driver.d.get(k));
        e.addProperty("driver_detail", gson.toJson(d));
        e.addProperty("status", b.status);
        e.addProperty("book_status", STATUS.get(b.status));
        e.addProperty("lat", String.valueOf(b.driver.lat));
        e.addProperty("lng", String.valueOf(b.driver.lng));
        return e;
    }

    /**
     * No real pictures are served: the two slides and each known driver image are a plain 64x48
     * block of one colour. A driver's hue is its id divided by 7, so ids 7 apart get the same
     * colour.
     */
    byte[] image(String path) throws IOException {
        Color c = path.equals("/slide1.jpg") ? new Color(0x1565c0) : path.equals("/slide2.jpg") ? new Color(0x2e7d32) : null;
        if (c == null && path.startsWith("/driver_images/"))
            for (Driver d : drivers) if (path.equals("/driver_images/" + str(d.d, "image"))) c = Color.getHSBColor(d.d.get("id").getAsInt() / 7f, 0.5f, 0.8f);
        if (c == null) return null;
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, path.endsWith(".jpg") ? "jpg" : "png", out);
        return out.toByteArray();
    }

    byte[] page(String path, Map<String, String> p) {
        String title, text;
        // The billing page never contacts a payment gateway and never changes any state. It only
        // echoes the amount, HTML-escaped by esc, and logs it.
        if (path.equals("/pay") || path.equals("/charge")) {
            title = "پرداخت";
            text = "مبلغ: " + esc(p.getOrDefault("amount", "-")) + " تومان<br>وضعیت: پرداخت نشده (unpaid). درگاه پرداخت در دسترس نیست و مبلغی به حساب شما افزوده نمی شود.";
            log("billing page " + path + " for amount " + p.get("amount") + ": unpaid");
        } else if (data.getAsJsonObject("pages").has(path)) {
            JsonArray a = data.getAsJsonObject("pages").getAsJsonArray(path);
            title = a.get(0).getAsString();
            text = a.get(1).getAsString();
        } else return null;
        return ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("message", message);
        return o;
    }

    static boolean open(Booking b) {
        return "378".contains(b.status);
    }

    Booking openBooking(User u) {
        for (Booking b : bookings) if (b.user == u && open(b)) return b;
        return null;
    }

    String toRate(User u) {
        for (Booking b : bookings) if (b.user == u && b.status.equals("9") && b.rate == null) return String.valueOf(b.id);
        return "0";
    }

    Booking booking(String id) {
        int i = (int) num(id, 0);
        return i >= 1 && i <= bookings.size() ? bookings.get(i - 1) : null;
    }

    JsonObject cab(String id) {
        for (JsonElement e : data.getAsJsonArray("cabs")) if (str(e.getAsJsonObject(), "cab_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    static int fare(JsonObject cab, double km) {
        double first = num(str(cab, "intialkm"), 0);
        return (int) Math.round(num(str(cab, "intailrate"), 0) + Math.max(0, km - first) * num(str(cab, "standardrate"), 0));
    }

    int option(Map<String, String> p, String name, int base) {
        return on(p, "check" + name) ? part(str(data.getAsJsonObject("options"), name), base) : 0;
    }

    /** An amount ("5000") or a percentage of total ("10%"). */
    static int part(String v, int total) {
        return v.endsWith("%") ? (int) Math.round(total * num(v.substring(0, v.length() - 1), 0) / 100) : (int) num(v, 0);
    }

    static boolean on(Map<String, String> p, String k) {
        return "1".equals(p.get(k)) || "true".equals(p.get(k));
    }

    String place(double lat, double lng) {
        String best = "";
        double min = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            double d = dist(lat, lng, o.get("lat").getAsDouble(), o.get("lon").getAsDouble());
            if (d < min) {
                min = d;
                best = str(o, "name");
            }
        }
        return best;
    }

    static JsonObject address(String name, String lat, String lon) {
        JsonObject a = new JsonObject();
        a.addProperty("address", name);
        a.addProperty("lat", lat);
        a.addProperty("lon", lon);
        return a;
    }

    static String str(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    static double num(String s, double otherwise) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    static double round1(double d) {
        return Math.round(d * 10) / 10.0;
    }

    static double dist(String lat1, String lng1, String lat2, String lng2) {
        return dist(num(lat1, Double.NaN), num(lng1, Double.NaN), num(lat2, Double.NaN), num(lng2, Double.NaN));
    }

    /** Great-circle distance in km. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
