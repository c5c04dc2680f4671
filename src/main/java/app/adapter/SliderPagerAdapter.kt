/*
 * Shows each FeedItem as a ViewPager page, either an ExoPlayer video or an image loaded from its
 * URL. instantiateItem inflates a page, builds a player when the item is a video, records the page
 * in the views SparseArray under its position and adds it to the container. destroyItem undoes
 * this by releasing the page's player and removing the page from both. setCurrentItem pauses the
 * page stored at the last recorded position before recording the new one, and releasePlayers
 * releases every player still held in views.
 */
package app.adapter

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.feed2.loadFromUrl
import com.misano.videodownload.R
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import app.model.FeedItem

@Suppress("DEPRECATION")
class SliderPagerAdapter(
    private var context: Context,
    private var items: ArrayList<FeedItem>?,
) : PagerAdapter() {

    /**
     * Returns the adapter's own list rather than a copy, and getCount reads its size.
     */
    fun getItems() = items


    /**
     * Assigned by instantiateItem, so setCurrentItem pauses nothing until at least one page has
     * been built.
     */
    private var container: ViewGroup? = null
    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Position whose player setCurrentItem pauses on its next call; starts at 0.
     */
    private var currentPosition = 0

    /**
     * Live pages keyed by adapter position: added in instantiateItem, removed in destroyItem,
     * walked by releasePlayers.
     */
    private var views = SparseArray<View>()


    /**
     * Every call builds a new player, prepared but not playing; destroyItem or releasePlayers
     * releases it.
     */
    private fun setupPlayer(playerView: PlayerView?, streamUrl: String?) {
        val player = SimpleExoPlayer.Builder(context).build()
        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(streamUrl))
        player.setMediaItem(mediaItem)
        player.prepare()
        player.playWhenReady = false

        playerView?.setShutterBackgroundColor(Color.TRANSPARENT)
        playerView?.player = player
        playerView?.requestFocus()
    }


    override fun instantiateItem(container: ViewGroup, position: Int): View {
        this.container = container
        val view: View = inflater.inflate(R.layout.item_sidecar_pager_mylg, container, false)
        Log.e("CHECK_ACTIVITY", "AdapterSliderPager : item_sidecar_pager_mylg")
        val imageView = view.findViewById<ImageView>(R.id.img_post)
        val isVideo = items?.get(position)?.isVideo
        // A video item shows only the player view, backed by a new player; any other item shows
        // only the image view, filled from mediaUrl.
        if (isVideo!!) {
            setupPlayer(view.findViewById(R.id.ExoplayerPlayerView), items?.get(position)?.mediaUrl)
            imageView.visibility = View.GONE
            view.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                ?.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            view.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
                ?.visibility = View.GONE
            imageView.loadFromUrl(items?.get(position)?.mediaUrl)
        }

        // Registering the page under its position lets setCurrentItem and releasePlayers reach its
        // player later.
        views.put(position, view)
        container.addView(view)
        return view
    }



    /**
     * Pauses the previous page, then records the new position; moving from 0 to 2 pauses page 0's
     * player and sets currentPosition to 2, while a negative position pauses without changing
     * currentPosition.
     */
    fun setCurrentItem(position: Int) {
        try {
            container?.let {
                // Pages are looked up by position: the container's child order follows the order
                // in which pages were instantiated. A page not instantiated is skipped.
                views.get(currentPosition)?.findViewById<PlayerView>(R.id.ExoplayerPlayerView)?.player?.playWhenReady = false
            }
        }catch (e:Exception) {

        }

        if(position>=0) {
            currentPosition = position
        }
    }




    /**
     * Any exception ends the method, so a failure in an earlier step skips removing the page from
     * views and from the container.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        try {
            val view = `object` as View
            val exoView = view.findViewById<PlayerView>(R.id.ExoplayerPlayerView)
            val exoPlayer = exoView.player
            exoPlayer?.let {
                it.release()
            }


            views.remove(position)

            container.removeView(view)
        }catch (e:Exception){

        }
    }

    /** Releases the players of the pages still attached, when the screen goes away. */
    fun releasePlayers() {
        for (i in 0 until views.size()) {
            views.valueAt(i).findViewById<PlayerView>(R.id.ExoplayerPlayerView)?.player?.release()
        }
    }

    override fun getCount(): Int {
        // A null list counts as zero pages.
        return items?.size ?: 0
    }


    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view === obj
    }
}
