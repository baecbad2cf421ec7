// Stand-in for the forum's real server and its sign-in page, for runs and tests on this machine.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * HTTP side: POST /api/{call} (form body, upload takes raw bytes), GET/POST /login, GET /img/{id}.
 * Start standalone: java -cp gson.jar:classes stub.ForumServer [port]   (default 8280)
 */
public class ForumServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    final Forum forum;
    private final Api api;

    public ForumServer(int port) throws IOException {
        // Unlike the real forum server, this one listens only on the loopback address, so only
        // programs on this machine can reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        forum = new Forum(baseUrl());
        api = new Api(forum);
    }

    public void start() {
        server.start();
        System.out.println("[stub] forum server at " + baseUrl());
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The code of the captcha issued last (also printed in the log), so a test can answer it. */
    public String lastVcode() {
        synchronized (forum) {
            return forum.lastVcode;
        }
    }

    public static void main(String[] args) throws IOException {
        ForumServer s = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8280);
        s.start();
        System.out.println(s.baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                if (!path.equals("/api/upload")) p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                String json;
                synchronized (forum) {
                    json = api.call(path.substring(5), p, body);
                }
                if (json == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/login")) {
                login(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (forum) {
                    img = forum.image(path.substring(5));
                }
                if (img == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // 登录页：un/pw 正确则种下 BDUSS cookie
    private void login(HttpExchange ex, Map<String, String> f) throws IOException {
        String msg = "";
        if ("POST".equals(ex.getRequestMethod())) {
            String bduss;
            synchronized (forum) {
                bduss = forum.login(f.get("un"), f.get("pw"));
            }
            if (bduss != null) {
                ex.getResponseHeaders().add("Set-Cookie", "BDUSS=" + bduss + "; Path=/");
                page(ex, "<p>登录成功</p>");
                return;
            }
            msg = "<p style=\"color:red\">用户名或密码错误</p>";
        }
        page(ex, msg + "<form method=\"post\" action=\"/login\">"
                + "<p>用户名 <input name=\"un\"></p><p>密码 <input name=\"pw\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"登录\"></p></form>");
    }

    private static void page(HttpExchange ex, String inner) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>登录</title></head><body>"
                + inner + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Draws text on a coloured PNG: seed pictures and forum avatars, and captchas (noisy). */
    static byte[] drawPng(String text, int w, int h, boolean noise) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random r = new Random(noise ? System.nanoTime() : text.hashCode());
        g.setColor(noise ? Color.WHITE : Color.getHSBColor(r.nextFloat(), 0.4f, 0.9f));
        g.fillRect(0, 0, w, h);
        if (noise) {
            g.setStroke(new BasicStroke(1.5f));
            for (int i = 0; i < 6; i++) {
                g.setColor(new Color(r.nextInt(200), r.nextInt(200), r.nextInt(200)));
                g.drawLine(r.nextInt(w), r.nextInt(h), r.nextInt(w), r.nextInt(h));
            }
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(h * 2 / 3, w * 3 / 2 / Math.max(1, text.length())))));
        int tw = g.getFontMetrics().stringWidth(text);
        g.drawString(text, (w - tw) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
}
