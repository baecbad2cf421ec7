// Stand-in for the forum's real server: the answers of /api/{call}, computed from the Forum state.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.Forum.Board;
import stub.Forum.Follow;
import stub.Forum.Msg;
import stub.Forum.Post;
import stub.Forum.Topic;
import stub.Forum.User;

class Api {
    static final int THREADS = 10, FLOORS = 10, SUBS = 5, ROWS = 10; // 每页条数
    static final List<String> WRITES = Arrays.asList("likeTieba", "unlikeTieba", "sign", "msign", "addReply",
            "addReply2Someone", "addThread", "addStore", "rmStore", "upload");
    private final Forum f;
    private Map<String, String> p;
    private User u;

    Api(Forum f) {
        this.f = f;
    }

    /** The JSON answer, or null for an unknown call. */
    String call(String name, Map<String, String> params, byte[] body) {
        p = params;
        u = null;
        for (User x : f.users.values()) if (x.bduss.equals(p.get("BDUSS"))) u = x;
        JsonObject r;
        if (u == null) r = err(name, "1", "用户未登录");
        else if (WRITES.contains(name) && !u.tbs.equals(p.get("tbs"))) r = err(name, "3", "tbs错误");
        else switch (name) {
            case "profile": r = o("error_code", "0", "anti", o("tbs", u.tbs),
                    "user", o("id", u.id, "name", u.name, "portraith", u.portrait, "sex", u.sex)); break;
            case "forumrecommend": r = forumrecommend(); break;
            case "searchTieba": r = searchTieba(); break;
            case "threadPage": r = threadPage(); break;
            case "likeTieba": r = likeTieba(); break;
            case "unlikeTieba": r = unlikeTieba(); break;
            case "sign": r = sign(); break;
            case "msign": r = msign(); break;
            case "likeForumList": r = likeForumList(); break;
            case "contentPage": r = contentPage(); break;
            case "subFloor": r = subFloor(); break;
            case "addReply": case "addReply2Someone": case "addThread": r = add(name); break;
            case "upload": r = upload(body); break;
            case "addStore": case "rmStore": r = store(name.equals("addStore")); break;
            case "threadStore": r = threadStore(); break;
            case "userPost": r = userPost(); break;
            case "friendProfile": r = friendProfile(); break;
            case "replyme": case "atme": r = messages(name.equals("atme")); break;
            case "msg": r = o("error_code", "0", "message", counts()); break;
            default: return null;
        }
        return r.toString();
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Long) o.addProperty((String) kv[i], (Long) v); // 数字；int 一律发成字符串
            else o.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
        }
        return o;
    }

    private static JsonObject err(String call, String code, String msg) {
        return call.equals("msign") ? o("error", o("errno", code, "usermsg", msg))
                : o("error_code", code, "error_msg", msg);
    }

    private String arg(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private int num(String k, int def) {
        try {
            return Integer.parseInt(arg(k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Board board(String fid, String kw) {
        for (Board b : f.boards.values()) if (b.id.equals(fid) || b.name.equals(kw)) return b;
        return null;
    }

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    private static <T> List<T> slice(List<T> l, int from, int n) {
        return from >= l.size() || from < 0 ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + n));
    }

    private JsonObject forumrecommend() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Follow> e : u.follows.entrySet()) {
            Board b = f.boards.get(e.getKey());
            a.add(o("forum_id", b.id, "forum_name", b.name, "level_id", e.getValue().level(),
                    "is_sign", bit(e.getValue().signed()), "avatar", b.avatar));
        }
        return o("error_code", "0", "like_forum", a);
    }

    private JsonObject searchTieba() {
        String q = arg("query").trim().toLowerCase();
        if (q.isEmpty()) return err("searchTieba", "4", "请输入吧名");
        JsonArray a = new JsonArray();
        for (Board b : f.boards.values()) if (b.name.toLowerCase().contains(q)) a.add(b.name);
        return o("error_code", "0", "fname", a);
    }

    private JsonObject threadPage() {
        Board b = board(null, arg("kw"));
        if (b == null) return err("threadPage", "340001", "本吧不存在");
        List<Topic> list = new ArrayList<>(b.threads);
        list.sort((x, y) -> x.top != y.top ? (x.top ? -1 : 1) : Long.compare(y.lastTime(), x.lastTime()));
        int pn = Math.max(1, num("pn", 1));
        JsonArray rows = new JsonArray();
        for (Topic t : slice(list, (pn - 1) * THREADS, THREADS)) {
            Post first = t.floors.get(0);
            User a = f.users.get(first.author);
            String text = Forum.plain(first, false);
            JsonArray abs = new JsonArray(), media = new JsonArray();
            if (!text.trim().isEmpty()) abs.add(o("text", text.length() > 60 ? text.substring(0, 60) : text));
            for (JsonElement e : first.content)
                if ("3".equals(Forum.s(e.getAsJsonObject(), "type")))
                    media.add(o("type", "3", "src_pic", Forum.s(e.getAsJsonObject(), "big_cdn_src")));
            rows.add(o("id", t.id, "tid", t.id, "title", t.title, "reply_num", t.floors.size() - 1,
                    "last_time_int", t.lastTime(), "is_top", bit(t.top), "is_good", bit(t.good),
                    "author", o("name_show", a.name, "portrait", a.portrait), "abstract", abs, "media", media));
        }
        Follow fo = u.follows.get(b.id);
        int level = fo == null ? 0 : fo.level();
        JsonObject forum = o("id", b.id, "name", b.name, "avatar", b.avatar, "member_num", (long) b.members,
                "post_num", (long) b.posts, "is_like", bit(fo != null), "level_id", level,
                "level_name", level == 0 ? "" : Forum.LEVEL[level - 1],
                "sign_in_info", o("user_info", o("is_sign_in", bit(fo != null && fo.signed()),
                        "cont_sign_num", fo == null ? 0 : fo.days)));
        return o("error_code", "0", "page", o("current_page", (long) pn, "has_more", pn * THREADS < list.size() ? 1L : 0L),
                "forum", forum, "thread_list", rows);
    }

    private JsonObject likeTieba() {
        Board b = board(arg("fid"), arg("kw"));
        if (b == null) return err("likeTieba", "4", "本吧不存在");
        Follow fo = u.follows.get(b.id);
        if (fo == null) {
            u.follows.put(b.id, fo = new Follow());
            b.members++;
        }
        return o("error_code", "0", "info", o("level_id", fo.level(), "level_name", Forum.LEVEL[fo.level() - 1]));
    }

    private JsonObject unlikeTieba() {
        Board b = board(arg("fid"), arg("kw"));
        if (b == null) return err("unlikeTieba", "4", "本吧不存在");
        if (u.follows.remove(b.id) != null) b.members--;
        return o("error_code", "0");
    }

    // 连签：昨天签过则加一天，否则从1开始；每次签到加6经验
    private static void signIn(Follow fo) {
        fo.days = LocalDate.now().minusDays(1).equals(fo.last) ? fo.days + 1 : 1;
        fo.last = LocalDate.now();
        fo.exp += 6;
    }

    private JsonObject sign() {
        Board b = board(null, arg("kw"));
        Follow fo = b == null ? null : u.follows.get(b.id);
        if (fo == null) return err("sign", "340006", "请先关注本吧");
        if (fo.signed()) return err("sign", "160002", "亲，你之前已经签过了");
        signIn(fo);
        return o("error_code", "0", "user_info", o("is_sign_in", "1", "cont_sign_num", fo.days));
    }

    private JsonObject msign() {
        JsonArray info = new JsonArray();
        for (String id : arg("forum_ids").split(",")) {
            Follow fo = u.follows.get(id.trim());
            if (fo == null || fo.signed()) continue;
            signIn(fo);
            info.add(o("forum_id", id.trim(), "forum_name", f.boards.get(id.trim()).name, "signed", "1",
                    "cont_sign_num", fo.days));
        }
        return o("error", o("errno", "0", "usermsg", ""), "info", info);
    }

    private JsonObject likeForumList() {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Follow> e : u.follows.entrySet()) {
            Board b = f.boards.get(e.getKey());
            Follow fo = e.getValue();
            a.add(o("avatar", b.avatar, "cont_sign_num", fo.days, "forum_id", b.id, "forum_name", b.name,
                    "is_sign_in", bit(fo.signed()), "need_exp", Forum.NEED[Math.min(fo.level(), Forum.NEED.length - 1)],
                    "user_exp", fo.exp, "user_level", fo.level()));
        }
        return o("error_code", "0", "forum_info", a);
    }

    private JsonObject userOf(String id, Board b) {
        User x = f.users.get(id);
        Follow fo = x.follows.get(b.id);
        String bawu = b.bawu.get(id);
        return o("id", x.id, "name_show", x.name, "portrait", x.portrait, "level_id", fo == null ? 0 : fo.level(),
                "is_bawu", bit(bawu != null), "bawu_type", bawu == null ? "" : bawu);
    }

    private JsonObject contentPage() {
        Topic t = f.threads.get(arg("kz"));
        if (t == null) return err("contentPage", "4", "帖子不存在");
        String lz = t.floors.get(0).author;
        boolean reverse = "1".equals(arg("r"));
        List<Post> list = new ArrayList<>();
        for (Post x : t.floors) if (!"1".equals(arg("lz")) || x.author.equals(lz)) list.add(x);
        if (reverse) Collections.reverse(list);
        int start = 0;
        Post at = f.posts.get(arg("pid"));
        if (at != null && at.parent != null) at = at.parent;
        if (at != null && at.thread == t) {
            while (start < list.size() && (reverse ? list.get(start).floor > at.floor : list.get(start).floor < at.floor)) start++;
        }
        JsonArray rows = new JsonArray(), users = new JsonArray();
        List<String> seen = new ArrayList<>();
        StringBuilder pids = new StringBuilder();
        for (Post x : slice(list, start, FLOORS)) {
            pids.insert(reverse ? 0 : pids.length(), x.id + ","); // 逆序时也按楼层从小到大
            JsonArray subs = new JsonArray();
            List<String> authors = new ArrayList<>(Collections.singletonList(x.author));
            for (Post s : slice(x.subs, 0, 4)) {
                subs.add(o("author_id", s.author, "content", s.content));
                authors.add(s.author);
            }
            for (String a : authors) if (!seen.contains(a)) {
                seen.add(a);
                users.add(userOf(a, t.board));
            }
            rows.add(o("id", x.id, "title", x.floor == 1 ? t.title : "", "floor", x.floor, "time", x.time,
                    "author_id", x.author, "content", x.content, "sub_post_number", x.subs.size(),
                    "sub_post_list", subs.size() == 0 ? subs : o("sub_post_list", subs)));
        }
        boolean stored = false;
        for (String[] s : u.stores) stored |= s[0].equals(t.id);
        return o("error_code", "0",
                "page", o("current_page", (long) ((start + FLOORS - 1) / FLOORS + 1), "has_more", start + FLOORS < list.size() ? 1L : 0L),
                "forum", o("id", t.board.id, "name", t.board.name),
                "thread", o("id", t.id, "title", t.title, "pids", pids.toString(), "collect_status", bit(stored),
                        "author", o("id", lz)),
                "post_list", rows, "user_list", users);
    }

    private JsonObject subFloor() {
        Post floor = f.posts.get(arg("pid"));
        if (floor == null) floor = f.posts.get(arg("spid"));
        if (floor != null && floor.parent != null) floor = floor.parent;
        if (floor == null) return err("subFloor", "4", "楼层不存在");
        int total = Math.max(1, (floor.subs.size() + SUBS - 1) / SUBS), pn = Math.max(1, num("pn", 1));
        JsonArray rows = new JsonArray();
        for (Post s : slice(floor.subs, (pn - 1) * SUBS, SUBS)) {
            User a = f.users.get(s.author);
            rows.add(o("id", s.id, "time", s.time, "author", o("id", a.id, "name_show", a.name), "content", s.content));
        }
        JsonObject author = userOf(floor.author, floor.thread.board);
        return o("error_code", "0", "error_msg", "", "page", o("current_page", pn, "total_page", total),
                "forum", o("id", floor.thread.board.id, "name", floor.thread.board.name),
                "thread", o("id", floor.thread.id, "pids", floor.id + ","),
                "post", o("id", floor.id, "floor", floor.floor, "author", o("name_show", author.get("name_show"),
                        "portrait", author.get("portrait"), "level_id", author.get("level_id")), "content", floor.content),
                "subpost_list", rows);
    }

    // 发帖、回帖、楼中楼回复：未关注本吧时要验证码
    private JsonObject add(String call) {
        Topic t = f.threads.get(arg("tid"));
        Post floor = f.posts.get(arg("quote_id"));
        if (floor != null && floor.parent != null) floor = floor.parent;
        Board b = call.equals("addThread") ? board(arg("fid"), arg("kw")) : call.equals("addReply") ? (t == null ? null : t.board)
                : (floor == null ? null : floor.thread.board);
        if (b == null) return err(call, "4", call.equals("addReply2Someone") ? "楼层不存在" : "帖子不存在");
        if (arg("content").trim().isEmpty() || call.equals("addThread") && arg("title").trim().isEmpty())
            return err(call, "4", "内容不能为空");
        if (!u.follows.containsKey(b.id) && !f.checkVcode(arg("vcode_md5"), arg("vcode"))) {
            String[] v = f.newVcode();
            return o("error_code", arg("vcode").isEmpty() ? "5" : "6", "error_msg", "请输入验证码",
                    "info", o("vcode_md5", v[0], "vcode_pic_url", v[1]));
        }
        if (call.equals("addThread")) {
            t = new Topic();
            t.id = String.valueOf(f.nextThread++);
            t.title = arg("title");
            t.board = b;
            b.threads.add(t);
            f.threads.put(t.id, t);
        }
        Post x = f.addPost(call.equals("addReply2Someone") ? floor.thread : t, call.equals("addReply2Someone") ? floor : null,
                u.id, f.parse(arg("content")), now());
        b.posts++;
        return o("error_code", "0", "tid", x.thread.id, "pid", x.id);
    }

    private JsonObject upload(byte[] body) {
        String id = Forum.md5(body);
        f.addPic(id, body);
        int[] wh = f.pics.get(id);
        if (wh == null) return o("error_code", "4", "error_msg", "图片格式错误", "info", o("pic_id", "", "width", 0, "height", 0));
        return o("error_code", "0", "info", o("pic_id", id, "width", wh[0], "height", wh[1]));
    }

    private JsonObject store(boolean add) {
        Topic t = f.threads.get(arg("tid"));
        if (t == null) return err("addStore", "4", "帖子不存在");
        u.stores.removeIf(s -> s[0].equals(t.id));
        if (add) u.stores.add(0, new String[]{t.id, f.posts.containsKey(arg("pid")) ? arg("pid") : t.floors.get(0).id});
        return o("error_code", "0");
    }

    private User who() {
        User x = f.users.get(arg("uid"));
        return x == null ? u : x;
    }

    private JsonObject threadStore() {
        JsonArray a = new JsonArray();
        for (String[] s : slice(who().stores, num("offset", 0), num("rn", 20))) {
            Topic t = f.threads.get(s[0]);
            a.add(o("thread_id", t.id, "mark_pid", s[1], "title", t.title, "forum_name", t.board.name,
                    "reply_num", t.floors.size() - 1));
        }
        return o("error_code", "0", "error_msg", "", "store_thread", a);
    }

    private JsonObject userPost() {
        User x = who();
        List<Post> mine = new ArrayList<>();
        for (Post q : f.allPosts) if (q.author.equals(x.id)) mine.add(0, q);
        JsonArray a = new JsonArray();
        for (Post q : slice(mine, (Math.max(1, num("pn", 1)) - 1) * ROWS, ROWS))
            a.add(o("thread_id", q.thread.id, "title", q.thread.title, "content", Forum.plain(q, true),
                    "forum_name", q.thread.board.name, "reply_num", q.thread.floors.size() - 1));
        return o("error_code", "0", "error_msg", "", "post_list", a);
    }

    private JsonObject friendProfile() {
        User x = f.users.get(arg("uid"));
        if (x == null) return err("friendProfile", "4", "用户不存在");
        int n = 0;
        for (Post q : f.allPosts) if (q.author.equals(x.id)) n++;
        return o("error_code", "0", "user", o("id", x.id, "name_show", x.name, "portraith", x.portrait, "sex", x.sex,
                "bg_pic", x.bg, "tb_age", x.age, "like_forum_num", x.follows.size(), "post_num", n,
                "friend_num", x.friends, "fans_num", x.fans));
    }

    private JsonObject counts() {
        int reply = 0, at = 0;
        for (Msg m : f.msgs)
            if (m.to.equals(u.id) && !m.read) {
                if (m.at) at++;
                else reply++;
            }
        return o("replyme", (long) reply, "atme", (long) at);
    }

    // 回复我的 / @我的：新的在前；读过一次列表即全部标为已读
    private JsonObject messages(boolean at) {
        List<Msg> mine = new ArrayList<>();
        for (Msg m : f.msgs) if (m.to.equals(u.id) && m.at == at) mine.add(0, m);
        int pn = Math.max(1, num("pn", 1));
        JsonArray a = new JsonArray();
        for (Msg m : slice(mine, (pn - 1) * ROWS, ROWS)) {
            Post q = m.post;
            User r = f.users.get(q.author);
            Post quoted = q.parent != null ? q.parent : q.thread.floors.get(0);
            JsonObject row = o("is_floor", bit(q.parent != null), "title", q.thread.title, "content", Forum.plain(q, false),
                    "quote_content", Forum.plain(quoted, false), "thread_id", q.thread.id, "post_id", q.id,
                    "time", q.time, "replyer", o("id", r.id, "name", r.name, "portrait", r.portrait));
            if (!at) row.addProperty("quote_pid", quoted.id);
            a.add(row);
        }
        for (Msg m : mine) m.read = true;
        return o("error_code", "0", "page", o("current_page", (long) pn, "has_more", pn * ROWS < mine.size() ? 1L : 0L),
                "message", counts(), at ? "at_list" : "reply_list", a);
    }
}
