package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Events and news: exhibitions (chapters, pictures), lectures and their announcements, news and notices,
 * consulting (contacts, messages kept for the run), the app download centre, and view statistics.
 */
final class EventsRoutes {
    /** Views per type and id, for the run. */
    static final Map<String, Integer> VIEWS = new ConcurrentHashMap<String, Integer>();

    private EventsRoutes() {
    }

    static void register(final ReplacementServer s) {
        // Tabs: recomment = flagged, recent = not yet ended, history = ended.
        s.route("/api2/exhibition/list", r -> {
            String type = r.param("type", "recomment");
            JsonArray out = filter(s.data("events_exhibitions").getAsJsonArray(), e -> tab(e, type, "endDate"));
            for (JsonElement e : out) {
                JsonObject o = e.getAsJsonObject();
                int count = 0;
                for (JsonElement c : o.remove("chapters").getAsJsonArray()) count += c.getAsJsonObject().getAsJsonArray("items").size();
                o.addProperty("itemCount", count);
                o.remove("recommend");
            }
            return reply(out, r.intParam("page", 1), 10, true);
        });
        s.route("/api2/exhibition/chapters", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.data("events_exhibitions").getAsJsonArray()) {
                if (e.getAsJsonObject().get("id").getAsLong() != r.intParam("id", -1)) continue;
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("chapters")) {
                    JsonObject o = c.getAsJsonObject().deepCopy();
                    o.remove("items");
                    out.add(o);
                }
            }
            return reply(out, r.intParam("page", 1), r.intParam("pagesize", 10), false);
        });
        s.route("/api2/exhibition/chapteritems", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.data("events_exhibitions").getAsJsonArray()) {
                for (JsonElement c : e.getAsJsonObject().getAsJsonArray("chapters")) {
                    JsonObject chapter = c.getAsJsonObject();
                    if (chapter.get("id").getAsLong() != r.intParam("id", -1)) continue;
                    for (JsonElement i : chapter.getAsJsonArray("items")) {
                        JsonObject o = i.getAsJsonObject().deepCopy();
                        o.addProperty("ZhangjieTitle", chapter.get("title").getAsString());
                        out.add(o);
                    }
                }
            }
            return reply(out, r.intParam("page", 1), r.intParam("pagesize", 10), false);
        });
        s.route("/api2/lecture/list", r -> {
            String type = r.param("type", "recomment");
            JsonArray out = filter(s.data("events_lectures").getAsJsonArray(), e -> tab(e, type, "date"));
            for (JsonElement e : out) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("videoUrl", s.base() + o.remove("video").getAsString());
                o.remove("recommend");
            }
            return reply(out, r.intParam("page", 1), 10, true);
        });
        s.route("/api2/lecture/herald", r -> reply(s.data("events_herald").getAsJsonArray(), r.intParam("page", 1),
                r.intParam("pagesize", 10), true));
        s.route("/api2/stat", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("code", 0);
            o.addProperty("count", VIEWS.merge(r.param("type", "") + ":" + r.param("id", ""), 1, Integer::sum));
            return o;
        });
        s.route("/api2/contentexp/list", r -> {
            JsonArray all = s.object("events_news").getAsJsonArray(r.param("type", "news"));
            JsonObject o = reply(all == null ? new JsonArray() : all, r.intParam("page", 1), r.intParam("pagesize", 10), false);
            o.addProperty("totalResult", all == null ? 0 : all.size());
            return o;
        });
        s.route("/api2/contentexp/detail", r -> {
            byte[] f = s.file("/events/news/" + r.intParam("id", 0) + ".html");
            return f == null ? null : new String(f, StandardCharsets.UTF_8);
        });
        s.route("/api2/messageboard/contacts", r -> {
            JsonObject o = new JsonObject();
            o.add("desc", s.object("events_consulting").get("desc"));
            o.add("items", s.object("events_consulting").get("contacts").deepCopy());
            return o;
        });
        // A message needs its text and at least one way to answer; it is kept for the run.
        s.route("/api2/messageboard/dosay", r -> {
            JsonObject o = new JsonObject();
            String content = r.param("content", "").trim();
            boolean ok = !content.isEmpty() && !(r.param("phone", "").isEmpty() && r.param("email", "").isEmpty());
            if (ok) {
                JsonObject m = new JsonObject();
                for (String k : new String[] { "content", "phone", "email" }) m.addProperty(k, r.param(k, ""));
                m.addProperty("time", ReplacementServer.now());
                JsonArray messages = s.object("events_consulting").getAsJsonArray("messages");
                synchronized (messages) {
                    messages.add(m);
                    o.addProperty("code", 0);
                    o.addProperty("errorMsg", "留言提交成功，编号" + messages.size() + "，我们将尽快答复");
                }
            } else {
                o.addProperty("code", 1);
                o.addProperty("errorMsg", content.isEmpty() ? "留言内容为空" : "缺少联系方式");
            }
            return o;
        });
        s.route("/api2/appdownload/types", r -> StartupRoutes.list(s.object("events_apps").getAsJsonArray("types"), false));
        s.route("/api2/appdownload/list", r -> {
            String type = r.param("type", ""), platform = r.param("platform", "android");
            JsonArray out = filter(s.object("events_apps").getAsJsonArray("apps"), e -> e.get("category").getAsString().equals(type)
                    && e.get("platform").getAsString().equals(platform));
            for (JsonElement e : out) {
                JsonObject o = e.getAsJsonObject();
                o.addProperty("url", s.base() + o.get("url").getAsString());
                o.remove("category");
                o.remove("platform");
            }
            return reply(out, r.intParam("page", 1), r.intParam("pagesize", 10), true);
        });
    }

    private static boolean tab(JsonObject e, String type, String dateField) {
        if ("recomment".equals(type)) return e.get("recommend").getAsBoolean();
        boolean ended = e.get(dateField).getAsString().compareTo(ReplacementServer.now()) < 0;
        return "history".equals(type) ? ended : "recent".equals(type) && !ended;
    }

    private static JsonArray filter(JsonArray all, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (keep.test(e.getAsJsonObject())) out.add(e.deepCopy());
        return out;
    }

    private static JsonObject reply(JsonArray all, int page, int size, boolean stamped) {
        JsonObject o = StartupRoutes.list(ReplacementServer.page(all, page, size), stamped);
        o.addProperty("totalResult", String.valueOf(all.size()));
        return o;
    }
}
