package app.cache;

/**
 * 权重计算器接口
 * 用于计算缓存项的权重
 */
public interface Weigher {

    /**
     * 计算缓存项的权重
     *
     * @param value 缓存的值
     * @return 权重值
     */
    int weigh(Object value);
}
