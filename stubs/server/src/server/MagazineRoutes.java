package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import server.ReplacementServer.Request;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;
import static server.ReplacementServer.str;

/**
 * The magazine part's store and account endpoints (public.magstore.example /v1/..., the portal
 * iphone.magstore.example/portal/index.php?a=..., api.reader.example /v1/Version/...): catalogue in
 * data/mag_store.json, accounts in data/mag_users.json (downloads and articles: MagazineShelfRoutes).
 * Replies {status:1, data} or {status:0, error}.
 * Paths carry ids (/id/{id}/), so the routes below match by path prefix.
 */
final class MagazineRoutes {
    private static final int PAGE = 6;

    private MagazineRoutes() {
    }

    static void register(final ReplacementServer s) {
        s.route("/portal/index.php", r -> portal(s, r));
        s.route("/v1/Version/update", r -> ok(stamp(s, s.object("mag_store").getAsJsonObject("version"))));
        s.route("/v1/Version/aboutus", r -> new String(s.file("/mag/aboutus.html"), StandardCharsets.UTF_8));
        s.routePrefix("/v1/User/login/", r -> login(s, r.json().getAsJsonObject("account")));
        s.routePrefix("/v1/User/register/", r -> register(s, r.json().getAsJsonObject("account")));
        s.routePrefix("/v1/User/profile/", r -> {
            JsonObject u = userById(s, seg(r, "id"));
            return u == null ? fail("用户不存在") : ok(account(s, u));
        });
        s.routePrefix("/v1/Magazine/overdue/", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement m : arr(s, "magazines")) if (str(m, "brandId").equals(seg(r, "id"))) a.add(item(s, m));
            return paged(s, r, a);
        });
        s.routePrefix("/v1/Magazine/comment/", r -> comments(s, "mag", seg(r, "id")));
        s.routePrefix("/v1/Book/comment/", r -> comments(s, "book", seg(r, "id")));
        s.routePrefix("/v1/User/comment/", r -> {
            JsonObject u = userById(s, seg(r, "id")), b = r.json();
            if (u == null) return fail("请先登录");
            if (str(b, "content").trim().isEmpty()) return fail("评论内容不能为空");
            JsonObject c = new JsonObject();
            c.addProperty("type", str(b, "type"));
            c.addProperty("id", str(b, "id"));
            c.addProperty("user", str(u, "username"));
            c.addProperty("content", str(b, "content"));
            c.addProperty("commentDate", ReplacementServer.now().substring(0, 8));
            synchronized (s) { arr(s, "comments").add(c); }
            return ok(null);
        });
        s.routePrefix("/v1/User/follow/", r -> {
            JsonObject u = userById(s, seg(r, "id")), b = r.json();
            if (u == null) return fail("请先登录");
            if (b.has("handle")) return toggle(u.getAsJsonArray("follows"), str(b, "brandId"), "1".equals(str(b, "handle")));
            JsonArray a = new JsonArray();
            for (JsonElement id : u.getAsJsonArray("follows")) {
                JsonObject brand = find(arr(s, "brands"), "brandId", id.getAsString()), f = new JsonObject();
                JsonArray issues = new JsonArray();
                for (JsonElement m : arr(s, "magazines")) if (str(m, "brandId").equals(id.getAsString())) issues.add(item(s, m));
                f.addProperty("brandId", id.getAsString());
                f.addProperty("brandName", str(brand, "title"));
                f.addProperty("brandThumbnail", s.base() + str(brand, "thumbnail"));
                f.addProperty("hasNew", 0);
                f.add("issue", issues);
                a.add(f);
            }
            return paged(s, r, a);
        });
        s.routePrefix("/v1/Article/lists/", r -> {
            String mag = seg(r, "id");
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(s, "articles")) {
                if (mag != null && !str(e, "magazineId").equals(mag)) continue;
                JsonObject m = find(arr(s, "magazines"), "magazineId", str(e, "magazineId")), o = new JsonObject();
                o.addProperty("articleId", str(e, "articleId"));
                o.addProperty("aId", str(e, "articleId"));
                o.addProperty("magazine", str(e, "magazineId"));
                o.addProperty("title", str(e, "title"));
                o.addProperty("des", str(e, "des"));
                o.addProperty("pubDate", str(e, "pubDate"));
                o.addProperty("magTitle", str(m, "title"));
                String t = str(e, "thumbnail");
                o.addProperty("thumbnail", t.isEmpty() ? "" : s.base() + t);
                o.addProperty("thumbnail_small", t.isEmpty() ? "" : s.base() + t);
                a.add(o);
            }
            return paged(s, r, a);
        });
        s.routePrefix("/v1/Book/category/", r -> ok(cats(s, "book")));
        s.routePrefix("/v1/Book/issue/", r -> {
            JsonObject b = find(arr(s, "books"), "bookId", seg(r, "id"));
            if (b == null) return fail("图书不存在");
            JsonObject d = b.deepCopy(), u = userByName(s, r);
            d.addProperty("thumbnail", s.base() + str(b, "thumbnail"));
            d.addProperty("thumbnail_small", s.base() + str(b, "thumbnail"));
            d.addProperty("online", 1);
            d.addProperty("purchased", bought(u, b) ? "1" : "0");
            d.add("payments", pay(s));
            d.add("cardinfos", s.object("mag_store").get("cardinfos"));
            return ok(d);
        });
        s.routePrefix("/v1/Book/related/", r -> related(s, "books", "bookId", seg(r, "id")));
        s.routePrefix("/v1/Magazine/related/", r -> related(s, "magazines", "magazineId", seg(r, "id")));
        s.routePrefix("/v1/Book/lists/", r -> {
            List<JsonElement> l = new ArrayList<JsonElement>();
            for (JsonElement b : arr(s, "books")) if (str(b, "categoryId").equals(seg(r, "id"))) l.add(b);
            final boolean hot = "sort".equals(seg(r, "type"));
            l.sort((x, y) -> hot ? num(y, "hot") - num(x, "hot") : str(y, "pubDate").compareTo(str(x, "pubDate")));
            JsonArray a = new JsonArray();
            for (JsonElement b : l) a.add(item(s, b));
            return paged(s, r, a);
        });
        s.routePrefix("/v1/User/order/", r -> {
            JsonObject u = userById(s, seg(r, "id"));
            if (u == null) return fail("请先登录");
            JsonArray a = new JsonArray();
            for (JsonElement o : u.getAsJsonArray("orders")) {
                if (num(o, "status") != ("1".equals(seg(r, "pay")) ? 1 : 0)) continue;
                JsonObject c = o.getAsJsonObject().deepCopy();
                JsonArray items = new JsonArray();
                for (JsonElement id : c.remove("items").getAsJsonArray()) items.add(item(s, byId(s, id.getAsString())));
                c.add("orderDetail", items);
                a.add(c);
            }
            return paged(s, r, a);
        });
        s.routePrefix("/v1/User/delorder/", r -> {
            JsonObject u = userById(s, seg(r, "id"));
            String id = MagazineShelfRoutes.undes(str(r.json(), "orderId"));
            JsonArray orders = u == null ? new JsonArray() : u.getAsJsonArray("orders");
            for (int i = 0; i < orders.size(); i++) {
                if (str(orders.get(i), "id").equals(id) && num(orders.get(i), "status") == 0) {
                    orders.remove(i);
                    return ok(null);
                }
            }
            return fail("订单不存在或已付款");
        });
        s.routePrefix("/v1/User/bookshelf/", r -> {
            JsonObject u = userById(s, seg(r, "id"));
            if (u == null) return fail("请先登录");
            JsonArray a = new JsonArray();
            for (JsonElement id : u.getAsJsonArray("bought")) a.add(item(s, byId(s, id.getAsString())));
            return paged(s, r, a);
        });
        s.routePrefix("/v1/User/recharge/", r -> {
            JsonObject u = userById(s, seg(r, "id"));
            if (u == null) return fail("请先登录");
            JsonObject reply = paged(s, r, u.getAsJsonArray("recharge")), d = new JsonObject();
            d.add("list", reply.remove("data"));
            reply.add("data", d);
            reply.add("nexturl", reply.remove("nextUrl"));
            return reply;
        });
        s.routePrefix("/v1/User/vip/", r -> {
            JsonObject u = userById(s, seg(r, "id")), b = r.json();
            if (u == null) return fail("请先登录");
            for (JsonElement e : arr(s, "serials")) {
                JsonObject sn = e.getAsJsonObject();
                if (str(sn, "sn").equals(str(b, "sn")) && str(sn, "password").equals(str(b, "password"))) {
                    if (sn.get("used").getAsBoolean()) return fail("该序列号已使用");
                    sn.addProperty("used", true);
                    u.addProperty("vipStatus", 1);
                    u.addProperty("vipDes", "VIP会员");
                    return ok(null);
                }
            }
            return fail("序列号或密码错误");
        });
        s.routePrefix("/v1/Magazine/search/", r -> {
            String key = seg(r, "key") == null ? "" : seg(r, "key");
            JsonArray mags = new JsonArray(), books = new JsonArray();
            for (JsonElement m : arr(s, "magazines")) if (!key.isEmpty() && str(m, "title").contains(key)) mags.add(item(s, m));
            for (JsonElement b : arr(s, "books")) if (!key.isEmpty() && (str(b, "title").contains(key) || str(b, "author").contains(key))) books.add(item(s, b));
            JsonObject d = new JsonObject();
            d.add("mag", mags);
            d.add("book", books);
            d.addProperty("nexturl", "");
            return ok(d);
        });
        s.routePrefix("/v1/User/buymagbycard/", r -> byCard(s, r, str(r.json(), "issueid")));
        s.routePrefix("/v1/User/buybookbycard/", r -> byCard(s, r, str(r.json(), "bookid")));
    }

    private static Object portal(ReplacementServer s, Request r) {
        String api = r.param("a", "");
        JsonObject u = userByName(s, r);
        switch (api) {
            case "recommend": {
                JsonArray ads = new JsonArray(), sections = new JsonArray();
                for (JsonElement ad : arr(s, "ads")) ads.add(stamp(s, ad.getAsJsonObject()));
                for (JsonElement sec : arr(s, "sections")) {
                    JsonObject o = new JsonObject();
                    for (String kind : new String[]{"magazine", "book"}) {
                        JsonObject part = sec.getAsJsonObject().getAsJsonObject(kind);
                        if (part == null) continue;
                        JsonObject p = new JsonObject();
                        JsonArray list = new JsonArray();
                        for (JsonElement id : part.getAsJsonArray("ids")) list.add(item(s, byId(s, id.getAsString())));
                        p.addProperty("name", str(part, "name"));
                        p.addProperty("moreUrl", s.base() + "/portal/index.php?m=Home&c=Api&a=more&ids=" + String.join(",", strings(part.getAsJsonArray("ids"))));
                        p.add("list", list);
                        o.add(kind, p);
                    }
                    sections.add(o);
                }
                JsonObject d = new JsonObject();
                d.add("ad", ads);
                d.add("section", sections);
                return ok(d);
            }
            case "more": {
                JsonArray list = new JsonArray();
                for (String id : r.param("ids", "").split(",")) if (byId(s, id) != null) list.add(item(s, byId(s, id)));
                return paged(s, r, list);
            }
            case "magazine_detail": {
                JsonObject m = find(arr(s, "magazines"), "magazineId", r.param("magazineId", ""));
                if (m == null) return fail("期刊不存在");
                JsonObject d = m.deepCopy(), brand = find(arr(s, "brands"), "brandId", str(m, "brandId"));
                d.addProperty("thumbnail", s.base() + str(m, "thumbnail"));
                d.addProperty("thumbnail_small", s.base() + str(m, "thumbnail"));
                d.addProperty("brandThumbnail", s.base() + str(brand, "thumbnail"));
                d.addProperty("period", str(brand, "period"));
                d.addProperty("press", str(brand, "press"));
                // where the issue has articles: they are read online, and the download offers their text-version archive
                int art = MagazineShelfRoutes.articles(s, str(m, "magazineId")).size() > 0 ? 1 : 0;
                d.addProperty("hasArt", art);
                d.addProperty("hasArtFile", art);
                d.addProperty("purchased", bought(u, m) ? "1" : "0");
                d.addProperty("isFavorite", u != null && has(u.getAsJsonArray("favs"), str(m, "magazineId")) ? 1 : 0);
                d.addProperty("isFollow", u != null && has(u.getAsJsonArray("follows"), str(m, "brandId")) ? 1 : 0);
                d.add("payments", pay(s));
                d.add("cardinfos", s.object("mag_store").get("cardinfos"));
                return ok(d);
            }
            case "collect": {
                if (u == null) return fail("请先登录");
                String id = str(r.json(), "magazineId");
                if (find(arr(s, "magazines"), "magazineId", id) == null) return fail("期刊不存在");
                return toggle(u.getAsJsonArray("favs"), id, "1".equals(r.param("handle", "")));
            }
            case "collect_list": {
                if (u == null) return fail("请先登录");
                JsonArray a = new JsonArray();
                for (JsonElement id : u.getAsJsonArray("favs")) {
                    JsonObject it = item(s, byId(s, id.getAsString()));
                    it.addProperty("favDate", "2014-03-01");
                    a.add(it);
                }
                return paged(s, r, a);
            }
            case "download_statistics": {
                JsonObject m = find(arr(s, "magazines"), "magazineId", str(r.json(), "magazineId"));
                if (m == null) return fail("期刊不存在");
                m.addProperty("downloads", num(m, "downloads") + 1);
                return ok(null);
            }
            case "category":
                return ok(cats(s, "mag"));
            case "magazine_list": { // type "sort": the most read first, else the newest
                List<JsonElement> l = new ArrayList<JsonElement>();
                for (JsonElement m : arr(s, "magazines")) {
                    JsonObject brand = find(arr(s, "brands"), "brandId", str(m, "brandId"));
                    if (str(brand, "categoryId").equals(r.param("id", ""))) l.add(m);
                }
                final boolean hot = "sort".equals(str(r.json(), "type"));
                l.sort((x, y) -> hot ? num(y, "hot") - num(x, "hot") : str(y, "pubDate").compareTo(str(x, "pubDate")));
                JsonArray a = new JsonArray();
                for (JsonElement m : l) a.add(item(s, m));
                return paged(s, r, a);
            }
            case "checkLogin": {
                JsonObject brand = find(arr(s, "brands"), "brandId", r.param("id", "")), d = new JsonObject();
                if (brand == null) return fail("期刊不存在");
                d.addProperty("login", brand.get("needLogin").getAsBoolean() ? "1" : "0");
                return ok(d);
            }
            default:
                return fail("未知接口");
        }
    }

    private static JsonObject login(ReplacementServer s, JsonObject acc) {
        if (acc == null) return fail("参数错误");
        JsonObject u = find(s.data("mag_users").getAsJsonArray(), "username", str(acc, "username"));
        String psw = MagazineShelfRoutes.undes(str(acc, "password"));
        if (u == null || psw == null || !psw.equals(str(u, "password"))) return fail("用户名或密码错误");
        JsonObject d = new JsonObject();
        d.add("account", account(s, u));
        return ok(d);
    }

    private static JsonObject register(ReplacementServer s, JsonObject acc) {
        if (acc == null) return fail("参数错误");
        String name = str(acc, "username"), psw = MagazineShelfRoutes.undes(str(acc, "password"));
        if (name.isEmpty() || psw == null || psw.length() < 6) return fail("用户名或密码不符合要求");
        if (!str(acc, "email").isEmpty() && !str(acc, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("邮箱格式不正确");
        JsonArray users = s.data("mag_users").getAsJsonArray();
        synchronized (users) {
            if (find(users, "username", name) != null) return fail("用户名已存在");
            JsonObject u = new JsonObject();
            u.addProperty("id", "u" + (users.size() + 1));
            u.addProperty("username", name);
            u.addProperty("password", psw);
            u.addProperty("email", str(acc, "email"));
            u.addProperty("accountBalance", 0.0);
            u.addProperty("approved", 0);
            u.addProperty("vipStatus", 0);
            u.addProperty("vipDes", "普通会员");
            for (String k : new String[]{"favs", "follows", "bought", "orders", "recharge"}) u.add(k, new JsonArray());
            u.add("cards", new JsonObject());
            users.add(u);
            JsonObject d = new JsonObject();
            d.add("account", account(s, u));
            return ok(d);
        }
    }

    private static JsonObject account(ReplacementServer s, JsonObject u) {
        JsonObject a = new JsonObject();
        for (String k : new String[]{"id", "username", "accountBalance", "approved", "vipDes", "vipStatus"}) a.add(k, u.get(k));
        if (u.has("enterprise")) {
            JsonObject e = u.getAsJsonObject("enterprise").deepCopy();
            e.addProperty("logo", s.base() + str(e, "logo"));
            e.add("media", stamp(s, e.getAsJsonObject("media")));
            a.add("enterprise", e);
        }
        return a;
    }

    private static JsonObject comments(ReplacementServer s, String type, String id) {
        JsonArray a = new JsonArray();
        int n = 0;
        for (JsonElement c : arr(s, "comments")) {
            if (!str(c, "type").equals(type) || !str(c, "id").equals(id)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("commentId", type + id + "-" + (++n));
            o.addProperty("content", str(c, "content"));
            o.addProperty("commentDate", str(c, "commentDate"));
            o.addProperty("user", str(c, "user"));
            o.addProperty("userIcon", s.base() + "/mag/avatar.png");
            a.add(o);
        }
        return ok(a);
    }

    private static JsonObject byCard(ReplacementServer s, Request r, String id) {
        JsonObject u = userById(s, seg(r, "id")), item = byId(s, id);
        if (u == null) return fail("请先登录");
        if (item == null) return fail("内容不存在");
        String type = str(r.json(), "cardtype");
        JsonObject cards = u.getAsJsonObject("cards");
        int left = cards.has(type) ? cards.get(type).getAsInt() : 0;
        if (left <= 0) return fail("您没有可用的阅读卡");
        if (bought(u, item) && !"0".equals(str(item, "price"))) return fail("您已购买过该内容");
        cards.addProperty(type, left - 1);
        u.getAsJsonArray("bought").add(id);
        return ok(null);
    }

    private static JsonObject related(ReplacementServer s, String kind, String key, String id) {
        JsonObject self = find(arr(s, kind), key, id);
        if (self == null) return fail("内容不存在");
        String cat = kind.equals("books") ? str(self, "categoryId") : str(find(arr(s, "brands"), "brandId", str(self, "brandId")), "categoryId");
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(s, kind)) {
            String c = kind.equals("books") ? str(e, "categoryId") : str(find(arr(s, "brands"), "brandId", str(e, "brandId")), "categoryId");
            boolean sameBrand = !kind.equals("books") && str(e, "brandId").equals(str(self, "brandId"));
            if (c.equals(cat) && !str(e, key).equals(id) && !sameBrand) a.add(item(s, e));
        }
        return ok(a);
    }

    private static JsonArray cats(ReplacementServer s, String kind) {
        JsonArray a = new JsonArray();
        for (JsonElement c : s.object("mag_store").getAsJsonObject("categories").getAsJsonArray(kind)) a.add(stamp(s, c.getAsJsonObject()));
        return a;
    }

    private static JsonObject pay(ReplacementServer s) {
        return s.object("mag_store").getAsJsonObject("payments");
    }

    /** The list item (Item) of a magazine issue or a book. */
    private static JsonObject item(ReplacementServer s, JsonElement e) {
        JsonObject o = new JsonObject(), src = e.getAsJsonObject();
        boolean book = src.has("bookId");
        o.addProperty("issueType", book ? "book" : "magazine");
        for (String k : new String[]{"brandId", "magazineId", "bookId", "title", "issue", "pubDate", "price"}) o.addProperty(k, str(src, k));
        o.addProperty("press_id", str(src, "pressId"));
        o.addProperty("thumbnail", s.base() + str(src, "thumbnail"));
        o.addProperty("thumbnail_small", s.base() + str(src, "thumbnail"));
        return o;
    }

    private static boolean bought(JsonObject u, JsonObject item) {
        if ("0".equals(str(item, "price")) && u != null) return true;
        String id = item.has("bookId") ? str(item, "bookId") : str(item, "magazineId");
        return u != null && (has(u.getAsJsonArray("bought"), id) || (!item.has("bookId") && num(u, "vipStatus") == 1));
    }

    private static JsonObject toggle(JsonArray list, String id, boolean add) {
        synchronized (list) {
            boolean in = has(list, id);
            if (add == in) return fail(add ? "已经添加过了" : "尚未添加");
            if (add) list.add(id);
            else for (int i = 0; i < list.size(); i++) if (list.get(i).getAsString().equals(id)) list.remove(i--);
        }
        return ok(null);
    }

    private static JsonObject paged(ReplacementServer s, Request r, JsonArray all) {
        int page = r.intParam("page", 1);
        JsonObject reply = ok(ReplacementServer.page(all, page, PAGE));
        String next = "";
        if (page * PAGE < all.size()) {
            Map<String, String> q = new LinkedHashMap<String, String>(r.params);
            q.put("page", String.valueOf(page + 1));
            StringBuilder b = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : q.entrySet())
                    b.append(b.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            next = s.base() + r.path + b;
        }
        reply.addProperty("nextUrl", next);
        return reply;
    }

    /** A copy with its image / page paths (thumbnail, url, mUrl, target, download_url) made absolute on this server. */
    private static JsonObject stamp(ReplacementServer s, JsonObject o) {
        JsonObject c = o.deepCopy();
        for (String k : new String[]{"thumbnail", "url", "mUrl", "target", "download_url"})
            if (c.has(k) && str(c, k).startsWith("/")) c.addProperty(k, s.base() + str(c, k));
        return c;
    }

    private static JsonObject userByName(ReplacementServer s, Request r) {
        String name = str(r.json(), "username");
        return name.isEmpty() ? null : find(s.data("mag_users").getAsJsonArray(), "username", name);
    }

    private static JsonObject userById(ReplacementServer s, String id) {
        return find(s.data("mag_users").getAsJsonArray(), "id", id);
    }

    private static JsonObject byId(ReplacementServer s, String id) {
        JsonObject m = find(arr(s, "magazines"), "magazineId", id);
        return m != null ? m : find(arr(s, "books"), "bookId", id);
    }

    private static JsonArray arr(ReplacementServer s, String name) {
        return s.object("mag_store").getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (value != null && value.equals(str(e, key))) return e.getAsJsonObject();
        return null;
    }

    private static boolean has(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<String>();
        for (JsonElement e : a) l.add(e.getAsString());
        return l;
    }

    private static int num(JsonElement o, String k) {
        String v = str(o, k);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    /** The path segment after the segment {@code name}, e.g. seg("/v1/User/order/id/u1/pay/0", "pay") is "0". */
    private static String seg(Request r, String name) {
        String[] p = r.path.split("/");
        for (int i = 0; i < p.length - 1; i++) if (p[i].equals(name)) return p[i + 1];
        return null;
    }
}
