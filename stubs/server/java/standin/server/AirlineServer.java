// Stand-in for the airline's server, used by the tests and the start. Not the real service.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import standin.server.Call.Answer;

/**
 * A small working stand-in for the airline's server (HTTP GET, XML answers), run in-process by the
 * tests and the start. It answers the app's requests under /m/ from the data files in
 * /server-data/ and from what each JSESSIONID session did; every other path gets a plain HTML page
 * naming the path (the web pages the app opens in its WebView).
 */
public final class AirlineServer {

    private static final long SESSION_IDLE_MILLIS = 30 * 60 * 1000L;

    private final HttpServer http;
    private final ExecutorService threads;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, Function<Call, Answer>> api = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private volatile boolean maintenance;

    private AirlineServer(HttpServer http, Data data) {
        this.http = http;
        this.data = data;
        Info info = new Info(data);
        Trips trips = new Trips(data);
        api.put("/m/airports", info::airports);
        api.put("/m/login", info::login);
        api.put("/m/logout", call -> {
            sessions.remove(call.session.id);
            call.session.ended = true;
            return Answer.xml(Xml.response().leaf("result", "SUCCESS"));
        });
        api.put("/m/version", info::version);
        api.put("/m/promotions", info::promotions);
        api.put("/m/promotions/image", info::promotionImage);
        api.put("/m/flightstatus/options", info::flightStatusOptions);
        api.put("/m/flightstatus/validate", info::flightStatusValidation);
        api.put("/m/availability/search", trips::recordSearch);
        api.put("/m/availability", trips::availability);
        api.put("/m/availability/selectDeparture", call -> trips.select(call, false));
        api.put("/m/availability/selectReturn", call -> trips.select(call, true));
        api.put("/m/booking", trips::booking);
        api.put("/m/mybookings/validate", trips::myBookings);
        api.put("/m/checkin/search", trips::checkInSearch);
        api.put("/m/checkin/selectFlights", trips::checkInSelectFlights);
        api.put("/m/checkin/contact", trips::checkInContact);
        api.put("/m/checkin/confirm", trips::checkIn);
        api.put("/m/barcodes", trips::barcodes);
        threads = Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "airline-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(threads);
        http.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0: any free port). */
    public static AirlineServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            AirlineServer server = new AirlineServer(http, Data.load());
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's endpoint setting for this server, without a trailing slash. */
    public String endpoint() {
        return "http://localhost:" + port();
    }

    /** While on, every API request (under /m/) answers HTTP 512. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Changes one version setting (a key of version.properties); the next version request answers it. */
    public void setVersionSetting(String key, String value) {
        data.version.setProperty(key, value);
    }

    public void stop() {
        http.stop(0);
        threads.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            boolean isApi = path.startsWith("/m/");
            Answer answer;
            if (isApi && maintenance) {
                answer = Answer.error(512, "error.maintenance", "The service is down for maintenance. Please try again later.");
            } else {
                List<String> ids = cookieIds(exchange);
                Session session = session(ids);
                Call call = new Call(params(exchange.getRequestURI().getRawQuery()), session);
                synchronized (session) {
                    answer = isApi ? api(path, call) : page(path);
                }
                if (!session.ended && !ids.contains(session.id)) {
                    exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
                }
            }
            exchange.getResponseHeaders().set("Content-Type", answer.type());
            exchange.sendResponseHeaders(answer.status(), answer.body().length == 0 ? -1 : answer.body().length);
            exchange.getResponseBody().write(answer.body());
        }
    }

    private Answer api(String path, Call call) {
        Function<Call, Answer> handler = api.get(path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (handler == null) {
            return Answer.error(404, "error.unknown.request", "Unknown request " + path + ".");
        }
        try {
            return handler.apply(call);
        } catch (Call.Failure f) {
            return Answer.error(200, f.key, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Answer.error(500, "error.internal", "The stand-in failed: " + e);
        }
    }

    private static Answer page(String path) {
        String name = Xml.escape(path);
        String finish = path.equals("/web/itinerary")
                ? "<p><button onclick=\"window.Android.fetchBooking()\">Finish booking</button></p>" : "";
        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + name
                + "</title></head><body><h1>" + name + "</h1><p>Stand-in page for " + name + ".</p>"
                + finish + "<p><a href=\"/web/home\">Home</a></p></body></html>";
        return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first JSESSIONID that names a live session; else a new session, which takes over the
     * first sent id if there is a usable one. Ids are never changed afterwards.
     */
    private Session session(List<String> ids) {
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.lastUsed > SESSION_IDLE_MILLIS);
        for (String id : ids) {
            Session live = sessions.get(id);
            if (live != null) {
                live.lastUsed = now;
                return live;
            }
        }
        String id = ids.stream().filter(v -> v.matches("[A-Za-z0-9._-]{1,128}") && !v.equals("null"))
                .findFirst().orElseGet(() -> {
                    byte[] bytes = new byte[16];
                    random.nextBytes(bytes);
                    return HexFormat.of().withUpperCase().formatHex(bytes);
                });
        return sessions.computeIfAbsent(id, Session::new);
    }

    private static List<String> cookieIds(HttpExchange exchange) {
        List<String> ids = new ArrayList<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split("[;,]")) {
                String[] nv = cookie.trim().split("=", 2);
                if (nv.length == 2 && nv[0].trim().equals("JSESSIONID")) {
                    ids.add(nv[1].trim().replace("\"", ""));
                }
            }
        }
        return ids;
    }

    /** Decodes %xx and '+'; empty pairs (as in "&&record-checkin=true") are skipped. */
    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
