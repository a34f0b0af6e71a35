/*
 * An embedded HTTP server on the loopback address passes every request through one synchronized
 * handler, so the shared JSON data, the OTP map and the id counter are used by one request at a
 * time. start must run before call or stop, since it loads or creates the data, adds the admin and
 * opens the server. Errors, including failed parsing, still go back with HTTP 200 and the failing
 * code in the JSON "status". Users, posts, donations, payments and banks all take ids from one
 * counter kept in the data, and the data file is rewritten only when an answer's status is 200.
 */
package com.evteno.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had: a small working replacement on this machine
 * only. Each endpoint takes the JSON body the app POSTs (or a multipart file at "upload") and
 * answers JSON with "status" and "message". Data lives in memory and, when a data file is given,
 * is loaded from it and saved back after every change; uploaded files are kept beside it (or in a
 * temporary folder) and served at /files/NAME. The admin (role "0") exists from the start. A login
 * makes a random 6-digit OTP, printed on this console in place of the SMS.
 *
 * <p>Start: {@code BackendServer [port=8085] [admin=9999999999] [data=FILE]}.
 */
public class BackendServer {

    private static final String[] POST_KINDS = {"", "cattlefeed", "streetcow", "emergency"};

    private final int port;
    private final String adminMobile;
    private final File dataFile;
    private final File uploads;
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private JSONObject db;
    private HttpServer server;

    public BackendServer(int port, String adminMobile, File dataFile) throws IOException {
        this.port = port;
        this.adminMobile = adminMobile;
        this.dataFile = dataFile;
        this.uploads = dataFile != null ? new File(dataFile.getAbsoluteFile().getParentFile(), "uploads")
                : Files.createTempDirectory("evteno-uploads").toFile();
        uploads.mkdirs();
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            options.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        String data = options.get("data");
        BackendServer backend = new BackendServer(Integer.parseInt(options.getOrDefault("port", "8085")),
                options.getOrDefault("admin", "9999999999"), data == null ? null : new File(data));
        backend.start();
        System.out.println("Backend listening on http://127.0.0.1:" + backend.port + "/ (admin mobile "
                + backend.adminMobile + ")");
    }

    public synchronized void start() throws Exception {
        db = dataFile != null && dataFile.exists()
                ? new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                : new JSONObject();
        for (String table : new String[]{"users", "posts", "donations", "payments", "banks"}) {
            if (!db.has(table)) {
                db.put(table, new JSONArray());
            }
        }
        if (findUser("mobileNumber", adminMobile) == null) {
            JSONObject admin = newUser("0", "Admin", adminMobile);
            db.getJSONArray("users").put(admin);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The OTP last made for a user id, as printed on the console; null when none is pending. */
    public synchronized String pendingOtp(String userId) {
        return otps.get(userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("files/")) {
                File file = new File(uploads, new File(path).getName());
                reply(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            JSONObject answer = path.equals("upload") ? upload(exchange, body)
                    : call(path, new JSONObject(new String(body, StandardCharsets.UTF_8)));
            reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            reply(exchange, 200, fail(400, "Bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers one endpoint, as a POST to it does, and saves the data after a change. */
    public synchronized JSONObject call(String endpoint, JSONObject in) throws Exception {
        JSONObject answer = answer(endpoint, in);
        if (answer.optInt("status") == 200 && dataFile != null) {
            Files.write(dataFile.toPath(), db.toString(2).getBytes(StandardCharsets.UTF_8));
        }
        return answer;
    }

    private JSONObject answer(String endpoint, JSONObject in) throws Exception {
        switch (endpoint) {
            case "login": return login(in);
            case "verifyotp": return verify(in);
            case "register": return register(in);
            case "registerasgaushala": return saveGaushala(in, null);
            case "updategaushala": return saveGaushala(in, in.optString("id"));
            case "allgaushala": return allGaushala();
            case "delete": return delete(in);
            case "cattlefeed": return posts(1);
            case "streetcowlist": return posts(2);
            case "emergencyfeed": return posts(3);
            case "addstreetcow": return addPost(2, in);
            case "addemergency": return addPost(3, in);
            case "updatecattlefeed": return markDone(1, in);
            case "updatestreetcow": return markDone(2, in);
            case "updateemergencyfeed": return markDone(3, in);
            case "gaurakshadal": return rakshaDal(in);
            case "allusers": return allUsers(in);
            case "notifications": return notifications();
            case "submitdonation": return submitDonation(in);
            case "mydonations": return myDonations(in);
            case "addpayment": return addPayment(in);
            case "getbankdetails": return getBank(in);
            case "addbankdetails": return saveBank(in);
            default: return fail(404, "Unknown endpoint " + endpoint);
        }
    }

    // Accounts

    private JSONObject login(JSONObject in) throws Exception {
        JSONObject user = findUser("mobileNumber", in.optString("mobile"));
        if (user == null) {
            return fail(404, "Mobile number not registered. Please register");
        }
        String otp = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        otps.put(user.getString("id"), otp);
        if (!in.optString("token").isEmpty()) {
            user.put("token", in.optString("token"));
        }
        System.out.println("OTP for " + user.getString("mobileNumber") + ": " + otp);
        return ok("OTP sent to your mobile number").put("id", user.getString("id"));
    }

    private JSONObject verify(JSONObject in) throws Exception {
        String userId = in.optString("userId");
        JSONObject user = findUser("id", userId);
        if (user == null || !in.optString("otp").equals(otps.get(userId))) {
            return fail(400, "Invalid OTP");
        }
        otps.remove(userId);
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        for (String key : new String[]{"name", "email", "address", "mobileNumber", "latitude", "longitude", "role"}) {
            data.put(key, user.optString(key));
        }
        return ok("Login successful").put("data", data);
    }

    private JSONObject register(JSONObject in) throws Exception {
        String role = in.optString("role");
        if (!role.equals("1") && !role.equals("3")) {
            return fail(400, "Unknown role");
        }
        JSONObject refused = checkNewUser(in);
        if (refused != null) {
            return refused;
        }
        JSONObject gaushala = findUser("id", in.optString("gaushalaid"));
        if (role.equals("3") && (gaushala == null || !gaushala.getString("role").equals("2"))) {
            return fail(400, "Please select your gaushala");
        }
        JSONObject user = newUser(role, in.getString("name"), in.getString("mobileNumber"));
        copy(in, user, "email", "address", "latitude", "longitude", "token");
        if (role.equals("3")) {
            user.put("gaushalaid", gaushala.getString("id"));
            user.put("gauRakshaRegId", "GRD" + user.getString("id"));
        }
        db.getJSONArray("users").put(user);
        return ok("Registered successfully. Please login");
    }

    private JSONObject saveGaushala(JSONObject in, String id) throws Exception {
        JSONObject user;
        if (id == null) {
            JSONObject refused = checkNewUser(in);
            if (refused != null) {
                return refused;
            }
            user = newUser("2", in.getString("name"), in.getString("mobileNumber"));
            db.getJSONArray("users").put(user);
        } else {
            user = findUser("id", id);
            if (user == null || !user.getString("role").equals("2")) {
                return fail(404, "Gaushala not found");
            }
            JSONObject other = findUser("mobileNumber", in.optString("mobileNumber"));
            if (other != null && other != user) {
                return fail(409, "Mobile number already registered");
            }
            user.put("name", in.getString("name")).put("mobileNumber", in.getString("mobileNumber"));
        }
        copy(in, user, "email", "address", "latitude", "longitude", "token", "pannumber", "aadhaarnumber");
        user.put("regnumber", in.optString("strregnumber"));
        user.put("panimage", fileName(in.optString("panimage")));
        user.put("aadhaarimage", fileName(in.optString("aadhaarimage")));
        // An edit with no new photos sends none: the gaushala keeps the ones it has.
        JSONArray sent = in.optJSONArray("gausghalafiles");
        if (id == null || (sent != null && sent.length() > 0)) {
            JSONArray images = new JSONArray();
            for (int i = 0; sent != null && i < sent.length(); i++) {
                images.put(fileName(sent.getString(i)));
            }
            user.put("images", images);
        }
        return ok(id == null ? "Gaushala registered successfully. Please login" : "Gaushala updated successfully");
    }

    private JSONObject checkNewUser(JSONObject in) {
        String mobile = in.optString("mobileNumber");
        if (in.optString("name").isEmpty() || !mobile.matches("\\d{10}")) {
            return fail(400, "Name and a 10 digit mobile number are required");
        }
        return findUser("mobileNumber", mobile) != null ? fail(409, "Mobile number already registered") : null;
    }

    private JSONObject newUser(String role, String name, String mobile) throws Exception {
        JSONObject user = new JSONObject();
        user.put("id", nextId()).put("role", role).put("name", name).put("mobileNumber", mobile);
        for (String key : new String[]{"email", "address", "latitude", "longitude"}) {
            user.put(key, "");
        }
        return user;
    }

    // Gaushalas, members, users

    private JSONObject allGaushala() throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject user : users("2")) {
            JSONObject row = pick(user, "id", "name", "address", "mobileNumber", "latitude", "longitude",
                    "regnumber", "aadhaarnumber", "pannumber", "email");
            row.put("panimage", url(user.optString("panimage")));
            row.put("aadhaarimage", url(user.optString("aadhaarimage")));
            JSONArray images = new JSONArray();
            JSONArray names = user.optJSONArray("images");
            for (int i = 0; names != null && i < names.length(); i++) {
                images.put(url(names.getString(i)));
            }
            rows.put(row.put("image", new JSONObject().put("gaushalaimage", images)));
        }
        return list("gaushala", rows, "No gaushala found");
    }

    private JSONObject rakshaDal(JSONObject in) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject user : users("3")) {
            if (user.optString("gaushalaid").equals(in.optString("gaushalaid"))) {
                JSONObject row = pick(user, "id", "gauRakshaRegId", "name", "address", "mobileNumber", "latitude", "longitude");
                rows.put(row.put("profilepic", url(user.optString("profilepic"))));
            }
        }
        return list("rakshadal", rows, "No gau raksha dal member found");
    }

    private JSONObject allUsers(JSONObject in) throws Exception {
        if (!isAdmin(in.optString("userId"))) {
            return fail(403, "Only admin can see users");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject user : users("1", "3")) {
            rows.put(pick(user, "id", "name", "address", "mobileNumber", "email"));
        }
        return list("users", rows, "No users found");
    }

    private JSONObject delete(JSONObject in) throws Exception {
        String type = in.optString("type");
        String requester = in.optString("userId");
        if (type.equals("3") || type.equals("5")) {
            JSONObject user = findUser("id", in.optString("id"));
            if (!isAdmin(requester)) {
                return fail(403, "Only admin can remove this");
            }
            if (user == null || user.getString("role").equals("0")) {
                return fail(404, "Not found");
            }
            remove(db.getJSONArray("users"), user);
            return ok("Removed successfully");
        }
        int kind = type.equals("1") ? 1 : type.equals("2") ? 3 : type.equals("4") ? 2 : 0;
        JSONObject post = findPost(kind, in.optString("id"));
        if (post == null) {
            return fail(404, "Post not found");
        }
        if (!isAdmin(requester) && !post.getString("userId").equals(requester)) {
            return fail(403, "Only admin or the poster can remove this post");
        }
        remove(db.getJSONArray("posts"), post);
        return ok("Post removed successfully");
    }

    // Posts: 1 cattle feed, 2 street cow, 3 emergency

    private JSONObject posts(int kind) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray posts = db.getJSONArray("posts");
        for (int i = posts.length() - 1; i >= 0; i--) {
            JSONObject post = posts.getJSONObject(i);
            if (post.getInt("kind") != kind) {
                continue;
            }
            JSONObject poster = findUser("id", post.getString("userId"));
            JSONObject row = pick(post, "address", "latitude", "longitude", "status", "description");
            row.put("id", post.getString("userId"));
            row.put("name", poster == null ? "" : poster.getString("name"));
            row.put("mobileNumber", poster == null ? "" : poster.getString("mobileNumber"));
            row.put("image", url(post.optString("image")));
            if (kind == 2) {
                row.put("cowpostid", post.getString("postid"));
            } else {
                row.put("cattleid", post.getString("postid")).put("posteduserid", post.getString("userId"));
            }
            if (kind == 1) {
                row.put("suggestedgaushala", nearestGaushala(post));
            }
            rows.put(row);
        }
        return list(POST_KINDS[kind], rows, "No posts found");
    }

    private JSONObject addPost(int kind, JSONObject in) throws Exception {
        if (findUser("id", in.optString("userId")) == null) {
            return fail(403, "Please login again");
        }
        if (in.optString("description").trim().isEmpty()) {
            return fail(400, "Description is required");
        }
        JSONObject post = new JSONObject().put("kind", kind).put("postid", nextId()).put("status", "Pending")
                .put("date", now()).put("image", fileName(in.optString("image")));
        copy(in, post, "userId", "description", "address", "latitude", "longitude");
        db.getJSONArray("posts").put(post);
        return ok("Posted successfully");
    }

    private JSONObject markDone(int kind, JSONObject in) throws Exception {
        JSONObject post = findPost(kind, in.optString("id"));
        if (post == null) {
            return fail(404, "Post not found");
        }
        post.put("status", "Done");
        return ok("Status updated");
    }

    private JSONObject notifications() throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray posts = db.getJSONArray("posts");
        for (int i = posts.length() - 1; i >= 0; i--) {
            JSONObject post = posts.getJSONObject(i);
            JSONObject poster = findUser("id", post.getString("userId"));
            rows.put(new JSONObject().put("id", post.getString("postid")).put("type", String.valueOf(post.getInt("kind")))
                    .put("userid", post.getString("userId"))
                    .put("name", poster == null ? "" : poster.getString("name"))
                    .put("mobileNumber", poster == null ? "" : poster.getString("mobileNumber"))
                    .put("postdescription", post.optString("description"))
                    .put("create_date", post.optString("date")));
        }
        return list("notification", rows, "No notifications");
    }

    private String nearestGaushala(JSONObject post) throws Exception {
        String name = "";
        double best = Double.MAX_VALUE;
        for (JSONObject gaushala : users("2")) {
            double dLat = number(gaushala.optString("latitude")) - number(post.optString("latitude"));
            double dLon = number(gaushala.optString("longitude")) - number(post.optString("longitude"));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                name = gaushala.getString("name");
            }
        }
        return name;
    }

    // Money: donations in rupees, payments made out to gaushalas, bank details

    private JSONObject submitDonation(JSONObject in) throws Exception {
        JSONObject gaushala = findUser("id", in.optString("gaushalaid"));
        if (gaushala == null || !gaushala.getString("role").equals("2")) {
            return fail(404, "Gaushala not found");
        }
        double amount = number(in.optString("amount"));
        if (amount <= 0 || in.optString("tranid").isEmpty()) {
            return fail(400, "A transaction and a positive amount are required");
        }
        JSONObject donation = new JSONObject().put("id", nextId()).put("amount", amount).put("date", now());
        copy(in, donation, "payerid", "tranid", "gaushalaid", "status", "email", "mobile", "description");
        db.getJSONArray("donations").put(donation);
        return ok("Thanks for your donation");
    }

    private JSONObject myDonations(JSONObject in) throws Exception {
        String userId = in.optString("userId");
        String role = in.optString("role");
        JSONArray rows = new JSONArray();
        JSONObject answer;
        if (role.equals("0")) {
            if (!isAdmin(userId)) {
                return fail(403, "Only admin can see wallets");
            }
            for (JSONObject gaushala : users("2")) {
                String id = gaushala.getString("id");
                double transferred = sum("payments", "gaushalaid", id);
                rows.put(new JSONObject().put("id", id).put("gaushalaid", id).put("tranid", lastTrans(id))
                        .put("transfered", money(transferred)).put("payerid", "").put("payername", "")
                        .put("amount", money(sum("donations", "gaushalaid", id) - transferred))
                        .put("mobile", gaushala.getString("mobileNumber"))
                        .put("gaushalaname", gaushala.getString("name")).put("date", now()));
            }
            answer = list("donations", rows, "No gaushala found");
        } else {
            boolean gaushala = role.equals("2");
            JSONArray donations = db.getJSONArray("donations");
            for (int i = donations.length() - 1; i >= 0; i--) {
                JSONObject donation = donations.getJSONObject(i);
                if (donation.optString(gaushala ? "gaushalaid" : "payerid").equals(userId)) {
                    JSONObject payer = findUser("id", donation.optString("payerid"));
                    JSONObject to = findUser("id", donation.optString("gaushalaid"));
                    JSONObject row = pick(donation, "id", "gaushalaid", "tranid", "payerid", "mobile", "date");
                    rows.put(row.put("amount", money(donation.getDouble("amount")))
                            .put("payername", payer == null ? "" : payer.getString("name"))
                            .put("gaushalaname", to == null ? "" : to.getString("name")));
                }
            }
            answer = list("donations", rows, "No donations found");
            double donated = sum("donations", gaushala ? "gaushalaid" : "payerid", userId);
            if (gaushala) {
                double transferred = sum("payments", "gaushalaid", userId);
                answer.put("wallet", donated - transferred).put("trasfered", money(transferred));
            } else {
                answer.put("wallet", donated);
            }
        }
        return answer;
    }

    private JSONObject addPayment(JSONObject in) throws Exception {
        if (!in.optString("role").equals("0") || !isAdmin(in.optString("id"))) {
            return fail(403, "Only admin can add payments");
        }
        JSONObject gaushala = findUser("id", in.optString("gaushalaid"));
        if (gaushala == null || !gaushala.getString("role").equals("2")) {
            return fail(404, "Gaushala not found");
        }
        double amount = number(in.optString("amount"));
        if (amount <= 0) {
            return fail(400, "Enter a positive amount");
        }
        db.getJSONArray("payments").put(new JSONObject().put("id", nextId()).put("gaushalaid", gaushala.getString("id"))
                .put("trans", in.optString("trans")).put("amount", amount).put("by", in.optString("id")).put("date", now()));
        return ok("Payment added successfully");
    }

    private JSONObject getBank(JSONObject in) throws Exception {
        JSONObject bank = find(db.getJSONArray("banks"), "gaushalaid", in.optString("gaushalaid"));
        if (bank == null) {
            return fail(404, "No bank details found");
        }
        JSONObject data = pick(bank, "id", "name", "accountNumber", "ifsccode");
        return ok("Bank details").put("data", data.put("checkimage", url(bank.optString("checkimage"))));
    }

    private JSONObject saveBank(JSONObject in) throws Exception {
        if (!isAdmin(in.optString("addedby"))) {
            return fail(403, "Only admin can add bank details");
        }
        JSONObject bank;
        if (in.optString("type").equals("2")) {
            bank = find(db.getJSONArray("banks"), "id", in.optString("id"));
            if (bank == null) {
                return fail(404, "Bank details not found");
            }
        } else {
            if (findUser("id", in.optString("gaushalaid")) == null) {
                return fail(404, "Gaushala not found");
            }
            if (find(db.getJSONArray("banks"), "gaushalaid", in.optString("gaushalaid")) != null) {
                return fail(409, "Bank details already added");
            }
            bank = new JSONObject().put("id", nextId()).put("gaushalaid", in.optString("gaushalaid"));
            db.getJSONArray("banks").put(bank);
        }
        bank.put("name", in.optString("name")).put("accountNumber", in.optString("accountnumber"))
                .put("ifsccode", in.optString("ifsccode")).put("checkimage", fileName(in.optString("checkimage")))
                .put("addedby", in.optString("addedby"));
        return ok(in.optString("type").equals("2") ? "Bank details updated" : "Bank details added");
    }

    // Files

    private JSONObject upload(HttpExchange exchange, byte[] body) throws Exception {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return fail(400, "Multipart body expected").put("status", "400");
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        int headerEnd = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n" + boundary, headerEnd);
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(text.substring(0, Math.max(headerEnd, 0)));
        if (headerEnd < 0 || end < 0 || !name.find()) {
            return fail(400, "No file in the upload").put("status", "400");
        }
        String original = new File(name.group(1)).getName();
        String extension = original.contains(".") ? original.substring(original.lastIndexOf('.')) : "";
        String stored = nextId() + "_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + extension;
        Files.write(new File(uploads, stored).toPath(), java.util.Arrays.copyOfRange(body, headerEnd + 4, end));
        return new JSONObject().put("status", "200").put("message", "File uploaded").put("filepath", stored);
    }

    /** Keeps the last path segment: the app sends back names or URLs it was given. */
    private static String fileName(String sent) {
        return sent == null ? "" : sent.substring(sent.lastIndexOf('/') + 1);
    }

    private String url(String name) {
        return name == null || name.isEmpty() ? "" : "http://127.0.0.1:" + port + "/files/" + name;
    }

    // Helpers

    private String nextId() throws Exception {
        int id = db.optInt("nextId", 1);
        db.put("nextId", id + 1);
        return String.valueOf(id);
    }

    private JSONObject findUser(String key, String value) {
        return find(db.optJSONArray("users"), key, value);
    }

    private JSONObject findPost(int kind, String postid) {
        JSONObject post = find(db.optJSONArray("posts"), "postid", postid);
        return post != null && post.optInt("kind") == kind ? post : null;
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            if (row != null && row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private java.util.List<JSONObject> users(String... roles) {
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        JSONArray all = db.optJSONArray("users");
        for (int i = 0; i < all.length(); i++) {
            if (java.util.Arrays.asList(roles).contains(all.optJSONObject(i).optString("role"))) {
                found.add(all.optJSONObject(i));
            }
        }
        return found;
    }

    private boolean isAdmin(String userId) {
        JSONObject user = findUser("id", userId);
        return user != null && user.optString("role").equals("0");
    }

    private double sum(String table, String key, String value) {
        double total = 0;
        JSONArray rows = db.optJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString(key).equals(value)) {
                total += rows.optJSONObject(i).optDouble("amount", 0);
            }
        }
        return total;
    }

    private String lastTrans(String gaushalaid) {
        JSONArray payments = db.optJSONArray("payments");
        String trans = "";
        for (int i = 0; i < payments.length(); i++) {
            if (payments.optJSONObject(i).optString("gaushalaid").equals(gaushalaid)) {
                trans = payments.optJSONObject(i).optString("trans");
            }
        }
        return trans;
    }

    private static void remove(JSONArray array, JSONObject row) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    private static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : keys) {
            row.put(key, from.optString(key));
        }
        return row;
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) throws Exception {
        for (String key : keys) {
            to.put(key, from.optString(key));
        }
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static JSONObject list(String key, JSONArray rows, String emptyMessage) throws Exception {
        return rows.length() == 0 ? fail(404, emptyMessage) : ok("Success").put("data", new JSONObject().put(key, rows));
    }

    private static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("status", 200).put("message", message);
    }

    private static JSONObject fail(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", code == 200 && !exchange.getRequestURI().getPath().startsWith("/files/")
                ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
