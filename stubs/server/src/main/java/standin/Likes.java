/*
 * The project's stand-in of the app's backend server.
 * Likes (DianZan) on units "1", pictures "3" and places "4", one per user; seed data/likes.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Likes {

    /** code: this user has liked the item already */
    public static final int ALREADY = 4;

    /** the item types that can be liked */
    public static final String UNIT = "1";
    public static final String PICTURE = "3";
    public static final String APP = "4";

    // one seed line of data/likes.json
    private static final class Seed {
        String type;
        int rid;
        int count;
        List<String> users;
    }

    // the likes of one item: those of unknown people (seed) and those of accounts
    private static final class Item {
        int others;
        final Set<Integer> users = new HashSet<>();
    }

    private final Server server;
    private final Users users;
    // "type:rid" → its likes
    private final Map<String, Item> items = new HashMap<>();

    Likes(Server server) {
        this.server = server;
        this.users = server.users;
        List<Seed> seed = server.seed("likes.json", new TypeToken<List<Seed>>() { }.getType());
        if (seed != null) {
            for (Seed s : seed) {
                Item item = item(s.type, s.rid);
                if (s.users != null) {
                    for (String email : s.users) {
                        User u = users.byEmail(email);
                        if (u != null) {
                            item.users.add(u.id);
                        }
                    }
                }
                item.others = Math.max(0, s.count - item.users.size());
            }
        }

        server.handle("DianZan", this::dianZan);
    }

    // POST (signed in) type, rid → {saygood}: the new count; a second like → code 4 with the count
    private Answer dianZan(Request r) {
        User u = r.user();
        String type = r.need("type");
        int rid = r.intParam("rid", 0);
        if (!type.equals(UNIT) && !type.equals(PICTURE) && !type.equals(APP)) {
            return Answer.fail(Answer.WRONG, "不能点赞的类型 " + type);
        }
        if (rid <= 0 || type.equals(PICTURE) && server.domain(Pictures.class).byId(rid) == null) {
            return Answer.fail(Answer.WRONG, "没有这一项");
        }
        Item item = item(type, rid);
        Map<String, Object> data = new LinkedHashMap<>();
        if (!item.users.add(u.id)) {
            data.put("saygood", count(type, rid));
            return Answer.json(ALREADY, "已经赞过了", 1, data);
        }
        data.put("saygood", count(type, rid));
        return Answer.ok(data);
    }

    /** The number of likes of an item. */
    public int count(String type, int rid) {
        synchronized (server) {
            Item item = items.get(type + ":" + rid);
            return item == null ? 0 : item.others + item.users.size();
        }
    }

    /** Whether this user (null = signed out) has liked the item. */
    public boolean liked(String type, int rid, User u) {
        synchronized (server) {
            Item item = items.get(type + ":" + rid);
            return u != null && item != null && item.users.contains(u.id);
        }
    }

    /** Forgets the likes of an item that is gone. */
    void forget(String type, int rid) {
        items.remove(type + ":" + rid);
    }

    private Item item(String type, int rid) {
        return items.computeIfAbsent(type + ":" + rid, k -> new Item());
    }
}
