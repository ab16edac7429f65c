// Stand-in for the ad server (ad services are not rebuilt here): a small HTTP server on this
// machine that answers the SDK's JSON requests and serves the ad and close-button images as plain
// placeholder PNGs. Tests and the example start it at the address of the ad_server_url setting.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class AdServer {

    /** The error code of an answer with no ad: AdError.ErrorNoAds in the SDK. */
    public static final int NO_AD = 1;

    /** The error code that answers for placements with no ad: NO_AD unless a test sets another. */
    public volatile int errorCode = NO_AD;

    private final HttpServer server;
    private final String base;
    private final List<String> placements;
    private final List<JSONObject> requests = new ArrayList<>();

    /** Listens at serverURL's host and port; the placements named have an ad, others have none. */
    public AdServer(String serverURL, String... placements) throws IOException {
        URI uri = URI.create(serverURL);
        base = "http://" + uri.getHost() + ":" + uri.getPort();
        this.placements = Arrays.asList(placements);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::answer);
        server.createContext("/ad/", image("ad.png"));
        server.createContext("/close.png", image("close.png"));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far under one key (getInterstitial, clickAd, watchedAd, profiling). */
    public synchronized List<JSONObject> requests(String key) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : requests) {
            if (request.has(key)) {
                found.add(request.optJSONObject(key));
            }
        }
        return found;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                requests.add(request);
            }
            JSONObject answer = new JSONObject();
            JSONObject ask = request.optJSONObject("getInterstitial");
            if (ask != null) {
                String placementId = ask.getString("placementId");
                if (placements.contains(placementId)) {
                    answer.put("imageURL", base + "/ad/" + placementId + ".png");
                    answer.put("targetURL", base + "/landing/" + placementId);
                    answer.put("adId", "ad-" + placementId);
                } else {
                    answer.put("error", errorCode);
                }
            }
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private HttpHandler image(String name) {
        return exchange -> {
            try (InputStream in = AdServer.class.getResourceAsStream(name)) {
                send(exchange, 200, in.readAllBytes());
            }
        };
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
