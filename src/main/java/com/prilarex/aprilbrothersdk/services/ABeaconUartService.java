/*
 * UartService variant that keeps all the GATT behaviour but renames its broadcasts. It binds
 * clients through a LocalBinder typed as the subclass.
 */
package com.prilarex.aprilbrothersdk.services;

import android.content.Intent;
import android.os.IBinder;

/**
 * 与UartService相同的GATT服务，广播名称为aprilbrothersdk.*_AB
 */
public class ABeaconUartService extends UartService {

	public class LocalBinder extends UartService.LocalBinder {
		/**
		 * The covariant return gives a bound caller the subclass type without a cast.
		 */
		@Override
		public ABeaconUartService getService() {
			return ABeaconUartService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	@Override
	protected String action(String name) {
		// For example, ACTION_DATA_WRITE becomes aprilbrothersdk.ACTION_DATA_WRITE_AB. This
		// differs from the nrfUART names, so receivers must register for these names.
		return "aprilbrothersdk." + name + "_AB";
	}
}
