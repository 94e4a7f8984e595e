// Backend stand-in's HTTP server on 127.0.0.1: envelope, token, signing, routing, files and dev paths.
package backend;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Answers as the app's HttpResponseEx reads them: {"errno": 0, "data": {...}} on success, errno N
 * with data.message on failure, always HTTP 200, headers "serverTime" (seconds) and
 * "authorizeToken" (the caller's valid token; the app clears its user when a success lacks it).
 * Requests: GET query or POST form, PUT/DELETE as POST with X-HTTP-Method-Override, token in
 * "authorize-token", "cli-sign" = "time|md5(k=v&...|time|key)" over the sorted parameters.
 * NanoHTTPD is used, not com.sun.net.httpserver, because the app matches those two response header
 * names case-sensitively and the JDK server rewrites them to "Servertime"/"Authorizetoken".
 */
public class Main extends NanoHTTPD {

    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final long SIGN_WINDOW = 300;

    interface Handler {
        JSONObject handle(Req r) throws Exception;
    }

    final Store store;
    final Learning learning;
    final Workshops workshops;
    final Social social;
    final Map<String, Handler> routes = new HashMap<>();

    Main(int port, File data) throws IOException {
        super("127.0.0.1", port);
        store = new Store(data);
        Accounts.register(this);
        learning = new Learning(this);
        workshops = new Workshops(this);
        social = new Social(this);
        Dev.register(this);
    }

    void on(String method, String path, Handler h) {
        routes.put(method + " " + path, h);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(System.getProperty("backend.data", "stubs/backend/data"));
        Main m = new Main(port, data);
        m.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        m.store.base = "http://127.0.0.1:" + m.getListeningPort();
        if (args.length > 1) {
            try (FileWriter w = new FileWriter(args[1])) {
                w.write(String.valueOf(m.getListeningPort()));
            }
        }
        System.out.println("backend stand-in listening on " + m.store.base);
        System.out.flush();
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        // NanoHTTPD by default gzips text and JSON responses when the request's Accept-Encoding
        // allows it; this override turns that off, so every response here goes out uncompressed.
        return false;
    }

    @Override
    public Response serve(IHTTPSession s) {
        String uri = s.getUri();
        try {
            if (uri.startsWith("/file/")) {
                return file(uri.substring(uri.lastIndexOf('/') + 1));
            }
            if (uri.startsWith("/static/")) {
                String html = store.page(uri);
                return html == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such page")
                        : newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", html);
            }
            Map<String, String> files = new HashMap<>();
            if (s.getMethod() == Method.POST || s.getMethod() == Method.PUT) {
                s.parseBody(files);
            }
            Req r = new Req(store, s, files);
            String signIn = Accounts.signIn(r);
            if (signIn != null) {
                return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=utf-8", signIn);
            }
            if (uri.equals("/upload/form")) {
                return newFixedLengthResponse(Response.Status.OK, "application/json", store.receiveUpload(r).toString());
            }
            return answer(r);
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response answer(Req r) {
        JSONObject body = new JSONObject();
        JSONObject data;
        int errno = 0;
        try {
            Handler h = routes.get(r.method + " " + r.path);
            if (h == null) {
                throw new ApiError(4000, "请求失败,请重试");
            }
            if (!r.path.startsWith("/dev/")) {
                checkSign(r);
            }
            synchronized (store) {
                data = h.handle(r);
            }
        } catch (ApiError e) {
            errno = e.errno;
            data = new JSONObject();
            Json.put(data, "message", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            errno = 5002;
            data = new JSONObject();
            Json.put(data, "message", "服务器连接失败,请重试");
        }
        Json.put(body, "errno", errno);
        Json.put(body, "data", data == null ? new JSONObject() : data);
        System.out.println(r.method + " " + r.path + " " + r.params + " -> " + errno
                + (errno != 0 ? " " + data.optString("message") : ""));
        Response resp = newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
        resp.addHeader("serverTime", String.valueOf(Store.now()));
        String token = r.newToken != null ? r.newToken : (store.byToken(r.token) != null ? r.token : null);
        if (errno == 0 && token != null && !token.isEmpty()) {
            resp.addHeader("authorizeToken", token);
        }
        return resp;
    }

    /** 4005 for a missing, stale or wrong cli-sign; the app then retries with the server's time. */
    private void checkSign(Req r) throws ApiError {
        String nv = r.header("cli-sign");
        int bar = nv.indexOf('|');
        if (bar < 0) {
            throw new ApiError(4005, "签名已过期");
        }
        String time = nv.substring(0, bar);
        long t;
        try {
            t = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new ApiError(4005, "签名已过期");
        }
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            pairs.add(e.getKey() + "=" + e.getValue());
        }
        Collections.sort(pairs);
        String signed = String.join("&", pairs) + "|" + time + "|" + SIGN_KEY;
        if (!md5(signed).equalsIgnoreCase(nv.substring(bar + 1))) {
            System.out.println("sign mismatch over: " + signed);
            throw new ApiError(4005, "签名已过期");
        }
        if (Math.abs(Store.now() - t) > SIGN_WINDOW) {
            throw new ApiError(4005, "签名已过期");
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Response file(String name) throws IOException {
        File f = store.uploaded(name);
        String mime = NanoHTTPD.getMimeTypeForFile(name);
        if (f != null) {
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(f), f.length());
        }
        byte[] b = Media.placeholder(store, name);
        if (b == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such file");
        }
        return newFixedLengthResponse(Response.Status.OK, mime, new java.io.ByteArrayInputStream(b), b.length);
    }
}
