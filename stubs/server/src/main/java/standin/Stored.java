/*
 * The project's stand-in of the app's backend server.
 * The files served at /files/<name>: uploads (in memory), else a one-colour placeholder image.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class Stored {

    private static final class Item {
        final String type;
        final byte[] bytes;

        Item(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Map<String, Item> items = new HashMap<>();

    /** Stores the bytes under a new unique name "<prefix>-<random>.<ext of filename>"; returns the name. */
    public synchronized String store(String prefix, String filename, byte[] bytes) {
        String ext = extension(filename, "jpg");
        String name = prefix + "-" + Users.token().substring(0, 12) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
        items.put(name, new Item(type(name), bytes));
        return name;
    }

    /** Stores the bytes under exactly this name (replacing what was there). */
    public synchronized void put(String name, byte[] bytes) {
        items.put(name, new Item(type(name), bytes));
    }

    public synchronized boolean has(String name) {
        return items.containsKey(name);
    }

    /** GET /files/<name>: the stored file, else a placeholder, else 404. */
    synchronized Answer answer(String name) {
        Item i = items.get(name);
        if (i != null) {
            return Answer.bytes(i.type, i.bytes);
        }
        byte[] made = placeholder(name, 320, 240);
        if (made != null) {
            return Answer.bytes(type(name), made);
        }
        return Answer.fail(404, "no such file: " + name).status(404);
    }

    /** A w×h image of one colour chosen from the name, encoded by the name's extension; null for other kinds. */
    public static byte[] placeholder(String name, int w, int h) {
        String ext = extension(name, "");
        String format = ext.equals("png") ? "png" : ext.equals("jpg") || ext.equals("jpeg") ? "jpg" : null;
        if (format == null) {
            return null;
        }
        float hue = (name.hashCode() & 0xffff) / 65536f;
        Color c = Color.getHSBColor(hue, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = c.getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        return encode(img, format);
    }

    /** Encodes an image as "jpg" or "png". */
    public static byte[] encode(BufferedImage img, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The content type of a file name, by extension. */
    public static String type(String name) {
        switch (extension(name, "")) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp3":
                return "audio/mpeg";
            case "zip":
                return "application/zip";
            case "html":
                return "text/html; charset=utf-8";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    /** The lower-case extension of a file name, or def when it has none. */
    public static String extension(String name, String def) {
        if (name == null) {
            return def;
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : def;
    }
}
