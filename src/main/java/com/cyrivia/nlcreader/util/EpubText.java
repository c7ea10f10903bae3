package com.cyrivia.nlcreader.util;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.Resources;
import nl.siegmann.epublib.epub.EpubReader;
import nl.siegmann.epublib.epub.NCXDocument;
import nl.siegmann.epublib.epub.PackageDocumentReader;

import java.io.Reader;

/**
 * 读取从服务器下载的图书 OPF、NCX 文本（不是整本 epub 文件）。书中的文件不在本机，只按 href 记下，
 * 内容由阅读页按 href 另行下载。
 */
public class EpubText {

	/** 解析 OPF：元数据、清单（只有 href 的空资源）和书脊，写入 book。 */
	public static void readOpf(Reader reader, Book book) throws Exception {
		Resources remote = new Resources() {
			@Override
			public Resource remove(String href) {
				return new Resource(href);
			}
		};
		PackageDocumentReader.read(new Resource(reader, "content.opf"), new EpubReader(), book, remote);
	}

	/** 解析 NCX 目录到 book.getTableOfContents()；目录中的 href 对应 readOpf 读到的清单。 */
	public static void readNcx(Book book, Reader reader) throws Exception {
		Resource ncx = new Resource(reader, "toc.ncx");
		if (book.getSpine().getTocResource() != null) {
			ncx.setHref(book.getSpine().getTocResource().getHref());
		}
		book.getSpine().setTocResource(ncx);
		NCXDocument.read(book, new EpubReader());
	}
}
