/*
 * Each method checks one runtime permission and, if it is missing, requests a related group with a
 * fixed request code: 1 for storage, 2 for location, 3 for camera. The answer arrives later in the
 * activity's onRequestPermissionsResult with that code; these methods do not wait for it.
 */
package fensaro.panzhou.xg.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class PermissionUtil {

	private static String Tag = "PermissionUtil";
	public static final int REQUEST_EXTERNAL_STORAGE = 1;
	public static final int REQUEST_FINE_LOCATION = 2;
	public static final int REQUEST_CAMERA = 3;

	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private static String[] PERMISSIONS_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
	};

	private static String[] PERMISSIONS_CAMERA = {
			Manifest.permission.CAMERA
	};

	/**
	 * 检查是否具有存储权限，如果没有则去申请
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Only write access is checked, but both read and write are requested when it is missing.
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// 没有写的权限，去申请写的权限，会弹出对话框
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
		}
	}

	/**
	 * 检查是否有定位权限，如果没有则去申请
	 */
	public static void verifyLocationPermissions(Activity activity) {
		// Fine location alone decides; when it is missing, both fine and coarse are requested.
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// 没有定位权限，去申请定位权限，会弹出对话框
			ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, REQUEST_FINE_LOCATION);
		}else
		{
			Log.e(Tag,"已经有了授权");
		}
	}

	/**
	 * 检查是否有相机权限，如果没有则去申请
	 */
	public static boolean verifyCameraPermissions(Activity activity) {
		// True only when camera access was already granted. Launching a new request, or any
		// exception, leaves it false.
		boolean status = false;
		try {
			int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				// 没有相机权限，去申请相机权限，会弹出对话框
				ActivityCompat.requestPermissions(activity, PERMISSIONS_CAMERA, REQUEST_CAMERA);
			} else {
				LogUtil.e("已经有了相机的授权");
				status = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return status;
	}

}
