/*
 * Wraps each backend endpoint the app calls in a static method that builds a NoHttp string POST
 * request, adds the caller's arguments as named form parameters, and hands it to
 * HttpUtil.sendRequest. Each call also passes the stored context, the caller's OnResponseListener
 * and an integer tag. The context is shared static state set through setContext, and every request
 * method reads it, so setContext has to run before any of them. Most methods fix their own tag,
 * while overloads that take a what argument let the caller choose one. Some parameters are added
 * only when present, and the plate and invoice calls send numeric values as strings.
 */
package net.dortero.tsp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

/**
 * 发送请求的工具类
 */
public class ApiUtil {
    /**
     * Shared by every request method; only setContext writes it, and only while it is still null.
     */
    private static Context mContext;

    /**
     * Only the first non-null context sticks: once set, later calls with another context leave it
     * unchanged. A null argument while the field is empty keeps it null, so a later call can still
     * set it.
     */
    public static void setContext(Context context) {
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * Adds the two int arguments as numeric parameters alongside sendTarget and tags the request
     * 10000000.
     */
    public static void sendSC(OnResponseListener<String> listener, String sendTarget, int sendMode, int purpose) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/customer/sendSC", RequestMethod.POST);
        request.add("sendTarget", sendTarget);
        request.add("sendMode", sendMode);
        request.add("purpose", purpose);
        HttpUtil.sendRequest(mContext, request, listener, 10000000);
    }

    /**
     * Shares the sendTarget, purpose and sendMode fields with sendSC and adds sc, ukey and did;
     * tagged 10000001.
     */
    public static void token(OnResponseListener<String> listener, String sendTarget, String sc, int purpose, String ukey, int sendMode, String did) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/customer/token", RequestMethod.POST);
        request.add("sendTarget", sendTarget);
        request.add("sc", sc);
        request.add("purpose", purpose);
        request.add("ukey", ukey);
        request.add("sendMode", sendMode);
        request.add("did", did);
        HttpUtil.sendRequest(mContext, request, listener, 10000001);
    }

    /**
     * Sends token and did only; tagged 10000016.
     */
    public static void loginOut(OnResponseListener<String> listener, String token, String did) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/customer/loginOut", RequestMethod.POST);
        request.add("token", token);
        request.add("did", did);
        HttpUtil.sendRequest(mContext, request, listener, 10000016);
    }

    /**
     * Only the token is posted; tagged 10000002.
     */
    public static void checkToken(OnResponseListener<String> listener, String token) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/customer/checkToken", RequestMethod.POST);
        request.add("token", token);
        HttpUtil.sendRequest(mContext, request, listener, 10000002);
    }

    /**
     * Builds the same qRecord request as the six-argument overload below but always uses tag
     * 10000003; neither overload calls the other, so a field change has to be made in both.
     */
    public static void queryRecord(OnResponseListener<String> listener, String token, int type, int qty, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/qRecord", RequestMethod.POST);
        request.add("token", token);
        request.add("type", type);
        request.add("qty", qty);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000003);
    }

    /**
     * The caller supplies the tag, so separate qRecord queries can carry different tags through
     * the same listener.
     */
    public static void queryRecord(OnResponseListener<String> listener, String token, int type, int qty, int last, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/qRecord", RequestMethod.POST);
        request.add("token", token);
        request.add("type", type);
        request.add("qty", qty);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    /**
     * total_fee is an int and is added unchanged; tagged 110000.
     */
    public static void requestWechatPay(OnResponseListener<String> listener, String token, int total_fee, String out_trade_no) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/weixinPayUnifiedorder", RequestMethod.POST);
        request.add("token", token);
        request.add("total_fee", total_fee);
        request.add("out_trade_no", out_trade_no);
        HttpUtil.sendRequest(mContext, request, listener, 110000);
    }

    /**
     * Sends no token; tagged 10000007. requestContentPoster posts to the same qContents endpoint
     * with a different tag.
     */
    public static void requestContent(OnResponseListener<String> listener, int type, int qty, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/content/qContents", RequestMethod.POST);
        request.add("type", type);
        request.add("qty", qty);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000007);
    }

    /**
     * Fills in tag 10000006 and delegates to the eight-argument overload, so the paId rule below
     * applies here too.
     */
    public static void queryCards(OnResponseListener<String> listener, String token, Long paId, int type, int state, int qty, int last) {
        queryCards(listener, token, paId, type, state, qty, last, 10000006);
    }

    public static void queryCards(OnResponseListener<String> listener, String token, Long paId, int type, int state, int qty, int last, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/card/qCards", RequestMethod.POST);
        request.add("token", token);
        // paId is optional: when it is null or 0 the parameter is left out entirely, e.g. paId =
        // 0L sends only token, type, state, qty and last, while paId = 42L adds paId=42.
        if (paId != null && paId.longValue() != 0L) {
            request.add("paId", paId.longValue());
        }
        request.add("type", type);
        request.add("state", state);
        request.add("qty", qty);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    public static void cmtTakeCarTran(OnResponseListener<String> listener, String token, String tranId, String code) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/cmtTakeCarTran", RequestMethod.POST);
        request.add("token", token);
        request.add("code", code);
        // The tag follows tranId: a non-null tranId is added and the request is tagged 10000005,
        // while a null tranId sends only token and code under tag 10000004, so the tag shows which
        // form was sent.
        if (tranId != null) {
            request.add("tranId", tranId);
            HttpUtil.sendRequest(mContext, request, listener, 10000005);
        } else {
            HttpUtil.sendRequest(mContext, request, listener, 10000004);
        }
    }

    /**
     * Sends token and tranId; tagged 11112.
     */
    public static void cmtCancelReserveTran(OnResponseListener<String> listener, String token, String tranId) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/cmtCancelReserveTran", RequestMethod.POST);
        request.add("token", token);
        request.add("tranId", tranId);
        HttpUtil.sendRequest(mContext, request, listener, 11112);
    }

    /**
     * tranId is unboxed with longValue(), so a null tranId throws NullPointerException before any
     * request is built; ccId is optional and dropped when null or 0. The trade number goes under
     * key tradeNo, and tag 10000008 is also used by cmtTakingCarTranNew.
     */
    public static void cmtPaymentTran(OnResponseListener<String> listener, String token, Long tranId, double payCost, double totalCost, String payTime, int payStyle, String trade_no, Long ccId) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/cmtPayTran", RequestMethod.POST);
        request.add("token", token);
        request.add("tranId", tranId.longValue());
        request.add("payCost", payCost);
        request.add("totalCost", totalCost);
        request.add("payTime", payTime);
        request.add("payStyle", payStyle);
        request.add("tradeNo", trade_no);
        if (ccId != null && ccId.longValue() != 0L) {
            request.add("ccId", ccId.longValue());
        }
        HttpUtil.sendRequest(mContext, request, listener, 10000008);
    }

    public static void cmtCustomerPhoto(OnResponseListener<String> listener, String token, String fileName, Bitmap photo) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/customer/cmtUserPhoto", RequestMethod.POST);
        request.add("token", token);
        request.add("fileName", fileName);
        // The bitmap is turned into a string by ImageUtil.bitmap2Base64 on the calling thread
        // before sending, so the image travels as an ordinary string field; tagged 10000009.
        request.add("photo", ImageUtil.bitmap2Base64(photo));
        HttpUtil.sendRequest(mContext, request, listener, 10000009);
    }

    /**
     * The nickname argument is sent under key nickName; tagged 10000010.
     */
    public static void cmtNickname(OnResponseListener<String> listener, String token, String nickname) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/customer/cmtNickName", RequestMethod.POST);
        request.add("token", token);
        request.add("nickName", nickname);
        HttpUtil.sendRequest(mContext, request, listener, 10000010);
    }

    /**
     * cardMerchantId is sent as cmId and paySerial as tradeNo; tag 10000011 is shared with
     * cmtRenewCardTranNew, which posts the same fields to an order endpoint.
     */
    public static void cmtRenewCard(OnResponseListener<String> listener, String token, long cardMerchantId, int cycle, double cost, int style, String paySerial) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/card/cmtRenewCard", RequestMethod.POST);
        request.add("token", token);
        request.add("cmId", cardMerchantId);
        request.add("cycle", cycle);
        request.add("cost", cost);
        request.add("style", style);
        request.add("tradeNo", paySerial);
        HttpUtil.sendRequest(mContext, request, listener, 10000011);
    }

    /**
     * Needs no token; merchantCardId is sent as cmId and the request is tagged 10000012.
     */
    public static void qCardRecords(OnResponseListener<String> listener, long merchantCardId, int qty, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/card/qCardRecords", RequestMethod.POST);
        request.add("cmId", merchantCardId);
        request.add("qty", qty);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000012);
    }

    /**
     * mId is posted under key id; tagged 11109.
     */
    public static void requestChargingStrategy(OnResponseListener<String> listener, long mId, int type) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/park/fChargingStrategy", RequestMethod.POST);
        request.add("id", mId);
        request.add("type", type);
        HttpUtil.sendRequest(mContext, request, listener, 11109);
    }

    /**
     * Posts tranId and token; tagged 10000013.
     */
    public static void fRecord(OnResponseListener<String> listener, String token, long tranId) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/fRecord", RequestMethod.POST);
        request.add("tranId", tranId);
        request.add("token", token);
        HttpUtil.sendRequest(mContext, request, listener, 10000013);
    }

    /**
     * The caller chooses the tag, so a version check from different places can be told apart.
     */
    public static void fetchVersion(OnResponseListener<String> listener, String curCode, int type, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/version/fVersion", RequestMethod.POST);
        request.add("curCode", curCode);
        request.add("type", type);
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    /**
     * Hits the same qContents endpoint as requestContent but sends only type, without qty or last;
     * tag 11110 separates its responses from requestContent's 10000007.
     */
    public static void requestContentPoster(OnResponseListener<String> listener, int type) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/content/qContents", RequestMethod.POST);
        request.add("type", type);
        HttpUtil.sendRequest(mContext, request, listener, 11110);
    }

    /**
     * Sends no token, only key and city; tagged 11111.
     */
    public static void requestKeyWords(OnResponseListener<String> listener, String key, String city) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/park/qKeyWords", RequestMethod.POST);
        request.add("key", key);
        request.add("city", city);
        HttpUtil.sendRequest(mContext, request, listener, 11111);
    }

    /**
     * type is fixed to 1 here, unlike fetchVersion where the caller passes it; tagged 10000022.
     */
    public static void uploadVersion(OnResponseListener<String> listener, String curCode) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/version/uploadVersion", RequestMethod.POST);
        request.add("curCode", curCode);
        request.add("type", 1);
        HttpUtil.sendRequest(mContext, request, listener, 10000022);
    }

    /**
     * Posts token and code to the order endpoint; tagged 10000025.
     */
    public static void recordByCode(OnResponseListener<String> listener, String token, String code) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/qRecordByCodeNew", RequestMethod.POST);
        request.add("token", token);
        request.add("code", code);
        HttpUtil.sendRequest(mContext, request, listener, 10000025);
    }

    /**
     * Posts to a different host from every other method, and the response is still read as a
     * string; the caller supplies the tag.
     */
    public static void download(OnResponseListener<String> listener, String filePath, int what) {
        Request<String> request = NoHttp.createStringRequest("https://files.service.example//version/downFile", RequestMethod.POST);
        request.add("filePath", filePath);
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    /**
     * psRecordId is sent under key psId with the caller's tag.
     */
    public static void recordById(OnResponseListener<String> listener, String token, long psRecordId, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/record/reserveById", RequestMethod.POST);
        request.add("token", token);
        request.add("psId", psRecordId);
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    /**
     * Same fields and preconditions as cmtPaymentTran (tranId must be non-null, ccId dropped when
     * null or 0, tag 10000008), but it posts to the order endpoint and sends the trade number
     * under key trade_no instead of tradeNo.
     */
    public static void cmtTakingCarTranNew(OnResponseListener<String> listener, String token, Long tranId, double payCost, double totalCost, String payTime, int payStyle, String trade_no, Long ccId) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/cmtTakingCarTranNew", RequestMethod.POST);
        request.add("token", token);
        request.add("tranId", tranId.longValue());
        request.add("payCost", payCost);
        request.add("totalCost", totalCost);
        request.add("payTime", payTime);
        request.add("payStyle", payStyle);
        request.add("trade_no", trade_no);
        if (ccId != null && ccId.longValue() != 0L) {
            request.add("ccId", ccId.longValue());
        }
        HttpUtil.sendRequest(mContext, request, listener, 10000008);
    }

    /**
     * Field for field the same as cmtRenewCard, including tag 10000011, but aimed at the order
     * endpoint.
     */
    public static void cmtRenewCardTranNew(OnResponseListener<String> listener, String token, long cardMerchantId, int cycle, double cost, int style, String paySerial) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/cmtRenewCardTranNew", RequestMethod.POST);
        request.add("token", token);
        request.add("cmId", cardMerchantId);
        request.add("cycle", cycle);
        request.add("cost", cost);
        request.add("style", style);
        request.add("tradeNo", paySerial);
        HttpUtil.sendRequest(mContext, request, listener, 10000011);
    }

    /**
     * Looks up a record by trade number under key tradeNo with a caller-chosen tag.
     */
    public static void qRecordStateByTradeNo(OnResponseListener<String> listener, String token, String trade_no, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/qRecordStateByTradeNo", RequestMethod.POST);
        request.add("token", token);
        request.add("tradeNo", trade_no);
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    public static void qPlateNumbers(OnResponseListener<String> listener, String token, int type) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/plate/qPlateNumbers", RequestMethod.POST);
        request.add("token", token);
        // The plate endpoints receive type as a string, e.g. 2 becomes "2", whereas most other
        // methods add ints directly; tagged 10000027.
        request.add("type", String.valueOf(type));
        HttpUtil.sendRequest(mContext, request, listener, 10000027);
    }

    public static void cmtPlateNumber(OnResponseListener<String> listener, String token, int value, int type) {
        // Converts the int with String.valueOf, e.g. 123 becomes "123", then delegates with tag
        // 10000028, so the value still passes through StringUtil.transformCode.
        cmtPlateNumber(listener, token, String.valueOf(value), type, 10000028);
    }

    public static void cmtPlateNumber(OnResponseListener<String> listener, String token, String value, int type, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/plate/cmtPlateNumber", RequestMethod.POST);
        request.add("token", token);
        // value is passed through StringUtil.transformCode before being added; fPlateCharging and
        // fPlateChargingNew do the same with pNum.
        request.add("value", StringUtil.transformCode(value));
        request.add("type", String.valueOf(type));
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    /**
     * type is fixed to "1" and the tag to 10000030; the four-argument overload builds the same
     * request with caller-supplied type and tag.
     */
    public static void fQuickPlateNumber(OnResponseListener<String> listener, String token) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/plate/fQuickPlateNumber", RequestMethod.POST);
        request.add("token", token);
        request.add("type", String.valueOf(1));
        HttpUtil.sendRequest(mContext, request, listener, 10000030);
    }

    public static void fQuickPlateNumber(OnResponseListener<String> listener, String token, int type, int what) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/plate/fQuickPlateNumber", RequestMethod.POST);
        request.add("token", token);
        request.add("type", String.valueOf(type));
        HttpUtil.sendRequest(mContext, request, listener, what);
    }

    /**
     * pNum goes through StringUtil.transformCode; tagged 10000031.
     */
    public static void fPlateCharging(OnResponseListener<String> listener, String token, String pNum) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/fPlateCharging", RequestMethod.POST);
        request.add("token", token);
        request.add("pNum", StringUtil.transformCode(pNum));
        HttpUtil.sendRequest(mContext, request, listener, 10000031);
    }

    /**
     * Page size is fixed at 10 and the caller supplies only last; the three invoice queries after
     * it keep the same fixed qty. Tagged 10000032.
     */
    public static void cmtQInvoiceNums(OnResponseListener<String> listener, String token, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/invoice/qInvoiceNums", RequestMethod.POST);
        request.add("token", token);
        request.add("qty", 10);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000032);
    }

    /**
     * Same paging as cmtQInvoiceNums against the invoice record endpoint; tagged 10000033.
     */
    public static void cmtQInvoiceHistory(OnResponseListener<String> listener, String token, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/invoice/qInvoiceRecord", RequestMethod.POST);
        request.add("token", token);
        request.add("qty", 10);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000033);
    }

    /**
     * inId is sent as a string under key invoiceId; tagged 10000034.
     */
    public static void cmtQInvoiceHistoryDetail(OnResponseListener<String> listener, String token, long inId, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/invoice/qParkingInvoiceRecord", RequestMethod.POST);
        request.add("token", token);
        request.add("invoiceId", String.valueOf(inId));
        request.add("qty", 10);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000034);
    }

    /**
     * Unlike queryCards, paId is always sent here, as a string, even when it is 0; tagged
     * 10000035.
     */
    public static void qParkingInvoiceNums(OnResponseListener<String> listener, String token, long paId, int last) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/invoice/qParkingInvoiceNums", RequestMethod.POST);
        request.add("token", token);
        request.add("paId", String.valueOf(paId));
        request.add("qty", 10);
        request.add("last", last);
        HttpUtil.sendRequest(mContext, request, listener, 10000035);
    }

    /**
     * The tranId string is posted unchanged under key tranIdList, and paId is stringified; tagged
     * 10000036.
     */
    public static void fApplyInvoice(OnResponseListener<String> listener, String token, long paId, String tranId, String name, String phone, String address) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/invoice/fApplyInvoice", RequestMethod.POST);
        request.add("token", token);
        request.add("paId", String.valueOf(paId));
        request.add("tranIdList", tranId);
        request.add("name", name);
        request.add("phone", phone);
        request.add("address", address);
        HttpUtil.sendRequest(mContext, request, listener, 10000036);
    }

    /**
     * Sends empty strings for name, phone and address and reuses tag 10000036 through the full
     * overload.
     */
    public static void fApplyInvoice(OnResponseListener<String> listener, String token, long paId, String tran) {
        fApplyInvoice(listener, token, paId, tran, "", "", "");
    }

    /**
     * Same request shape as fPlateCharging but on the New endpoint with tag 10000037, so the two
     * responses can be told apart.
     */
    public static void fPlateChargingNew(OnResponseListener<String> listener, String token, String pNum) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/fPlateChargingNew", RequestMethod.POST);
        request.add("token", token);
        request.add("pNum", StringUtil.transformCode(pNum));
        HttpUtil.sendRequest(mContext, request, listener, 10000037);
    }

    /**
     * tranInfo is sent under key transInfo; tagged 10000038.
     */
    public static void fPlaceOrder(OnResponseListener<String> listener, String token, String tranInfo) {
        Request<String> request = NoHttp.createStringRequest("https://api.service.example/api/app/order/fPlaceOrder", RequestMethod.POST);
        request.add("token", token);
        request.add("transInfo", tranInfo);
        HttpUtil.sendRequest(mContext, request, listener, 10000038);
    }
}
