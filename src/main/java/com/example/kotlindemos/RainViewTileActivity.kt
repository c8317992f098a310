/*
 * Shows a map with radar frames as tile overlays the user steps through in time, plus a satellite
 * layer, a coverage layer and banner, native and interstitial ads. onCreate wires the views and
 * asks for the map. onMapReady sets up the map, restores the saved camera and calls getTimeList.
 * getTimeList fetches the frame list off the main thread through getListTimeInfoRainView, fills
 * the shared time and path lists, and calls updateTileArrayFirst to build all overlays. After
 * that, the time seek bar, arrow buttons and toolbar items move the shared index and call
 * updateTileArray, which swaps only the radar overlay.
 */
package com.example.kotlindemos

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider

import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.jsoup.Jsoup

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as its own listener for the transparency seek bar, for map readiness and for camera idle
 * events. The time seek bar gets a separate anonymous listener in onCreate.
 */
class RainViewTileActivity : AppCompatActivity()
    , SeekBar.OnSeekBarChangeListener
    , OnMapReadyCallback, GoogleMap.OnCameraIdleListener {
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mTransparencyBar: SeekBar
    // Replaced by a new overlay on each frame change. It is first assigned in
    // updateTileArrayFirst, so handlers check isInitialized or run only after the lists are
    // filled.
    private lateinit var mRadarTiles: TileOverlay
    // The satellite overlay. Its visibility follows mCloudCheck.
    private lateinit var mCloudTile: TileOverlay
    private lateinit var mCoverageTile: TileOverlay
    private lateinit var mTimeTextView: TextView
    private lateinit var mSeekBar: SeekBar
    private lateinit var mCloudView: CheckBox
    // Checkbox state kept as a field, so an overlay set rebuilt on refresh starts with the same
    // satellite visibility.
    var mCloudCheck: Boolean = false
    private lateinit var mProgressCircular: ProgressBar
    // Last value of the transparency bar, from 0 to TRANSPARENCY_MAX. It is applied again to each
    // overlay created later, because a new overlay does not inherit it.
    var progressInt = 0
    var nativeAd: NativeAd? = null
    private lateinit var ad_view: AdView
    private var mInterstitialAd: InterstitialAd? = null
    private var mAdIsLoading = false
    private lateinit var backwardView: ImageView
    private lateinit var refreshView: ImageView
    private lateinit var forwardView: ImageView
    val AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"
    // Divisor that maps bar progress to overlay transparency: progress 40 gives 40 / 100 = 0.4.
    private val TRANSPARENCY_MAX = 100
    // Raw fetch result. It alternates a time stamp in seconds and a tile path, with past frames
    // first, then nowcast frames, and the satellite pair last.
    var mTotalArrayList: ArrayList<String> = ArrayList()
    // Formatted times, one per radar frame. mUrlArrayList holds the paths at the same positions,
    // so one index selects both.
    var mTimeArrayList: ArrayList<String> = ArrayList()
    var mUrlArrayList: ArrayList<String> = ArrayList()
    // Position of the shown frame in both lists. The time seek bar mirrors it as progress = size -
    // 1 - index. getTimeList overwrites the starting value.
    var index = 12
    // Handle to the running fetch, so that a refresh or onDestroy can cancel it.
    private var loadJob: Job? = null
    // Radar URL template with three %d slots for zoom, x and y. The radar tile provider reads this
    // field each time a tile is requested, not when the provider is built, so it follows later
    // reassignments.
    var mRainViewUrl = "https://tilecache.rainviewer.com/v2/radar/"
    private var TAG = "RainViewTileFragment"
    // The activity itself, passed to InterstitialAd.load.
    var context: Context = this


    companion object {
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getMapAsync(this) delivers onMapReady later, and onMapReady reads the views assigned
        // below.
        setContentView(R.layout.rain_viewer2)
        (supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(this)
        mTransparencyBar = findViewById(R.id.transparencySeekBar)
        mTransparencyBar.max = TRANSPARENCY_MAX
        // Progress 0 means transparency 0, so overlays start fully opaque.
        mTransparencyBar.progress = 0
        mTimeTextView = findViewById(R.id.TimeText)
        mSeekBar = findViewById(R.id.seekbarduration)
        mCloudView = findViewById(R.id.cloud)
        mProgressCircular = findViewById(R.id.progress_circular)
        ad_view = findViewById<AdView>(R.id.ad_view)
        val toolbar = findViewById<Toolbar>(R.id.toolbar2)

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The bar runs backwards over the list. With 16 frames, progress 0 gives index 15
                // and progress 15 gives index 0.
                index = mTimeArrayList.size - 1 - progress
                // Keeps index in range when the bar's max is larger than the list allows, for
                // example while the lists are empty during a refresh.
                if (index < 0) index = 0
                if (mTimeArrayList.size != 0) {
                    mTimeTextView.text = mTimeArrayList[index]
                }
                Log.d("TESTSEEKBAR", "" + index)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The radar overlay is replaced only when the drag ends, so dragging does not rebuild
            // a layer at every step. A non-empty time list means getTimeList has already built the
            // overlays in the same main-thread run, so mRadarTiles exists.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mTimeArrayList.isNotEmpty()) {
                    mTimeTextView.text = mTimeArrayList[index]
                    updateTileArray()
                }
            }
        })

        // If the overlays are not built yet, the flag is applied in updateTileArrayFirst. An
        // interstitial is shown only if one has loaded.
        mCloudView.setOnCheckedChangeListener { buttonView, isChecked ->
            mCloudCheck = isChecked
            if (::mCloudTile.isInitialized) mCloudTile.isVisible = mCloudCheck
            showInterstitial()
        }

        backwardView = findViewById(R.id.backward)
        refreshView = findViewById(R.id.refresh)
        forwardView = findViewById(R.id.forward)

        // These menu items use the same stepping logic as the image buttons set up in onMapReady.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.backward -> {
                    if (mTimeArrayList != null) {
                        // Steps to the earlier list entry. Stepping below 0 is undone, so the
                        // shown frame stays.
                        index -= 1
                        Log.d("TESTARROW", index.toString() + " : " + mTimeArrayList.size)
                        if (index >= 0) {
                            mTimeTextView.text = mTimeArrayList[index]
                            // Setting progress fires the time bar's onProgressChanged, which
                            // derives the same index back: size - 1 - (size - 1 - index) = index.
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateTileArray()
                        } else {
                            index = 0
                        }
                        Log.d("TESTARROW", index.toString())
                    }
                }
                R.id.forward -> {
                    if (mTimeArrayList != null) {
                        // Steps to the later list entry. Stepping past the end clamps index back
                        // to the last position without redrawing.
                        index += 1
                        Log.d("TESTARROW", index.toString() + " : " + mTimeArrayList.size)
                        if (index < mTimeArrayList.size) {
                            mTimeTextView.text = mTimeArrayList[index]
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateTileArray()
                        } else {
                            index = mTimeArrayList.size - 1
                        }
                        Log.d("TESTARROW", index.toString())
                    }
                }
                R.id.refresh -> {
                    // Refresh shows a loaded interstitial, then fetches the lists again and
                    // rebuilds every overlay.
                    showInterstitial()
                    getTimeList()
                }
            }
            true
        }

        // The loaded native ad is kept in nativeAd. A load failure only calls the base handler.
        val adLoader = AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID")
            .apply {
                withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                    }
                })
                forNativeAd { ad: NativeAd -> nativeAd = ad }
            }
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
        // Asks for fine location if it is not yet granted.
        enableMyLocation()

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions calls methods annotated with @AfterPermissionGranted whose code matches,
        // so enableMyLocation runs again after the user grants.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)

    }

    // The code 123 in the annotation must match the request code below, or the re-run after a
    // grant does not happen. Before the map exists, onMapReady turns on the location layer itself.
    @AfterPermissionGranted(123)
    private fun enableMyLocation() {
        // Check if location permissions are already available
        if (!hasLocationPermission()) {
            // Request location permission
            EasyPermissions.requestPermissions(this,
                getString(R.string.location),
                123,
                Manifest.permission.ACCESS_FINE_LOCATION)


        } else if (::mGoogleMap.isInitialized) {
            // Granted after the map was set up: its my-location layer is turned on now.
            mGoogleMap.isMyLocationEnabled = true
        }
    }

    // The load is asynchronous. Both outcomes clear mAdIsLoading, so onMapReady can start another
    // load. Only success fills mInterstitialAd, which showInterstitial needs.
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            context,
            AD_UNIT_ID,
            adRequest,
            object : InterstitialAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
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

    // Does nothing while no ad is loaded. After a dismissal the next ad is loaded; after a failure
    // to show, none is loaded here.
    private fun showInterstitial() {
        mInterstitialAd?.let { ad ->
            ad.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null

                    // Preload the next ad
                    loadAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    Log.d(TAG, "Ad failed to show.")
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
            // The callback is attached before show, so dismissal or failure clears the reference.
            ad.show(this)
        }
    }

    // Everything that needs mGoogleMap is set up here, including the first fetch and the arrow
    // buttons.
    override fun onMapReady(map: GoogleMap) {
        // Start loading the interstitial ad if none is loaded or loading.
        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            loadAd()
        }
        map.mapType = GoogleMap.MAP_TYPE_NORMAL
        // Assigned before getTimeList, because the overlays built from the fetch are added to this
        // map.
        mGoogleMap = map

        // Turning on the my-location layer without the permission throws SecurityException, so it
        // is guarded.
        if (hasLocationPermission()) {
            mGoogleMap.isMyLocationEnabled = true
            mGoogleMap.uiSettings.isMyLocationButtonEnabled = true
        }


        val uiSettings = mGoogleMap.uiSettings
        uiSettings.isZoomControlsEnabled = true
        uiSettings.isMyLocationButtonEnabled = true
        uiSettings.isCompassEnabled = true
        uiSettings.isIndoorLevelPickerEnabled = true
        uiSettings.isMapToolbarEnabled = true
        uiSettings.isZoomGesturesEnabled = true
        uiSettings.isScrollGesturesEnabled = true
        uiSettings.isTiltGesturesEnabled = true
        uiSettings.isRotateGesturesEnabled = true
        // Each settled camera move is saved by onCameraIdle.
        mGoogleMap.setOnCameraIdleListener(this)


        // Starts the first fetch. Overlays appear only when it finishes.
        getTimeList()






        // Add a listener to the network tiles map to observe transparency changes
        mTransparencyBar.setOnSeekBarChangeListener(this)

        val adRequest2 = AdRequest.Builder().build()
        // Loads the banner ad. onPause, onResume and onDestroy forward the lifecycle to it.
        ad_view.loadAd(adRequest2)

        // Reads what onCameraIdle saved as strings, with defaults on first run. The zoom is
        // rounded to a whole level, so a saved 6.7 restores as 7.
        val sharedPref = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val defaultLat = 37.0
        val defaultLng = 127.6
        val defaultZoom = 5.0f
        val lat = sharedPref.getString("center_latitude", "$defaultLat")!!.toDouble()
        val lng = sharedPref.getString("center_longitude", "$defaultLng")!!.toDouble()
        val zoom = sharedPref.getString("center_zoom", "$defaultZoom")!!.toFloat().roundToInt()

        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
            LatLng(lat, lng),
            zoom.toFloat()
        )
        mGoogleMap.moveCamera(cameraUpdate)

        // These buttons repeat the toolbar's backward and forward logic, but they act only when
        // the time list is non-empty.
        backwardView.setOnClickListener {
            if (mTimeArrayList.isNotEmpty()) {
                index -= 1
                Log.d("TESTARROW", index.toString() + " : " + mTimeArrayList.size)
                if (index >= 0) {
                    mTimeTextView.text = mTimeArrayList[index]
                    mSeekBar.progress = mTimeArrayList.size - 1 - index
                    updateTileArray()
                } else {
                    index = 0
                }
                Log.d("TESTARROW", index.toString())
            }
        }

        forwardView.setOnClickListener {
            if (mTimeArrayList.isNotEmpty()) {
                index += 1
                Log.d("TESTARROW", index.toString() + " : " + mTimeArrayList.size)
                if (index < mTimeArrayList.size) {
                    mTimeTextView.text = mTimeArrayList[index]
                    mSeekBar.progress = mTimeArrayList.size - 1 - index
                    updateTileArray()
                } else {
                    index = mTimeArrayList.size - 1
                }
                Log.d("TESTARROW", index.toString())
            }
        }

        // Same as the toolbar refresh item.
        refreshView.setOnClickListener {
            showInterstitial()
            getTimeList()
        }

    }


    private fun hasLocationPermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    // Called after each pan or zoom settles, so the next onMapReady restores the last view.
    override fun onCameraIdle() {
        val sharedPref = getSharedPreferences("pref", MODE_PRIVATE)
        val editor = sharedPref.edit()
        val center_lat = mGoogleMap.cameraPosition.target.latitude.toString()
        val center_lng = mGoogleMap.cameraPosition.target.longitude.toString()
        val center_zoom = mGoogleMap.cameraPosition.zoom.toString()

        editor.putString("center_latitude", center_lat)
        editor.putString("center_longitude", center_lng)
        editor.putString("center_zoom", center_zoom)
        // commit writes synchronously on the main thread before returning.
        editor.commit()

        Log.d("TESTMAP", "" + center_lat + center_lng + center_zoom)
    }


    // Shows the spinner, then fetches and rebuilds the frame lists on the main thread. Only the
    // fetch itself is moved to IO. The lists are cleared first, so an empty fetch leaves no old
    // frames. A load still under way is cancelled, so two never fill the same lists.
    private fun getTimeList() {
        mProgressCircular.visibility = (View.VISIBLE)
        loadJob?.cancel()
        // The coroutine runs on Main, so list and view changes happen on the UI thread. The fetch
        // below suspends it while the work runs on IO.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            mTotalArrayList.clear()
            mTimeArrayList.clear()
            mUrlArrayList.clear()
            // Replaces the list with a new object. An empty result means the fetch failed or
            // returned no data.
            mTotalArrayList = getListTimeInfoRainView()
            // Formats month, day, weekday, hour and minute in the device's default locale and time
            // zone.
            var gmtTime: SimpleDateFormat =
                SimpleDateFormat("MM. dd (E) HH: mm", Locale.getDefault())
            var date: Date
            // Entries alternate time stamp / path; the last pair is the satellite frame.
            for (i in 0 until mTotalArrayList.size - 2) {
                if (i % 2 == 0) {
                    // The stamps are in seconds, and Date takes milliseconds.
                    date = Date(mTotalArrayList[i].toLong() * 1000)
                    mTimeArrayList.add(gmtTime.format(date))
                } else {
                    mUrlArrayList.add(mTotalArrayList[i])
                }
            }

            if (mTimeArrayList != null) {
                // The bar's max matches the last index, so each step of the bar is one frame.
                mSeekBar.max = mTimeArrayList.size - 1
            }
            // Starts seven entries back from the newest frame, or at the first of a shorter list.
            // With 16 frames, index is 9 and the seek bar below is set to 16 - 1 - 9 = 6.
            index = mTimeArrayList.size - 7
            // With fewer than 7 frames, index would be negative, so it is clamped to the first
            // frame.
            if (index < 0) index = 0
            Log.d("TESTWORLDRADAR", index.toString())
            if (mTimeArrayList.size != 0) {
                mTimeTextView.text = mTimeArrayList[index]
            }

            // After a failed fetch the map is not cleared, so the overlays from the previous load
            // stay visible.
            if (mUrlArrayList.size != 0) {
                updateTileArrayFirst()
            }
            Log.d("TESTWORLDRADAR", index.toString())
            // Setting progress also fires the time bar listener, which computes the same index
            // back from it.
            mSeekBar.progress = mTimeArrayList.size - 1 - index

            Log.d(
                "TESTWORLDRADAR",
                "GetTimeList Done!" + index
            )
            // The spinner hides only when the coroutine reaches the end, not when it is cancelled.
            mProgressCircular.visibility = (View.INVISIBLE)

        }

    }


    // Drops every overlay on the map and rebuilds all three (coverage, satellite, radar). Later
    // calls to updateTileArray replace only the radar overlay. Requires mUrlArrayList to be
    // non-empty and mGoogleMap to be set. mCloudTile and mRadarTiles are first assigned here, and
    // the other handlers need them.
    fun updateTileArrayFirst() {
        // Inserts the frame path and leaves the three %d slots for the provider.
        mRainViewUrl =
            "https://tilecache.rainviewer.com" + mUrlArrayList[index] + "/512/%d/%d/%d/5/1_1.png"
        Log.d(
            "TESTWORLDRADAR",
            mRainViewUrl
        )
        // Built before mGoogleMap.clear, but added to the map only after the clear.
        val tileProviderRADAR: TileProvider = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                val s =
                    java.lang.String.format(Locale.US, mRainViewUrl, zoom, x, y)

                var url: URL? = null
                try {
                    url = URL(s)
                } catch (e: MalformedURLException) {
                    // A malformed URL throws AssertionError rather than returning null.
                    throw AssertionError(e)
                }
                return url
            }
        }

        Log.d(
            "TESTWORLDRADAR",
            mRainViewUrl
        )
        // Removes every overlay from earlier runs, so repeated refreshes do not stack layers.
        mGoogleMap.clear()

        // The coverage URL is fixed and is the same for every frame.
        val tileProviderCOVERAGE: TileProvider = object : UrlTileProvider(256, 256) {
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                val s =
                    "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png".format(
                        Locale.US, zoom,
                        x,
                        y
                    )

                Log.d(
                    "TESTWORLDRADAR",
                    s
                )
                var url: URL? = null
                try {
                    url = URL(s)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
                return url
            }

            // Hide tile out of bounds
            private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                val minZoom = 12
                val maxZoom = 16
                return if (zoom in minZoom..maxZoom) {
                    true
                } else false
            }
        }

        // The last list entry, the satellite path, is taken now: a refresh clears the list while
        // tiles are still requested.
        val satelitePath = mTotalArrayList[mTotalArrayList.size - 1]
        // The captured satelitePath is used, not the shared list, so tile requests still work
        // while a refresh has emptied the list.
        val tileProviderSATELITE: TileProvider = object : UrlTileProvider(256, 256) {
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                val s =
                    "https://tilecache.rainviewer.com${satelitePath}/512/%d/%d/%d/0/0_0.png".format(
                        Locale.US, zoom,
                        x,
                        y
                    )

                Log.d(
                    "TESTWORLDRADAR",
                    s
                )
                var url: URL? = null
                try {
                    url = URL(s)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
                return url
            }

            // Hide tile out of bounds
            private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                val minZoom = 12
                val maxZoom = 16
                return if (zoom in minZoom..maxZoom) {
                    true
                } else false
            }
        }


        // Coverage is drawn at transparency 0.9, so only a faint layer shows. The transparency bar
        // never changes it.
        mCoverageTile= mGoogleMap.addTileOverlay(TileOverlayOptions()
            .tileProvider(tileProviderCOVERAGE).fadeIn(false))!!
        mCoverageTile.transparency = 0.9f


        mCloudTile = mGoogleMap.addTileOverlay(TileOverlayOptions()
            .tileProvider(tileProviderSATELITE).fadeIn(false))!!
        // The satellite layer stays hidden unless the checkbox is on.
        if (!mCloudCheck) {
            mCloudTile.isVisible = false
        }
        mRadarTiles = mGoogleMap.addTileOverlay(TileOverlayOptions()
            .tileProvider(tileProviderRADAR).fadeIn(false))!!
        // Radar and satellite take the bar's value. For example, progressInt 25 gives transparency
        // 0.25.
        mRadarTiles.transparency = progressInt.toFloat() / TRANSPARENCY_MAX
        mCloudTile.transparency = progressInt.toFloat() / TRANSPARENCY_MAX

    }


    // Swaps only the radar overlay for the frame at index. Needs updateTileArrayFirst to have run
    // so mRadarTiles exists. The old overlay is removed before the new one is added, so only one
    // radar layer shows.
    fun updateTileArray() {
        mRainViewUrl =
            "https://tilecache.rainviewer.com" + mUrlArrayList[index] + "/512/%d/%d/%d/5/1_1.png"
        Log.d(
            "TESTWORLDRADAR",
            mRainViewUrl
        )
        val tileProviderRADAR: TileProvider = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                val s =
                    java.lang.String.format(Locale.US, mRainViewUrl, zoom, x, y)

                var url: URL? = null
                try {
                    url = URL(s)
                } catch (e: MalformedURLException) {
                    throw AssertionError(e)
                }
                return url
            }
        }
        Log.d(
            "TESTWORLDRADAR",
            mRainViewUrl
        )
        // The old layer is removed first. Coverage and satellite are not touched here.
        mRadarTiles.remove()
        mRadarTiles = mGoogleMap.addTileOverlay(TileOverlayOptions()
            .tileProvider(tileProviderRADAR).fadeIn(false))!!
        // The new overlay keeps the current transparency setting.
        mRadarTiles.transparency = progressInt.toFloat() / TRANSPARENCY_MAX
    }

    // Runs on IO and returns a flat list: a time and a path for each past frame, then for each
    // nowcast frame, then one pair from the last infrared element. With 13 past frames and 3
    // nowcast frames, the list has 34 entries.
    suspend fun getListTimeInfoRainView(): ArrayList<String> = withContext(Dispatchers.IO) {
        val resultArrayList = ArrayList<String>()
        try {
            // ignoreContentType lets Jsoup accept a JSON response. doc.text() returns the body
            // text, which JSONObject parses.
            val doc = Jsoup.connect(radarServer("server_weather_maps", "https://weather-maps.example") + "/weather-maps.json")
                .ignoreContentType(true).get()
            val obj = JSONObject(doc.text())
            val objectRadar = obj.getJSONObject("radar")
            val arrayTimePast = objectRadar.getJSONArray("past")
            val objectSatelite = obj.getJSONObject("satellite")
            val arrayTimeSatelite = objectSatelite.getJSONArray("infrared")
            val arrayTimeNowcast = objectRadar.getJSONArray("nowcast")
            for (i in 0 until arrayTimePast.length()) {
                val timeStamp = arrayTimePast.getJSONObject(i).getString("time")
                val timePath = arrayTimePast.getJSONObject(i).getString("path")
                Log.d(
                    "TESTWORLDRADAR",
                    "$timeStamp: $timePath"
                )
                resultArrayList.add(timeStamp)
                resultArrayList.add(timePath)
            }
            for (i in 0 until arrayTimeNowcast.length()) {
                val timeStamp = arrayTimeNowcast.getJSONObject(i).getString("time")
                val timePath = arrayTimeNowcast.getJSONObject(i).getString("path")
                Log.d(
                    "TESTWORLDRADAR",
                    "$timeStamp: $timePath"
                )
                resultArrayList.add(timeStamp)
                resultArrayList.add(timePath)
            }
            // An empty infrared array makes index -1 throw here. The catch then returns an empty
            // list.
            val timeStampSatelite =
                arrayTimeSatelite.getJSONObject(arrayTimeSatelite.length() - 1)
                    .getString("time")
            val timePathSatelite =
                arrayTimeSatelite.getJSONObject(arrayTimeSatelite.length() - 1)
                    .getString("path")
            resultArrayList.add(timeStampSatelite)
            resultArrayList.add(timePathSatelite)
            Log.d(
                "TESTWORLDRADAR",
                "$timeStampSatelite: $timePathSatelite"
            )
        } catch (e: java.lang.Exception) {
            // On any failure, return an empty list rather than partial results.
            resultArrayList.clear()
        }
        // The withContext block evaluates to this list, which becomes the function's result.
        resultArrayList
    }


    // Applies to the overlays that exist and stores the value for overlays built later. Coverage
    // is not affected.
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Update the transparency of the radar and cloud tiles
        if (::mRadarTiles.isInitialized) mRadarTiles.transparency = progress.toFloat() / TRANSPARENCY_MAX
        if (::mCloudTile.isInitialized) mCloudTile.transparency = progress.toFloat() / TRANSPARENCY_MAX
        progressInt = progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    override fun onPause() {
        if (ad_view != null) {
            ad_view.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (ad_view != null) {
            ad_view.resume()
        }
    }

    override fun onDestroy() {
        if (ad_view != null) {
            ad_view.destroy()
        }
        // Cancels the fetch, so its main-thread continuation does not touch views after the
        // activity is destroyed.
        loadJob?.cancel()
        super.onDestroy()
    }


}
