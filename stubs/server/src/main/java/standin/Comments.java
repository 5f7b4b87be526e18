/*
 * The project's stand-in of the app's backend server.
 * Comments on items (type, rid) and replies (type "comment"), their likes, one's own; seed data/comments.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Comments {

    /** code: the comment is someone else's */
    public static final int NOT_YOURS = 3;
    /** code: liked already (like) or not liked (unlike) */
    public static final int ALREADY = 4;

    /** the replies shown with each comment of a list */
    static final int PREVIEW = 3;
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Set<String> TYPES = Set.of("app", "unit", "post", "point", "image", "comment");
    private static final Comparator<Comment> NEWEST =
            Comparator.comparing((Comment c) -> c.createdAt).thenComparingInt(c -> c.id).reversed();

    // one comment of data/comments.json
    private static final class Seed {
        String type;
        int rid;
        String author;
        String content;
        String createdAt;
        int saygood;
        String appKey;
        int appId;
        String appTitle;
        String appBrief;
        List<Seed> replies;
    }

    /** one comment or reply as kept */
    static final class Comment {
        int id;
        String type;
        int rid;
        int userId;
        String content;
        LocalDateTime createdAt;
        // likes of unknown people (seed) and of accounts
        int others;
        final Set<Integer> likers = new HashSet<>();
        String appKey = "";
        int appId;
        String appTitle = "";
        String appBrief = "";
    }

    private final Server server;
    private final Users users;
    private final List<Comment> all = new ArrayList<>();
    private int lastId;

    Comments(Server server) {
        this.server = server;
        this.users = server.users;
        List<Seed> seed = server.seed("comments.json", new TypeToken<List<Seed>>() { }.getType());
        if (seed != null) {
            for (Seed s : seed) {
                add(s, s.type, s.rid);
            }
        }

        server.handle("CommentList", this::list);
        server.handle("CommentPost", this::post);
        server.handle("CommentDelete", this::delete);
        server.handle("CommentSaygood", this::saygood);
        server.handle("CommentDelSaygood", this::delSaygood);
        server.handle("CommentMyList", this::mine);
        server.handle("CommentMyListzu", this::mine);
    }

    // GET type, rid, page, count (token optional) → the comments (replies for "comment"), newest first
    private Answer list(Request r) {
        String type = type(r);
        int rid = r.intParam("rid", 0);
        User u = r.userOrNull();
        List<Comment> found = new ArrayList<>();
        for (Comment c : all) {
            if (c.type.equals(type) && c.rid == rid) {
                found.add(c);
            }
        }
        return page(found, r, u);
    }

    // POST (signed in) type, rid, content, appKey, appId, appTitle → added
    private Answer post(Request r) {
        User u = r.user();
        String type = type(r);
        int rid = r.intParam("rid", 0);
        String content = r.param("content") == null ? "" : r.param("content").trim();
        if (content.isEmpty()) {
            return Answer.fail(Answer.WRONG, "评论内容不能为空");
        }
        if (rid <= 0 || type.equals("comment") && byId(rid) == null) {
            return Answer.fail(Answer.WRONG, "没有要评论的这一项");
        }
        Comment c = new Comment();
        c.id = ++lastId;
        c.type = type;
        c.rid = rid;
        c.userId = u.id;
        c.content = content;
        c.createdAt = LocalDateTime.now().withNano(0);
        c.appKey = text(r.param("appKey"));
        c.appId = number(r.param("appId"));
        c.appTitle = text(r.param("appTitle"));
        all.add(c);
        return Answer.ok(null);
    }

    // POST (signed in) id → the comment and its replies are gone; another's → code 3
    private Answer delete(Request r) {
        User u = r.user();
        Comment c = need(r);
        if (c.userId != u.id) {
            return Answer.fail(NOT_YOURS, "只能删除自己的评论");
        }
        remove(c);
        return Answer.ok(null);
    }

    // POST (signed in) id → liked; liked already → code 4
    private Answer saygood(Request r) {
        User u = r.user();
        Comment c = need(r);
        if (!c.likers.add(u.id)) {
            return Answer.fail(ALREADY, "已经赞过了");
        }
        return Answer.ok(null);
    }

    // POST (signed in) id → unliked; not liked → code 4
    private Answer delSaygood(Request r) {
        User u = r.user();
        Comment c = need(r);
        if (!c.likers.remove(u.id)) {
            return Answer.fail(ALREADY, "还没有赞过");
        }
        return Answer.ok(null);
    }

    // GET (signed in) page, count → the caller's comments and replies, newest first
    private Answer mine(Request r) {
        User u = r.user();
        List<Comment> found = new ArrayList<>();
        for (Comment c : all) {
            if (c.userId == u.id) {
                found.add(c);
            }
        }
        return page(found, r, u);
    }

    /** One page of a list: page from 1, count per page (default 10); newest first. */
    static <T> List<T> slice(List<T> sorted, Request r) {
        int page = Math.max(1, r.intParam("page", 1));
        int count = Math.max(0, r.intParam("count", 10));
        long from = (long) (page - 1) * count;
        if (from >= sorted.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(sorted.subList((int) from, (int) Math.min(sorted.size(), from + count)));
    }

    private Answer page(List<Comment> found, Request r, User u) {
        found.sort(NEWEST);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Comment c : slice(found, r)) {
            data.add(view(c, r, u, true));
        }
        return Answer.page(data, found.size());
    }

    // CommentBean 的字段名；full 时带上最新的几条回复
    private Map<String, Object> view(Comment c, Request r, User u, boolean full) {
        User author = users.byId(c.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("type", c.type);
        m.put("rid", c.rid);
        m.put("author", author == null ? "" : author.nickname);
        m.put("authorAvatar", author == null ? null : author.avatarUrl(r));
        if (c.type.equals("comment")) {
            Comment parent = byId(c.rid);
            User to = parent == null ? null : users.byId(parent.userId);
            m.put("replyAuthor", to == null ? "" : to.nickname);
        }
        m.put("content", c.content);
        m.put("createdAt", TIME.format(c.createdAt));
        if (!full) {
            return m;
        }
        List<Comment> replies = new ArrayList<>();
        for (Comment o : all) {
            if (o.type.equals("comment") && o.rid == c.id) {
                replies.add(o);
            }
        }
        replies.sort(NEWEST);
        List<Map<String, Object>> preview = new ArrayList<>();
        for (Comment o : replies.subList(0, Math.min(PREVIEW, replies.size()))) {
            preview.add(view(o, r, u, false));
        }
        m.put("saygood", c.others + c.likers.size());
        m.put("commentNum", replies.size());
        // 没有回复时不带回复列表（null）：列表见到非 null 就画回复框
        m.put("comments", preview.isEmpty() ? null : preview);
        m.put("myfavor", u != null && c.likers.contains(u.id) ? 1 : 0);
        m.put("mine", u != null && c.userId == u.id ? 1 : 0);
        m.put("appKey", c.appKey);
        m.put("appId", c.appId);
        m.put("appTitle", c.appTitle);
        m.put("appBrief", c.appBrief);
        return m;
    }

    private void add(Seed s, String type, int rid) {
        User u = users.byEmail(s.author);
        if (u == null) {
            server.log("comments.json: no user " + s.author);
            return;
        }
        Comment c = new Comment();
        c.id = ++lastId;
        c.type = type;
        c.rid = rid;
        c.userId = u.id;
        c.content = s.content;
        c.createdAt = LocalDateTime.parse(s.createdAt, TIME);
        c.others = s.saygood;
        c.appKey = text(s.appKey);
        c.appId = s.appId;
        c.appTitle = text(s.appTitle);
        c.appBrief = text(s.appBrief);
        all.add(c);
        if (s.replies != null) {
            for (Seed reply : s.replies) {
                // 回复与所回复的评论在同一个地方
                reply.appKey = s.appKey;
                reply.appId = s.appId;
                reply.appTitle = s.appTitle;
                reply.appBrief = s.appBrief;
                add(reply, "comment", c.id);
            }
        }
    }

    private void remove(Comment c) {
        all.remove(c);
        for (Comment o : new ArrayList<>(all)) {
            if (o.type.equals("comment") && o.rid == c.id && all.contains(o)) {
                remove(o);
            }
        }
    }

    /** Every comment (not the replies), newest first. */
    List<Comment> newest() {
        List<Comment> found = new ArrayList<>();
        for (Comment c : all) {
            if (!c.type.equals("comment")) {
                found.add(c);
            }
        }
        found.sort(NEWEST);
        return found;
    }

    private Comment byId(int id) {
        for (Comment c : all) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    // the comment of parameter id; unknown → code 1
    private Comment need(Request r) {
        Comment c = byId(r.intParam("id", 0));
        if (c == null) {
            throw new Answer.Fail(Answer.WRONG, "没有这条评论");
        }
        return c;
    }

    private static String type(Request r) {
        String type = r.need("type");
        if (!TYPES.contains(type)) {
            throw new Answer.Fail(Answer.WRONG, "未知的评论类型 " + type);
        }
        return type;
    }

    private static String text(String s) {
        return s == null ? "" : s.trim();
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
