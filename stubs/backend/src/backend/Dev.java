// Backend stand-in's dev-only paths for tests and the start: read an issued captcha, open a verification mail link, keep the IM stand-in's images.
package backend;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class Dev {

    private Dev() {
    }

    static void register(Main m) {
        Store s = m.store;
        // the last code sent to a phone number or an email address
        m.on("GET", "/dev/captcha", r -> {
            String code = s.lastCode.get(r.str("to"));
            if (code == null) {
                throw new ApiError(4000, "no captcha sent to " + r.str("to"));
            }
            return Json.obj("captcha", code);
        });
        // billing: marks an order paid (transactionId), or grants an item (userId, payType, itemId)
        m.on("GET", "/dev/pay", r -> {
            JSONObject order = m.learning.orders.get(r.opt("transactionId", ""));
            if (order == null) {
                Store.Account a = s.user(r.str("userId"));
                order = Json.obj("transactionId", "", "userId", a.id, "payType", r.num("payType"), "itemId", r.str("itemId"));
                for (JSONObject o : m.learning.orders.values()) {
                    if (o.optInt("userId") == a.id && o.optInt("payType") == order.optInt("payType")
                            && o.optString("itemId").equals(order.optString("itemId")) && o.optInt("status") == 0) {
                        order = o;
                    }
                }
            }
            m.learning.markPaid(order);
            return new JSONObject();
        });
        // the IM stand-in's storage of a sent image (PUT body, fileName): served under /file/ like an upload
        m.on("PUT", "/dev/file", r -> {
            String name = r.str("fileName");
            if (!name.matches("[A-Za-z0-9_.\\-]+") || !r.files.containsKey("content")) {
                throw new ApiError(4000, "请求失败,请重试");
            }
            Files.copy(new File(r.files.get("content")).toPath(), new File(s.uploads, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return Json.obj("url", s.url("/file/" + name));
        });
        // the link of the verification mail
        m.on("GET", "/dev/mail/verify", r -> {
            Store.Account a = s.byEmail(r.str("email"));
            if (a == null) {
                throw new ApiError(2010, "账号不存在");
            }
            s.checkCaptcha("verify", a.email, r.opt("code", null));
            a.emailVerified = 1;
            return new JSONObject();
        });
    }
}
