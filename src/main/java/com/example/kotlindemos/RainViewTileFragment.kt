/*
 * Shows a map with weather tile overlays from the RainViewer tile cache and lets the user step
 * through radar frames. Once the map is ready, getTimeList fetches a frame list on a background
 * thread and splits it into display times and tile paths. updateTileArrayFirst then rebuilds the
 * coverage, cloud and radar overlays, and later frame changes from the duration bar or the toolbar
 * arrows go through updateTileArray, which swaps only the radar overlay. The shared index selects
 * the frame in both lists, and the duration bar holds it reversed as progress = size - 1 - index.
 * A second bar sets overlay transparency, the camera position is saved to shared preferences when
 * the camera stops and restored when the map is ready, and banner and interstitial ads load
 * alongside.
 */
package com.example.kotlindemos

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider

import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

import pub.devrel.easypermissions.EasyPermissions

/**
 * The fragment itself listens to the transparency bar, the map callback and camera idle events;
 * the duration bar uses its own anonymous listener.
 */
class RainViewTileFragment : Fragment(), SeekBar.OnSeekBarChangeListener, OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener {
    val AD_UNIT_ID: String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mTransparencyBar: SeekBar
    private lateinit var mRadarTiles: TileOverlay
    private lateinit var mTimeTextView: TextView
    private lateinit var mSeekBar: SeekBar
    private lateinit var mCloudTile: TileOverlay
    private lateinit var mCoverageTile: TileOverlay
    private lateinit var mCloudView: CheckBox
    private lateinit var mProgressCircular: ProgressBar
    private var TAG = "RainViewTileFragment"
    private var permissionDenied = false
    private lateinit var ad_view: AdView
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Last transparency progress, 0 to 100, kept so that overlays created later start at the same
     * transparency as the bar.
     */
    var progressInt: Int = 0
    /**
     * Flat list from getListTimeInfoRainView laid out as time, path, time, path, with the
     * satellite frame as the final pair.
     */
    var mTotalArrayList: ArrayList<String> = ArrayList()
    /**
     * Formatted frame times, parallel to mUrlArrayList, so one index picks both the label and the
     * tile path of the same frame.
     */
    var mTimeArrayList: ArrayList<String> = ArrayList()
    var mUrlArrayList: ArrayList<String> = ArrayList()

    /**
     * Selected frame in mTimeArrayList and mUrlArrayList; getTimeList overwrites this starting
     * value before any tiles are built.
     */
    var index: Int = 12
    /**
     * Coroutine of the latest getTimeList, kept so that a new refresh or onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    /**
     * Radar tile URL template; after the first update it holds a frame path with three %d slots
     * that the radar tile provider fills.
     */
    var mRainViewUrl = "https://tilecache.rainviewer.com/v2/radar/"

    /**
     * Transparency bar maximum; progress divided by this gives the 0 to 1 value the overlays take,
     * so 40 becomes 0.4.
     */
    private val TRANSPARENCY_MAX = 100

    /**
     * True while an interstitial request is in flight, so onMapReady does not start a second one.
     */
    private var mAdIsLoading: Boolean = false
    /**
     * Cloud checkbox state, kept because the cloud overlay is recreated on each refresh and must
     * pick the state up again.
     */
    var mCloudCheck = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.rain_viewer2, container, false)

        mTransparencyBar = rootView.findViewById(R.id.transparencySeekBar)
        // Progress 0 leaves the overlays opaque and matches the starting progressInt of 0.
        mTransparencyBar.max = TRANSPARENCY_MAX
        mTransparencyBar.progress = 0
        mTimeTextView = rootView.findViewById(R.id.TimeText)
        mSeekBar = rootView.findViewById(R.id.seekbarduration)
        mCloudView = rootView.findViewById<CheckBox>(R.id.cloud)
        mProgressCircular = rootView.findViewById(R.id.progress_circular)
        ad_view = rootView.findViewById(R.id.ad_view)

        val toolbar: Toolbar = rootView.findViewById(R.id.toolbar2)
        toolbar.inflateMenu(R.menu.control_menu)
        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress runs opposite to the frame order: with 16 frames, progress 0 selects
                // the last frame (index 15) and progress 15 selects the first.
                index = mTimeArrayList.size - 1 - progress

                // With an empty list the formula gives a negative value, so it is clamped to 0 to
                // keep later lookups in range.
                if (index < 0) index = 0
                if (mTimeArrayList.size != 0) {
                    // Only the label changes while dragging; tiles are rebuilt once on release, so
                    // a drag does not add an overlay per step.
                    mTimeTextView.setText(mTimeArrayList[index])

                }
                Log.d("TESTSEEKBAR", index.toString() + "")

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mTimeArrayList.isNotEmpty()) {
                    mTimeTextView.setText(mTimeArrayList[index])
                    // A non-empty time list comes with a non-empty path list, so getTimeList has
                    // already created mRadarTiles through updateTileArrayFirst, which
                    // updateTileArray needs.
                    updateTileArray()
                }
            }
        })
        mCloudView.setOnCheckedChangeListener { compoundButton, isChecked ->
            mCloudCheck = isChecked
            // The overlay exists only after the first frame list arrives, so before that only
            // mCloudCheck is stored, and updateTileArrayFirst applies it.
            if (::mCloudTile.isInitialized) mCloudTile.isVisible = isChecked
        }

        toolbar.setOnMenuItemClickListener { item ->
            // Handle item selection
            when (item.getItemId()) {
                R.id.refresh -> {
                    // Fetches the frame list again and resets the selected frame and every
                    // overlay.
                    getTimeList()
                }
                R.id.backward -> {
                    if (mTimeArrayList.isNotEmpty()) {
                        // Backward moves to an earlier index; the duration bar moves the other way
                        // because its progress is size - 1 - index.
                        index--

                        Log.d("TESTARROW", index.toString() + " : " + mTimeArrayList.size)

                        if (index >= 0) {
                            mTimeTextView.setText(mTimeArrayList[index])

                            // Setting progress also fires the duration bar's onProgressChanged,
                            // which works out the same index from it.
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateTileArray()
                        } else {
                            // At the first frame the decrement reaches -1, so it is undone and
                            // nothing is redrawn.
                            index = 0
                        }

                        Log.d("TESTARROW", index.toString())
                    }
                }
                R.id.forward -> {
                    if (mTimeArrayList.isNotEmpty()) {
                        index++

                        Log.d("TESTARROW", index.toString() + " : " + mTimeArrayList.size)

                        if (index < mTimeArrayList.size) {
                            mTimeTextView.setText(mTimeArrayList[index])

                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateTileArray()
                        } else {
                            // Stepping past the last frame puts the index back to size - 1 without
                            // redrawing.
                            index = mTimeArrayList.size - 1
                        }

                        Log.d("TESTARROW", index.toString())
                    }
                }
            }
            // Returning true marks every menu click as handled, including ids not matched above.
            true

        }
        return rootView

    }

    /**
     * Requests one interstitial; both callbacks clear mAdIsLoading, and only a successful load
     * leaves an ad in mInterstitialAd for showInterstitial.
     */
    private fun loadAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        // When the fragment has no context, no request is sent.
        context?.let {
            InterstitialAd.load(
                it,
                AD_UNIT_ID,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error.
                        Log.d(TAG, adError.message)
                        mInterstitialAd = null
                        mAdIsLoading = false
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        Log.d(TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                        mAdIsLoading = false
                    }
                })
        }
    }


    /**
     * Shows a loaded interstitial once: dismissal clears it and loads the next one, while a failed
     * show only clears it.
     */
    private fun showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")

                    // Don"t forget to set the ad reference to null so you don"t show the ad a second time.
                    mInterstitialAd = null
                    // Loading right after dismissal lets a new ad be ready for the next call.
                    loadAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")

                    // Don"t forget to set the ad reference to null so you don"t show the ad a second time.
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")

                }
            })
            mInterstitialAd?.show(requireActivity())
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map is a child fragment, so it is found through childFragmentManager; onMapReady
        // runs once it is ready.
        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }


    // 구글맵이 실행될 때 나옴
    override fun onMapReady(googleMap: GoogleMap) {
        // No request is made when one is already loading or an ad is already waiting.
        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            loadAd()
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL) //구글 맵 - 일반 지도
        mGoogleMap = googleMap
        // The my-location layer is enabled only with fine location permission, because enabling it
        // without the grant throws a SecurityException.
        if (hasLocationPermission()) {
            mGoogleMap.setMyLocationEnabled(true)// 내 위치 표시 및 버튼 appear
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true)
        }
        val mUiSettings = mGoogleMap.getUiSettings()
        mUiSettings.isZoomControlsEnabled = true //확대 축소 버튼
        mUiSettings.isMyLocationButtonEnabled = true //내 위치 표시 및 버튼(이미지)
        mUiSettings.isCompassEnabled = true //나침반
        mUiSettings.isIndoorLevelPickerEnabled = true //실내 레벨 선택기
        mUiSettings.isMapToolbarEnabled = true //맵 툴바
        mUiSettings.isZoomGesturesEnabled = true //확대 축소 제스처 가능
        mUiSettings.isScrollGesturesEnabled = true //스크롤 가능
        mUiSettings.isTiltGesturesEnabled = true //Tilting 가능
        mUiSettings.isRotateGesturesEnabled = true //나침반 회전 표시
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            val success: Boolean = googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    R.raw.style
                )
            )
            if (!success) {
                Log.e(TAG, "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Can't find style. Error: ", e)
        }
        // From here on, every camera stop writes the position to preferences through onCameraIdle.
        mGoogleMap.setOnCameraIdleListener(this)
        // Starts the asynchronous frame fetch; the weather overlays appear only when it completes.
        getTimeList()

        // Attached only now because its handler changes overlays that belong to mGoogleMap.
        mTransparencyBar.setOnSeekBarChangeListener(this)
        val adRequest =
            AdRequest.Builder().build()
        ad_view.loadAd(adRequest)


        //카메라 중심과 줌 최신상태 유지해주는 코드
        val pref = requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        // onCameraIdle stores these values as strings, and the defaults apply on first run; the !!
        // holds because getString with a non-null default returns that default when the key is
        // absent.
        var Lati =
            pref.getString("center_latitude", "37.0")!!.toDouble() //pref에 latitude 값만 꺼내오기, String->Double변환
        var Longi =
            pref.getString("center_longitude", "127.6")!!.toDouble() //pref에 longitude 값만 꺼내오기, String->Double변환
        var Zoom_float =
            pref.getString("center_zoom", "5.0")!!.toFloat() //pref에 zoom 값만 꺼내오기, String->Float변환
        // The saved zoom is rounded to a whole level, so 5.6 is restored as 6 and 5.4 as 5.
        val Zoom = Math.round(Zoom_float)
        // 카메라 옮기기
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngZoom(
            LatLng(Lati, Longi),
            Zoom.toFloat()
        )
        googleMap.moveCamera(cameraUpdate)
    }

    // 내 위치에 대한 권한
    private fun hasLocationPermission(): Boolean {
        // Only checks whether fine location is granted; no permission request is shown here.
        return EasyPermissions.hasPermissions(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    // 구글 map 내 카메라가 이동했을 때, 이동한 카메라 위치의 좌표와 Zoom을 얻는 함수(sharePreferences 이용)
    override fun onCameraIdle() {
        // Same preferences file and keys that onMapReady reads, so the next map start resumes at
        // this position.
        val pref: SharedPreferences =
            requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val mEdit = pref.edit()

        // 카메라 위치(좌표, 줌, 기울이기, 베어링) targrt, zoom, etc
        val Latitude = mGoogleMap.getCameraPosition().target.latitude //double 형
        val latitude: String = Latitude.toString() //String형
        val Longitude = mGoogleMap.getCameraPosition().target.longitude
        val longitude: String = Longitude.toString()
        // Zoom is a Float, so a value such as 7.25 is saved as "7.25" and rounded when restored.
        val Zoom = mGoogleMap.getCameraPosition().zoom.toString() // float형
        mEdit.putString("center_latitude", latitude)
        mEdit.putString("center_longitude", longitude)
        mEdit.putString("center_zoom", Zoom)
        // commit writes synchronously before returning, unlike apply.
        mEdit.commit()
        Log.d("TESTMAP", "" + latitude + longitude + Zoom)

    }

    // GET Rainviewer 시간 및 URL 정보
    private fun getTimeList() {
        // The spinner is hidden again at the end of the coroutine.
        mProgressCircular.setVisibility(View.VISIBLE)
        // A load still under way is cancelled, so two never fill the same lists.
        loadJob?.cancel()
        // The coroutine runs on the main thread so it can update views; only
        // getListTimeInfoRainView switches to the IO dispatcher. The scope is not bound to the
        // fragment lifecycle, which is why onDestroy cancels loadJob.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            // All three lists stay empty until the fetch returns, so the arrows and the duration
            // bar do nothing during that time.
            mTotalArrayList.clear()
            mTimeArrayList.clear()
            mUrlArrayList.clear()

            mTotalArrayList = getListTimeInfoRainView()

            val sdf =
                SimpleDateFormat("MM. dd (E) HH: mm", Locale.getDefault()) // 추출 시간을 조정하기 위해 SimpleDateFormat 이용
            // The upper bound of size - 3 leaves out the final time and path, which are the
            // satellite pair. With 34 entries, i runs from 0 to 31; even i are times and odd i are
            // paths, giving 16 of each. An empty result gives an empty range.
            for (i in 0..mTotalArrayList.size - 2 - 1) {
                if (i % 2 == 0) { // mTotalArrayList에는 시간 정보와 URL 정보가 번갈아 가며 저장되어 있음(i%2 = 0 -> 시간정보)
                    // Times are Unix seconds, so they are multiplied by 1000 for Date, which takes
                    // milliseconds.
                    var curTime = Date(mTotalArrayList[i].toLong() * 1000)
                    mTimeArrayList.add(sdf.format(curTime))
                } else {
                    mUrlArrayList.add(mTotalArrayList[i])
                }
            }


            // SeekBar의 최대 범위 설정
            if (mTimeArrayList != null) {
                // Progress then runs from 0 to size - 1, one step per frame.
                mSeekBar.max = mTimeArrayList.size - 1
            }
            // Starts six frames before the last one, or at the first of a shorter list. With 16
            // frames, index is 9 and the seekbar progress becomes 6.
            index = mTimeArrayList.size - 7
            if (index < 0) index = 0
            Log.d("TESTWORLDRADAR", index.toString())
            if (mTimeArrayList.size != 0) {
                mTimeTextView.setText(mTimeArrayList[index])
            }

            // Overlays are rebuilt only when frames arrived; with no paths, the overlays already
            // on the map stay.
            if (mUrlArrayList.size != 0) updateTileArrayFirst()

            Log.d("TESTWORLDRADAR", index.toString())

            // Moves the duration bar to the chosen frame; its listener then works out the same
            // index.
            mSeekBar.progress = mTimeArrayList.size - 1 - index
            Log.d("TESTWORLDRADAR", "GetTimeList Done!" + index)
            mProgressCircular.setVisibility(View.INVISIBLE)

        }


    }

    //mapTile을 업데이트해주는 함수
    fun updateTileArrayFirst() {
        // Put mRainViewUrl and index together
        mRainViewUrl =
            "https://tilecache.rainviewer.com" + mUrlArrayList[index] + "/512/%d/%d/%d/5/1_1.png"
        Log.d("TESTWORLDRADAR", mRainViewUrl)
        // The provider reads mRainViewUrl on every tile request instead of capturing it, and the
        // format fills zoom, x and y in that order. For zoom 4, x 13 and y 6 the template gives
        // ".../512/4/13/6/5/1_1.png".
        val tileProvider: TileProvider = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                val s = String.format(Locale.US, mRainViewUrl, zoom, x, y)
                try {
                    return URL(s)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
            }
        }

        Log.d("TESTWORLDRADAR", mRainViewUrl)
        // Removes every overlay, including those from an earlier refresh, before the three new
        // ones are added; this is why the cloud and coverage overlays are rebuilt each time.
        mGoogleMap.clear()
        // Coverage tiles do not depend on the selected frame, so their URL has a fixed path with
        // only zoom, x and y filled in.
        val coverageTileProvider: TileProvider = object : UrlTileProvider(256, 256) {
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                val coverage_url =
                    String.format(
                        Locale.US, "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png",
                        zoom,
                        x,
                        y
                    )
                Log.d("TESTWORLDRADAR", coverage_url)
                try {
                    return URL(coverage_url)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
            }

            // Whether the zoom level lies between 12 and 16
            private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                val minZoom = 12
                val maxZoom = 16
                return zoom in minZoom..maxZoom
            }
        }

        // The satellite path is taken now: a refresh clears the list while tiles are still
        // requested.
        val cloudPath = mTotalArrayList[mTotalArrayList.size - 1]
        // Unlike the radar provider, this one builds its URL from the captured cloudPath, so it
        // shows the same satellite frame whatever index is selected, until the next refresh.
        val cloudTileProvider: TileProvider = object : UrlTileProvider(256, 256) {
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                val cloud_url =
                    String.format(
                        Locale.US, "https://tilecache.rainviewer.com" + cloudPath + "/512/%d/%d/%d/0/0_0.png",
                        zoom,
                        x,
                        y
                    )
                Log.d("TESTWORLDRADAR", cloud_url)
                try {
                    return URL(cloud_url)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
            }

            // Whether the zoom level lies between 12 and 16
            private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                val minZoom = 12
                val maxZoom = 16
                return zoom in minZoom..maxZoom
            }
        }


        // Coverage transparency is fixed at 0.9 and does not follow the transparency bar; the !!
        // depends on addTileOverlay returning the new overlay.
        mCoverageTile = mGoogleMap.addTileOverlay(TileOverlayOptions().tileProvider(coverageTileProvider).fadeIn(false))!!
        mCoverageTile.setTransparency(0.9f)
        mCloudTile =
            mGoogleMap.addTileOverlay(TileOverlayOptions().tileProvider(cloudTileProvider).fadeIn(false))!!
        // The cloud overlay is built even when unchecked, so the checkbox only has to toggle its
        // visibility.
        if (!mCloudCheck) {
            mCloudTile.setVisible(false)
        }

        // The radar overlay is added last, after the coverage and cloud overlays.
        mRadarTiles =
            mGoogleMap.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider).fadeIn(false))!!

        // Both take the current bar value: progress 25 gives a transparency of 0.25.
        mRadarTiles.setTransparency(progressInt.toFloat() / TRANSPARENCY_MAX)
        mCloudTile.setTransparency(progressInt.toFloat() / TRANSPARENCY_MAX)
    }

    //mapTile을 업데이트해주는 함수
    fun updateTileArray() {
        // Put mRainViewUrl and index together
        mRainViewUrl =
            "https://tilecache.rainviewer.com" + mUrlArrayList[index] + "/512/%d/%d/%d/5/1_1.png"
        Log.d("TESTWORLDRADAR", mRainViewUrl)
        // Only the radar frame changes here; the coverage and cloud overlays from
        // updateTileArrayFirst stay as they are.
        val tileProvider: TileProvider = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                val s = String.format(Locale.US, mRainViewUrl, zoom, x, y)
                try {
                    return URL(s)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
            }
        }

        Log.d("TESTWORLDRADAR", mRainViewUrl)
        // The previous radar overlay is removed first so that frames do not stack. The lateinit
        // read throws unless updateTileArrayFirst has run.
        mRadarTiles.remove()
        mRadarTiles =
            mGoogleMap.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider).fadeIn(false))!!
        mRadarTiles.setTransparency(progressInt.toFloat() / TRANSPARENCY_MAX)
    }

    //Rainviewer 정보 JSON을 가져와 시간 및 url 정보를 List<String> 형태로 return하는 함수
    suspend fun getListTimeInfoRainView(): ArrayList<String> =
        withContext(Dispatchers.IO) {
            // Stays empty unless every step below succeeds, because result is assigned to it only
            // at the end; any exception, from the network or the JSON, returns an empty list.
            var resultArrayList: ArrayList<String> = ArrayList()
            try {
                val result: ArrayList<String> = ArrayList()
                // ignoreContentType lets Jsoup accept a response that is not HTML, and doc.text()
                // then gives the body text that JSONObject parses.
                val doc: Document =
                    Jsoup.connect(requireContext().radarServer("server_rainviewer", "https://api.rainviewer.com") + "/private/YOUR_API_KEY/weather-maps.json")
                        .ignoreContentType(true)
                        .get()
                val json = JSONObject(doc.text())

                val radar = json.getJSONObject("radar")
                val past = radar.getJSONArray("past")
                val satellite = json.getJSONObject("satellite")
                val infrared = satellite.getJSONArray("infrared")
                val radar_forecast = radar.getJSONArray("nowcast")

                // Past frames go in as time then path, in JSON order, so times stay at even
                // positions.
                for (i in 0 until past.length()) {
                    val time = past.getJSONObject(i).getString("time")
                    val path = past.getJSONObject(i).getString("path")
                    Log.d("TESTWORLDRADAR", "$time: $path")
                    result.add(time)
                    result.add(path)
                }

                // Forecast frames are appended after all past frames, so they take the higher
                // indexes.
                for (i in 0 until radar_forecast.length()) {
                    val time = radar_forecast.getJSONObject(i).getString("time")
                    val path = radar_forecast.getJSONObject(i).getString("path")
                    Log.d("TESTWORLDRADAR", "$time: $path")
                    result.add(time)
                    result.add(path)
                }


                // Only the last infrared entry is kept, as the final pair: getTimeList leaves it
                // out of the frame lists and updateTileArrayFirst reads its path. With 13 past and
                // 3 forecast frames the list holds 34 entries. An empty infrared array throws
                // here, so the whole list comes back empty.
                val time = infrared.getJSONObject(infrared.length() - 1).getString("time")
                val path = infrared.getJSONObject(infrared.length() - 1).getString("path")
                result.add(time)
                result.add(path)
                Log.d("TESTWORLDRADAR", "$time: $path")

                resultArrayList = result

            } catch (e: Exception) {
            }
            return@withContext resultArrayList
        }

    //Seekbar -> 투명도 변경
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress from 0 to 100 is divided by TRANSPARENCY_MAX, so 0 leaves the tiles opaque and
        // 100 makes them fully transparent. The isInitialized checks cover changes made before the
        // first overlays exist.
        val mapTransparencyValue = progress.toFloat()
        if (::mRadarTiles.isInitialized) mRadarTiles.setTransparency(mapTransparencyValue / TRANSPARENCY_MAX)
        if (::mCloudTile.isInitialized) mCloudTile.setTransparency(mapTransparencyValue / TRANSPARENCY_MAX)
        // Saved so that overlays made later by updateTileArrayFirst and updateTileArray start at
        // the same transparency.
        progressInt = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * The banner is paused before the fragment pauses and resumed after it resumes.
     */
    override fun onPause() {
        ad_view.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ad_view.resume()
    }

    /**
     * Cancelling loadJob stops a fetch still in progress, because its coroutine scope is tied to
     * nothing else in this fragment.
     */
    override fun onDestroy() {
        ad_view.destroy()
        loadJob?.cancel()
        super.onDestroy()
    }

    companion object {
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }
}
