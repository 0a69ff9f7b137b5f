/*
 * Shows an offline WGS84 tile map with one pin. The pin sits at a longitude and latitude taken
 * from the "longitude" and "latitude" string extras, or at a fixed default when there are no
 * extras. A button toggles location tracking through LocationUtil. Tracking starts in onResume,
 * stops in onPause, and is disposed in onDestroy together with the map view. Tapping the pin
 * animates the map centre to it.
 */
package fensaro.panzhou.xg.map;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import fensaro.panzhou.xg.Patrol.util.LocationUtil;
import fensaro.panzhou.xg.R;

public class LocationMapActivity extends ActivityEx{
	protected MapView mapView;
	
	protected Button helpBtn;
	protected Button locationButton;

	protected LayerView baseLayerView;
	
	protected static final String DEFAULT__BEIJING_URL = "http://203.0.113.61:8103/iserver/services/map-china400/rest/maps/China_4326";
	protected static final String DEFAULT_TIANCHI_URL = "http://203.0.113.61:8103/iserver/services/map-TianChiZhengShiShuJu/rest/maps/天池数据-正式";

	protected String mapUrl;
	
	/**
	 * Boxed coordinates that onCreate fills before showCurrentLocationOverlay reads them.
	 */
	protected Double mLatitude;
	protected Double mLongitude;

	final boolean USE_OFFLINE_MAP = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 加载界面布局文件
		this.setContentView(R.layout.view_map);
		
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.mapview);

		
		baseLayerView = new LayerView(this);

		//获得地图中心点的值
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// When extras exist, both keys must be present and hold decimal text, or
			// Double.valueOf throws and onCreate fails.
			mLongitude = Double.valueOf(bundle.getString("longitude"));
			mLatitude = Double.valueOf(bundle.getString("latitude"));
		}else{
			mLongitude = 88.11962127755379;
			mLatitude = 43.896824139046906;
		}
				
		CoordinateReferenceSystem crs = new CoordinateReferenceSystem();
		crs.wkid = 4326;//WGS84经纬度坐标系
		MBTilesLayerView mbtilesLayer = new MBTilesLayerView(this,"supermap/sqlite/tianchishuju_410672324_256X256_PNG.smtiles");
		mbtilesLayer.setCRS(crs);
		mapView.addLayer(mbtilesLayer);
		// The map is first centred on the fixed default at zoom 5, then re-centred on the chosen
		// point. Point2D takes longitude as x and latitude as y.
		mapView.getController().setCenter(new Point2D(88.11962127755379, 43.896824139046906));
		mapView.getController().setZoom(5);
		
		mapView.getController().setCenter(new Point2D(mLongitude, mLatitude));	//定位在特定经纬度
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);	//设置地图跟随移动
		
		helpBtn = (Button) findViewById(R.id.button_help);	

		// 定位初始化
		Drawable marker = getResources().getDrawable(R.drawable.icon_gcoding);
		// Gives LocationUtil the map and its marker before any start or stop call. The button
		// calls it, and so does onResume, which Android runs after onCreate.
		LocationUtil.initLocationClient(mapView, marker);
		locationButton = (Button)findViewById(R.id.location);
		locationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts tracking when it is stopped and stops it when it is
				// running.
				if(LocationUtil.isStarted()){
					LocationUtil.stopLocate();
				}else{
					LocationUtil.startLocate();
				}
			}
		});
		
		// Runs last, once the coordinates are set and the tile layer and centre are in place.
		this.showCurrentLocationOverlay();
	}
	
	@Override
	public void onPause() {
		LocationUtil.stopLocate();
		super.onPause();
	}

	@Override
	public void onResume() {
		// Because onResume also follows onCreate, tracking is already running when the screen
		// first appears.
		LocationUtil.startLocate();
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		//退出时销毁定位
		LocationUtil.disposeLoction();
		
		// mapView is null only if the layout has no map view, so destroy is skipped in that case.
		if(mapView != null){
			mapView.destroy();
		}
		
		super.onDestroy();
	}
	 
	/**
	 * 显示定位点在地图上
	 */
	private void showCurrentLocationOverlay() {
		// The blue pin marks the requested point. It is separate from the icon_gcoding marker that
		// LocationUtil uses.
		Drawable marker = getResources().getDrawable(R.drawable.blue_pin);

		DefaultItemizedOverlay currentLocationOverlay = new DefaultItemizedOverlay(marker);
		// The item has empty title and snippet texts; only its position matters.
		OverlayItem currentLocationitem = new OverlayItem(new Point2D(mLongitude, mLatitude), "", "");

		currentLocationOverlay.addItem(currentLocationitem);
		
		currentLocationOverlay.setOnFocusChangeListener(new SelectedOverlay());// 该类里面有被选择后需要执行的动作，这里是点击后地图中心移至点击的marker上

		mapView.getOverlays().add(currentLocationOverlay);
		// Forces a redraw so the overlay that was just added appears at once.
		mapView.invalidate();
	}
	
	/**
	 * Draws a red text label at the centre coordinate.
	 */
	class CustomOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			Paint p = new Paint();
			
			// Projects the geographic point to screen pixels on every draw, so the label follows
			// panning and zooming.
			Point point = mapView.getProjection().toPixels(new Point2D(mLongitude, mLatitude), null);
			p.setTextSize(24F);
			p.setStrokeWidth(0.8F);
			// Opaque red: alpha 255, red 255, green 0, blue 0.
			p.setARGB(255, 255, 0, 0);
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText("北京超图", point.x, point.y, p);
		}
	}
	
	
	class SelectedOverlay implements ItemizedOverlay.OnFocusChangeListener{	//地图中心移动到点击的marker上
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem item) {
			// Uses the point stored in the tapped item, so the map moves to whichever pin gained
			// focus.
			mapView.getController().animateTo(item.getPoint());
		}
	}
}
