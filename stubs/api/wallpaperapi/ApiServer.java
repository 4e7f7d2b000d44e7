/*
 * Stand-in for the wallpaper API server (api.wallpaper.example and api.wallpaper-service.example),
 * which can't be had here. It serves the PNGs under images/<group>/<catalog>/ as the API's image
 * lists, catalog list, images and random image, and keeps like counts in memory. The app reaches it
 * as an HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=18089), so it answers whatever the host.
 *
 * Run from the project folder:  java stubs/api/wallpaperapi/ApiServer.java [port] [images folder]
 * (defaults 18089 and stubs/api/images), or call ApiServer.start() in the tests' or the app's JVM,
 * where it listens on the http.proxyPort that the JVM has.
 */
package wallpaperapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

    private static final String IMAGE_URL = "http://api.wallpaper-service.example/wallpaper/api.php?a=image&f=";
    private static final Random RANDOM = new Random();
    private static HttpServer server;

    private final File dir;
    private final Map<String, Integer> likes = new HashMap<String, Integer>();

    private ApiServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        serve(port, new File(args.length > 1 ? args[1] : "stubs/api/images"));
        System.out.println("API stand-in on 127.0.0.1:" + port);
        // The server's threads are daemons: keep this JVM alive until it is stopped.
        Thread.currentThread().join();
    }

    public static synchronized void start() {
        if (server == null) {
            try {
                // Where the JVM's proxy setting points the app.
                server = serve(Integer.getInteger("http.proxyPort", 18089), new File("stubs/api/images"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static HttpServer serve(int port, File dir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/wallpaper/api.php", new ApiServer(dir));
        s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "api-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        // The dispatcher thread takes its daemon state from the thread that starts the server.
        Thread starter = new Thread() {
            public void run() {
                s.start();
            }
        };
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return s;
    }

    /** One image file: images/<group>/<catalog>/<title>.png */
    private static class Img {
        File file;
        String sum, catalog;
    }

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
        }
        String a = q.get("a");
        List<Img> all = scan();
        Img img = find(all, q.get("f"));
        if ("images".equals(a)) {
            send(ex, 200, "application/json; charset=utf-8", images(all, q).getBytes("UTF-8"));
        } else if ("catalogs".equals(a)) {
            send(ex, 200, "application/json; charset=utf-8", catalogs().getBytes("UTF-8"));
        } else if ("image".equals(a) && img != null) {
            send(ex, 200, "image/png", scaled(img.file, q.get("w"), q.get("h")));
        } else if ("randomimg".equals(a) && !all.isEmpty()) {
            send(ex, 200, "image/png", Files.readAllBytes(all.get(RANDOM.nextInt(all.size())).file.toPath()));
        } else if (("like".equals(a) || "unlike".equals(a)) && img != null) {
            synchronized (likes) {
                Integer n = likes.get(img.sum);
                likes.put(img.sum, Math.max(0, (n == null ? 0 : n) + ("like".equals(a) ? 1 : -1)));
            }
            send(ex, 200, "text/plain", new byte[0]);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }

    /** a=images: k filters by catalog; o=hot|new|rand orders; p (1-based) and ps (default 120) page. */
    private String images(List<Img> all, Map<String, String> q) {
        List<Img> list = new ArrayList<Img>();
        for (Img img : all) {
            if (q.get("k") == null || q.get("k").equals(img.catalog)) {
                list.add(img);
            }
        }
        String o = q.get("o");
        if ("hot".equals(o)) {
            final Map<String, Integer> counts;
            synchronized (likes) {
                counts = new HashMap<String, Integer>(likes);
            }
            Collections.sort(list, new Comparator<Img>() {
                public int compare(Img x, Img y) {
                    return count(counts, y.sum) - count(counts, x.sum);
                }
            });
        } else if ("new".equals(o)) {
            Collections.sort(list, new Comparator<Img>() {
                public int compare(Img x, Img y) {
                    return Long.compare(y.file.lastModified(), x.file.lastModified());
                }
            });
        } else if ("rand".equals(o)) {
            Collections.shuffle(list, RANDOM);
        }
        int p = q.get("p") == null ? 1 : Integer.parseInt(q.get("p"));
        int ps = q.get("ps") == null ? 120 : Integer.parseInt(q.get("ps"));
        StringBuilder sb = new StringBuilder("[");
        for (int i = (p - 1) * ps; i < Math.min(p * ps, list.size()); i++) {
            Img img = list.get(i);
            String title = img.file.getName().substring(0, img.file.getName().length() - 4);
            sb.append(sb.length() > 1 ? "," : "").append("{\"Title\":").append(str(title))
                    .append(",\"ThumbUrl\":").append(str(IMAGE_URL + img.sum))
                    .append(",\"ImageUrl\":").append(str(IMAGE_URL + img.sum))
                    .append(",\"ImageChecksum\":").append(str(img.sum)).append("}");
        }
        return sb.append("]").toString();
    }

    private static int count(Map<String, Integer> counts, String sum) {
        Integer n = counts.get(sum);
        return n == null ? 0 : n;
    }

    /** a=catalogs: one entry per catalog folder, ids from 10, order = index of its group folder. */
    private String catalogs() {
        StringBuilder sb = new StringBuilder("[");
        int id = 10;
        int order = 0;
        for (File group : list(dir, true)) {
            for (File catalog : list(group, true)) {
                sb.append(sb.length() > 1 ? "," : "").append("{\"id\":").append(id++)
                        .append(",\"name\":").append(str(catalog.getName()))
                        .append(",\"desciption\":").append(str(catalog.getName()))
                        .append(",\"catalog\":").append(str(group.getName()))
                        .append(",\"url\":\"\",\"order\":").append(order).append("}");
            }
            order++;
        }
        return sb.append("]").toString();
    }

    private List<Img> scan() throws IOException {
        List<Img> all = new ArrayList<Img>();
        for (File group : list(dir, true)) {
            for (File catalog : list(group, true)) {
                for (File file : list(catalog, false)) {
                    Img img = new Img();
                    img.file = file;
                    img.sum = md5(Files.readAllBytes(file.toPath()));
                    img.catalog = catalog.getName();
                    all.add(img);
                }
            }
        }
        return all;
    }

    private static Img find(List<Img> all, String sum) {
        for (Img img : all) {
            if (img.sum.equals(sum)) {
                return img;
            }
        }
        return null;
    }

    /** The folders (dirs = true) or the .png files in dir, by name. */
    private static List<File> list(File dir, boolean dirs) {
        File[] files = dir.listFiles();
        List<File> list = new ArrayList<File>();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                if (dirs ? f.isDirectory() : f.isFile() && f.getName().endsWith(".png")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    /** The file's bytes unchanged when it fits within w x h, else a PNG scaled down to fit. */
    private static byte[] scaled(File file, String w, String h) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (w == null && h == null) {
            return bytes;
        }
        BufferedImage src = ImageIO.read(file);
        double scale = Math.min(w == null ? 1 : Integer.parseInt(w) / (double) src.getWidth(),
                h == null ? 1 : Integer.parseInt(h) / (double) src.getHeight());
        if (scale >= 1) {
            return bytes;
        }
        int nw = Math.max(1, (int) Math.round(src.getWidth() * scale));
        int nh = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage out = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, nw, nh, null);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bos);
        return bos.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Map<String, String> params(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s != null) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static String str(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
