package net.dortero.tsp.pojo;

import java.io.Serializable;

/**
 * 所有model层实体对象应继承此父类
 */
public class BasePojo implements Serializable {
}
