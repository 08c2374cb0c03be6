// Stand-in for the ad service's API (the service is not rebuilt here): a loopback HTTP server that
// answers a spot request's JSON with an ad made from it, whose image (a PNG made in memory) it serves.
package net.nend.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class AdApiServer {
    private final HttpServer server;
    private final byte[] png;

    /** Port 0 picks a free port. The ad API is at getUrl() + "v2/". */
    public AdApiServer(int port) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every ad's image is this same blank 4x4 PNG, whatever spot is in imageUrl, unlike the
        // real service's creatives.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/", this::answerAd);
        server.createContext("/image.png", exchange -> send(exchange, 200, "image/png", png));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answerAd(HttpExchange exchange) throws IOException {
        String status;
        try {
            JSONObject request = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Any non-empty apiKey is accepted here, while the real service checks the key.
            if (!request.optString("apiKey").isEmpty()) {
                int spotId = request.getInt("spotId");
                JSONObject ad = new JSONObject().put("spotId", spotId)
                        .put("imageUrl", getUrl() + "image.png?spot=" + spotId);
                send(exchange, 200, "application/json",
                        new JSONObject().put("ad", ad).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            status = "apiKey is required";
        } catch (JSONException e) {
            status = "Bad request: " + e.getMessage();
        }
        send(exchange, 400, "text/plain", status.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
