package net.dortero.tsp.pojo.json;

/**
 * Describe: envelope of a list reply; JsonUtil.getDatas reads its datas array.
 */

public class JsonDatasPojo extends JsonBasePojo {
}
