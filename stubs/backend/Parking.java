/*
 * Backend replacement (stubs/backend), a small working program: lots near a point, keyword
 * search, seat counts by type, floors with their seats and map zips, charging strategies, and the
 * reservation end times and quotes of a seat (from its lot's reservation strategy, the free-seat
 * share and the clock).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import backend.Backend.Api;
import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.CardKind;
import backend.Store.Layer;
import backend.Store.Lot;
import backend.Store.Period;
import backend.Store.Seat;
import backend.Store.Strategy;

public class Parking {
    /** Lots farther than this from the asked point are left out. */
    static final double RADIUS_M = 5000;

    static void register(Map<String, Api> m) {
        m.put("/api/app/park/qParkingArea", Parking::nearby);
        m.put("/api/app/park/qKeyWords", Parking::keyWords);
        m.put("/api/app/park/fParkSeatState", Parking::seatState);
        m.put("/api/app/park/fParkingSeat", Parking::parkingSeat);
        m.put("/api/app/park/fChargingStrategy", r -> strategies(r.l("id"), r.i("type")));
        m.put("/api/app/order/fReserveTime", Parking::reserveTime);
        m.put("/api/app/order/fReserveCost", Parking::reserveCost);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Lot lot(long paId) {
        Lot lot = Store.LOTS.get(paId);
        if (lot == null) throw new Fail("No such parking lot");
        return lot;
    }

    static Seat seat(long psId) {
        Seat seat = Store.SEATS.get(psId);
        if (seat == null) throw new Fail("No such seat");
        return seat;
    }

    /** The lowest parking price of a lot. */
    static double minPrice(Lot lot) {
        double min = 0;
        Strategy st = lot.strategy(1);
        if (st != null) for (Period p : st.periods) if (min == 0 || p.price < min) min = p.price;
        return min;
    }

    static String[] seatTypes(Lot lot) {
        TreeSet<String> types = new TreeSet<>();
        for (Seat s : lot.seats()) types.add(String.valueOf(s.type));
        return types.toArray(new String[0]);
    }

    static String[] cardTypes(Lot lot) {
        TreeSet<String> types = new TreeSet<>();
        for (long id : lot.strategies) for (CardKind c : Store.STRATEGIES.get(id).cards) types.add(String.valueOf(c.type));
        return types.toArray(new String[0]);
    }

    /** The lot fields both the map and the floor screens read. */
    static JSONObject info(Lot lot) {
        JSONObject o = new JSONObject(true);
        o.put("id", lot.id);
        o.put("name", lot.name);
        o.put("address", lot.address);
        o.put("symbol", lot.symbol);
        o.put("latitude", lot.latitude);
        o.put("longitude", lot.longitude);
        o.put("openingBegin", lot.openingBegin);
        o.put("openingEnd", lot.openingEnd);
        o.put("type", lot.type);
        o.put("bType", lot.bType);
        o.put("isReserve", lot.bType == 1 && lot.free() > 0 ? 1 : 0);
        o.put("totalLotNum", lot.seats().size());
        o.put("surplusLotNum", lot.free());
        o.put("minPrice", minPrice(lot));
        o.put("cardType", cardTypes(lot));
        o.put("seatType", seatTypes(lot));
        o.put("logoPath", lot.logoPath);
        o.put("picture", lot.picture);
        o.put("link", lot.link);
        o.put("title", lot.title);
        return o;
    }

    /** Lots near the point, nearest first; state 1 keeps only lots with free seats. */
    static Object nearby(Req r) {
        double lat = r.d("latitude"), lng = r.d("longitude");
        List<Lot> lots = new ArrayList<>();
        for (Lot lot : Store.LOTS.values()) {
            if (distance(lat, lng, lot.latitude, lot.longitude) <= RADIUS_M && (r.i("state") != 1 || lot.free() > 0)) lots.add(lot);
        }
        lots.sort(Comparator.comparingDouble(l -> distance(lat, lng, l.latitude, l.longitude)));
        List<JSONObject> list = new ArrayList<>();
        for (Lot lot : lots) list.add(info(lot));
        return list;
    }

    static Object keyWords(Req r) {
        String key = r.text("key") == null ? "" : r.text("key").trim().toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (Lot lot : Store.LOTS.values()) {
            if (key.isEmpty() || !(lot.name.toLowerCase().contains(key) || lot.address.toLowerCase().contains(key))) continue;
            JSONObject o = new JSONObject(true);
            o.put("name", lot.name);
            o.put("address", lot.address);
            o.put("latitude", lot.latitude);
            o.put("longitude", lot.longitude);
            list.add(o);
        }
        return list;
    }

    /** Free and total seats of a lot, overall and by seat type. */
    static Object seatState(Req r) {
        Lot lot = lot(r.l("paId"));
        Map<Integer, int[]> byType = new TreeMap<>();
        for (Seat s : lot.seats()) {
            int[] n = byType.computeIfAbsent(s.type, t -> new int[2]);
            n[0]++;
            if (s.state == 1) n[1]++;
        }
        List<JSONObject> types = new ArrayList<>();
        List<String> totals = new ArrayList<>(), frees = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : byType.entrySet()) {
            JSONObject t = new JSONObject(true);
            t.put("seatType", e.getKey());
            t.put("seatSurplusNum", e.getValue()[1]);
            t.put("seatTotalNum", e.getValue()[0]);
            types.add(t);
            totals.add(String.valueOf(e.getValue()[0]));
            frees.add(String.valueOf(e.getValue()[1]));
        }
        JSONObject o = new JSONObject(true);
        o.put("totalLotNum", lot.seats().size());
        o.put("surplusLotNum", lot.free());
        o.put("seatTotalNum", totals);
        o.put("seatSurplusNum", frees);
        o.put("types", types);
        return o;
    }

    /** The lot with its floors: each floor's map zip and its seats in map pixels. */
    static Object parkingSeat(Req r) {
        Lot lot = lot(r.l("paId"));
        JSONObject o = info(lot);
        List<JSONObject> layers = new ArrayList<>();
        for (Layer layer : lot.layers) {
            JSONObject l = new JSONObject(true);
            l.put("id", layer.id);
            l.put("name", layer.name);
            l.put("layerNum", layer.layerNum);
            l.put("postionNum", layer.seats.size());
            JSONObject map = new JSONObject(true);
            map.put("path", "maps/layer" + layer.id + ".zip");
            map.put("width", layer.width);
            map.put("height", layer.height);
            map.put("version", layer.mapVersion);
            l.put("maps", new Object[]{map});
            List<JSONObject> seats = new ArrayList<>();
            for (Seat s : layer.seats) {
                JSONObject p = new JSONObject(true);
                p.put("id", s.id);
                p.put("name", s.name);
                p.put("type", s.type);
                p.put("state", s.state);
                p.put("direction", s.direction);
                p.put("positionX", s.x);
                p.put("positionY", s.y);
                p.put("logoPath", "");
                seats.add(p);
            }
            l.put("positions", seats);
            layers.add(l);
        }
        o.put("layers", layers);
        return o;
    }

    /** Strategies of a lot (type 1: id is a lot) or of a seat's lot (type 2: id is a seat). */
    static List<Strategy> strategies(long id, int type) {
        Lot lot = type == 2 ? seat(id).layer.lot : lot(id);
        List<Strategy> list = new ArrayList<>();
        for (long sid : lot.strategies) list.add(Store.STRATEGIES.get(sid));
        return list;
    }

    static Strategy reserveStrategy(Seat seat) {
        Strategy st = seat.layer.lot.strategy(2);
        if (seat.layer.lot.bType != 1 || st == null) throw new Fail("This lot takes no reservations");
        return st;
    }

    /**
     * End times offered for a reservation from now: every 15 minutes from minTime to maxTime, all
     * on the date of the first, while the lot is open and reservations are allowed.
     */
    static Object reserveTime(Req r) {
        Seat seat = seat(r.l("psId"));
        Strategy st = reserveStrategy(seat);
        if (seat.state != 1) throw new Fail("This seat can't be reserved now");
        long begin = Store.parse(r.s("beginTime"));
        if (begin == 0) begin = System.currentTimeMillis();
        begin = (begin + 59999) / 60000 * 60000;
        long first = begin + st.minTime * 60000;
        String date = Store.format(first).substring(0, 10);
        // The app takes one date: when that date would hold a single end time, the list starts at
        // the next midnight instead.
        if (!Store.format(first + 15 * 60000).startsWith(date)) {
            first = Store.parse(date + " 00:00:00") + 24 * 3600000L;
            date = Store.format(first).substring(0, 10);
        }
        List<String> times = new ArrayList<>();
        for (long t = first; t <= begin + st.maxTime * 60000; t += 15 * 60000) {
            String s = Store.format(t);
            if (s.startsWith(date) && Store.open(seat.layer.lot, st, begin, t)) times.add(s.substring(11, 16));
        }
        JSONObject o = new JSONObject(true);
        o.put("date", date);
        o.put("times", times);
        return o;
    }

    /** Reservation price: the strategy's periods over the time, moved by the drift for free seats. */
    static Object reserveCost(Req r) {
        Seat seat = seat(r.l("psId"));
        Strategy st = reserveStrategy(seat);
        long begin = Store.parse(r.s("beginTime")), end = Store.parse(r.s("endTime"));
        if (begin == 0) begin = System.currentTimeMillis();
        if (end <= begin) end = begin + st.minTime * 60000;
        double base = Store.cost(st, begin, end);
        int pct = Store.drift(st, seat.layer.lot);
        double pay = Store.round(base * (100 + pct) / 100);
        JSONObject o = new JSONObject(true);
        o.put("payCost", pay);
        o.put("priceDrift", Store.round(pay - base));
        o.put("priceState", pct == 0 ? "Normal price" : pct > 0 ? "Few free seats: " + pct + "% more" : "Many free seats: " + -pct + "% off");
        o.put("psId", seat.id);
        return o;
    }
}
