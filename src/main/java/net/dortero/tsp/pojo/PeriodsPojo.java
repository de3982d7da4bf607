/*
 * Carries one time band of a lot's tariff: start and end times as strings, a price, a price cap
 * and a unit, plus the int codes for how time is counted.
 */
package net.dortero.tsp.pojo;

/**
 * 停车场时段价格model
 */
public class PeriodsPojo extends BasePojo {

	// 计价类型 1： 分钟 2：1/4小时 3：1小时 4：半小时
	public static final int CHARGING_TYPE_MIN = 1;
	/**
	 * The codes are not in order of length: 4 (half hour) falls between 2 (quarter) and 3 (hour),
	 * so test codes for equality, never by size.
	 */
	public static final int CHARGING_TYPE_QUARTER = 2;
	public static final int CHARGING_TYPE_HOUR = 3;
	public static final int CHARGING_TYPE_HALF_HOUR = 4;

	public String beginTime;
	public String endTime;
	public double price;
	public double priceCap;
	public int unit;
	
	public double getPriceCap() {
		return priceCap;
	}
	public void setPriceCap(double priceCap) {
		this.priceCap = priceCap;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public double getPrice() {
		return price;
	}
	public int getUnit() {
		return unit;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public void setUnit(int unit) {
		this.unit = unit;
	}

}
