/*
 * Shows a paged feed of media items in a list and lets the user download an item to the public
 * Downloads folder or share it. downloadMedia and openMedia set the three mode flags before
 * calling openItem. openItem builds a local path from username and mediaId and then takes one of
 * two routes. If the file is missing, it queues the file with DownloadManager. If the file exists,
 * it shares it or shows a completion snackbar. The broadcast receiver reads the same flags when a
 * download finishes, so they must be set before enqueueing. Feed pages come from FeedFetcher on IO
 * coroutines, and nextCursor, hasMoreItems and loadingMore carry paging state between the first
 * fetch and each loadNextPage call.
 */
package com.misano.videodownload._activity

import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.misano.videodownload.R
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.adapter.FeedAdapter
import app.ads.AdDispatcher
import app.ads.InterstitialAdManager
import app.feed2.DialogHelper
import app.feed2.EndlessScrollListener
import app.feed2.FeedFetcher
import app.feed2.PlayerCallBack
import app.model.FeedItem
import app.model.ItemDraft
import app.util.AppUtils

class MyActivityTimeline : AppCompatActivity(), PlayerCallBack {

    /**
     * Runs on every ACTION_DOWNLOAD_COMPLETE broadcast and chooses its reaction from the current
     * mode flags, not from which download finished.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // In download mode a carousel may queue several files, so the snackbar waits until no
            // pending, running or paused download remains.
            if (downloadMode) {
                try {
                    val query = DownloadManager.Query()
                    // Downloads that are not finished yet
                    query.setFilterByStatus(
                        DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING or DownloadManager.STATUS_PAUSED
                    )
                    // downloadManager stays null until enqueueDownload first runs, so no query
                    // happens before anything was queued.
                    if (downloadManager != null) {
                        val c = downloadManager!!.query(query)
                        // A null or empty cursor means every queued download has ended, for
                        // example the last of three carousel files.
                        if (c == null || c.count <= 0) {
                            showDownloadCompleteSnackbar()
                        }
                        c?.close()
                    }
                } catch (e: Exception) {
                }

            } else if (shareMode || instagramMode) {
                // Dismissing fires the listener set in onCreate, which clears all three mode
                // flags.
                progressDialog?.dismiss()
                shareOutputFile()
            }
        }
    }

    /**
     * Assigned in onCreate; onDestroy, the scroll listeners and both fetch paths use it
     * afterwards.
     */
    private lateinit var adapter: FeedAdapter

    private var items: ArrayList<FeedItem>? = null
    var repository: FeedFetcher? = null
        private set

    /**
     * The file the share paths of openItem last targeted; shareOutputFile reads it when the
     * download broadcast arrives or the file already exists.
     */
    private var outputFile: File? = null

    /**
     * openMedia and downloadMedia set these together, so after either call exactly one of
     * downloadMode and shareMode is true.
     */
    var shareMode = false
    var downloadMode = false
    var instagramMode = false
    private var progressDialog: Dialog? = null
    var downloadManager: DownloadManager? = null
        private set
    var downloadRequestView: View? = null
    /**
     * Cursor from the latest fetched page, passed to fetchFeed by loadNextPage; the first fetch in
     * onCreate passes none.
     */
    var nextCursor: String? = null
    /**
     * Becomes null when a fetch returns no page, and onLoadMore treats null like false.
     */
    var hasMoreItems: Boolean? = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.my_activity_timeline)

        supportActionBar?.hide()

        AdDispatcher.showAd(this,"SMALL")

        findViewById<ImageView>(R.id.onbackclick).setOnClickListener { onBackClick(it) }

        progressDialog = DialogHelper.createProgressDialog(this)

        // Clearing the flags here means a user who cancels the dialog gets no share or snackbar
        // when the download later completes.
        progressDialog!!.setOnDismissListener {
            downloadMode = false
            shareMode = false
            instagramMode = false
        }

        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole activity.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        repository = FeedFetcher(this)

        items = ArrayList()

        // The download callback routes to downloadMedia and the open callback to openMedia with
        // the item's position.
        adapter = FeedAdapter(
            items!!,
            { item ->
                downloadMedia(item)
            },
            { item, isInstagram , position  ->
                if (isInstagram) {
                    // Both branches pass the same value as isInstagram, so the result equals
                    // openMedia(item, isInstagram, position).
                    openMedia(item, true,position)
                } else {
                    openMedia(item, false,position)
                }
            }, { item ->
                val userObject = ItemDraft()
                userObject.userId = item?.userId
                userObject.fullName = item?.fullName
                userObject.profilePicUrl = item?.profilePicUrl
                userObject.username = item?.username

            }, this)


        val layoutManager = LinearLayoutManager(this)

        val userListRecyclerView = findViewById<RecyclerView>(R.id.nUserListRecyclerView)

        userListRecyclerView.layoutManager = layoutManager
        // handleScroll consumes only ACTION_SCROLL events; all other touches return false and
        // reach the list as usual.
        userListRecyclerView.setOnTouchListener { v, event ->
            handleScroll(
                userListRecyclerView,
                v,
                event
            )
        }
        userListRecyclerView.adapter = adapter

        findViewById<RecyclerView>(R.id.nUserListRecyclerView).addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            // While loadingMore is true the endless listener starts no further page load.
            override fun isLoading(): Boolean {
                return loadingMore
            }

            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Only loadNextPage resets this, so once hasMoreItems is false or null it stays
                // true and further load attempts stop.
                loadingMore = true
                when (hasMoreItems) {
                    true -> {
                        // Adds a placeholder row that loadNextPage removes with removeLastItem
                        // before appending the new page.
                        adapter.addLoadingItem()
                        // The Timer runs on its own thread after 1000 ms. loadNextPage fetches on IO
                        // and touches the adapter only inside runOnUiThread.
                        Timer("SettingUp", false)
                            .schedule(object : TimerTask() {
                                override fun run() {
                                    loadNextPage()
                                }
                            },
                                1000
                            )
                    }

                    false, null -> return
                }
            }
        })
        // Any scroll, even by one pixel, pauses every player in the adapter.
        findViewById<RecyclerView>(R.id.nUserListRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (recyclerView.adapter as FeedAdapter).pauseAllPlayers()
            }
        })


        // The first page is fetched on IO, and nextCursor and hasMoreItems are written from that
        // thread before the UI update is posted.
        GlobalScope.launch(Dispatchers.IO) {
            val page = repository?.fetchFeed()
            nextCursor = page?.nextCursor
            nextCursor?.let {
                Log.d("NEXTPAGECURSOR",
                    it
                )
            }
            hasMoreItems = page?.hasNextPage
            runOnUiThread {
                val loader = findViewById<ProgressBar>(R.id.nLoadmore_progress)
                loader.setVisibility(View.GONE)
                try {
                    // If the fetch returned null, page!! throws; the catch prints it, and the
                    // loader is already hidden above.
                    adapter.addItems(page!!.items)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and releases the list's players.
     */
    override fun onDestroy() {
        super.onDestroy()

        adapter.pauseAllPlayers()
        adapter.releaseAllPlayers()
        unregisterReceiver(downloadReceiver)
    }


    // Smooth scroller that moves slower than the default one
    inner class SlowScroller(context: Context) :
        LinearSmoothScroller(context) {

        /**
         * The value is milliseconds per pixel, so multiplying by 1.8 makes a scroll that took 100
         * ms take 180 ms.
         */
        override fun calculateSpeedPerPixel(metrics: DisplayMetrics): Float {
            return super.calculateSpeedPerPixel(metrics) * 1.8f
        }

    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * For ACTION_SCROLL it stops any running fling and starts a SlowScroller on the layout
     * manager, then returns true to consume the event.
     */
    private fun handleScroll(recyclerView: RecyclerView, view: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_SCROLL) {
            return false
        }
        recyclerView.stopScroll()

        recyclerView.layoutManager?.startSmoothScroll(SlowScroller(this))

        return true
    }

    /**
     * openItem branches on downloadMode rather than its isDownload argument, so the flags must be
     * set before it runs; view is not read.
     */
    fun openMedia(item: FeedItem?, isInstagram: Boolean = false,position: Int  = 0,view: View? = null) {

        downloadMode = false
        shareMode = true
        instagramMode = isInstagram

        openItem(item,position,false)
    }

    /**
     * Builds a content URI through FileProvider with the authority "<packageName>.provider", which
     * must match a provider declared under that name, and sends it in an ACTION_SEND chooser.
     */
    fun shareOutputFile() {

        try {

            // outputFile!! throws when no file was targeted yet; the catch below turns that into
            // the same toast.
            val file = outputFile!!

            if (file.exists()) {
                val applicationId = applicationContext.packageName
                val dataURI = FileProvider.getUriForFile(
                    /* context = */ this,
                    /* authority = */ "$applicationId.provider",
                    /* file = */ file
                )

                val shareIntent = Intent(Intent.ACTION_SEND)

                if (file.extension.endsWith("mp4")) {
                    shareIntent.type = "video/*"
                } else {
                    shareIntent.type = "image/*"
                }

                shareIntent.putExtra(Intent.EXTRA_STREAM, dataURI)

                // When set, only the app with that package name can receive the share.
                if (instagramMode) {
                    shareIntent.setPackage("com.instagram.android")
                }

                // Without this grant the receiving app could not read the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(shareIntent, "Share"))
            } else {
                AppUtils.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);
            }

        } catch (ex: Exception) {
            AppUtils.showToast(this, "Try Again Or Later, Can't share! Error!", Toast.LENGTH_LONG);

        }

    }


    /**
     * Called from the receiver and from openItem; the VIEW action opens MyActivityDownloads.
     */
    fun showDownloadCompleteSnackbar() {

        val snackbar = Snackbar.make(findViewById(R.id.coordinator), "Download Completed", Snackbar.LENGTH_SHORT)
            .setAction("VIEW", object : View.OnClickListener {
                override fun onClick(v: View) {
                    startActivity(Intent(this@MyActivityTimeline, MyActivityDownloads::class.java))
                }
            })

        snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.colorAccent))

        val snackbarView = snackbar.view

        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)

        textView.setTextColor(ContextCompat.getColor(this, R.color.clr_white))

        snackbar.show()

    }

    /**
     * Back navigation is deferred to the ad manager and happens only when it calls onAdClosed.
     */
    override fun onBackPressed() {
        InterstitialAdManager.getInstance().showInterstitialIfDue(
            this,
            object : InterstitialAdManager.AdClosedListener {
                override fun onAdClosed() {
                    try {
                        finishBackPress()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

    }

    fun finishBackPress() {
        try {
            // Lets the listener object reach the activity's super implementation, which it cannot
            // call directly.
            super.onBackPressed()
        } catch (e: Exception) {

        }
    }

    /**
     * Always opens position 0; in download mode openItem downloads every child of a carousel
     * anyway; isInstagram and view are not read.
     */
    fun downloadMedia(item: FeedItem?, isInstagram: Boolean = false, view: View? = null) {
        downloadMode = true
        shareMode = false
        instagramMode = false
        openItem(item, 0, true)
    }

    /**
     * localPath is relative to the public Downloads directory and also serves as title and
     * description; the notification shows during and after the download.
     */
    fun enqueueDownload(url: String?, localPath: String) {
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request: DownloadManager.Request = DownloadManager.Request(uri)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setTitle(localPath)
            .setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                localPath
            )
            .setDescription(getString(R.string.app_name) + "/" + localPath)

        downloadManager!!.enqueue(request)

    }

    /**
     * Handles the types "GraphSidecar", "GraphVideo" and "GraphImage", and does nothing for any
     * other or null type. Paths follow <external
     * storage>/Download/<app_name>/<username><mediaId>.<ext>, and enqueueDownload gets the same
     * tail as a relative path, so the existence check looks where the download lands. For example,
     * username "ann" and mediaId "42" for a video give ann42.mp4.
     */
    fun openItem(feedItem: FeedItem?, position: Int, isDownload: Boolean) {

        if (feedItem?.mediaType == "GraphSidecar") {
            if (downloadMode) {
                AppUtils.showToast(this, "Download Started", Toast.LENGTH_SHORT)

                // Stays true only if every child already exists on disk; then no broadcast will
                // come, so the snackbar is shown here.
                var downloadComplete = true

                // children!! throws when the carousel has no child list.
                feedItem.children?.indices!!.forEach {

                    if (feedItem.children!![it].isVideo!!) {

                        val dpath =
                            Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                                R.string.app_name
                            ) + "/" + feedItem.username + feedItem.children!![it].mediaId + ".mp4"

                        val dfile = File(dpath)

                        if (!dfile.exists()) {

                            var videoUrl = feedItem.children!![it].mediaUrl
                            var fileName =
                                getString(R.string.app_name) + "/" + feedItem.username + feedItem.children!![it].mediaId + ".mp4"
                            enqueueDownload(
                                videoUrl,
                                fileName
                            )
                            downloadComplete = false
                        }

                    } else {

                        val dpath =
                            Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                                R.string.app_name
                            ) + "/" + feedItem.username + feedItem.children!![it].mediaId + ".jpg"
                        val dfile = File(dpath)

                        if (!dfile.exists()) {

                            var imageUrl = feedItem.children!![it].mediaUrl
                            var fileName =
                                getString(R.string.app_name) + "/" + feedItem.username + feedItem.children!![it].mediaId + ".jpg"
                            enqueueDownload(
                                imageUrl,
                                fileName
                            )
                            downloadComplete = false
                        }

                    }
                }

                if (downloadComplete) {
                    showDownloadCompleteSnackbar()
                }
            } else {


                // Sharing uses only the child at position, so a position outside children throws.
                if (feedItem.children!![position].isVideo!!) {

                    val dpath =
                        Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                            R.string.app_name
                        ) + "/" + feedItem.username + feedItem.children!![position].mediaId + ".mp4"

                    outputFile = File(dpath)


                    if (!outputFile!!.exists()) {

                        var videoUrl = feedItem.children!![position].mediaUrl
                        var fileName =
                            getString(R.string.app_name) + "/" + feedItem.username + feedItem.children!![position].mediaId + ".mp4"
                        enqueueDownload(
                            videoUrl,
                            fileName
                        )

                        // The dialog stays open until the receiver dismisses it when the download
                        // finishes, or until the user cancels it.
                        progressDialog!!.show()

                    } else {
                        if(outputFile!!.exists()){
                            shareOutputFile()
                        }
                    }

                } else {

                    val dpath =
                        Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                            R.string.app_name
                        ) + "/" + feedItem.username + feedItem.children!![position].mediaId + ".jpg"
                    outputFile = File(dpath)

                    if (!outputFile!!.exists()) {

                        var imageUrl = feedItem.children!![position].mediaUrl
                        var fileName =
                            getString(R.string.app_name) + "/" + feedItem.username + feedItem.children!![position].mediaId + ".jpg"
                        enqueueDownload(
                            imageUrl,
                            fileName
                        )

                        progressDialog!!.show()

                    } else {
                        if(outputFile!!.exists()){
                            shareOutputFile()
                        }
                    }

                }
            }


        } else if (feedItem?.mediaType == "GraphVideo") {

            val dpath =
                Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                    R.string.app_name
                ) + "/" + feedItem.username + feedItem.mediaId + ".mp4"

            outputFile = File(dpath)

            if (!outputFile!!.exists()) {

                var videoUrl = feedItem.mediaUrl

                var fileName =
                    getString(R.string.app_name) + "/" + feedItem.username + feedItem.mediaId + ".mp4"
                enqueueDownload(
                    videoUrl,
                    fileName
                )


                // In download mode the receiver later shows the snackbar; in share mode the dialog
                // waits for the broadcast to trigger sharing.
                if (downloadMode) {
                    AppUtils.showToast(this, "Download Started", Toast.LENGTH_SHORT)
                } else {
                    progressDialog!!.show()
                }

            } else {
                // The file is already on disk, so no broadcast will come and the result is
                // produced at once.
                if (!downloadMode) {
                    shareOutputFile()
                } else {
                    showDownloadCompleteSnackbar()
                }

            }

        } else if (feedItem?.mediaType == "GraphImage") {

            // Same flow as the video branch, with a .jpg name.
            val dpath =
                Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + getString(
                    R.string.app_name
                ) + "/" + feedItem.username + feedItem.mediaId + ".jpg"

            outputFile = File(dpath)

            if (!outputFile!!.exists()) {

                var imageUrl = feedItem.mediaUrl

                var fileName =
                    getString(R.string.app_name) + "/" + feedItem.username + feedItem.mediaId + ".jpg"
                enqueueDownload(
                    imageUrl,
                    fileName
                )


                if (downloadMode) {
                    AppUtils.showToast(this, "Download Started", Toast.LENGTH_SHORT)
                } else {
                    progressDialog!!.show()
                }

            } else {
                if (!downloadMode) {
                    shareOutputFile()
                } else {
                    showDownloadCompleteSnackbar()
                }

            }

        }

    }

    /**
     * True from onLoadMore until loadNextPage's UI update runs, and read by isLoading in the
     * endless listener.
     */
    var loadingMore = false
    /**
     * Fetches the page after nextCursor on IO, then replaces the placeholder row with the new
     * items on the UI thread.
     */
    fun loadNextPage() {
        GlobalScope.launch(Dispatchers.IO) {
            val page = repository?.fetchFeed(nextCursor)
            nextCursor = page?.nextCursor
            hasMoreItems = page?.hasNextPage
            runOnUiThread {
                // The placeholder is removed and loadingMore cleared even when the fetch failed,
                // so scrolling can start another attempt.
                adapter?.removeLastItem()
                loadingMore = false
                try {
                    adapter?.addItems(page!!.items)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // The toolbar home button follows the same ad-gated back path as the system back
            // button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(menuItem)
    }
}
