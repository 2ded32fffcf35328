/*
 * WeatherServer - a local stand-in for the remote servers the app fetches from: weather (grid and
 * mid-term feeds), air quality, the country map, icon skins and backgrounds. Those servers cannot
 * be reached here. Every format below was written from the app's own parsers (GridParser,
 * MergingGridParser, ShortForecastParser, MidCityParser, MidLandParser, WeatherXmlParser,
 * ItemParser, ItemListParser, AirXmlParser, ImageData) and the freshness rules in WeatherTimeCache.
 *
 * Start (JDK 17, no build step):  java stubs/server/WeatherServer.java <port>
 * The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, so requests come in
 * absolute form (GET http://weather.example/grid/current.xml?x=60&y=127) and are dispatched on
 * host + path. Answers are computed from the request, the clock (JVM default time zone; pass
 * -Duser.timezone=Asia/Seoul to match a device set to Korea) and the small files in data/.
 * Images come from files/. Unknown paths get 404; unknown places get 404 (weather feeds) or
 * <resultCode>22</resultCode> (air feeds).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * All state is static. main loads the tables once before the server starts, and after that the
 * handler threads only read them. Each reply is rebuilt from the request and the clock on every
 * call, and nothing is cached between requests.
 */
public class WeatherServer {

    /**
     * Set once by main before any table is read. readTsv, file, skinZip and backgroundList all
     * resolve their paths against it, so it must be assigned first.
     */
    static Path dir;                                                  // stubs/server
    /**
     * Captured when the class loads. Every clock reading and the background date use this zone, so
     * the time zone has to be chosen on the command line.
     */
    static final ZoneId ZONE = ZoneId.systemDefault();
    /**
     * The key is the raw query text, so x=060 does not find a row stored as 60. Columns 2 to 4 of
     * the row become the grid feed's title.
     */
    static final Map<String, String[]> grid = new LinkedHashMap<>();  // "x,y" -> x y prov city dist
    /**
     * weekRow looks up rows in this list by column index. airInfo searches column 0, midLand
     * column 1 and midCity column 2, and weekY reads column 4 as the grid y.
     */
    static final List<String[]> week = new ArrayList<>();             // brief info temp prov y
    /**
     * Column 0 is the station id and column 1 is the display name. Columns 2 and 3, if present,
     * give the grid point whose weather the station reuses.
     */
    static final List<String[]> country = new ArrayList<>();          // stn_id name x y
    /**
     * Only the key is consulted. airStation answers a name only if it is a key here.
     */
    static final Map<String, String[]> airStations = new LinkedHashMap<>(); // name -> name lat lng
    /**
     * Column 0 also names the preview image, the archive and the files/skins folder. Columns 1 to
     * 4 are copied into skinList in order.
     */
    static final List<String[]> skins = new ArrayList<>();            // name author homepage donation target
    /**
     * Column 0 names files/backgrounds/<name>.jpg. Column 1 is optional.
     */
    static final List<String[]> backgrounds = new ArrayList<>();      // name loc
    /**
     * Each name must exist as a .png in every skin folder. One missing file makes skinZip answer
     * 404 for that whole archive.
     */
    static final String[] ICON_FILES = {"sunny", "cloud1", "cloud2", "cloudy", "haze", "shower", "rain",
            "snow", "sleet", "thunder", "fog", "dust", "mist", "sunny_n", "cloud1_n", "cloud2_n", "shower_n"};
    /**
     * These serve as both element names and hash keys in province.xml, and their order is the
     * order of the children in that reply.
     */
    static final String[] PROVINCES = {"seoul", "busan", "daegu", "incheon", "gwangju", "daejeon", "ulsan",
            "gyeonggi", "gangwon", "chungbuk", "chungnam", "jeonbuk", "jeonnam", "gyeongbuk", "gyeongnam",
            "jeju", "sejong"};

    public static void main(String[] args) throws IOException {
        // The port is the only argument. Everything else comes from system properties and the data
        // directory.
        if (args.length < 1) {
            System.err.println("usage: java stubs/server/WeatherServer.java <port>");
            System.exit(2);
        }
        // This has to run before the readTsv calls, because readTsv resolves against dir.
        dir = findDir();
        // A later row with the same x and y replaces the earlier one's data. The LinkedHashMap
        // keeps the key's first position.
        for (String[] r : readTsv("grid.tsv")) grid.put(r[0] + "," + r[1], r);
        week.addAll(readTsv("week.tsv"));
        country.addAll(readTsv("country.tsv"));
        // As with grid, a duplicate station name keeps the last row.
        for (String[] r : readTsv("air_stations.tsv")) airStations.put(r[0], r);
        skins.addAll(readTsv("skins.tsv"));
        backgrounds.addAll(readTsv("backgrounds.tsv"));

        // The server binds only to the loopback address. A backlog of 0 lets the system choose the
        // queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", WeatherServer::handle);
        // Four threads may serve requests at once. This is only possible because the tables are
        // filled before start and never written afterwards.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.printf("WeatherServer on 127.0.0.1:%s, data %s, zone %s: %d grid points, %d week rows, "
                        + "%d country stations, %d air stations, %d skins%n", args[0], dir, ZONE, grid.size(),
                week.size(), country.size(), airStations.size(), skins.size());
    }

    /** The server's own directory: -Dserver.dir, else stubs/server under the working directory, else ".". */
    static Path findDir() {
        // The candidates are tried in this order. An unset server.dir property is null and gets
        // skipped.
        for (String c : new String[]{System.getProperty("server.dir"), "stubs/server", "."}) {
            // A candidate counts only if it has a data subdirectory. The result is made absolute
            // so that later resolves do not depend on the working directory.
            if (c != null && Files.isDirectory(Path.of(c, "data"))) return Path.of(c).toAbsolutePath().normalize();
        }
        throw new IllegalStateException("cannot find the server's data/ directory (try -Dserver.dir=...)");
    }

    /** Tab-separated rows; blank lines and lines starting with # are skipped. */
    static List<String[]> readTsv(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        Path p = dir.resolve("data").resolve(name);
        // A missing file gives an empty table, not an error. The server still starts, and every
        // lookup in that table then fails with 404 or an air error.
        if (!Files.exists(p)) return rows;
        for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
            // The limit of -1 keeps trailing empty fields, so "a\tb\t" yields three fields with
            // the last one empty. weekY and countryMap rely on this when they test for an empty y
            // column.
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        }
        return rows;
    }

    // ---------------------------------------------------------------- HTTP

    record Reply(int code, String type, byte[] body) {
        /**
         * XML replies are always status 200 and UTF-8. Failure cases use notFound, airError or the
         * 500 built in handle.
         */
        static Reply xml(String s) { return new Reply(200, "text/xml; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8)); }
    }

    static void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        // Through a proxy the request line carries an absolute URI, so getHost works. A direct
        // request falls back to the Host header.
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        // The port is stripped and the host lowercased, so "Weather.Example:80" dispatches as
        // "weather.example". With no host at all, only paths that match no case reach the later
        // checks.
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        Map<String, String> q = query(uri.getRawQuery());
        Reply r;
        try {
            // Any RuntimeException from building a reply becomes a 500 whose body is the exception
            // text. A bad number in a data row is one example, since Double.parseDouble throws.
            // The stack trace goes to stderr.
            r = dispatch(host, uri.getPath() == null ? "" : uri.getPath(), q);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        // For HttpServer, a length of -1 means no body and 0 would mean chunked, so an empty body
        // must be sent as -1.
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        // Closing the body stream completes the exchange. Without it the client would wait for
        // more bytes.
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body()); }
        // Each request is logged after the reply is sent, with the status and byte count.
        System.out.printf("%s %s %s%s -> %d (%d bytes)%n", LocalDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS),
                ex.getRequestMethod(), host, uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()),
                r.code(), r.body().length);
    }

    /**
     * Pairs without '=' or with an empty name are dropped, and a repeated name keeps its last
     * value. For example, "x=60&y=127&x=61" gives x=61 and y=127. URLDecoder also turns '+' into a
     * space.
     */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /**
     * Fixed feeds match host plus path exactly, so "weather.example" plus "/grid/current.xml"
     * selects kind 0. Anything else falls through to the file patterns.
     */
    static Reply dispatch(String host, String path, Map<String, String> q) {
        // The clock is read once per request, so every part of one reply describes the same
        // moment.
        LocalDateTime now = LocalDateTime.now(ZONE);
        switch (host + path) {
            case "weather.example/grid/current.xml": return gridFeed(q, now, 0);
            case "weather.example/grid/wc.xml":      return gridFeed(q, now, 1);
            case "weather.example/grid/wl.xml":      return gridFeed(q, now, 2);
            case "weather.example/mid/city.xml":     return midCity(q.get("code"), now);
            case "weather.example/mid/land.xml":     return midLand(q.get("code"), now);
            case "air.example/info.xml":             return airInfo(q.get("key"), now);
            case "air.example/station.xml":          return airStation(q.get("name"), now);
            case "air.example/province.xml":         return airProvince(q.get("type"), now);
            case "air.example/images.json":          return airImages(now);
            case "www.kma.go.kr/repositary/xml/weather/sfc_web_map.xml": return countryMap(now);
            case "icons.example/weather/skin.list.xml":  return skinList();
            case "icons.example/weather/background.xml": return backgroundList();
        }
        // name is the last path segment without a lowercase extension, so
        // "/weather/archives/My-Skin.zip" gives "My-Skin". The character check that follows keeps
        // slashes and dots out of the file paths built from it.
        String name = path.replaceFirst("^.*/", "").replaceFirst("\\.[a-z]+$", "");
        if (!name.matches("[A-Za-z0-9_-]+")) return Reply.notFound();
        // Only pm10.gif and pm25.gif are served from files/maps.
        if (host.equals("air.example") && path.matches("/maps/pm(10|25)\\.gif"))
            return file("maps/" + name + ".gif", "image/gif");
        if (host.equals("icons.example") && path.matches("/weather/previews/[^/]+\\.png"))
            return file("previews/" + name + ".png", "image/png");
        if (host.equals("icons.example") && path.matches("/weather/backgrounds/[^/]+\\.jpg"))
            return file("backgrounds/" + name + ".jpg", "image/jpeg");
        if (host.equals("icons.example") && path.matches("/weather/archives/[^/]+\\.zip"))
            return skinZip(name);
        return Reply.notFound();
    }

    /**
     * A missing file or a read error answers 404 rather than 500.
     */
    static Reply file(String rel, String type) {
        try {
            Path p = dir.resolve("files").resolve(rel);
            return Files.isRegularFile(p) ? new Reply(200, type, Files.readAllBytes(p)) : Reply.notFound();
        } catch (IOException e) {
            return Reply.notFound();
        }
    }

    // ---------------------------------------------------------------- the simulated weather

    static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    /**
     * Used for the tm_ef dates, the pm10 publish stamp and the background date.
     */
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** A stable number in [0,1) for a key: the same place and time always give the same weather. */
    static double unit(String key) {
        // An FNV-1a pass runs over the UTF-8 bytes, then an xor-shift-multiply finish spreads the
        // bits. The same key gives the same value in every run.
        long h = 0xcbf29ce484222325L;
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) { h ^= b; h *= 0x100000001b3L; }
        h ^= h >>> 29; h *= 0xbf58476d1ce4e5b9L; h ^= h >>> 32;
        // The top 53 bits divided by 2^53 fill exactly the range a double can hold evenly in
        // [0,1).
        return (h >>> 11) / (double) (1L << 53);
    }

    /**
     * Locale.ROOT keeps '.' as the decimal separator whatever the default locale. For example,
     * 12.04 becomes "12.0".
     */
    static String f1(double v) { return String.format(Locale.ROOT, "%.1f", v); }

    /** Temperature: seasonal curve + daily swing (peak 15h) + north-south offset from grid y + noise. */
    static double temp(String place, double y, LocalDateTime t) {
        // The season term is lowest on day 20, where the cosine is 1 and 12.5-14.5 gives -2. Half
        // a year later it peaks at 27.
        double season = 12.5 - 14.5 * Math.cos(2 * Math.PI * (t.getDayOfYear() - 20) / 365.25);
        // The daily term adds 5 at 15h and subtracts 5 at 3h.
        double daily = 5 * Math.cos(2 * Math.PI * (t.getHour() - 15) / 24.0);
        // The per-day part lies in [-1.5,1.5) and the per-hour part in [-0.5,0.5), since t's text
        // includes the time. The total noise is therefore in [-2,2).
        double noise = 3 * unit(place + "/" + t.toLocalDate()) - 1.5 + unit(place + "/" + t) - 0.5;
        // Grid y 127 gets no offset. A smaller y is warmer, so y=60 adds (127-60)*0.04 = 2.68
        // degrees.
        return season + daily - (y - 127) * 0.04 + noise;
    }

    /** The state of one hour at one place; rain and sky are decided per 6-hour block. */
    record Wx(double temp, int sky, int pty, int pop, double rainPerHour, int reh, double ws, int wd) {}

    static Wx wx(String place, double y, LocalDateTime t) {
        // The local time is read as if it were UTC. Block boundaries therefore fall at local 0, 6,
        // 12 and 18h, and all six hours of a block share u.
        long block = t.toEpochSecond(java.time.ZoneOffset.UTC) / 21600;
        double u = unit(place + "#" + block);
        double temp = temp(place, y, t);
        boolean wet = u < 0.25;                                         // about a quarter of all blocks
        // Dry blocks get a sky of 1 to 4. Wet blocks are always 4.
        int sky = wet ? 4 : 1 + (int) (unit(place + "@" + block) * 4);
        // Snow (3) needs -1 or below and mixed (2) needs 2 or below. A shower (4) needs June to
        // September and u<0.06, which is about a quarter of summer wet blocks. All other wet
        // blocks are rain (1).
        int pty = !wet ? 0 : temp <= -1 ? 3 : temp <= 2 ? 2
                : (t.getMonthValue() >= 6 && t.getMonthValue() <= 9 && u < 0.06) ? 4 : 1;
        // The temperature drops only after pty is chosen, so the thresholds see the dry value. A
        // reading of 1.8 gives mixed precipitation and is reported as 0.3.
        if (wet) temp -= 1.5;
        // Wet blocks have u<0.25, so floor(u*16) is 0 to 3 and pop is 60 to 90. Dry blocks give
        // 10*(sky-1) plus 0 or 10, which is 0 to 40.
        int pop = wet ? 60 + 10 * (int) (u * 16) : 10 * (sky - 1) + (int) (unit(place + "%" + block) * 2) * 10;
        // floor(u*40) is 0 to 39, so the hourly amount runs from 0.5 to 4.4 in steps of 0.1. Dry
        // blocks give 0.
        double rate = wet ? 0.5 + Math.floor(unit(place + "~" + t) * 40) / 10 : 0;
        // The base is 48 to 72 from sky, plus 25 when wet and 0 to 9 of noise. A wet sky-4 hour
        // can reach 106, which the cap holds at 98.
        int reh = Math.min(98, 40 + 8 * sky + (wet ? 25 : 0) + (int) (10 * unit(place + "&" + t)));
        // Wind speed runs from 0.5 to 6.4 m/s in steps of 0.1 and changes every hour.
        double ws = 0.5 + Math.floor(unit(place + "^" + t) * 60) / 10;
        // wd is 0 to 7, an index into WD_KOR and WD_EN, and is fixed for the block.
        int wd = (int) (unit(place + "<" + block) * 8);
        return new Wx(temp, sky, pty, pop, rate, reh, ws, wd);
    }

    /**
     * Index 0 is empty because sky codes start at 1. In the PTY arrays, 0 means no precipitation.
     */
    static final String[] SKY_KOR = {"", "맑음", "구름 조금", "구름 많음", "흐림"};
    static final String[] SKY_EN = {"", "Clear", "Partly Cloudy", "Mostly Cloudy", "Cloudy"};
    static final String[] PTY_KOR = {"", "비", "비/눈", "눈", "소나기"};
    static final String[] PTY_EN = {"", "Rain", "Snow/Rain", "Snow", "Shower"};
    static final String[] WD_KOR = {"북", "북동", "동", "남동", "남", "남서", "서", "북서"};
    static final String[] WD_EN = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    /**
     * Precipitation text takes precedence over sky text.
     */
    static String wfKor(Wx w) { return w.pty() > 0 ? PTY_KOR[w.pty()] : SKY_KOR[w.sky()]; }

    // ---------------------------------------------------------------- grid feeds

    /**
     * kind 0 = current conditions (one data block; tm = this hour), 1 = short forecast (the next six
     * hours; tm = this hour), 2 = long forecast (3-hour steps to the end of day 2; tm = this 3-hour
     * slot). Hours run 1..24 with 24 closing the day, and day 0..2 counts from tm's date.
     */
    static Reply gridFeed(Map<String, String> q, LocalDateTime now, int kind) {
        // A missing x or y builds the key "null,null", which is not in grid and so gives 404.
        String x = q.get("x"), y = q.get("y");
        String[] point = grid.get(x + "," + y);
        if (point == null) return Reply.notFound();
        String place = x + "," + y;
        double gy = Double.parseDouble(y);
        // At 14:40, kind 2 truncates to 14:00 and then to the 12:00 slot, and ts becomes 4.
        LocalDateTime tm = now.truncatedTo(ChronoUnit.HOURS);
        if (kind == 2) tm = tm.withHour(tm.getHour() / 3 * 3);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
        s.append("<title>").append(point[2]).append(' ').append(point[3]).append(' ').append(point[4]).append("</title>\n");
        s.append("<item><header><tm>").append(tm.format(TM)).append("</tm><ts>").append(kind == 2 ? tm.getHour() / 3 : tm.getHour())
                .append("</ts><x>").append(x).append("</x><y>").append(y).append("</y></header>\n<body>\n");
        List<LocalDateTime> times = new ArrayList<>();
        if (kind == 0) times.add(tm);
        if (kind == 1) for (int i = 1; i <= 6; i++) times.add(tm.plusHours(i));
        // The loop starts three hours after tm and runs until just after midnight at the start of
        // day 3. That last step becomes hour 24 of day 2. From tm 12:00 this gives 4 + 8 + 8 = 20
        // entries.
        if (kind == 2) for (LocalDateTime t = tm.plusHours(3); t.isBefore(tm.toLocalDate().plusDays(3).atStartOfDay().plusHours(1)); t = t.plusHours(3)) times.add(t);
        int seq = 0;
        for (LocalDateTime t : times) {
            Wx w = wx(place, gy, t);
            // a time at 00:00 is written as hour 24 of the previous day
            boolean midnight = t.getHour() == 0 && kind != 0;
            int hour = midnight ? 24 : t.getHour();
            // If tm falls on the 5th and t is 00:00 on the 6th, the entry is written as day 0,
            // hour 24.
            long day = ChronoUnit.DAYS.between(tm.toLocalDate(), (midnight ? t.minusDays(1) : t).toLocalDate());
            String tmn = "-999.0", tmx = "-999.0";
            // Only the long forecast carries a minimum (06h) and a maximum (15h). Every other
            // entry keeps the -999.0 placeholder.
            if (kind == 2 && hour == 6) tmn = f1(w.temp());
            if (kind == 2 && hour == 15) tmx = f1(w.temp());
            double amount = w.rainPerHour();
            boolean snow = w.pty() == 3;
            s.append("<data seq=\"").append(seq++).append("\">")
                    .append(el("hour", hour)).append(el("day", day)).append(el("temp", f1(w.temp())))
                    .append(el("tmn", tmn)).append(el("tmx", tmx)).append(el("sky", w.sky())).append(el("pty", w.pty()))
                    .append(el("wfKor", wfKor(w))).append(el("wfEn", w.pty() > 0 ? PTY_EN[w.pty()] : SKY_EN[w.sky()]))
                    .append(el("pop", w.pop()));
            // Short feeds give the hourly amount as rn1, or 12 times it as s12 when it is snow.
            // The long feed scales by 7 and 5, so 2.0 of rain gives r12 14.0 and r06 10.0.
            if (kind < 2) {
                s.append(el("rn1", f1(snow ? 0 : amount))).append(el("s12", f1(snow ? amount * 12 : 0)));
            } else {
                s.append(el("r12", f1(snow ? 0 : amount * 7))).append(el("r06", f1(snow ? 0 : amount * 5)))
                        .append(el("s12", f1(snow ? amount * 7 : 0))).append(el("s06", f1(snow ? amount * 5 : 0)));
            }
            s.append(el("ws", f1(w.ws()))).append(el("wd", w.wd())).append(el("wdKor", WD_KOR[w.wd()]))
                    .append(el("wdEn", WD_EN[w.wd()])).append(el("reh", w.reh())).append("</data>\n");
        }
        return Reply.xml(s.append("</body></item>\n</channel></rss>\n").toString());
    }

    static String el(String tag, Object v) {
        // Every value is escaped, so station names and text with '&' or '<' stay valid XML.
        return "<" + tag + ">" + esc(String.valueOf(v)) + "</" + tag + ">";
    }

    static String esc(String s) {
        // '&' is replaced first, so the entities added by the later replacements are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- mid-term feeds (week)

    /** The latest mid-term issue: 18:00 today after 18h, 06:00 today after 6h, else 18:00 yesterday. */
    static LocalDateTime midIssue(LocalDateTime now) {
        LocalDate d = now.toLocalDate();
        // At 05:59 the issue is 18:00 yesterday. At 06:00 it is 06:00 today.
        if (now.getHour() >= 18) return d.atTime(18, 0);
        if (now.getHour() >= 6) return d.atTime(6, 0);
        return d.minusDays(1).atTime(18, 0);
    }

    static String[] weekRow(int col, String code) {
        if (code == null) return null;
        // The first row whose column equals the code wins. A null code returns null, which callers
        // turn into 404 or an air error.
        for (String[] r : week) if (r[col].equals(code)) return r;
        return null;
    }

    static double weekY(String[] row) {
        // When the y column is missing or empty, the temperature uses y 100, a mid-country offset.
        return row.length > 4 && !row[4].isEmpty() ? Double.parseDouble(row[4]) : 100;
    }

    /** Mid-term sky/rain for one half-day (pm = false is the morning). */
    static String[] midSky(String key, LocalDate d, boolean pm, double t) {
        // u changes per half-day while the base sky changes per day, so morning and afternoon
        // differ only when one of them gets precipitation.
        double u = unit(key + "|" + d + (pm ? "pm" : "am"));
        int sky = 1 + (int) (unit(key + "|" + d) * 4);                   // DB01..DB04
        String pre = "DB00", wf = new String[]{"", "맑음", "구름조금", "구름많음", "흐림"}[sky];
        // With precipitation, sky is raised to at least 3. The type is chosen from t: below 0 is
        // snow (DB08), below 3 is mixed (DB06), otherwise rain (DB05). wf is rebuilt to match.
        if (u < 0.2) {                                                   // about one half-day in five
            sky = Math.max(sky, 3);
            pre = t < 0 ? "DB08" : t < 3 ? "DB06" : "DB05";
            wf = (sky == 3 ? "구름많고 " : "흐리고 ") + (t < 0 ? "눈" : t < 3 ? "비/눈" : "비");
        }
        // The order is sky_cd, pre_cd, wf, conf. conf is decided per day from its own key.
        return new String[]{"DB0" + sky, pre, wf, unit(key + "conf" + d) < 0.5 ? "높음" : "보통"};
    }

    static String midHeader(String root, LocalDateTime issue, String stn, String reg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">\n<header>" + el("tm_fc", issue.format(TM))
                + el("stn_id", stn) + (reg == null ? "" : el("reg_id", reg)) + "</header>\n";
    }

    /** MidCityParser: six days of ta_min/ta_max for a temp code, days +3..+8 from the issue date. */
    static Reply midCity(String code, LocalDateTime now) {
        // midCity looks up the temperature code in column 2. Its temperatures hash "mid" plus that
        // code, so they differ from the grid feed at the same place.
        String[] row = weekRow(2, code);
        if (row == null) return Reply.notFound();
        LocalDateTime issue = midIssue(now);
        StringBuilder s = new StringBuilder(midHeader("fct-afs-wc-list", issue, row[0], code));
        for (int i = 3; i <= 8; i++) {
            LocalDate d = issue.toLocalDate().plusDays(i);
            // ta_max is kept at least 2 above the minimum. With lo 4.6 and hi 5.1, ta_min is 5 and
            // ta_max is round(6.6) = 7.
            double lo = temp("mid" + code, weekY(row), d.atTime(6, 0)), hi = temp("mid" + code, weekY(row), d.atTime(15, 0));
            s.append("<fct-afs-wc>").append(el("tm_ef", d.format(YMD) + "0000"))
                    .append(el("ta_min", Math.round(lo))).append(el("ta_max", Math.round(Math.max(hi, lo + 2))))
                    .append("</fct-afs-wc>\n");
        }
        return Reply.xml(s.append("</fct-afs-wc-list>\n").toString());
    }

    /** MidLandParser: twelve half-days (num_ef 1 = morning, 2 = afternoon) for an info code. */
    static Reply midLand(String code, LocalDateTime now) {
        // midLand looks up the info code in column 1. A code used by several rows answers for the
        // first row only.
        String[] row = weekRow(1, code);
        if (row == null) return Reply.notFound();
        LocalDateTime issue = midIssue(now);
        StringBuilder s = new StringBuilder(midHeader("fct-afs-wl-list", issue, row[0], code));
        for (int i = 3; i <= 8; i++) {
            LocalDate d = issue.toLocalDate().plusDays(i);
            for (int n = 1; n <= 2; n++) {
                // The morning uses the 06h temperature and the afternoon the 15h temperature to
                // choose between rain and snow.
                String[] m = midSky("land" + code, d, n == 2, temp("mid" + code, weekY(row), d.atTime(n == 1 ? 6 : 15, 0)));
                s.append("<fct-afs-wl>").append(el("tm_ef", d.format(YMD) + (n == 1 ? "0000" : "1200")))
                        .append(el("num_ef", n)).append(el("conf", m[3])).append(el("sky_cd", m[0]))
                        .append(el("pre_cd", m[1])).append(el("wf", m[2])).append("</fct-afs-wl>\n");
            }
        }
        return Reply.xml(s.append("</fct-afs-wl-list>\n").toString());
    }

    /** The weekly outlook text for a brief code: <tm_fc>, <stn_id> (= the code) and <wf>. */
    static Reply areaDesc(String[] row, LocalDateTime now) {
        LocalDateTime issue = midIssue(now);
        // The key and temperatures use row[1], the same inputs midLand uses for that info code.
        // The wet days named here therefore match the land feed.
        String key = "land" + row[1];
        List<String> wet = new ArrayList<>();
        // These sentinels are always replaced, because twelve half-days are sampled.
        double lo = 99, hi = -99;
        for (int i = 3; i <= 8; i++) {
            LocalDate d = issue.toLocalDate().plusDays(i);
            for (int n = 1; n <= 2; n++) {
                double t = temp("mid" + row[1], weekY(row), d.atTime(n == 1 ? 6 : 15, 0));
                lo = Math.min(lo, t); hi = Math.max(hi, t);
                String pre = midSky(key, d, n == 2, t)[1];
                // Each day is listed once, in date order, for example "12일, 14일", whichever half
                // of the day brings precipitation.
                if (!pre.equals("DB00") && !wet.contains(d.getDayOfMonth() + "일")) wet.add(d.getDayOfMonth() + "일");
            }
        }
        String text = "이번 예보기간에는 "
                + (wet.isEmpty() ? "대체로 맑거나 구름이 많겠습니다. " : String.join(", ", wet) + "에 비 또는 눈이 오겠고, 그 밖의 날은 구름이 많겠습니다. ")
                + String.format("기온은 최저 %d~%d℃, 최고 %d~%d℃ 사이가 되겠습니다.",
                Math.round(lo), Math.round(lo + 4), Math.round(hi - 4), Math.round(hi));
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<fct-afs-ds>\n" + el("tm_fc", issue.format(TM))
                + "\n" + el("stn_id", row[0]) + "\n" + el("wf", text) + "\n</fct-afs-ds>\n");
    }

    // ---------------------------------------------------------------- air quality

    static Reply airError() {
        // Result code 22 is the only error the air feeds give. It is used for unknown stations and
        // unknown types.
        return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><header><resultCode>22</resultCode>"
                + "<resultMsg>NO DATA FOR THE REQUEST</resultMsg></header></response>\n");
    }

    static String airDoc(String items, int count) {
        // count fills both numOfRows and totalCount, and pageNo is always 1, so every answer is
        // one complete page.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n<header><resultCode>00</resultCode>"
                + "<resultMsg>NORMAL SERVICE.</resultMsg></header>\n<body><items>\n" + items + "</items>"
                + el("numOfRows", count) + el("pageNo", 1) + el("totalCount", count) + "</body>\n</response>\n";
    }

    /** info.xml: a brief code answers the weekly outlook; an air station answers its readings. */
    static Reply airInfo(String key, LocalDateTime now) {
        // Brief codes are checked first, so a key that is both a brief code and a station name
        // gets the outlook.
        String[] row = weekRow(0, key);
        if (row != null) return areaDesc(row, now);
        return airStation(key, now);
    }

    static int grade(double v, double... breaks) {
        int g = 1;
        // The grade counts how many breaks the value reaches. pm10 45 against 31, 81 and 151 gives
        // grade 2, and 151 or more gives 4.
        for (double b : breaks) if (v >= b) g++;
        return g;
    }

    /** Hourly readings for the last 24 hours, newest first; a few values are "-" (not measured). */
    static Reply airStation(String name, LocalDateTime now) {
        if (name == null || !airStations.containsKey(name)) return airError();
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        StringBuilder s = new StringBuilder();
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++) {
            LocalDateTime t = hour.minusHours(i);
            // This factor of 0.5 to 2.0 holds for a station for a whole day, so a whole day's
            // hours are raised or lowered together.
            double dusty = 0.5 + 1.5 * unit("air" + name + t.toLocalDate());   // a cleaner or dustier day
            int pm10 = (int) (dusty * (25 + 30 * unit("pm10" + name + t)));
            // PM2.5 is 40 to 70 percent of the same hour's PM10.
            int pm25 = (int) (pm10 * (0.4 + 0.3 * unit("pm25" + name + t)));
            // Ozone has its full range only from 10 to 18h. Other hours scale the random part by
            // 0.4.
            double o3 = 0.005 + 0.07 * unit("o3" + name + t) * (t.getHour() >= 10 && t.getHour() <= 18 ? 1 : 0.4);
            double no2 = 0.008 + 0.04 * unit("no2" + name + t), co = 0.2 + 0.8 * unit("co" + name + t);
            double so2 = 0.002 + 0.005 * unit("so2" + name + t);
            // The index is whichever is larger: PM10, or ozone times 1000.
            int khai = Math.max(pm10, (int) (o3 * 1000));
            // In about one hour in ten, SO2 is reported as "-" for both its value and its grade.
            boolean noSo2 = unit("gap" + name + t) < 0.1;
            s.append("<item>").append(el("stationName", name)).append(el("dataTime", t.format(f)))
                    .append(el("so2Value", noSo2 ? "-" : String.format(Locale.ROOT, "%.3f", so2)))
                    .append(el("coValue", f1(co))).append(el("o3Value", String.format(Locale.ROOT, "%.3f", o3)))
                    .append(el("no2Value", String.format(Locale.ROOT, "%.3f", no2)))
                    .append(el("pm10Value", pm10)).append(el("pm25Value", pm25)).append(el("khaiValue", khai))
                    .append(el("so2Grade", noSo2 ? "-" : grade(so2, 0.031, 0.061, 0.201)))
                    .append(el("coGrade", grade(co, 2.01, 9.01, 15.01))).append(el("o3Grade", grade(o3, 0.031, 0.091, 0.151)))
                    .append(el("no2Grade", grade(no2, 0.021, 0.051, 0.151))).append(el("pm10Grade", grade(pm10, 31, 81, 151)))
                    .append(el("pm25Grade", grade(pm25, 16, 36, 76))).append(el("khaiGrade", grade(khai, 51, 101, 251)))
                    .append("</item>\n");
        }
        return Reply.xml(airDoc(s.toString(), 24));
    }

    /** province.xml: one item for this hour whose children are the 17 province keys. */
    static Reply airProvince(String type, LocalDateTime now) {
        // matches() tests the whole string, so only pm10, pm25 or o3 are accepted, in lowercase.
        if (type == null || !type.matches("pm10|pm25|o3")) return airError();
        LocalDateTime t = now.truncatedTo(ChronoUnit.HOURS);
        StringBuilder s = new StringBuilder("<item>").append(el("dataTime", t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))))
                .append(el("itemCode", type.toUpperCase(Locale.ROOT))).append(el("dataGubun", "Hour"));
        for (String p : PROVINCES) {
            // dusty uses the same day-level key pattern as the station readings. u varies per
            // type, province and hour.
            double dusty = 0.5 + 1.5 * unit("air" + p + t.toLocalDate()), u = unit(type + p + t);
            String v = switch (type) {
                case "pm10" -> String.valueOf((int) (dusty * (25 + 30 * u)));
                case "pm25" -> String.valueOf((int) (dusty * (12 + 18 * u)));
                default -> String.format(Locale.ROOT, "%.3f", 0.01 + 0.06 * u);
            };
            s.append(el(p, v));
        }
        return Reply.xml(airDoc(s.append("</item>\n").toString(), 1));
    }

    /** images.json: publish_date is today+"17" from 18:00 on (the app's expected slot), else yesterday's. */
    static Reply airImages(LocalDateTime now) {
        // At 17:59, yesterday's date is published with "17" appended. From 18:00, today's date is
        // used.
        LocalDate d = now.getHour() >= 18 ? now.toLocalDate() : now.toLocalDate().minusDays(1);
        String pub = d.format(YMD) + "17";
        String json = "{\n  \"PM10\": {\"animation\": \"http://air.example/maps/pm10.gif\", \"img\": [\"http://air.example/maps/pm10.gif\"]},\n"
                + "  \"PM25\": {\"animation\": \"http://air.example/maps/pm25.gif\", \"img\": [\"http://air.example/maps/pm25.gif\"]},\n"
                + "  \"publish_date\": \"" + pub + "\"\n}\n";
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- country map

    /** WeatherXmlParser: <weather year month day hour> then <local stn_id icon desc ta rn_hr1>name</local>. */
    static Reply countryMap(LocalDateTime now) {
        // The whole map describes the current hour. Its header attributes are zero-padded to two
        // digits.
        LocalDateTime t = now.truncatedTo(ChronoUnit.HOURS);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<current>\n")
                .append(String.format("<weather year=\"%d\" month=\"%02d\" day=\"%02d\" hour=\"%02d\">\n",
                        t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour()));
        for (String[] c : country) {
            boolean onGrid = c.length > 3 && !c[3].isEmpty();        // else: its own weather, mid-country
            // Stations with a grid y hash the same "x,y" place and y as gridFeed, so they show the
            // grid feed's weather for that point and hour. Other stations use their id as the
            // place.
            String place = onGrid ? c[2] + "," + c[3] : c[0];
            Wx w = wx(place, onGrid ? Double.parseDouble(c[3]) : 100, t);
            String icon = switch (w.pty()) {
                case 1 -> "08"; case 2 -> "12"; case 3 -> "11"; case 4 -> "07";
                // Fog (17) replaces a clear or partly cloudy sky only between 5 and 8h, and only
                // on about 30 percent of days per place.
                default -> w.sky() <= 2 && t.getHour() >= 5 && t.getHour() <= 8 && unit(place + "fog" + t.toLocalDate()) < 0.3
                        ? "17" : "0" + w.sky();
            };
            String desc = icon.equals("17") ? "박무" : wfKor(w);
            // Only rain and showers report an hourly amount. Mixed precipitation and snow show
            // 0.0.
            double rain = w.pty() == 1 || w.pty() == 4 ? w.rainPerHour() : 0;
            s.append(String.format("<local stn_id=\"%s\" icon=\"%s\" desc=\"%s\" ta=\"%s\" rn_hr1=\"%s\">%s</local>\n",
                    esc(c[0]), icon, esc(desc), f1(w.temp()), f1(rain), esc(c[1])));
        }
        return Reply.xml(s.append("</weather>\n</current>\n").toString());
    }

    // ---------------------------------------------------------------- icon skins and backgrounds

    static Reply skinList() {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<skins>\n");
        for (String[] k : skins) {
            s.append("<item>").append(el("name", k[0])).append(el("author", k[1]))
                    .append(el("icon", "http://icons.example/weather/previews/" + k[0] + ".png"))
                    .append(el("homepage", k[2])).append(el("donation", k[3])).append(el("target", k[4])).append("</item>\n");
        }
        return Reply.xml(s.append("</skins>\n").toString());
    }

    /** archives/<name>.zip: entries <name>/<icon>.png built from files/skins/<name>/. */
    static Reply skinZip(String name) {
        // An archive is built only for a listed skin name.
        if (skins.stream().noneMatch(k -> k[0].equals(name))) return Reply.notFound();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (String icon : ICON_FILES) {
                    zip.putNextEntry(new ZipEntry(name + "/" + icon + ".png"));
                    // Any missing or unreadable icon aborts the whole archive through the catch
                    // below.
                    zip.write(Files.readAllBytes(dir.resolve("files/skins").resolve(name).resolve(icon + ".png")));
                    zip.closeEntry();
                }
            }
            return new Reply(200, "application/zip", bytes.toByteArray());
        } catch (IOException e) {
            return Reply.notFound();
        }
    }

    /** background.xml: <date> changes whenever a background image file changes. */
    static Reply backgroundList() {
        long newest = 0;
        for (String[] b : backgrounds) {
            try {
                // A background whose file cannot be read is skipped. If none can be read, newest
                // stays 0 and the date becomes the epoch's day in ZONE.
                newest = Math.max(newest, Files.getLastModifiedTime(dir.resolve("files/backgrounds/" + b[0] + ".jpg")).toMillis());
            } catch (IOException ignored) {
            }
        }
        String date = java.time.Instant.ofEpochMilli(newest).atZone(ZONE).format(YMD);
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<backgrounds>\n")
                .append(el("date", date)).append('\n');
        for (String[] b : backgrounds) {
            s.append("<item>").append(el("name", b[0]))
                    .append(el("img", "http://icons.example/weather/backgrounds/" + b[0] + ".jpg"))
                    .append(el("loc", b.length > 1 ? b[1] : "")).append("</item>\n");
        }
        return Reply.xml(s.append("</backgrounds>\n").toString());
    }
}
