/*
 * Holds one charging strategy: allowed time bounds, time unit, drift, periods when reservations
 * are not allowed, cards, a free period and price periods. It also has three pairs of int
 * constants for strategy type, charging target and unit. The fields are public, so the getters and
 * setters are optional. Each list setter stores the given reference, so later changes to that list
 * show through the getters.
 */
package net.dortero.tsp.pojo;

import java.util.List;

public class ChargingStrategyPojo {
    /**
     * The class never reads these constants. Callers compare them against fields such as type and
     * unit.
     */
    public static final int PARKING_TYPE = 1;
    public static final int RESERVE_TYPE = 2;
    public static final int CHARGING_TYPE_PARKING = 1;
    public static final int CHARGING_TYPE_PARKING_SEAT = 2;
    public static final int CHARGING_UNIT_MIN = 1;
    public static final int CHARGING_UNIT_HOUR = 2;
    /**
     * These are long values, while unit is a separate int field. The class does not check that
     * minTime is at most maxTime.
     */
    public long minTime;
    public long maxTime;
    public int unit;
    /**
     * Drift is kept as a string and is not converted here.
     */
    public String drift;
    public List<CannotReservePojo> cannotReserves;
    public List<CardsPojo> cards;
    /**
     * freePeriod is a plain int, with no unit attached in this class.
     */
    public int freePeriod;
    public List<PeriodsPojo> periodsPojos;
    public int type;

    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public String getDrift() {
        return drift;
    }

    public void setDrift(String drift) {
        this.drift = drift;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<CannotReservePojo> getCannotReserves() {
        return cannotReserves;
    }

    public void setCannotReserves(List<CannotReservePojo> cannotReserves) {
        this.cannotReserves = cannotReserves;
    }

    public List<CardsPojo> getCards() {
        return cards;
    }

    public void setCards(List<CardsPojo> cards) {
        this.cards = cards;
    }

    public int getFreePeriod() {
        return freePeriod;
    }

    public List<PeriodsPojo> getPeriodsPojos() {
        return periodsPojos;
    }

    public void setFreePeriod(int freePeriod) {
        this.freePeriod = freePeriod;
    }

    public void setPeriodsPojos(List<PeriodsPojo> periodsPojos) {
        this.periodsPojos = periodsPojos;
    }
}
