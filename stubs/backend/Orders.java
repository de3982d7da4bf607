/*
 * Backend replacement (stubs/backend), a small working program: records and payments.
 * Reservations hold their seat (state 4) and free it when cancelled, used or over; parking bills
 * are priced up to now; card, coupon and zero-cost payments settle at once, WeChat and Alipay ones
 * stay pending (unpaid). Each change is pushed to the customer's topic A<uid>: 1 reserved, 3 bill
 * paid (or found, for the old pick-up call), 4 reservation about to end, 5 reservation failed,
 * 6 reservation over, 7 bill payment failed, 8 pick-up failed.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.Backend.Api;
import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Card;
import backend.Store.Lot;
import backend.Store.Payment;
import backend.Store.Record;
import backend.Store.Seat;

public class Orders {
    /** The reminder (TYPE 4) goes this long before a reservation ends. */
    static final long REMIND_MS = 5 * 60000;

    static void register(Map<String, Api> m) {
        m.put("/api/app/record/qRecord", Orders::records);
        m.put("/api/app/record/fRecord", r -> Store.view(Store.reprice(own(r, r.l("tranId"))), r.uid()));
        m.put("/api/app/order/qRecordByCodeNew", Orders::byCode);
        m.put("/api/app/record/reserveById", Orders::reserveById);
        m.put("/api/app/order/cmtReserveTranNew", Orders::reserve);
        m.put("/api/app/record/cmtCancelReserveTran", Orders::cancel);
        m.put("/api/app/record/cmtTakeCarTran", Orders::takeCar);
        m.put("/api/app/order/cmtTakingCarTranNew", r -> payBill(r, r.s("trade_no")));
        m.put("/api/app/record/cmtPayTran", r -> payBill(r, r.s("tradeNo")));
        m.put("/api/app/order/qRecordStateByTradeNo", Orders::tradeState);
        m.put("/api/app/record/weixinPayUnifiedorder", Orders::wechatPrepay);
        m.put("/api/app/order/fPlateChargingNew", Orders::plateBills);
        m.put("/api/app/order/fPlateCharging", r -> unpaid(r.text("pNum"), r.uid()));
        m.put("/api/app/order/fPlaceOrder", Orders::placeOrder);
    }

    /** Timers of the seeded reservations still running. */
    static void scheduleSeeded() {
        for (Record rec : Store.RECORDS.values()) if (rec.type != 2 && (rec.state == 1 || rec.state == 3)) schedule(rec);
    }

    static Record own(Req r, long id) {
        Record rec = Store.RECORDS.get(id);
        if (rec == null || rec.uid != r.uid()) throw new Fail("No such record");
        return rec;
    }

    static Seat seatOf(Record rec) {
        return Store.SEATS.get(rec.psId);
    }

    /** Type 1: reservations (also those awaiting payment); type 2: parking bills. Newest first. */
    static Object records(Req r) {
        long uid = r.uid();
        List<Record> list = new ArrayList<>();
        for (Record rec : Store.RECORDS.values()) {
            if (rec.uid == uid && (rec.type == 2) == (r.i("type") == 2)) list.add(Store.view(Store.reprice(rec), uid));
        }
        list.sort(Comparator.comparing((Record x) -> x.beginTime).thenComparingLong(x -> x.id).reversed());
        return Backend.page(list, r, true);
    }

    /** The unpaid bill of a 6-character pick-up code, priced up to now. */
    static Object byCode(Req r) {
        long uid = r.uid();
        String code = r.s("code") == null ? "" : r.s("code").trim();
        for (Record rec : Store.RECORDS.values()) {
            if (rec.type == 2 && code.equalsIgnoreCase(rec.code)) {
                if (rec.state != 3) throw new Fail("The bill of this code is already paid");
                return Store.view(Store.reprice(rec), uid);
            }
        }
        throw new Fail("No car was found for this code");
    }

    static Object reserveById(Req r) {
        long uid = r.uid();
        for (Record rec : Store.RECORDS.values()) {
            if (rec.uid == uid && rec.type == 1 && rec.state == 1 && rec.psId == r.l("psId")) return Store.view(rec, uid);
        }
        throw new Fail("This seat is reserved by someone else");
    }

    /** The coupon or month card a payment names, if the customer may use it at the lot. */
    static Card usable(long uid, long ccId, long paId) {
        if (ccId == 0) return null;
        for (Card c : Store.CARDS) {
            if (c.id == ccId && c.uid == uid && Store.cardState(c) == 1 && (c.paId == 0 || c.paId == paId)) return c;
        }
        return null;
    }

    /** Takes a card off a cost: a month card covers all, a coupon its amount. Returns what is left. */
    static double applyCard(Record rec, Card card, double cost) {
        if (card == null) return cost;
        rec.ccid = card.id;
        rec.cardName = card.name;
        rec.cardAmount = card.amount;
        rec.cardCost = card.type == 2 ? cost : Math.min(cost, card.amount);
        return Store.round(cost - rec.cardCost);
    }

    /** Creates a reservation and pays it: at once by coupon or card or when free, else pending. */
    static Object reserve(Req r) {
        long uid = r.uid();
        Seat seat = Parking.seat(r.l("psId"));
        Lot lot = seat.layer.lot;
        long begin = Store.parse(r.s("beginTime")), end = Store.parse(r.s("endTime"));
        JSONObject o = new JSONObject();
        if (lot.bType != 1 || lot.strategy(2) == null || begin == 0 || end <= begin || !Store.open(lot, lot.strategy(2), begin, end)) {
            o.put("state", 3);
            return o;
        }
        String trade = r.s("trade_no");
        retry(trade, uid);
        if (seat.state != 1) {
            o.put("state", 2);
            return o;
        }
        Record rec = Store.newRecord(uid, seat, 3);
        rec.state = 3;
        rec.beginTime = Store.format(begin);
        rec.endTime = rec.reserveTime = Store.format(end);
        rec.totalCost = Store.round(r.d("totalCost"));
        rec.price_drift = r.d("priceDrift");
        rec.payStyle = r.i("payStyle");
        rec.trade_no = trade;
        rec.payCost = applyCard(rec, usable(uid, r.l("ccId"), lot.id), rec.totalCost);
        Store.RECORDS.put(rec.id, rec);
        seat.state = 4;
        if (rec.payStyle == 1 || rec.payStyle == 2) {
            if (rec.payCost > 0) {
                rec.pendingTrade = trade;
                pending(trade, uid, "reserve", Collections.singletonList(rec.id));
                schedule(rec);
                o.put("state", 1);
                return o;
            }
        } else if (rec.payCost > 0 || (r.l("ccId") != 0 && rec.ccid == 0)) {
            rec.type = 1;
            rec.state = 5;
            rec.reserveTime = Store.format(System.currentTimeMillis());
            seat.state = 1;
            Backend.publish(uid, 5, Store.view(rec, uid));
            o.put("state", 1);
            return o;
        }
        settleReservation(rec);
        o.put("state", 1);
        return o;
    }

    static void settleReservation(Record rec) {
        rec.type = 1;
        rec.state = 1;
        rec.paid = true;
        rec.pendingTrade = null;
        rec.payTime = Store.format(System.currentTimeMillis());
        rec.settlementCost = rec.payCost;
        useCard(rec);
        paid(rec.trade_no, rec.uid, "reserve", Collections.singletonList(rec.id));
        Backend.publish(rec.uid, 1, Store.view(rec, rec.uid));
        schedule(rec);
    }

    static void useCard(Record rec) {
        for (Card c : Store.CARDS) if (c.id == rec.ccid && c.type == 1) c.state = 2;
    }

    /** The reminder before the end, and the end itself: used up (2), or lapsed unpaid (4). */
    static void schedule(Record rec) {
        long end = Store.parse(rec.endTime);
        if (rec.state == 1 && end - REMIND_MS > System.currentTimeMillis()) {
            Backend.at(end - REMIND_MS, () -> {
                if (rec.state == 1) Backend.publish(rec.uid, 4, Store.view(rec, rec.uid));
            });
        }
        Backend.at(end, () -> {
            if (rec.state != 1 && rec.state != 3) return;
            if (rec.state == 3) rec.type = 1;
            rec.state = rec.state == 1 ? 2 : 4;
            rec.reserveTime = rec.endTime;
            freeSeat(rec);
            Backend.publish(rec.uid, 6, Store.view(rec, rec.uid));
        });
    }

    static void freeSeat(Record rec) {
        Seat seat = seatOf(rec);
        if (seat != null && (seat.state == 4 || seat.state == 5)) seat.state = 1;
    }

    /** Cancels a reservation: the unused share of what was paid is refunded. */
    static Object cancel(Req r) {
        Record rec = own(r, r.l("tranId"));
        if (rec.type == 2 || (rec.state != 1 && rec.state != 3)) throw new Fail("This reservation can't be cancelled any more");
        long now = System.currentTimeMillis(), begin = Store.parse(rec.beginTime), end = Store.parse(rec.endTime);
        if (rec.state == 1 && rec.payCost > 0) {
            rec.refundCost = Store.round(rec.payCost * Math.min(1, Math.max(0, end - Math.max(now, begin)) / (double) (end - begin)));
            rec.refundState = rec.refundCost > 0 ? 2 : 0;
        }
        rec.type = 1;
        rec.state = 5;
        rec.reserveTime = Store.format(now);
        freeSeat(rec);
        Backend.publish(rec.uid, 6, Store.view(rec, rec.uid));
        List<Record> list = new ArrayList<>();
        list.add(Store.view(rec, rec.uid));
        return list;
    }

    /**
     * With tranId: the driver is at the reserved seat; the reservation is used up and the seat
     * freed (TYPE 6). With a code only: the bill of that code is sent to pay (TYPE 3), or the
     * pick-up fails (TYPE 8) when it is paid already.
     */
    static Object takeCar(Req r) {
        long uid = r.uid();
        if (r.s("tranId") != null) {
            Record rec = own(r, r.l("tranId"));
            if (rec.type != 1 || rec.state != 1) throw new Fail("This reservation is not active");
            rec.state = 2;
            rec.reserveTime = Store.format(System.currentTimeMillis());
            freeSeat(rec);
            Backend.publish(uid, 6, Store.view(rec, uid));
            return null;
        }
        String code = r.s("code") == null ? "" : r.s("code").trim();
        for (Record rec : Store.RECORDS.values()) {
            if (rec.type == 2 && code.equalsIgnoreCase(rec.code)) {
                Backend.publish(uid, rec.state == 3 ? 3 : 8, Store.view(Store.reprice(rec), uid));
                return null;
            }
        }
        throw new Fail("No car was found for this code");
    }

    /**
     * Pays a parking bill at its last quoted cost: month card (3) or coupon (4) settle at once or
     * fail (TYPE 7) when they don't cover it; WeChat or Alipay (1, 2) stay pending.
     */
    static Object payBill(Req r, String trade) {
        long uid = r.uid();
        Record rec = Store.RECORDS.get(r.l("tranId"));
        if (rec == null || rec.type != 2) throw new Fail("No such bill");
        if (rec.state != 3) throw new Fail("This bill is already paid");
        retry(trade, uid);
        int style = r.i("payStyle");
        rec.ccid = 0;
        rec.cardName = null;
        rec.cardCost = rec.cardAmount = 0;
        Card card = usable(uid, r.l("ccId"), rec.paId);
        double left = applyCard(rec, card, rec.totalCost);
        rec.payStyle = style;
        rec.trade_no = trade;
        if (style == 1 || style == 2) {
            rec.payCost = left;
            rec.pendingTrade = trade;
            pending(trade, uid, "bill", Collections.singletonList(rec.id));
            return null;
        }
        if (left > 0 || (r.l("ccId") != 0 && card == null)) {
            Backend.publish(uid, 7, Store.view(rec, uid));
            rec.ccid = rec.payStyle = 0;
            rec.cardName = rec.trade_no = null;
            rec.cardCost = rec.cardAmount = 0;
            return null;
        }
        rec.payCost = 0;
        settleBill(rec, uid, trade);
        paid(trade, uid, "bill", Collections.singletonList(rec.id));
        return null;
    }

    /** Marks a bill paid: the car may leave, its seat is free again. */
    static void settleBill(Record rec, long uid, String trade) {
        rec.uid = uid;
        rec.state = 4;
        rec.paid = true;
        rec.pendingTrade = null;
        rec.trade_no = trade;
        rec.payTime = Store.format(System.currentTimeMillis());
        rec.settlementCost = rec.payCost;
        useCard(rec);
        freeSeat(rec);
        Backend.publish(uid, 3, Store.view(rec, uid));
    }

    /**
     * A payment number may be used again only while its payment is pending (the customer tries
     * another way to pay): the pending attempt is dropped, a pending reservation with its seat.
     */
    static void retry(String trade, long uid) {
        if (trade == null || trade.isEmpty()) throw new Fail("No payment number");
        Payment p = Store.PAYMENTS.get(trade);
        if (p == null) return;
        if (p.paid || p.uid != uid) throw new Fail("This payment number was used already");
        Store.PAYMENTS.remove(trade);
        for (long id : p.recordIds) {
            Record rec = Store.RECORDS.get(id);
            if (rec == null || !trade.equals(rec.pendingTrade)) continue;
            rec.pendingTrade = null;
            if (rec.type == 3) {
                rec.state = 5;
                freeSeat(rec);
                Store.RECORDS.remove(id);
            }
        }
    }

    static Payment pending(String trade, long uid, String kind, List<Long> ids) {
        Payment p = new Payment();
        p.tradeNo = trade;
        p.uid = uid;
        p.kind = kind;
        p.recordIds.addAll(ids);
        if (trade != null) Store.PAYMENTS.put(trade, p);
        return p;
    }

    static void paid(String trade, long uid, String kind, List<Long> ids) {
        pending(trade, uid, kind, ids).paid = true;
    }

    /** State 1 once the payment (or the bill with that order number) is paid; unpaid is a failure. */
    static Object tradeState(Req r) {
        r.uid();
        String trade = r.s("tradeNo");
        boolean paid = false, known = false;
        Payment p = Store.PAYMENTS.get(trade);
        if (p != null) {
            known = true;
            paid = p.paid;
        }
        for (Record rec : Store.RECORDS.values()) {
            if (trade != null && trade.equals(rec.orderNo)) {
                known = true;
                paid = rec.paid;
            }
        }
        if (!known) throw new Fail("No payment with this number");
        if (!paid) throw new Fail("The payment has not been made");
        JSONObject o = new JSONObject();
        o.put("state", 1);
        return o;
    }

    /** Registers a WeChat payment and answers its prepay data; it stays unpaid here. */
    static Object wechatPrepay(Req r) {
        long uid = r.uid();
        String trade = r.s("out_trade_no");
        if (trade != null && !Store.PAYMENTS.containsKey(trade)) pending(trade, uid, "wechat", new ArrayList<>());
        JSONObject o = new JSONObject(true);
        o.put("appid", "wx0000000000000000");
        o.put("partnerid", "1900000000");
        o.put("prepayid", "wx" + Long.toHexString(Double.doubleToLongBits(Math.random())));
        o.put("noncestr", Long.toHexString(System.nanoTime()));
        o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.put("package", "Sign=WXPay");
        return o;
    }

    /** Unpaid bills of a plate, priced up to now, oldest first. */
    static List<Record> unpaid(String pNum, long uid) {
        List<Record> list = new ArrayList<>();
        for (Record rec : Store.RECORDS.values()) {
            if (rec.type == 2 && rec.state == 3 && pNum != null && pNum.trim().equalsIgnoreCase(rec.pNum)) list.add(Store.view(Store.reprice(rec), uid));
        }
        return list;
    }

    static JSONObject transInfo(Record rec, Card month) {
        Lot lot = Store.lotOf(rec);
        long minutes = (Store.parse(rec.endTime) - Store.parse(rec.beginTime)) / 60000;
        JSONObject t = new JSONObject(true);
        t.put("orderNo", rec.orderNo);
        t.put("paId", rec.paId);
        t.put("paName", rec.paName);
        t.put("address", lot.address);
        t.put("state", rec.state);
        t.put("totalCost", rec.totalCost);
        t.put("plateNum", rec.pNum);
        t.put("beginTime", rec.beginTime);
        t.put("endTime", rec.endTime);
        t.put("totalTime", minutes / 60 + "h " + minutes % 60 + "min");
        t.put("cardCost", 0.0);
        t.put("cardType", month != null ? 2 : 0);
        return t;
    }

    /**
     * A plate's unpaid bills: still being charged (no payment started) and awaiting a started
     * payment. A month card of the customer for a bill's lot covers that bill.
     */
    static Object plateBills(Req r) {
        long uid = r.uid();
        String pNum = r.text("pNum");
        JSONArray billings = new JSONArray(), bePaiding = new JSONArray();
        double total = 0, month = 0;
        for (Record rec : unpaid(pNum, uid)) {
            Card card = Store.monthCard(uid, rec.paId);
            (rec.pendingTrade == null ? billings : bePaiding).add(transInfo(rec, card));
            total += rec.totalCost;
            if (card != null) month += rec.totalCost;
        }
        JSONObject o = new JSONObject(true);
        o.put("plateNum", pNum);
        o.put("totalCost", Store.round(total));
        o.put("payCost", Store.round(total - month));
        o.put("cardCost", 0.0);
        o.put("monthCost", Store.round(month));
        o.put("last", billings.isEmpty() ? 0 : 1);
        o.put("billings", billings);
        o.put("bePaiding", bePaiding);
        return o;
    }

    /** Pays the listed bills of a plate together: settled now when month cards cover them, else pending. */
    static Object placeOrder(Req r) {
        long uid = r.uid();
        JSONObject order = JSON.parseObject(r.s("transInfo"));
        String trade = order.getString("orderNo");
        retry(trade, uid);
        List<Record> recs = new ArrayList<>();
        double left = 0;
        JSONArray infos = order.getJSONArray("transInfos");
        for (int i = 0; infos != null && i < infos.size(); i++) {
            String no = infos.getJSONObject(i).getString("orderNo");
            Record rec = null;
            for (Record x : Store.RECORDS.values()) if (x.type == 2 && no != null && no.equals(x.orderNo)) rec = x;
            if (rec == null) throw new Fail("No bill " + no);
            if (rec.state != 3) throw new Fail("Bill " + no + " is already paid");
            recs.add(rec);
            if (Store.monthCard(uid, rec.paId) == null) left += rec.totalCost;
        }
        if (recs.isEmpty()) throw new Fail("No bill to pay");
        List<Long> ids = new ArrayList<>();
        for (Record rec : recs) ids.add(rec.id);
        if (Store.round(left) > 0) {
            for (Record rec : recs) {
                rec.pendingTrade = trade;
                rec.payStyle = order.getIntValue("payStyle");
            }
            pending(trade, uid, "plate", ids);
            return null;
        }
        for (Record rec : recs) {
            Card card = Store.monthCard(uid, rec.paId);
            rec.payStyle = card != null ? 3 : 4;
            rec.payCost = applyCard(rec, card, rec.totalCost);
            settleBill(rec, uid, trade);
        }
        paid(trade, uid, "plate", ids);
        return null;
    }
}
