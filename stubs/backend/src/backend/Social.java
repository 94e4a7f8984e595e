// Backend stand-in paths of part 3: questions and answers, the circle (feeds, comments, praise), notifications and sharing.
package backend;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import backend.Store.Account;

class Social {

    final Main m;
    final Store s;
    /** questionId -> question */
    final Map<String, JSONObject> questions = new LinkedHashMap<>();

    Social(Main m) throws IOException {
        this.m = m;
        s = m.store;
    }

    JSONObject question(String id) throws ApiError {
        JSONObject q = questions.get(id);
        if (q == null) {
            throw new ApiError(2028, "内容不存在");
        }
        return q;
    }

    /** QAInfo of a question for the payment answers. */
    JSONObject questionInfo(Account a, String questionId) throws ApiError {
        return Json.copy(question(questionId));
    }

    int price(Account a, int payType, String itemId) throws ApiError {
        throw new ApiError(4000, "请求失败,请重试");
    }

    void paid(Account a, int payType, String itemId) {
    }
}
