/*
 * The project's stand-in of the app's backend server.
 * Offline data packages of the scenic areas (DldataDownload), made on first ask; seed data/packages.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Packages {

    static final class Site {
        String appKey;
        int siteId;
        String title;
        String version;
        Area map;
        List<Point> points;
        List<Route> routes;
        List<Integer> backgroundAudioes;
        List<Integer> briefAudioes;
        List<Integer> adAudioes;
    }

    /** the map picture: its size in pixels at scale 1 and the lng/lat of its edges */
    static final class Area {
        int width;
        int height;
        double west;
        double north;
        double east;
        double south;
    }

    static final class Point {
        int id;
        String name;
        String type;
        /** lng, lat */
        double[] position;
        double[][] outline;
        String introduction;
        int images;
    }

    static final class Route {
        int id;
        String name;
        String time;
        int[] points;
        String info;
    }

    // the app's detail levels (scale ×100) and its tile size
    private static final int[] LEVELS = {25, 50, 100};
    private static final int TILE = 256;

    private final Server server;
    private final Map<String, Site> sites = new HashMap<>();

    Packages(Server server) {
        this.server = server;
        List<Site> seed = server.seed("packages.json", new TypeToken<List<Site>>() {
        }.getType());
        if (seed != null) {
            for (Site s : seed) {
                sites.put(s.appKey, s);
            }
        }
        server.handle("DldataDownload", this::describe);
    }

    // GET site (a scenic area's appKey) → siteId, version, host1..3, dataUrl, backgroundAudioes, briefAudioes ({id,url})
    private Answer describe(Request r) throws Exception {
        Site s = sites.get(r.param("site"));
        if (s == null) {
            return Answer.fail(Answer.WRONG, "没有这个景区的离线数据");
        }
        String zip = s.appKey + "-" + s.version + ".zip";
        if (!server.files.has(zip)) {
            server.files.put(zip, zip(s));
        }
        // this server is every host the package is on
        String host = r.fileUrl("").replaceFirst("files/$", "");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("siteId", s.siteId);
        d.put("version", s.version);
        d.put("host1", host);
        d.put("host2", host);
        d.put("host3", host);
        d.put("dataUrl", "files/" + zip);
        d.put("backgroundAudioes", audios(r, s.appKey + "-bg-", s.backgroundAudioes));
        d.put("briefAudioes", audios(r, s.appKey + "-brief-", s.briefAudioes));
        return Answer.ok(d);
    }

    private List<Map<String, Object>> audios(Request r, String prefix, List<Integer> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : ids) {
            String name = prefix + id + ".mp3";
            if (!server.files.has(name)) {
                server.files.put(name, silence(3));
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", id);
            a.put("url", r.fileUrl(name));
            list.add(a);
        }
        return list;
    }

    /** The zip as the app unpacks it into .JqData/<appKey>/: data.db, map/, image/, audio/. */
    private static byte[] zip(Site s) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bytes)) {
            put(z, "data.db", db(s));
            for (int level : LEVELS) {
                int w = (s.map.width * level + 99) / 100;
                int h = (s.map.height * level + 99) / 100;
                byte[] tile = Stored.placeholder(s.appKey + "_" + level + ".png", TILE, TILE);
                for (int col = 0; col * TILE < w; col++) {
                    for (int row = 0; row * TILE < h; row++) {
                        put(z, "map/" + s.appKey + "_" + level + "_" + col + "_" + row + ".png", tile);
                    }
                }
            }
            for (Point p : s.points) {
                for (int n = 1; n <= p.images; n++) {
                    String name = image(s, p, n);
                    put(z, "image/" + name, Stored.placeholder(name, 320, 240));
                }
            }
            for (String name : audioFiles(s)) {
                put(z, "audio/" + name, silence(2));
            }
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream z, String name, byte[] data) throws Exception {
        z.putNextEntry(new ZipEntry(name));
        z.write(data);
        z.closeEntry();
    }

    private static String image(Site s, Point p, int n) {
        return s.appKey + "-" + p.id + "-" + n + ".jpg";
    }

    // narration of each point, between the stops of each route, and the ads
    private static List<String> audioFiles(Site s) {
        List<String> names = new ArrayList<>();
        for (Point p : s.points) {
            names.add(s.appKey + "-" + p.id + ".mp3");
        }
        for (Route r : s.routes) {
            for (int i = 1; i < r.points.length; i++) {
                names.add(s.appKey + "-r" + r.id + "-" + r.points[i] + ".mp3");
            }
        }
        for (int id : s.adAudioes) {
            names.add(s.appKey + "-ad-" + id + ".mp3");
        }
        return names;
    }

    /** data.db: the tables of the app's newmaps.beans, filled from the seed. */
    private static byte[] db(Site s) throws Exception {
        File f = File.createTempFile("standin-" + s.appKey, ".db");
        try {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + f.getPath());
                 Statement st = c.createStatement()) {
                st.executeUpdate("CREATE TABLE map_info (id INTEGER PRIMARY KEY, def_z INTEGER)");
                st.executeUpdate("CREATE TABLE map (id INTEGER PRIMARY KEY, map_id INTEGER, name TEXT,"
                        + " x INTEGER, y INTEGER, longitude REAL, latitude REAL)");
                st.executeUpdate("CREATE TABLE viewpoints (id INTEGER PRIMARY KEY, name TEXT, parentName TEXT,"
                        + " coordinates TEXT, introduction TEXT, mapCoordinate TEXT, asset_id TEXT, type TEXT,"
                        + " class INTEGER, def_x REAL, def_y REAL, def_z INTEGER, def_code TEXT, distance REAL)");
                st.executeUpdate("CREATE TABLE image (id INTEGER PRIMARY KEY, view_point_id INTEGER, file_name TEXT)");
                st.executeUpdate("CREATE TABLE audio (id INTEGER PRIMARY KEY, view_point_id INTEGER, file_name TEXT)");
                st.executeUpdate("CREATE TABLE cross_audio (id INTEGER PRIMARY KEY, route_id INTEGER,"
                        + " oviewpoint_id INTEGER, file_name TEXT)");
                st.executeUpdate("CREATE TABLE ad_audio (id INTEGER PRIMARY KEY, file_name TEXT)");
                st.executeUpdate("CREATE TABLE route (id INTEGER PRIMARY KEY, route_name TEXT, travel_time TEXT,"
                        + " route_data TEXT, zoom_scale TEXT, zoom_x TEXT, zoom_y TEXT)");
                Area m = s.map;
                insert(c, "INSERT INTO map_info VALUES (?, ?)", 1, 0);
                insert(c, "INSERT INTO map VALUES (?, ?, ?, ?, ?, ?, ?)", 1, 1, "左上角", 0, 0, m.west, m.north);
                insert(c, "INSERT INTO map VALUES (?, ?, ?, ?, ?, ?, ?)", 2, 1, "右下角", m.width, m.height, m.east, m.south);
                int image = 0;
                for (Point p : s.points) {
                    StringBuilder outline = new StringBuilder();
                    for (double[] v : p.outline) {
                        outline.append(outline.length() == 0 ? "" : " ").append(v[0]).append(',').append(v[1]);
                    }
                    double x = (p.position[0] - m.west) / (m.east - m.west) * m.width;
                    double y = (m.north - p.position[1]) / (m.north - m.south) * m.height;
                    insert(c, "INSERT INTO viewpoints VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p.id, p.name,
                            s.title, outline.toString(), p.introduction, p.position[0] + "," + p.position[1], null,
                            p.type, 0, x, y, 0, "", 0);
                    for (int n = 1; n <= p.images; n++) {
                        insert(c, "INSERT INTO image VALUES (?, ?, ?)", ++image, p.id, image(s, p, n));
                    }
                    insert(c, "INSERT INTO audio VALUES (?, ?, ?)", p.id, p.id, s.appKey + "-" + p.id + ".mp3");
                }
                int cross = 0;
                for (Route r : s.routes) {
                    StringBuilder units = new StringBuilder();
                    double lng = 0, lat = 0;
                    for (int i = 0; i < r.points.length; i++) {
                        units.append(i == 0 ? "" : ",").append(r.points[i]);
                        Point p = point(s, r.points[i]);
                        lng += p.position[0] / r.points.length;
                        lat += p.position[1] / r.points.length;
                        if (i > 0) {
                            insert(c, "INSERT INTO cross_audio VALUES (?, ?, ?, ?)", ++cross, r.id, r.points[i],
                                    s.appKey + "-r" + r.id + "-" + r.points[i] + ".mp3");
                        }
                    }
                    Map<String, String> data = new LinkedHashMap<>();
                    data.put("units", units.toString());
                    data.put("info", r.info);
                    insert(c, "INSERT INTO route VALUES (?, ?, ?, ?, ?, ?, ?)", r.id, r.name, r.time,
                            Server.GSON.toJson(data), "0.5", String.valueOf(lng), String.valueOf(lat));
                }
                for (int id : s.adAudioes) {
                    insert(c, "INSERT INTO ad_audio VALUES (?, ?)", id, s.appKey + "-ad-" + id + ".mp3");
                }
            }
            return Files.readAllBytes(f.toPath());
        } finally {
            f.delete();
        }
    }

    private static Point point(Site s, int id) {
        for (Point p : s.points) {
            if (p.id == id) {
                return p;
            }
        }
        throw new IllegalStateException("packages.json: route of " + s.appKey + " names no point " + id);
    }

    private static void insert(Connection c, String sql, Object... values) throws Exception {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }

    /** An mp3 of silence: MPEG-1 layer III frames (32 kbit/s, 48 kHz, mono, 24 ms each) with no sound data. */
    static byte[] silence(int seconds) {
        int frames = seconds * 1000 / 24;
        byte[] b = new byte[frames * 96];
        for (int i = 0; i < b.length; i += 96) {
            b[i] = (byte) 0xFF;
            b[i + 1] = (byte) 0xFB;
            b[i + 2] = 0x14;
            b[i + 3] = (byte) 0xC0;
        }
        return b;
    }
}
