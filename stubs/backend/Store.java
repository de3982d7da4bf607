/*
 * Backend replacement (stubs/backend), a small working program: the state it keeps in memory
 * (customers, lots with floors and seats, charging strategies, records, plates, cards, invoices,
 * contents, the current version), loaded from seed.json at start, and the shared rules on it:
 * prices from strategies and the clock, lot counters from seat states, times as the app writes them.
 * Every caller holds the lock (Store.class) while it reads or changes the state.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class Version { public String curCode, minCode, info, filePath; }

    public static class Period { public String beginTime, endTime; public double price, priceCap; public int unit; }

    public static class CannotReserve { public String beginTime, endTime, week; }

    public static class CardKind { public int type; public String name, hint; }

    /** Charging strategy: type 1 parking charge, 2 reservation charge; times in minutes. */
    public static class Strategy {
        @JSONField(serialize = false) public long id;
        public int type, unit, freePeriod;
        public long minTime, maxTime;
        public String drift = "";
        public List<Period> periods = new ArrayList<>();
        public List<CannotReserve> cannotReserves = new ArrayList<>();
        public List<CardKind> cards = new ArrayList<>();
    }

    public static class Seat {
        public long id;
        public String name;
        public int type, state;
        public float direction;
        public int x, y;
        transient Layer layer;
    }

    public static class Layer {
        public long id;
        public String name, mapVersion;
        public int layerNum, width, height;
        public List<Seat> seats = new ArrayList<>();
        transient Lot lot;
    }

    public static class Lot {
        public long id;
        public String name, address, symbol, openingBegin, openingEnd, logoPath, picture, link, title;
        public double latitude, longitude;
        public int type, bType, leaveMinutes;
        public List<Long> strategies = new ArrayList<>();
        public List<Layer> layers = new ArrayList<>();

        List<Seat> seats() {
            List<Seat> all = new ArrayList<>();
            for (Layer l : layers) all.addAll(l.seats);
            return all;
        }

        int free() {
            int n = 0;
            for (Seat s : seats()) if (s.state == 1) n++;
            return n;
        }

        Strategy strategy(int type) {
            for (long id : strategies) {
                Strategy s = STRATEGIES.get(id);
                if (s != null && s.type == type) return s;
            }
            return null;
        }
    }

    public static class Customer { public long uid; public String mobile, nickName, photo; }

    public static class Plate { public int pId; @JSONField(serialize = false) public long uid; public String pNum; public long pTime; }

    /** A coupon (type 1) or month card (type 2); state 1 active, 2 used, 3 expired (when read). */
    public static class Card {
        public long id, paId, cmId;
        @JSONField(serialize = false) public long uid;
        public int type, state;
        public String name, dueTime, paName, logoPath;
        public double amount;
    }

    public static class CardRecord { @JSONField(serialize = false) public long cmId; public int cycle, style; public double cost; public String crtTime; }

    public static class Content {
        public long id;
        public int type;
        public String title, picture, link, crtTime;
        @JSONField(serialize = false) public String body;
    }

    /** A record (transaction): reservation (type 1, or 3 while its payment is pending) or parking (type 2). */
    public static class Record {
        public long id, paId, psId, ccid;
        @JSONField(serialize = false) public long uid, invoiceId;
        @JSONField(serialize = false) public boolean paid;
        @JSONField(serialize = false) public String orderNo, pendingTrade;
        public String code, symbol, paName, psName, psTypeName, plName, beginTime, endTime, reserveTime, payTime;
        public String trade_no, cardName, pNum, logoPath, parkingOpenTime, parkingCloseTime;
        public int paType, psType, state, type, payStyle, refundState, pType, pFreeTime, isBind;
        public double totalCost, payCost, settlementCost, price_drift, refundCost, cardCost, cardAmount;
        public double longitude, latitude;
    }

    /** A payment by trade number: pending (WeChat, Alipay) or paid. */
    public static class Payment {
        public String tradeNo, kind;
        public long uid;
        public boolean paid;
        public List<Long> recordIds = new ArrayList<>();
    }

    public static class Invoice {
        public long id;
        @JSONField(serialize = false) public long uid, paId;
        @JSONField(serialize = false) public List<Long> tranIds = new ArrayList<>();
        @JSONField(serialize = false) public String name, phone, address;
        public String paName, logoPath, time;
        public double price;
        public int state, type;
    }

    /** The seed file's shape; times there are minutes from start. */
    public static class Seed {
        public Version version;
        public Map<String, String> seatTypes;
        public List<Strategy> strategies;
        public List<Lot> lots;
        public List<Customer> customers;
        public List<Map<String, Object>> plates, cards, cardRecords, records, contents;
    }

    static Version VERSION;
    static Map<String, String> SEAT_TYPES;
    static final Map<Long, Strategy> STRATEGIES = new LinkedHashMap<>();
    static final Map<Long, Lot> LOTS = new LinkedHashMap<>();
    static final Map<Long, Seat> SEATS = new HashMap<>();
    static final Map<Long, Layer> LAYERS = new HashMap<>();
    static final Map<Long, Customer> CUSTOMERS = new LinkedHashMap<>();
    static final Map<String, Long> TOKENS = new HashMap<>();
    static final List<Plate> PLATES = new ArrayList<>();
    static final List<Card> CARDS = new ArrayList<>();
    static final List<CardRecord> CARD_RECORDS = new ArrayList<>();
    static final Map<Long, Record> RECORDS = new LinkedHashMap<>();
    static final Map<String, Payment> PAYMENTS = new HashMap<>();
    static final List<Invoice> INVOICES = new ArrayList<>();
    static final List<Content> CONTENTS = new ArrayList<>();
    static long nextId = 10000;

    static synchronized void load(Path file) throws Exception {
        Seed seed = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Seed.class);
        long start = System.currentTimeMillis();
        VERSION = seed.version;
        SEAT_TYPES = seed.seatTypes;
        for (Strategy s : seed.strategies) STRATEGIES.put(s.id, s);
        for (Lot lot : seed.lots) {
            LOTS.put(lot.id, lot);
            for (Layer layer : lot.layers) {
                layer.lot = lot;
                LAYERS.put(layer.id, layer);
                for (Seat seat : layer.seats) {
                    seat.layer = layer;
                    SEATS.put(seat.id, seat);
                }
            }
        }
        for (Customer c : seed.customers) CUSTOMERS.put(c.uid, c);
        for (Map<String, Object> m : seed.plates) {
            Plate p = JSON.parseObject(JSON.toJSONString(m), Plate.class);
            p.pTime = start + num(m, "at") * 60000L;
            PLATES.add(p);
        }
        for (Map<String, Object> m : seed.cards) {
            Card c = JSON.parseObject(JSON.toJSONString(m), Card.class);
            c.dueTime = format(start + num(m, "due") * 60000L);
            if (c.cmId == 0) c.cmId = c.id;
            CARDS.add(c);
        }
        for (Map<String, Object> m : seed.cardRecords) {
            CardRecord r = JSON.parseObject(JSON.toJSONString(m), CardRecord.class);
            r.crtTime = format(start + num(m, "at") * 60000L);
            CARD_RECORDS.add(r);
        }
        for (Map<String, Object> m : seed.contents) {
            Content c = JSON.parseObject(JSON.toJSONString(m), Content.class);
            c.crtTime = format(start + num(m, "at") * 60000L);
            CONTENTS.add(c);
        }
        for (Map<String, Object> m : seed.records) {
            Seat seat = SEATS.get(num(m, "psId"));
            Record r = newRecord(num(m, "uid"), seat, (int) num(m, "type"));
            r.id = num(m, "id");
            r.orderNo = "T" + r.id;
            r.state = (int) num(m, "state");
            r.code = (String) m.get("code");
            r.pNum = (String) m.get("pNum");
            r.beginTime = format(start + num(m, "begin") * 60000L);
            if (m.containsKey("end")) {
                r.endTime = format(start + num(m, "end") * 60000L);
                r.reserveTime = r.endTime;
                Strategy st = seat.layer.lot.strategy(r.type == 2 ? 1 : 2);
                r.totalCost = r.payCost = r.settlementCost = cost(st, parse(r.beginTime), parse(r.endTime));
                r.payStyle = (int) num(m, "payStyle");
                r.payTime = r.endTime;
                r.trade_no = r.paId + "_" + r.id;
                r.paid = true;
            }
            RECORDS.put(r.id, r);
        }
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    /** A record filled from a seat and its floor and lot. */
    static Record newRecord(long uid, Seat seat, int type) {
        Record r = new Record();
        r.id = nextId++;
        r.orderNo = "T" + r.id;
        r.uid = uid;
        r.type = type;
        Lot lot = seat.layer.lot;
        r.paId = lot.id;
        r.paName = lot.name;
        r.paType = lot.type;
        r.symbol = lot.symbol;
        r.logoPath = lot.logoPath;
        r.longitude = lot.longitude;
        r.latitude = lot.latitude;
        r.parkingOpenTime = lot.openingBegin;
        r.parkingCloseTime = lot.openingEnd;
        r.pType = lot.type == 1 ? 1 : 2;
        r.pFreeTime = lot.leaveMinutes;
        r.psId = seat.id;
        r.psName = seat.name;
        r.psType = seat.type;
        r.psTypeName = SEAT_TYPES.get(String.valueOf(seat.type));
        r.plName = seat.layer.name;
        r.code = code();
        return r;
    }

    static String code() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt((int) (Math.random() * chars.length())));
            boolean used = false;
            for (Record r : RECORDS.values()) used |= sb.toString().equals(r.code);
            if (!used) return sb.toString();
        }
    }

    static Lot lotOf(Record r) {
        return LOTS.get(r.paId);
    }

    /** Brings an unpaid parking record's bill up to now. */
    static Record reprice(Record r) {
        if (r.type == 2 && r.state == 3) {
            long now = System.currentTimeMillis();
            r.endTime = format(now);
            r.totalCost = r.payCost = cost(lotOf(r).strategy(1), parse(r.beginTime), now);
        }
        return r;
    }

    /** The record as a customer sees it: isBind says whether its plate is one of theirs. */
    static Record view(Record r, long uid) {
        r.isBind = 0;
        for (Plate p : PLATES) if (p.uid == uid && p.pNum.equalsIgnoreCase(String.valueOf(r.pNum))) r.isBind = 1;
        return r;
    }

    /** Minutes of one charging unit: 1 minute, 2 quarter, 3 hour, 4 half hour. */
    static int unitMinutes(int unit) {
        return unit == 2 ? 15 : unit == 3 ? 60 : unit == 4 ? 30 : 1;
    }

    static int clock(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** Index of the period holding a minute of the day (-1 if none). */
    static int periodAt(Strategy st, int minute) {
        for (int i = 0; i < st.periods.size(); i++) {
            int b = clock(st.periods.get(i).beginTime), e = clock(st.periods.get(i).endTime);
            if (b < e ? minute >= b && minute < e : minute >= b || minute < e) return i;
        }
        return -1;
    }

    /**
     * Cost of [from, to) by a strategy: free within freePeriod; otherwise each run of minutes in one
     * period pays price per started unit, at most priceCap per run. Rounded to cents.
     */
    static double cost(Strategy st, long from, long to) {
        if (st == null || to <= from) return 0;
        long minutes = (to - from + 59999) / 60000;
        if (minutes <= st.freePeriod) return 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        double total = 0;
        int current = -1, run = 0;
        for (long i = 0; i < minutes; i++) {
            int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            int p = periodAt(st, minute);
            if (p != current || (p >= 0 && minute == clock(st.periods.get(p).beginTime))) {
                total += runCost(st, current, run);
                current = p;
                run = 0;
            }
            run++;
            c.add(Calendar.MINUTE, 1);
        }
        total += runCost(st, current, run);
        return round(total);
    }

    static double runCost(Strategy st, int period, int minutes) {
        if (period < 0 || minutes == 0) return 0;
        Period p = st.periods.get(period);
        int unit = unitMinutes(p.unit);
        double c = ((minutes + unit - 1) / unit) * p.price;
        return p.priceCap > 0 ? Math.min(c, p.priceCap) : c;
    }

    /** Price change in percent from the share of free seats, by the drift "threshold:percent,...". */
    static int drift(Strategy st, Lot lot) {
        if (st.drift == null || st.drift.isEmpty()) return 0;
        int total = lot.seats().size();
        int share = total == 0 ? 0 : lot.free() * 100 / total;
        int best = -1, pct = 0;
        for (String part : st.drift.split(",")) {
            String[] tp = part.split(":");
            int thr = Integer.parseInt(tp[0].trim());
            if (share >= thr && thr >= best) {
                best = thr;
                pct = Integer.parseInt(tp[1].trim());
            }
        }
        return pct;
    }

    /** Whether [from, to] lies within the lot's opening hours and outside the no-reservation times. */
    static boolean open(Lot lot, Strategy st, long from, long to) {
        int b = clock(lot.openingBegin), e = clock(lot.openingEnd);
        long day = dayStart(from);
        if (!(b == 0 && e >= 1440) && (from < day + b * 60000L || to > day + e * 60000L)) return false;
        if (st != null) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(from);
            int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (CannotReserve cr : st.cannotReserves) {
                if (cr.week != null && Integer.parseInt(cr.week) != week) continue;
                long cb = day + clock(cr.beginTime) * 60000L, ce = day + clock(cr.endTime) * 60000L;
                if (from < ce && to > cb) return false;
            }
        }
        return true;
    }

    static long dayStart(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String format(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
    }

    /** Parses "yyyy-MM-dd HH:mm[:ss]"; 0 if it can't. */
    static long parse(String s) {
        if (s == null) return 0;
        try {
            return new SimpleDateFormat(s.trim().length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s.trim()).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Card state as the app reads it: an active card past its due time reads 3 (expired). */
    static int cardState(Card c) {
        return c.state == 1 && parse(c.dueTime) < System.currentTimeMillis() ? 3 : c.state;
    }

    /** The customer's active month card for a lot, if any. */
    static Card monthCard(long uid, long paId) {
        for (Card c : CARDS) if (c.uid == uid && c.type == 2 && c.paId == paId && cardState(c) == 1) return c;
        return null;
    }
}
