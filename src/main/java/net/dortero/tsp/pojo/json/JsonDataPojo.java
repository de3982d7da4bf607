package net.dortero.tsp.pojo.json;

/**
 * Describe: envelope of a single-object reply; JsonUtil.getData reads its datas object.
 */

public class JsonDataPojo extends JsonBasePojo {
}
