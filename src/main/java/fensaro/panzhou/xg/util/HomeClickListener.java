/*
 * Callback with one no-argument method; the caller passes no click details.
 */
package fensaro.panzhou.xg.util;

//首页模块点击回掉接口
public interface HomeClickListener {
       void onClick();
}
