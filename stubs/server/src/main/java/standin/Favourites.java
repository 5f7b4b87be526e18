/*
 * The project's stand-in of the app's backend server.
 * Favourites of signed-in users (kind 1 unit, 2 post); seed data/favourites.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Favourites {

    /** code: a favourite already (add) or not one (cancel) */
    public static final int ALREADY = 4;

    private static final class Favourite {
        String user;
        transient int userId;
        int kind;
        int rid;
    }

    private final Server server;
    // oldest first
    private final List<Favourite> all = new ArrayList<>();

    Favourites(Server server) {
        this.server = server;
        List<Favourite> seed = server.seed("favourites.json", new TypeToken<List<Favourite>>() { }.getType());
        if (seed != null) {
            for (Favourite f : seed) {
                User u = server.users.byEmail(f.user);
                if (u == null) {
                    server.log("favourites.json: no user " + f.user);
                    continue;
                }
                f.userId = u.id;
                all.add(f);
            }
        }

        server.handle("ShouCang", this::add);
        server.handle("ShouCangF", this::has);
        server.handle("ShouCangCancel", this::cancel);
        server.handle("ShouCangList", this::list);
    }

    // POST (signed in) type, rid → added; a favourite already → code 4
    private Answer add(Request r) {
        User u = r.user();
        Favourite f = item(r);
        if (find(u, f) != null) {
            return Answer.fail(ALREADY, "已经收藏过了");
        }
        f.userId = u.id;
        all.add(f);
        return Answer.ok(null);
    }

    // GET (signed in) type, rid → true / false
    private Answer has(Request r) {
        return Answer.ok(find(r.user(), item(r)) != null);
    }

    // POST (signed in) type, rid → removed; not a favourite → code 4
    private Answer cancel(Request r) {
        Favourite f = find(r.user(), item(r));
        if (f == null) {
            return Answer.fail(ALREADY, "没有收藏");
        }
        all.remove(f);
        return Answer.ok(null);
    }

    // GET (signed in) page, count → the caller's favourites, latest first (ShouCangBean)
    private Answer list(Request r) {
        User u = r.user();
        List<Favourite> found = new ArrayList<>();
        for (Favourite f : all) {
            if (f.userId == u.id) {
                found.add(0, f);
            }
        }
        return Units.page(found, r, f -> view(f, r));
    }

    // ShouCangBean 的字段名：id 为机构或文章的 id；unit_type 1 景区，2 其他机构，-1 文章
    private Map<String, Object> view(Favourite f, Request r) {
        Units units = server.domain(Units.class);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.rid);
        if (f.kind == 1) {
            Units.Unit unit = units.byId(f.rid);
            m.put("unit_type", unit.type == 1 ? 1 : 2);
            m.put("appkey", units.place(unit.area));
            m.put("unit_name", unit.name);
            m.put("brief", unit.brief);
            m.put("thumb_url", r.fileUrl(unit.image));
            m.put("saygood", units.likes(unit));
            m.put("latitude", unit.lat);
            m.put("longitude", unit.lng);
        } else {
            Posts posts = server.domain(Posts.class);
            Posts.Post post = posts.byId(f.rid);
            double[] at = posts.position(post);
            m.put("unit_type", -1);
            m.put("appkey", units.place(post.area));
            m.put("unit_name", post.title);
            m.put("brief", post.brief);
            m.put("thumb_url", r.fileUrl(post.image));
            m.put("saygood", 0);
            m.put("latitude", at[0]);
            m.put("longitude", at[1]);
        }
        return m;
    }

    // the item of parameters type (1 unit, 2 post) and rid; unknown → code 1
    private Favourite item(Request r) {
        Favourite f = new Favourite();
        f.kind = r.intParam("type", 0);
        f.rid = r.intParam("rid", 0);
        if (f.kind == 1 ? server.domain(Units.class).byId(f.rid) == null
                : f.kind != 2 || server.domain(Posts.class).byId(f.rid) == null) {
            throw new Answer.Fail(Answer.WRONG, "没有可收藏的这一项");
        }
        return f;
    }

    private Favourite find(User u, Favourite item) {
        for (Favourite f : all) {
            if (f.userId == u.id && f.kind == item.kind && f.rid == item.rid) {
                return f;
            }
        }
        return null;
    }
}
