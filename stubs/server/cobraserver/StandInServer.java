// Stand-in for the app's own server (Global.SERVER), run on this machine by the tests and the start command.
package cobraserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own server (Global.SERVER, the calls of control/CobraHttpManager).
 * HTTPS on this machine with the key store ${test.ssl.dir}/server.p12 (password changeit).
 * Members and every area's data live in memory; each path the app calls has one handler.
 * Parameters are read from the query string and the form body, passwords from the body only; a repeated key takes its last value.
 */
public class StandInServer {

    public interface Handler {
        JSONObject handle(Request r) throws Exception;
    }

    /** An area that adds its own fields to the start_app answer for the member of the device. */
    public interface StartInfo {
        void startInfo(Member m, JSONObject answer) throws Exception;
    }

    public final Members members = new Members();
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<Object> areas = new ArrayList<>();
    private HttpsServer https;

    public static StandInServer start() throws Exception {
        return start(0);
    }

    public static StandInServer start(int port) throws Exception {
        StandInServer server = new StandInServer();
        server.listen(port);
        server.register();
        return server;
    }

    // 영역별 호출 등록
    private void register() {
        areas.add(new BrowserCalls(this));
        areas.add(new SnsCalls(this));
        areas.add(new AccountCalls(this));
        areas.add(new SocialCalls(this));
        areas.add(new CoinCalls(this));
        areas.add(new BrowserPageCalls(this));
    }

    public String url() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
    }

    public void on(String path, Handler h) {
        if (handlers.putIfAbsent(path, h) != null) {
            throw new IllegalStateException("two handlers for " + path);
        }
    }

    /** The area object of the given class (for its data). */
    public <T> T area(Class<T> type) {
        for (Object a : areas) {
            if (type.isInstance(a)) {
                return type.cast(a);
            }
        }
        return null;
    }

    /** Serves under prefix, as type, the bytes that lookup gives for the rest of the path (404 when it gives null). */
    public void files(String prefix, String type, Function<String, byte[]> lookup) {
        https.createContext(prefix, ex -> {
            byte[] body = lookup.apply(ex.getRequestURI().getPath().substring(prefix.length()));
            if (body == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("no file " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, type, body);
            }
        });
    }

    List<StartInfo> startInfos() {
        List<StartInfo> list = new ArrayList<>();
        for (Object a : areas) {
            if (a instanceof StartInfo) {
                list.add((StartInfo) a);
            }
        }
        return list;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("proc", 0);
    }

    public static JSONObject fail(String result) throws Exception {
        return new JSONObject().put("proc", -1).put("result", result);
    }

    private void listen(int port) throws Exception {
        char[] pass = "changeit".toCharArray();
        File store = new File(System.getProperty("test.ssl.dir", "target/test-ssl"), "server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        https.createContext("/", this::serve);
        https.start();
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Handler h = handlers.get(path);
            if (h == null) {
                status = 404;
                body = ("no call " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Request r = new Request(this, path, ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
                body = h.handle(r).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        send(ex, status, status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    /** Runs the server on its own: java cobraserver.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }
}
