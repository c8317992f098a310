// Stand-in for the radar servers the app fetches from, which can't be reached here: a small
// working replacement, JDK only, not part of the app. Every answer is computed from the clock at
// the request, in the shapes the app's parsers read:
//   .../weather-maps.json            radar past (13, ten minutes apart up to now) and nowcast (3),
//                                    satellite infrared (13), each {time: Unix seconds, path},
//                                    oldest first
//   /bosai/jmatile/data/nowc/targetTimes_N3.json
//                                    {basetime, validtime} pairs as yyyyMMddHHmmss UTC, five
//                                    minutes apart, newest first
//   /radarthai/radar.json            {time: Unix seconds, path}, oldest first
//   /radarthai/<time>.png            a radar picture made for that frame; 404 for other times
// Run: java stubs/server/radarserver/RadarServer.java PORT
package radarserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import javax.imageio.ImageIO;

public class RadarServer {
    private static final DateTimeFormatter JMA_TIME =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC);

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Clock.systemUTC());
        System.out.println("Radar stand-in serving on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts serving on 127.0.0.1 at the port (0 for any free one), with "now" read from the clock. */
    public static HttpServer start(int port, Clock clock) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, clock.instant().getEpochSecond()));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, long now) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/weather-maps.json")) {
            send(exchange, 200, "application/json", weatherMaps(now).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/bosai/jmatile/data/nowc/targetTimes_N3.json")) {
            send(exchange, 200, "application/json", targetTimes(now).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/radarthai/radar.json")) {
            send(exchange, 200, "application/json", frames(thaiTimes(now), "/radarthai/", ".png")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/radarthai/") && path.endsWith(".png")
                && thaiTimes(now).contains(path.substring(11, path.length() - 4))) {
            send(exchange, 200, "image/png", picture(Long.parseLong(path.substring(11, path.length() - 4))));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** count times, step seconds apart, oldest first, the last at newest. */
    private static List<String> times(long newest, int count, long step) {
        List<String> times = new ArrayList<>();
        for (int i = count - 1; i >= 0; i--) times.add(Long.toString(newest - i * step));
        return times;
    }

    private static String frames(List<String> times, String prefix, String suffix) {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String time : times) {
            list.add("{\"time\":" + time + ",\"path\":\"" + prefix + time + suffix + "\"}");
        }
        return list.toString();
    }

    private static String weatherMaps(long now) {
        long latest = now / 600 * 600;
        return "{\"version\":\"2.0\",\"generated\":" + now + ",\"radar\":{\"past\":"
                + frames(times(latest, 13, 600), "/v2/radar/", "")
                + ",\"nowcast\":" + frames(times(latest + 3 * 600, 3, 600), "/v2/radar/nowcast_", "")
                + "},\"satellite\":{\"infrared\":" + frames(times(latest, 13, 600), "/v2/satellite/", "")
                + "}}";
    }

    /** Observed frames have basetime = validtime; forecast frames start from the latest base. */
    private static String targetTimes(long now) {
        long base = now / 300 * 300;
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (int i = 6; i >= -11; i--) {
            long valid = base + i * 300L;
            list.add("{\"basetime\":\"" + JMA_TIME.format(Instant.ofEpochSecond(Math.min(valid, base)))
                    + "\",\"validtime\":\"" + JMA_TIME.format(Instant.ofEpochSecond(valid)) + "\"}");
        }
        return list.toString();
    }

    private static List<String> thaiTimes(long now) {
        return times(now / 600 * 600, 13, 600);
    }

    /** A rain cell that drifts east frame by frame, on a picture whose size tells frames apart. */
    private static byte[] picture(long time) throws IOException {
        int frame = (int) (time / 600 % 40);
        BufferedImage image = new BufferedImage(120 + frame, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 110, 255, 200));
        g.fillOval(10 + 2 * frame, 50, 50, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
