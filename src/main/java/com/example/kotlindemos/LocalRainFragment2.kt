/*
 * Shows a sequence of radar images over a Google Map, with a seek bar, menu arrows and a play loop
 * to step through time frames, a transparency slider, a cloud check box and banner and
 * interstitial ads. onCreateView wires the controls. onViewCreated asks for the map, and
 * onMapReady sets it up, restores the saved camera and calls getTimeList. getTimeList fetches a
 * JSON list of times and paths, splits it into the time and path lists, and lays one frame as a
 * ground overlay plus a coverage tile overlay. The shared index names the shown frame; the seek
 * bar, arrows and play loop all move it and fetch that frame's image through getImages2.
 * booleanLoading holds back fetches and play while a load runs, and onCameraIdle saves the camera
 * for the next start.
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
import com.google.android.gms.maps.model.MapStyleOptions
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
 * The SeekBar listener methods here serve only the transparency bar; the duration bar has its own
 * anonymous listener set in onCreateView.
 */
class LocalRainFragment2 : Fragment(), SeekBar.OnSeekBarChangeListener, OnMapReadyCallback, GoogleMap.OnCameraIdleListener  {
    val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Set in onCreateView; onPause, onResume and onDestroy call it, so they rely on the view
     * having been created.
     */
    private lateinit var ad_view: AdView

    /**
     * Holds a loaded interstitial until it is shown; mAdIsLoading stops onMapReady from starting a
     * second load while one is pending, and both load callbacks clear it.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var mAdIsLoading: Boolean = false
    /**
     * Assigned only in onMapReady; getTimeList and onCameraIdle read it, so they need the map to
     * be ready first.
     */
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mTimeTextView: TextView
    private lateinit var mProgressCircular: ProgressBar
    private lateinit var mTransparencyBar: SeekBar
    /**
     * Last transparency bar value, 0 to 100, so a ground overlay made by a later load gets the
     * same transparency.
     */
    var progressInt = 0

    private lateinit var mSeekBar:SeekBar
    /**
     * playBoolean is true while the play loop runs; booleanLoading is true from the start of
     * getTimeList until its coroutine finishes.
     */
    private var playBoolean = false
    private var booleanLoading = false

    private lateinit var mCloudView : CheckBox

    private var playView: ImageView? = null
    private var mCloudTile : TileOverlay? = null
    private var mCoverageTile: TileOverlay? = null
    private var mRadarTiles: TileOverlay? = null
    private lateinit var images:List<BitmapDescriptor>
    /**
     * The frame image fetched by getTimeList, or null when that fetch failed.
     */
    private var images2:BitmapDescriptor? = null

    /**
     * Slider values are divided by this to get map transparency from 0.0 to 1.0.
     */
    private val TRANSPARENCY_MAX = 100
    private var groundOverlay: GroundOverlay? = null
    /**
     * mTotalArrayList is flat and alternates time and path, as in [t0, p0, t1, p1, ...], so the
     * time for frame i sits at position 2 * i; mTimeArrayList holds the formatted times and
     * mUrlArrayList the paths.
     */
    var mTotalArrayList = ArrayList<String>()
    var mTimeArrayList = ArrayList<String>()
    var mUrlArrayList = ArrayList<String>()
    /**
     * Position of the shown frame in mTimeArrayList. The seek bar runs the other way: progress =
     * size - 1 - index, so with 12 times index 5 is progress 6.
     */
    var index = 12
    private var loadJob: Job? = null
    private var playJob: Job? = null
    var mRainViewUrl = "https://tilecache.rainviewer.com/v2/radar/"
    private var permissionDenied = false
    var mCloudCheck = false
    private var TAG = "LocalRainFragment"

    companion object {
        const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    /**
     * Finds the views, sets up the transparency bar and wires the duration bar, cloud check box
     * and toolbar menu; the map arrives later through onViewCreated and onMapReady.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.local_rain,container,false)

        mTransparencyBar = view.findViewById(R.id.transparencySeekBar)
        // Progress starts at 0, so the overlay is fully opaque until the slider is moved.
        mTransparencyBar.max = TRANSPARENCY_MAX
        mTransparencyBar.progress = 0
        mTimeTextView = view.findViewById(R.id.TimeText)
        mSeekBar = view.findViewById(R.id.seekbarduration)
        mCloudView = view.findViewById(R.id.cloud)
        mProgressCircular = view.findViewById(R.id.progress_circular)
        ad_view = view.findViewById(R.id.ad_view)


        val mToolBar = view.findViewById<Toolbar>(R.id.toolbar2)
        mToolBar.inflateMenu(R.menu.control_menu_local)



        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Reverses the bar: with 12 times, progress 0 gives index 11 and progress 11 gives
                // index 0. With an empty list the result is negative and is clamped to 0.
                index = mTimeArrayList.size - 1 - progress
                if(index < 0){
                    index = 0
                }
                if(mTimeArrayList.size != 0){
                    mTimeTextView.text = mTimeArrayList[index]

                }
                // getTimeList sets the bar itself while loading and fetches the frame on its own,
                // so no fetch is started here during a load.
                if(!booleanLoading){
                    updateImages2()
                }

                Log.d("TESTSEEKBAR", "" + index)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            // On release the frame at the final position is fetched, even if a load blocked the
            // fetch while dragging.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if(mTimeArrayList.isNotEmpty()){
                    mTimeTextView.text = mTimeArrayList[index]
                    updateImages2()
                }
            }
        })

        // mCloudTile may be null, in which case only the flag changes.
        mCloudView.setOnCheckedChangeListener { buttonView, isChecked ->
            mCloudCheck = isChecked
            mCloudTile?.isVisible = isChecked
        }

        // Returns true for every item, so each click counts as handled.
        mToolBar.setOnMenuItemClickListener{item->
            when(item.itemId){
                // Steps index down by one and moves the seek bar to match. If that takes index to
                // -1 it is put back to 0 and the label and image stay as they were.
                R.id.backward ->{
                    if(mTimeArrayList.isNotEmpty()){

                        index = index - 1
                        Log.d("TESTARROW", "" + index + " : " + mTimeArrayList.size)

                        if(index >= 0){
                            mTimeTextView.text = mTimeArrayList[index]
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateImages2()
                        }
                        else{
                            index = 0
                        }

                        Log.d("TESTARROW", index.toString())
                    }

                }
                // Steps index up by one; past the last time it is put back to size - 1 with
                // nothing redrawn.
                R.id.forward ->{
                    if(mTimeArrayList.isNotEmpty()){

                        index = index + 1
                        Log.d("TESTARROW", "" + index + " : " + mTimeArrayList.size)

                        if(index <  mTimeArrayList.size){
                            mTimeTextView.text = mTimeArrayList[index]
                            mSeekBar.progress = mTimeArrayList.size - 1 - index
                            updateImages2()
                        }
                        else{
                            index =  mTimeArrayList.size - 1
                        }

                        Log.d("TESTARROW", index.toString())
                    }
                }
                // Ignored while a load runs; otherwise it starts play2 and swaps to the pause
                // icon, or cancels the loop and swaps back.
                R.id.play ->{
                    if(!booleanLoading){
                        if(playBoolean == false){
                            playBoolean = true
                            item.setIcon(R.drawable.ic_pause_white_36dp)
                            playJob = play2()
                        }
                        else{
                            playBoolean = false
                            playJob?.cancel()
                            item.setIcon(R.drawable.ic_play_arrow_white_36dp)

                        }
                    }

                }
                // Refreshing runs the full load again, which clears the map and rebuilds both
                // overlays.
                R.id.refresh->{
                    getTimeList()
                }
            }
            true
        }


        return view
    }

    /**
     * Only runs while the fragment has a context. Success stores the ad and failure clears it;
     * both callbacks end the loading state.
     */
    private fun loadAd() {
        var adRequest = AdRequest.Builder().build()

        context?.let {
            InterstitialAd.load(it, AD_UNIT_ID, adRequest, object : InterstitialAdLoadCallback() {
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
    }

    /**
     * Once the ad is dismissed it is dropped and the next one is loaded; if it fails to show, it
     * is dropped with no reload.
     */
    private fun showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.")
                    mInterstitialAd = null
                    loadAd()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    Log.d(TAG, "Ad failed to show.")
                    mInterstitialAd = null
                }

                override fun onAdShowedFullScreenContent() {
                    Log.d(TAG, "Ad showed fullscreen content.")
                }
            }
            mInterstitialAd?.show(requireActivity())
        }

    }

    /**
     * The map lives in a child SupportMapFragment; getMapAsync calls onMapReady later. If that
     * fragment is not found, the map is never set up.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mapFragment =
            childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)



    }

    /**
     * Order matters here: the map is stored first, because getTimeList and onCameraIdle read
     * mGoogleMap.
     */
    override fun onMapReady(map: GoogleMap) {
        map.mapType = GoogleMap.MAP_TYPE_NORMAL

        mGoogleMap = map

        if (!mAdIsLoading && mInterstitialAd == null) {
            mAdIsLoading = true
            loadAd()
        }


        // The location layer needs the fine location permission, so it is only switched on when
        // hasLocationPermission is true.
        if (hasLocationPermission()){
            mGoogleMap.isMyLocationEnabled = true
            mGoogleMap.uiSettings.isMyLocationButtonEnabled = true
        }



        // The location button setting is turned on here either way, but without the permission the
        // location layer itself stays off.
        mGoogleMap.uiSettings.apply {
            isZoomControlsEnabled = true
            isMyLocationButtonEnabled = true
            isCompassEnabled = true
            isIndoorLevelPickerEnabled = true
            isMapToolbarEnabled = true
            isZoomGesturesEnabled = true
            isScrollGesturesEnabled = true
            isTiltGesturesEnabled = true
            isRotateGesturesEnabled = true
        }
        // setMapStyle returns false when the style can't be parsed, and a missing raw resource
        // throws NotFoundException; both are only logged and the map keeps its default style.
        try{
            val success = mGoogleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    R.raw.style
                )

            )
            if(!success){
                Log.e(TAG,"Style parsing failed.")
            }
        } catch (e: Resources.NotFoundException){
            Log.e(TAG, "Can't find style. Error: ", e)
        }


        // Registered before the camera is moved below, so once the restored camera settles its
        // position is saved again.
        mGoogleMap.setOnCameraIdleListener(this)

        getTimeList()

        mTransparencyBar.setOnSeekBarChangeListener(this)

        var adRequest = AdRequest.Builder().build()
        ad_view.loadAd(adRequest)

        // The camera is stored as strings under the same keys onCameraIdle writes; on a first run
        // the defaults 10.0, 103.0 and zoom 5.0 are used.
        var sharedPreferences = requireContext().getSharedPreferences("pref",
            Context.MODE_PRIVATE
        )
        var lat = sharedPreferences.getString("center_latitude2", "10.0")?.toDouble()
        var lng = sharedPreferences.getString("center_longitude2", "103.0")?.toDouble()
        var zoom = sharedPreferences.getString("center_zoom2", "5.0")?.toFloat()
        // Zoom is rounded to a whole level, so a saved 5.6 reopens at 6.
        val mRoundZoom = Math.round(zoom!!)

        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(lat!!, lng!!), mRoundZoom.toFloat())
        mGoogleMap.moveCamera(cameraUpdate)

    }


    /**
     * Checks only fine location, the same permission the location layer in onMapReady needs.
     */
    private fun hasLocationPermission(): Boolean{
        return EasyPermissions.hasPermissions(
            requireContext(),Manifest.permission.ACCESS_FINE_LOCATION
        )
    }


    /**
     * Each time the camera settles, its centre and zoom are written as strings. commit writes
     * synchronously on the main thread.
     */
    override fun onCameraIdle() {
        var sharedPreferences = requireContext().getSharedPreferences("pref",
            Context.MODE_PRIVATE
        )
        val editor = sharedPreferences.edit()

        val cameraPositionNewLat = mGoogleMap.cameraPosition.target.latitude.toString()
        val cameraPositionNewLng = mGoogleMap.cameraPosition.target.longitude.toString()
        val cameraPositionNewZoom = mGoogleMap.cameraPosition.zoom.toString()

        editor.putString("center_latitude2",cameraPositionNewLat)
        editor.putString("center_longitude2",cameraPositionNewLng)
        editor.putString("center_zoom2",cameraPositionNewZoom)
        editor.commit()
        Log.d("TESTMAP", "$cameraPositionNewLat" + ": " + "$cameraPositionNewLng" + ": " + "$cameraPositionNewZoom")

    }



    /**
     * Steps every 500 ms through the images list, wrapping from the last frame to 0, and keeps the
     * seek bar in step.
     */
    private fun play() = CoroutineScope(Dispatchers.Main).launch {
        while (playBoolean){
            delay(500L)
            index = index + 1
            if(index > mTimeArrayList.size - 1){
                index = 0
            }
            groundOverlay!!.setImage(images[index])
            mSeekBar.progress = mTimeArrayList.size - 1 - index
            if(playBoolean == false){
                break
            }

        }

    }
    /**
     * Every 300 ms moves to the next frame, wrapping to 0 after the last: with 12 times, index 11
     * becomes 0 and the bar goes to 11. Each step waits for a download, so frames come slower than
     * 300 ms. Setting the bar also runs its listener, which calls updateImages2 for the same
     * index.
     */
    private fun play2() = CoroutineScope(Dispatchers.Main).launch {
        while (playBoolean){
            delay(300L)
            index = index + 1
            if(index > mTimeArrayList.size - 1){
                index = 0
            }
            // A frame whose image did not come is stepped over.
            getImages2(index)?.let { groundOverlay?.setImage(it) }
            mSeekBar.progress = mTimeArrayList.size - 1 - index
            // Pause clears playBoolean and cancels the loop, which ends it at its wait or fetch.
            if(playBoolean == false){
                break
            }

        }

    }
    /**
     * Shows the spinner and blocks seek-bar fetches and play until the coroutine below has built
     * the new frame list and overlays.
     */
    private fun getTimeList() {
        mProgressCircular.visibility = View.VISIBLE
        booleanLoading = true

        // A load still under way is cancelled, so two never fill the same lists.
        loadJob?.cancel()
        // Runs on the main thread; the network work happens inside the suspend functions, which
        // switch to Dispatchers.IO.
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            // If the fetch fails it returns an empty list, so no times are made, index stays 0,
            // getImages2 returns null and no ground overlay is added.
            mTotalArrayList.clear()
            mTimeArrayList.clear()
            mUrlArrayList.clear()


            mTotalArrayList = getListTimeInfoRainView()
            // Gives month, day, short weekday and hour and minute in the device locale.
            var outputFormat = SimpleDateFormat("MM. dd (E) HH: mm",Locale.getDefault())

            // Entries alternate between a time stamp in seconds and its path
            for(i in 0 until mTotalArrayList.size - 2){
                // The loop stops two short of the end, dropping the last time and path pair: 26
                // entries (13 pairs) give i from 0 to 23, so 12 times and 12 paths.
                if(i % 2 == 0){
                    // Time stamps are seconds and Date takes milliseconds, hence the factor 1000.
                    var date_local = Date(mTotalArrayList[i].toLong() * 1000)
                    mTimeArrayList.add(outputFormat.format(date_local))

                }
                else{
                    mUrlArrayList.add(mTotalArrayList[i])

                }

            }

            if(mTimeArrayList != null){
                // The bar's top value is the last frame position, matching the reversed progress
                // mapping.
                mSeekBar.max = mTimeArrayList.size - 1

            }

            // Each frame image is stretched over this box, from 0.0, 95.625 in the south west to
            // 21.943, 112.5 in the north east.
            val thailandBoundary =LatLngBounds(
                LatLng(0.0,95.625),// South West
                LatLng(21.943,112.5) // North East
            )
            // Starts six steps before the newest kept time, or at the first of a shorter list. With
            // 12 time stamps this is index 5.
            index = mTimeArrayList.size - 7
            if (index < 0) index = 0
            Log.d("TESTLOCALRAIN", index.toString())

            if(mTimeArrayList.size != 0){
                mTimeTextView.text = mTimeArrayList[index]

            }
            images2 = getImages2(index)
            Log.d("TESTLOCALRAIN", index.toString())

            // Removes every overlay from an earlier load, so a refresh does not stack ground or
            // tile overlays.
            mGoogleMap.clear()

            val groundOverlayOptions = GroundOverlayOptions()
            // Without the frame's image there is no ground overlay until a later load.
            groundOverlay = images2?.let { mGoogleMap.addGroundOverlay(groundOverlayOptions.image(it).positionFromBounds(thailandBoundary)) }
            // Reapplies the slider's current value to the new overlay.
            groundOverlay?.transparency = progressInt.toFloat()/TRANSPARENCY_MAX

            // Tiles are 256 pixels square. At zoom 4 only tile 12, 7 loads its own address; at
            // zoom 5 only x 24 to 25 with y 14 to 15 do. Other tiles at those zooms, and every
            // tile below zoom 4, load the tile 0, 0 image of the same zoom. From zoom 6 on null is
            // returned, so no tile is drawn.
            val mUrlTileProviderRainViewTile: TileProvider = object : UrlTileProvider(256, 256) {
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                    val s = String.format(
                        Locale.US, "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png",
                        zoom,
                        x,
                        y
                    )

                    val s_default = String.format(
                        Locale.US, "https://tilecache.rainviewer.com/v2/coverage/0/512/%d/%d/%d/0/0_0.png",
                        zoom,
                        0,
                        0
                    )
                    Log.d("TESTWORLDRADAR", s)
                    if (zoom == 4) {
                        return if (x == 12 && y == 7) {
                            try {
                                URL(s)
                            } catch (e: MalformedURLException) {
                                throw AssertionError(e)
                            }
                        } else {
                            try {
                                URL(s_default)
                            } catch (e: MalformedURLException) {
                                throw AssertionError(e)
                            }
                        }
                    } else if (zoom == 5) {
                        return if (x in 24..25 && y in 14..15) {
                            try {
                                URL(s)
                            } catch (e: MalformedURLException) {
                                throw AssertionError(e)
                            }
                        } else {
                            try {
                                URL(s_default)
                            } catch (e: MalformedURLException) {
                                throw AssertionError(e)
                            }
                        }
                    } else if (zoom >= 6) {
                        return null
                    } else {
                        try {
                            return URL(s_default)
                        } catch (e: MalformedURLException) {
                            throw AssertionError(e)
                        }
                    }
                }

                private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
                    val minZoom = 6
                    val maxZoom = 6
                    return zoom in minZoom..maxZoom
                }
            }
            val mTileOverlayRainViewTile = mGoogleMap.addTileOverlay(
                TileOverlayOptions()
                    .tileProvider(mUrlTileProviderRainViewTile)
                    .fadeIn(false)
            )!!

            // Fixed at 0.9, so the coverage layer is mostly see-through and is not tied to the
            // slider.
            mTileOverlayRainViewTile.setTransparency(0.9f)


            // Still inside the loading state, so the bar's listener only updates index and the
            // label: with 12 times index 5 sets progress 6, and the listener works back to 11 - 6
            // = 5.
            mSeekBar.progress = mTimeArrayList.size - 1 - index
            Log.d("TESTLOCALRAIN","GetTimeList Done!" + index)
            mProgressCircular.visibility = View.INVISIBLE
            booleanLoading = false


        }
    }
     /**
      * Fetches the image for each time stamp in turn on the IO dispatcher; Picasso's get() blocks,
      * so it must stay off the main thread. Any exception ends the loop and returns the images
      * gathered so far.
      */
     suspend fun getImages(): List<BitmapDescriptor>{
        return withContext(Dispatchers.IO){
            val imagesLocal = mutableListOf<BitmapDescriptor>()
            try{

                for(i in 0 until mTotalArrayList.size - 2){
                    if(i % 2 == 0){
                        var s = "https://tiles.example/radarthai/" + mTotalArrayList[i] + ".png"
                        Log.d("TESTLOCALRAIN", "Get Image Descriptor: " + s + ": " + i)
                        val imageLocal = Picasso.get()
                            .load(s)
                            .get()
                        val imageLocalBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(imageLocal)
                        imagesLocal.add(imageLocalBitmapDescriptor)


                    }

                }


            }catch (e : Exception){}
            imagesLocal
        }
    }
    // null when the image can't be had, for a failed download or a frame not in the list.
    suspend fun getImages2(index:Int): BitmapDescriptor?{
        return withContext(Dispatchers.IO){
            var imagesLocal : BitmapDescriptor? = null
            try{
                    // The image name is the time stamp at position index * 2, not the path: index
                    // 5 reads entry 10, the sixth time. An index outside the list, or a detached
                    // fragment, throws here and ends in null.
                    var s = requireContext().radarServer("server_tiles", "https://tiles.example") + "/radarthai/" + mTotalArrayList[index * 2] + ".png"
                    Log.d("TESTLOCALRAIN", "Get Image Descriptor: " + s + ": " + index)
                    val imageLocal = Picasso.get()
                        .load(s)
                        .get()
                    imagesLocal = BitmapDescriptorFactory.fromBitmap(imageLocal)


            }catch (e : Exception){}

            imagesLocal
        }
    }
    fun updateImages(){
        groundOverlay!!.setImage(images[index])
    }
    /**
     * Starts a new fetch on each call with the index at that moment; earlier fetches are not
     * cancelled, so the one that finishes last sets the image.
     */
    fun updateImages2(){
         CoroutineScope(Dispatchers.Main).launch {
             getImages2(index)?.let { groundOverlay?.setImage(it) }

         }


    }
    /**
     * Reads radar.json as an array of objects with time and path and flattens it into [time, path,
     * time, path, ...].
     */
    suspend fun getListTimeInfoRainView(): ArrayList<String> {
        return withContext(Dispatchers.IO){
            var mTotalArray = ArrayList<String>()
            try{
                var mTempArrayList = ArrayList<String>()

                // ignoreContentType lets Jsoup accept a response that is not HTML, and doc.text()
                // gives the body text to parse.
                val doc = Jsoup.connect(requireContext().radarServer("server_tiles", "https://tiles.example") + "/radarthai/radar.json").ignoreContentType(true).get()
                var aryJsonArrayList = JSONArray(doc.text())
                for(index in 0 until aryJsonArrayList.length()){
                    var dateString = aryJsonArrayList.getJSONObject(index).getString("time")
                    var path = aryJsonArrayList.getJSONObject(index).getString("path")
                    Log.d("TESTLOCALRAIN", index.toString() + ": " + dateString + ": " + path)

                    mTempArrayList.add(dateString)
                    mTempArrayList.add(path)

                }
                // The list is only kept once every entry has parsed, so any failure gives an empty
                // list, not a partial one.
                mTotalArray = mTempArrayList


            }catch (e : Exception){}
            mTotalArray
        }

    }

    /**
     * Transparency bar only: 40 gives 0.4 on the ground overlay, and the value is kept for
     * overlays made later.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        progressInt = progress
        groundOverlay?.transparency = progress.toFloat()/TRANSPARENCY_MAX

    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {

    }



    /**
     * The banner is paused and resumed with the fragment's lifecycle.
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
        // Releases the banner, a load still under way and the animation before the fragment is
        // destroyed.
        ad_view.destroy()
        loadJob?.cancel()
        playJob?.cancel()
        super.onDestroy()
    }
}
