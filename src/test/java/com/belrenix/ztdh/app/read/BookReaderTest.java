/*
 * Writes a GB18030 text file, a hand-built EPUB zip and a file that is not a zip into a temporary
 * folder. Each file's Uri is passed to BookReader.INSTANCE.parseBook, and the Book it returns is
 * checked. The text case shows that chapters come only from lines that start with a heading. The
 * EPUB case shows that the title and author come from the OPF metadata and the chapter names from
 * the NCX labels. The broken case shows that the name falls back to the file name and the chapter
 * list is empty.
 */
package com.belrenix.ztdh.app.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.belrenix.ztdh.app.data.entities.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A downloaded .txt or .epub becomes a Book: its name, author and chapters. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void parsesTxtAndEpubIntoBooks() throws IOException {
        File txt = dir.newFile("斗破乾坤.txt");
        // "序言不算" is not a heading, "第二章" in mid-line is skipped, and the heading after the
        // full-width space counts, Arabic numerals included. Encoded in GB18030, not UTF-8, the
        // headings only match if the reader decodes that charset.
        Files.write(txt.toPath(), ("序言不算\n第一章 少年\n正文……第二章不在行首\n　第12章 出山\n正文")
                .getBytes(Charset.forName("GB18030")));
        Book book = BookReader.INSTANCE.parseBook(Uri.fromFile(txt));
        // The name is the file name without ".txt".
        assertEquals("斗破乾坤", book.name);
        assertEquals(Arrays.asList("第一章 少年", "第12章 出山"), book.chapters);
        assertEquals(Uri.fromFile(txt).toString(), book.bookUrl);

        File epub = dir.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
            // container.xml points the reader at OEBPS/content.opf, the path the next entry uses.
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
            // The spine lists one item, while the NCX below names two chapters.
            put(zip, "OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<metadata><dc:title>都市修仙录</dc:title><dc:creator>青云</dc:creator></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"c1.html\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>");
            // The table of contents names its DTD, which the book does not hold: it is not read.
            put(zip, "OEBPS/toc.ncx", "<!DOCTYPE ncx PUBLIC \"-//NISO//DTD ncx 2005-1//EN\" \"ncx-2005-1.dtd\">"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint><navLabel><text>第一章 入城</text></navLabel></navPoint>"
                    + "<navPoint><navLabel><text>第二章 拜师</text></navLabel></navPoint></navMap></ncx>");
            // The chapter file's own heading is not what the chapter list holds.
            put(zip, "OEBPS/c1.html", "<html><body><h1>入城</h1></body></html>");
        }
        Book epubBook = BookReader.INSTANCE.parseBook(Uri.fromFile(epub));
        assertEquals("都市修仙录", epubBook.name);
        assertEquals("青云", epubBook.author);
        // Two chapters from one spine item: the names come from the NCX labels.
        assertEquals(Arrays.asList("第一章 入城", "第二章 拜师"), epubBook.chapters);

        File broken = dir.newFile("坏文件.epub");
        Files.write(broken.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        Book none = BookReader.INSTANCE.parseBook(Uri.fromFile(broken));
        // A file that is not a zip still yields a Book, named after the file without ".epub".
        assertEquals("坏文件", none.name);
        assertTrue(none.chapters.isEmpty());
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        // Every entry is written as UTF-8 and closed before the next one starts.
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
