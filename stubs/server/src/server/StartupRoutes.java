/*
 * Registers the start-up routes: the update check answers 0 at or above update.json's
 * latestVersion, 2 below minVersion, else 1; home lists return copies of home.json arrays; the
 * push list returns only items not yet delivered to that sessionid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

/** The main app's start-up endpoints: update check, home banners, home functions, and the push list. */
final class StartupRoutes {
    private StartupRoutes() {
    }

    static void register(final ReplacementServer s) {
        // update.json: the newest version and the oldest one still allowed to run without updating.
        s.route("/api2/client/update", r -> {
            JsonObject u = s.object("update");
            int version = r.intParam("version", 0);
            JsonObject reply = new JsonObject();
            int code = version >= u.get("latestVersion").getAsInt() ? 0
                    : version < u.get("minVersion").getAsInt() ? 2 : 1;
            reply.addProperty("updateCode", code);
            reply.addProperty("updateDescription", code == 0 ? "" : u.get("description").getAsString());
            reply.addProperty("appdownloadUrl", code == 0 ? "" : s.base() + u.get("apk").getAsString());
            reply.addProperty("serverDate", ReplacementServer.now());
            reply.addProperty("accessSecret", ReplacementServer.newSession());
            reply.addProperty("sessionId", ReplacementServer.newSession());
            return reply;
        });
        s.route("/api2/apphome/top", r -> list(s.object("home").getAsJsonArray("top"), false));
        s.route("/api2/apphome/list", r -> list(s.object("home").getAsJsonArray("functions"), true));
        // Each session gets every push item once.
        s.route("/api2/TuiSong/list", r -> {
            JsonArray all = s.data("push").getAsJsonArray();
            Set<Integer> indexes = new HashSet<Integer>();
            for (int i = 0; i < all.size(); i++) indexes.add(i);
            Set<Integer> fresh = s.deliver(r.param("sessionid", ""), indexes);
            JsonArray items = new JsonArray();
            for (int i = 0; i < all.size(); i++) if (fresh.contains(i)) items.add(all.get(i));
            JsonObject reply = new JsonObject();
            reply.addProperty("totalResult", String.valueOf(items.size()));
            reply.add("items", items);
            return reply;
        });
    }

    static JsonObject list(JsonArray items, boolean stamped) {
        JsonObject reply = new JsonObject();
        if (stamped) reply.addProperty("lastUpdateTime", ReplacementServer.now());
        reply.addProperty("totalResult", items.size());
        reply.add("items", items.deepCopy());
        return reply;
    }
}
