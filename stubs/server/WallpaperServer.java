package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the wallpaper server at BuildConfig.URL, which can't be had here. It serves the
 * app's four endpoints on 127.0.0.1 from wallpapers.json beside this file: the pages of top
 * (most downloads first) and latest (newest, the highest id, first) wallpapers, 20 to a page, as
 * {count, next, previous, results}, with 404 for a page past the end; and the two counters, which
 * take a wallpaper's id as a JSON number body and add one to its downloads or views (404 for an
 * unknown id).
 */
public class WallpaperServer {

    static final int PAGE_SIZE = 20;

    public static class Wallpaper {
        public int id;
        public String title;
        public String image_url;
        public int views;
        public int downloads;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    public final List<Wallpaper> wallpapers;
    private final HttpServer http;

    /** Serves on the given port of 127.0.0.1, or on a free one for 0. */
    public WallpaperServer(int port) throws IOException {
        try (FileReader data = new FileReader("stubs/server/wallpapers.json")) {
            wallpapers = gson.fromJson(data, new TypeToken<List<Wallpaper>>() { }.getType());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/wallpaperapp/get_top_images/", e -> page(e, Comparator.comparingInt(w -> -w.downloads)));
        http.createContext("/wallpaperapp/get_latest_images/", e -> page(e, Comparator.comparingInt(w -> -w.id)));
        http.createContext("/wallpaperapp/increment_wallpaper_downloads/", e -> increment(e, w -> w.downloads++));
        http.createContext("/wallpaperapp/increment_wallpaper_views/", e -> increment(e, w -> w.views++));
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized Wallpaper wallpaper(int id) {
        for (Wallpaper w : wallpapers)
            if (w.id == id)
                return w;
        return null;
    }

    private synchronized void page(HttpExchange e, Comparator<Wallpaper> order) throws IOException {
        int page = 1;
        String query = e.getRequestURI().getQuery();
        for (String param : query == null ? new String[0] : query.split("&"))
            if (param.startsWith("page="))
                page = param.substring(5).matches("\\d{1,9}") ? Integer.parseInt(param.substring(5)) : 0;
        List<Wallpaper> sorted = new ArrayList<>(wallpapers);
        sorted.sort(order);
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || page > 1 && from >= sorted.size()) {
            send(e, 404, "{\"detail\": \"Invalid page.\"}");
            return;
        }
        String link = "http://" + e.getRequestHeaders().getFirst("Host") + e.getRequestURI().getPath() + "?page=";
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("count", sorted.size());
        body.put("next", from + PAGE_SIZE < sorted.size() ? link + (page + 1) : null);
        body.put("previous", page > 1 ? link + (page - 1) : null);
        body.put("results", sorted.subList(from, Math.min(from + PAGE_SIZE, sorted.size())));
        send(e, 200, gson.toJson(body));
    }

    private synchronized void increment(HttpExchange e, Consumer<Wallpaper> counter) throws IOException {
        Integer id;
        try {
            id = gson.fromJson(new InputStreamReader(e.getRequestBody(), StandardCharsets.UTF_8), Integer.class);
        } catch (RuntimeException notANumber) {
            id = null;
        }
        Wallpaper w = id == null ? null : wallpaper(id);
        if (w == null) {
            send(e, id == null ? 400 : 404, "{\"detail\": \"No such wallpaper.\"}");
            return;
        }
        counter.accept(w);
        send(e, 200, gson.toJson(w));
    }

    private void send(HttpExchange e, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json");
        e.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server alone: the port is the first argument, 8000 if none is given. */
    public static void main(String[] args) throws IOException {
        WallpaperServer server = new WallpaperServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
        System.out.println("Wallpaper server at " + server.url());
    }
}
