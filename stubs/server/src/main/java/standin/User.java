/*
 * The project's stand-in of the app's backend server.
 * One account: email (userType 1) or SNS (20001 WeChat, 20002 Weibo, 20003 QQ); password salted-hashed.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

public final class User {
    public int id;
    public String email;
    /** only in the seed file: plain text, turned into salt + hash when loaded */
    String password;
    public String nickname;
    /** a stored file name (served at /files/<name>) or an absolute URL (SNS picture); may be null */
    public String avatar;
    /** 0 unknown, 1 male, 2 female */
    public int gender;
    public int userType = 1;
    /** the SNS account id, for userType != 1 */
    public String snsUid;

    private String salt;
    private String hash;

    public void setPassword(String plain) {
        byte[] s = new byte[8];
        new SecureRandom().nextBytes(s);
        salt = HexFormat.of().formatHex(s);
        hash = digest(salt, plain);
        password = null;
    }

    public boolean checkPassword(String plain) {
        return hash != null && plain != null && MessageDigest.isEqual(
                hash.getBytes(StandardCharsets.US_ASCII), digest(salt, plain).getBytes(StandardCharsets.US_ASCII));
    }

    /** The avatar as an absolute URL for this request's host, or null. */
    public String avatarUrl(Request r) {
        return r.fileUrl(avatar);
    }

    private static String digest(String salt, String plain) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(md.digest((salt + plain).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
