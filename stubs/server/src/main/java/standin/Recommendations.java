/*
 * The project's stand-in of the app's backend server.
 * Live recommendations (ShishiTuiJian): the units (rtype 1; 2 a scenic spot commented on as its
 * guide's place) and posts (rtype 3) commented on last, each with its latest comment; no seed.
 */
package standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Recommendations {

    private final Server server;

    Recommendations(Server server) {
        this.server = server;
        server.handle("ShishiTuiJian", this::list);
    }

    // GET ds, page, count → ShiShiTuiJianInfo rows
    private Answer list(Request r) {
        String ds = r.need("ds");
        Units units = server.domain(Units.class);
        Posts posts = server.domain(Posts.class);
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Comments.Comment c : server.domain(Comments.class).newest()) {
            Map<String, Object> m = new LinkedHashMap<>();
            Units.Unit u = c.type.equals("unit") ? units.byId(c.rid) : c.type.equals("app") ? units.ofApp(c.rid) : null;
            Posts.Post p = c.type.equals("post") ? posts.byId(c.rid) : null;
            if (u != null && units.within(u.area, ds) && seen.add("unit" + u.id)) {
                m.put("id", u.id);
                m.put("rtype", c.type.equals("app") ? 2 : 1);
                m.put("unit_type", u.type);
                m.put("rname", u.name);
                m.put("rimg", r.fileUrl(u.image));
                m.put("tags", units.tagTitles(u.tags));
                m.put("gn", units.likes(u));
                m.put("latitude", u.lat);
                m.put("longitude", u.lng);
            } else if (p != null && units.within(p.area, ds) && seen.add("post" + p.id)) {
                double[] at = posts.position(p);
                m.put("id", p.id);
                m.put("rtype", 3);
                m.put("rname", p.title);
                m.put("rimg", r.fileUrl(p.image));
                m.put("tags", units.tagTitles(p.tags));
                m.put("latitude", at[0]);
                m.put("longitude", at[1]);
            } else {
                continue;
            }
            User author = server.users.byId(c.userId);
            m.put("nickname", author == null ? "" : author.nickname);
            m.put("headimg", author == null ? null : author.avatarUrl(r));
            m.put("comment", c.content);
            m.put("comment_at", Comments.TIME.format(c.createdAt));
            rows.add(m);
        }
        return Units.page(rows, r, m -> m);
    }
}
