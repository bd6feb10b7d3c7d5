/*
 * Shows one point on an AMap map. The coordinates come from the intent extras lbsLatitude and
 * lbsLongitude, each 0.0 when missing, and the camera moves to them at zoom 18 with a marker
 * placed there. The MapView receives the activity's create, resume, pause and destroy callbacks,
 * as the map SDK's MapView requires. The activity itself is the camera animation callback, and
 * both of its handlers are empty.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.rentedex.cmp.R;
import com.rentedex.cmp.ui.service.CMPBaseActivity;

public class ShowLocationActivity extends CMPBaseActivity implements
		AMap.CancelableCallback {

	// 使用 MapView 显示地图, 高德地图SDK提供的
	private MapView mMapView = null;

	private AMap aMap;
	private Marker marker;
	/**
	 * This flag is never changed, so changeCamera always takes the animated branch.
	 */
	private boolean animated = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showlocation);

		ImageView imgBack = (ImageView) findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowLocationActivity.this.finish();
			}
		});

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);

		// The saved state is forwarded before getMap is called on the view.
		mMapView.onCreate(savedInstanceState);

		aMap = mMapView.getMap();

		Intent intent = getIntent();
		// Longitude is read first, but initLocation takes latitude first; the arguments below are
		// swapped back to match.
		double lbsLongitude = intent.getDoubleExtra("lbsLongitude", 0.0);
		double lbsLatitude = intent.getDoubleExtra("lbsLatitude", 0.0);

		initLocation(lbsLatitude, lbsLongitude);

	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}


	@Override
	public void onFinish() {

	}

	@Override
	public void onCancel() {

	}

	private void initLocation(double latitude, double longitude) {
		LatLng newLatLng = new LatLng(latitude, longitude);

		// The CameraPosition arguments are the target, zoom 18, tilt 0 and bearing 0.
		CameraUpdate update = CameraUpdateFactory.newCameraPosition(
				new CameraPosition(newLatLng, 18, 0, 0));

		changeCamera(update, this);

		addMarker(newLatLng);
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		if (animated) {
			// The camera animates over 500 ms and reports to the callback, whose onFinish and
			// onCancel do nothing.
			aMap.animateCamera(update, 500, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	private void addMarker(LatLng latlng) {
		// The marker uses the default icon tinted to hue 210 on the 0 to 360 scale, and it is
		// draggable.
		MarkerOptions options = new MarkerOptions().position(latlng)
				.icon(BitmapDescriptorFactory.defaultMarker(210.0F))
				.draggable(true);

		marker = aMap.addMarker(options);
	}

}
