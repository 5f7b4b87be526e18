/*
 * The project's stand-in of the app's backend server.
 * Units of the regions (detail, nearest, by category/filters/tag) and the region tree; seed data/units.json.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

public final class Units {

    /** a place of Places (no title here) or a district; parent null for the root */
    static final class Region {
        String key;
        String title;
        String parent;
    }

    /** a tag of units and posts; hidden ones only make lists (banner, must see, ads…) */
    static final class Tag {
        int id;
        String title;
        boolean hidden;
    }

    static final class Unit {
        int id;
        String name;
        int type;
        /** the smallest region it lies in */
        String area;
        List<Integer> tags;
        /** price per person / ticket in yuan, or none */
        Integer price;
        String priceInfo;
        String openTime;
        String phone;
        String address;
        String traffic;
        String brief;
        String introduction;
        double lat;
        double lng;
        String image;
        List<String> pictures;
        /** a scenic spot's own guide: the appKey of its place */
        String app;
    }

    private static final class Seed {
        List<Region> regions;
        List<Tag> tags;
        List<Unit> units;
    }

    private final Server server;
    private final Map<String, Region> regions = new LinkedHashMap<>();
    private final Map<Integer, Tag> tags = new LinkedHashMap<>();
    private final List<Unit> units = new ArrayList<>();

    Units(Server server) {
        this.server = server;
        Seed seed = server.seed("units.json", Seed.class);
        if (seed != null) {
            seed.regions.forEach(g -> regions.put(g.key, g));
            seed.tags.forEach(t -> tags.put(t.id, t));
            units.addAll(seed.units);
        }

        server.handle("UnitDetail", this::detail);
        server.handle("RecommendList", this::recommend);
        server.handle("UnitType", this::byType);
        server.handle("UnitTag", this::byTag);
        server.handle("QuYu", this::quYu);
    }

    // GET id → the unit with its introduction, prices, times, pictures and its guide app
    private Answer detail(Request r) {
        return Answer.ok(view(need(r), r, true));
    }

    // GET id, page, count → the other units, nearest to this one first
    private Answer recommend(Request r) {
        Unit u = need(r);
        List<Unit> found = new ArrayList<>(units);
        found.remove(u);
        found.sort(Comparator.comparingDouble(o -> metres(o.lat, o.lng, u.lat, u.lng)));
        return page(found, r, o -> view(o, r, false));
    }

    // GET ds, typeId (0 all), sortby (distance|favor), lat, lng, nearby (metres, 0 = any), sq, qp, page, count
    private Answer byType(Request r) {
        String ds = r.need("ds");
        int type = r.intParam("typeId", 0);
        double lat = r.doubleParam("lat", 0);
        double lng = r.doubleParam("lng", 0);
        int nearby = r.intParam("nearby", 0);
        Filter filter = new Filter(r.param("qp"));
        List<Unit> found = new ArrayList<>();
        for (Unit u : in(ds)) {
            if ((type == 0 || u.type == type) && matches(u, r.param("sq")) && filter.passes(u)
                    && (nearby <= 0 || metres(u.lat, u.lng, lat, lng) <= nearby)) {
                found.add(u);
            }
        }
        if ("distance".equals(r.param("sortby"))) {
            found.sort(Comparator.comparingDouble(u -> metres(u.lat, u.lng, lat, lng)));
        } else if ("favor".equals(r.param("sortby"))) {
            found.sort(Comparator.comparingInt((Unit u) -> -likes(u)));
        }
        return page(found, r, u -> view(u, r, false));
    }

    // GET ds, tagId, page, count (without: all) → the region's units with that tag
    private Answer byTag(Request r) {
        int tag = r.intParam("tagId", 0);
        List<Unit> found = new ArrayList<>();
        for (Unit u : in(r.need("ds"))) {
            if (u.tags.contains(tag)) {
                found.add(u);
            }
        }
        return page(found, r, u -> view(u, r, false));
    }

    // GET ds → the regions one level under it: unit_name, unit_app_key
    private Answer quYu(Request r) {
        String ds = r.need("ds");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Region g : regions.values()) {
            if (ds.equals(g.parent)) {
                Places.Place place = server.domain(Places.class).byKey(g.key);
                data.add(Map.of("unit_name", place == null ? g.title : place.title, "unit_app_key", g.key));
            }
        }
        return Answer.page(data, data.size());
    }

    // the "params" of qp: {"params":{"minCost","maxCost","minSG","tags":"3,7"}}, each optional
    private final class Filter {
        Integer minCost, maxCost, minSG;
        final List<Integer> tags = new ArrayList<>();

        Filter(String qp) {
            if (qp == null || qp.isBlank()) {
                return;
            }
            try {
                JsonObject p = JsonParser.parseString(qp).getAsJsonObject().getAsJsonObject("params");
                minCost = p.has("minCost") ? p.get("minCost").getAsInt() : null;
                maxCost = p.has("maxCost") ? p.get("maxCost").getAsInt() : null;
                minSG = p.has("minSG") ? p.get("minSG").getAsInt() : null;
                for (String t : p.has("tags") ? p.get("tags").getAsString().split(",") : new String[0]) {
                    tags.add(Integer.valueOf(t.trim()));
                }
            } catch (RuntimeException e) {
                throw new Answer.Fail(Answer.WRONG, "筛选条件 qp 不对: " + qp);
            }
        }

        // a price bound leaves out the units without a price; every chosen tag must be on the unit
        boolean passes(Unit u) {
            if ((minCost != null || maxCost != null) && u.price == null
                    || minCost != null && u.price < minCost || maxCost != null && u.price > maxCost
                    || minSG != null && likes(u) < minSG) {
                return false;
            }
            return u.tags.containsAll(tags);
        }
    }

    /** The units lying in a region (or in the regions under it), in seed order. */
    List<Unit> in(String ds) {
        List<Unit> found = new ArrayList<>();
        for (Unit u : units) {
            if (within(u.area, ds)) {
                found.add(u);
            }
        }
        return found;
    }

    /** Whether region key lies in region ds (or is it). */
    boolean within(String key, String ds) {
        for (Region g = regions.get(key); g != null; g = regions.get(g.parent)) {
            if (g.key.equals(ds)) {
                return true;
            }
        }
        return false;
    }

    /** The appKey of the place a region lies in: itself or the nearest one above. */
    String place(String key) {
        Region g = regions.get(key);
        while (server.domain(Places.class).byKey(g.key) == null) {
            g = regions.get(g.parent);
        }
        return g.key;
    }

    /** Whether the name, brief or a shown tag holds the search words (none: always). */
    boolean matches(Unit u, String sq) {
        return holds(sq, u.tags, u.name, u.brief);
    }

    /** Whether sq (trimmed, any case) is empty or in one of the texts or the titles of the shown tags. */
    boolean holds(String sq, List<Integer> tagIds, String... texts) {
        if (sq == null || sq.isBlank()) {
            return true;
        }
        String q = sq.trim().toLowerCase(Locale.ROOT);
        List<String> all = new ArrayList<>(Arrays.asList(texts));
        all.addAll(Arrays.asList(tagTitles(tagIds).split(",")));
        for (String t : all) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    /** The titles of the shown tags among the ids, comma separated. */
    String tagTitles(List<Integer> ids) {
        List<String> titles = new ArrayList<>();
        for (int id : ids) {
            Tag t = tags.get(id);
            if (t != null && !t.hidden) {
                titles.add(t.title);
            }
        }
        return String.join(",", titles);
    }

    /** The shown tags of these units, in tag order: id, title. */
    List<Map<String, Object>> tagsOf(List<Unit> list) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Tag t : tags.values()) {
            if (!t.hidden && list.stream().anyMatch(u -> u.tags.contains(t.id))) {
                data.add(Map.of("id", t.id, "title", t.title));
            }
        }
        return data;
    }

    Unit byId(int id) {
        for (Unit u : units) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    /** The unit whose own guide is the place with this id, or null. */
    Unit ofApp(int appId) {
        Places.Place place = server.domain(Places.class).byId(appId);
        for (Unit u : units) {
            if (place != null && place.appKey.equals(u.app)) {
                return u;
            }
        }
        return null;
    }

    int likes(Unit u) {
        return server.domain(Likes.class).count(Likes.UNIT, u.id);
    }

    // UnitDetailInfo 的字段名；full 时带详情
    Map<String, Object> view(Unit u, Request r, boolean full) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("unit_id", u.id);
        m.put("unit_type", u.type);
        m.put("unit_name", u.name);
        m.put("brief", u.brief);
        m.put("thumb_url", r.fileUrl(u.image));
        m.put("address", u.address);
        m.put("tag", tagTitles(u.tags));
        m.put("saygood", likes(u));
        m.put("latitude", u.lat);
        m.put("longitude", u.lng);
        if (!full) {
            return m;
        }
        m.put("introduction", u.introduction);
        m.put("price_average", u.price == null ? null : "¥" + u.price + "/人");
        m.put("price_info", u.priceInfo);
        m.put("open_time", u.openTime);
        m.put("contact_info", u.phone);
        m.put("traffic_info", u.traffic);
        List<Map<String, Object>> images = new ArrayList<>();
        for (String p : u.pictures) {
            images.add(Map.of("thumb_url", r.fileUrl(p), "file_name", p));
        }
        m.put("images", images);
        if (u.app != null) {
            Places places = server.domain(Places.class);
            m.put("app", places.info(r, places.byKey(u.app)));
        }
        return m;
    }

    // the unit of parameter id; unknown → code 1
    private Unit need(Request r) {
        Unit u = byId(r.intParam("id", 0));
        if (u == null) {
            throw new Answer.Fail(Answer.WRONG, "没有这个机构");
        }
        return u;
    }

    /** One page (page from 1; without count: all) of a list, each item viewed, with the list's total. */
    static <T> Answer page(List<T> list, Request r, Function<T, Object> view) {
        int count = r.intParam("count", 0);
        long from = count > 0 ? (long) (Math.max(1, r.intParam("page", 1)) - 1) * count : 0;
        List<Object> data = new ArrayList<>();
        for (long i = from; i < list.size() && (count <= 0 || i < from + count); i++) {
            data.add(view.apply(list.get((int) i)));
        }
        return Answer.page(data, list.size());
    }

    /** The distance in metres between two points. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        return Places.km(lat1, lng1, lat2, lng2) * 1000;
    }
}
