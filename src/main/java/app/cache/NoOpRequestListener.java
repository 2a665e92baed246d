package app.cache;

/**
 * 空操作请求监听器
 * g7.h_2.c 接口的空实现
 */
public class NoOpRequestListener implements g7.h_2.c {
}
