/*
 * The project's stand-in of the app's backend server.
 * The accounts and their tokens (either token of a sign-in maps to its user), shared by every domain.
 */
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class Users {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<User> all = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private int lastId;

    /** Adds an account and gives it the next id. */
    public synchronized User add(User u) {
        if (u.id <= 0) {
            u.id = lastId + 1;
        }
        lastId = Math.max(lastId, u.id);
        all.add(u);
        return u;
    }

    public synchronized User byId(int id) {
        for (User u : all) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** By email, ignoring case; null when none. */
    public synchronized User byEmail(String email) {
        for (User u : all) {
            if (u.email != null && email != null && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User byNickname(String nickname) {
        for (User u : all) {
            if (u.nickname != null && nickname != null && u.nickname.equalsIgnoreCase(nickname.trim())) {
                return u;
            }
        }
        return null;
    }

    public synchronized User bySns(int type, String uid) {
        for (User u : all) {
            if (u.userType == type && uid.equals(u.snsUid)) {
                return u;
            }
        }
        return null;
    }

    /** A new random token that maps to this user. */
    public synchronized String newToken(User u) {
        String t = token();
        tokens.put(t, u);
        return t;
    }

    /** The user of a token, or null for null / unknown. */
    public synchronized User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** A random 32-hex-digit string (tokens, captcha tokens, file names). */
    public static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
