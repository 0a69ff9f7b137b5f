/*
 * Shows patrol task points on an offline WGS84 tile map. onCreate reads the "taskStatus" extra and
 * posts a message that selects the in-progress list or the completed list. The handler then loads
 * that list from PatrolTask and calls showTaskPointsOverlay. That method adds one pin per task to
 * a shared overlay and one red name label per task. For completed tasks, only those watched at
 * least the required number of times are shown. Location tracking follows the activity lifecycle
 * as in the single-point map screen.
 */
package fensaro.panzhou.xg.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.torrerio.android.maps.CoordinateReferenceSystem;
import com.torrerio.android.maps.DefaultItemizedOverlay;
import com.torrerio.android.maps.ItemizedOverlay;
import com.torrerio.android.maps.LayerView;
import com.torrerio.android.maps.MBTilesLayerView;
import com.torrerio.android.maps.MapView;
import com.torrerio.android.maps.Overlay;
import com.torrerio.android.maps.OverlayItem;
import com.torrerio.android.maps.Point2D;

import fensaro.panzhou.xg.ActivityEx;
import fensaro.panzhou.xg.Patrol.PatrolTask;
import fensaro.panzhou.xg.Patrol.util.LocationUtil;
import fensaro.panzhou.xg.R;

import java.util.ArrayList;

/**
 * 巡逻任务显示在地图上的类
 *
 */
public class PatrolTaskViewMapActivity extends ActivityEx {
	protected MapView mapView;

	protected Button helpBtn;
	protected Button locationButton;

	protected LayerView baseLayerView;

	protected static final String DEFAULT__BEIJING_URL = "http://203.0.113.61:8103/iserver/services/map-china400/rest/maps/China_4326";
	protected static final String DEFAULT_TIANCHI_URL = "http://203.0.113.61:8103/iserver/services/map-TianChiZhengShiShuJu/rest/maps/天池数据-正式";

	protected String mapUrl;

	protected Double mLatitude;
	protected Double mLongitude;

	/**
	 * The activity itself, passed to the PatrolTask loaders.
	 */
	private Context mContext;

	final boolean USE_OFFLINE_MAP = true;

	/**
	 * Holds whichever task list the handler loaded last, unfiltered.
	 */
	private ArrayList<PatrolTask.EventResult> mlist;

	/**
	 * The handler treats what-values 1 and 2 alike and 3 and 4 alike; 0 shows the inherited errMsg
	 * as a toast.
	 */
	private final int MSG_GETDATA_FAIL = 0; // 数据查询失败
	private final int MSG_GET_PROCESS_DATA_SUCCEED = 1; // 成功获得进行中列表数据
	private final int MSG_PROCESS_NO_NETWORK = 2; // 进行中列表获取数据---没有网络
	private final int MSG_GET_COMPLETE_DATA_SUCCEED = 3;// 成功获得已完成列表数据
	private final int MSG_COMPLETE_NO_NETWORK = 4; // 已完成列表获取数据---没有网络

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加载界面布局文件
		this.setContentView(R.layout.view_map);

		mContext = this;

		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.mapview);

		baseLayerView = new LayerView(this);

		// 根据任务状态选择要显示的列表
		Message message = new Message();

		Bundle bundle = this.getIntent().getExtras();
		// When extras exist, taskStatus must be present, because equals is called on the returned
		// value.
		if (bundle != null) {
			if (bundle.getString("taskStatus").equals(
					"Processing")) {
				message.what = MSG_GET_PROCESS_DATA_SUCCEED;
			} else if (bundle.getString("taskStatus").equals(
					"Completed")) {
				message.what = MSG_GET_COMPLETE_DATA_SUCCEED;
			}
		} else {
			// With no extras, the screen shows the in-progress tasks.
			message.what = MSG_GET_PROCESS_DATA_SUCCEED;
		}

		// The handler is bound to the main looper, so this message is handled only after onCreate
		// returns. By then the tile layer and the centre are in place.
		myhandle.sendMessage(message); // 发布信息

		CoordinateReferenceSystem crs = new CoordinateReferenceSystem();
		crs.wkid = 4326;// WGS84经纬度坐标系
		// USE_OFFLINE_MAP is a final true, so the tile layer is always added.
		if (USE_OFFLINE_MAP) {
			// 离线地图
			MBTilesLayerView mbtilesLayer = new MBTilesLayerView(this,
					"supermap/sqlite/tianchishuju_410672324_256X256_PNG.smtiles");
			mbtilesLayer.setCRS(crs);
			mapView.addLayer(mbtilesLayer);
		}

		// Point2D takes longitude as x and latitude as y; the map opens on this fixed point at
		// zoom 5.
		mapView.getController().setCenter(
				new Point2D(88.11962127755379, 43.896824139046906));
		mapView.getController().setZoom(5);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true); // 设置地图跟随移动

		helpBtn = (Button) findViewById(R.id.button_help);

		// 定位初始化
		Drawable marker = getResources().getDrawable(R.drawable.icon_gcoding);
		// Must run before onResume or the button call startLocate.
		LocationUtil.initLocationClient(mapView, marker);
		locationButton = (Button) findViewById(R.id.location);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LocationUtil.isStarted()) {
					LocationUtil.stopLocate();
				} else {
					LocationUtil.startLocate();
				}
			}
		});
	}

	@Override
	public void onPause() {
		LocationUtil.stopLocate();
		super.onPause();
	}

	@Override
	public void onResume() {
		LocationUtil.startLocate();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		LocationUtil.disposeLoction();

		// mapView is null only if the layout lacks the map view.
		if (mapView != null) {
			mapView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * 显示点到地图上
	 */
	private void showTaskPointsOverlay(
			ArrayList<PatrolTask.EventResult> tasks) {
		// A single itemized overlay holds every pin. Each task also gets its own label overlay,
		// added to the list before the pin overlay. An empty list still adds an empty pin overlay.
		Drawable marker = getResources().getDrawable(R.drawable.blue_pin);
		DefaultItemizedOverlay currentLocationOverlay = new DefaultItemizedOverlay(
				marker);
		for (PatrolTask.EventResult item : tasks) {
			// PositionX and PositionY are strings parsed as x (longitude) and y (latitude).
			// Non-numeric text makes Double.valueOf throw.
			OverlayItem currentLocationitem = new OverlayItem(new Point2D(
					Double.valueOf(item.PositionX),
					Double.valueOf(item.PositionY)), "", "");

			currentLocationOverlay.addItem(currentLocationitem);

			// The same listener is set again on every pass; the overlay is added once, after the loop.
			currentLocationOverlay.setOnFocusChangeListener(new SelectedOverlay());// 该类里面有被选择后需要执行的动作，这里是点击后地图中心移至点击的marker上

			// A separate label overlay is added for each task, so 5 tasks add 5 label overlays and
			// one pin overlay.
			mapView.getOverlays().add(new CustomOverlay(item));
		}
		mapView.getOverlays().add(currentLocationOverlay);
		mapView.invalidate();
	}

	class CustomOverlay extends Overlay {
		/**
		 * The task whose coordinates and PointName this label draws.
		 */
		PatrolTask.EventResult mItem;

		public CustomOverlay(PatrolTask.EventResult item) {
			mItem = item;
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Paint p = new Paint();

			// The coordinates are parsed again and projected on every draw, so the label stays on
			// its point while the map moves.
			Point point = mapView.getProjection().toPixels(
					new Point2D(Double.valueOf(mItem.PositionX), Double
							.valueOf(mItem.PositionY)), null);
			p.setTextSize(24F);
			p.setStrokeWidth(0.8F);
			p.setARGB(255, 255, 0, 0);
			p.setStyle(Paint.Style.FILL_AND_STROKE);

			canvas.drawText(mItem.PointName, point.x, point.y, p);
		}
	}

	class SelectedOverlay implements ItemizedOverlay.OnFocusChangeListener { // 地图中心移动到点击的marker上
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem item) {
			mapView.getController().animateTo(item.getPoint());
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed on the main
	 * thread, so messages run on that thread.
	 */
	private Handler myhandle = new Handler() {
		// 接收返回数据区域
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed for every message, whatever the outcome.
			PatrolTaskViewMapActivity.this.closeProgressDialog();
			switch (msg.what) {
			case MSG_GETDATA_FAIL:
				PatrolTaskViewMapActivity.this.showToast(errMsg);
				break;
			case MSG_GET_PROCESS_DATA_SUCCEED:
			case MSG_PROCESS_NO_NETWORK: {
				if (mlist == null)
					mlist = new ArrayList<PatrolTask.EventResult>();
				mlist.clear();

				// The loaded in-progress list replaces mlist and is shown unfiltered.
				mlist = PatrolTask.getPatrolTaskProcess(mContext);

				showTaskPointsOverlay(mlist);
			}
				break;
			case MSG_COMPLETE_NO_NETWORK:
			case MSG_GET_COMPLETE_DATA_SUCCEED: {
				if (mlist == null)
					mlist = new ArrayList<PatrolTask.EventResult>();
				mlist.clear();

				mlist = PatrolTask.getPatrolTaskCompleted(mContext);
				// Keeps a task only when the integer in WatchedTimes is at least the one in
				// WatchTimes. For example, "3" against "3" is kept and "2" against "3" is dropped.
				// Both fields must be integer text.
				ArrayList<PatrolTask.EventResult> list = new ArrayList<PatrolTask.EventResult>();
				for (PatrolTask.EventResult item : mlist) {
					if (Integer.valueOf(item.WatchedTimes) >= Integer
							.valueOf(item.WatchTimes)) {
						list.add(item);
					}
				}

				// Only the filtered tasks are drawn; mlist still holds the full completed list.
				showTaskPointsOverlay(list);
			}
				break;
			// Unknown codes are ignored after the dialog has been closed.
			default:
				break;
			}
		}

	};
}
