/*
 * Stand-in for the Flo REST backend (the real one can't be had here): a JDK com.sun.net.httpserver server on
 * 127.0.0.1 that keeps members, OTPs, sessions, balances, billers, bills, history, devices, notifications and
 * sources of fund in memory. Every JSON answer is {"status", "message", "data"} (member/question adds "question";
 * promo/<n> is an HTML page); "PROCESSED" / "OTP_REQUEST_PROCESSED"
 * mean success, any other status is an error code. POST bodies must carry the SecurityKey header that
 * APIClient.makeSecurityHeader computes (MD5 over the sorted body values except param and receiptFields, each
 * followed by "|", then the body's uid); session endpoints also need the member's current token. A session the
 * server ended answers LOGOUT on a device the member has left by an OTP elsewhere, FORCE_LOGOUT after a PIN reset.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int MAX_DEVICE = 3;
    static final long ADMIN_FEE = 1500, MIN_TOPUP = 10_000, MAX_TOPUP = 10_000_000;
    static final String WALLET = "1", DEBIT_CARD = "2";
    static final String[] QUESTIONS = {"Siapa nama ibu kandung Anda?", "Apa nama hewan peliharaan pertama Anda?",
            "Di kota mana Anda dilahirkan?", "Apa makanan favorit Anda?"};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Member> members = new HashMap<>();    // by msisdn
    private final Map<String, String> otps = new HashMap<>();       // msisdn -> OTP waiting for its check
    private final Map<String, String> lastOtp = new HashMap<>();    // msisdn -> last OTP sent ("SMS")
    private final Map<String, String> lastResetPin = new HashMap<>();    // msisdn -> last temporary PIN sent by a reset
    private final Map<String, String> verified = new HashMap<>();   // msisdn -> device uid whose OTP matched
    private final Map<String, String> ended = new HashMap<>();      // token of a session the server ended -> LOGOUT or FORCE_LOGOUT
    private final Map<String, String> serials = new HashMap<>();    // device serial -> owner msisdn
    private final List<JSONObject> billers = new ArrayList<>();     // biller categories, products under "category"
    private final List<JSONObject> bills = new ArrayList<>();       // unpaid bills (TagihanData + billerId, customerNo, msisdn)
    private final Map<String, JSONObject> labels = new HashMap<>(); // dynamic labels by branch
    private int seq = 1000;

    static final class Member {
        final String msisdn;
        String uid, credential, token = "", pushId = "", question = "", answer = "";
        long balance;
        JSONObject profile = new JSONObject();
        final List<JSONObject> history = new ArrayList<>(), devices = new ArrayList<>(),
                notifications = new ArrayList<>(), sofs = new ArrayList<>();
        final Map<String, JSONObject> inquiries = new HashMap<>();

        Member(String msisdn, String uid) { this.msisdn = msisdn; this.uid = uid; }
    }

    /** A request refused with an error status; becomes the envelope's status and message. */
    static final class Refused extends RuntimeException {
        final String status;
        Refused(String status, String message) { super(message); this.status = status; }
    }

    public BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        try {
            String[] tsel = {"0811", "0812", "0813", "0821", "0822", "0823", "0851", "0852", "0853"};
            String[] isat = {"0814", "0815", "0816", "0855", "0856", "0857", "0858"};
            JSONObject phone = field("phoneNumber", "Nomor ponsel", "phone", 9, 13);
            // One phone-credit group: BillerPhoneView picks its provider by the number's prefix.
            billers.add(obj("title", "Pulsa", "type", "pulsa", "value", "PULSA", "fields", new JSONArray().put(phone), "filter", obj("patterns", new JSONArray()),
                    "info", new JSONObject(), "category", new JSONArray().put(biller("Telkomsel", "pulsa", "TSEL", phone, tsel, 10_000, 25_000, 50_000))
                            .put(biller("Indosat Ooredoo", "pulsa", "ISAT", phone, isat, 10_000, 25_000, 50_000))));
            billers.add(biller("PLN Prabayar", "pln", "PLNPRE", field("meterNo", "Nomor meter", "numeric", 10, 12), new String[0], 20_000, 50_000, 100_000));
            billers.add(biller("PLN Pascabayar", "pln", "PLNPOST", field("customerNo", "ID pelanggan", "numeric", 11, 12), new String[0]));
            billers.add(biller("BPJS Kesehatan", "bpjs", "BPJSKES", field("customerNo", "Nomor VA keluarga", "numeric", 12, 16), new String[0]));
            labels.put("dynamic_label", obj("saldoActive", "Saldo Aktif", "saldoNonActive", "Saldo Tidak Aktif"));
            labels.put("dynamic_label_dev", obj("saldoActive", "Saldo Aktif (dev)", "saldoNonActive", "Saldo Tidak Aktif (dev)"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    /** "http://127.0.0.1:<port>/"; API paths are relative to it. */
    public String getBaseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        backend.start();
        System.out.println(backend.getBaseUrl());
    }

    // ---- seeding and reading for tests ----

    /** The credential CredentialHelper sends for this PIN: SHA-256 hex of "msisdn:pin". */
    public static String credential(String msisdn, String pin) { return digest("SHA-256", msisdn + ":" + pin); }

    public synchronized String lastOtp(String msisdn) { return lastOtp.get(msisdn); }

    public synchronized String lastResetPin(String msisdn) { return lastResetPin.get(msisdn); }

    /** A registered member paired with device uid, as if OTP and registration had been done. */
    public synchronized void addMember(String msisdn, String uid, String pin, String name, String question, String answer) throws JSONException {
        members.put(msisdn, newMember(msisdn, uid, credential(msisdn, pin), obj("name", name, "email", "", "msisdn", msisdn), question, answer));
    }

    public synchronized void setBalance(String msisdn, long balance) { members.get(msisdn).balance = balance; }

    /** Ends the member's session, so the next session call answers TOKEN_EXPIRED. */
    public synchronized void expireToken(String msisdn) { members.get(msisdn).token = ""; }

    /** An unpaid bill for a bill biller (e.g. PLNPOST, BPJSKES); listed as pending for msisdn when given. */
    public synchronized String addBill(String msisdn, String billerId, String customerNo, String name, long amount) throws JSONException {
        String id = "BILL" + (++seq);
        bills.add(obj("transactionNumber", id, "name", name, "amount", String.valueOf(amount), "dateString", now("yyyy-MM-dd HH:mm:ss"),
                "status", "PENDING", "billerId", billerId, "customerNo", customerNo, "msisdn", msisdn == null ? "" : msisdn));
        return id;
    }

    /** Adds a biller category (BillerCategory JSON; products with "price" under "category"). */
    public synchronized void addBiller(JSONObject category) { billers.add(category); }

    /** A copy of what the server keeps for a member, or null. */
    public synchronized JSONObject member(String msisdn) throws JSONException {
        Member m = members.get(msisdn);
        return m == null ? null : obj("msisdn", m.msisdn, "uid", m.uid, "credential", m.credential, "token", m.token,
                "pushId", m.pushId, "balance", m.balance, "question", m.question, "answer", m.answer,
                "profile", new JSONObject(m.profile.toString()), "history", new JSONArray(m.history), "devices", new JSONArray(m.devices),
                "notifications", new JSONArray(m.notifications), "sofs", new JSONArray(m.sofs));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int code = 200;
        String type = "application/json; charset=utf-8", out;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
            String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
            if (path.matches("promo/\\d+")) {
                type = "text/html; charset=utf-8";
                out = promoPage(Integer.parseInt(path.substring(6)));
            } else {
                JSONObject res;
                try {
                    res = route(ex.getRequestMethod(), path, text.isEmpty() ? new JSONObject() : new JSONObject(text),
                            ex.getRequestHeaders().getFirst("SecurityKey"));
                } catch (Refused r) {
                    res = envelope(r.status, r.getMessage(), null);
                }
                if (res == null) {
                    code = 404;
                    res = envelope("NOT_FOUND", "Layanan tidak ditemukan", null);
                }
                out = res.toString();
            }
        } catch (Exception e) {
            code = 500;
            out = "{\"status\":\"ERROR\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private synchronized JSONObject route(String method, String path, JSONObject body, String key) throws JSONException {
        if (method.equals("GET")) {
            if (path.equals("questions")) return ok(new JSONArray(java.util.Arrays.asList(QUESTIONS)));
            if (path.equals("promo")) return ok(obj("promos", new JSONArray().put(promo(1)).put(promo(2))));
            if (path.startsWith("labels/")) {
                JSONObject label = labels.get(path.substring(7));
                check(label != null, "LABEL_NOT_FOUND", "Label tidak ditemukan");
                return ok(label);
            }
            return null;
        }
        String uid = body.optString("uid"), msisdn = body.optString("msisdn");
        check(securityKey(body, uid).equals(key), "INVALID_SECURITY_KEY", "Kunci keamanan tidak valid");
        switch (path) {
            case "member/otp": return requestOtp(msisdn, uid);
            case "member/otp/validate": return validateOtp(msisdn, uid, body.optString("otp"));
            case "member/register": return register(body, msisdn, uid);
            case "member/login": return login(msisdn, uid, body.optString("credentials"));
            case "member/question": return envelope("PROCESSED", "Berhasil", null).put("question", paired(msisdn, uid).question);
            case "member/credential/reset": return resetCredential(paired(msisdn, uid), body.optString("answer"));
            default: break;
        }
        Member m = members.get(msisdn);
        String endedBy = ended.get(body.optString("token"));
        if (endedBy != null && path.equals("member/logout")) return ok(null); // the app ends what the server ended
        check(!"LOGOUT".equals(endedBy) || m != null && m.uid.equals(uid), "LOGOUT", "Akun Anda telah digunakan di perangkat lain");
        check(!"FORCE_LOGOUT".equals(endedBy), "FORCE_LOGOUT", "PIN Anda telah diatur ulang, silakan masuk kembali");
        check(m != null && !m.token.isEmpty() && m.token.equals(body.optString("token")) && m.uid.equals(uid),
                "TOKEN_EXPIRED", "Sesi Anda telah berakhir, silakan masuk kembali");
        switch (path) {
            case "member/logout":
                m.token = "";
                return ok(null);
            case "member/pushid":
                check(!body.optString("pushId").isEmpty(), "INVALID_DATA", "Push id kosong");
                m.pushId = body.optString("pushId");
                return ok(null);
            case "member/profile": return ok(m.profile);
            case "member/profile/update": return updateProfile(m, body);
            case "member/credential/change":
                check(m.credential.equals(body.optString("credentials")), "INVALID_CREDENTIALS", "PIN lama salah");
                check(!body.optString("newCredentials").isEmpty() && !m.credential.equals(body.optString("newCredentials")),
                        "INVALID_DATA", "PIN baru harus berbeda dengan PIN lama");
                m.credential = body.optString("newCredentials");
                return ok(null);
            case "otp/request": return requestOtp(msisdn, uid);
            case "balance": return ok(obj("accountBalance", String.valueOf(m.balance)));
            case "menu": return ok(obj("home", menu()));
            case "history": return history(m, body);
            case "pending": {
                JSONArray list = new JSONArray();
                for (JSONObject b : bills) if (b.getString("msisdn").equals(msisdn)) list.put(b);
                return ok(list);
            }
            case "biller/categories": {
                JSONArray list = new JSONArray();
                for (JSONObject b : billers) if (body.optString("type").isEmpty() || b.getString("type").equals(body.optString("type"))) list.put(b);
                return ok(list);
            }
            case "biller/inquiry": return inquiry(m, body);
            case "biller/payment": return payment(m, body);
            case "biller/receipt": {
                JSONObject trx = null;
                for (JSONObject h : m.history) if (h.getString("transactionNumber").equals(body.optString("transactionNumber"))) trx = h;
                check(trx != null, "TRANSACTION_NOT_FOUND", "Transaksi tidak ditemukan");
                return ok(receipt(trx));
            }
            case "device/register": return registerDevice(m, body.optString("name"), body.optString("serialNumber"));
            case "device/list": return ok(obj("devices", new JSONArray(m.devices), "maxDevice", MAX_DEVICE));
            case "device/unregister": {
                JSONObject device = find(m.devices, "serialNumber", body.optString("serialNumber"));
                check(device != null, "DEVICE_NOT_FOUND", "Perangkat tidak ditemukan");
                m.devices.remove(device);
                serials.remove(device.getString("serialNumber"));
                return ok(device);
            }
            case "notification/list": return ok(new JSONArray(m.notifications));
            case "notification/read": {
                JSONObject n = find(m.notifications, "_id", body.optString("id"));
                check(n != null, "NOTIFICATION_NOT_FOUND", "Notifikasi tidak ditemukan");
                return ok(n.put("is_read", true));
            }
            case "paymentmethod/list": return ok(new JSONArray(m.sofs));
            case "sof/add": return addSof(m, body);
            case "sof/linkage": {
                JSONObject sof = find(m.sofs, "_id", body.optString("id"));
                if (sof == null) for (JSONObject s : m.sofs) if (s.getString("paymentMethod").equals(body.optString("id")) && s.getString("status").equals("PENDING")) sof = s;
                check(sof != null && !sof.getString("paymentMethod").equals(WALLET), "SOF_NOT_FOUND", "Sumber dana tidak ditemukan");
                sof.put("status", "ACTIVE").put("sofToken", hex(16));
                return ok(sof);
            }
            case "sof/unlink": {
                JSONObject sof = find(m.sofs, "_id", body.optString("sofId"));
                check(sof != null, "SOF_NOT_FOUND", "Sumber dana tidak ditemukan");
                check(!sof.getString("paymentMethod").equals(WALLET), "INVALID_DATA", "Saldo Flo tidak dapat dilepas");
                m.sofs.remove(sof);
                return ok(sof);
            }
            case "topup": return topup(m, body);
            default: return null;
        }
    }

    // ---- members, OTP, credentials ----

    private JSONObject requestOtp(String msisdn, String uid) throws JSONException {
        check(msisdn.matches("(\\+?62|0)?8\\d{7,11}"), "OTP_REGISTRATION_FAILED", "Nomor ponsel tidak valid");
        check(!uid.isEmpty(), "OTP_REGISTRATION_FAILED", "Perangkat tidak dikenali");
        String otp = digits(6);
        otps.put(msisdn, otp);
        lastOtp.put(msisdn, otp);
        return envelope("OTP_REQUEST_PROCESSED", "Kode OTP telah dikirim ke " + msisdn, obj("msisdn", msisdn, "uid", uid));
    }

    private JSONObject validateOtp(String msisdn, String uid, String otp) throws JSONException {
        check(otp.equals(otps.get(msisdn)), "OTP_VALIDATION_FAILED", "Kode OTP salah");
        otps.remove(msisdn);
        verified.put(msisdn, uid);
        Member m = members.get(msisdn);
        if (m != null) { // the member moves to this device; the old session ends
            if (!m.token.isEmpty() && !m.uid.equals(uid)) ended.put(m.token, "LOGOUT");
            m.uid = uid;
            m.token = "";
        }
        return ok(obj("msisdn", msisdn, "uid", uid, "status", m != null ? "MEMBER_ALREADY_REGISTER" : "MEMBER_NOT_FOUND"));
    }

    private JSONObject register(JSONObject body, String msisdn, String uid) throws JSONException {
        check(uid.equals(verified.get(msisdn)), "OTP_VALIDATION_FAILED", "Nomor ponsel belum diverifikasi");
        check(!members.containsKey(msisdn), "MEMBER_ALREADY_REGISTER", "Nomor ponsel sudah terdaftar");
        check(!body.optString("name").trim().isEmpty(), "INVALID_DATA", "Nama wajib diisi");
        check(!body.optString("credentials").isEmpty(), "INVALID_DATA", "PIN wajib diisi");
        String secret = body.optString("secretWord");
        int bar = secret.lastIndexOf('|');
        check(bar > 0 && bar < secret.length() - 1, "INVALID_DATA", "Pertanyaan dan jawaban rahasia wajib diisi");
        JSONObject profile = new JSONObject();
        for (String k : new String[]{"name", "email", "dateOfBirth", "placeOfBirth", "identityNo", "address"}) profile.put(k, body.optString(k));
        Member m = newMember(msisdn, uid, body.optString("credentials"), profile.put("msisdn", msisdn),
                secret.substring(0, bar), secret.substring(bar + 1));
        m.token = hex(16);
        members.put(msisdn, m);
        verified.remove(msisdn);
        return ok(user(m));
    }

    private Member newMember(String msisdn, String uid, String credential, JSONObject profile, String question, String answer) throws JSONException {
        Member m = new Member(msisdn, uid);
        m.credential = credential;
        m.profile = profile;
        m.question = question;
        m.answer = answer.trim().toLowerCase(Locale.ROOT);
        m.sofs.add(obj("_id", String.valueOf(++seq), "paymentMethod", WALLET, "name", "Saldo Flo", "sofNumber", msisdn, "status", "ACTIVE", "primary", true));
        notify(m, "Selamat datang di Flo", "Akun Anda sudah aktif. Isi saldo untuk mulai bertransaksi.", "");
        return m;
    }

    private JSONObject login(String msisdn, String uid, String credentials) throws JSONException {
        Member m = paired(msisdn, uid);
        check(m.credential.equals(credentials), "INVALID_CREDENTIALS", "PIN yang Anda masukkan salah");
        m.token = hex(16);
        return ok(user(m));
    }

    private JSONObject resetCredential(Member m, String answer) throws JSONException {
        check(m.answer.equals(answer.trim().toLowerCase(Locale.ROOT)), "INVALID_ANSWER", "Jawaban tidak sesuai");
        String pin = digits(6);
        m.credential = credential(m.msisdn, pin);
        if (!m.token.isEmpty()) ended.put(m.token, "FORCE_LOGOUT");
        m.token = "";
        lastResetPin.put(m.msisdn, pin);
        return ok(obj("message", "PIN baru telah dikirim lewat SMS ke " + m.msisdn));
    }

    private Member paired(String msisdn, String uid) {
        Member m = members.get(msisdn);
        check(m != null, "MEMBER_NOT_FOUND", "Nomor ponsel belum terdaftar");
        check(m.uid.equals(uid), "MEMBER_NOT_PAIRED", "Perangkat ini belum terhubung dengan akun Anda");
        return m;
    }

    private JSONObject user(Member m) throws JSONException {
        return obj("uid", m.uid, "msisdn", m.msisdn, "token", m.token, "status", "MEMBER_ALREADY_REGISTER",
                "name", m.profile.optString("name"), "email", m.profile.optString("email"));
    }

    private JSONObject updateProfile(Member m, JSONObject body) throws JSONException {
        String email = body.optString("email");
        check(email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "INVALID_EMAIL", "Format email tidak valid");
        for (String k : new String[]{"name", "dateOfBirth", "placeOfBirth", "identityNo", "address"}) {
            if (!body.optString(k).isEmpty()) m.profile.put(k, body.optString(k));
        }
        m.profile.put("email", email);
        return ok(m.profile);
    }

    private JSONObject registerDevice(Member m, String name, String serial) throws JSONException {
        check(!name.trim().isEmpty() && !serial.trim().isEmpty(), "INVALID_DATA", "Nama dan nomor seri perangkat wajib diisi");
        check(!serials.containsKey(serial), "DEVICE_ALREADY_REGISTERED", "Perangkat sudah terdaftar");
        check(m.devices.size() < MAX_DEVICE, "DEVICE_LIMIT_REACHED", "Jumlah perangkat sudah mencapai batas " + MAX_DEVICE);
        JSONObject device = obj("serialNumber", serial, "name", name, "registeredDate", now("yyyy-MM-dd HH:mm:ss"));
        m.devices.add(device);
        serials.put(serial, m.msisdn);
        return ok(device);
    }

    // ---- money: history, inquiry, payment, sources of fund, top-up ----

    private JSONObject history(Member m, JSONObject body) throws JSONException {
        String type = body.optString("type"), from = body.optString("dateFrom"), to = body.optString("dateTo");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject h : m.history) {
            String day = h.getString("dateString").substring(0, 10);
            if ((type.isEmpty() || type.equalsIgnoreCase(h.getString("type")) || type.equalsIgnoreCase(h.getJSONObject("transferType").getString("type")))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) hits.add(h);
        }
        int size = Math.max(1, body.optInt("pagesize", 10)), page = Math.max(0, body.optInt("page"));
        JSONArray list = new JSONArray();
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) list.put(hits.get(i));
        return ok(obj("listAccountHistoryDetails", list, "page", page, "totalPage", (hits.size() + size - 1) / size));
    }

    private JSONObject inquiry(Member m, JSONObject body) throws JSONException {
        JSONObject p = new JSONObject(body.optString("param", "{}"));
        String customerNo = p.optString("customerNo").trim(), billerId = body.optString("billerId");
        JSONObject biller = null, product = null, bill = null;
        List<JSONObject> all = new ArrayList<>(billers);
        for (JSONObject b : billers) { // the providers of a group sell its products too
            JSONArray c = b.getJSONArray("category");
            for (int i = 0; i < c.length(); i++) if (c.getJSONObject(i).getJSONArray("category").length() > 0) all.add(c.getJSONObject(i));
        }
        for (JSONObject b : all) {
            if (b.getJSONObject("info").optString("billerId").equals(billerId)) biller = b;
            JSONObject hit = find(b.getJSONArray("category"), "value", p.optString("product"));
            if (hit != null) { biller = b; product = hit; }
        }
        check(biller != null, "BILLER_NOT_FOUND", "Produk tidak ditemukan");
        JSONObject field = biller.getJSONArray("fields").getJSONObject(0);
        check(customerNo.matches("\\d{" + field.getString("min") + "," + field.getString("max") + "}"), "INVALID_CUSTOMER", "Nomor pelanggan tidak valid");
        JSONArray patterns = biller.getJSONObject("filter").getJSONArray("patterns");
        String local = customerNo.startsWith("62") ? "0" + customerNo.substring(2) : customerNo;
        boolean prefix = patterns.length() == 0;
        for (int i = 0; i < patterns.length(); i++) prefix |= local.startsWith(patterns.getString(i));
        check(prefix, "INVALID_CUSTOMER", "Nomor tidak sesuai dengan operator " + biller.getString("title"));
        long amount;
        String title;
        if (biller.getJSONArray("category").length() > 0) {
            check(product != null, "BILLER_NOT_FOUND", "Pilih nominal terlebih dahulu");
            amount = product.getLong("price");
            title = product.getString("title");
        } else {
            for (JSONObject b : bills) if (b.getString("billerId").equals(billerId) && b.getString("customerNo").equals(customerNo)) bill = b;
            check(bill != null, "BILL_NOT_FOUND", "Tagihan tidak ditemukan atau sudah dibayar");
            amount = bill.getLong("amount");
            title = biller.getString("title") + " - " + bill.getString("name");
        }
        String id = "INQ" + (++seq);
        m.inquiries.put(id, obj("billerId", biller.getJSONObject("info").getString("billerId"), "type", biller.getString("type"),
                "billerGroup", biller.getJSONObject("info").getString("billerGroup"), "customerNo", customerNo, "title", title,
                "total", amount + ADMIN_FEE, "billId", bill == null ? "" : bill.getString("transactionNumber")));
        JSONArray fields = new JSONArray().put(pair("customerNo", customerNo)).put(pair("productName", title))
                .put(pair("amount", String.valueOf(amount))).put(pair("adminFee", String.valueOf(ADMIN_FEE)))
                .put(pair("totalAmount", String.valueOf(amount + ADMIN_FEE)));
        JSONArray receiptFields = new JSONArray().put(pair("customerNo", customerNo)).put(pair("productName", title)).put(pair("price", ""));
        String template = obj("inquiryId", id, "customerNo", "#customerNo", "amount", "#totalAmount").toString();
        JSONObject info = biller.getJSONObject("info");
        return ok(obj("billerGroup", info.getString("billerGroup"), "paymentMethodId", body.optString("paymentMethodId"), "sofId", body.optString("sofId"),
                "param", obj("param", template, "billerId", info.getString("billerId"), "transferType", info.getString("transferType"),
                        "billerGroup", info.getString("billerGroup")), "fields", fields, "receiptFields", receiptFields));
    }

    private JSONObject payment(Member m, JSONObject body) throws JSONException {
        JSONObject p = body.optJSONObject("param") != null ? body.optJSONObject("param") : new JSONObject(body.optString("param", "{}"));
        String inquiryId = p.optString("inquiryId");
        JSONObject inq = m.inquiries.get(inquiryId);
        check(inq != null, "INQUIRY_NOT_FOUND", "Transaksi tidak ditemukan, silakan ulangi");
        check(m.credential.equals(body.optString("credentials")), "INVALID_CREDENTIALS", "PIN yang Anda masukkan salah");
        if (body.has("otp")) {
            check(body.optString("otp").equals(otps.get(m.msisdn)), "OTP_VALIDATION_FAILED", "Kode OTP salah");
            otps.remove(m.msisdn);
        }
        JSONObject sof = body.optString("sofId").isEmpty() ? m.sofs.get(0) : find(m.sofs, "_id", body.optString("sofId"));
        check(sof != null && sof.getString("status").equals("ACTIVE"), "SOF_NOT_FOUND", "Sumber dana tidak ditemukan");
        long total = inq.getLong("total");
        boolean wallet = sof.getString("paymentMethod").equals(WALLET);
        check(!wallet || total <= m.balance, "INSUFFICIENT_BALANCE", "Saldo Anda tidak mencukupi");
        checkTrace(m, body.optString("traceNumber"));
        if (wallet) m.balance -= total;
        m.inquiries.remove(inquiryId);
        bills.remove(find(bills, "transactionNumber", inq.getString("billId")));
        JSONArray receiptFields = body.optJSONArray("receiptFields") != null ? body.optJSONArray("receiptFields") : new JSONArray();
        if (inq.getString("billerId").equals("PLNPRE")) receiptFields.put(pair("token", digits(20)));
        JSONObject trx = record(m, "PAYMENT", inq.getString("type"), "DEBIT", total, body.optString("traceNumber"), inq.getString("title"),
                new JSONArray().put(pair("customerNo", inq.getString("customerNo"))).put(pair("productName", inq.getString("title"))),
                receiptFields.put(pair("sourceOfFund", sof.getString("name"))));
        notify(m, "Pembayaran berhasil", inq.getString("title") + " untuk " + inq.getString("customerNo") + " sebesar Rp" + total, trx.getString("transactionNumber"));
        return ok(receipt(trx));
    }

    private JSONObject addSof(Member m, JSONObject body) throws JSONException {
        String method = body.optString("paymentMethodId"), number = body.optString("paramRequest").replace(" ", "");
        check(method.equals(DEBIT_CARD), "PAYMENT_METHOD_NOT_FOUND", "Metode pembayaran tidak tersedia");
        check(number.isEmpty() || number.matches("\\d{16}"), "INVALID_DATA", "Nomor kartu harus 16 digit");
        if (number.isEmpty()) number = "8808" + m.msisdn.replaceAll("\\D", ""); // virtual account for a plain top-up request
        check(find(m.sofs, "sofNumber", number) == null, "SOF_ALREADY_REGISTERED", "Sumber dana sudah terdaftar");
        String name = body.optString("name").isEmpty() ? "Kartu Debit " + number.substring(number.length() - 4) : body.optString("name");
        JSONObject sof = obj("_id", String.valueOf(++seq), "paymentMethod", method, "name", name, "sofNumber", number, "status", "PENDING");
        m.sofs.add(sof);
        return ok(sof);
    }

    private JSONObject topup(Member m, JSONObject body) throws JSONException {
        JSONObject sof = find(m.sofs, "sofNumber", body.optString("sofNumber"));
        check(sof != null && sof.getString("paymentMethod").equals(body.optString("paymentMethodId")), "SOF_NOT_FOUND", "Sumber dana tidak ditemukan");
        check(sof.getString("status").equals("ACTIVE") && sof.optString("sofToken").equals(body.optString("sofToken")),
                "SOF_NOT_LINKED", "Sumber dana belum terhubung");
        long amount = body.optLong("amount");
        check(amount >= MIN_TOPUP && amount <= MAX_TOPUP, "INVALID_AMOUNT", "Nominal isi saldo Rp10.000 - Rp10.000.000");
        checkTrace(m, body.optString("traceNumber"));
        m.balance += amount;
        JSONArray fields = new JSONArray().put(pair("sourceOfFund", sof.getString("name"))).put(pair("sofNumber", sof.getString("sofNumber")));
        JSONObject trx = record(m, "TOPUP", "topup", "CREDIT", amount, body.optString("traceNumber"), "Isi saldo", fields,
                new JSONArray(fields.toString()).put(pair("price", String.valueOf(amount))));
        notify(m, "Isi saldo berhasil", "Saldo Anda bertambah Rp" + amount, trx.getString("transactionNumber"));
        return ok(obj("transactionNumber", trx.getString("transactionNumber"), "amount", String.valueOf(amount), "accountBalance", String.valueOf(m.balance)));
    }

    private void checkTrace(Member m, String trace) throws JSONException {
        check(!trace.isEmpty(), "INVALID_DATA", "Nomor trace kosong");
        check(find(m.history, "traceNumber", trace) == null, "DUPLICATE_TRANSACTION", "Transaksi sudah diproses");
    }

    /** Writes a history entry (newest first) in the shape AccountHistoryDetail reads. */
    private JSONObject record(Member m, String transferType, String type, String direction, long amount, String trace,
                              String name, JSONArray fields, JSONArray receiptFields) throws JSONException {
        JSONObject trx = obj("transferType", obj("type", transferType), "transactionNumber", "TRX" + (++seq), "traceNumber", trace, "name", name,
                "dateString", now("yyyy-MM-dd HH:mm:ss"), "status", "SUCCESS", "fields", fields, "needReceiptInquiry", true,
                "type", type, "direction", direction, "amount", String.valueOf(amount), "receiptFields", receiptFields);
        m.history.add(0, trx);
        return trx;
    }

    /** BillerPayment JSON of a history entry. */
    private static JSONObject receipt(JSONObject trx) throws JSONException {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(parse(trx.getString("dateString")));
        return obj("transactionNumber", trx.getString("transactionNumber"), "traceNumber", trx.getString("traceNumber"),
                "transactionDate", date, "transactionStatus", trx.getString("status"), "description", trx.getJSONArray("fields"),
                "needReceiptInquiry", false, "type", trx.getString("type"), "amount", trx.getString("amount"),
                "receiptFields", trx.getJSONArray("receiptFields"));
    }

    private void notify(Member m, String title, String message, String ref) throws JSONException {
        m.notifications.add(0, obj("_id", "N" + (++seq), "ref", ref, "priority", "normal", "is_read", false,
                "date_created", now("yyyy-MM-dd HH:mm:ss"), "msg_object", obj("title", title, "message", message)));
    }

    // ---- catalog ----

    private JSONArray menu() throws JSONException {
        JSONArray home = new JSONArray()
                .put(menuItem("topup", "Isi Saldo", "Isi saldo dari kartu debit", "topup"))
                .put(menuItem("rfid", "Perangkat", "Kelola perangkat RFID", "rfid"));
        List<String> types = new ArrayList<>();
        for (JSONObject b : billers) if (!types.contains(b.getString("type"))) types.add(b.getString("type"));
        for (String t : types) home.put(menuItem(t, t.equals("pln") ? "Listrik PLN" : t.equals("bpjs") ? "BPJS" : t.equals("pulsa") ? "Pulsa" : t, "Bayar " + t, "biller"));
        return home;
    }

    private static JSONObject menuItem(String id, String title, String description, String destination) throws JSONException {
        return obj("id", id, "isEnable", true, "title", title, "description", description, "destinationId", destination, "subCategory", new JSONArray());
    }

    /** A biller category; with prices it has products under "category", without it pays bills kept by the server. */
    private static JSONObject biller(String title, String type, String billerId, JSONObject field, String[] patterns, long... prices) throws JSONException {
        String template = obj("customerNo", "#" + field.getString("field"), "product", "#_category").toString();
        JSONObject info = obj("param", template, "billerId", billerId, "suspendTransferType", "", "transferType", prices.length > 0 ? "PURCHASE" : "PAYMENT",
                "billerGroup", type.toUpperCase(Locale.ROOT), "paymentMethodId", "", "sofId", "");
        JSONObject filter = obj("patterns", new JSONArray(java.util.Arrays.asList(patterns)));
        JSONArray products = new JSONArray();
        for (long price : prices) {
            String nominal = String.format(Locale.US, "%,d", price).replace(',', '.');
            products.put(obj("title", title + " " + nominal, "type", type, "value", billerId + (price / 1000), "price", price,
                    "fields", new JSONArray().put(field), "category", new JSONArray(), "filter", filter, "info", info));
        }
        return obj("title", title, "type", type, "value", billerId, "fields", new JSONArray().put(field), "category", products, "filter", filter, "info", info);
    }

    private static JSONObject field(String name, String placeholder, String type, int min, int max) throws JSONException {
        return obj("field", name, "value", "", "placeholder", placeholder, "type", type, "min", String.valueOf(min), "max", String.valueOf(max));
    }

    private JSONObject promo(int id) throws JSONException {
        return obj("id", String.valueOf(id), "title", id == 1 ? "Cashback 10% beli pulsa" : "Bebas biaya admin bayar listrik",
                "url", getBaseUrl() + "promo/" + id, "image", "");
    }

    private String promoPage(int id) throws JSONException {
        return "<html><body><h2>" + promo(id).getString("title") + "</h2><p>Berlaku untuk transaksi melalui Flo.</p></body></html>";
    }

    // ---- helpers ----

    /** The SecurityKey APIClient.makeSecurityHeader computes for this body and uid. */
    static String securityKey(JSONObject body, String uid) throws JSONException {
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String k : keys) if (!k.equals("param") && !k.equals("receiptFields")) text.append(body.getString(k)).append('|');
        return digest("MD5", text.append(uid).toString());
    }

    static String digest(String algorithm, String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now(String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date()); }

    private static Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date);
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void check(boolean ok, String status, String message) {
        if (!ok) throw new Refused(status, message);
    }

    private static JSONObject find(Iterable<JSONObject> list, String key, String value) {
        for (JSONObject o : list) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) if (list.getJSONObject(i).optString(key).equals(value)) return list.getJSONObject(i);
        return null;
    }

    private static JSONObject pair(String field, String value) throws JSONException { return obj("field", field, "value", value); }

    static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    private static JSONObject envelope(String status, String message, Object data) throws JSONException {
        return obj("status", status, "message", message).putOpt("data", data);
    }

    private static JSONObject ok(Object data) throws JSONException { return envelope("PROCESSED", "Berhasil", data); }
}
