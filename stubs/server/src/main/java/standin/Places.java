/*
 * The project's stand-in of the app's backend server.
 * Places: the region, its cities and scenic areas, their cards, weather and nearness; seed data/places.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Places {

    /** the most places in each list of the places near the current one */
    static final int NEAR = 6;

    /** one day of weather as seeded: sky (names the icon weather_<sky>.png), day, min and max °C */
    static final class Day {
        String sky;
        double dayc;
        double minc;
        double maxc;
    }

    /** one place of data/places.json */
    static final class Place {
        int id;
        String appKey;
        /** 0 the region itself, 1 city, 2 scenic area */
        int appType;
        String title;
        String sortKey;
        int rangeFlag;
        int relativeId;
        String titleImage;
        double lat;
        double lng;
        String brief;
        String intro;
        boolean promote;
        List<Day> weather;
    }

    private final Server server;
    private final List<Place> all;

    Places(Server server) {
        this.server = server;
        List<Place> seed = server.seed("places.json", new TypeToken<List<Place>>() { }.getType());
        all = seed == null ? new ArrayList<>() : seed;
        for (Place p : all) {
            String page = "<html><head><meta charset=\"utf-8\"><title>" + p.title + "</title></head><body><h1>"
                    + p.title + "</h1><p>" + p.brief + "</p><p>" + (p.intro == null ? "" : p.intro) + "</p></body></html>";
            server.files.put("face_" + p.appKey + ".html", page.getBytes(StandardCharsets.UTF_8));
        }

        server.handle("ChuanYueTuiJian", this::near);
        server.handle("OtherApps", this::ofKind);
        server.handle("Maintitu", this::header);
        server.handle("FaceInfo", this::face);
        server.handle("TianQi", this::weather);
        server.handle("AppNear", this::nearest);
    }

    /** The place of that key, or null. */
    Place byKey(String appKey) {
        for (Place p : all) {
            if (p.appKey.equals(appKey)) {
                return p;
            }
        }
        return null;
    }

    /** The place of that id, or null. */
    Place byId(int id) {
        for (Place p : all) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    // GET ds → {city, site, promote}: the other cities and scenic areas nearest the place ds first,
    // and the promoted places; at most NEAR in each
    private Answer near(Request r) {
        Place here = need(r, "ds");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("city", around(r, here, 1, false));
        data.put("site", around(r, here, 2, false));
        data.put("promote", around(r, here, -1, true));
        return Answer.ok(data);
    }

    private List<Map<String, Object>> around(Request r, Place here, int appType, boolean promoted) {
        List<Place> found = new ArrayList<>();
        for (Place p : all) {
            if (p != here && p.appType != 0 && (promoted ? p.promote : p.appType == appType)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingDouble(p -> km(here.lat, here.lng, p.lat, p.lng)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : found.subList(0, Math.min(NEAR, found.size()))) {
            list.add(info(r, p));
        }
        return list;
    }

    // GET type (1 cities, 2 scenic areas) → every place of that kind
    private Answer ofKind(Request r) {
        int type = r.intParam("type", 0);
        if (type != 1 && type != 2) {
            return Answer.fail(Answer.WRONG, "没有这种地方 " + type);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Place p : all) {
            if (p.appType == type) {
                list.add(info(r, p));
            }
        }
        return Answer.page(list, list.size());
    }

    // GET ds → {appInfo}: the header info of the place
    private Answer header(Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appInfo", info(r, need(r, "ds")));
        return Answer.ok(data);
    }

    // GET appkey → {appInfo, detail{titleImageUrl, detailUrl}}: the place's card and its intro page
    private Answer face(Request r) {
        Place p = need(r, "appkey");
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("titleImageUrl", r.fileUrl(p.titleImage));
        detail.put("detailUrl", r.fileUrl("face_" + p.appKey + ".html"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appInfo", info(r, p));
        data.put("detail", detail);
        return Answer.ok(data);
    }

    // GET ds → [{icon, temp{dayc, minc, maxc}}]: the place's weather, today first
    private Answer weather(Request r) {
        Place p = need(r, "ds");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Day d : p.weather == null ? new ArrayList<Day>() : p.weather) {
            Map<String, Object> temp = new LinkedHashMap<>();
            temp.put("dayc", d.dayc);
            temp.put("minc", d.minc);
            temp.put("maxc", d.maxc);
            Map<String, Object> day = new LinkedHashMap<>();
            day.put("icon", r.fileUrl("weather_" + d.sky + ".png"));
            day.put("temp", temp);
            list.add(day);
        }
        return Answer.page(list, list.size());
    }

    // GET lat, lng → the city or scenic area nearest that position
    private Answer nearest(Request r) {
        double lat = r.doubleParam("lat", Double.NaN);
        double lng = r.doubleParam("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return Answer.fail(Answer.WRONG, "缺少位置");
        }
        Place best = null;
        for (Place p : all) {
            if (p.appType != 0 && (best == null || km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng))) {
                best = p;
            }
        }
        if (best == null) {
            return Answer.fail(Answer.WRONG, "没有地方");
        }
        return Answer.ok(info(r, best));
    }

    private Place need(Request r, String name) {
        Place p = byKey(r.need(name));
        if (p == null) {
            throw new Answer.Fail(Answer.WRONG, "没有这个地方 " + r.param(name));
        }
        return p;
    }

    /** A place as the app's AppInfo reads it. */
    Map<String, Object> info(Request r, Place p) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("appKey", p.appKey);
        m.put("title", p.title);
        m.put("brief", p.brief);
        m.put("rangeFlag", p.rangeFlag);
        m.put("relativeId", p.relativeId);
        m.put("sortKey", p.sortKey);
        m.put("titleImageUrl", r.fileUrl(p.titleImage));
        m.put("saygood", server.domain(Likes.class).count(Likes.APP, p.id));
        m.put("latitude", p.lat);
        m.put("longitude", p.lng);
        m.put("downloadQRCode", r.fileUrl("qrcode_" + p.appKey + ".png"));
        return m;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
