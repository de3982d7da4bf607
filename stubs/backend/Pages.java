/*
 * Backend replacement (stubs/backend), a small working program: files and pages for any host.
 * Uploaded files (avatars) are served as saved; other images are plain placeholders of one colour;
 * maps/layer<id>.zip is each floor's map built from the lot's data (version.txt and the 250, 500
 * and 1000 level folders of <col>_<row>.jpg plain placeholder tiles); an .apk is a placeholder
 * file. The content and charge-rule pages are plain HTML made from the contents and strategies.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import backend.Store.CannotReserve;
import backend.Store.CardKind;
import backend.Store.Content;
import backend.Store.Layer;
import backend.Store.Lot;
import backend.Store.Period;
import backend.Store.Strategy;

public class Pages {
    static final int TILE = 256;
    static final Map<String, byte[]> ZIPS = new HashMap<>();

    static void serve(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (path.equals("/app/content/fContentHtmlById.do")) {
            html(ex, content(q.get("id")));
        } else if (path.equals("/app/content/fChargeHtmlById.do")) {
            html(ex, charges(q.get("id"), q.get("type")));
        } else {
            String file = path.equals("/version/downFile") ? String.valueOf(q.get("filePath")) : path;
            file = file.replaceAll("^/+", "");
            byte[] body = file(file);
            if (body == null) {
                Backend.send(ex, 404, "text/plain", ("No file " + file).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = file.endsWith(".zip") ? "application/zip" : file.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : file.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : "image/png";
            Backend.send(ex, 200, type, body);
        }
    }

    /** Bytes of a file path: an upload, a floor map zip, a placeholder APK or a placeholder image. */
    static byte[] file(String file) throws Exception {
        if (file.isEmpty() || file.contains("..")) return null;
        Path saved = Backend.work.resolve("files").resolve(file);
        if (Files.isRegularFile(saved)) return Files.readAllBytes(saved);
        if (file.matches("maps/layer\\d+\\.zip")) {
            synchronized (Store.class) {
                Layer layer = Store.LAYERS.get(Long.parseLong(file.replaceAll("\\D", "")));
                return layer == null ? null : mapZip(layer);
            }
        }
        if (file.endsWith(".apk")) return ("Placeholder for " + file + "\n").getBytes(StandardCharsets.UTF_8);
        return image(new Color(0xFF000000 | (file.hashCode() & 0x7F7F7F) | 0x404040), 64, 64, file.matches("(?i).*\\.jpe?g$") ? "jpg" : "png");
    }

    static byte[] image(Color color, int w, int h, String format) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** The floor's tile zip: at level L the canvas is width*L/1000 by height*L/1000, cut in 256 px tiles. */
    static byte[] mapZip(Layer layer) throws Exception {
        String key = layer.id + "/" + layer.mapVersion;
        byte[] zip = ZIPS.get(key);
        if (zip != null) return zip;
        byte[] tile = image(new Color(0xE8E8E8), TILE, TILE, "jpg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("version.txt"));
            out.write(layer.mapVersion.getBytes(StandardCharsets.UTF_8));
            for (int level : new int[]{250, 500, 1000}) {
                out.putNextEntry(new ZipEntry(level + "/"));
                int cols = (layer.width * level / 1000 + TILE - 1) / TILE, rows = (layer.height * level / 1000 + TILE - 1) / TILE;
                for (int c = 0; c < cols; c++) {
                    for (int r = 0; r < rows; r++) {
                        out.putNextEntry(new ZipEntry(level + "/" + c + "_" + r + ".jpg"));
                        out.write(tile);
                    }
                }
            }
        }
        ZIPS.put(key, bytes.toByteArray());
        return bytes.toByteArray();
    }

    static void html(HttpExchange ex, String body) throws Exception {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + body + "</body></html>";
        Backend.send(ex, 200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static String esc(Object s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String content(String id) {
        synchronized (Store.class) {
            for (Content c : Store.CONTENTS) {
                if (String.valueOf(c.id).equals(id)) {
                    return "<h1>" + esc(c.title) + "</h1><p>" + esc(c.crtTime) + "</p><p>" + esc(c.body) + "</p>";
                }
            }
        }
        return "<h1>Not found</h1><p>There is no article " + esc(id) + ".</p>";
    }

    static final String[] UNITS = {"", "minute", "quarter hour", "hour", "half hour"};

    /** The charging rules of a lot (type 1) or of a seat's lot (type 2). */
    static String charges(String id, String type) {
        synchronized (Store.class) {
            Lot lot;
            try {
                long n = Long.parseLong(String.valueOf(id));
                lot = "2".equals(type) ? Store.SEATS.get(n).layer.lot : Store.LOTS.get(n);
            } catch (Exception e) {
                lot = null;
            }
            if (lot == null) return "<h1>Not found</h1><p>No charging rules for " + esc(id) + ".</p>";
            StringBuilder sb = new StringBuilder("<h1>" + esc(lot.name) + "</h1><p>Open " + esc(lot.openingBegin) + " - " + esc(lot.openingEnd) + "</p>");
            for (Long sid : lot.strategies) {
                Strategy st = Store.STRATEGIES.get(sid);
                sb.append("<h2>").append(st.type == 1 ? "Parking charges" : "Reservation charges").append("</h2><ul>");
                if (st.freePeriod > 0) sb.append("<li>First ").append(st.freePeriod).append(" minutes free</li>");
                if (st.minTime > 0) sb.append("<li>Reserve at least ").append(st.minTime).append(" minutes</li>");
                if (st.maxTime > 0) sb.append("<li>Reserve at most ").append(st.maxTime).append(" minutes</li>");
                for (Period p : st.periods) {
                    sb.append("<li>").append(esc(p.beginTime)).append(" - ").append(esc(p.endTime)).append(": ")
                            .append(String.format("%.2f", p.price)).append(" per ").append(UNITS[p.unit < 1 || p.unit > 4 ? 1 : p.unit]);
                    if (p.priceCap > 0) sb.append(", at most ").append(String.format("%.2f", p.priceCap));
                    sb.append("</li>");
                }
                if (st.drift != null && !st.drift.isEmpty()) {
                    for (String part : st.drift.split(",")) {
                        String[] tp = part.split(":");
                        sb.append("<li>From ").append(esc(tp[0])).append("% free seats: ").append(esc(tp[1])).append("% on the price</li>");
                    }
                }
                for (CannotReserve cr : st.cannotReserves) {
                    sb.append("<li>No reservations ").append(cr.week == null ? "" : "on day " + esc(cr.week) + " of the week ")
                            .append(esc(cr.beginTime)).append(" - ").append(esc(cr.endTime)).append("</li>");
                }
                for (CardKind c : st.cards) sb.append("<li>").append(esc(c.name)).append(": ").append(esc(c.hint)).append("</li>");
                sb.append("</ul>");
            }
            return sb.toString();
        }
    }
}
