/*
 * The project's stand-in of the app's backend server.
 * Footprints (ZuJi): a user's notes with pictures sent before, a place and a time; seed data/footprints.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Footprints {

    /** code: the footprint is someone else's */
    public static final int NOT_YOURS = 3;

    static final DateTimeFormatter PUBLISHED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    // the times the app sends back: its own "y.M.d  H:m" (edit screen) and what this server wrote
    private static final DateTimeFormatter[] TIMES = {DateTimeFormatter.ofPattern("u.M.d H:m"), PUBLISHED};

    // one footprint of data/footprints.json
    private static final class Seed {
        String author;
        String area;
        String description;
        String images;
        double lat;
        double lng;
        String publishAt;
    }

    /** one footprint as kept: the fields of the app's ZuJiDataBean come from these */
    static final class Footprint {
        int id;
        int userId;
        String area;
        String description;
        /** upload keys, comma-joined */
        String images;
        double latitude;
        double longitude;
        LocalDateTime publishAt;
    }

    private final Server server;
    private final Users users;
    // user id → footprints, oldest first
    private final Map<Integer, List<Footprint>> byUser = new HashMap<>();
    private int lastId;

    Footprints(Server server) {
        this.server = server;
        this.users = server.users;
        List<Seed> seed = server.seed("footprints.json", new TypeToken<List<Seed>>() { }.getType());
        if (seed != null) {
            for (Seed s : seed) {
                User u = users.byEmail(s.author);
                if (u == null) {
                    server.log("footprints.json: no user " + s.author);
                    continue;
                }
                Footprint f = new Footprint();
                f.id = ++lastId;
                f.userId = u.id;
                f.area = s.area;
                f.description = s.description;
                f.images = keys(s.images);
                f.latitude = s.lat;
                f.longitude = s.lng;
                f.publishAt = LocalDateTime.parse(s.publishAt, Comments.TIME);
                byUser.computeIfAbsent(u.id, k -> new ArrayList<>()).add(f);
            }
        }

        server.handle("ZuJiUpload", this::upload);
        server.handle("ZuJiList", this::list);
        server.handle("ZuJiDetele", this::delete);
    }

    // POST (signed in) id (0 = new), content, images, addr, lat, lng, time (empty = now) → saved
    private Answer upload(Request r) {
        User u = r.user();
        int id = r.intParam("id", 0);
        String images = keys(r.param("images"));
        Footprint f;
        if (id == 0) {
            if (images.isEmpty()) {
                return Answer.fail(Answer.WRONG, "足迹要有图片");
            }
            f = new Footprint();
            f.userId = u.id;
            f.publishAt = LocalDateTime.now().withNano(0);
        } else {
            f = byId(id);
            if (f == null) {
                return Answer.fail(Answer.WRONG, "没有这个足迹");
            }
            if (f.userId != u.id) {
                return Answer.fail(NOT_YOURS, "只能修改自己的足迹");
            }
        }
        String time = r.param("time") == null ? "" : r.param("time").trim().replaceAll("\\s+", " ");
        LocalDateTime at = time.isEmpty() ? f.publishAt : parse(time);
        double lat = r.doubleParam("lat", f.latitude);
        double lng = r.doubleParam("lng", f.longitude);
        // 没有发送的项不变（新建时为空）
        f.publishAt = at;
        f.description = r.param("content") == null ? text(f.description) : r.param("content").trim();
        f.images = images.isEmpty() ? f.images : images;
        f.area = r.param("addr") == null ? text(f.area) : r.param("addr").trim();
        f.latitude = lat;
        f.longitude = lng;
        if (id == 0) {
            f.id = ++lastId;
            byUser.computeIfAbsent(u.id, k -> new ArrayList<>()).add(f);
        }
        return Answer.ok(null);
    }

    // GET (signed in) page, count → one page of the caller's footprints (newest first) grouped by
    // day: [{datestr, datas}]; total counts footprints
    private Answer list(Request r) {
        User u = r.user();
        List<Footprint> mine = of(u);
        List<Map<String, Object>> days = new ArrayList<>();
        List<Object> datas = null;
        String day = null;
        for (Footprint f : Comments.slice(mine, r)) {
            if (!DATE.format(f.publishAt).equals(day)) {
                day = DATE.format(f.publishAt);
                datas = new ArrayList<>();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("datestr", day);
                m.put("datas", datas);
                days.add(m);
            }
            datas.add(view(f, r));
        }
        return Answer.page(days, mine.size());
    }

    // POST (signed in) id → gone; unknown → code 1, another's → code 3
    private Answer delete(Request r) {
        User u = r.user();
        Footprint f = byId(r.intParam("id", 0));
        if (f == null) {
            return Answer.fail(Answer.WRONG, "没有这个足迹");
        }
        if (f.userId != u.id) {
            return Answer.fail(NOT_YOURS, "只能删除自己的足迹");
        }
        byUser.get(u.id).remove(f);
        return Answer.ok(null);
    }

    /** A user's footprints, newest first. */
    List<Footprint> of(User u) {
        List<Footprint> list = new ArrayList<>(byUser.getOrDefault(u.id, List.of()));
        list.sort((a, b) -> b.publishAt.compareTo(a.publishAt) != 0 ? b.publishAt.compareTo(a.publishAt) : b.id - a.id);
        return list;
    }

    /** The footprints of the account with this email, newest first: id, area, description, images, publish_at (for tests). */
    public List<Map<String, Object>> footprints(String email) {
        synchronized (server) {
            List<Map<String, Object>> list = new ArrayList<>();
            User u = users.byEmail(email);
            for (Footprint f : u == null ? List.<Footprint>of() : of(u)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", f.id);
                m.put("area", f.area);
                m.put("description", f.description);
                m.put("images", f.images);
                m.put("publish_at", PUBLISHED.format(f.publishAt));
                list.add(m);
            }
            return list;
        }
    }

    // ZuJiDataBean 的字段名
    Map<String, Object> view(Footprint f, Request r) {
        User author = users.byId(f.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", f.id);
        m.put("area", f.area);
        m.put("description", f.description);
        m.put("headimg", author == null ? null : author.avatarUrl(r));
        m.put("nickname", author == null ? "" : author.nickname);
        m.put("publish_at", PUBLISHED.format(f.publishAt));
        m.put("images", f.images);
        m.put("latitude", f.latitude);
        m.put("longitude", f.longitude);
        return m;
    }

    private Footprint byId(int id) {
        for (List<Footprint> list : byUser.values()) {
            for (Footprint f : list) {
                if (f.id == id) {
                    return f;
                }
            }
        }
        return null;
    }

    // the keys of pictures sent before, comma-joined; an unknown key → code 1
    private String keys(String images) {
        List<String> keys = new ArrayList<>();
        Pictures pictures = server.domain(Pictures.class);
        for (String k : (images == null ? "" : images).split(",")) {
            k = k.trim();
            if (k.isEmpty()) {
                continue;
            }
            if (!pictures.hasKey(k)) {
                throw new Answer.Fail(Answer.WRONG, "没有这张图片 " + k);
            }
            keys.add(k);
        }
        return String.join(",", keys);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static LocalDateTime parse(String time) {
        for (DateTimeFormatter f : TIMES) {
            try {
                return LocalDateTime.parse(time, f);
            } catch (DateTimeParseException e) {
                // try the next form
            }
        }
        throw new Answer.Fail(Answer.WRONG, "时间格式不对 " + time);
    }
}
