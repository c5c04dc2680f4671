/*
 * Binds a list of feed items into a RecyclerView and puts a native ad row at every third position
 * after the first. getItemCount and getItemViewType set out the rows, and onBindViewHolder maps
 * each feed row back to an item index. It then fills the caption, like icon and time, and one of
 * three media views: a ViewPager slider, an ExoPlayer view or a single image. Clicks go to the
 * constructor callbacks, or to a story screen that opens after a possible interstitial.
 * viewsByPosition keeps the views of bound and attached rows so pauseAllPlayers and
 * releaseAllPlayers can reach their players.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.NonNull
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.misano.videodownload.Admob_Ads.TemplateAdsView
import com.misano.videodownload.R
import com.misano.videodownload._activity.MyActivityStory
import com.misano.videodownload._igtimefeed.IgExpandTextView
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import de.hdodenhof.circleimageview.CircleImageView
import app.ads.AdConfig
import app.ads.InterstitialAdManager
import app.feed2.PlayerCallBack
import app.feed2.loadFromUrl
import app.model.FeedItem
import app.res.TimeUtils
import java.util.Date

/**
 * Every item lookup goes through the shared items list, and most paths use a non-null assertion on
 * it, so a null list throws as soon as rows are counted. The adapter adds and removes items in
 * that list itself and reports the changed row ranges.
 */
class FeedAdapter(

    private val items: ArrayList<FeedItem>?,
    val onDownloadClick: (FeedItem) -> Unit,
    val onShareClick: (FeedItem, Boolean, Int) -> Unit,
    private val onOpenProfile: (FeedItem) -> Unit,
    private val callback: PlayerCallBack?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned from the parent in onCreateViewHolder, so ads, clipboard copies, players and story
     * launches all need at least one holder created first.
     */
    private lateinit var context: Context
    /**
     * Replaced on every AppLovin load, so it always holds the loader of the latest ad row bound.
     */
    private var nativeAdLoader: MaxNativeAdLoader? = null
    /**
     * One field for all ad rows: each AppLovin load destroys the ad kept from the previous load,
     * whichever row that ad is shown in, and then keeps the new one.
     */
    private var maxAd: MaxAd? = null

    /**
     * Set by addLoadingItem and cleared by removeLastItem; nothing in this adapter reads it.
     */
    private var loadingMore: Boolean = false

    /**
     * Passed to the interstitial manager when a story opens; the caller has to set it.
     */
    var activity: Activity? = null
    /**
     * Created in onCreateViewHolder; it supplies the ad type, the ad unit ids, the consent flag
     * and the non-personalized bundle.
     */
    lateinit var prefs: AdConfig
    var adRequest: AdRequest? = null
    private val TAG = "Feed_Adapter"
    /**
     * Keys are item indices when written by onBindViewHolder and adapter positions when written by
     * the attach hook. The detach hook removes the adapter-position key.
     */
    private val viewsByPosition = SparseArray<View>()

    /**
     * One ad row after every two items past the first three. A null list throws here because of
     * the non-null assertion.
     */
    override fun getItemCount(): Int = items?.size!!.let { it + (it - 1) / 2 }

    /**
     * Returns 0 for an ad row and 1 for a feed row; onCreateViewHolder and onBindViewHolder branch
     * on these two values. For example, positions 0, 1 and 2 are items 0 to 2, position 3 is an
     * ad, and position 4 maps to 4 - 1 = item 3.
     */
    override fun getItemViewType(position: Int): Int {
        // Ad rows fall on positions 3, 6, 9 and so on, never on 0. They sit between the items, so
        // the item of a feed row at position p is at index p - p / 3.
        return if (position > 0 && position % 3 == 0) 0
        else 1
    }

    companion object {

        /**
         * Must run after layout, because lineCount is 0 before the text has been laid out. That is
         * why the bind posts it to the caption view. More than three lines shows the toggle; three
         * or fewer hides it.
         */
        private fun updateShowMoreVisibility(
            expandableText: IgExpandTextView,
            showMore: TextView
        ) {
            if (expandableText.lineCount > 3) {
                showMore.visibility = View.VISIBLE
                showMore.text = "Showmore"
            } else {
                showMore.visibility = View.GONE
            }
        }

        /**
         * The maxLines value works as the expanded flag: exactly 3 means collapsed, so the first
         * tap sets it unlimited and the next tap sets it back to 3. The view argument is not used.
         */
        private fun toggleExpanded(
            expandableText: IgExpandTextView,
            showMore: TextView,
            view: View
        ) {
            if (expandableText.maxLines == 3) {
                expandableText.maxLines = Integer.MAX_VALUE
                showMore.text = "Showless"
            } else {
                expandableText.maxLines = 3
                showMore.text = "Showmore"
            }
        }

        /**
         * The item fields go in as extras; username is sent both as username and as title, and
         * isHighlight is always false. A null context skips startActivity, and any exception from
         * building or starting the intent is only printed.
         */
        private fun startStoryActivity(context: Context?, item: FeedItem?) {
            try {
                Intent(context, MyActivityStory::class.java).apply {
                    putExtra("dp", item?.profilePicUrl)
                    putExtra("name", item?.fullName)
                    putExtra("username", item?.username)
                    putExtra("title", item?.username)
                    putExtra("userid", item?.userId)
                    putExtra("isHighlight", false)
                }.also {
                    context?.startActivity(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Clears whatever the frame held and makes it visible before handing the AdMob native ad
         * to the template.
         */
        private fun bindNativeAd(frame: TemplateAdsView, ad: NativeAd) {
            frame.removeAllViews()
            frame.visibility = View.VISIBLE
            frame.setNativeAd(ad)
        }
    }


    /**
     * The ad type string picks the network, ignoring case: "0" loads an AdMob native ad, "2" loads
     * an AppLovin MAX native ad, and any other value loads nothing and leaves the frame as it is.
     * It is called on each bind of an ad row, so a row that scrolls back into view starts a new
     * request.
     */
    fun loadNativeAd(frame: TemplateAdsView) {

        // AdMob path: the loaded ad goes into the frame through bindNativeAd; a failed load is
        // only logged and the frame is left unchanged.
        if (prefs.getString(AdConfig.AD_TYPE_KEY).equals("0", true)) {
            val adLoader = AdLoader.Builder(context, prefs.getString(AdConfig.ADMOB_NATIVE_ID_KEY))
                .forNativeAd {
                    bindNativeAd(frame, it)
                }
                .withAdListener(object : AdListener() {
                    override fun onAdClicked() {
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.e("NATIVE_ADS : ", "LoadAdError : $adError")
                    }
                })
                .build()
            // The consent flag decides the request: with consent a plain request is built, and
            // without it the non-personalized extras bundle is attached. The request is kept in
            // the public adRequest field.
            if (prefs.getConsent()) {
                adRequest = AdRequest.Builder().build()
                Log.e("interstitialAd", "is loding = Personalized ads")
            } else {
                adRequest = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, prefs.npaBundle)
                    .build()
                Log.e("interstitialAd", "is loding = Non-Personalized ads")
            }
            adLoader.loadAd(adRequest)
        } else if (prefs.getString(AdConfig.AD_TYPE_KEY).equals("2", true)) {

            // AppLovin path: a new loader is created for this frame, and its listener swaps the ad
            // view into the frame once the ad arrives.
            nativeAdLoader =
                MaxNativeAdLoader(prefs.getString(AdConfig.APPLOVIN_NATIVE_ID_KEY), context)
            nativeAdLoader!!.setNativeAdListener(object : MaxNativeAdListener() {
                override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                    // Destroy the previously loaded native ad before keeping the new one.
                    if (maxAd != null) {
                        nativeAdLoader!!.destroy(maxAd)
                    }

                    maxAd = ad


                    // The frame is emptied before the new ad view is added, so a reused ad row
                    // shows only one ad.
                    frame.removeAllViews()
                    frame.visibility = View.VISIBLE
                    frame.addView(nativeAdView)

                }

                // A failed AppLovin load does nothing, and the frame keeps its earlier content.
                override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {


                }

                override fun onNativeAdClicked(ad: MaxAd) {}
            })
            nativeAdLoader!!.loadAd()


        }
    }

    @SuppressLint("WrongConstant")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // Ad rows only start an ad load. Any exception, such as a holder that is not an AdHolder,
        // is printed and the row stays as it was.
        if (getItemViewType(position) == 0) {
            if (position != 0) {
                try {
                    loadNativeAd((holder as AdHolder).templateFrame)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (getItemViewType(position) == 1) {
            holder as FeedHolder
            // From here on position is the item's index: the ad rows before it are skipped.
            val position = position - position / 3
            val rootView = holder.rootView
            rootView.findViewById<CircleImageView>(R.id.imgUserCircleImageView).apply {
                loadFromUrl(items?.get(position)?.profilePicUrl, fullCache = true)
            }
            rootView.findViewById<TextView>(R.id.textItemFeedUsername).apply {
                text = items?.get(position)?.username
            }
            val expandableText = rootView.findViewById<IgExpandTextView>(R.id.expandable_text).apply {
                text = items?.get(position)?.caption
            }

            // A null caption stays null here. Its toString() is "null", so it skips the
            // blank-caption block below, and the copy button is then hidden in the common block.
            val caption = items?.get(position)?.caption?.trim()?.toString()
            // A caption that is blank after trimming hides the copy and show-more controls first;
            // every row then gets the whole binding below.
            if (caption.toString() == "") {
                Log.e(TAG, "Else "+caption)
                rootView.findViewById<ImageView>(R.id.txt_nCopy).apply {
                    visibility = View.GONE
                }

                rootView.findViewById<TextView>(R.id.show_more_less).apply {
                    visibility = View.GONE
                }

                // The listeners set here are replaced by the common block below, because a view
                // keeps only one click listener.
                rootView.findViewById<View>(R.id.txt_nCopy).setOnClickListener {
                    try {
                        (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            ?: throw ClassCastException("Cannot cast getSystemService(Context.CLIPBOARD_SERVICE) to ClipboardManager")).setPrimaryClip(
                            ClipData.newPlainText(
                                "Caption",
                                items?.takeIf { it.size > position }?.get(position)?.caption
                            )
                        )
                        Toast.makeText(context, "Caption Copied", Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                try {
                    rootView.findViewById<View>(R.id.lin_item_feed_user).setOnClickListener {
                        openProfileAt(position, it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The view is stored under its item index; the common block stores it again after
                // binding.
                viewsByPosition.put(position, rootView)
            }
            // Runs for every feed row. It sets visibility, listeners and media for each one,
            // because a holder reused from another item keeps whatever the last bind left on it.
            run {
                rootView.findViewById<ImageView>(R.id.txt_nCopy).apply {
                    // Copy is shown only for a caption that is not null and not blank after
                    // trimming.
                    visibility = if (caption == null || caption.toString() == "") View.GONE else View.VISIBLE

                }

                // The copied text is the untrimmed caption. The size check gives a null clip text
                // rather than an exception if the list has shrunk since the bind.
                rootView.findViewById<View>(R.id.txt_nCopy).setOnClickListener {
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        ?: throw ClassCastException("Cannot cast getSystemService(Context.CLIPBOARD_SERVICE) to ClipboardManager")).setPrimaryClip(
                        ClipData.newPlainText(
                            "Caption",
                            items?.takeIf { it.size > position }?.get(position)?.caption
                        )
                    )
                    Toast.makeText(context, "Caption Copied", Toast.LENGTH_SHORT).show()
                }

                // The user area opens the story screen, through the interstitial check in
                // openStory.
                rootView.findViewById<View>(R.id.lin_item_feed_user).setOnClickListener {
                    openStoryAt(position, it)
                }

                // A null isLiked or timestamp throws here because of the non-null assertion, and
                // the rest of the row is not bound.
                val isLiked = items?.get(position)?.isLiked!!
                if (isLiked) {
                    rootView.findViewById<ImageView>(R.id.ImgItemFeedLike)
                        .setImageResource(
                            R.drawable.icg_likeblack
                        )
                } else {
                    rootView.findViewById<ImageView>(R.id.ImgItemFeedLike)
                        .setImageResource(R.drawable.icg_like_no)
                }
                val timeStamp = items?.get(position)?.timestamp!!
                // The timestamp is taken as seconds and turned into milliseconds: 60 becomes a
                // Date of 60000 ms, which is then formatted as an age.
                val date = Date(timeStamp * 1000L)

                rootView.findViewById<TextView>(R.id.textItemFeedTime).apply {
                    text = TimeUtils.formatTimeAgo(date.time)
                }
                rootView.findViewById<View>(R.id.ImgDownload).setOnClickListener {
                    downloadItemAt(position, it)
                }
                rootView.findViewById<View>(R.id.ImgShare).setOnClickListener {
                    // Both share buttons send the item and the slider page kept in the holder;
                    // they differ only in the flag, false here and true for img_zf.
                    shareWithoutFlag(position, holder, it)
                }
                rootView.findViewById<View>(R.id.img_zf).setOnClickListener {
                    shareWithFlag(position, holder, it)
                }

                rootView.findViewById<TextView>(R.id.show_more_less).apply {
                    // Posted so that the line count is read after the new caption has been laid
                    // out.
                    expandableText.post {

                        updateShowMoreVisibility(expandableText, this)
                    }
                    setOnClickListener { view ->
                        toggleExpanded(expandableText, this, view)

                    }
                }

                when {
                    // The media type string picks one of three views: a slider for "GraphSidecar",
                    // a player for "GraphVideo", and a single image for anything else. Each branch
                    // hides the other two views.
                    items!![position].mediaType == "GraphSidecar" -> {

                        Log.e("CHECK_VIDEOVIEW", "AdapterFeed : GraphSidecar")
                        // Integer arithmetic on the screen width and the item's size: a 1080-pixel
                        // screen with width 1080 and height 1350 gives 1080 * 1080 / 1350 = 864. A
                        // height of 0 throws ArithmeticException.
                        val itemMediaHeight = rootView.resources.displayMetrics.widthPixels * items!![position].width / items!![position].height
                        // The counter starts at page 1 of the child count and is updated as pages
                        // change. Null children show "1/null".
                        rootView.findViewById<AppCompatTextView>(R.id.TextFeedindex).text = "1/" + items!![position].children?.size
                        rootView.findViewById<AppCompatTextView>(R.id.TextFeedindex).visibility = View.VISIBLE

                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).layoutParams.height =
                            itemMediaHeight
                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter = SliderPagerAdapter(
                            rootView.context,
                            items!![position].children
                        )

                        // Listeners from an earlier bind of this reused pager are cleared first,
                        // so only this item's listener updates the holder.
                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).clearOnPageChangeListeners()
                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).addOnPageChangeListener(
                            object : ViewPager.OnPageChangeListener {

                                override fun onPageScrolled(
                                    position: Int,
                                    positionOffset: Float,
                                    positionOffsetPixels: Int
                                ) {

                                }

                                override fun onPageSelected(position: Int) {
                                    try {
                                        // Stores the page so the share buttons can send it. The
                                        // page adapter is then told about the new page, and the
                                        // counter shows it one-based: page index 2 of 5 reads
                                        // "3/5".
                                        holder.pagePosition = position
                                        val mediaAdapter = holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SliderPagerAdapter
                                        val itemSize = mediaAdapter.getItems()?.size
                                        holder.rootView.findViewById<AppCompatTextView>(R.id.TextFeedindex).text = (position + 1).toString() + "/" + itemSize
                                        holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).apply {
                                            (adapter as SliderPagerAdapter).setCurrentItem(position)

                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                                override fun onPageScrollStateChanged(state: Int) {}
                            })
                        (rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView))?.player?.release()
                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView).apply {
                            visibility = View.GONE
                        }
                        rootView.findViewById<ImageView>(R.id.ImgItemFeedMedia).apply {
                            visibility = View.GONE
                        }
                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).apply {
                            visibility = View.VISIBLE
                        }
                    }

                    items!![position].mediaType == "GraphVideo" -> {
                        Log.e("CHECK_VIDEOVIEW", "AdapterFeed : GraphVideo")
                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                            .apply {
                                visibility = View.VISIBLE
                            }

                        rootView.findViewById<AppCompatTextView>(R.id.TextFeedindex).apply {
                            visibility = View.GONE
                        }

                        rootView.findViewById<ImageView>(R.id.ImgItemFeedMedia)
                            .apply {
                                visibility = View.GONE
                            }

                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media)
                            .apply {
                                visibility = View.GONE
                            }

                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                            .setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

                        // A new player is built on each bind of a video row and attached to the
                        // reused PlayerView, once the player it had is released.
                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView).player?.release()
                        val player =
                            SimpleExoPlayer.Builder(context).build()

                        // The player only prepares the media; playWhenReady is false, so nothing
                        // plays until something else starts it.
                        player.setMediaItem(MediaItem.fromUri(Uri.parse(items!![position].mediaUrl)))

                        player.prepare()
                        player.playWhenReady = false

                        // A transparent shutter lets the views behind the player show while the
                        // player has no frame to draw.
                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                            ?.setShutterBackgroundColor(Color.TRANSPARENT)
                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView)?.player =
                            player

                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                            ?.let { view -> view.requestFocus() }


                    }

                    else -> {
                        (rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView))?.player?.release()
                        // Image branch: any earlier player is released and hidden, and the image
                        // is loaded from mediaUrl.
                        rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                            ?.let {
                                it.visibility = View.GONE
                            }
                        rootView.findViewById<AppCompatTextView>(R.id.TextFeedindex).visibility = View.GONE
                        val imageView = rootView.findViewById<ImageView>(R.id.ImgItemFeedMedia)
                        imageView.visibility = View.VISIBLE
                        rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility = View.GONE
                        imageView.loadFromUrl(items!![position].mediaUrl)
                    }
                }

                // Keeps the bound view under its item index so the pause and release methods can
                // find its player and slider.
                viewsByPosition.put(position, rootView)

            }
        }
    }

    /**
     * Sends the item at the bound index; the clicked view is not used.
     */
    private fun downloadItemAt(position: Int, it: View) {
        onDownloadClick(items!![position])
    }

    /**
     * The holder must be a FeedHolder; its pagePosition is the slider page last selected, or 0 if
     * none has been.
     */
    private fun shareWithoutFlag(position: Int, holder: RecyclerView.ViewHolder, it: View) {
        onShareClick(items!![position], false, (holder as FeedHolder).pagePosition)
    }

    private fun shareWithFlag(position: Int, holder: RecyclerView.ViewHolder, it: View) {
        onShareClick(items!![position], true, (holder as FeedHolder).pagePosition)
    }

    /**
     * Goes through openStory, the same as openStoryAt.
     */
    private fun openProfileAt(position: Int, it: View) {
        openStory(items?.get(position))
    }

    private fun openStoryAt(position: Int, it: View) {
        openStory(items?.get(position))
    }

    /**
     * The context is captured before the interstitial step, and the story screen starts from the
     * manager's callback.
     */
    fun openStory(item: FeedItem?) {
        val ctx = context
        InterstitialAdManager.getInstance().showInterstitialIfDue(activity) {
            startStoryActivity(ctx, item)
        }
    }

    /**
     * Stops every stored player from playing and passes -1 to each slider adapter, the same value
     * the detach hook uses. Any exception ends the loop without a message.
     */
    fun pauseAllPlayers() {
        Log.d("CHECK_PLAYER", "pauseAllPlayers :")

        try {

            for (i in 0 until viewsByPosition.size()) {
                val key = viewsByPosition.keyAt(i)

                // playWhenReady is set to false rather than releasing the player, so the player
                // stays prepared.
                viewsByPosition.get(key)?.findViewById<PlayerView>(R.id.ExoplayerPlayerView)?.let {
                    it.player?.let {
                        it.playWhenReady = false
                    }
                }

                if (viewsByPosition.get(key)?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter != null) {
                    (viewsByPosition.get(key)?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter as SliderPagerAdapter).setCurrentItem(
                        -1
                    )
                }
            }
        } catch (e: Exception) {

        }
    }

    /** Releases every player of the attached rows and their slider pages, when the screen goes away. */
    fun releaseAllPlayers() {
        for (i in 0 until viewsByPosition.size()) {
            viewsByPosition.valueAt(i)?.findViewById<PlayerView>(R.id.ExoplayerPlayerView)?.player?.release()
            (viewsByPosition.valueAt(i)?.findViewById<ViewPager>(R.id.vp_item_feed_media)?.adapter as? SliderPagerAdapter)?.releasePlayers()
        }
    }

    /**
     * Requires at least one item; an empty list makes the index -1, and get(-1) throws. Row counts
     * are taken before and after the removal: 5 items give 7 rows and 4 give 5, so 2 rows are
     * reported removed from position 5.
     */
    fun removeLastItem() {
        loadingMore = false
        val lastIndex = items?.size!! - 1
        if (getItem(lastIndex) != null) {
            val count = itemCount
            items!!.removeAt(lastIndex)
            notifyItemRangeRemoved(itemCount, count - itemCount)
        }
    }

    /**
     * Sets context and prefs on each call, which the bind, ad and story code all depend on. View
     * type 1 gets the feed layout, 0 gets the ad layout, and any other value throws.
     */
    override fun onCreateViewHolder(
        @NonNull parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        context = parent.context

        prefs = AdConfig(context)


        return if (viewType == 1) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.item_feed_list_mylg, parent, false)
            Log.e("CHECK_ACTIVITY", "AdapterFeed : item_feed_list_mylg")
            FeedHolder(this, view)
        } else if (viewType == 0) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.admob_native_ads, parent, false)
            AdHolder(view)
        } else {
            throw IllegalArgumentException("Unsupported view type: $viewType")
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Keyed by the holder's adapter position, so ad rows are stored as well as feed rows.
        viewsByPosition.put(holder.absoluteAdapterPosition, holder.itemView)
    }

    /**
     * A feed row leaving the screen has its player paused. If its slider is visible, the slider
     * adapter gets -1 before the entry is removed.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is FeedHolder) {
            holder.rootView.findViewById<PlayerView>(R.id.ExoplayerPlayerView).apply {
                player?.playWhenReady = false
            }
            if (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).visibility == View.VISIBLE) {
                (holder.rootView.findViewById<ViewPager>(R.id.vp_item_feed_media).adapter as SliderPagerAdapter).setCurrentItem(
                    -1
                )
            }
        }
        viewsByPosition.remove(holder.absoluteAdapterPosition)
    }

    /**
     * Holds the template view that loadNativeAd fills.
     */
    inner class AdHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val templateFrame: TemplateAdsView = itemView.findViewById(R.id.my_template)

    }

    /**
     * The owner argument is stored but never read by this holder.
     */
    inner class FeedHolder(private val owner: FeedAdapter, val rootView: View) :
        RecyclerView.ViewHolder(rootView) {
        // Page currently selected in the media slider of this item.
        var pagePosition: Int = 0


    }

    /**
     * A null item is ignored. The rows inserted are the new last ones: the item's, and an ad row
     * that it may bring.
     */
    fun addItem(item: FeedItem?) {
        // Counts rows before and after: 3 items give 4 rows and a 4th gives 5, so 1 row is
        // inserted at 4; a 5th gives 7 rows, so 2 rows are inserted at 5.
        item?.let {
            val count = itemCount
            items?.add(it)
            notifyItemRangeInserted(count, itemCount - count)
        }
    }

    /**
     * Adds one at a time, so each item sends its own insert notice.
     */
    fun addItems(feedList: List<FeedItem>) {
        feedList.forEach {
            addItem(it)
        }
    }

    /**
     * Adds an empty FeedItem as a placeholder row; removeLastItem takes the last item out again.
     */
    fun addLoadingItem() {
        loadingMore = true
        addItem(FeedItem())
    }

    /**
     * Indexes the item list, not adapter positions; an index out of range throws, and a null list
     * returns null.
     */
    fun getItem(position: Int): FeedItem? = items?.get(position)
}
