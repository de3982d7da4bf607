/*
 * Turns JSON response strings into pojos with fastjson. Most responses are read through their
 * "datas" member: getData and getDatas convert it as one object or as an array of objects, and the
 * parking and charging readers also fill the nested lists themselves, since a plain conversion
 * does not set them. Status checks go from getJsonPojo to getRes to getCode or getDesc to
 * checkSuccess, and each layer swallows failures from the one below and returns a fallback.
 * parseMqttJson and parseMqttHint split an MQTT payload into its TYPE and HINT strings and turn a
 * hint into a RecordPojo.
 */
package net.dortero.tsp.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.dortero.tsp.pojo.CannotReservePojo;
import net.dortero.tsp.pojo.CardsPojo;
import net.dortero.tsp.pojo.ChargingStrategyPojo;
import net.dortero.tsp.pojo.ParkingDeclarePojo;
import net.dortero.tsp.pojo.ParkingLayersPojo;
import net.dortero.tsp.pojo.ParkingMap;
import net.dortero.tsp.pojo.ParkingPosition;
import net.dortero.tsp.pojo.ParkingSeatPojo;
import net.dortero.tsp.pojo.PeriodsPojo;
import net.dortero.tsp.pojo.RecordPojo;
import net.dortero.tsp.pojo.json.JsonBasePojo;
import net.dortero.tsp.pojo.json.ParkingDeclareTypesPojo;
import net.dortero.tsp.pojo.json.ResultPojo;

public class JsonUtil {

    /**
     * Parses the whole string as an object and converts it to clazz; any parse or conversion
     * exception is logged and null is returned, so callers must check for null.
     */
    public static <T extends JsonBasePojo> T getJsonPojo(String json, Class<T> clazz) {
        T result = null;
        try {
            JSONObject jsonObj = JSON.parseObject(json);
            result = JSON.toJavaObject(jsonObj, clazz);
        } catch (Exception e) {
            LogUtil.e("JsonUtil", e.getMessage());
        }
        return result;
    }

    /**
     * Any failure, including a null pojo from getJsonPojo, is caught without logging and yields
     * null.
     */
    public static <T extends JsonBasePojo> ResultPojo getRes(String json, Class<T> clazz) {
        ResultPojo result = null;
        try {
            result = getJsonPojo(json, clazz).getRes();
        } catch (Exception e) {
        }
        return result;
    }




    /**
     * A missing "datas" member or unparsable input is logged and gives null.
     */
    public static <T> T getData(String json, Class<T> clazz) {
        T result = null;
        try {
            JSONObject jsonObj = JSON.parseObject(json);
            JSONObject datas = jsonObj.getJSONObject("datas");
            result = JSON.toJavaObject(datas, clazz);

        } catch (Exception e) {
            LogUtil.e("JsonUtil", e.getMessage());
        }
        return result;
    }

    /**
     * Never returns null: on failure the list keeps the elements converted before the exception,
     * so if converting the third element throws, the first two are returned.
     */
    public static <T> List<T> getDatas(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            JSONObject jsonObj = JSON.parseObject(json);
            JSONArray datas = jsonObj.getJSONArray("datas");

            for (int i = 0; i < datas.size(); i++) {
                JSONObject data = datas.getJSONObject(i);
                T t = JSON.toJavaObject(data, clazz);
                list.add(t);
            }
        } catch (Exception e) {
            LogUtil.e("JsonUtil",e.getMessage());
        }
        return list;
    }

    /**
     * Returns "" rather than null when the response cannot be parsed or has no res, because the
     * null from getRes makes getCode throw inside the try.
     */
    public static <T extends JsonBasePojo> String getCode(String json, Class<T> clazz) {
        String result = "";
        try {
            result = getRes(json, clazz).getCode();
        } catch (Exception e) {
        }
        return result;
    }

    public static <T extends JsonBasePojo> String getDesc(String json, Class<T> clazz) {
        String result = "";
        try {
            result = getRes(json, clazz).getDesc();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Unlike the readers above, a parse failure here reaches the caller. The types list is set
     * from the "types" array only when that array is present and non-empty; otherwise the value
     * from the plain conversion stays.
     */
    public static <T extends ParkingDeclarePojo> T getParkingDeclare(String json, Class<T> clazz) {
        T result = null;
        JSONObject datas = JSON.parseObject(json).getJSONObject("datas");
        if (datas != null) {
            result = JSONObject.toJavaObject(datas, clazz);
            JSONArray typesJson = datas.getJSONArray("types");
            if(typesJson != null){
                List<ParkingDeclareTypesPojo> types = JSON.parseArray(typesJson+"",ParkingDeclareTypesPojo.class);
                if(types!=null && !types.isEmpty()){
                    result.setTypes(types);
                }
            }
        }
        return result;
    }

    /**
     * Converts "datas" to clazz, then for each "layers" entry at index i fills the pojo at the
     * same index with its "positions" and "maps" lists, relying on parseArray keeping array order.
     * Returns null when "datas" is absent.
     */
    public static <T extends ParkingSeatPojo> T getParkingSeat(String json, Class<T> clazz) {
        JSONObject datas = JSON.parseObject(json).getJSONObject("datas");
        if (datas != null) {
            T result = JSONObject.toJavaObject(datas, clazz);
            JSONArray layersJson = datas.getJSONArray("layers");
            List<ParkingLayersPojo> layersPojos = JSON.parseArray(layersJson + "", ParkingLayersPojo.class);
            for (int i = 0; i < layersJson.size(); i++) {
                ParkingLayersPojo layersPojo = layersPojos.get(i);
                JSONObject layerJson = layersJson.getJSONObject(i);
                List<ParkingPosition> positions = JSON.parseArray(layerJson.getJSONArray("positions") + "", ParkingPosition.class);
                List<ParkingMap> maps = JSON.parseArray(layerJson.getJSONArray("maps") + "", ParkingMap.class);
                layersPojo.setParkingPositions(positions);
                layersPojo.setParkingMaps(maps);
            }
            result.setParkingLayerses(layersPojos);
            return result;
        } else {
            return null;
        }
    }

    public static int getCheckSeat(String json) {
        return JSON.parseObject(json).getJSONObject("datas").getInteger("state");
    }

    /**
     * Success means the response code equals the string "0000"; since getCode gives "" on any
     * failure, unparsable input yields false.
     */
    public static <T extends JsonBasePojo> boolean checkSuccess(String json, Class<T> clazz) {
        boolean result = false;
        try {
            result = getCode(json, clazz).equals("0000");
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * For each strategy, the periods, cannotReserves and cards lists are parsed from the raw array
     * element at the same index and attached; parse errors are not caught here.
     */
    public static <T extends ChargingStrategyPojo> List<T> getChargingStrategy(String json,Class<T> clazz){
        JSONObject jsonObj = JSON.parseObject(json);
        JSONArray datas = jsonObj.getJSONArray("datas");
        List<T> results = JSON.parseArray(datas + "", clazz);

        for (int i=0;i<results.size();i++) {
            JSONObject data = datas.getJSONObject(i);

            List<PeriodsPojo> periods = JSON.parseArray(data.getJSONArray("periods") + "",PeriodsPojo.class);
            List<CannotReservePojo> cannotReservePojos = JSON.parseArray(data.getJSONArray("cannotReserves") + "",CannotReservePojo.class);
            List<CardsPojo> cardsPojos = JSON.parseArray(data.getJSONArray("cards") + "",CardsPojo.class);

            T strategy = results.get(i);
            strategy.setPeriodsPojos(periods);strategy.setCannotReserves(cannotReservePojos);strategy.setCards(cardsPojos);
        }
        return  results;
    }


    /**
     * Returns a two-element array: index 0 holds the TYPE value and index 1 the HINT value, which
     * can then be passed to parseMqttHint.
     */
    public static String[] parseMqttJson(String json){
        String[] result = new String[2];
        JSONObject all = JSON.parseObject(json);
        result[0] = all.getString("TYPE");
        result[1] = all.getString("HINT");
        return result;
    }
    public static RecordPojo parseMqttHint(String hintJson){
        return JSON.toJavaObject(JSON.parseObject(hintJson),RecordPojo.class);
    }
}
