/*
 * Holds one parking lot's listing: its location, opening hours, lot counts, lowest price, card and
 * seat type lists, and its layers. Most fields are tied to table columns through @Column, with ID
 * as the primary key.
 */
package net.dortero.tsp.pojo;

import java.util.List;

import net.duohuo.dhroid.db.ann.Column;

/**
 * 车位Bean
 * 
 */
public class ParkingSeatPojo extends BasePojo {
	
	/**
	 * The id is a boxed Long, so it stays null until a value is set or loaded, and getId hands
	 * back that null as is.
	 */
	@Column(name = "ID", pk = true)
	public Long id; // id

	@Column(name = "LOGOPATH")
	public String logoPath;

	@Column(name = "SYMBOL")
	public String symbol;		//停车场号
	
	/**
	 * The NAME column is stored in paName, but the accessors are getName and setName, so code that
	 * reads by property name sees "name" while direct field access uses paName.
	 */
	@Column(name = "NAME")
	public String paName;	//停车场名称
	
	/**
	 * Longitude and latitude default to 0.0 when never set, so an unset location cannot be told
	 * apart from a real point at 0,0.
	 */
	@Column(name = "LONGITUDE")
	public double longitude;  		//经度
	
	@Column(name = "LATITUDE")
	public double latitude; 		//纬度
	
	@Column(name = "OPENINGBEGIN")
	public String openingBegin; 	//停车场开业时间
	
	@Column(name = "OPENINGEND")
	public String openingEnd; 	//停车场打样时间
	
	/**
	 * The setters store any int as given, negative included, and never compare surplusLotNum with
	 * totalLotNum.
	 */
	@Column(name = "TOTALLOTNUM")
	public int totalLotNum;   	//停车场总车位数
	
	/**
	 * The getter and setter pass this array by reference, so a caller that changes the returned
	 * array changes this object too.
	 */
	@Column(name = "CARDTYPE")
	public String[] cardType;		
	
	@Column(name = "SEATTYPE")
	public String[] seatType;	
	
	@Column(name = "SURPLUSLOTNUM")
	public int surplusLotNum;		//剩余车位数
	
	@Column(name = "MINPRICE")
	public double minPrice; 		//最低价格
	
	@Column(name = "TYPE")
	public String type; //停车场类型
	private List<ParkingLayersPojo> parkingLayerses;


	public Long getId() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}


	public String getName() {
		return paName;
	}


	public double getLongitude() {
		return longitude;
	}


	public double getLatitude() {
		return latitude;
	}


	public String getOpeningBegin() {
		return openingBegin;
	}


	public String getOpeningEnd() {
		return openingEnd;
	}


	public int getTotalLotNum() {
		return totalLotNum;
	}


	public int getSurplusLotNum() {
		return surplusLotNum;
	}


	public double getMinPrice() {
		return minPrice;
	}

	public List<ParkingLayersPojo> getParkingLayerses() {
		return parkingLayerses;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}


	public void setName(String paName) {
		this.paName = paName;
	}


	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	public void setOpeningBegin(String openingBegin) {
		this.openingBegin = openingBegin;
	}


	public void setOpeningEnd(String openingEnd) {
		this.openingEnd = openingEnd;
	}


	public void setTotalLotNum(int totalLotNum) {
		this.totalLotNum = totalLotNum;
	}


	public void setSurplusLotNum(int surplusLotNum) {
		this.surplusLotNum = surplusLotNum;
	}


	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public void setParkingLayerses(
			List<ParkingLayersPojo> parkingLayerses) {
		this.parkingLayerses = parkingLayerses;
	}

	public String[] getCardType() {
		return cardType;
	}

	public void setCardType(String[] cardType) {
		this.cardType = cardType;
	}

}
