package com.alretec.reader.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;

/**
 * Stands in for the app's servers (app API, forum API, user center, statistics, file hosts): one
 * in-process HTTP server on 127.0.0.1 with a free port, answering from stubs/server/data.
 *
 * <pre>
 * StubServer server = new StubServer().start();   // loads the data, registers every *Routes class
 * server.baseUrl();                               // "http://127.0.0.1:PORT/"
 * server.data();                                  // the run's data, to look at what clients changed
 * server.stop();
 * </pre>
 * The app is pointed at it with {@link StubApp}. Paths: /app/index.php?[app=..&]c=..&a=.. (app
 * API, also the feedback host), /bbsapi/... (forum), /usercenter/... (user center), /tj/...
 * (statistics), /payeco/... (the pay channel's notice), /files/NAME.
 */
public final class StubServer {

    private static final String PACKAGE = StubServer.class.getPackage().getName();

    private final Router router = new Router();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> failures = new CopyOnWriteArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private StubData data;
    private String baseUrl;

    public synchronized StubServer start() throws IOException {
        if (http != null) {
            return this;
        }
        for (Routes routes : findRoutes()) {
            routes.register(router);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = new StubData(dataDir(), baseUrl);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return baseUrl;
    }

    public StubData data() {
        return data;
    }

    /** Every request so far, as "METHOD path?query". */
    public List<String> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** Requests that found no route or whose route failed (a test may assert this is empty). */
    public List<String> failures() {
        return Collections.unmodifiableList(failures);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        Reply reply;
        try {
            StubRequest request = new StubRequest(exchange, data);
            Router.Handler handler = router.find(request);
            if (handler == null) {
                failures.add("no route: " + line);
                System.err.println("[stub-server] no route: " + line);
                reply = Reply.status(0, "no route").code(404);
            } else {
                synchronized (data) {
                    reply = handler.handle(request);
                }
            }
        } catch (StubRequest.BadRequest e) {
            failures.add(e.getMessage() + ": " + line);
            reply = Reply.status(0, e.getMessage()).code(400);
        } catch (Exception | AssertionError e) {
            failures.add(e + ": " + line);
            System.err.println("[stub-server] " + line);
            e.printStackTrace();
            reply = Reply.status(0, String.valueOf(e)).code(500);
        }
        // recorded once handled, so a test that waits for a request sees the data it changed
        requests.add(line);
        byte[] body = reply.body();
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(reply.code, head ? -1 : body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        } catch (IOException ignored) {
            // the client went away (e.g. a download paused mid-way)
        }
    }

    /** stubs/server/data: the system property stub.data, or found upwards from the working directory. */
    static File dataDir() {
        String prop = System.getProperty("stub.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File candidate = new File(d, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/data not found above " + System.getProperty("user.dir"));
    }

    /** Every public *Routes class of this package on the class path, in name order. */
    private static List<Routes> findRoutes() throws IOException {
        ClassLoader loader = StubServer.class.getClassLoader();
        String dir = PACKAGE.replace('.', '/');
        TreeSet<String> names = new TreeSet<>();
        for (Enumeration<URL> urls = loader.getResources(dir); urls.hasMoreElements(); ) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).list();
                for (String f : files == null ? new String[0] : files) {
                    names.add(f);
                }
            } else if ("jar".equals(url.getProtocol())) {
                for (Enumeration<JarEntry> e = ((JarURLConnection) url.openConnection()).getJarFile().entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                        names.add(n.substring(dir.length() + 1));
                    }
                }
            }
        }
        List<Routes> found = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith("Routes.class") || n.contains("$") || n.equals("Routes.class")) {
                continue;
            }
            try {
                Class<?> c = Class.forName(PACKAGE + "." + n.substring(0, n.length() - 6), true, loader);
                if (Routes.class.isAssignableFrom(c) && Modifier.isPublic(c.getModifiers()) && !c.isInterface()
                        && !Modifier.isAbstract(c.getModifiers())) {
                    found.add((Routes) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create stub routes " + n, e);
            }
        }
        return found;
    }
}
