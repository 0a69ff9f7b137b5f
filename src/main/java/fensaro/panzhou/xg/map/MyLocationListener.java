/*
 * Base location listener that logs each fix's type and coordinates; subclasses call super first
 * and then handle the fix.
 */
package fensaro.panzhou.xg.map;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import fensaro.panzhou.xg.util.LogUtil;

/**
 * 定位监听的基类，子类先调用它再处理定位结果
 */
public class MyLocationListener implements BDLocationListener {

	@Override
	public void onReceiveLocation(BDLocation location) {
		LogUtil.i("定位结果 type:" + location.getLocType() + " x:" + location.getLongitude() + " y:" + location.getLatitude());
	}
}
