/*
 * The project's stand-in of the app's backend server.
 * Accounts (sign-up, captcha, sign-in, reset, profile), UpDate and FanKui; seed data/users.json, version.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class Accounts {

    /** code: the email or nickname is taken (register, profile update) */
    public static final int TAKEN = 4;
    /** code: wrong captcha (register) */
    public static final int WRONG_CAPTCHA = 3;

    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    private static final String CAPTCHA_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int CAPTCHA_TRIES = 5;

    /** the latest app version (data/version.json) */
    static final class Version {
        int versionCode;
        String versionName;
        String file;
        String notes;
    }

    // 一个验证码或重置码，与答错的次数
    private static final class Captcha {
        final String code;
        int wrong;

        Captcha(String code) {
            this.code = code;
        }
    }

    /** one feedback text as kept */
    public static final class Feedback {
        public final String content;

        Feedback(String content) {
            this.content = content;
        }
    }

    private final Server server;
    private final Users users;
    private final SecureRandom random = new SecureRandom();
    private final Version version;
    // 验证码 token → 验证码
    private final Map<String, Captcha> captchas = new HashMap<>();
    // 邮箱（小写）→ 发出的重置码（错 5 次作废）
    private final Map<String, Captcha> resetCodes = new HashMap<>();
    private final List<Feedback> feedback = new ArrayList<>();

    Accounts(Server server) {
        this.server = server;
        this.users = server.users;
        List<User> seed = server.seed("users.json", new TypeToken<List<User>>() { }.getType());
        if (seed != null) {
            for (User u : seed) {
                if (u.password != null) {
                    u.setPassword(u.password);
                }
                users.add(u);
            }
        }
        version = server.seed("version.json", Version.class);
        // 版本回答里的下载地址：data/ 里的同名文件（占位），在 /files/ 下给出
        server.files.put(version.file, server.seedBytes(version.file));

        server.handle("CheckUserName", this::checkUserName);
        server.handle("CheckNickName", this::checkNickName);
        server.handle("Captcha", this::captcha);
        server.handle("UserRegist", this::regist);
        server.handle("UserLogin", this::login);
        server.handle("Token", this::token);
        server.handle("UserSnsLogin", this::snsLogin);
        server.handle("ResetPassword", this::resetPassword);
        server.handle("UserToken", this::userToken);
        server.handle("UserReset", this::userReset);
        server.handle("UserInfo", this::userInfo);
        server.handle("UserIconUpload", this::iconUpload);
        server.handle("UserUpdate", this::update);
        server.handle("UserUpdatePassword", this::updatePassword);
        server.handle("UpDate", this::upDate);
        server.handle("FanKui", this::fanKui);
    }

    // GET email → code 1 registered, 0 free
    private Answer checkUserName(Request r) {
        boolean known = users.byEmail(r.need("email")) != null;
        return Answer.json(known ? 1 : 0, known ? "此邮箱已注册" : "", 0, null);
    }

    // GET nickname → code 1 taken, 0 free
    private Answer checkNickName(Request r) {
        boolean taken = users.byNickname(r.need("nickname")) != null;
        return Answer.json(taken ? 1 : 0, taken ? "此昵称已被使用" : "", 0, null);
    }

    // GET → a JPEG showing a random 4-letter code; its token in x-auth-token
    private Answer captcha(Request r) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_LETTERS.charAt(random.nextInt(CAPTCHA_LETTERS.length())));
        }
        String token = Users.token();
        captchas.put(token, new Captcha(code.toString()));
        return Answer.bytes("image/jpeg", Stored.encode(drawCaptcha(code.toString()), "jpg"))
                .header("x-auth-token", token);
    }

    // POST email, password, nickname, captcha; header x-auth-token = the captcha token
    private Answer regist(Request r) {
        String email = r.need("email");
        String password = r.need("password");
        String nickname = r.need("nickname");
        String typed = r.need("captcha");
        Captcha c = r.token() == null ? null : captchas.get(r.token());
        if (c == null || !c.code.equalsIgnoreCase(typed)) {
            if (c != null && ++c.wrong >= CAPTCHA_TRIES) {
                captchas.remove(r.token());
            }
            return Answer.fail(WRONG_CAPTCHA, "验证码错误");
        }
        checkEmail(email);
        checkPassword(password);
        if (users.byEmail(email) != null) {
            return Answer.fail(TAKEN, "此邮箱已注册");
        }
        if (users.byNickname(nickname) != null) {
            return Answer.fail(TAKEN, "此昵称已被使用");
        }
        captchas.remove(r.token());
        User u = new User();
        u.email = email;
        u.nickname = nickname;
        u.setPassword(password);
        users.add(u);
        server.log("new account " + u.id + " " + email);
        return signedIn(u, r, true);
    }

    // POST email, password → UserInfo with token (also in x-auth-token)
    private Answer login(Request r) {
        User u = users.byEmail(r.need("email"));
        if (u == null || !u.checkPassword(r.need("password"))) {
            return Answer.fail(Answer.WRONG, "邮箱或密码错误");
        }
        return signedIn(u, r, false);
    }

    // POST, header x-auth-token = the first token → the second token in x-auth-token
    private Answer token(Request r) {
        return Answer.ok(null).header("x-auth-token", users.newToken(r.user()));
    }

    // POST uid, accessToken, avatar, type, nickname, gender → like login; account made on first use
    private Answer snsLogin(Request r) {
        int type = r.intParam("type", 0);
        if (type != 20001 && type != 20002 && type != 20003) {
            return Answer.fail(Answer.WRONG, "未知的登录方式 " + type);
        }
        String uid = r.need("uid");
        r.need("accessToken");
        User u = users.bySns(type, uid);
        if (u == null) {
            u = new User();
            u.userType = type;
            u.snsUid = uid;
            u.avatar = r.param("avatar") == null || r.param("avatar").isEmpty() ? null : r.param("avatar");
            u.gender = r.intParam("gender", 0);
            users.add(u);
            u.nickname = freeNickname(r.param("nickname"), u.id);
            server.log("new SNS account " + u.id + " type " + type);
        }
        return signedIn(u, r, false);
    }

    // POST email → mails a 6-digit code (to the log); code 1 for an unknown email
    private Answer resetPassword(Request r) {
        String email = r.need("email");
        User u = users.byEmail(email);
        if (u == null) {
            return Answer.fail(Answer.WRONG, "此邮箱未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(email.toLowerCase(Locale.ROOT), new Captcha(code));
        server.mail(u.email, "code=" + code);
        return Answer.ok(null);
    }

    // GET email, code → 0 when it is the code mailed last
    private Answer userToken(Request r) {
        checkResetCode(r.need("email"), r.need("code"));
        return Answer.ok(null);
    }

    // POST email, code, password → new password; the code is used up
    private Answer userReset(Request r) {
        String email = r.need("email");
        checkResetCode(email, r.need("code"));
        String password = r.need("password");
        checkPassword(password);
        users.byEmail(email).setPassword(password);
        resetCodes.remove(email.toLowerCase(Locale.ROOT));
        return Answer.ok(null);
    }

    // GET (signed in) → UserInfo with the avatar's absolute URL
    private Answer userInfo(Request r) {
        return Answer.ok(info(r.user(), r, null, null));
    }

    // POST multipart (signed in): file → the avatar is that file
    private Answer iconUpload(Request r) {
        User u = r.user();
        Request.Upload f = r.file("file");
        if (f == null || f.bytes.length == 0) {
            return Answer.fail(Answer.WRONG, "没有收到图片");
        }
        u.avatar = server.files.store("avatar" + u.id, f.filename, f.bytes);
        return Answer.ok(null);
    }

    // POST (signed in) nickname, gender: a missing/empty nickname or gender 0 leaves that field
    private Answer update(Request r) {
        User u = r.user();
        String nickname = r.param("nickname") == null ? "" : r.param("nickname").trim();
        int gender = r.intParam("gender", 0);
        if (gender < 0 || gender > 2) {
            return Answer.fail(Answer.WRONG, "性别只能是 1 或 2");
        }
        if (!nickname.isEmpty()) {
            User other = users.byNickname(nickname);
            if (other != null && other != u) {
                return Answer.fail(TAKEN, "此昵称已被使用");
            }
            u.nickname = nickname;
        }
        if (gender != 0) {
            u.gender = gender;
        }
        return Answer.ok(null);
    }

    // POST (signed in) oldPassword, password
    private Answer updatePassword(Request r) {
        User u = r.user();
        if (!u.checkPassword(r.need("oldPassword"))) {
            return Answer.fail(Answer.WRONG, "原密码错误");
        }
        String password = r.need("password");
        checkPassword(password);
        u.setPassword(password);
        return Answer.ok(null);
    }

    // GET versionCode → the latest version and whether it is newer than the one sent
    private Answer upDate(Request r) {
        int current = r.intParam("versionCode", 0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("versionName", version.versionName);
        data.put("url", r.fileUrl(version.file));
        data.put("notes", version.notes);
        data.put("hasNew", version.versionCode > current);
        return Answer.ok(data);
    }

    // POST content (token optional) → kept; empty → code 1
    private Answer fanKui(Request r) {
        String content = r.param("content") == null ? "" : r.param("content").trim();
        if (content.isEmpty()) {
            return Answer.fail(Answer.WRONG, "反馈内容不能为空");
        }
        User u = r.userOrNull();
        feedback.add(new Feedback(content));
        server.log("feedback from " + (u == null ? "guest" : "user " + u.id) + ": " + content);
        return Answer.ok(null);
    }

    /** The code drawn on the captcha of this token (for tests that play the user reading it), or null. */
    public String captchaCode(String token) {
        synchronized (server) {
            Captcha c = captchas.get(token);
            return c == null ? null : c.code;
        }
    }

    /** The feedback texts kept so far. */
    public List<Feedback> feedback() {
        synchronized (server) {
            return new ArrayList<>(feedback);
        }
    }

    // 登录成功：新 token（注册时也给第二个 token）
    private Answer signedIn(User u, Request r, boolean both) {
        String token = users.newToken(u);
        return Answer.ok(info(u, r, token, both ? users.newToken(u) : null)).header("x-auth-token", token);
    }

    // UserInfo 的字段名
    private Map<String, Object> info(User u, Request r, String token, String token2) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (token != null) {
            m.put("token", token);
        }
        if (token2 != null) {
            m.put("token2", token2);
        }
        m.put("nickname", u.nickname);
        m.put("avatar", u.avatarUrl(r));
        m.put("gender", u.gender);
        m.put("userType", u.userType);
        return m;
    }

    private void checkResetCode(String email, String code) {
        Captcha sent = resetCodes.get(email.toLowerCase(Locale.ROOT));
        if (sent == null || !sent.code.equals(code)) {
            if (sent != null && ++sent.wrong >= CAPTCHA_TRIES) {
                resetCodes.remove(email.toLowerCase(Locale.ROOT));
            }
            throw new Answer.Fail(Answer.WRONG, "验证码错误");
        }
    }

    private static void checkEmail(String email) {
        if (!EMAIL.matcher(email).matches()) {
            throw new Answer.Fail(Answer.WRONG, "邮箱格式有误");
        }
    }

    private static void checkPassword(String password) {
        if (password.length() < 5 || password.length() > 12) {
            throw new Answer.Fail(Answer.WRONG, "密码长度应为 5~12 位");
        }
    }

    // the SNS name, or "user<id>", made unique with a number
    private String freeNickname(String wanted, int id) {
        String base = wanted == null || wanted.trim().isEmpty() ? "user" + id : wanted.trim();
        String name = base;
        for (int n = 2; users.byNickname(name) != null; n++) {
            name = base + n;
        }
        return name;
    }

    private BufferedImage drawCaptcha(String code) {
        int w = 120;
        int h = 44;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(245, 240, 230));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + random.nextInt(80), 150 + random.nextInt(80), 150 + random.nextInt(80)));
            g.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(12 + i * 26, 33);
            c.rotate((random.nextDouble() - 0.5) * 0.5);
            c.setColor(new Color(random.nextInt(110), random.nextInt(110), random.nextInt(110)));
            c.drawString(String.valueOf(code.charAt(i)), 0, 0);
            c.dispose();
        }
        g.dispose();
        return img;
    }
}
