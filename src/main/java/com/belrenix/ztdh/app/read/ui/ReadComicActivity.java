/*
 * Finds the pictures of an .epub comic and shows them as a vertical strip. The loader opens the
 * zip on the io thread and keeps it in zipFile. readPages maps manifest ids to zip paths and walks
 * the spine. It collects pictures that are spine entries themselves or are referenced by img/image
 * tags in spine documents; failing that, it takes every picture entry. PageAdapter reads each
 * page's bytes from that same open zip while binding, and onDestroy closes it.
 */
package com.belrenix.ztdh.app.read.ui;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.read.BookReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Shows a downloaded comic: the pictures of the .epub at the "bookUrl" extra, one under the other in
 * reading order (the pictures of each spine document in turn; an .epub without a readable spine
 * shows all its pictures by entry name). The title bar shows the "name" extra.
 */
public class ReadComicActivity extends ReaderActivity {
    /**
     * Case-insensitive and spanning line breaks. Captures the quoted value of the first src,
     * xlink:href or href attribute of an img or SVG image tag.
     */
    private static final Pattern IMAGE = Pattern.compile("(?is)<(?:img|image)\\b[^>]*?\\b(?:src|xlink:href|href)\\s*=\\s*[\"']([^\"']+)[\"']");

    public final List<String> pages = new ArrayList<>();
    public ZipFile zipFile;

    @Override
    List<String> items() {
        return pages;
    }

    @Override
    RecyclerView.Adapter<?> adapter() {
        return new PageAdapter();
    }

    @Override
    Callable<List<String>> loader(Uri uri) {
        File file = new File(uri.getPath());
        return () -> {
            // Opened on the io thread and kept open, since PageAdapter reads every page from it
            // later.
            zipFile = new ZipFile(file);
            return readPages(zipFile);
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (zipFile != null) {
                zipFile.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** The zip entry names of the comic's pictures in reading order. */
    public static List<String> readPages(ZipFile zip) {
        List<String> result = new ArrayList<>();
        try {
            String opfPath = BookReader.packagePath(zip);
            Document opf = BookReader.xml(zip, opfPath);
            Map<String, String> hrefs = new HashMap<>();
            NodeList items = opf.getElementsByTagNameNS("*", "item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                // Manifest hrefs are relative to the package document, so with opfPath
                // "OEBPS/content.opf" the href "Images/p1.jpg" becomes "OEBPS/Images/p1.jpg".
                hrefs.put(item.getAttribute("id"), resolve(opfPath, item.getAttribute("href")));
            }
            NodeList spine = opf.getElementsByTagNameNS("*", "itemref");
            for (int i = 0; i < spine.getLength(); i++) {
                String doc = hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
                // An idref missing from the manifest, or a path with no zip entry, is skipped.
                ZipEntry entry = doc == null ? null : zip.getEntry(doc);
                if (entry == null) {
                    continue;
                }
                if (isImage(doc)) {
                    result.add(doc);
                    continue;
                }
                Matcher m = IMAGE.matcher(new String(BookReader.read(zip, entry), StandardCharsets.UTF_8));
                while (m.find()) {
                    String page = resolve(doc, m.group(1));
                    // Only existing entries are kept, and a picture referenced from several
                    // documents appears once, at its first place.
                    if (zip.getEntry(page) != null && !result.contains(page)) {
                        result.add(page);
                    }
                }
            }
        } catch (Exception e) {
            // No readable package document: fall back to every picture in the file.
        }
        // The fallback runs only when nothing was found, so pages collected before an exception
        // are kept as they are.
        if (result.isEmpty()) {
            List<? extends ZipEntry> entries = java.util.Collections.list(zip.entries());
            for (ZipEntry entry : entries) {
                if (!entry.isDirectory() && isImage(entry.getName())) {
                    result.add(entry.getName());
                }
            }
            // Plain string order: "p10.jpg" sorts before "p2.jpg".
            java.util.Collections.sort(result);
        }
        return result;
    }

    private static boolean isImage(String name) {
        // Locale.ROOT keeps the lowercasing independent of the device language.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".webp") || lower.endsWith(".gif");
    }

    /** The path of href, written relative to the document at base, inside the zip. */
    private static String resolve(String base, String href) {
        // The fragment is dropped and percent-escapes are decoded, so "a%20b.jpg#x" becomes "a
        // b.jpg".
        href = Uri.decode(href.split("#")[0]);
        List<String> parts = new ArrayList<>();
        String dir = base.contains("/") ? base.substring(0, base.lastIndexOf('/')) : "";
        for (String part : (dir + "/" + href).split("/")) {
            // A ".." removes the last folder and is ignored at the root. With base
            // "OEBPS/Text/c1.xhtml" and href "../Images/p1.jpg", the parts go OEBPS, Text, back to
            // OEBPS, then Images and p1.jpg. That gives "OEBPS/Images/p1.jpg" with no leading
            // slash, the form zip entry names use.
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(mContext);
            // With WRAP_CONTENT height, adjusting bounds lets each picture take the height its
            // aspect ratio gives at full width.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            try {
                byte[] bytes = BookReader.read(zipFile, zipFile.getEntry(pages.get(position)));
                com.bumptech.glide.Glide.with(mContext).load(bytes).into(imageView);
            } catch (IOException e) {
                // Clearing the drawable keeps a recycled view from showing the previous page when
                // this one cannot be read.
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }
}
