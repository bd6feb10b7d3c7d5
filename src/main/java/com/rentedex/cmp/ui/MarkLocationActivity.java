/*
 * Lets the user pick a point on an AMap map and returns it to the activity that started it, as an
 * address with a longitude and a latitude. On start it asks for a location fix. The fix centres
 * the map, drops a draggable marker and fills the city and address boxes. A district search loads
 * provinces into a picker, and each turn of the province wheel loads that province's cities.
 * Tapping a POI or dropping a dragged marker runs a reverse geocode that fills the fields and
 * offers a confirm dialog, while a typed address runs a forward geocode that moves the map. The
 * static lbs fields are written by these callbacks and read by the save button, which returns
 * whatever they last held.
 */
package com.rentedex.cmp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.view.WheelOptions;
import com.rentedex.cmp.R;
import com.rentedex.cmp.entity.LocationBean;
import com.rentedex.cmp.entity.ProvinceBean;
import com.rentedex.cmp.ui.service.CMPBaseActivity;
import com.rentedex.cmp.utiles.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own listener for district searches, camera animations, POI taps, marker drags and
 * geocode searches, so every asynchronous answer comes back to a method below and works on the
 * shared fields.
 */
public class MarkLocationActivity extends CMPBaseActivity implements DistrictSearch.OnDistrictSearchListener, AMap.CancelableCallback, AMap.OnPOIClickListener, AMap.OnMarkerDragListener, GeocodeSearch.OnGeocodeSearchListener {


    /*省市*/
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    /**
     * After initPopUp it holds a single row with an empty string; the real city names go straight
     * into the second wheel's adapter in onDistrictSearched.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    private RelativeLayout rlMain;

    /**
     * Extra keys for the result intent: the address goes under the first key and the coordinates
     * under the other two.
     */
    public static final String RESULT_LOCATION_KEY = "result_mark_location";
    public static final String RESULT_LONGITUDE_KEY = "result_mark_longitude";
    public static final String RESULT_LATITUDE_KEY = "result_mark_latitude";

    /**
     * These are static, so the last chosen address and its parts outlive this activity instance;
     * the location callback, both geocode callbacks and the picker's confirm handler each
     * overwrite them.
     */
    public static String lbsAddr;
    public static String lbsLongitude;
    public static String lbsLatitude;
    public static String lbsCity;
    public static String lbsCountry;
    public static String lbsProvince;
    public static String lbsContinent;
    public static String lbsTown;
    public static String category = "2";
    public static String createDate;
    public static String lbsStreet;
    public static String lbsComment;

    //弹窗背景
    View vMasker;
    /*城市*/
    EditText editCity;
    /*地址搜索*/
    EditText editLocation;

    /*保存*/
    TextView tvSave;

    /*地图相关*/
    MapView mMapView = null;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationListener mLocationListener;
    private AMapLocationClientOption mLocationOption = null;
    private Marker marker;
    private LatLng latlng;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    /**
     * Decides how onDistrictSearched reads a result: "country" for the first search, which loads
     * provinces, and the province level once searchProvince has run, after which each result fills
     * the city wheel.
     */
    private String selectedLevel = "country";  //当前选中区域等级，默认为国家级
    private DistrictItem currentDistrictItem = null; //当前选中区域节点
    private Map<Integer, List<DistrictItem>> subDistrictMap = new HashMap<>();
    /**
     * Filled from the country result; its first entry is what a tap on the city box loads before
     * the picker opens.
     */
    private List<DistrictItem> provinceList = new ArrayList<>();  //省份节点列表
    /**
     * Children of the province searched last; the picker's confirm handler indexes it with the
     * second wheel's position.
     */
    private List<DistrictItem> cityList = new ArrayList<>();
    OptionsPickerView pvOptions;
    private WheelOptions wheelOptions;
    /**
     * Set by the global layout listener; a tap on the city box hides the keyboard only when this
     * is true.
     */
    private boolean isKeyboardShow = false;//软键盘是否弹出
    /**
     * Supplies the city code that limits a typed address search; typed searches are ignored until
     * a location fix or a picker choice sets it.
     */
    private LocationBean currentLocation = null;
    /**
     * Rebuilt for each province result with one entry per city and its centre point, so a picked
     * city name can be turned into coordinates.
     */
    private List<LocationBean> currentLocations = new ArrayList<LocationBean>();
    /**
     * Static text of the last picked province and city, shown again in the city box the next time
     * the activity is created.
     */
    private static String proAndCity;
    /**
     * When true, changeCamera animates over 500 ms and reports to onFinish or onCancel; when false
     * it jumps straight to the target.
     */
    private boolean animated = true;

    /**
     * Caps the frame loop in growInto, which posts another frame only while this is under 10.
     */
    private int count = 1;
    /**
     * Bitmap of the previous animation frame, recycled before the next frame replaces it.
     */
    Bitmap lastMarkerBitMap = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marklocation);
        rlMain = (RelativeLayout) findViewById(R.id.rl_main);

        vMasker = (View) findViewById(R.id.vMasker);
        editCity = (EditText) findViewById(R.id.editCity);
        // proAndCity is static, so an earlier choice is shown here until a location fix rewrites
        // the box.
        if (proAndCity != null && !proAndCity.equals("")) {
            editCity.setText(proAndCity);
        }
        editLocation = (EditText) findViewById(R.id.editLocation);
        tvSave = (TextView) findViewById(R.id.tvSave);

        ImageView imageBack = (ImageView) findViewById(R.id.img_back);
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarkLocationActivity.this.finish();
            }
        });
        // The root view's height minus this layout's height grows when the soft keyboard takes
        // space, and a gap over 200 dp counts as the keyboard showing. For example, at density 3,
        // 200 dp is 600 px, so a 2000 px root over a 1300 px layout gives 700 and sets the flag.
        rlMain.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        int heightDiff = rlMain.getRootView().getHeight() - rlMain.getHeight();

                        if (heightDiff > dpToPx(MarkLocationActivity.this, 200)) {
                            isKeyboardShow = true;

                        } else {
                            isKeyboardShow = false;

                        }

                    }
                });


        // Not focusable, so a tap opens the province picker instead of the keyboard.
        editCity.setFocusable(false);
        editCity.setClickable(true);

        /*跳转进来的时候获取当前位置覆盖物*/
        mMapView = (MapView) findViewById(R.id.map);
        // MapView must receive the activity's lifecycle calls; this call and the ones in onResume,
        // onPause, onSaveInstanceState and onDestroy forward them.
        mMapView.onCreate(savedInstanceState);
        pvOptions = new OptionsPickerView<ProvinceBean>(this);
        // Both searches started here are asynchronous; initView runs right after and creates aMap
        // and geocoderSearch, which the location and geocode callbacks use.
        initSearch();
        initLocation();

        initView();
    }

    /**
     * Registers a listener and starts locating. On success the listener fills the static fields
     * and currentLocation, moves the map to zoom 18 with tilt and bearing 0 over the point, and
     * adds a marker; on error it only logs.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        lbsAddr = aMapLocation.getAddress();
                        if (editLocation != null) {
                            editLocation.setText(lbsAddr);
                        }
                        lbsProvince = aMapLocation.getProvince();
                        lbsCity = aMapLocation.getCity();
                        lbsCountry = aMapLocation.getCountry();
                        lbsTown = aMapLocation.getDistrict();
                        lbsStreet = aMapLocation.getRoad();
                        lbsLatitude = String.valueOf(aMapLocation.getLatitude());
                        lbsLongitude = String.valueOf(aMapLocation.getLongitude());
                        currentLocation = new LocationBean();
                        currentLocation.setCity(lbsCity);
                        currentLocation.setCityCode(aMapLocation.getCityCode());
                        currentLocation.setAdCode(aMapLocation.getAdCode());
                        currentLocation.setLatitude(aMapLocation.getLatitude());
                        currentLocation.setLongitude(aMapLocation.getLongitude());

                        // Province and city are joined with no separator, the same form the
                        // picker's confirm handler writes.
                        editCity.setText(aMapLocation.getProvince() + aMapLocation.getCity());

                        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                latLng, 18, 0, 0)), MarkLocationActivity.this);

                        addMarker(latLng);
                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        LogUtils.e("AmapError", "location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
                // Runs on every callback, whether success, error or null, so only the first answer
                // is used even though the options ask for a fix every 2000 ms.
                mLocationClient.stopLocation();
            }
        };
        mLocationClient.setLocationListener(mLocationListener);
        // The option is built and set on the client before startLocation, so these settings apply
        // to the request.
        initOption();
        mLocationClient.startLocation();
    }

    private void initOption() {
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(false);
        //设置是否等待wifi刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位时间间隔
        mLocationOption.setInterval(2000);

        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Replaces every overlay with one draggable marker on the tapped POI, keeps its point in
     * latlng and asks for the full address; the POI name shown now is replaced when
     * onRegeocodeSearched answers.
     */
    @Override
    public void onPOIClick(Poi poi) {
        editLocation.setText(poi.getName());
        aMap.clear();
        marker = aMap.addMarker(new MarkerOptions()
                .position(poi.getCoordinate())
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .draggable(true));
        latlng = poi.getCoordinate();
        getAddress(new LatLonPoint(latlng.latitude, latlng.longitude));
    }

    /**
     * Stores the dropped position in the latlng field, which the confirm dialog later returns,
     * then asks for the address there.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng latlng = marker.getPosition();
        this.latlng = latlng;
        getAddress(new LatLonPoint(latlng.latitude, latlng.longitude));
    }


    /**
     * Forward geocode of a typed address, limited to the given city code; the answer arrives in
     * onGeocodeSearched.
     */
    public void getLatlon(String detailAddress, String cityCode) {
        GeocodeQuery query = new GeocodeQuery(detailAddress, cityCode);
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Reverse geocode within a radius of 200 around the point, in AMap coordinates; the answer
     * arrives in onRegeocodeSearched, which opens the confirm dialog.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * On success with a formatted address, fills the static fields from the answer and from the
     * queried point, shows the address and opens a dialog. Confirming returns that address at
     * once, and cancelling leaves the user on the map. A failure only logs.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getFormatAddress();
                lbsAddr = addressName;
                if (editLocation != null) {
                    editLocation.setText(lbsAddr);
                }
                lbsLongitude = String.valueOf(result.getRegeocodeQuery().getPoint().getLongitude());
                lbsLatitude = String.valueOf(result.getRegeocodeQuery().getPoint().getLatitude());
                lbsProvince = result.getRegeocodeAddress().getProvince();
                lbsCity = result.getRegeocodeAddress().getCity();
                lbsTown = result.getRegeocodeAddress().getTownship();
                lbsStreet = result.getRegeocodeAddress().getDistrict();


                editLocation.setText(addressName);

                // Builds and shows the dialog on the UI thread, whichever thread delivers the
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(MarkLocationActivity.this)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        LogUtils.i("点击了确定");

                                        // The coordinates come from the latlng field, which POI
                                        // taps and marker drags set, and they are put as doubles,
                                        // while the save button puts the string forms of
                                        // lbsLongitude and lbsLatitude.
                                        Intent intent = new Intent();
                                        intent.putExtra(RESULT_LOCATION_KEY, addressName);
                                        intent.putExtra(RESULT_LONGITUDE_KEY, latlng.longitude);
                                        intent.putExtra(RESULT_LATITUDE_KEY, latlng.latitude);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        LogUtils.i("点击了取消");
                                    }
                                })
                                .title(R.string.mark_location)
                                .content(getString(R.string.chose_location) + addressName)
                                .positiveText(R.string.dialog_positive)
                                .negativeText(R.string.dialog_negative);
                        dialog.show();
                    }
                });
            } else {

                LogUtils.i("regeocode result null");
            }
        } else {
            LogUtils.i("regeocode fail");
        }
    }

    /**
     * Uses only the first match: it fills the static fields, moves the cursor to the end of the
     * address, clears the map and moves it to the point with a new marker. An empty match list
     * shows a toast, and a failed code only logs.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                LatLonPoint point = address.getLatLonPoint();
                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                lbsAddr = address.getFormatAddress();
                if (editLocation != null) {
                    editLocation.setText(lbsAddr);
                    editLocation.setSelection(lbsAddr.length());
                }
                lbsProvince = address.getProvince();
                lbsCity = address.getCity();
                lbsTown = address.getDistrict();
                lbsStreet = address.getDistrict();
                lbsLatitude = String.valueOf(address.getLatLonPoint().getLatitude());
                lbsLongitude = String.valueOf(address.getLatLonPoint().getLongitude());


                /*地图移动到中心点，删除以前覆盖物，增加覆盖物，长按进行编辑*/
                aMap.clear();
                changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        latLng, 18, 0, 0)), this);

                addMarker(latLng);
            } else {
                LogUtils.i("geocode address error");
                Toast.makeText(this, "当前城市没有搜索地址", Toast.LENGTH_LONG).show();
            }
        } else {
            LogUtils.i("geocode address fail");
        }
    }


    /*初始化省份弹窗*/
    private void initPopUp(final List<DistrictItem> provinces) {
        // Fills the province wheel from the country's children; the city wheel starts with one
        // empty row and is refilled by each province search.
        for (DistrictItem districtItem : provinces) {
            options1Items.add(new ProvinceBean(districtItem.getName()));
        }
        options2Items = new ArrayList<>(provinces.size());
        ArrayList<String> init = new ArrayList<>();
        init.add("");
        options2Items.add(init);
        pvOptions.setPicker(options1Items, options2Items, null, true);
        //设置循环滚动
        pvOptions.setCyclic(true, false, true);
        wheelOptions = pvOptions.getWheelOptions();
        //市随着省份改变
        pvOptions.setOnWhellSelectListener(new WheelOptions.OnWhellSelectListener() {

            // Turning the province wheel starts a city search for that province, so the city wheel
            // follows it.
            @Override
            public void onWheel1ItemSelected(int options) {
                searchProvince(provinces.get(options));
            }

            @Override
            public void onWheel2ItemSelected(int options) {

            }

            @Override
            public void onWheel3ItemSelected(int options) {

            }
        });
        // Selects the first province and fires the first wheel's item selection by hand, the path
        // that leads to onWheel1ItemSelected and a city search.
        pvOptions.setSelectOptions(0);
        wheelOptions.getWvoption1().onItemSelected();
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // The province name comes from the picker's own list, but the city comes from
                // cityList, which holds the children of the province searched last.
                String province = options1Items.get(options1).getPickerViewText();
                String city = cityList.get(option2).getName();

                LogUtils.i("province: " + province + "   city: " + city);

                editCity.setText(province + city);
                proAndCity = province + city;

                // Each entry whose name equals the picked city becomes currentLocation, moves the
                // camera, adds a marker without clearing older ones, and sets the address fields
                // to the province and city names at the city's centre. With no match, only the
                // city box and proAndCity change.
                for (LocationBean locationBean : currentLocations) {
                    if (locationBean.getCity().equals(city)) {
                        currentLocation = locationBean;
                        //地图跳转到指定位置
                        double longitude = locationBean.getLongitude();
                        double latitude = locationBean.getLatitude();
                        LatLng latLng = new LatLng(latitude, longitude);
                        lbsCity = city;
                        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                latLng, 18, 0, 0)), MarkLocationActivity.this);

                        addMarker(latLng);
                        lbsAddr = proAndCity;
                        if (editLocation != null) {
                            editLocation.setText(lbsAddr);
                        }
                        lbsProvince = province;
                        lbsCity = city;
                        lbsTown = city;
                        lbsStreet = "";
                        lbsLatitude = String.valueOf(latitude);
                        lbsLongitude = String.valueOf(longitude);
                    }
                }
                // Hides the dim background whether or not a city matched.
                vMasker.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both callers pass this activity as the callback, so an animated move ends in the empty
     * onFinish or onCancel.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
            if (animated) {
                aMap.animateCamera(update, 500, callback);
            } else {
                aMap.moveCamera(update);
            }
    }

    /**
     * Adds a draggable azure marker at the point and keeps it in marker; earlier markers stay
     * unless the caller has cleared the map.
     */
    private void addMarker(LatLng latLng){
        marker = aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                .draggable(true));
    }

    private void initView() {
        // The map, its listeners and the geocoder are set up once; the guard keeps a second call
        // from recreating them.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setOnMarkerDragListener(this);
            aMap.setOnPOIClickListener(this);
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
        }
        editCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the province wheel to its first entry and loads that province's cities,
                // so the city list matches the wheel when the picker opens; the keyboard is hidden
                // first so it does not cover the picker.
                if (pvOptions.getWheelOptions().getWvoption1() != null) {
                    pvOptions.setSelectOptions(0);
                }
                if (provinceList.size() != 0) {
                    searchProvince(provinceList.get(0));
                }
                if (isKeyboardShow) {
                    hideKeyboard();
                }
                pvOptions.show();
            }
        });

        editLocation.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search key triggers a lookup, and only once currentLocation exists.
                // When it exists, the key is consumed even for empty text, which starts no search;
                // when it is null, the event is passed on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String address = v.getText().toString();
                    if (currentLocation != null) {
                        String cityCode = currentLocation.getCityCode();
                        if (address != null && !address.equals("")) {
                            getLatlon(address, cityCode);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        // Returns whatever the static fields last held, which is null for any field that no fix or
        // selection has filled yet.
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_LOCATION_KEY, lbsAddr);
                intent.putExtra(RESULT_LONGITUDE_KEY, lbsLongitude);
                intent.putExtra(RESULT_LATITUDE_KEY, lbsLatitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Empty camera callbacks: nothing waits for an animation to finish.
     */
    @Override
    public void onFinish() {

    }

    @Override
    public void onCancel() {

    }


    /**
     * 从天而降地，放大绽放
     */
    private void growInto(final Marker marker, final LatLng latLng) {
        // Hides the marker, then redraws its icon scaled along an accelerating curve until it
        // reaches full size, and swaps the original bitmap back in at the end.
        marker.setVisible(false);
        //动画轨迹
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();

        final Bitmap bitMap = marker.getIcons().get(0).getBitmap();
        final int width = bitMap.getWidth();
        final int height = bitMap.getHeight();
        final Interpolator interpolator = new AccelerateInterpolator();
        final float durationInMs = 250;

        handler.post(new Runnable() {
            @Override
            public void run() {
                //计算已经过去的时间
                long elapsed = SystemClock.uptimeMillis() - start;
                //利用插值器，根据当前已经过去的时间，计算并获取当前所占时间的比例
                float t = interpolator.getInterpolation(elapsed / durationInMs);

                // AccelerateInterpolator with its default factor squares the fraction. At 125 of
                // 250 ms, t is 0.25 and an 80 px wide icon is drawn 20 px wide; past 250 ms, t is
                // clamped to 1.
                if (t > 1) {
                    t = 1;
                }
                int w = (int) (width * t);
                int h = (int) (height * t);

                // In the first frames t is small enough that a side rounds to 0, and a scaled
                // bitmap cannot have a zero side, so those frames draw nothing.
                if (w > 0 && h > 0) {
                    Bitmap bitmapTemp = Bitmap.createScaledBitmap(bitMap, w, h, true);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmapTemp));
                    //可见
                    marker.setVisible(true);

                    // Recycles the previous frame's bitmap before keeping a reference to the new
                    // one, so each scaled copy is freed when the next frame replaces it.
                    if (lastMarkerBitMap != null && !lastMarkerBitMap.isRecycled()) {
                        lastMarkerBitMap.recycle();
                    }
                    ArrayList<BitmapDescriptor> bitmaps = marker.getIcons();
                    if (bitmaps != null && bitmaps.size() > 0) {
                        lastMarkerBitMap = marker.getIcons().get(0).getBitmap();
                    }
                }


                // Reposts every 16 ms while the icon is still growing; the final branch frees the
                // last scaled frame and restores the full-size bitmap.
                if (t < 1.0 && count < 10) {
                    //每16ms更新一次，即大概每秒60次
                    handler.postDelayed(this, 16);
                } else {
                    if (lastMarkerBitMap != null && !lastMarkerBitMap.isRecycled()) {
                        lastMarkerBitMap.recycle();
                    }

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitMap));
                    marker.setVisible(true);
                }


                // Runs at the end of every frame, including the last, so each frame requests the
                // address of latLng.
                getAddress(new LatLonPoint(latLng.latitude, latLng.longitude));
            }
        });
    }


    /**
     * 搜索基础代码
     */
    /*-------------------------------------*******-----------------------------------------*/
    private void initSearch() {
        // Starts the country-level search while selectedLevel is still "country", so its result
        // builds the province picker.
        DistrictSearch districtSearch = new DistrictSearch(this);
        districtSearch.setOnDistrictSearchListener(this);
        // The query is attached to the search object before the asynchronous call. The same
        // order is used in querySubDistrict.

        //初始化行政区查询
        DistrictSearchQuery query = new DistrictSearchQuery("中国", DistrictSearchQuery.KEYWORDS_COUNTRY, 0);
        districtSearch.setQuery(query);
        districtSearch.searchDistrictAnsy();
    }

    /**
     * Searches by the item's own name and level; onDistrictSearched reads the result according to
     * selectedLevel, not the level asked for here.
     */
    private void querySubDistrict(DistrictItem districtItem) {
        DistrictSearch districtSearch = new DistrictSearch(this);
        districtSearch.setOnDistrictSearchListener(this);

        //初始化行政区查询
        DistrictSearchQuery query = new DistrictSearchQuery(districtItem.getName(), districtItem.getLevel(), 0);
        districtSearch.setQuery(query);
        districtSearch.searchDistrictAnsy();
    }

    /**
     * Records the province and asks for its sub-districts, except for items with either of the two
     * listed city codes; for those, the city wheel keeps its previous contents.
     */
    private void searchProvince(DistrictItem districtItem) {
        //当前查询为省份
        selectedLevel = "province";
        currentDistrictItem = districtItem;

        /*特定城市编码不查询下一级*/
        if (districtItem.getCitycode().equals("1852") || districtItem.getCitycode().equals("1886")) {
        } else {
            /*查询下一级行政区*/
            selectedLevel = DistrictSearchQuery.KEYWORDS_PROVINCE;
            currentDistrictItem = districtItem;
            querySubDistrict(districtItem);
        }
    }

    /**
     * 行政区查询回调
     */
    @Override
    public void onDistrictSearched(DistrictResult result) {
        // Reads only the first district in the result. At country level its children become the
        // province list and the picker; at province level they become cityList, currentLocations
        // and the city wheel.
        if (result == null) {
            return;
        }
        // Any district result whose error code is not success is dropped, so the picker and the city
        // list keep whatever they held before.
        if (result.getAMapException().getErrorCode() != AMapException.CODE_AMAP_SUCCESS) {
            return;
        }

        //解析result获取区域信息
        List<DistrictItem> district = (List<DistrictItem>) result.getDistrict();

        //当前为国家级
        if (selectedLevel.equals("country")) {
            /*获取所有省份信息*/
            currentDistrictItem = district.get(0);
            // The first result is taken as the country node, and its children are the provinces.
            provinceList = currentDistrictItem.getSubDistrict();
            initPopUp(provinceList);

        } else if (selectedLevel.equals("province")) {
            //当前为省级
            /*获取所有城市信息*/
            List<String> citys = new ArrayList<String>();
            cityList = district.get(0).getSubDistrict();
            currentLocations.clear();
            for (DistrictItem city : cityList) {
                citys.add(city.getName());
                LocationBean locationBean = new LocationBean();
                locationBean.setCity(city.getName());
                locationBean.setCityCode(city.getCitycode());
                locationBean.setAdCode(city.getAdcode());
                locationBean.setLatitude(city.getCenter().getLatitude());
                locationBean.setLongitude(city.getCenter().getLongitude());
                currentLocations.add(locationBean);
            }
            if (options2Items != null) {
                // Keeps the city wheel's position when the new list is long enough and otherwise
                // moves it to the last city; for example, position 5 with 3 cities becomes 2.
                int opt2Select = wheelOptions.getWvoption2().getCurrentItem();
                if (opt2Select >= citys.size() - 1) {
                    opt2Select = citys.size() - 1;
                }
                wheelOptions.getWvoption2().setAdapter(new ArrayWheelAdapter<String>(citys));
                wheelOptions.getWvoption2().setCyclic(false);
                wheelOptions.getWvoption2().setCurrentItem(opt2Select);
            }
        } else {
            LogUtils.i("search location fail at MarkLocationActivity");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client and the map view when the activity is destroyed.
        mLocationClient.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open picker and is consumed; any other key, or back with the picker
        // closed, goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && pvOptions.isShowing()) {  //如果按下的是回退键且已经显示菜单
            pvOptions.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * hide Keyboard
     */
    private void hideKeyboard() {
        // Does nothing when no view holds focus, since the window token comes from that view.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 将dp值转换成像素
     *
     * @param context   上下文
     * @param valueInDp dp值
     * @return 像素值
     */
    public float dpToPx(Context context, float valueInDp) {
        // Converts using the screen density, so 200 dp is 400 px at density 2.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);

    }
}
