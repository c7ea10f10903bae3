/*
 * Routes the reading endpoints to replies built from the reading_books, reading_categories,
 * reading_journals and reading_reviews data. Book lists are filtered with a predicate, then paged,
 * and each book gets a cover path; the totalResult field counts the whole filtered list. A rating
 * changes the shared in-memory book, under a lock on it, so later lists in the same run show the
 * new vote count and rounded average. One review-feed route is registered per ISBN found in either
 * the books or the reviews, and one page route per review.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The reading part: books (recommended, ranking, by category, keyword search, rating), journals, and
 * the book reviews feed and review pages that the app asks of api.douban.com / book.douban.com.
 * The books' OPF, NCX and chapters are files under data/files/api2/books.
 */
final class ReadingRoutes {
    private ReadingRoutes() {
    }

    static void register(final ReplacementServer s) {
        final JsonArray books = s.data("reading_books").getAsJsonArray();
        s.route("/api2/books/recommend", r -> items(books(books, b -> b.get("recommend").getAsBoolean()), 1, 100));
        s.route("/api2/books/top", r -> {
            List<JsonObject> all = books(books, b -> true);
            all.sort((a, b) -> Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble()));
            return items(all, r.intParam("page", 1), r.intParam("pagesize", 10));
        });
        s.route("/api2/books/categories", r -> StartupRoutes.list(s.data("reading_categories").getAsJsonArray(), true));
        s.route("/api2/books/bytag", r -> {
            String tag = r.param("id", "");
            return items(books(books, b -> b.get("tag").getAsString().equals(tag)), r.intParam("page", 1), r.intParam("pagesize", 10));
        });
        s.route("/api2/books/search", r -> {
            String word = r.param("keyword", "").trim();
            return items(books(books, b -> !word.isEmpty() && (b.get("title").getAsString() + " "
                    + b.get("creator").getAsString() + " " + b.get("publisher").getAsString()).contains(word)),
                    r.intParam("page", 1), r.intParam("pagesize", 10));
        });
        // A rating joins the book's votes; the reply carries the new (rounded) average.
        s.route("/api2/books/score", r -> {
            JsonObject reply = new JsonObject();
            int score = r.intParam("score", 0);
            List<JsonObject> hit = books(books, b -> b.get("id").getAsString().equals(r.param("id", "")));
            if (hit.isEmpty() || score < 1 || score > 10) {
                reply.addProperty("code", 1);
                reply.addProperty("errorMsg", hit.isEmpty() ? "没有这本书" : "评分须为1到10");
                return reply;
            }
            JsonObject b = hit.get(0);
            synchronized (b) {
                int votes = b.get("votes").getAsInt();
                long avg = Math.round((b.get("score").getAsDouble() * votes + score) / (votes + 1));
                b.addProperty("votes", votes + 1);
                b.addProperty("score", String.valueOf(avg));
                reply.addProperty("code", 0);
                reply.addProperty("score", avg);
            }
            return reply;
        });
        s.route("/api2/qikan/list", r -> {
            JsonArray items = new JsonArray();
            JsonArray all = s.data("reading_journals").getAsJsonArray();
            for (int i = 0; i < all.size(); i++) {
                JsonObject j = all.get(i).getAsJsonObject().deepCopy();
                j.addProperty("url", s.base() + "/api2/qikan/page?id=" + (i + 1));
                j.remove("text");
                items.add(j);
            }
            return StartupRoutes.list(items, true);
        });
        // A journal's page; one not open to everyone ("00") needs the reader's card number.
        s.route("/api2/qikan/page", r -> {
            JsonArray all = s.data("reading_journals").getAsJsonArray();
            int id = r.intParam("id", 0);
            if (id < 1 || id > all.size()) return null;
            JsonObject j = all.get(id - 1).getAsJsonObject();
            boolean open = ("," + j.get("userTypes").getAsString() + ",").contains(",00,");
            String user = r.param("username", "");
            return "<html><body><h2>" + esc(j.get("title").getAsString()) + "</h2><p>"
                    + (open || !user.isEmpty() ? esc(j.get("text").getAsString()) + (user.isEmpty() ? "" : "</p><p>读者：" + esc(user))
                    : "请先登录") + "</p></body></html>";
        });
        final JsonArray reviews = s.data("reading_reviews").getAsJsonArray();
        Set<String> isbns = new HashSet<String>();
        for (JsonElement e : books) isbns.add(e.getAsJsonObject().get("isbn").getAsString());
        for (JsonElement e : reviews) isbns.add(e.getAsJsonObject().get("isbn").getAsString());
        for (final String isbn : isbns) {
            s.route("/book/subject/isbn/" + isbn + "/reviews", r -> feed(reviews, isbn, r.intParam("start-index", 1), r.intParam("max-results", 10))
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (JsonElement e : reviews) {
            final JsonObject v = e.getAsJsonObject();
            s.route("/review/" + v.get("id").getAsString() + "/", r -> "<html><body><h1>" + esc(v.get("title").getAsString())
                    + "</h1><span property=\"v:description\">" + esc(v.get("text").getAsString()) + "</span></body></html>");
        }
        s.route("/shooters.xml", r -> {
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><books>");
            for (JsonElement e : books) x.append("<book><name>").append(esc(e.getAsJsonObject().get("title").getAsString())).append("</name></book>");
            return x.append("</books>").toString();
        });
    }

    private static List<JsonObject> books(JsonArray all, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : all) if (keep.test(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        return out;
    }

    /** One page of books in the list shape, each with its cover image path. */
    private static JsonObject items(List<JsonObject> list, int page, int size) {
        JsonArray all = new JsonArray();
        for (JsonObject b : list) {
            JsonObject c = b.deepCopy();
            String img = "/books/" + c.get("id").getAsString() + ".png";
            c.addProperty("thumbImage", img);
            c.addProperty("coverImage", img);
            all.add(c);
        }
        JsonObject reply = StartupRoutes.list(ReplacementServer.page(all, page, size), true);
        reply.addProperty("totalResult", list.size());
        return reply;
    }

    /** The reviews of one ISBN as a GData Atom feed, start-index 1-based. */
    private static String feed(JsonArray reviews, String isbn, int start, int max) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\"><id>")
                .append(isbn).append("</id><title>书评</title><updated>2014-01-01T00:00:00Z</updated>");
        int n = 0;
        for (JsonElement e : reviews) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("isbn").getAsString().equals(isbn) || ++n < start || n >= start + max) continue;
            String text = v.get("text").getAsString();
            x.append("<entry><id>http://api.douban.com/review/").append(v.get("id").getAsString()).append("</id><title>")
                    .append(esc(v.get("title").getAsString())).append("</title><author><name>").append(esc(v.get("author").getAsString()))
                    .append("</name></author><published>").append(v.get("published").getAsString()).append("</published><updated>")
                    .append(v.get("published").getAsString()).append("</updated><summary>")
                    .append(esc(text.substring(0, Math.min(12, text.length())))).append("</summary></entry>");
        }
        return x.append("</feed>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
