// Stand-in for the app's backend: the files it serves (tiny videos, .txt chapters, .epub comics,
// cover images, the update .apk, uploads, pay and info pages), all generated in code.
package backend;

import backend.Catalog.Item;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    private Media() {
    }

    static void serve(BackendServer s, HttpExchange ex, String path) throws IOException {
        String[] p = path.split("/");
        byte[] body = null;
        String type = "application/octet-stream";
        synchronized (s) {
            Item it = p.length == 3 && p[1].matches("\\d+") ? s.catalog.byId.get(Integer.parseInt(p[1])) : null;
            int n = p.length == 3 ? episode(p[2], it) : 0;
            if (p[0].equals("media") && n > 0 && it.kind().equals("V")) {
                body = video(it, n);
                type = "video/mp4";
            } else if (p[0].equals("book") && n > 0 && it.kind().equals("N")) {
                body = book(it, n).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (p[0].equals("comic") && n > 0 && it.kind().equals("C")) {
                body = comic(it, n);
                type = "application/epub+zip";
            } else if (p[0].equals("img") && p.length == 2) {
                body = png(p[1], 120, 160);
                type = "image/png";
            } else if (p[0].equals("app") && p.length == 2 && p[1].endsWith(".apk")) {
                body = apk(p[1]);
                type = "application/vnd.android.package-archive";
            } else if (p[0].equals("upload") && p.length == 2 && s.uploads.containsKey(p[1])) {
                body = s.uploads.get(p[1]);
                type = p[1].matches("(?i).*\\.(png|jpe?g|gif|webp)") ? "image/" + p[1].replaceAll(".*\\.", "").toLowerCase().replace("jpg", "jpeg") : type;
            } else if (p[0].equals("pay") && p.length == 2 && s.money.findOrder(p[1]) != null) {
                Money.Order o = s.money.findOrder(p[1]);
                body = html("订单 " + o.no, o.title + "<br>金额：" + BackendServer.yuan(o.amountFen) + " 元<br>状态："
                        + (o.paid ? "已支付" : "待支付（测试桩：支付由测试调用 testPayOrder 完成）"));
                type = "text/html; charset=utf-8";
            } else if (p[0].equals("page") && p.length == 2) {
                body = html(p[1], "测试后端页面：" + p[1]);
                type = "text/html; charset=utf-8";
            }
        }
        if (body == null) {
            BackendServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            String[] r = range.substring(6).split("-", -1);
            int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(r[1]));
            if (from < body.length && from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
                ex.getResponseHeaders().set("Content-Type", type);
                byte[] part = Arrays.copyOfRange(body, from, to + 1);
                ex.sendResponseHeaders(206, part.length);
                try (var out = ex.getResponseBody()) {
                    out.write(part);
                }
                return;
            }
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        BackendServer.send(ex, 200, type, body);
    }

    private static int episode(String file, Item it) {
        String n = file.replaceAll("\\.[a-z0-9]+$", "");
        return it != null && n.matches("\\d{1,4}") && Integer.parseInt(n) >= 1 && Integer.parseInt(n) <= it.episodes ? Integer.parseInt(n) : 0;
    }

    /** An MP4 container (ftyp, moov/mvhd of 10 s, mdat naming the title and episode). */
    static byte[] video(Item it, int n) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(10000).putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        for (int v : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) mvhd.putInt(v);
        mvhd.put(new byte[24]).putInt(2);
        // The mdat carries readable text instead of encoded frames, and moov has no trak box, so a
        // player can read the 10-second duration from mvhd but finds no track to decode, unlike
        // real episode video.
        byte[] payload = ("video " + it.id + " episode " + n + " : " + it.name).getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108 + 8 + payload.length);
        b.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(512).put("isomiso2".getBytes(StandardCharsets.US_ASCII));
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII)).put(mvhd.array());
        b.putInt(8 + payload.length).put("mdat".getBytes(StandardCharsets.US_ASCII)).put(payload);
        return b.array();
    }

    static String book(Item it, int n) {
        StringBuilder sb = new StringBuilder("第" + n + "章 " + it.name + "（" + n + "）\n\n");
        for (int i = 1; i <= 12; i++) {
            sb.append("　　").append(it.desc).append(" 这是《").append(it.name).append("》第").append(n)
                    .append("章的第").append(i).append("段。\n\n");
        }
        return sb.toString();
    }

    /** A two-page EPUB: each page an XHTML file with a generated picture. */
    static byte[] comic(Item it, int n) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mime);
            String title = it.name + " 第" + n + "话";
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
            for (int pg = 1; pg <= 2; pg++) {
                put(zip, "OEBPS/p" + pg + ".xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                        + title + "</title></head><body><p>" + title + " · 第" + pg + "页</p><img src=\"p" + pg + ".png\" alt=\"page " + pg + "\"/></body></html>");
                zip.putNextEntry(new ZipEntry("OEBPS/p" + pg + ".png"));
                zip.write(png(it.id + "-" + n + "-" + pg, 200, 280));
                manifest.append("<item id=\"p").append(pg).append("\" href=\"p").append(pg).append(".xhtml\" media-type=\"application/xhtml+xml\"/>")
                        .append("<item id=\"i").append(pg).append("\" href=\"p").append(pg).append(".png\" media-type=\"image/png\"/>");
                spine.append("<itemref idref=\"p").append(pg).append("\"/>");
                nav.append("<navPoint id=\"n").append(pg).append("\" playOrder=\"").append(pg).append("\"><navLabel><text>第").append(pg)
                        .append("页</text></navLabel><content src=\"p").append(pg).append(".xhtml\"/></navPoint>");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"utf-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"uid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:identifier id=\"uid\">comic-" + it.id + "-" + n
                    + "</dc:identifier><dc:language>zh</dc:language></metadata><manifest>" + manifest
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest><spine toc=\"ncx\">" + spine + "</spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"utf-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/><docTitle><text>"
                    + title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>");
        }
        return bytes.toByteArray();
    }

    /** A stand-in update package: a zip laid out like an APK, naming its version. */
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "AndroidManifest.xml", "<manifest package=\"com.belrenix.ztdh.app\" versionName=\"" + name.replace(".apk", "") + "\"/>");
            // classes.dex holds only a short header-like string, and the archive has no signature
            // entries, so Android's installer would refuse it, unlike a signed update package;
            // only the file name and the versionName it echoes carry meaning.
            put(zip, "classes.dex", "dex\n035\0");
            put(zip, "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: backend stand-in\n");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** An RGB PNG with a colour band pattern derived from the name. */
    static byte[] png(String name, int w, int h) throws IOException {
        int seed = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int band = (y * 6 / h + x * 3 / w) & 7;
                raw.write((seed >> 16) + band * 24);
                raw.write((seed >> 8) + band * 12);
                raw.write(seed + band * 36);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(9))) {
            raw.writeTo(z);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
