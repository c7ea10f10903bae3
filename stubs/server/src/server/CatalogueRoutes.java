package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static server.ReplacementServer.str;

/**
 * The catalogue (OPAC) and the reader's account: hot searches (counted from the searches made), search over
 * the four bases into result sets that present pages, full records, holdings, holds, the union catalogue's
 * libraries, the buy-book page, reader login, account lists and registration. Data: opac_records (records
 * with their copies), opac_hotsearch (word: count), opac_libraries, opac_readers (cards with loans, holds,
 * history; holds and registrations made are kept).
 */
final class CatalogueRoutes {
    private static final String[] BASES = {"nlc01", "nlc09", "ucs01", "ucs09"};
    /** Result sets by set number: the records of one base that matched. */
    private static final Map<Integer, List<JsonObject>> SETS = new ConcurrentHashMap<Integer, List<JsonObject>>();
    private static final AtomicInteger NEXT_SET = new AtomicInteger(1000);

    private CatalogueRoutes() {
    }

    static void register(final ReplacementServer s) {
        s.route("/api2/opac/hotsearch", r -> {
            JsonObject hot = s.object("opac_hotsearch");
            List<Map.Entry<String, JsonElement>> words;
            synchronized (hot) {
                words = new ArrayList<Map.Entry<String, JsonElement>>(hot.deepCopy().entrySet());
            }
            words.sort((a, b) -> b.getValue().getAsInt() - a.getValue().getAsInt());
            JsonArray items = new JsonArray();
            for (Map.Entry<String, JsonElement> w : words) items.add(obj("searchWord", w.getKey()));
            return StartupRoutes.list(items, true);
        });
        s.route("/api2/opac/simplesearch", r -> {
            String text = r.param("request", "").trim();
            if (text.isEmpty()) return obj("code", "1", "errorMsg", "检索词不能为空");
            count(s, text);
            JsonArray results = new JsonArray();
            for (String base : BASES) {
                JsonObject f = find(s, base, "WRD", text);
                if (f.get("no_entries").getAsInt() > 0) results.add(obj("base", base, "f", f));
            }
            return obj("code", "0", "results", results);
        });
        s.route("/api2/opac/search", r -> {
            String text = r.param("request", "").trim();
            if (text.isEmpty()) return obj("code", "1", "errorMsg", "检索词不能为空");
            count(s, text);
            List<String> bases = Arrays.asList(r.param("find_base", "").split(","));
            JsonObject reply = obj("code", "0", "errorMsg", "");
            JsonArray results = new JsonArray();
            for (String base : bases) {
                JsonObject f = find(s, base, r.param("find_code", "WRD"), text);
                int n = f.get("no_entries").getAsInt();
                if (bases.size() == 1) {
                    reply.addProperty("base", base);
                    reply.addProperty("count", n);
                    reply.addProperty("set_number", f.get("set_number").getAsInt());
                    reply.add("present", present(SETS.get(f.get("set_number").getAsInt()), 1, r.intParam("pagesize", 10)));
                } else if (n > 0) {
                    results.add(obj("base", base, "f", f));
                }
            }
            reply.add("results", results);
            return reply;
        });
        s.route("/api2/opac/present", r -> {
            List<JsonObject> set = SETS.get(r.intParam("set_number", -1));
            String base = r.param("base", "");
            if (set == null || !set.isEmpty() && !base.equals(str(set.get(0), "base"))) {
                return obj("code", "1", "errorMsg", "结果集已失效，请重新检索");
            }
            return obj("base", base, "code", "0", "errorMsg", "", "count", String.valueOf(set.size()),
                    "set_number", r.param("set_number", ""),
                    "present", present(set, r.intParam("page", 1), r.intParam("pagesize", 10)));
        });
        s.route("/api2/opac/record", r -> {
            JsonObject rec = record(s, r.param("base", ""), r.param("doc_number", ""));
            if (rec == null) return obj("code", "1", "errorMsg", "没有该记录");
            JsonObject reply = obj("base", str(rec, "base"), "code", "0", "docNum", str(rec, "doc_number"));
            reply.add(chinese(rec) ? "record" : "record_en", view(rec));
            return reply;
        });
        s.route("/api2/opac/isbn", r -> {
            String isbn = isbn(r.param("isbn", ""));
            JsonArray found = new JsonArray();
            for (JsonElement e : s.data("opac_records").getAsJsonArray()) {
                JsonObject rec = e.getAsJsonObject();
                if (!isbn.isEmpty() && isbn.equals(isbn(str(rec, "isbn")))
                        && (r.param("base", "").isEmpty() || r.param("base", "").equals(str(rec, "base")))) {
                    JsonObject one = obj("base", str(rec, "base"), "docNum", str(rec, "doc_number"));
                    one.add(chinese(rec) ? "record" : "record_en", view(rec));
                    found.add(one);
                }
            }
            JsonObject reply = obj("code", "0");
            if (found.size() > 0) reply.add("records", found);
            return reply;
        });
        // Copies grouped by the place that holds them.
        s.route("/api2/opac/itemdata", r -> {
            JsonObject rec = record(s, r.param("base", ""), r.param("doc_number", ""));
            if (rec == null) return obj("code", "1", "errorMsg", "没有该记录");
            Map<String, JsonArray> places = new java.util.LinkedHashMap<String, JsonArray>();
            for (JsonElement item : rec.getAsJsonArray("items")) {
                places.computeIfAbsent(str(item.getAsJsonObject(), "sub_library_desc"), k -> new JsonArray()).add(item.deepCopy());
            }
            JsonArray data = new JsonArray();
            for (JsonArray items : places.values()) data.add(obj("items", items));
            return obj("base", str(rec, "base"), "code", "0", "docNum", str(rec, "doc_number"), "itemData", data);
        });
        s.route("/api2/opac/hold", r -> {
            JsonObject reader = reader(s, r);
            if (reader == null) return result(1, "读者证号或密码错误");
            String barcode = r.param("barcode", "");
            for (JsonElement e : s.data("opac_records").getAsJsonArray()) {
                JsonObject rec = e.getAsJsonObject();
                for (JsonElement i : rec.getAsJsonArray("items")) {
                    JsonObject item = i.getAsJsonObject();
                    if (!barcode.equals(str(item, "barcode"))) continue;
                    if (!item.get("hold_allowed").getAsBoolean()) return result(1, "该册在架，可直接借阅");
                    JsonArray holds = reader.getAsJsonArray("holds");
                    synchronized (holds) {
                        for (JsonElement h : holds) {
                            if (barcode.equals(str(h.getAsJsonObject(), "barcode"))) return result(1, "您已预约过该册图书");
                        }
                        long now = System.currentTimeMillis();
                        holds.add(obj("barcode", barcode, "z37_doc_number", str(rec, "doc_number"),
                                "z37_sequence", String.valueOf(holds.size() + 1), "z37_request_date", date(now),
                                "z37_status", "W", "z37_end_request_date", date(now + 30L * 86400000),
                                "title", str(rec, "title"), "author", str(rec, "author"), "year", str(rec, "publishYear"),
                                "z30_call_no", str(item, "call_no_1"), "sub_library_desc", str(item, "sub_library_desc"),
                                "pick_up_loc", str(item, "sub_library_desc")));
                    }
                    return result(0, "预约成功");
                }
            }
            return result(1, "没有条码为" + barcode + "的图书");
        });
        s.route("/api2/opacolcc/OlccOpacSearch/libraries", r -> {
            String isbn = isbn(r.param("isbn", ""));
            JsonArray found = new JsonArray();
            for (JsonElement e : s.data("opac_libraries").getAsJsonArray()) {
                JsonObject lib = e.getAsJsonObject();
                for (JsonElement i : lib.getAsJsonArray("isbns")) {
                    if (!isbn.isEmpty() && isbn.equals(isbn(i.getAsString()))) {
                        found.add(obj("name", str(lib, "name"), "url", s.base() + "/opac/library?code=" + str(lib, "code")));
                    }
                }
            }
            return obj("code", 0, "errorMsg", "", "base", r.param("base", ""), "olccLibrarys", found);
        });
        s.route("/opac/library", r -> {
            for (JsonElement e : s.data("opac_libraries").getAsJsonArray()) {
                JsonObject lib = e.getAsJsonObject();
                if (str(lib, "code").equals(r.param("code", ""))) {
                    return page(str(lib, "name"), "<p>地址：" + str(lib, "address") + "</p><p>收藏本书的联合目录成员馆</p>");
                }
            }
            return null;
        });
        s.route("/api2/opacolcc/OlccOpacSearch/buyBook", r -> {
            String isbn = isbn(r.param("isbn", ""));
            for (JsonElement e : s.data("opac_records").getAsJsonArray()) {
                JsonObject rec = e.getAsJsonObject();
                if (!isbn.isEmpty() && isbn.equals(isbn(str(rec, "isbn")))) {
                    return page("买书：" + str(rec, "title"), "<p>" + str(rec, "author") + "</p><p>" + str(rec, "publishItem")
                            + "</p><p>ISBN " + str(rec, "isbn") + "</p><p>可到国图书店订购，电话 010-88545426</p>");
                }
            }
            return page("买书", "<p>没有找到ISBN为" + isbn + "的图书</p>");
        });
        s.route("/api2/reader/login", r -> {
            String card = r.param("username", "");
            if (card.isEmpty() || r.param("password", "").isEmpty()) return result(1, "读者证号和密码不能为空");
            JsonObject reader = reader(s, r);
            if (reader == null) return result(1, find(s, card) == null ? "读者证号不存在" : "密码错误");
            JsonObject reply = result(0, "");
            reply.addProperty("username", card);
            reply.addProperty("password", str(reader, "password"));
            reply.addProperty("autologin", true);
            reply.addProperty("accountType", str(reader, "accountType"));
            return reply;
        });
        s.route("/api2/reader/info", r -> {
            JsonObject reader = reader(s, r);
            if (reader == null) return result(1, "读者证号或密码错误");
            JsonObject reply = result(0, "");
            reply.add("userInfo", obj("z303_id", str(reader, "username"), "name", str(reader, "name"),
                    "z305_expiry_date", str(reader, "expiry"), "cardid", str(reader, "username"),
                    "updateDate", str(reader, "updateDate")));
            return reply;
        });
        for (final String list : new String[] {"loans", "holds", "history"}) {
            s.route("/api2/reader/" + list, r -> {
                JsonObject reader = reader(s, r);
                return reader == null ? result(1, "读者证号或密码错误") : reader.getAsJsonArray(list).deepCopy();
            });
        }
        s.route("/api2/reader/register", r -> {
            String card = r.param("username", "");
            for (String field : new String[] {"username", "password", "realname", "email", "cellphone", "address", "zip"}) {
                if (r.param(field, "").trim().isEmpty()) return result(1, "请填写必填项");
            }
            if (!r.param("password", "").equals(r.param("passwordRepeat", ""))) return result(1, "两次密码不一致");
            JsonArray readers = s.data("opac_readers").getAsJsonArray();
            synchronized (readers) {
                if (find(s, card) != null) return result(1, "用户名" + card + "已被注册");
                long now = System.currentTimeMillis();
                readers.add(obj("username", card, "password", r.param("password", ""), "name", r.param("realname", ""),
                        "accountType", "01", "expiry", date(now + 365L * 86400000), "updateDate", date(now),
                        "loans", new JsonArray(), "holds", new JsonArray(), "history", new JsonArray()));
            }
            return result(0, "注册成功");
        });
    }

    /** Counts a search word for the hot-search list. */
    private static void count(ReplacementServer s, String word) {
        JsonObject hot = s.object("opac_hotsearch");
        synchronized (hot) {
            hot.addProperty(word, hot.has(word) ? hot.get(word).getAsInt() + 1 : 1);
        }
    }

    /** Makes a result set of the base's records that match the text in the field of the find code. */
    private static JsonObject find(ReplacementServer s, String base, String code, String text) {
        List<JsonObject> set = new ArrayList<JsonObject>();
        String t = text.toLowerCase();
        for (JsonElement e : s.data("opac_records").getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            String title = str(rec, "title").toLowerCase();
            String author = str(rec, "author").toLowerCase();
            boolean hit = "WTP".equals(code) ? title.contains(t)
                    : "WAU".equals(code) ? author.contains(t)
                    : "ISB".equals(code) ? !isbn(t).isEmpty() && isbn(str(rec, "isbn")).contains(isbn(t))
                    : (title + " " + author + " " + str(rec, "isbn") + " " + str(rec, "publishItem")).toLowerCase().contains(t);
            if (hit && base.equals(str(rec, "base"))) set.add(rec);
        }
        int number = NEXT_SET.incrementAndGet();
        SETS.put(number, set);
        return obj("no_entries", set.size(), "no_records", set.size(), "set_number", number,
                "session_id", "opac" + number, "base", base, "code", 0, "errorMsg", "");
    }

    private static JsonObject present(List<JsonObject> set, int page, int size) {
        JsonArray records = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < set.size() && i < page * size; i++) {
            JsonObject rec = set.get(i);
            records.add(obj("base", str(rec, "base"), "doc_number", str(rec, "doc_number"), "title", str(rec, "title"),
                    "author", str(rec, "author"), "type", "图书", "publishHouse", house(rec),
                    "publishYear", str(rec, "publishYear"), "ora_title", str(rec, "title"), "ora_isbn", str(rec, "isbn")));
        }
        return obj("code", 0, "errorMsg", "", "records", records);
    }

    /** The record as the Chinese MARC view (record) or the foreign one (record_en). */
    private static JsonObject view(JsonObject rec) {
        if (chinese(rec)) {
            JsonArray authors = new JsonArray();
            authors.add(str(rec, "author"));
            return obj("ora_title", str(rec, "title"), "ora_isbn", str(rec, "isbn"), "authors1", authors,
                    "publishItem", str(rec, "publishItem"), "publishHouse", house(rec), "publishYear", str(rec, "publishYear"),
                    "description", str(rec, "description"), "docNum", str(rec, "doc_number"));
        }
        return obj("title", str(rec, "title"), "ora_title", str(rec, "title"), "ora_isbn", str(rec, "isbn"),
                "zhuyaokuanmu", str(rec, "author"), "publish", str(rec, "publishItem"), "des", str(rec, "description"),
                "docNum", str(rec, "doc_number"));
    }

    private static boolean chinese(JsonObject rec) {
        return str(rec, "base").endsWith("01");
    }

    private static JsonObject record(ReplacementServer s, String base, String docNumber) {
        for (JsonElement e : s.data("opac_records").getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            if (base.equals(str(rec, "base")) && docNumber.equals(str(rec, "doc_number"))) return rec;
        }
        return null;
    }

    private static JsonObject find(ReplacementServer s, String card) {
        for (JsonElement e : s.data("opac_readers").getAsJsonArray()) {
            if (card.equals(str(e.getAsJsonObject(), "username"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The reader whose card number and password the request carries, or null. */
    private static JsonObject reader(ReplacementServer s, ReplacementServer.Request r) {
        JsonObject reader = find(s, r.param("username", ""));
        return reader != null && str(reader, "password").equals(r.param("password", "")) ? reader : null;
    }

    private static String house(JsonObject rec) {
        String item = str(rec, "publishItem");
        int colon = item.indexOf(" : ");
        int comma = item.lastIndexOf(',');
        return colon < 0 || comma < colon ? item : item.substring(colon + 3, comma);
    }

    private static String isbn(String isbn) {
        return isbn.replace("-", "").trim();
    }

    /** A date as Gson reads it by default (ISO 8601, UTC). */
    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static JsonObject result(int code, String message) {
        return obj("code", code, "errorMsg", message, "params", new JsonObject());
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    /** A JSON object from name, value pairs (String, Number, Boolean or JsonElement values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }
}
