/*
 * The project's stand-in of the app's backend server.
 * One answer: JSON {code, msg, total, data} (always HTTP 200) or raw bytes, with extra headers.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Answer {

    /** Thrown by a handler (or Request.user()) to answer with a non-zero code. */
    public static final class Fail extends RuntimeException {
        public final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // 通用的回答码
    public static final int OK = 0;
    /** wrong or missing input (wrong password, unknown email, wrong code, empty text) */
    public static final int WRONG = 1;
    /** no or unknown x-auth-token on a signed-in call */
    public static final int NOT_SIGNED_IN = 2;

    private final Map<String, Object> json;
    private final byte[] raw;
    private final String type;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int status = 200;

    private Answer(Map<String, Object> json, byte[] raw, String type) {
        this.json = json;
        this.raw = raw;
        this.type = type;
    }

    /** code 0 with data (total 1 for one object, 0 for null). */
    public static Answer ok(Object data) {
        return json(OK, "", data == null ? 0 : 1, data);
    }

    /** code 0 with one page of a list and the total of the whole list. */
    public static Answer page(List<?> data, int total) {
        return json(OK, "", total, data);
    }

    public static Answer fail(int code, String msg) {
        return json(code, msg, 0, null);
    }

    public static Answer json(int code, String msg, int total, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("total", total);
        m.put("data", data);
        return new Answer(m, null, "application/json; charset=utf-8");
    }

    public static Answer bytes(String type, byte[] body) {
        return new Answer(null, body, type);
    }

    public Answer header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Answer status(int status) {
        this.status = status;
        return this;
    }

    int status() {
        return status;
    }

    String type() {
        return type;
    }

    Map<String, String> headers() {
        return headers;
    }

    byte[] body() {
        return raw != null ? raw : Server.GSON.toJson(json).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        return json != null ? "code " + json.get("code") + (status != 200 ? " (HTTP " + status + ")" : "")
                : type + " " + raw.length + " bytes" + (status != 200 ? " (HTTP " + status + ")" : "");
    }
}
