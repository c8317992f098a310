/*
 * Shows a map with a time-selectable rain radar tile layer, plus an ad view and an interstitial
 * ad. Once the map is ready, a frame list is fetched off the main thread and split into display
 * labels and tile path segments held in two parallel lists. The entry at index drives a URL-based
 * radar overlay drawn with a coverage layer. The time seek bar, the toolbar arrows and getTimeList
 * keep index and progress mirrored as progress equals size minus one minus index. A second seek
 * bar sets overlay transparency, and the camera is saved on each idle and restored on the next map
 * start.
 */
package com.example.kotlindemos

import android.Manifest
import android.content.Context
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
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
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.jsoup.Jsoup
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as its own listener for the transparency seek bar, map readiness and camera idle; the time
 * seek bar uses a separate anonymous listener set in onCreateView.
 */
class JapanTileFragment : Fragment(), SeekBar.OnSeekBarChangeListener, OnMapReadyCallback,
    GoogleMap.OnCameraIdleListener {
    private lateinit var mSeekBar: SeekBar
    private lateinit var mTimeTextView: TextView
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mCoverageTile: TileOverlay
    /**
     * Holds the single radar overlay; it stays uninitialized until the first successful frame
     * load, which onProgressChanged checks before touching it.
     */
    private lateinit var mRadarTiles: TileOverlay
    private lateinit var mTransparencyBar: SeekBar
    private lateinit var mProgressCircular: ProgressBar

    private lateinit var ad_view: AdView
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Stops a second interstitial load from starting while one is pending; both load callbacks
     * reset it.
     */
    private var mAdIsLoading = false
    /**
     * Last transparency bar value, from 0 to TRANSPARENCY_MAX, reapplied to every newly added
     * radar overlay so replacing the layer keeps the user's setting.
     */
    var progressInt: Int = 0
    val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    private var mCloudView: CheckBox? = null


    /**
     * Dividing bar progress by this gives the 0.0 to 1.0 value a tile overlay takes, so 25 becomes
     * 0.25 and 100 makes the layer fully transparent.
     */
    private val TRANSPARENCY_MAX = 100

    private var mCloudTile: TileOverlay? = null
    var mCloudCheck: Boolean = false

    /**
     * Raw server entries in (validtime, basetime) order, so even positions hold valid times and
     * odd positions base times.
     */
    var mTotalArrayList: ArrayList<String> = ArrayList()
    /**
     * Display labels in reverse of the raw order; entry k comes from the same pair as
     * mUrlArrayList entry k.
     */
    var mTimeArrayList: ArrayList<String> = ArrayList()
    /**
     * Tile path segments of the form basetime/none/validtime, always the same length and order as
     * mTimeArrayList.
     */
    var mUrlArrayList: ArrayList<String> = ArrayList()


    /**
     * Position in both frame lists of the frame shown; getTimeList overwrites this starting value
     * before any tile uses it.
     */
    var index: Int = 12
    private var loadJob: Job? = null
    /**
     * Template with three %d slots for zoom, x and y; rewritten for the chosen frame before each
     * radar provider is built, and read by that provider on every tile request.
     */
    var mRainViewUrl: String = "https://tilecache.rainviewer.com/v2/radar/"
    private var TAG = "RainViewTileFragment"

    /**
     * Inflates the layout and wires the time seek bar and toolbar; the transparency bar gets its
     * listener only later, in onMapReady.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.japan_rain, container, false)

        mTransparencyBar = view.findViewById<SeekBar>(R.id.transparencySeekBar)
        mTransparencyBar.max = TRANSPARENCY_MAX
        mTransparencyBar.progress = 0
        mTimeTextView = view.findViewById(R.id.TimeText)
        mSeekBar = view.findViewById<SeekBar>(R.id.seekbarduration)
        mProgressCircular = view.findViewById(R.id.progress_circular)

        ad_view = view.findViewById(R.id.ad_view)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar2)
        toolbar.inflateMenu(R.menu.control_menu)

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress runs opposite to index: with 10 labels, progress 9 gives index 0 and
                // progress 0 gives index 9. On an empty list the result is negative, and the clamp
                // below turns it into 0.
                index = mTimeArrayList.size - progress - 1
                if (index < 0) {
                    index = 0
                }
                if (mTimeArrayList.size != 0) {
                    mTimeTextView.text = mTimeArrayList[index]
                }
                Log.d("TESTSEEKBAR", index.toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Tiles are swapped only when the drag ends, so dragging updates just the label
            // instead of rebuilding the overlay at every step.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mTimeArrayList.isNotEmpty()) {
                    mTimeTextView.text = mTimeArrayList[index]
                    updateTileArray()
                }
            }
        })
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // Moves one entry toward the start and mirrors progress, e.g. index 4 of 10
                // becomes 3 with progress 6. At index 0 the decrement is undone and nothing is
                // redrawn.
                R.id.backward ->
                    if (mTimeArrayList.isNotEmpty()) {
                        index--
                        Log.d("TESTARROW", "$index : ${mTimeArrayList.size}")
                        if (index >= 0) {
                            mTimeTextView.text = mTimeArrayList[index]
                            // Setting progress fires the seek bar listener, which recomputes the
                            // same index from it, so both stay consistent.
                            mSeekBar.progress = mTimeArrayList.size-1 - index
                            updateTileArray()
                        } else {
                            index = 0
                        }
                        Log.d("TESTARROW", index.toString())
                    }
                // Moves one entry toward the end; stepping past the last entry pulls index back to
                // size minus one with no redraw.
                R.id.forward ->
                    if (mTimeArrayList.isNotEmpty()) {
                        index++
                        Log.d("TESTARROW", "$index : ${mTimeArrayList.size}")
                        if(index < mTimeArrayList.size) {
                            mTimeTextView.text = mTimeArrayList[index]
                            mSeekBar.progress = mTimeArrayList.size-1 - index
                            updateTileArray()
                        }else{
                            index =mTimeArrayList.size - 1
                        }
                        Log.d("TESTARROW", index.toString())
                    }
                // Reloads the whole frame list, which also rebuilds both overlays through
                // getTimeList.
                R.id.refresh ->
                    getTimeList()
            }
            true
        }
        return view
    }

    /**
     * Requests an interstitial asynchronously; the ad reaches mInterstitialAd only through the
     * callback, and no request is sent while the fragment has no context.
     */
    private fun loadAd() {
        var adRequest = AdRequest.Builder().build()
        context?.let {
            InterstitialAd.load(
                it,
                AD_UNIT_ID,
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d(TAG, "Ad was loaded.")
                        mInterstitialAd = interstitialAd
                        mAdIsLoading = false
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error.
                        Log.d(TAG, adError.message)
                        mInterstitialAd = null
                        mAdIsLoading = false
                    }
                })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map arrives through onMapReady; if the layout has no child map fragment, the ?. call
        // skips the request and no map setup runs.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    /**
     * Performs all setup that needs the map: ad loading, UI settings, style, the first frame load
     * and restoring the camera.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            loadAd()
        }
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        mGoogleMap = googleMap
        // The my-location layer is turned on only when fine location permission is already
        // granted; no permission request is made here.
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
        try {
            // setMapStyle returns false when the style JSON cannot be parsed, and loading throws
            // Resources.NotFoundException when the raw resource is absent; both cases are logged
            // and the default style stays.
            val success = mGoogleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.style)
            )
            if (!success) {
                Log.e(TAG, "Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Can't find style. Error: ", e)
        }
        mGoogleMap.setOnCameraIdleListener(this)
        // Starts the frame load; its body is dispatched to the main thread later, so the camera
        // move below runs first.
        getTimeList()
        // Attached only after the map is set, though onProgressChanged still checks that a radar
        // overlay exists.
        mTransparencyBar.setOnSeekBarChangeListener(this)
        val adRequest = AdRequest.Builder().build()
        ad_view.loadAd(adRequest)
        // Restore the last saved camera position
        val sharedPref =
            requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Reads the strings onCameraIdle wrote, falling back to the defaults on first run; a
        // stored value that is not a number makes valueOf throw.
        val latitude: Double = java.lang.Double.valueOf(sharedPref.getString("center_latitude3", "36.11"))
        val longitude: Double = java.lang.Double.valueOf(sharedPref.getString("center_longitude3", "138.71"))
        // Zoom is rounded to a whole level, so a saved 7.6 reopens at 8.0 and 7.4 at 7.0.
        val zoom: Int = Math.round(java.lang.Float.valueOf(sharedPref.getString("center_zoom3", "5.0")))

        val update = CameraUpdateFactory.newLatLngZoom(
            LatLng(
                latitude,
                longitude
            ), zoom.toFloat()
        )
        mGoogleMap.moveCamera(update)
    }

    /**
     * Parses with the given pattern, in UTC unless told otherwise; SimpleDateFormat.parse throws
     * ParseException when the text does not match.
     */
    fun String.toDate(
        dateFormat: String = "yyyyMMddHHmmss",
        timeZone: TimeZone = TimeZone.getTimeZone("UTC")
    ): Date {
        val parser = SimpleDateFormat(dateFormat, Locale.getDefault())
        parser.timeZone = timeZone
        return parser.parse(this)
    }

    /**
     * Formats in the device time zone by default, so a UTC time of 12:00 shows as 21: 00 on a
     * device set to UTC+9.
     */
    fun Date.formatTo(dateFormat: String, timeZone: TimeZone = TimeZone.getDefault()): String {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = timeZone
        return formatter.format(this)
    }

    /**
     * Rebuilds both frame lists from the server, picks a starting frame and redraws both overlays.
     */
    private fun getTimeList() {
        mProgressCircular.visibility = View.VISIBLE
        // This is launched on Main so that clearing the lists and touching the views happen on the
        // UI thread. A load still under way is cancelled, so two never fill the same lists.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            mTotalArrayList.clear()
            mTimeArrayList.clear()
            mUrlArrayList.clear()

            // Suspends while the IO work runs; a failed fetch returns an empty list, which leaves
            // both derived lists empty and skips the redraw.
            mTotalArrayList = getListTimeInfoRainView()

            // Entries come in (validtime, basetime) pairs
            for (i in mTotalArrayList.size - 1 downTo 0) {
                if (i % 2 == 0) {
                    val sdf_trans: String =
                        mTotalArrayList[i].toDate("yyyyMMddHHmmss")
                            .formatTo("MM. dd (E) HH: mm")
                    mTimeArrayList.add(sdf_trans)
                } else {
                    // An odd position holds a basetime whose validtime sits right before it, so i
                    // - 1 is in range here.
                    mUrlArrayList.add(mTotalArrayList[i] + "/" + "none" + "/" + mTotalArrayList[i-1])
                }
            }

            if (mTimeArrayList != null) {
                // Progress 0 through size minus one maps one to one onto the entries.
                mSeekBar.max = mTimeArrayList.size - 1
            }
//        最新の分からいくつ前の分を表示するかどうか
            index = mTimeArrayList.size - 7
            if (index < 0) index = 0
            if (mTimeArrayList.size != 0 ){
                mTimeTextView.setText( mTimeArrayList[index])
            }
            // Only this path clears the map and re-adds the coverage layer; later frame changes go
            // through updateTileArray, which needs the overlay created here.
            if (mUrlArrayList.size != 0) updateTileArrayFirst()
            Log.d("TESTWORLDRADAR",  index.toString())

            // Mirrors index into progress, e.g. index 3 of ten gives progress 6.
            mSeekBar.progress =  mTimeArrayList.size - 1 - index
            Log.d("TESTWORLDRADAR",  "GetTimeList Done!" + index)

            mProgressCircular.visibility = View.INVISIBLE
        }
    }



    /**
     * Updates the URL pattern of map tiles, and forces a refresh of tiles.  Call this to progress
     * the radar animation in time.
     */

    fun updateTileArrayFirst() {
//        雨のタイル情報
        mRainViewUrl =  "https://www.jma.go.jp/bosai/jmatile/data/nowc/"+mUrlArrayList[index]+ "/surf/hrpns/%d/%d/%d.png"
        Log.d("TESTWORLDRADAR",  mRainViewUrl)
        // Fills the template's %d slots with zoom, x and y in that order, reading mRainViewUrl at
        // request time.
        val rainTile = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, z: Int): URL? {
                val s = String.format(Locale.US, mRainViewUrl, z, x, y)
                val url: URL =
                    try {
                        URL(s)
                    } catch (e: MalformedURLException) {
                        throw AssertionError(e)
                    }
                return url
            }
        }
        Log.d("TESTWORLDRADAR",  mRainViewUrl)

        // Clearing removes every overlay from the map, including previous coverage and radar
        // layers, so the two added below are the only tile layers.
        mGoogleMap.clear()

        // Coverage tiles use a fixed URL with no frame part, so this layer does not change with
        // the selected time.
        val transparentTileProvider: TileProvider =
            object : UrlTileProvider(256, 256) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                    val s = String.format(
                        Locale.US, "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png",
                        zoom,
                        x,
                        y
                    )
                    Log.d("TESTWORLDRADAR", s)
                    val url: URL = try {
                        URL(s)
                    } catch (e: MalformedURLException) {
                        throw AssertionError(e)
                    }
                    return url
                }

                /**
                 * Checks that the tile server supports the requested zoom.
                 */
                private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                    val minZoom = 12
                    val maxZoom = 16
                    return zoom in minZoom..maxZoom
                }
            }

        val cloudTileProvider: TileProvider =
            object : UrlTileProvider(256, 256) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                    val s = String.format(
                        "https://tilecache.rainviewer.com"+mTotalArrayList[mTotalArrayList.size-1]+"/512/%d/%d/%d/0/0_0.png",
                        zoom,
                        x,
                        y
                    )
                    Log.d("TESTWORLDRADAR", s)
                    val url: URL = try {
                        URL(s)
                    } catch (e: MalformedURLException) {
                        throw AssertionError(e)
                    }
                    return url
                }

                /**
                 * Checks that the tile server supports the requested zoom.
                 */
                private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                    val minZoom = 12
                    val maxZoom = 16
                    return zoom in minZoom..maxZoom
                }
            }

        // Added first and set to transparency 0.9 so it shows only faintly; the radar layer is
        // added after it.
        mCoverageTile = mGoogleMap.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(transparentTileProvider)
                .fadeIn(false)
        )!!
        mCoverageTile.transparency = 0.9f
        mRadarTiles = mGoogleMap.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(rainTile)
                .fadeIn(false)
        )!!
        mRadarTiles.transparency = progressInt.toFloat() / TRANSPARENCY_MAX
    }

    /**
     * Swaps only the radar layer for the frame at index; it needs mRadarTiles from an earlier
     * updateTileArrayFirst and an in-range index, which both callers ensure by checking the label
     * list is non-empty.
     */
    fun updateTileArray() {
//        雨のタイル情報
        mRainViewUrl =  "https://www.jma.go.jp/bosai/jmatile/data/nowc/"+mUrlArrayList[index]+ "/surf/hrpns/%d/%d/%d.png"
        Log.d("TESTWORLDRADAR",  mRainViewUrl)
        val rainTile = object : UrlTileProvider(256, 256) {
            @Synchronized
            override fun getTileUrl(x: Int, y: Int, z: Int): URL? {
                val s = String.format(Locale.US, mRainViewUrl, z, x, y)
                val url: URL =
                    try {
                        URL(s)
                    } catch (e: MalformedURLException) {
                        throw AssertionError(e)
                    }
                return url
            }
        }
        Log.d("TESTWORLDRADAR",  mRainViewUrl)
        // Removing before adding keeps exactly one radar layer on the map.
        mRadarTiles.remove()
        mRadarTiles = mGoogleMap.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(rainTile)
                .fadeIn(false)
        )!!
        mRadarTiles.transparency = progressInt.toFloat() / TRANSPARENCY_MAX
    }

    /**
     * Fetches the frame list on the IO dispatcher as (validtime, basetime) pairs. Entries are
     * published only after the loop, so any exception, including requireContext failing on a
     * detached fragment, returns an empty list rather than a partial one.
     */
    suspend fun getListTimeInfoRainView(): ArrayList<String> {
        var result: ArrayList<String> = ArrayList()
        return withContext(Dispatchers.IO) {
            try {
                val arrayList: ArrayList<String> = ArrayList()
                // ignoreContentType lets Jsoup accept the JSON response, and document.text() then
                // supplies its content to JSONArray.
                val document = Jsoup.connect(requireContext().radarServer("server_jma", "https://www.jma.go.jp") + "/bosai/jmatile/data/nowc/targetTimes_N3.json").ignoreContentType(true).get()
                val jsonarray = JSONArray(document.text())
                val jsonsize = jsonarray.length()
                for(line in 0 until jsonsize){
                    val validtime = jsonarray.getJSONObject(line).getString("validtime")
                    val basetime = jsonarray.getJSONObject(line).getString("basetime")
                    Log.d("TESTWORLDRADAR",validtime + ": " + basetime)
                    arrayList.add(validtime)
                    arrayList.add(basetime)
                }
                result = arrayList
            } catch (e: Exception) {

            }

            return@withContext result
        }
    }

    /**
     * Transparency bar callback: stores the value for later overlays and applies it now when a
     * radar layer exists, so progress 40 gives transparency 0.4.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (::mRadarTiles.isInitialized) mRadarTiles.transparency = progress.toFloat() / TRANSPARENCY_MAX
        progressInt = progress
    }

    /**
     * Saves the camera center and zoom after each move under the keys onMapReady reads; commit
     * writes synchronously on the main thread.
     */
    override fun onCameraIdle() {
        //保存用情報を取得しておく
        val sharedPref =
            requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        val center_latitude = mGoogleMap.cameraPosition.target.latitude.toString()
        val center_longitude = mGoogleMap.cameraPosition.target.longitude.toString()
        val zoom = mGoogleMap.cameraPosition.zoom.toString()
        editor.putString("center_latitude3", center_latitude)
        editor.putString("center_longitude3", center_longitude)
        editor.putString("center_zoom3", zoom)
        editor.commit()

        Log.d("TESTMAP", "$center_latitude$center_longitude$zoom")
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }


    companion object {
        /**
         * Request code for location permission request.
         */
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    private var permissionDenied = false

    /**
     * Only checks the permission; it never prompts for it.
     */
    private fun hasLocationPermission(): Boolean {
        return EasyPermissions.hasPermissions(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    /**
     * Forwards lifecycle to the ad view, pausing it before super.onPause and resuming it after
     * super.onResume.
     */
    override fun onPause() {
        ad_view.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ad_view.resume()
    }

    override fun onDestroy() {
        // The ad view and a load still under way are released before the fragment itself is
        // destroyed.
        ad_view.destroy()
        loadJob?.cancel()
        super.onDestroy()
    }
}
