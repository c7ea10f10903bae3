package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static server.ReplacementServer.fail;
import static server.ReplacementServer.ok;
import static server.ReplacementServer.str;

/**
 * The magazine part's downloads and offline reading, over the store catalogue (data/mag_store.json,
 * accounts data/mag_users.json): the download info of each magazine and book
 * (Magazine|Book/download/id/{id}/: DES-encrypted addresses of its PDF and, for a magazine with
 * articles, of its text version, with their sizes; only for a signed-in user who bought it, for a free
 * one, or a VIP for magazines), the articles online with their images (Article/read/id/{aid}/type/html;
 * extra images per article in data/magr_shelf.json), and the files themselves: each item's PDF and its
 * text-version zip (index.json and one JSON per article, encrypted as the app decrypts them, and the
 * images named by the md5 of their address), built from the data. A resumed download asks for the rest with a
 * Range header, which the server answers for any file it sends.
 */
public class MagazineShelfRoutes {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    static void register(final ReplacementServer s) {
        for (String kind : new String[] { "magazines", "books" }) {
            for (JsonElement e : s.object("mag_store").getAsJsonArray(kind)) {
                final JsonObject item = e.getAsJsonObject();
                s.route("/v1/" + (kind.equals("books") ? "Book" : "Magazine") + "/download/id/" + id(item) + "/", r -> download(s, item, r));
                s.route("/magr/pdf/" + id(item) + ".pdf", r -> file(s, r.path));
                s.route("/magr/tw/" + id(item) + ".zip", r -> file(s, r.path));
            }
        }
        for (JsonElement e : s.object("mag_store").getAsJsonArray("articles")) {
            final JsonObject art = e.getAsJsonObject();
            s.route("/v1/Article/read/id/" + str(art, "articleId") + "/type/html", r -> {
                JsonObject reply = ok(null);
                reply.add("data", article(s, art));
                return reply;
            });
        }
    }

    private static String id(JsonObject item) {
        return item.has("bookId") ? str(item, "bookId") : str(item, "magazineId");
    }

    private static JsonObject find(String kind, ReplacementServer s, String key, String value) {
        JsonElement all = kind == null ? s.data("mag_users") : s.object("mag_store").get(kind);
        for (JsonElement e : all.getAsJsonArray()) if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    static JsonArray articles(ReplacementServer s, String magazineId) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.object("mag_store").getAsJsonArray("articles")) {
            if (str(e.getAsJsonObject(), "magazineId").equals(magazineId)) a.add(e);
        }
        return a;
    }

    private static Object download(ReplacementServer s, JsonObject item, ReplacementServer.Request r) throws IOException {
        String name = str(r.json(), "username");
        JsonObject u = name.isEmpty() ? null : find(null, s, "username", name);
        if (u == null) return fail("请先登录");
        boolean bought = "0".equals(str(item, "price")) || (!item.has("bookId") && u.get("vipStatus").getAsInt() == 1);
        for (JsonElement b : u.getAsJsonArray("bought")) bought |= b.getAsString().equals(id(item));
        if (!bought) return fail("请先购买");
        JsonObject data = new JsonObject();
        String pdf = "/magr/pdf/" + id(item) + ".pdf";
        data.addProperty("pdf", des(s.base() + pdf));
        data.addProperty("xflag", "1");
        data.addProperty("xtype", "pdf");
        data.addProperty("fileSize", file(s, pdf).length);
        if (articles(s, id(item)).size() > 0) {
            String zip = "/magr/tw/" + id(item) + ".zip";
            JsonObject art = new JsonObject();
            art.addProperty("file", des(s.base() + zip));
            art.addProperty("fileSize", file(s, zip).length);
            data.add("article", art);
        }
        JsonObject reply = ok(null);
        reply.add("data", data);
        return reply;
    }

    /** An article as Article/read answers it; its images (thumbnail first) absolute on the main server. */
    private static JsonObject article(ReplacementServer s, JsonObject art) {
        JsonObject m = find("magazines", s, "magazineId", str(art, "magazineId")), a = new JsonObject();
        for (String k : new String[] { "articleId", "title", "des", "pubDate", "magazineId" }) a.addProperty(k, str(art, k));
        a.addProperty("aId", str(art, "articleId"));
        a.addProperty("summary", str(art, "des"));
        a.addProperty("date", str(art, "pubDate"));
        a.addProperty("magTitle", str(m, "title"));
        a.addProperty("magIssue", str(m, "issue"));
        a.addProperty("magThumbnail", s.base() + str(m, "thumbnail"));
        a.addProperty("source", str(m, "title"));
        a.addProperty("type", 1);
        JsonArray images = new JsonArray();
        if (!str(art, "thumbnail").isEmpty()) images.add(str(art, "thumbnail"));
        JsonElement extra = s.object("magr_shelf").getAsJsonObject("images").get(str(art, "articleId"));
        if (extra != null) images.addAll(extra.getAsJsonArray());
        JsonArray media = new JsonArray();
        StringBuilder imgs = new StringBuilder();
        for (JsonElement img : images) {
            String url = s.base() + img.getAsString();
            JsonObject o = new JsonObject();
            o.addProperty("url", url);
            o.addProperty("mUrl", url);
            media.add(o);
            imgs.append("<p><img id=\"").append(md5(url)).append("\" src=\"").append(url).append("\"/></p>");
        }
        // the first image heads the article (the app shows it above the body and drops it from the text)
        int cut = imgs.length() == 0 ? 0 : imgs.indexOf("</p>") + 4;
        a.add("media", media);
        a.addProperty("content", imgs.substring(0, cut) + str(art, "content") + imgs.substring(cut));
        return a;
    }

    private static byte[] file(ReplacementServer s, String path) throws IOException {
        byte[] b = FILES.get(path);
        if (b != null) return b;
        String id = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        JsonObject item = find("magazines", s, "magazineId", id);
        if (item == null) item = find("books", s, "bookId", id);
        if (item == null || !path.matches("/magr/(pdf/.*\\.pdf|tw/.*\\.zip)")) return null;
        b = path.endsWith(".pdf") ? pdf(str(item, "title"), s.object("magr_shelf").get("pages").getAsInt()) : zip(s, id);
        FILES.put(path, b);
        return b;
    }

    /** A plain PDF of the given pages, each with its number and title in Helvetica. */
    static byte[] pdf(String title, int pages) {
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int n = 3 + 2 * pages;
        int[] off = new int[n + 1];
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        String[] obj = new String[n + 1];
        obj[1] = "<< /Type /Catalog /Pages 2 0 R >>";
        obj[2] = "<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>";
        obj[3] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int p = 0; p < pages; p++) {
            String text = "0.9 0.9 " + (0.5 + 0.1 * (p % 5)) + " rg 20 20 260 380 re f 0 0 0 rg BT /F1 28 Tf 60 300 Td (Page "
                    + (p + 1) + ") Tj /F1 14 Tf 0 -40 Td (" + title.replaceAll("[^ -~]", "").replaceAll("[()\\\\]", "") + ") Tj ET";
            obj[4 + 2 * p] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 420] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>";
            obj[5 + 2 * p] = "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream";
        }
        for (int i = 1; i <= n; i++) {
            off[i] = out.length();
            out.append(i).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(n + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= n; i++) out.append(String.format("%010d 00000 n \n", off[i]));
        out.append("trailer\n<< /Size ").append(n + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The text version: index.json and {articleId}.json encrypted with the magazine id, images named by md5 of their address. */
    private static byte[] zip(ReplacementServer s, String id) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        JsonObject index = ok(null);
        JsonArray list = new JsonArray();
        java.util.Set<String> images = new java.util.HashSet<String>();
        for (JsonElement e : articles(s, id)) {
            JsonObject art = article(s, e.getAsJsonObject()), item = new JsonObject();
            for (String k : new String[] { "articleId", "aId", "title", "summary", "date", "magTitle", "magazineId", "media" }) item.add(k, art.get(k));
            item.addProperty("type", 1);
            list.add(item);
            JsonObject reply = ok(null);
            reply.add("data", art);
            put(zip, str(art, "articleId") + ".json", encrypt(id, reply.toString()).getBytes(StandardCharsets.UTF_8));
            for (JsonElement m : art.getAsJsonArray("media")) {
                String url = str(m.getAsJsonObject(), "mUrl");
                if (images.add(url)) put(zip, md5(url), s.file(url.substring(s.base().length())));
            }
        }
        index.add("data", list);
        put(zip, "index.json", encrypt(id, index.toString()).getBytes(StandardCharsets.UTF_8));
        zip.close();
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, byte[] b) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(b);
        zip.closeEntry();
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's DES: DES/CBC/PKCS5, the key's 8 bytes as key and IV, Base64 text; null when the text does not decrypt. */
    private static String cipher(byte[] key, String text, boolean encrypt) {
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
            return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
                    : new String(c.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A download address as the app's DES decrypts it. */
    static String des(String text) {
        return cipher("bratevel".getBytes(StandardCharsets.UTF_8), text, true);
    }

    /** A text that the app sent through its DES (login password, order id); null when it does not decrypt. */
    static String undes(String text) {
        return cipher("bratevel".getBytes(StandardCharsets.UTF_8), text, false);
    }

    /** A text-version JSON file as the app decrypts it with the issue id. */
    static String encrypt(String magId, String text) {
        return cipher(md5(magId).substring(0, 8).getBytes(StandardCharsets.UTF_8), text, true);
    }
}
