// Backend stand-in: one request as the handlers see it (method after override, path, parameters, caller).
package backend;

import fi.iki.elonen.NanoHTTPD;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class Req {

    final String method;
    final String path;
    final Map<String, String> params = new TreeMap<>();
    final Map<String, String> files;
    final Map<String, String> headers;
    final String token;
    /** The caller, when authorize-token names a live session. */
    final Store.Account user;
    /** Set by a login: sent back as the authorizeToken header. */
    String newToken;

    Req(Store store, NanoHTTPD.IHTTPSession s, Map<String, String> files) {
        headers = new HashMap<>(s.getHeaders());
        String override = headers.get("x-http-method-override");
        method = override != null && !override.isEmpty() ? override.toUpperCase() : s.getMethod().name();
        path = s.getUri();
        params.putAll(s.getParms());
        this.files = files;
        token = header("authorize-token");
        user = store.byToken(token);
    }

    String header(String name) {
        String v = headers.get(name);
        return v == null ? "" : v;
    }

    boolean has(String key) {
        return params.containsKey(key);
    }

    String opt(String key, String def) {
        String v = params.get(key);
        return v == null ? def : v;
    }

    /** A required, non-empty parameter: 4000 when missing. */
    String str(String key) throws ApiError {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(4000, "请求失败,请重试");
        }
        return v.trim();
    }

    int num(String key) throws ApiError {
        try {
            return Integer.parseInt(str(key));
        } catch (NumberFormatException e) {
            throw new ApiError(4000, "请求失败,请重试");
        }
    }

    int num(String key, int def) throws ApiError {
        return params.containsKey(key) && !params.get(key).isEmpty() ? num(key) : def;
    }

    long offset() {
        try {
            return Long.parseLong(opt("offsetTime", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The logged-in caller: 4001 (the app sends the user to login) when there is none. */
    Store.Account me() throws ApiError {
        if (user == null) {
            throw new ApiError(4001, "未登录");
        }
        return user;
    }
}
