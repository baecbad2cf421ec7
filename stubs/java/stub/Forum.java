// Stand-in for the forum's real server: its state (users, forums, threads, posts, messages, pictures).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** In-memory state, seeded from stubs/seed.json; Api answers the calls from it. */
class Forum {
    static final int[] NEED = {0, 5, 15, 30, 50, 100, 200, 500, 1000, 2000, 3000, 6000, 10000, 18000, 30000, 60000, 100000, 300000};
    static final String[] LEVEL = {"初级粉丝", "中级粉丝", "高级粉丝", "正式会员", "核心会员", "铁杆会员", "知名人士", "人气楷模", "黄金会员",
            "白金会员", "荣誉会员", "元老", "智者", "贤者", "圣者", "传奇", "至尊", "神"};

    static class User {
        String id, name, pw, bduss, tbs, portrait, sex, age, friends, fans, bg;
        final Map<String, Follow> follows = new LinkedHashMap<>();
        final List<String[]> stores = new ArrayList<>(); // {tid, pid}, newest first
    }

    static class Follow {
        int exp, days;
        LocalDate last; // 最后签到日期

        int level() {
            int l = 0;
            while (l < NEED.length && NEED[l] <= exp) l++;
            return l;
        }

        boolean signed() {
            return LocalDate.now().equals(last);
        }
    }

    static class Board {
        String id, name, avatar;
        int members, posts;
        final Map<String, String> bawu = new HashMap<>(); // uid -> manager / assist
        final List<Topic> threads = new ArrayList<>();
    }

    static class Topic {
        String id, title;
        Board board;
        boolean top, good;
        final List<Post> floors = new ArrayList<>();

        long lastTime() {
            long t = 0;
            for (Post p : floors) {
                t = Math.max(t, p.time);
                for (Post s : p.subs) t = Math.max(t, s.time);
            }
            return t;
        }
    }

    static class Post {
        String id, author;
        Topic thread;
        Post parent; // 楼中楼回复所在的楼，楼层本身为 null
        int floor;
        long time;
        JsonArray content;
        final List<Post> subs = new ArrayList<>();
    }

    static class Msg {
        String to;
        boolean at, read;
        Post post;
    }

    static final Pattern LINK = Pattern.compile("https?://[!-~&&[^<>\"]]+"); // 链接到空白或非 ASCII 字符为止
    final String base;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Board> boards = new LinkedHashMap<>();
    final Map<String, Topic> threads = new HashMap<>();
    final Map<String, Post> posts = new HashMap<>();
    final List<Post> allPosts = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>(); // path under /img/ -> bytes
    final Map<String, int[]> pics = new HashMap<>();     // pic id -> width, height
    final Map<String, String> emoji = new HashMap<>();  // "#(呵呵)" -> image_emoticon1
    final Map<String, String> vcodes = new HashMap<>(); // md5 -> code
    final Random random = new Random();
    String lastVcode;
    int nextPost = 100001, nextThread = 5001;

    Forum(String base) throws IOException {
        this.base = base;
        loadEmoji();
        JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("pics").entrySet()) {
            JsonArray a = e.getValue().getAsJsonArray();
            addPic(e.getKey(), ForumServer.drawPng(a.get(2).getAsString(), a.get(0).getAsInt(), a.get(1).getAsInt(), false));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = s(o, "id"); u.name = s(o, "name"); u.pw = s(o, "pw"); u.bduss = s(o, "bduss"); u.tbs = s(o, "tbs");
            u.portrait = s(o, "portrait"); u.sex = s(o, "sex"); u.age = s(o, "age"); u.friends = s(o, "friends");
            u.fans = s(o, "fans"); u.bg = picUrl(s(o, "bg"));
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("forums")) {
            JsonObject o = e.getAsJsonObject();
            Board b = new Board();
            b.id = s(o, "id"); b.name = s(o, "name"); b.avatar = picUrl(s(o, "avatar"));
            b.members = o.get("members").getAsInt(); b.posts = o.get("posts").getAsInt();
            if (o.has("bawu")) for (Map.Entry<String, JsonElement> m : o.getAsJsonObject("bawu").entrySet())
                b.bawu.put(m.getKey(), m.getValue().getAsString());
            boards.put(b.id, b);
        }
        // [uid, fid, exp, 连签天数, 上次签到(相对今天的天数，null 为从未)]
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray a = e.getAsJsonArray();
            Follow f = new Follow();
            f.exp = a.get(2).getAsInt(); f.days = a.get(3).getAsInt();
            f.last = a.get(4).isJsonNull() ? null : LocalDate.now().plusDays(a.get(4).getAsInt());
            users.get(a.get(0).getAsString()).follows.put(a.get(1).getAsString(), f);
        }
        // 每楼 [作者, 内容(文本或条目数组), [[作者, 内容]...]]；楼层间隔10分钟，楼中楼间隔1分钟
        for (JsonElement e : seed.getAsJsonArray("threads")) {
            JsonObject o = e.getAsJsonObject();
            Topic t = new Topic();
            t.id = s(o, "id"); t.title = s(o, "title"); t.board = boards.get(s(o, "fid"));
            t.top = o.has("top"); t.good = o.has("good");
            t.board.threads.add(t);
            threads.put(t.id, t);
            long time = o.get("time").getAsLong();
            for (JsonElement fe : o.getAsJsonArray("floors")) {
                JsonArray fa = fe.getAsJsonArray();
                Post floor = addPost(t, null, fa.get(0).getAsString(), content(fa.get(1)), time);
                time += 600;
                if (fa.size() > 2) for (JsonElement se : fa.get(2).getAsJsonArray()) {
                    JsonArray sa = se.getAsJsonArray();
                    addPost(t, floor, sa.get(0).getAsString(), content(sa.get(1)), floor.time + 60L * (floor.subs.size() + 1));
                }
            }
            nextThread = Math.max(nextThread, Integer.parseInt(t.id) + 1);
        }
        // [uid, tid, 楼层号]
        for (JsonElement e : seed.getAsJsonArray("stores")) {
            JsonArray a = e.getAsJsonArray();
            Topic t = threads.get(a.get(1).getAsString());
            users.get(a.get(0).getAsString()).stores.add(new String[]{t.id, t.floors.get(a.get(2).getAsInt() - 1).id});
        }
    }

    private static String readSeed() throws IOException {
        Path p = Paths.get("stubs", "seed.json");
        if (Files.exists(p)) return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        try (InputStream in = Forum.class.getResourceAsStream("/stub/seed.json")) {
            if (in == null) throw new IOException("stubs/seed.json not found (run from the project directory)");
            return new String(ForumServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    // 表情对照取自客户端的 EmojiResMapping.getResName：case "#(呵呵)": return "image_emoticon1";
    private void loadEmoji() throws IOException {
        Path p = Paths.get("src/main/java/com/lanrarel/xtieba/utils/EmojiResMapping.java");
        if (!Files.exists(p)) return;
        Matcher m = Pattern.compile("case \"(#\\([^\"]*\\))\":\\s*return \"([^\"]*)\";")
                .matcher(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
        while (m.find()) emoji.put(m.group(1), m.group(2));
    }

    static String s(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }

    private JsonArray content(JsonElement e) {
        return e.isJsonArray() ? e.getAsJsonArray() : parse(e.getAsString());
    }

    /** Stores a floor (parent null) or a floor reply, and the messages it causes. */
    Post addPost(Topic t, Post parent, String author, JsonArray content, long time) {
        Post p = new Post();
        p.id = String.valueOf(nextPost++);
        p.thread = t; p.parent = parent; p.author = author; p.content = content; p.time = time;
        if (parent == null) {
            t.floors.add(p);
            p.floor = t.floors.size();
            if (p.floor > 1) notify(t.floors.get(0).author, false, p);
        } else {
            parent.subs.add(p);
            notify(parent.author, false, p);
        }
        for (JsonElement e : content) {
            JsonObject o = e.getAsJsonObject();
            if ("4".equals(s(o, "type"))) notify(s(o, "uid"), true, p);
        }
        posts.put(p.id, p);
        allPosts.add(p);
        return p;
    }

    private void notify(String to, boolean at, Post p) {
        if (to.equals(p.author)) return;
        Msg m = new Msg();
        m.to = to; m.at = at; m.post = p;
        msgs.add(m);
    }

    User userByName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    String login(String un, String pw) {
        User u = userByName(un == null ? "" : un);
        return u != null && u.pw.equals(pw) ? u.bduss : null;
    }

    /**
     * Text the app sends -> content items: #(名) 表情 type 2, #(pic,id,w,h) 图片 type 3, 链接 type 1,
     * @用户名 type 4, the rest type 0.
     */
    JsonArray parse(String s) {
        JsonArray items = new JsonArray();
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            JsonObject item = null;
            int next = i;
            int close = s.startsWith("#(", i) ? s.indexOf(')', i) : -1;
            if (close > 0) {
                String inner = s.substring(i + 2, close);
                String[] pic = inner.split(",");
                if (pic.length == 4 && pic[0].equals("pic") && pics.containsKey(pic[1])) {
                    item = item("3", null);
                    item.addProperty("bsize", pic[2] + "," + pic[3]);
                    item.addProperty("origin_src", picUrl(pic[1]));
                    item.addProperty("big_cdn_src", picUrl(pic[1]));
                } else if (emoji.containsKey("#(" + inner + ")")) {
                    item = item("2", emoji.get("#(" + inner + ")"));
                    item.addProperty("c", inner);
                }
                next = close + 1;
            } else if (s.startsWith("http://", i) || s.startsWith("https://", i)) {
                Matcher m = LINK.matcher(s).region(i, s.length());
                m.lookingAt();
                next = m.end();
                item = item("1", m.group());
                item.addProperty("link", m.group());
            } else if (s.charAt(i) == '@') {
                User at = null; // 最长的匹配用户名
                for (User u : users.values())
                    if (s.startsWith(u.name, i + 1) && (at == null || u.name.length() > at.name.length())) at = u;
                if (at != null) {
                    next = i + 1 + at.name.length();
                    item = item("4", "@" + at.name);
                    item.addProperty("uid", at.id);
                }
            }
            if (item == null) {
                text.append(s.charAt(i));
                i++;
                continue;
            }
            if (text.length() > 0) items.add(item("0", text.toString()));
            text.setLength(0);
            items.add(item);
            i = next;
        }
        if (text.length() > 0) items.add(item("0", text.toString()));
        return items;
    }

    private static JsonObject item(String type, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        if (text != null) o.addProperty("text", text);
        return o;
    }

    /** Content as one line of text; html: emoticons and pictures as img tags, new lines as br. */
    static String plain(Post p, boolean html) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : p.content) {
            JsonObject o = e.getAsJsonObject();
            String type = s(o, "type");
            if (type.equals("2")) b.append(html ? "<img src=\"" + s(o, "text") + "\">" : "[" + s(o, "c") + "]");
            else if (type.equals("3")) b.append(html ? "<img src=\"" + s(o, "origin_src") + "\">" : "[图片]");
            else if (type.equals("5")) b.append("[视频]");
            else b.append(s(o, "text"));
        }
        return html ? b.toString().replace("\n", "<br>") : b.toString();
    }

    String picUrl(String id) {
        return base + "/img/p/" + id;
    }

    void addPic(String id, byte[] data) {
        try {
            java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
            if (img == null) return;
            pics.put(id, new int[]{img.getWidth(), img.getHeight()});
            images.put("p/" + id, data);
        } catch (IOException e) {
            // 读不出的图片不存
        }
    }

    byte[] image(String path) {
        return images.get(path);
    }

    /** A new captcha: a random 4-character code drawn as a PNG; answers its md5 and picture URL. */
    String[] newVcode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) code.append(chars.charAt(random.nextInt(chars.length())));
        String md5 = md5((code + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        vcodes.put(md5, code.toString());
        images.put("v/" + md5, ForumServer.drawPng(code.toString(), 100, 40, true));
        lastVcode = code.toString();
        // Unlike a real captcha service, which keeps the answer hidden, this stub prints the
        // answer to standard output and stores it in lastVcode, so a local run or a test can read
        // it.
        System.out.println("[stub] captcha " + md5 + " code " + code);
        return new String[]{md5, base + "/img/v/" + md5};
    }

    /** The code answered for md5 (each captcha can be tried once). */
    boolean checkVcode(String md5, String code) {
        String want = vcodes.remove(md5 == null ? "" : md5);
        return want != null && want.equalsIgnoreCase(code == null ? "" : code.trim());
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
