package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the market and news servers that CMApi calls, which can't be reached from here: an
 * HTTP server on 127.0.0.1 answering quotes, charts and news searches in the shapes CMApi reads,
 * computed from the rate table rates.txt and the articles in news.txt beside it, and the favicons
 * that NewsAdapter shows.
 * By itself: java -cp target/classes market.MarketServer [port]
 */
public class MarketServer {

    private static final Pattern SPAN = Pattern.compile("(\\d+)(mo|m|d|y)");

    /** Units of each currency per US dollar. */
    private final Map<String, Double> usdRates = new HashMap<>();
    /** title, url, source, age */
    private final List<String[]> articles = new ArrayList<>();
    private final HttpServer server;

    private MarketServer(int port) throws IOException {
        for (String line : readLines("rates.txt")) {
            String[] parts = line.split(" ");
            usdRates.put(parts[0], Double.parseDouble(parts[1]));
        }
        for (String line : readLines("news.txt")) {
            articles.add(line.split("\\|"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v7/finance/quote", this::quote);
        server.createContext("/v7/finance/chart/", this::chart);
        server.createContext("/search", this::news);
        server.createContext("/s2/favicons", this::favicon);
        server.start();
    }

    /** Starts the server on the port, or on a free one for 0. */
    public static MarketServer start(int port) throws IOException {
        return new MarketServer(port);
    }

    /** What CMApi's hosts are set to, to reach this server. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MarketServer marketServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Market stand-in listening on " + marketServer.getUrl());
    }

    /**
     * The price of a pair symbol "XXXYYY=X" in YYY per XXX, where "YYY=X" is based on USD; null
     * for a symbol of another form or an unknown code.
     */
    private Double price(String symbol) {
        // Unlike a real market, only currency pairs are priced: 5 characters ("JPY=X", per US
        // dollar) or 8 ("GBPJPY=X"). Anything else gives null.
        if (!symbol.endsWith("=X") || (symbol.length() != 5 && symbol.length() != 8)) {
            return null;
        }
        String base = symbol.length() == 5 ? "USD" : symbol.substring(0, 3);
        Double baseRate = usdRates.get(base);
        Double counterRate = usdRates.get(symbol.substring(symbol.length() - 5, symbol.length() - 2));
        return baseRate == null || counterRate == null ? null : counterRate / baseRate;
    }

    private void quote(HttpExchange exchange) throws IOException {
        StringBuilder results = new StringBuilder();
        for (String symbol : params(exchange).getOrDefault("symbols", "").split(",")) {
            Double price = price(symbol);
            if (price != null) {
                // The service names a pair based on USD by its counter currency alone.
                String name = symbol.startsWith("USD") ? symbol.substring(3) : symbol;
                results.append(results.length() > 0 ? "," : "")
                        .append("{\"symbol\":\"").append(name).append("\",\"regularMarketPrice\":").append(price).append('}');
            }
        }
        send(exchange, 200, "application/json", "{\"quoteResponse\":{\"result\":[" + results + "],\"error\":null}}");
    }

    private void chart(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Double price = price(path.substring(path.lastIndexOf('/') + 1));
        Map<String, String> params = params(exchange);
        if (price == null || !params.containsKey("range") || !params.containsKey("interval")) {
            send(exchange, 404, "application/json", "{\"chart\":{\"result\":null,\"error\":{\"code\":\"Not Found\"}}}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long interval = seconds(params.get("interval"), now);
        // The series is computed, not real: range / interval points ending now. For example, range
        // 5d and interval 1d give 5 points. Each open is the previous close, and the first open is
        // the rate.
        int count = (int) Math.max(1, seconds(params.get("range"), now) / interval);
        StringBuilder times = new StringBuilder(), opens = new StringBuilder(), closes = new StringBuilder();
        double close = price;
        for (int i = 0; i < count; i++) {
            String separator = i > 0 ? "," : "";
            opens.append(separator).append(close);
            // A small deterministic swing around the pair's rate.
            close = price * (1 + 0.02 * Math.sin(i * 6.0 / count));
            times.append(separator).append(now - (count - 1 - i) * interval);
            closes.append(separator).append(close);
        }
        send(exchange, 200, "application/json", "{\"chart\":{\"result\":[{\"meta\":{\"previousClose\":" + price
                + "},\"timestamp\":[" + times + "],\"indicators\":{\"quote\":[{\"open\":[" + opens
                + "],\"close\":[" + closes + "]}]}}],\"error\":null}}");
    }

    /** Seconds in a span such as "10m", "5d", "6mo", "2y" or "ytd". */
    private static long seconds(String span, long now) {
        if (span.equals("ytd")) {
            return now - LocalDate.now(ZoneOffset.UTC).withDayOfYear(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        }
        Matcher matcher = SPAN.matcher(span);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("span " + span);
        }
        long n = Long.parseLong(matcher.group(1));
        switch (matcher.group(2)) {
            case "m":
                return n * 60;
            case "d":
                return n * 86400;
            case "mo":
                return n * 30 * 86400;
            default:
                return n * 365 * 86400;
        }
    }

    /** Ten articles from start whose title names a code of the query, as div.g result blocks. */
    private void news(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange);
        List<String[]> matches = new ArrayList<>();
        for (String[] article : articles) {
            for (String code : params.getOrDefault("q", "").trim().split("\\s+")) {
                // Unlike a search engine, matching is a case-sensitive substring test on the
                // title: "USD GBP" matches any title that contains either code.
                if (!code.isEmpty() && article[0].contains(code)) {
                    matches.add(article);
                    break;
                }
            }
        }
        StringBuilder html = new StringBuilder("<html><body>");
        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        for (int i = start; i < Math.min(start + 10, matches.size()); i++) {
            String[] article = matches.get(i);
            html.append("<div class=\"g\"><a href=\"").append(article[1]).append("\"><h3>").append(article[0])
                    .append("</h3></a><div class=\"slp\">").append(article[2]).append('-').append(article[3])
                    .append("</div></div>");
        }
        send(exchange, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    /** A plain square PNG whose colour follows the host of the URL in domain. */
    private void favicon(HttpExchange exchange) throws IOException {
        int hash = String.valueOf(URI.create(params(exchange).getOrDefault("domain", "")).getHost()).hashCode();
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        // The hash's low byte picks the hue and one more bit a darker or lighter shade.
        graphics.setColor(Color.getHSBColor((hash & 0xff) / 256f, 0.7f, (hash & 0x200) == 0 ? 0.55f : 0.85f));
        graphics.fillRect(0, 0, 16, 16);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static Map<String, String> params(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static List<String> readLines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                MarketServer.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }
}
