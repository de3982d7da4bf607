/*
 * Backend replacement (stubs/backend), a small working program: the customer's side of the
 * backend: SMS codes and tokens, nickname and photo, contents and versions, plates, coupons and
 * month cards, and invoices of paid records. The SMS gateway is a plain stand-in: each code is
 * written to the log ("SMS to <mobile>: code <code>").
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.Backend.Api;
import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Store.Card;
import backend.Store.CardRecord;
import backend.Store.Content;
import backend.Store.Customer;
import backend.Store.Invoice;
import backend.Store.Lot;
import backend.Store.Plate;
import backend.Store.Record;

public class Accounts {
    /** Codes sent by mobile: {code, ukey, sent at}. */
    static final Map<String, String[]> CODES = new HashMap<>();

    static void register(Map<String, Api> m) {
        m.put("/api/app/customer/sendSC", Accounts::sendSC);
        m.put("/api/app/customer/token", Accounts::token);
        m.put("/api/app/customer/checkToken", r -> { r.uid(); return null; });
        m.put("/api/app/customer/loginOut", r -> { Store.TOKENS.remove(r.s("token")); return null; });
        m.put("/api/app/customer/cmtNickName", r -> { Store.CUSTOMERS.get(r.uid()).nickName = r.text("nickName"); return null; });
        m.put("/api/app/customer/cmtUserPhoto", Accounts::photo);
        m.put("/api/app/content/qContents", Accounts::contents);
        m.put("/api/app/version/uploadVersion", Accounts::uploadVersion);
        m.put("/api/app/version/fVersion", Accounts::fVersion);
        m.put("/api/app/plate/qPlateNumbers", r -> plates(r.uid()));
        m.put("/api/app/plate/cmtPlateNumber", Accounts::cmtPlate);
        m.put("/api/app/plate/fQuickPlateNumber", Accounts::quickPlate);
        m.put("/api/app/card/qCards", Accounts::cards);
        m.put("/api/app/card/fBestCard", Accounts::bestCard);
        m.put("/api/app/card/qCardRecords", Accounts::cardRecords);
        m.put("/api/app/card/cmtRenewCard", Accounts::renew);
        m.put("/api/app/order/cmtRenewCardTranNew", Accounts::renew);
        m.put("/api/app/invoice/qInvoiceNums", Accounts::invoiceNums);
        m.put("/api/app/invoice/qParkingInvoiceNums", r -> Backend.page(invoiceLines(invoiceable(r.uid(), r.l("paId"))), r, false));
        m.put("/api/app/invoice/fApplyInvoice", Accounts::applyInvoice);
        m.put("/api/app/invoice/qInvoiceRecord", Accounts::invoices);
        m.put("/api/app/invoice/qParkingInvoiceRecord", Accounts::invoiceRecords);
    }

    static Object sendSC(Req r) {
        String mobile = r.s("sendTarget");
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new Fail("Please enter a valid mobile number");
        String code = String.format("%04d", (int) (Math.random() * 10000));
        String ukey = UUID.randomUUID().toString().replace("-", "");
        CODES.put(mobile, new String[]{code, ukey, String.valueOf(System.currentTimeMillis())});
        Backend.log("SMS to " + mobile + ": code " + code);
        JSONObject o = new JSONObject(true);
        o.put("ukey", ukey);
        o.put("purpose", r.i("purpose"));
        o.put("send_mode", r.i("sendMode"));
        return o;
    }

    static Object token(Req r) {
        String mobile = r.s("sendTarget");
        String[] sent = CODES.get(mobile);
        if (sent == null || !sent[0].equals(r.s("sc")) || (r.s("ukey") != null && !sent[1].equals(r.s("ukey")))) {
            throw new Fail("The code is wrong, please check it");
        }
        if (System.currentTimeMillis() - Long.parseLong(sent[2]) > 10 * 60000) throw new Fail("The code has expired, please send a new one");
        CODES.remove(mobile);
        Customer c = null;
        for (Customer x : Store.CUSTOMERS.values()) if (x.mobile.equals(mobile)) c = x;
        if (c == null) {
            c = new Customer();
            c.uid = Store.CUSTOMERS.keySet().stream().mapToLong(Long::longValue).max().orElse(0) + 1;
            c.mobile = mobile;
            c.photo = "";
            Store.CUSTOMERS.put(c.uid, c);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        Store.TOKENS.put(token, c.uid);
        Backend.log("login uid " + c.uid + " device " + r.s("did"));
        JSONObject o = new JSONObject(true);
        o.put("token", token);
        o.put("uid", c.uid);
        o.put("mobile", c.mobile);
        o.put("photo", c.photo);
        o.put("nickName", c.nickName);
        return o;
    }

    /** Saves the Base64 image under photo/<uid>/<fileName>, served on api.parking.example. */
    static Object photo(Req r) throws Exception {
        long uid = r.uid();
        String name = r.s("fileName") == null ? System.currentTimeMillis() + ".jpg" : r.s("fileName").replaceAll("[^A-Za-z0-9._-]", "");
        byte[] bytes = Base64.getMimeDecoder().decode(r.s("photo") == null ? "" : r.s("photo"));
        if (bytes.length == 0) throw new Fail("The photo is empty");
        String path = "photo/" + uid + "/" + name;
        Path file = Backend.work.resolve("files").resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
        Store.CUSTOMERS.get(uid).photo = path;
        JSONObject o = new JSONObject();
        o.put("photo", path);
        return o;
    }

    static Object contents(Req r) {
        List<Content> list = new ArrayList<>();
        for (Content c : Store.CONTENTS) if (c.type == r.i("type")) list.add(c);
        list.sort(Comparator.comparing((Content c) -> c.crtTime).reversed().thenComparingLong(c -> c.id));
        if (r.s("qty") == null) {
            if (list.isEmpty()) throw new Fail("No data");
            return list;
        }
        return Backend.page(list, r, true);
    }

    /** Compares dotted versions number by number. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** State 1 forces the update when the installed version is below the minimum. */
    static Object uploadVersion(Req r) {
        String cur = r.s("curCode") == null ? "0" : r.s("curCode");
        Backend.log("client version " + cur);
        JSONObject o = new JSONObject(true);
        o.put("state", compare(cur, Store.VERSION.minCode) < 0 ? 1 : 0);
        o.put("filePath", Store.VERSION.filePath);
        return o;
    }

    static Object fVersion(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("curCode", Store.VERSION.curCode);
        o.put("info", Store.VERSION.info);
        o.put("filePath", Store.VERSION.filePath);
        return o;
    }

    static List<Plate> plates(long uid) {
        List<Plate> list = new ArrayList<>();
        for (Plate p : Store.PLATES) if (p.uid == uid) list.add(0, p);
        return list;
    }

    static Object cmtPlate(Req r) {
        long uid = r.uid();
        String value = r.text("value") == null ? "" : r.text("value").trim();
        if (r.i("type") == 2) {
            if (!Store.PLATES.removeIf(p -> p.uid == uid && String.valueOf(p.pId).equals(value))) throw new Fail("No such plate");
            return null;
        }
        if (value.length() < 7) throw new Fail("Please enter a valid plate number");
        for (Plate p : plates(uid)) if (p.pNum.equalsIgnoreCase(value)) throw new Fail("This plate is already bound");
        Plate p = new Plate();
        p.pId = Store.PLATES.stream().mapToInt(x -> x.pId).max().orElse(0) + 1;
        p.uid = uid;
        p.pNum = value.toUpperCase();
        p.pTime = System.currentTimeMillis();
        Store.PLATES.add(p);
        return null;
    }

    static Object quickPlate(Req r) {
        List<Plate> list = plates(r.uid());
        if (list.isEmpty()) throw new Fail("No plate bound yet");
        return list.get(0);
    }

    /** A card as the app reads it, with its lot's name and logo and its state up to now. */
    static Card shown(Card c) {
        Card v = new Card();
        v.id = c.id;
        v.paId = c.paId;
        v.cmId = c.cmId;
        v.type = c.type;
        v.state = Store.cardState(c);
        v.name = c.name;
        v.dueTime = c.dueTime;
        v.amount = c.amount;
        Lot lot = Store.LOTS.get(c.paId);
        v.paName = lot == null ? "All lots" : lot.name;
        v.logoPath = lot == null ? "logo/all.png" : lot.logoPath;
        return v;
    }

    /** Cards of a type usable at a lot (paId 0 or -1: any lot): state 1 valid, else used or expired. */
    static List<Card> cardList(long uid, long paId, int type, boolean valid) {
        List<Card> list = new ArrayList<>();
        for (Card c : Store.CARDS) {
            if (c.uid != uid || c.type != type || (Store.cardState(c) == 1) != valid) continue;
            if (paId > 0 && c.paId != 0 && c.paId != paId) continue;
            list.add(shown(c));
        }
        list.sort(Comparator.comparing((Card c) -> c.dueTime));
        return list;
    }

    static Object cards(Req r) {
        return Backend.page(cardList(r.uid(), r.l("paId"), r.i("type"), r.i("state") != 2), r, true);
    }

    /** Usable coupons for a lot, largest first. */
    static Object bestCard(Req r) {
        List<Card> list = cardList(r.uid(), r.l("paId"), 1, true);
        if (list.isEmpty()) throw new Fail("No coupon to use");
        list.sort(Comparator.comparingDouble((Card c) -> -c.amount));
        return list;
    }

    static Object cardRecords(Req r) {
        List<CardRecord> list = new ArrayList<>();
        for (CardRecord c : Store.CARD_RECORDS) if (c.cmId == r.l("cmId")) list.add(0, c);
        return Backend.page(list, r, false);
    }

    /** Renews a month card by cycle months: at once for card or free payments, else pending. */
    static Object renew(Req r) {
        long uid = r.uid();
        Card card = null;
        for (Card c : Store.CARDS) if (c.uid == uid && c.type == 2 && c.cmId == r.l("cmId")) card = c;
        if (card == null) throw new Fail("No such month card");
        String trade = r.s("tradeNo");
        if ((r.i("style") == 1 || r.i("style") == 2) && r.d("cost") > 0) {
            Orders.pending(trade, uid, "renew", new ArrayList<>());
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Math.max(Store.parse(card.dueTime), System.currentTimeMillis()));
        c.add(Calendar.MONTH, Math.max(1, r.i("cycle")));
        card.dueTime = Store.format(c.getTimeInMillis());
        card.state = 1;
        CardRecord cr = new CardRecord();
        cr.cmId = card.cmId;
        cr.cycle = Math.max(1, r.i("cycle"));
        cr.cost = r.d("cost");
        cr.style = r.i("style");
        cr.crtTime = Store.format(System.currentTimeMillis());
        Store.CARD_RECORDS.add(cr);
        Orders.paid(trade, uid, "renew", new ArrayList<>());
        return null;
    }

    /** The customer's paid records not yet in an invoice (of one lot when paId > 0), newest first. */
    static List<Record> invoiceable(long uid, long paId) {
        List<Record> list = new ArrayList<>();
        for (Record rec : Store.RECORDS.values()) {
            if (rec.uid == uid && rec.paid && rec.invoiceId == 0 && price(rec) > 0 && (paId <= 0 || rec.paId == paId)) list.add(0, rec);
        }
        return list;
    }

    static double price(Record rec) {
        return Store.round(rec.payCost - rec.refundCost);
    }

    static List<JSONObject> invoiceLines(List<Record> recs) {
        List<JSONObject> list = new ArrayList<>();
        for (Record rec : recs) {
            JSONObject o = new JSONObject(true);
            o.put("tranId", rec.id);
            o.put("price", price(rec));
            o.put("endTime", rec.endTime);
            o.put("type", rec.type == 2 ? 2 : 1);
            list.add(o);
        }
        return list;
    }

    static Object invoiceNums(Req r) {
        Map<Long, JSONObject> byLot = new LinkedHashMap<>();
        for (Record rec : invoiceable(r.uid(), 0)) {
            JSONObject o = byLot.get(rec.paId);
            if (o == null) {
                o = new JSONObject(true);
                o.put("paId", rec.paId);
                o.put("paName", rec.paName);
                o.put("logoPath", rec.logoPath);
                o.put("price", 0.0);
                o.put("svTimes", 0);
                o.put("tranIdList", "");
                byLot.put(rec.paId, o);
            }
            o.put("price", Store.round(o.getDoubleValue("price") + price(rec)));
            o.put("svTimes", o.getIntValue("svTimes") + 1);
            o.put("tranIdList", o.getString("tranIdList").isEmpty() ? String.valueOf(rec.id) : o.getString("tranIdList") + "," + rec.id);
        }
        return Backend.page(new ArrayList<>(byLot.values()), r, false);
    }

    /** Puts the listed records of one lot in a new invoice: on-site (type 0) or by mail (type 1). */
    static Object applyInvoice(Req r) {
        long uid = r.uid(), paId = r.l("paId");
        List<Record> open = invoiceable(uid, paId);
        Invoice inv = new Invoice();
        for (String id : String.valueOf(r.s("tranIdList")).split(",")) {
            if (id.trim().isEmpty()) continue;
            Record rec = Store.RECORDS.get(Long.parseLong(id.trim()));
            if (rec == null || !open.contains(rec)) throw new Fail("Trip " + id.trim() + " can't be invoiced");
            inv.tranIds.add(rec.id);
            inv.price = Store.round(inv.price + price(rec));
        }
        if (inv.tranIds.isEmpty()) throw new Fail("Please choose the trips to invoice");
        Lot lot = Store.LOTS.get(paId);
        inv.id = Store.INVOICES.size() + 1;
        inv.uid = uid;
        inv.paId = paId;
        inv.paName = lot.name;
        inv.logoPath = lot.logoPath;
        inv.time = Store.format(System.currentTimeMillis());
        inv.name = r.text("name");
        inv.phone = r.s("phone");
        inv.address = r.text("address");
        inv.type = inv.address == null || inv.address.isEmpty() ? 0 : 1;
        Store.INVOICES.add(inv);
        for (long id : inv.tranIds) Store.RECORDS.get(id).invoiceId = inv.id;
        return null;
    }

    static Object invoices(Req r) {
        long uid = r.uid();
        List<Invoice> list = new ArrayList<>();
        for (Invoice inv : Store.INVOICES) if (inv.uid == uid) list.add(0, inv);
        return Backend.page(list, r, false);
    }

    static Object invoiceRecords(Req r) {
        long uid = r.uid();
        List<Record> recs = new ArrayList<>();
        for (Invoice inv : Store.INVOICES) {
            if (inv.uid == uid && inv.id == r.l("invoiceId")) for (long id : inv.tranIds) recs.add(Store.RECORDS.get(id));
        }
        return Backend.page(invoiceLines(recs), r, false);
    }
}
