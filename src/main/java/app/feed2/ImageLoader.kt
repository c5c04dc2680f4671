/*
 * Loads a URL into an ImageView with Glide, showing bgd_raw_img until the image arrives. fullCache
 * switches the disk cache from AUTOMATIC to ALL.
 */
package app.feed2

import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.misano.videodownload.R
import com.bumptech.glide.Glide

fun ImageView.loadFromUrl(url: String?, fullCache: Boolean = false) {
    if (fullCache) {
        Glide.with(this).load(url).placeholder(R.drawable.bgd_raw_img).diskCacheStrategy(DiskCacheStrategy.ALL).into(this)
    } else {
        Glide.with(this).load(url).placeholder(R.drawable.bgd_raw_img).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(this)
    }
}
