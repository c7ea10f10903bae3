package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/**
 * The magazine part's downloads and reading (data magr_shelf.json): download info per issue
 * (Magazine|Book/download/id/{id}/, DES-encrypted file addresses, refused unless the issue is free or
 * the user owns it), the articles of an issue online (Article/read/id/{aid}/type/html), and the files
 * themselves: each issue's PDF and its text-version zip (index.json and one JSON per article, encrypted
 * as the app decrypts them, plus the article images), built from the data. The files come from a second
 * server on 127.0.0.1 because a download resumes with a Range header, which the app's request keeps.
 */
public class MagazineShelfRoutes {
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    static void register(final ReplacementServer s) {
        final String files = startFileServer(s);
        for (JsonElement e : s.object("magr_shelf").getAsJsonArray("issues")) {
            final JsonObject issue = e.getAsJsonObject();
            final String id = issue.get("id").getAsString();
            boolean book = "book".equals(issue.get("type").getAsString());
            s.route("/v1/" + (book ? "Book" : "Magazine") + "/download/id/" + id + "/", r -> download(s, files, issue, r));
            for (JsonElement a : issue.getAsJsonArray("articles")) {
                final JsonObject art = a.getAsJsonObject();
                s.route("/v1/Article/read/id/" + art.get("articleId").getAsString() + "/type/html", r -> {
                    JsonObject reply = status(1, "");
                    reply.add("data", article(s, issue, art));
                    return reply;
                });
            }
        }
    }

    private static JsonObject status(int status, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("error", error);
        return o;
    }

    private static Object download(ReplacementServer s, String files, JsonObject issue, ReplacementServer.Request r) throws IOException {
        String user = r.json().has("username") ? r.json().get("username").getAsString() : "";
        if (!issue.get("free").getAsBoolean()) {
            if (user.isEmpty()) return status(0, "请先登录");
            boolean owner = false;
            for (JsonElement o : issue.getAsJsonArray("owners")) owner |= o.getAsString().equals(user);
            if (!owner) return status(0, "请先购买本期");
        }
        String id = issue.get("id").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("pdf", des(files + "/magr/pdf/" + id + ".pdf"));
        data.addProperty("xflag", "1");
        data.addProperty("xtype", "pdf");
        data.addProperty("fileSize", file(s, files, "/magr/pdf/" + id + ".pdf").length);
        if (issue.getAsJsonArray("articles").size() > 0) {
            JsonObject art = new JsonObject();
            art.addProperty("file", des(files + "/magr/tw/" + id + ".zip"));
            art.addProperty("fileSize", file(s, files, "/magr/tw/" + id + ".zip").length);
            data.add("article", art);
        }
        JsonObject reply = status(1, "");
        reply.add("data", data);
        return reply;
    }

    /** An article as Article/read answers it; image addresses are absolute on the main server. */
    private static JsonObject article(ReplacementServer s, JsonObject issue, JsonObject art) {
        JsonObject a = art.deepCopy();
        a.addProperty("magazineId", issue.get("id").getAsString());
        a.addProperty("magTitle", issue.get("title").getAsString());
        a.addProperty("aId", art.get("articleId").getAsString());
        JsonArray media = new JsonArray();
        StringBuilder imgs = new StringBuilder();
        for (JsonElement img : art.getAsJsonArray("images")) {
            String url = s.base() + "/magr/img/" + img.getAsString();
            JsonObject m = new JsonObject();
            m.addProperty("url", url);
            m.addProperty("mUrl", url);
            media.add(m);
            imgs.append("<p><img id=\"").append(md5(url)).append("\" src=\"").append(url).append("\"/></p>");
        }
        // the first image heads the article (the app shows it above the body and drops it from the text)
        int cut = imgs.indexOf("</p>") + 4;
        String content = imgs.substring(0, cut) + art.get("content").getAsString() + imgs.substring(cut);
        a.remove("images");
        a.add("media", media);
        a.addProperty("content", content);
        return a;
    }

    private static byte[] file(ReplacementServer s, String files, String path) throws IOException {
        byte[] b = FILES.get(path);
        if (b != null) return b;
        String id = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        JsonObject issue = null;
        for (JsonElement e : s.object("magr_shelf").getAsJsonArray("issues")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) issue = e.getAsJsonObject();
        }
        if (issue == null) return null;
        b = path.endsWith(".pdf") ? pdf(issue.get("title").getAsString(), issue.get("pages").getAsInt()) : zip(s, issue);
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

    /** The text version: index.json and {articleId}.json encrypted with the issue id, images named by md5 of their address. */
    private static byte[] zip(ReplacementServer s, JsonObject issue) throws IOException {
        String id = issue.get("id").getAsString();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        JsonObject index = status(1, "");
        JsonArray list = new JsonArray();
        for (JsonElement e : issue.getAsJsonArray("articles")) {
            JsonObject art = article(s, issue, e.getAsJsonObject());
            JsonObject item = new JsonObject();
            for (String k : new String[] { "articleId", "aId", "title", "summary", "date", "magTitle", "magazineId" }) item.add(k, art.get(k));
            item.addProperty("type", 1);
            item.add("media", art.get("media"));
            list.add(item);
            JsonObject reply = status(1, "");
            reply.add("data", art);
            put(zip, art.get("articleId").getAsString() + ".json", encrypt(id, reply.toString()).getBytes(StandardCharsets.UTF_8));
            for (JsonElement m : art.getAsJsonArray("media")) {
                String url = m.getAsJsonObject().get("mUrl").getAsString();
                put(zip, md5(url), Files.readAllBytes(new java.io.File(ReplacementServer.defaultData(), "files" + url.substring(s.base().length())).toPath()));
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

    private static String cipher(byte[] key, String text) {
        try {
            Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A download address as the app's DES decrypts it. */
    static String des(String text) {
        return cipher("bratevel".getBytes(StandardCharsets.UTF_8), text);
    }

    /** A text-version JSON file as the app decrypts it with the issue id. */
    static String encrypt(String magId, String text) {
        return cipher(md5(magId).substring(0, 8).getBytes(StandardCharsets.UTF_8), text);
    }

    /** Serves /magr/pdf/{id}.pdf and /magr/tw/{id}.zip, honouring "Range: bytes=N-". */
    private static String startFileServer(final ReplacementServer s) {
        try {
            final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            final String base = "http://127.0.0.1:" + http.getAddress().getPort();
            http.createContext("/magr/", ex -> serveFile(s, base, ex));
            http.start();
            return base;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serveFile(ReplacementServer s, String base, HttpExchange ex) throws IOException {
        byte[] b;
        try {
            b = file(s, base, ex.getRequestURI().getPath());
        } catch (RuntimeException e) {
            b = null;
        }
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) from = Math.min(b.length, Integer.parseInt(range.substring(6, range.indexOf('-'))));
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
        ex.sendResponseHeaders(from > 0 ? 206 : 200, b.length - from == 0 ? -1 : b.length - from);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b, from, b.length - from);
        }
    }
}
