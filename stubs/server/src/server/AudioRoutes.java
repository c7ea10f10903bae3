package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;
import static server.ReplacementServer.str;

/**
 * The audio-book part's endpoints: JSON POSTs to /?m=Index&a=NAME&g=Home, replies {status, error, data}.
 * Books, chapters, ads and categories come from data/audio_*.json; likes, favourites, logins and devices
 * are kept per card number in audio_users; counts are kept on the books and chapters. Chapter sizes and
 * lengths are read off the WAV files under files/audio.
 */
final class AudioRoutes {
    private AudioRoutes() {
    }

    static void register(final ReplacementServer s) {
        s.route("?a=getadvertlist", r -> ok(copy(s, sorted(s.data("audio_adverts").getAsJsonArray()), "link", "pad_pic", "phone_pic")));
        s.route("?a=getsortlist", r -> ok(copy(s, sorted(s.data("audio_sorts").getAsJsonArray()), "sort_pic", "cover_pic")));
        s.route("?a=gettslist", r -> {
            JsonObject q = r.json();
            int sort = num(q, "sort_id"), size = num(q, "pagesize");
            JsonArray out = new JsonArray();
            for (JsonElement e : s.data("audio_books").getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                if ((sort > 0 && sort != num(b, "sort_id")) || (num(q, "is_recommend") == 1 && num(b, "is_recommend") != 1)
                        || !has(b, "title_proper", q, "title") || !has(b, "author", q, "author")
                        || !(has(b, "studio", q, "studio") || has(b, "broadcast", q, "studio")) || !has(b, "summary", q, "summary")) continue;
                if (size <= 0 || out.size() < size) out.add(item(s, b));
            }
            return out.size() == 0 ? fail("没有找到相关图书") : ok(out);
        });
        s.route("?a=gethottslist", r -> {
            List<JsonObject> books = new ArrayList<JsonObject>();
            for (JsonElement e : s.data("audio_books").getAsJsonArray()) books.add(e.getAsJsonObject());
            books.sort(Comparator.comparingInt((JsonObject b) -> num(b, "play_num")).reversed());
            JsonArray out = new JsonArray();
            for (int i = 0; i < books.size() && i < 8; i++) out.add(item(s, books.get(i)));
            return ok(out);
        });
        s.route("?a=gettsdetail", r -> {
            JsonObject q = r.json(), b = find(s, "audio_books", str(q, "id"));
            if (b == null) return fail("图书不存在");
            JsonObject d = item(s, b);
            for (String k : b.keySet()) if (!d.has(k)) d.add(k, b.get(k));
            JsonObject m = marks(s, str(q, "cardnumber"));
            d.addProperty("like_status", m.getAsJsonArray("like").contains(b.get("id")) ? 1 : 0);
            d.addProperty("collect_status", m.getAsJsonArray("collect").contains(b.get("id")) ? 1 : 0);
            return ok(d);
        });
        s.route("?a=getaudiolist", r -> {
            JsonObject q = r.json();
            JsonArray out = new JsonArray();
            for (JsonObject c : chapters(s, str(q, "l_id"))) {
                if (num(q, "pagesize") > 0 && out.size() >= num(q, "pagesize")) break;
                JsonObject a = c.deepCopy();
                String std = s.base() + str(c, "standard"), high = s.base() + str(c, "high");
                a.remove("standard");
                a.remove("high");
                a.addProperty("standards_url1", std);
                a.addProperty("highquality_url1", high);
                a.addProperty("standards_url2", std);
                a.addProperty("highquality_url2", ""); // high quality is fetched through getaudiodown
                a.addProperty("file_size", String.valueOf(s.file(str(c, "standard")).length));
                a.addProperty("xfile_size", String.valueOf(s.file(str(c, "standard")).length));
                a.addProperty("high_xfile_size", String.valueOf(s.file(str(c, "high")).length));
                a.addProperty("time_length", clock(seconds(s, c)));
                a.addProperty("nextUrl", "");
                out.add(a);
            }
            return out.size() == 0 ? fail("暂无章节") : ok(out);
        });
        s.route("?a=getaudiodown", r -> {
            JsonObject q = r.json(), c = find(s, "audio_chapters", str(q, "id"));
            if (c == null) return fail("音频不存在");
            String path = str(c, num(q, "type") == 2 ? "high" : "standard");
            JsonObject d = new JsonObject();
            d.addProperty("xfile_url", s.base() + path);
            d.addProperty("xfile_size", String.valueOf(s.file(path).length));
            return ok(d);
        });
        // optype like/collect need a card number and mark a book once; every optype counts (<optype>_num).
        s.route("?a=adduserrecord", r -> {
            JsonObject q = r.json();
            String op = str(q, "optype"), card = str(q, "cardnumber");
            JsonObject t = find(s, num(q, "type") == 2 ? "audio_chapters" : "audio_books", str(q, "ts_id"));
            if (!op.matches("like|collect|play|download|share")) return fail("未知操作");
            if (t == null) return fail("资源不存在");
            boolean mark = num(q, "type") == 1 && (op.equals("like") || op.equals("collect"));
            synchronized (s) {
                if (mark) {
                    if (card.isEmpty()) return fail("请先登录");
                    JsonArray list = marks(s, card).getAsJsonArray(op);
                    if (list.contains(t.get("id"))) return fail(op.equals("like") ? "您已经赞过了" : "您已经收藏过了");
                    list.add(t.get("id"));
                }
                t.addProperty(op + "_num", num(t, op + "_num") + 1);
            }
            return ok(null);
        });
        s.route("?a=cancelusercollect", r -> {
            JsonObject q = r.json();
            String op = str(q, "ctype"), card = str(q, "cardnumber");
            if (!op.matches("like|collect")) return fail("未知操作");
            if (card.isEmpty()) return fail("请先登录");
            synchronized (s) {
                JsonObject b = find(s, "audio_books", str(q, "ts_id"));
                if (b == null || !marks(s, card).getAsJsonArray(op).remove(b.get("id"))) {
                    return fail(op.equals("like") ? "您还没有赞过" : "您还没有收藏");
                }
                b.addProperty(op + "_num", Math.max(0, num(b, op + "_num") - 1));
            }
            return ok(null);
        });
        s.route("?a=getusercollect", r -> {
            String card = str(r.json(), "cardnumber");
            if (card.isEmpty()) return fail("请先登录");
            JsonArray out = new JsonArray();
            JsonArray ids = marks(s, card).getAsJsonArray("collect");
            for (int i = ids.size() - 1; i >= 0; i--) {
                JsonObject b = item(s, find(s, "audio_books", ids.get(i).getAsString())), star = new JsonObject();
                for (String k : new String[]{"id", "title_proper", "front_cover", "diversity_total"}) star.add(k, b.get(k));
                star.addProperty("type", "1");
                out.add(star);
            }
            return out.size() == 0 ? fail("您还没有收藏图书") : ok(out);
        });
        s.route("?a=addequipment", r -> count(s, "devices", str(r.json(), "udid"), "缺少设备号"));
        s.route("?a=adduserlogin", r -> count(s, "logins", str(r.json(), "cardnumber"), "未登录"));
    }

    private static JsonObject count(ReplacementServer s, String table, String key, String missing) {
        if (key.isEmpty()) return fail(missing);
        synchronized (s) {
            JsonObject t = s.object("audio_users").getAsJsonObject(table);
            t.addProperty(key, num(t, key) + 1);
        }
        return ok(null);
    }

    /** The like and favourite book ids of a card number (made empty on first use). */
    private static JsonObject marks(ReplacementServer s, String card) {
        synchronized (s) {
            JsonObject all = s.object("audio_users").getAsJsonObject("marks");
            if (!all.has(card)) {
                JsonObject m = new JsonObject();
                m.add("like", new JsonArray());
                m.add("collect", new JsonArray());
                all.add(card, m);
            }
            return all.getAsJsonObject(card);
        }
    }

    /** A book's list entry: its fields, chapter counts, total length and an absolute cover URL. */
    private static JsonObject item(ReplacementServer s, JsonObject b) throws IOException {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "title_proper", "author", "broadcast", "studio", "play_num", "like_num", "collect_num"}) {
            o.add(k, b.get(k));
        }
        o.addProperty("front_cover", s.base() + str(b, "front_cover"));
        List<JsonObject> cs = chapters(s, str(b, "id"));
        int secs = 0;
        for (JsonObject c : cs) secs += seconds(s, c);
        o.addProperty("diversity_total", String.valueOf(cs.size()));
        o.addProperty("have_total", String.valueOf(cs.size()));
        o.addProperty("time_length", clock(secs));
        o.addProperty("nextUrl", "");
        return o;
    }

    private static List<JsonObject> chapters(ReplacementServer s, String bookId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.data("audio_chapters").getAsJsonArray()) {
            if (str(e.getAsJsonObject(), "l_id").equals(bookId)) out.add(e.getAsJsonObject());
        }
        out.sort(Comparator.comparingInt((JsonObject c) -> num(c, "chapter")).thenComparingInt(c -> num(c, "part")));
        return out;
    }

    /** Length of a chapter's standard WAV: data bytes over the header's byte rate. */
    private static int seconds(ReplacementServer s, JsonObject c) throws IOException {
        byte[] w = s.file(str(c, "standard"));
        int rate = (w[28] & 0xff) | (w[29] & 0xff) << 8 | (w[30] & 0xff) << 16 | (w[31] & 0xff) << 24;
        return (w.length - 44) / rate;
    }

    private static String clock(int secs) {
        return String.format("%02d:%02d", secs / 60, secs % 60);
    }

    private static JsonObject find(ReplacementServer s, String table, String id) {
        for (JsonElement e : s.data(table).getAsJsonArray()) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray sorted(JsonArray all) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : all) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparingInt(o -> num(o, "sort_order")));
        JsonArray out = new JsonArray();
        for (JsonObject o : l) out.add(o);
        return out;
    }

    /** Copies the entries, making the given host-root paths absolute (empty stays empty). */
    private static JsonArray copy(ReplacementServer s, JsonArray all, String... paths) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            for (String k : paths) if (!str(o, k).isEmpty()) o.addProperty(k, s.base() + str(o, k));
            out.add(o);
        }
        return out;
    }

    /** Whether the entry's field holds the request's keyword (an empty or missing keyword matches all). */
    private static boolean has(JsonObject o, String field, JsonObject q, String key) {
        return str(o, field).contains(str(q, key));
    }

    static int num(JsonObject o, String k) {
        try {
            return Integer.parseInt(str(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
