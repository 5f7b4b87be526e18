/*
 * The project's stand-in of the app's backend server.
 * Posts of the regions: lists, detail, by tag, headlines and each post's HTML page; seed data/posts.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Posts {

    static final class Post {
        int id;
        String title;
        int type;
        /** the region it belongs to */
        String area;
        List<Integer> tags;
        String image;
        String brief;
        String createdAt;
        /** the units it mentions; its position is the first one's, else its place's */
        List<Integer> units;
        List<String> body;
    }

    private static final Comparator<Post> NEWEST =
            Comparator.comparing((Post p) -> p.createdAt).thenComparingInt(p -> p.id).reversed();

    private final Server server;
    private final List<Post> posts = new ArrayList<>();

    Posts(Server server) {
        this.server = server;
        List<Post> seed = server.seed("posts.json", new TypeToken<List<Post>>() { }.getType());
        if (seed != null) {
            posts.addAll(seed);
        }
        posts.sort(NEWEST);

        server.handle("PostList", this::list);
        server.handle("PostDetail", this::detail);
        server.handle("PostTag", this::byTag);
        server.handle("LunBoGuangGao", this::headlines);
        server.handle("PostPage", this::page);
    }

    // GET ds, type (0 all), sq, page, count (without: all) → the region's posts, newest first
    private Answer list(Request r) {
        int type = r.intParam("type", 0);
        List<Post> found = new ArrayList<>();
        for (Post p : in(r.need("ds"))) {
            if ((type == 0 || p.type == type) && matches(p, r.param("sq"))) {
                found.add(p);
            }
        }
        return Units.page(found, r, p -> view(p, r));
    }

    // GET id → the post
    private Answer detail(Request r) {
        return Answer.ok(view(need(r), r));
    }

    // GET ds, tagId, page, count → the region's posts with that tag, newest first
    private Answer byTag(Request r) {
        int tag = r.intParam("tagId", 0);
        List<Post> found = new ArrayList<>();
        for (Post p : in(r.need("ds"))) {
            if (p.tags.contains(tag)) {
                found.add(p);
            }
        }
        return Units.page(found, r, p -> view(p, r));
    }

    // GET ds, page, count → the titles of the region's news flash posts, newest first
    private Answer headlines(Request r) {
        List<Post> found = new ArrayList<>();
        for (Post p : in(r.need("ds"))) {
            if (p.type == 64) {
                found.add(p);
            }
        }
        return Units.page(found, r, p -> Map.of("title", p.title));
    }

    // GET id → the post's page (HTML)
    private Answer page(Request r) {
        Post p = need(r);
        Units units = server.domain(Units.class);
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(p.title) + "</title></head><body>\n"
                + "<h1>" + esc(p.title) + "</h1>\n<p><small>" + p.createdAt + "</small></p>\n"
                + "<img src=\"" + r.fileUrl(p.image) + "\" width=\"100%\">\n");
        for (String para : p.body) {
            h.append("<p>").append(esc(para)).append("</p>\n");
        }
        List<Map<String, Object>> ids = new ArrayList<>();
        h.append("<ul>\n");
        for (int id : p.units) {
            Units.Unit u = units.byId(id);
            h.append("<li><a href=\"").append(link(r, "atdetail", Map.of("unit_type", u.type, "unit_id", u.id)))
                    .append("\">").append(esc(u.name)).append("</a></li>\n");
            ids.add(Map.of("unit_id", u.id));
        }
        h.append("</ul>\n");
        if (!ids.isEmpty()) {
            h.append("<p><a href=\"").append(link(r, "atmap", ids)).append("\">See them on the map</a></p>\n");
        }
        h.append("</body></html>\n");
        return Answer.bytes("text/html; charset=utf-8", h.toString().getBytes(StandardCharsets.UTF_8));
    }

    // a link the app opens itself: .../PostPage/<kind>/<JSON, URL-encoded> (the last path segment)
    private static String link(Request r, String kind, Object json) {
        return base(r) + "PostPage/" + kind + "/" + URLEncoder.encode(Server.GSON.toJson(json), StandardCharsets.UTF_8);
    }

    // http://<the host the client used>/
    private static String base(Request r) {
        return r.fileUrl("").replace("files/", "");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The posts of a region (or of the regions under it), newest first. */
    List<Post> in(String ds) {
        Units units = server.domain(Units.class);
        List<Post> found = new ArrayList<>();
        for (Post p : posts) {
            if (units.within(p.area, ds)) {
                found.add(p);
            }
        }
        return found;
    }

    /** Whether the title, brief or a shown tag holds the search words (none: always). */
    boolean matches(Post p, String sq) {
        return server.domain(Units.class).holds(sq, p.tags, p.title, p.brief);
    }

    Post byId(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Where the post is: at its first unit, else at its place. */
    double[] position(Post p) {
        Units units = server.domain(Units.class);
        Units.Unit u = p.units.isEmpty() ? null : units.byId(p.units.get(0));
        Places.Place place = server.domain(Places.class).byKey(units.place(p.area));
        return u == null ? new double[]{place.lat, place.lng} : new double[]{u.lat, u.lng};
    }

    // PostInfo 的字段名（titleImage：客户端的 getTitleImage 和 getTitleImageInfo 都读它）
    Map<String, Object> view(Post p, Request r) {
        double[] at = position(p);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("title", p.title);
        m.put("brief", p.brief);
        m.put("url", base(r) + "PostPage?id=" + p.id);
        m.put("createdAt", p.createdAt);
        m.put("tag", server.domain(Units.class).tagTitles(p.tags));
        m.put("latitude", at[0]);
        m.put("longitude", at[1]);
        m.put("titleImage", Map.of("url", r.fileUrl(p.image)));
        return m;
    }

    // the post of parameter id; unknown → code 1
    private Post need(Request r) {
        Post p = byId(r.intParam("id", 0));
        if (p == null) {
            throw new Answer.Fail(Answer.WRONG, "没有这篇文章");
        }
        return p;
    }
}
