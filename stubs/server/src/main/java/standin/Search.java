/*
 * The project's stand-in of the app's backend server.
 * Search words: a search's filter tags (counting it), hot words, suggestions; seed data/searches.json.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Search {

    private static final class Word {
        transient int id;
        String key;
        int count;
        /** last searched, "yyyy-MM-dd HH:mm:ss" */
        String at;
    }

    private final Server server;
    private final List<Word> words = new ArrayList<>();

    Search(Server server) {
        this.server = server;
        List<Word> seed = server.seed("searches.json", new TypeToken<List<Word>>() { }.getType());
        if (seed != null) {
            for (Word w : seed) {
                w.id = words.size() + 1;
                words.add(w);
            }
        }

        server.handle("SearchTags", this::tags);
        server.handle("SearchHot", this::hot);
        server.handle("SearchLatest", this::latest);
    }

    // GET ds, sq → the shown tags of the region's units that match sq (TagInfo); counts the search
    private Answer tags(Request r) {
        String sq = r.need("sq");
        Word w = words.stream().filter(o -> o.key.equalsIgnoreCase(sq)).findFirst().orElse(null);
        if (w == null) {
            w = new Word();
            w.id = words.size() + 1;
            w.key = sq;
            words.add(w);
        }
        w.count++;
        w.at = Comments.TIME.format(LocalDateTime.now());
        Units units = server.domain(Units.class);
        List<Units.Unit> found = new ArrayList<>();
        for (Units.Unit u : units.in(r.need("ds"))) {
            if (units.matches(u, sq)) {
                found.add(u);
            }
        }
        List<Map<String, Object>> data = units.tagsOf(found);
        return Answer.page(data, data.size());
    }

    // GET page, count → the most searched words first (SearchInfo: id, searchKey)
    private Answer hot(Request r) {
        List<Word> sorted = new ArrayList<>(words);
        sorted.sort(Comparator.comparingInt((Word w) -> -w.count).thenComparing(w -> w.at, Comparator.reverseOrder()));
        return Units.page(sorted, r, w -> Map.of("id", w.id, "searchKey", w.key));
    }

    // GET sq, ds, page, count → suggestions with a word starting with sq (SearchInfo: id, searchKey, title)
    private Answer latest(Request r) {
        String q = r.need("sq").toLowerCase(Locale.ROOT);
        List<Word> sorted = new ArrayList<>(words);
        sorted.sort(Comparator.comparing((Word w) -> w.at).reversed());
        Map<String, String> keys = new LinkedHashMap<>();
        for (Word w : sorted) {
            keys.putIfAbsent(w.key.toLowerCase(Locale.ROOT), w.key);
        }
        for (Units.Unit u : server.domain(Units.class).in(r.need("ds"))) {
            keys.putIfAbsent(u.name.toLowerCase(Locale.ROOT), u.name);
        }
        for (Posts.Post p : server.domain(Posts.class).in(r.need("ds"))) {
            keys.putIfAbsent(p.title.toLowerCase(Locale.ROOT), p.title);
        }
        List<String> found = new ArrayList<>();
        keys.forEach((lower, key) -> {
            if (lower.startsWith(q) || lower.contains(" " + q)) {
                found.add(key);
            }
        });
        return Units.page(found, r, k -> Map.of("id", found.indexOf(k) + 1, "searchKey", k, "title", k));
    }
}
