/*
 * Shows a rain radar map with frames the user can step through: a Google Map with one radar image
 * laid over a fixed area, a coverage tile layer, and controls for choosing a frame. The map is set
 * up in onMapReady, which calls getTimeList. getTimeList fetches time/path pairs with
 * getListTimeInfoRainView, turns them into formatted times and paths, downloads one bitmap per
 * time with getImages, then draws the image at index. index is shared by the duration bar, the
 * toolbar arrows, the play loop and updateImages, and bar progress is always set to size - 1 -
 * index. The camera position is saved on each idle and restored when the map is ready, and an
 * interstitial ad, loaded when the map is ready, is shown on refresh.
 */
package com.example.kotlindemos

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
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
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.GroundOverlay
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider
import com.squareup.picasso.Picasso
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.jsoup.Jsoup
import pub.devrel.easypermissions.EasyPermissions

/**
 * Acts as the listener for the transparency bar, for map readiness and for camera idle; the
 * duration bar has its own anonymous listener.
 */
class LocalRainFragment : Fragment(), SeekBar.OnSeekBarChangeListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener{
    /**
     * After a complete load, holds one descriptor per entry of mTimeArrayList, in the same order;
     * otherwise it is empty.
     */
    private var images : List<BitmapDescriptor> = listOf()
    private var playView : ImageView? = null
    private lateinit var mTransparencyBar : SeekBar
    private lateinit var mTimeTextView : TextView
    private lateinit var mSeekBar: SeekBar
    private lateinit var mProgressCircular : ProgressBar
    /**
     * True from the start of getTimeList until its coroutine reaches the end; the play button does
     * nothing while it is set.
     */
    private var booleanLoading = false
    /**
     * Loop condition of play, switched by the play menu item.
     */
    private var playBoolean = false
    private var groundOverlay: GroundOverlay? = null
    /**
     * Last transparency bar value, from 0 to TRANSPARENCY_MAX.
     */
    var progressInt = 0
    private lateinit var mGoogleMap: GoogleMap
    /**
     * Bar progress divided by this gives the overlay transparency from 0.0 to 1.0.
     */
    private val TRANSPARENCY_MAX = 100
    private var mRadarTiles: TileOverlay? = null
    private var mCoverageTile: TileOverlay? = null
    /**
     * Flat list from the server in pairs: time at even positions, path at odd ones.
     */
    var mTotalArrayList = ArrayList<String>()
    /**
     * Formatted frame times; a position here is also the position in images.
     */
    var mTimeArrayList = ArrayList<String>()
    var mUrlArrayList = ArrayList<String>()
    /**
     * Current frame position in mTimeArrayList and images; getTimeList replaces this starting
     * value once a load finishes.
     */
    var index = 12
    private var loadJob: Job? = null
    private var playJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.local_rain, container, false)
        mTransparencyBar = view.findViewById(R.id.transparencySeekBar)
        mTransparencyBar.max = TRANSPARENCY_MAX
        // Progress 0 means the radar overlay starts fully opaque.
        mTransparencyBar.progress = 0
        mTimeTextView = view.findViewById(R.id.TimeText)
        mSeekBar = view.findViewById(R.id.seekbarduration)
        mCloudView = view.findViewById(R.id.cloud)
        mProgressCircular = view.findViewById(R.id.progress_circular)
        ad_view = view.findViewById(R.id.ad_view)
        val toolbar : Toolbar = view.findViewById(R.id.toolbar2)
        toolbar.inflateMenu(R.menu.control_menu_local)
        mSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The bar runs in reverse: with 20 times, progress 0 gives index 19 and progress
                // 19 gives index 0. With an empty list the result is negative and is clamped to 0.
                index = mTimeArrayList.size - 1 - progress
                if(index < 0)
                    index = 0
                if (mTimeArrayList.size != 0)
                    mTimeTextView.text = mTimeArrayList[index]
                Log.d("TESTSEEKBAR","" + index)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // The text follows the drag, but the overlay image is swapped only when the finger is
            // lifted.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if(mTimeArrayList.isNotEmpty()) {
                    mTimeTextView.text = mTimeArrayList[index]
                    updateImages()
                }
            }

        })
        // The checkbox sets mCloudCheck and shows or hides mCloudTile when that overlay exists.
        mCloudView.setOnCheckedChangeListener { _, isChecked ->
            mCloudCheck = isChecked
            mCloudTile?.isVisible = isChecked
        }
        toolbar.setOnMenuItemClickListener { item ->
            when(item.itemId)   {
                // Forward moves toward the end of the list, which lowers the bar progress. Setting
                // the progress calls onProgressChanged, which computes the same index again
                // because the mapping is its own inverse. Past the last frame, index is put back
                // on the last frame and nothing is redrawn.
                R.id.forward    ->  {
                    if(mTimeArrayList.isNotEmpty()) {
                        index++
                        Log.d("TESTARROW","$index : ${mTimeArrayList.size}")
                        if (index < mTimeArrayList.size) {
                            mTimeTextView.text = mTimeArrayList[index]
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateImages()
                        } else {
                            index = mTimeArrayList.size - 1
                        }
                        Log.d("TESTARROW", index.toString())
                    }
                }
                // Backward mirrors forward; below the first frame, index stays at 0 and nothing is
                // redrawn.
                R.id.backward   ->  {
                    if(mTimeArrayList.isNotEmpty()) {
                        index--
                        Log.d("TESTARROW","$index : ${mTimeArrayList.size}")
                        if(index >= 0) {
                            mTimeTextView.text = mTimeArrayList[index]
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateImages()
                        }   else    {
                            index = 0
                        }
                        Log.d("TESTARROW",index.toString())
                    }
                }
                // Switches between playing and paused and swaps the icon to match; pausing cancels
                // playJob.
                R.id.play       ->  {
                    if(!booleanLoading) {
                        if (!playBoolean) {
                            playBoolean = true
                            item.setIcon(R.drawable.ic_pause_white_36dp)
                            play()
                        } else {
                            playBoolean = false
                            playJob?.cancel()
                            item.setIcon(R.drawable.ic_play_arrow_white_36dp)
                        }
                    }
                }
                // Shows a loaded interstitial if there is one, then reloads all frames whether or
                // not an ad was shown.
                R.id.refresh    ->  {
                    showInterstitial()
                    this.getTimeList()
                }
            }
            true
        }
        return view
    }

    /**
     * Keeps the loaded ad in mInterstitialAd. Both outcomes clear mAdIsLoading, so onMapReady can
     * request another ad later.
     */
    private fun loadAd()    {
        val adRequest = AdRequest.Builder().build()
        this.context?.let {
            InterstitialAd.load(
                it,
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
                }
            )
        }
    }

    /**
     * Each ad is shown at most once: it is dropped on dismiss or on failure. Only a dismiss
     * requests a new one right away.
     */
    private fun showInterstitial()  {
        // Show the ad if it's ready.
        if (mInterstitialAd != null)    {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    loadAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when fullscreen content failed to show.
                    Log.d(TAG, "Ad failed to show.")
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
            mInterstitialAd?.show(requireActivity())
        }
    }
    /**
     * The map lives in a child fragment; getMapAsync calls onMapReady later, once the map can be
     * used.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = this.childFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }
    /**
     * mGoogleMap must be assigned before getTimeList runs, because the load coroutine clears the
     * map and adds layers to it. An interstitial is requested only when none is loaded and none is
     * loading.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
        mGoogleMap = googleMap
        if (!mAdIsLoading && mInterstitialAd == null)   {
            mAdIsLoading = true
            this.loadAd()
        }
        // Enable location layer of map
        if (hasLocationPermission()) {
            mGoogleMap.isMyLocationEnabled = true
            // Set up the My Location button
            mGoogleMap.uiSettings.isMyLocationButtonEnabled = true
        }

        val mUiSettings = mGoogleMap.uiSettings
        mUiSettings.isZoomControlsEnabled = true
        mUiSettings.isMyLocationButtonEnabled = true
        mUiSettings.isCompassEnabled = true
        mUiSettings.isIndoorLevelPickerEnabled = true
        mUiSettings.isMapToolbarEnabled = true
        mUiSettings.isZoomGesturesEnabled = true
        mUiSettings.isScrollGesturesEnabled = true
        mUiSettings.isTiltGesturesEnabled = true
        mUiSettings.isRotateGesturesEnabled = true
        googleMap.setOnCameraIdleListener(this)
        getTimeList()
        // The transparency bar is wired only now, so it cannot act before the map exists.
        mTransparencyBar.setOnSeekBarChangeListener(this)
        val adRequest2 = AdRequest.Builder().build()
        ad_view.loadAd(adRequest2)
        // Restores the camera that onCameraIdle saved as strings; the defaults apply when nothing
        // has been saved. Zoom is rounded: a saved 5.6 gives zoom 6.
        val sharedPreferences = this.requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val lat = sharedPreferences.getString("center_latitude2","10.0")!!.toDouble()
        val lon = sharedPreferences.getString("center_longitude2","103.0")!!.toDouble()
        val zoom = sharedPreferences.getString("center_zoom2","5.0")!!.toFloat()
        val mZoom = Math.round(zoom)
        val update = CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), mZoom.toFloat())
        googleMap.moveCamera(update)
    }

    private fun hasLocationPermission() : Boolean {
        return EasyPermissions.hasPermissions(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
    }
    /**
     * Saves the camera target and zoom each time the camera stops, so onMapReady can restore them
     * next time; commit writes synchronously.
     */
    override fun onCameraIdle() {
        val sharedPreferences = this.requireContext().getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val mLatitude = mGoogleMap.cameraPosition.target.latitude.toString()
        val mLongitude = mGoogleMap.cameraPosition.target.longitude.toString()
        val mZoom = mGoogleMap.cameraPosition.zoom.toString()
        editor.putString("center_latitude2", mLatitude)
        editor.putString("center_longitude2", mLongitude)
        editor.putString("center_zoom2",mZoom)
        editor.commit()
        Log.d("TESTMAP","$mLatitude: $mLongitude: $mZoom")
    }

    /**
     * The loop runs on the main thread, so its view updates are allowed there; the job is kept so
     * that pause and onDestroy can cancel it.
     */
    private fun play()  {
        playJob = CoroutineScope(Dispatchers.Main).launch {
            // Pause cancels this loop during its 500 ms wait, so no step runs after it. A frame
            // without its image, before or after a load, is stepped over.
            while (playBoolean) {
                delay(500)
                index++
                if(index > mTimeArrayList.size-1)
                    index = 0
                updateImages()
                mSeekBar.progress = mTimeArrayList.size - 1 - index
            }
        }
    }
    /**
     * Runs on the main thread and hands only the network work to IO through withContext, so every
     * view and map call here stays on the main thread.
     */
    private fun getTimeList()   {
        mProgressCircular.visibility = View.VISIBLE
        booleanLoading = true
        // A load still under way is cancelled, so two never fill the same lists.
        loadJob?.cancel()
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            mTotalArrayList.clear()
            mTimeArrayList.clear()
            mUrlArrayList.clear()
            // The fetch replaces the list object; an empty result leaves no frames.
            mTotalArrayList = getListTimeInfoRainView()
            val format2 = SimpleDateFormat("MM. dd (E) HH: mm", Locale.getDefault())
            var i = 0
            // The bound size - 2 drops the last pair: with 10 entries, i runs 0 to 7, giving 4
            // times and 4 paths, and the pair at 8 and 9 is not used. An empty list skips the
            // loop.
            while (i < mTotalArrayList.size-2)   {
                if (i%2 == 0)   {
                    // The time value is in seconds and Date takes milliseconds; it is formatted in
                    // the default locale and time zone.
                    val timeInMilliseconds = mTotalArrayList[i].toLong() * 1000
                    val date = Date(timeInMilliseconds)
                    val time = format2.format(date)
                    mTimeArrayList.add(time)
                }
                else    {
                    mUrlArrayList.add(mTotalArrayList[i])
                }
                i++
            }
            if(mTimeArrayList!=null)
                // Progress range 0 to size - 1 matches the range of index.
                mSeekBar.max = mTimeArrayList.size - 1
            // getImages walks mTotalArrayList with the same loop, so each image sits at the same
            // position as its time.
            images = getImages()
            // A frame whose image did not come fails the whole load, as a failed fetch does.
            if (images.size != mTimeArrayList.size) {
                mTimeArrayList.clear()
                mUrlArrayList.clear()
            }
            // Starts six frames before the last one, or at the first of a shorter list. With 20
            // times, index becomes 13 and the bar progress becomes 6. Set before the ground
            // overlay takes images[index].
            index = mTimeArrayList.size - 7
            if (index < 0) index = 0
            Log.d("TESTLOCALRAIN", "Image Descriptor Size: " + images.size.toString())
            // The radar image is stretched over this fixed box, from southwest (0.0, 95.625) to
            // northeast (21.943, 112.5).
            val bounds = LatLngBounds(
                LatLng(0.0,95.625),
                LatLng(21.943,112.5)
            )
            // Removes the overlays from earlier loads, so refreshes do not stack layers.
            mGoogleMap.clear()
            groundOverlay = if (images.isEmpty()) null else mGoogleMap.addGroundOverlay(
                    GroundOverlayOptions()
                            .image(images[index])
                            .positionFromBounds(bounds)
            )
            // Tiles are 256 px. At zoom 4 only tile (12, 7) gets its own URL. At zoom 5 the 2x2
            // block x 24 to 25, y 14 to 15 does, which covers the same area one level deeper.
            // Every other tile at zoom 5 or lower gets the tile 0/0 URL, and zoom 6 and above
            // return null, for which no tile is drawn.
            val tileProvider: TileProvider = object : UrlTileProvider(256, 256) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                    /* Define the URL pattern for the tile images */
                    var url = String.format(Locale.US, "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png", zoom, x, y)
                    val urlZero = String.format(Locale.US, "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png", zoom, 0, 0)
                    Log.d("TESTWORLDRADAR",url)
                    when(zoom) {
                        4 -> {
                            return if (x == 12 && y == 7)
                                try {
                                    URL(url)
                                } catch (e: MalformedURLException) {
                                    // The pattern is fixed, so a malformed URL ends in an
                                    // AssertionError rather than a missing tile.
                                    throw AssertionError(e)
                                }
                            else
                                try {
                                    URL(urlZero)
                                } catch (e: MalformedURLException) {
                                    throw AssertionError(e)
                                }
                        }
                        5 -> {
                            return if (x >= 24 && x <= 25 && y >= 14 && y <= 15)
                                try {
                                    URL(url)
                                } catch (e: MalformedURLException) {
                                    throw AssertionError(e)
                                }
                            else
                                try {
                                    URL(urlZero)
                                } catch (e: MalformedURLException) {
                                    throw AssertionError(e)
                                }
                        }
                        in 6..Int.MAX_VALUE   -> {
                            return null
                        }
                        else   -> {
                            return try {
                                URL(urlZero)
                            } catch (e: MalformedURLException) {
                                throw AssertionError(e)
                            }
                        }
                    }
                }

                /*
         * Check that the tile server supports the requested x, y and zoom.
         */
                private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                    // True only when zoom is exactly 6.
                    return zoom >= 6 && zoom <= 6
                }
            }

            // Added after clear, so exactly one coverage layer exists per load. Transparency 0.9
            // makes it 90% see-through.
            val coverageTiles = mGoogleMap.addTileOverlay(
                    TileOverlayOptions()
                            .tileProvider(tileProvider)
                            .fadeIn(false)
            )!!
            coverageTiles.transparency = 0.9f
            Log.d("TESTLOCALRAIN", index.toString())
            // With no frames, index is 0 and the text is left unchanged.
            if(mTimeArrayList.size != 0) {
                mTimeTextView.text = mTimeArrayList[index]
            }
            Log.d("TESTLOCALRAIN", index.toString())
            // Setting the progress calls onProgressChanged, which gets back the same index from
            // size - 1 - progress.
            mSeekBar.progress = mTimeArrayList.size - 1 - index
            Log.d("TESTLOCALRAIN", "GetTimeList Done!" + index.toString())
            // Play can be used again from here.
            mProgressCircular.visibility = View.INVISIBLE
            booleanLoading = false
        }
    }
    /**
     * Runs on IO because Picasso get() downloads synchronously and must not run on the main
     * thread.
     */
    suspend fun getImages() : List<BitmapDescriptor> = withContext(Dispatchers.IO)   {
        val images = ArrayList<BitmapDescriptor>()
        try {
            var i = 0
            while (i < mTotalArrayList.size-2)   {
                if (i%2 == 0)   {
                    // The file name is the frame's time value, placed under /radarthai/ on the
                    // server that radarServer returns.
                    val url = "${requireContext().radarServer("server_radar_images", "https://www.radar-images.example")}/radarthai/${mTotalArrayList[i]}.png"
                    Log.d("TESTLOCALRAIN","Get Image Descriptor: $url: $i")
                    val image  = BitmapDescriptorFactory.fromBitmap(Picasso.get().load(url).get())
                    images.add(image)
                }
                i++
            }
        }   catch (e : Exception)   {
            // A partial list would leave frames without their images, so none is returned.
            images.clear()
        }
        images
    }
    /**
     * Called by bar release, both arrows and the play loop; it swaps the bitmap of the one ground
     * overlay rather than adding a new overlay.
     */
    fun updateImages()  {
        // groundOverlay and images are only set once getTimeList has finished: until then, or
        // while a load is pending, a frame without its image is not shown.
        images.getOrNull(index)?.let { groundOverlay?.setImage(it) }
    }
    /**
     * Flattens the radar.json array of objects into alternating entries such as [t0, p0, t1, p1].
     * Any failure in fetching or parsing returns the outer list, which is still empty.
     */
    suspend fun getListTimeInfoRainView() : ArrayList<String> = withContext(Dispatchers.IO)  {
        val listTime = ArrayList<String>()
        try {
            val listTime = ArrayList<String>()
            // ignoreContentType lets Jsoup accept a body that is not HTML; text() then gives the
            // JSON text.
            val doc = Jsoup.connect(requireContext().radarServer("server_radar_images", "https://www.radar-images.example") + "/radarthai/radar.json").ignoreContentType(true)
                .get()
            val jsonArray = JSONArray(doc.text())
            for (i in 0 until jsonArray.length()) {
                val time = jsonArray.getJSONObject(i).getString("time")
                val path = jsonArray.getJSONObject(i).getString("path")
                Log.d("TESTLOCALRAIN","$i: $time: $path")
                listTime.add(time)
                listTime.add(path)
            }
            listTime
        }   catch (e : Exception)   {
            listTime
        }
    }

    /**
     * Maps the bar to overlay transparency: progress 25 gives 0.25.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress : Int, fromUser: Boolean) {
        progressInt = progress
        groundOverlay?.setTransparency(progress.toFloat()/TRANSPARENCY_MAX)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * The banner ad follows the fragment's pause and resume.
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
     * Cancelling both jobs stops their loops before they can reach views or the map after
     * destruction.
     */
    override fun onDestroy() {
        ad_view.destroy()
        loadJob?.cancel()
        playJob?.cancel()
        super.onDestroy()
    }
    companion object {
        /**
         * Request code for location permission request.
         */
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }



    private lateinit var ad_view : AdView

    val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Holds one ready interstitial, or null when none is loaded.
     */
    private var mInterstitialAd : InterstitialAd? = null
    /**
     * Guards onMapReady against starting a second ad load while one is under way.
     */
    private var mAdIsLoading: Boolean = false
    private var TAG = "LocalRainFragment"





    // Cloud

    private lateinit var mCloudView : CheckBox
    /**
     * Shown or hidden by the cloud checkbox.
     */
    private var mCloudTile : TileOverlay? = null
    var mCloudCheck = false

    private var permissionDenied = false


    var mRainViewUrl = "https://tilecache.rainviewer.com/v2/radar/"
}
