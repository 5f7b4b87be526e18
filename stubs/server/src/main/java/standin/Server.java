/*
 * The project's stand-in of the app's backend server.
 * Core: routes "/<Name>" (the API class name without "API") to its handler, "/files/" to Stored.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {

    /** A handler of one API name. */
    public interface Handler {
        Answer handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** The accounts, their tokens, and the stored files: shared by every domain. */
    public final Users users = new Users();
    public final Stored files = new Stored();

    private final File dataDir;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<Class<?>, Object> domains = new HashMap<>();
    private final List<String> outbox = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    private Server(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed data of dataDir. */
    public static Server start(int port, File dataDir) throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        Server s = new Server(dataDir);
        // one line a domain
        s.add(new Accounts(s));
        s.add(new Likes(s));
        s.add(new Comments(s));
        s.add(new Pictures(s));
        s.add(new Footprints(s));
        s.add(new Units(s));
        s.add(new Posts(s));
        s.add(new Favourites(s));
        s.add(new Search(s));
        s.add(new Recommendations(s));
        s.add(new Places(s));
        s.add(new Packages(s));

        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::exchange);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        s.log("listening on http://127.0.0.1:" + s.port() + "/ data " + dataDir);
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Registers the handler of one API name, e.g. "UserLogin". */
    public void handle(String name, Handler handler) {
        if (handlers.put(name, handler) != null) {
            throw new IllegalStateException("two handlers for " + name);
        }
    }

    /** A domain object registered at start, e.g. domain(Accounts.class). */
    public <T> T domain(Class<T> type) {
        return type.cast(domains.get(type));
    }

    private void add(Object domain) {
        domains.put(domain.getClass(), domain);
    }

    /** Reads data/<file> as JSON into the given type; null when the file is absent. */
    public <T> T seed(String file, Type type) {
        File f = new File(dataDir, file);
        if (!f.isFile()) {
            return null;
        }
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, type);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f, e);
        }
    }

    /** The bytes of data/<file>, as they are. */
    public byte[] seedBytes(String file) {
        try {
            return Files.readAllBytes(new File(dataDir, file).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file + " in " + dataDir, e);
        }
    }

    /** "Sends" a mail: no mail here, the message goes to the log and the outbox. */
    public synchronized void mail(String to, String text) {
        String line = "outbox: to=" + to + " " + text;
        outbox.add(line);
        log(line);
    }

    /** Every mail line sent so far, oldest first. */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    public void log(String line) {
        System.out.println("[standin] " + line);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path.startsWith("/") ? path.substring(1) : path;
            Answer answer;
            if (name.startsWith("files/")) {
                Request request = new Request(ex, this);
                synchronized (this) {
                    answer = files.answer(request.decode(name.substring("files/".length())));
                }
            } else {
                Handler handler = handlers.get(name);
                if (handler == null) {
                    answer = Answer.fail(404, "no such API: " + name).status(404);
                } else {
                    Request request = new Request(ex, this);
                    synchronized (this) {
                        answer = run(handler, request);
                    }
                }
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + answer);
            send(ex, answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, Answer.fail(-1, String.valueOf(e)).status(500));
        } finally {
            ex.close();
        }
    }

    private static Answer run(Handler handler, Request request) throws Exception {
        try {
            return handler.handle(request);
        } catch (Answer.Fail f) {
            return Answer.fail(f.code, f.getMessage());
        }
    }

    private static void send(HttpExchange ex, Answer answer) throws IOException {
        byte[] body = answer.body();
        ex.getResponseHeaders().set("Content-Type", answer.type());
        for (Map.Entry<String, String> h : answer.headers().entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(answer.status(), -1);
            return;
        }
        ex.sendResponseHeaders(answer.status(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** java standin.Server [port]; the data folder is the system property standin.data. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = System.getProperty("standin.data", "data");
        start(port, new File(data));
    }
}
