/*
 * The project's stand-in of the app's backend server.
 * Pictures people send, attached to a unit, place or point (attachType); seed data/pictures.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Pictures {

    /** code: the picture is someone else's */
    public static final int NOT_YOURS = 3;

    private static final Comparator<Picture> NEWEST =
            Comparator.comparing((Picture p) -> p.created).thenComparingInt(p -> p.id).reversed();

    /** one picture as kept (and as seeded in data/pictures.json, with author by email) */
    static final class Picture {
        int id;
        /** the stored file's name: the upload key, served at /files/<key> */
        String key;
        int attachType;
        int ownerId;
        /** the place the picture belongs to (its daily list) */
        int dsId;
        String author;
        transient int userId;
        String title;
        String createdAt;
        transient LocalDateTime created;
        String street;
        double lat;
        double lng;
    }

    private final Server server;
    private final Users users;
    private final List<Picture> all = new ArrayList<>();
    private int lastId;

    Pictures(Server server) {
        this.server = server;
        this.users = server.users;
        List<Picture> seed = server.seed("pictures.json", new TypeToken<List<Picture>>() { }.getType());
        if (seed != null) {
            for (Picture p : seed) {
                User u = users.byEmail(p.author);
                if (u == null) {
                    server.log("pictures.json: no user " + p.author);
                    continue;
                }
                p.id = ++lastId;
                p.userId = u.id;
                p.created = LocalDateTime.parse(p.createdAt, Comments.TIME);
                all.add(p);
            }
        }

        server.handle("PicUpload", this::upload);
        server.handle("PicList", this::list);
        server.handle("PicListNew", this::list);
        server.handle("MeiRiPicList", this::daily);
        server.handle("PicDelete", this::delete);
        server.handle("XiangChe", this::album);
    }

    // POST multipart (signed in): file, attachType, id, content, dsId, addr, lat, lng → the upload key
    private Answer upload(Request r) {
        User u = r.user();
        Request.Upload f = r.file("file");
        if (f == null || f.bytes.length == 0) {
            return Answer.fail(Answer.WRONG, "没有收到图片");
        }
        int attachType = r.intParam("attachType", 0);
        int ownerId = r.intParam("id", 0);
        if (attachType < 2 || attachType > 6 || ownerId <= 0) {
            return Answer.fail(Answer.WRONG, "图片要属于一个地方、机构或景点");
        }
        Picture p = new Picture();
        p.id = ++lastId;
        p.key = server.files.store("pic" + u.id, f.filename, f.bytes);
        p.attachType = attachType;
        p.ownerId = ownerId;
        p.dsId = r.intParam("dsId", attachType == 4 || attachType == 5 ? ownerId : 0);
        p.userId = u.id;
        p.title = r.param("content") == null ? "" : r.param("content").trim();
        p.created = LocalDateTime.now().withNano(0);
        p.street = r.param("addr") == null ? "" : r.param("addr").trim();
        p.lat = r.doubleParam("lat", 0);
        p.lng = r.doubleParam("lng", 0);
        all.add(p);
        server.log("picture " + p.id + " " + p.key + " on " + attachType + "/" + ownerId + " by user " + u.id);
        return Answer.ok(p.key);
    }

    // GET id, attachType, page, count (token optional) → the owner's pictures of that kind, newest first
    private Answer list(Request r) {
        int ownerId = r.intParam("id", 0);
        int attachType = r.intParam("attachType", 0);
        List<Picture> found = new ArrayList<>();
        for (Picture p : all) {
            if (p.ownerId == ownerId && p.attachType == attachType) {
                found.add(p);
            }
        }
        return page(found, r);
    }

    // GET dsId, page, count (token optional) → every picture of the place, newest first
    private Answer daily(Request r) {
        int dsId = r.intParam("dsId", 0);
        if (dsId <= 0) {
            return Answer.fail(Answer.WRONG, "缺少参数 dsId");
        }
        List<Picture> found = new ArrayList<>();
        for (Picture p : all) {
            if (p.dsId == dsId) {
                found.add(p);
            }
        }
        return page(found, r);
    }

    // GET (signed in) page, count → the caller's pictures, newest first: thumb_url, latitude, longitude
    private Answer album(Request r) {
        User u = r.user();
        List<Picture> found = new ArrayList<>();
        for (Picture p : all) {
            if (p.userId == u.id) {
                found.add(p);
            }
        }
        found.sort(NEWEST);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Picture p : Comments.slice(found, r)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("thumb_url", r.fileUrl(p.key));
            m.put("latitude", p.lat);
            m.put("longitude", p.lng);
            data.add(m);
        }
        return Answer.page(data, found.size());
    }

    // POST (signed in) id → gone with its likes; another's → code 3
    private Answer delete(Request r) {
        User u = r.user();
        Picture p = byId(r.intParam("id", 0));
        if (p == null) {
            return Answer.fail(Answer.WRONG, "没有这张图片");
        }
        if (p.userId != u.id) {
            return Answer.fail(NOT_YOURS, "只能删除自己的图片");
        }
        all.remove(p);
        server.domain(Likes.class).forget(Likes.PICTURE, p.id);
        return Answer.ok(null);
    }

    Picture byId(int id) {
        for (Picture p : all) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    /** Whether an upload key names a picture (seeded or uploaded, not deleted). */
    boolean hasKey(String key) {
        for (Picture p : all) {
            if (p.key.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private Answer page(List<Picture> found, Request r) {
        found.sort(NEWEST);
        User u = r.userOrNull();
        Likes likes = server.domain(Likes.class);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Picture p : Comments.slice(found, r)) {
            data.add(view(p, r, u, likes));
        }
        return Answer.page(data, found.size());
    }

    // AssetsPicInfo 的字段名（不用 "type"：那是客户端的布尔字段）
    private Map<String, Object> view(Picture p, Request r, User u, Likes likes) {
        User author = users.byId(p.userId);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("nickname", author == null ? "" : author.nickname);
        user.put("avatar", author == null ? null : author.avatarUrl(r));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("title", p.title);
        m.put("createdAt", Comments.TIME.format(p.created));
        m.put("fileInfo", Server.GSON.toJson(Map.of("address", Map.of("street", p.street))));
        m.put("url", r.fileUrl(p.key));
        m.put("saygood", likes.count(Likes.PICTURE, p.id));
        m.put("liked", likes.liked(Likes.PICTURE, p.id, u) ? 1 : 0);
        m.put("mine", u != null && p.userId == u.id ? 1 : 0);
        m.put("user", user);
        return m;
    }
}
