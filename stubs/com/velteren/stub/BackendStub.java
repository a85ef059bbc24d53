// Stand-in for the product's backend (not available): a loopback HTTP server for tests that answers the endpoints the
// app calls, computed from the request and a small in-memory store, and records every request it is sent.
package com.velteren.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * A plain socket server rather than com.sun.net.httpserver: the JDK server answers 400 to the app's signed URLs (their
 * query carries raw JSON: {"..."}) before any handler runs. One request per connection (Connection: close).
 */
public class BackendStub {
    /** HostTool.setDomainUrl's two portal hosts, reached through the app's proxy path: both answer "success". */
    public static final String[] PORTAL_HOSTS = {"open.portal.example", "mobile.portal.example"};

    /** One request as received. */
    public static class Recorded {
        public final String method, host, path, query, body;
        public final Map<String, String> headers;

        Recorded(String method, String host, String path, String query, Map<String, String> headers, String body) {
            this.method = method; this.host = host; this.path = path; this.query = query;
            this.headers = headers; this.body = body;
        }

        public String header(String name) { return headers.get(name); }

        /** A query parameter, else a form-body parameter, URL-decoded; null if absent. */
        public String param(String name) {
            String v = formValue(query, name);
            if (v == null && !String.valueOf(header("Content-Type")).contains("json")) v = formValue(body, name);
            return v;
        }

        /** A parameter holding JSON (base, buzz), parsed; null if absent or not JSON. */
        public JSONObject json(String name) {
            try { return JSON.parseObject(param(name)); } catch (Exception e) { return null; }
        }

        @Override public String toString() { return method + " " + host + path + (query != null ? "?" + query : ""); }
    }

    public static class Member {
        public String memberId, account, name, certNo, phone, sid, token;
    }

    public static class Bill {
        public int billId;
        public String place, pigUrl, actionUrl, title, content = "", pigSize = "100x100", reponseType = "1";
    }

    public static class Tip {
        public String type, pic, picLink;
    }

    private ServerSocket server;
    private final List<Recorded> requests = new ArrayList<>();
    private final List<Member> members = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Tip> tips = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> expands = new LinkedHashMap<>();
    private final KeyPair keyPair;
    private long clockOffset;
    private String quizRefresh = "5";
    private boolean rsa = true;
    private final Map<String, Long> delays = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public BackendStub() {
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keyPair = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ server

    /** Listens on 127.0.0.1 at a free port; returns the port. */
    public synchronized int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> serve(s), "BackendStub-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "BackendStub");
        acceptor.setDaemon(true);
        acceptor.start();
        return getPort();
    }

    public synchronized void stop() {
        try { if (server != null) server.close(); } catch (IOException ignored) { }
    }

    public int getPort() { return server != null ? server.getLocalPort() : 0; }

    /** "http://127.0.0.1:&lt;port&gt;", the value for AcpConfig.S_serverURL, S_serverScoreURL and S_fppBean.apiHost. */
    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public List<Recorded> getRequests() {
        synchronized (requests) { return new ArrayList<>(requests); }
    }

    public void clearRequests() {
        synchronized (requests) { requests.clear(); }
    }

    /** The first recorded request to this path, waiting up to timeoutMs for it; null if none came. */
    public Recorded waitForRequest(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (requests) {
            while (true) {
                for (Recorded r : requests) if (r.path.equals(path)) return r;
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] head = readHead(in).split("\r\n");
            String[] line = head[0].split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (int i = 1; i < head.length; i++) {
                int c = head[i].indexOf(':');
                if (c > 0) headers.put(head[i].substring(0, c).trim(), head[i].substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("Expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
            int length = headers.containsKey("Content-Length") ? Integer.parseInt(headers.get("Content-Length")) : 0;
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);

            // The target is a path, or an absolute URL when sent to a proxy; otherwise the host is
            // X-Online-Host (NetHttp's proxy path) or Host.
            String target = line.length > 1 ? line[1] : "/";
            String host = headers.containsKey("X-Online-Host") ? headers.get("X-Online-Host") : headers.get("Host");
            int scheme = target.indexOf("://");
            if (scheme > 0 && scheme < target.indexOf('/')) {
                int p = target.indexOf('/', scheme + 3), q = target.indexOf('?', scheme + 3);
                int cut = p < 0 ? (q < 0 ? target.length() : q) : (q < 0 ? p : Math.min(p, q));
                host = target.substring(scheme + 3, cut);
                target = cut < target.length() && target.charAt(cut) == '/' ? target.substring(cut) : "/" + target.substring(cut);
            }
            int q = target.indexOf('?');
            Recorded r = new Recorded(line[0], host, q < 0 ? target : target.substring(0, q),
                    q < 0 ? null : target.substring(q + 1), headers, body);
            synchronized (requests) { requests.add(r); requests.notifyAll(); }
            Long delay;
            synchronized (this) { delay = host == null ? null : delays.get(host.split(":")[0]); }
            if (delay != null) Thread.sleep(delay);

            Object[] answer = answer(r);
            byte[] bytes = answer[2] instanceof byte[] ? (byte[]) answer[2] : String.valueOf(answer[2]).getBytes(StandardCharsets.UTF_8);
            String status = "HTTP/1.1 " + answer[0] + ((int) answer[0] == 200 ? " OK" : " Not Found") + "\r\n"
                    + "Content-Type: " + answer[1] + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
            out.write(status.getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, n = 0;
        while ((b = in.read()) != -1) {
            head.write(b);
            n = (b == '\r' || b == '\n') ? n + 1 : 0;
            if (n == 4) break;
        }
        return head.toString(StandardCharsets.UTF_8).trim();
    }

    // ------------------------------------------------------------------ endpoints

    private static final String JSON_TYPE = "application/json;charset=UTF-8", XML_TYPE = "text/xml;charset=UTF-8";

    /** {status, content type, body (String or byte[])} */
    private synchronized Object[] answer(Recorded r) throws Exception {
        for (String portal : PORTAL_HOSTS) {
            if (r.host != null && r.host.split(":")[0].equalsIgnoreCase(portal)) return new Object[]{200, "text/plain;charset=UTF-8", "success"};
        }
        String path = r.path.toLowerCase();
        if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".gif")) {
            return new Object[]{200, "image/png", image(r)};
        }
        JSONObject base = r.json("base"), buzz = r.json("buzz");
        JSONObject json = new JSONObject(true);
        switch (r.path) {
            case "/support/startconfig.do":
                if (base == null) return roJson(json, "9999", "缺少base参数");
                json.put("key", getPublicKey());
                json.put("nowTime", now());
                if (quizRefresh != null) json.put("quizRefresh", quizRefresh);
                return roJson(json, "0000", "成功");
            case "/support/secretKey.do":
                if (base == null) return roJson(json, "9999", "缺少base参数");
                json.put("isrsa", rsa ? "1" : "0");
                json.put("key", getPublicKey());
                return roJson(json, "0000", "成功");
            case "/member/account.do": {
                Member m = memberBy(r.param("sid"), null);
                if (m == null) return roXml("", "9999", "用户未登录");
                return roXml(tag("sessionId", m.sid) + tag("account", m.account) + tag("name", m.name)
                        + tag("phone", m.phone) + tag("certNo", m.certNo), "0000", "成功");
            }
            case "/member/loginByToken": {
                String token = r.header("jcobToken");
                if (isEmpty(token)) return roJson(json, "9999", "缺少jcobToken");
                Member m = memberBy(null, token);
                if (m == null) return roJson(json, "9999", "token无效");
                JSONObject user = new JSONObject(true);
                user.put("memberId", m.memberId); user.put("sid", m.sid); user.put("phone", m.phone);
                user.put("account", m.account); user.put("certNo", m.certNo); user.put("name", m.name);
                json.put("user", user);
                return roJson(json, "0000", "成功");
            }
            case "/push/billUrl.do": {
                List<Bill> found = bills(r.param("place"), r.param("billId"));
                if (found == null) return roXml("", "9999", "缺少place或billId参数");
                StringBuilder items = new StringBuilder();
                for (Bill b : found) {
                    items.append("<bill>").append(tag("billId", String.valueOf(b.billId))).append(tag("pigUrl", abs(b.pigUrl)))
                            .append(tag("actionUrl", b.actionUrl)).append(tag("title", b.title)).append(tag("content", b.content))
                            .append(tag("pigSize", b.pigSize)).append(tag("reponseType", b.reponseType)).append("</bill>");
                }
                return roXml(items.toString(), "0000", "成功");
            }
            case "/support/billUrl.do": {
                List<Bill> found = buzz == null ? null : bills(buzz.getString("place"), buzz.getString("billId"));
                if (found == null) return roJson(json, "9999", "缺少place或billId参数");
                JSONArray list = new JSONArray();
                for (Bill b : found) {
                    JSONObject o = new JSONObject(true);
                    o.put("billId", b.billId); o.put("pigUrl", abs(b.pigUrl)); o.put("actionUrl", b.actionUrl);
                    o.put("title", b.title); o.put("content", b.content); o.put("pigSize", b.pigSize);
                    o.put("reponseType", b.reponseType);
                    list.add(o);
                }
                json.put("billList", list);
                return roJson(json, "0000", "成功");
            }
            case "/support/queryclientTips.do": {
                String type = r.param("type");
                if (isEmpty(type)) return roJson(json, "9999", "缺少type参数");
                JSONArray list = new JSONArray();
                for (Tip t : tips) {
                    if (!t.type.equals(type)) continue;
                    JSONObject style = new JSONObject(true);
                    style.put("pic", abs(t.pic)); style.put("picLink", t.picLink);
                    JSONArray styles = new JSONArray();
                    styles.add(style);
                    JSONObject wcontent = new JSONObject();
                    wcontent.put("tipsStyles", styles);
                    JSONObject tip = new JSONObject();
                    tip.put("wcontent", wcontent);
                    list.add(tip);
                }
                json.put("clientTipsList", list);
                return roJson(json, "0000", "成功");
            }
            case "/support/serviceDemand.do": {
                String type = buzz == null ? null : buzz.getString("customType");
                if (isEmpty(type)) return roJson(json, "9999", "缺少customType参数");
                json.put("expandList", expands.getOrDefault(type, new ArrayList<>()));
                return roJson(json, "0000", "成功");
            }
            case "/support/popupRecord.do":
                return report(r, json, missing(r, "currentCode", "newsId", "recordType"));
            case "/activity/activityNotify.do":
                return report(r, json, missing(r, "actId", "notifyType"));
            case "/sns/core/shareSnsMsg.do":
                return report(r, json, buzz == null || isEmpty(buzz.getString("msgId")) ? "msgId" : null);
            case "/quiz/core/contentShare.do":
                return report(r, json, buzz == null || isEmpty(buzz.getString("shareType")) ? "shareType" : null);
            default:
                return new Object[]{404, "text/plain;charset=UTF-8", "not found: " + r.path};
        }
    }

    /** A report is kept (recorded); the answer is ro in the format the request asks for (format/datatype=json, else XML). */
    private Object[] report(Recorded r, JSONObject json, String missing) {
        String code = missing == null ? "0000" : "9999", mesg = missing == null ? "成功" : "缺少" + missing + "参数";
        boolean asJson = "json".equals(r.param("format")) || "json".equals(r.param("datatype")) || r.param("buzz") != null;
        return asJson ? roJson(json, code, mesg) : roXml("", code, mesg);
    }

    private static String missing(Recorded r, String... names) {
        for (String n : names) if (isEmpty(r.param(n))) return n;
        return null;
    }

    private static boolean isEmpty(String v) { return v == null || v.trim().isEmpty() || "null".equals(v); }

    private static Object[] roJson(JSONObject json, String code, String mesg) {
        JSONObject ro = new JSONObject(true);
        ro.put("respCode", code);
        ro.put("respMesg", mesg);
        JSONObject out = new JSONObject(true);
        out.put("ro", ro);
        out.putAll(json);
        return new Object[]{200, JSON_TYPE, out.toJSONString()};
    }

    private static Object[] roXml(String content, String code, String mesg) {
        return new Object[]{200, XML_TYPE, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
                + tag("respCode", code) + tag("respMesg", mesg) + content + "</channel></rss>"};
    }

    private static String tag(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    /** PNG of w x h (query, default 100 x 100), its colour taken from the path. */
    private static byte[] image(Recorded r) throws IOException {
        int w = 100, h = 100;
        try { w = Integer.parseInt(r.param("w")); } catch (Exception ignored) { }
        try { h = Integer.parseInt(r.param("h")); } catch (Exception ignored) { }
        BufferedImage img = new BufferedImage(Math.max(1, Math.min(w, 2000)), Math.max(1, Math.min(h, 2000)), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(r.path.hashCode() & 0xffffff));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private String abs(String url) { return url != null && url.startsWith("/") ? getUrl() + url : url; }

    private static String formValue(String form, String name) {
        if (form == null) return null;
        for (String pair : form.split("&")) {
            int e = pair.indexOf('=');
            if (e > 0 && pair.substring(0, e).equals(name)) {
                try { return URLDecoder.decode(pair.substring(e + 1), "UTF-8"); } catch (Exception ex) { return pair.substring(e + 1); }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ store

    /** A member; memberId is given in order from 1001. */
    public synchronized Member addMember(String account, String name, String certNo, String phone, String sid, String token) {
        Member m = new Member();
        m.memberId = String.valueOf(1001 + members.size());
        m.account = account; m.name = name; m.certNo = certNo; m.phone = phone; m.sid = sid; m.token = token;
        members.add(m);
        return m;
    }

    private Member memberBy(String sid, String token) {
        for (Member m : members) {
            if ((sid != null && sid.equals(m.sid)) || (token != null && token.equals(m.token))) return m;
        }
        return null;
    }

    /** A bill (ad image) for a place; billId in order from 1, pigUrl an image path of this server. */
    public synchronized Bill addBill(String place, String title, String actionUrl) {
        Bill b = new Bill();
        b.billId = bills.size() + 1;
        b.place = place; b.title = title; b.actionUrl = actionUrl;
        b.pigUrl = "/img/bill" + b.billId + ".png";
        bills.add(b);
        return b;
    }

    /** Bills of the place, else the one of billId; null when the request names neither. */
    private List<Bill> bills(String place, String billId) {
        if (isEmpty(place) && isEmpty(billId)) return null;
        List<Bill> found = new ArrayList<>();
        for (Bill b : bills) {
            if (!isEmpty(place) ? place.equals(b.place) : billId.equals(String.valueOf(b.billId))) found.add(b);
        }
        return found;
    }

    /** A client tip (exit-dialog image) for a type; pic an image path of this server. */
    public synchronized Tip addTip(String type, String picLink) {
        Tip t = new Tip();
        t.type = type; t.picLink = picLink;
        t.pic = "/img/tip" + (tips.size() + 1) + ".png";
        tips.add(t);
        return t;
    }

    /** One entry of the expand list of a customType. */
    public synchronized void addExpand(String customType, Map<String, String> item) {
        expands.computeIfAbsent(customType, k -> new ArrayList<>()).add(item);
    }

    /** The server clock (nowTime) runs this many ms ahead of the local one. */
    public synchronized void setClockOffset(long ms) { clockOffset = ms; }

    public synchronized long now() { return System.currentTimeMillis() + clockOffset; }

    /** startconfig's quizRefresh; null leaves it out. */
    public synchronized void setQuizRefresh(String value) { quizRefresh = value; }

    /** secretKey's isrsa: "1" when true (the default), "0" when false. */
    public synchronized void setRsa(boolean value) { rsa = value; }

    /** Requests for this host (e.g. a portal host) are answered only after ms: a slower server. */
    public synchronized void setDelay(String host, long ms) { delays.put(host, ms); }

    /** The RSA public key (X.509, Base64) sent as key. */
    public String getPublicKey() { return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()); }

    /** Decrypts a Base64 RSA/PKCS1 text made with the public key (e.g. the version header). */
    public String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
