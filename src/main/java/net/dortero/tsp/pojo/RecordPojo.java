/*
 * Describes one row of the tf_transaction_record table: a reservation or retrieval of a parking
 * space with its codes, cost, refund and payment data. Columns come from @Column fields. The int
 * constants and a few display-only fields are marked @NoColumn to keep them out of the mapping.
 * Code groups share numbers, so each number must be read against the field it is stored in.
 */
package net.dortero.tsp.pojo;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

/**
 * The constants are public so that callers can compare state, type and payment values against them
 * without creating a record.
 */
@SuppressWarnings("WeakerAccess")
@Entity(table = "tf_transaction_record")
public class RecordPojo extends BasePojo {

	/**
	 * The pay codes 1 and 2 are the same values the payStyle field comment lists for Alipay and
	 * WeChat.
	 */
	@NoColumn
	public static final int PAY_TYPE_ZHIFUBAO = 1;//支付宝

	@NoColumn
	public static final int PAY_TYPE_WEIXIN = 2;// 微信

	@NoColumn
	public static final int PAY_TYPE_CARD = 3;// 储蓄卡

	@NoColumn
	public static final int PAY_TYPE_COUPON = 4;// 优惠券
	
	/**
	 * The RECORD_STATE codes run from 1 to 5 and overlap the other groups: 3 is
	 * RECORD_STATE_PAYING, PAY_TYPE_CARD and RECORD_TYPE_RESERVE_PAYING all at once.
	 */
	@NoColumn
	public static final int RECORD_STATE_RESERVING = 1;// 预定中

	@NoColumn
	public static final int RECORD_STATE_RESERVED = 2;// 预定成功

	@NoColumn
	public static final int RECORD_STATE_PAYING = 3;// 支付中

	@NoColumn
	public static final int RECORD_STATE_PAYED = 4;// 支付成功

	@NoColumn
	public static final int RECORD_STATE_FALSE = 5;// 支付失败

	/**
	 * RECORD_TYPE_ALL is 0, which is also the default of an unset int field, so a freshly built
	 * record reads as type "all" until type is set.
	 */
	@NoColumn
	public static final int RECORD_TYPE_ALL = 0;// 全部

	@NoColumn
	public static final int RECORD_TYPE_RESERVE_PAYING = 3;// 预定&取回或续停

	@NoColumn
	public static final int RECORD_TYPE_RESERVE = 1;// 预定

	@NoColumn
	public static final int RECORD_TYPE_RETRIEVAL = 2;// 取回

	/**
	 * The PLATE_BIND values match the 1 and 0 that the isBind field comment gives for bound and
	 * unbound.
	 */
	@NoColumn
    public static final int PLATE_BIND_YES = 1;

	@NoColumn
    public static final int PLATE_BIND_NO = 0;

	@NoColumn
	public static final int REFUND_STATE_FALSE = 1;// 退款失败

	@NoColumn
	public static final int REFUND_STATE_SUCCESS = 2;// 退款成功

	/**
	 * P_TYPE_DISUO equals the 1 that the pType field comment gives for a ground lock.
	 */
	@NoColumn
	public static final int P_TYPE_DISUO = 1;// 地锁
	/* 停车场类型 */
	@NoColumn
	public static final int pa_type_seat = 1; // 停车位
	@NoColumn
	public static final int pa_type_shipin = 2; // 视频停车场
	@NoColumn
	public static final int pa_type_ci = 3; // 次停车场
	@NoColumn
	public static final int pa_type_person = 4; // 人工停车场
	@NoColumn
    public static final int pa_type_geo_shipin = 5;//地磁视频停车场

	/**
	 * This id comes from TR_ID and is not the primary key. The key is pkId, mapped to ID with
	 * pk=true, so getId and getPKId return different columns.
	 */
	@Column(name = "TR_ID")
	public Long id;

	@Column(name = "CODE")
	public String code; //预定或取回码
	
	@Column(name = "SYMBOL")
	public String symbol;		//停车场
	
	@Column(name = "PA_NAME")
	public String paName; // 停车场
	
	@Column(name = "PS_NAME")
	public String psName;		//预定车位

	@Column(name = "PS_TYPE_NAME")
	public String psTypeName;		//车位类型
	
	/**
	 * psType uses 0 for charged and 1 for free, the reverse of a plain true or false reading of
	 * the number.
	 */
	@Column(name = "PS_TYPE")
	public int psType;		//车位类型  0：收费  1：非收费
	
    @Column(name = "STATE")
	public int state; //状态

	@Column(name = "TYPE")
	public int type;//停车类型

	@Column(name = "TOTAL_COST")
	public double totalCost; //总费用
	
	@Column(name = "REFUND_STATE")
	public int refundState;  //退款状态

	/**
	 * Money values such as totalCost, refundCost, payCost, settlementCost, cardAmount and
	 * price_drift are plain doubles, with no rounding applied here.
	 */
	@Column(name="REFUND_COST")
	public double refundCost;	//剩余退款金额
	
	@Column(name = "TR_NUMBER")
	public String trade_no; //交易流水号
	
	@Column(name = "BEGIN_TIME")
	public String beginTime; // 开始时间
	
	@Column(name = "RESERVE_TIME")
	public String reserveTime; //预定时长
	
	@Column(name = "LOGO_PATH")
	public String logoPath;
	
	@Column(name="CARD_AMOUNT")
	public double cardAmount;  //卡中金额

	@Column(name="P_NUM")
	public String pNum;	//车牌号
	@Column(name = "P_TYPE")
	public int pType;  //1,地锁，2摄像头

	@Column(name = "PRICE_DRIFT")
    public double price_drift;

	public int pFreeTime;

	public int isBind;//车牌号是否绑定状态 1：绑定 0：未绑定

	private long ccid;

	private String cardName;//储蓄卡名称

	private double cardCost; //储蓄卡费用

	@NoColumn
	private double longitude;

	@NoColumn
	private double latitude;

	@NoColumn
	private String parkingCloseTime; //关闭时间

	@NoColumn
	private String parkingOpenTime; //打开时间

	public double getPrice_drift() {
		return price_drift;
	}

	public void setPrice_drift(double price_drift) {
		this.price_drift = price_drift;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(double totalCost) {
		this.totalCost = totalCost;
	}

	public double getRefundCost() {
		return refundCost;
	}

	public void setRefundCost(double refundCost) {
		this.refundCost = refundCost;
	}

	public int getRefundState() {
		return refundState;
	}

	public void setRefundState(int refundState) {
		this.refundState = refundState;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}

	public void setParkingOpenTime(String parkingOpenTime) {
		this.parkingOpenTime = parkingOpenTime;
	}

	public void setParkingCloseTime(String parkingCloseTime) {
		this.parkingCloseTime = parkingCloseTime;
	}

	public String getParkingOpenTime() {
		return parkingOpenTime;
	}
	public String getParkingCloseTime() {
		return parkingCloseTime;
	}

	public String getPlName() {
		return plName;
	}

	public void setPlName(String plName) {
		this.plName = plName;
	}

	@Column(name = "PL_NAME")
	public String plName;
	
	public void setPayStyle(int payStyle) {
		this.payStyle = payStyle;
	}
	public void setTrade_no(String trade_no) {
		this.trade_no = trade_no;
	}
	
	public int getPayStyle() {
		return payStyle;
	}
	public String getTrade_no() {
		return trade_no;
	}
	/**
	 * pkId is a Long, and returning it as a long unboxes it, so calling this before pkId is set
	 * throws NullPointerException. setPKId boxes its argument back into pkId.
	 */
	public long getPKId() {
		return pkId;
	}
	public void setPKId(long pKId) {
		pkId = pKId;
	}

	/**
	 * Field order does not matter to the mapping: columns such as ID, PAY_STYLE, END_TIME,
	 * PAY_COST, PAY_TIME, PSID, SETTLEMENT_COST, PAID and PA_TYPE are declared among the methods
	 * but are annotated just like the fields at the top.
	 */
	@Column(name="ID",pk=true)
	public Long pkId;
	
	@Column(name = "PAY_STYLE")
	public int payStyle;  //支付类型 1 支付宝  2 微信
	
	/**
	 * Only a getter exists for id. The record's TR_ID value is filled by field access, not through
	 * a setter.
	 */
	public Long getId() {
		return id;
	}
	public String getPaName() {
		return paName;
	}
	public void setPaName(String paName) {
		this.paName = paName;
	}
	public long getPsId() {
		return psId;
	}
	public void setPsId(long psId) {
		this.psId = psId;
	}
	public String getPsTypeName() {
		return psTypeName;
	}
	public void setPsTypeName(String psTypeName) {
		this.psTypeName = psTypeName;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getReserveTime() {
		return reserveTime;
	}
	public void setReserveTime(String reserveTime) {
		this.reserveTime = reserveTime;
	}
	public double getPayCost() {
		return payCost;
	}
	public void setPayCost(double payCost) {
		this.payCost = payCost;
	}

	@Column(name="END_TIME")
	public String endTime; //结束时间
	
	@Column(name="PAY_COST")
	public double payCost;

	@Column(name="PAY_TIME")
	public String payTime;//支付时间
	
	@Column(name = "PSID")
	public long psId;//车位ID

	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getPsName() {
		return psName;
	}
	public void setPsName(String psName) {
		this.psName = psName;
	}
	public int getPsType() {
		return psType;
	}
	public void setPsType(int psType) {
		this.psType = psType;
	}
	public String getPayTime() {
		return payTime;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	@Column(name = "SETTLEMENT_COST")
	public double settlementCost;

	public double getSettlementCost() {
		return settlementCost;
	}

	public void setSettlementCost(double settlementCost) {
		this.settlementCost = settlementCost;
	}

	public int getIsBind() {
		return isBind;
	}

	public void setIsBind(int isBind) {
		this.isBind = isBind;
	}

	public long getCcid() {
		return ccid;
	}

	public void setCcid(long ccid) {
		this.ccid = ccid;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public double getCardCost() {
		return cardCost;
	}

	public void setCardCost(double cardCost) {
		this.cardCost = cardCost;
	}

	public long getPaId() {
		return paId;
	}

	public void setPaId(long paId) {
		this.paId = paId;
	}

	@Column(name = "PAID")
	public long paId;//停车场id

	public String getLogoPath() {
		return logoPath;
	}
	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}
	
	
	public double getCardAmount() {
		return cardAmount;
	}
	public void setCardAmount(double cardAmount) {
		this.cardAmount = cardAmount;
	}
	/**
	 * The lower-case p after get and set keeps these accessor names matching the fields pNum,
	 * pType and pFreeTime letter for letter.
	 */
	public String getpNum() {
		return pNum;
	}
	public void setpNum(String pNum) {
		this.pNum = pNum;
	}
	public int getpType() {
		return pType;
	}
	public void setpType(int pType) {
		this.pType = pType;
	}

	public int getpFreeTime() {
		return pFreeTime;
	}

	public void setpFreeTime(int pFreeTime) {
		this.pFreeTime = pFreeTime;
	}

	@Column(name="PA_TYPE")
	public int paType; //电磁，视频，次停车，全勤人

    public int getPaType() {
        return paType;
    }

    public void setPaType(int paType) {
        this.paType = paType;
    }
}
