package com.artifex.mupdfdemo;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the MuPDFCore stand-in, for hosts where Android's PdfRenderer has no native library (a
 * JVM): reads the page tree of an uncompressed PDF (MediaBox, Contents) and draws the colour, fill and
 * text operators rg, re, f, BT, Tf, Td, Tj, ET. Anything else in a page is not drawn; a file that is
 * not such a PDF (e.g. still protected) throws.
 */
final class PlainPdf {
	final List<PointF> sizes = new ArrayList<PointF>();
	private final List<String> contents = new ArrayList<String>();

	PlainPdf(File file) throws IOException {
		String s = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
		if (!s.startsWith("%PDF")) {
			throw new IOException("not a PDF: " + file);
		}
		Map<String, String> objs = new HashMap<String, String>();
		Matcher m = Pattern.compile("(\\d+) 0 obj(.*?)endobj", Pattern.DOTALL).matcher(s);
		while (m.find()) {
			objs.put(m.group(1), m.group(2));
		}
		String root = objs.get(ref(s.substring(s.lastIndexOf("trailer")), "/Root"));
		Matcher kids = Pattern.compile("(\\d+) 0 R").matcher(between(objs.get(ref(root, "/Pages")), "/Kids", "]"));
		while (kids.find()) {
			String page = objs.get(kids.group(1));
			String[] box = between(page, "/MediaBox", "]").replaceAll("[\\[\\]]", "").trim().split("\\s+");
			sizes.add(new PointF(Float.parseFloat(box[2]) - Float.parseFloat(box[0]), Float.parseFloat(box[3]) - Float.parseFloat(box[1])));
			String c = objs.get(ref(page, "/Contents"));
			contents.add(c.substring(c.indexOf("stream") + 6, c.lastIndexOf("endstream")));
		}
		if (sizes.isEmpty()) {
			throw new IOException("no pages: " + file);
		}
	}

	private static String between(String s, String key, String end) throws IOException {
		int i = s == null ? -1 : s.indexOf(key);
		if (i < 0) throw new IOException("no " + key);
		return s.substring(i + key.length(), s.indexOf(end, i) + 1);
	}

	private static String ref(String s, String key) throws IOException {
		Matcher m = Pattern.compile(Pattern.quote(key) + "\\s+(\\d+) 0 R").matcher(s == null ? "" : s);
		if (!m.find()) throw new IOException("no " + key);
		return m.group(1);
	}

	/** Draws the page in page units (y up) onto a canvas whose matrix maps them to the bitmap (y down). */
	void draw(int page, Canvas canvas) {
		float h = sizes.get(page).y;
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(Color.BLACK);
		float tx = 0, ty = 0;
		List<String> ops = new ArrayList<String>();
		Matcher t = Pattern.compile("\\((?:\\\\.|[^)])*\\)|[^\\s]+").matcher(contents.get(page));
		while (t.find()) {
			String tok = t.group();
			int n = ops.size();
			if (tok.equals("rg")) {
				fill.setColor(Color.rgb((int) (num(ops, n - 3) * 255), (int) (num(ops, n - 2) * 255), (int) (num(ops, n - 1) * 255)));
			} else if (tok.equals("re")) {
				float x = num(ops, n - 4), y = num(ops, n - 3);
				canvas.drawRect(x, h - y - num(ops, n - 1), x + num(ops, n - 2), h - y, fill);
			} else if (tok.equals("BT")) {
				tx = 0;
				ty = 0;
			} else if (tok.equals("Tf")) {
				fill.setTextSize(num(ops, n - 1));
			} else if (tok.equals("Td")) {
				tx += num(ops, n - 2);
				ty += num(ops, n - 1);
			} else if (tok.equals("Tj")) {
				String text = ops.get(n - 1);
				canvas.drawText(text.substring(1, text.length() - 1).replaceAll("\\\\(.)", "$1"), tx, h - ty, fill);
			}
			if (tok.matches("[a-zA-Z*']+")) {
				ops.clear();
			} else {
				ops.add(tok);
			}
		}
	}

	private static float num(List<String> ops, int i) {
		return i < 0 ? 0 : Float.parseFloat(ops.get(i));
	}
}
