package app.feed2

import android.widget.ImageView
import cache.CacheStrategy
import com.misano.videodownload.R
import com.bumptech.glide.Glide

fun ImageView.loadFromUrl(url: String?, fullCache: Boolean = false) {
    if (fullCache) {
        Glide.with(this).load(url).Y(R.drawable.bgd_raw_img).f(CacheStrategy.FULL).into(this)
    } else {
        Glide.with(this).load(url).Y(R.drawable.bgd_raw_img).f(CacheStrategy.DEFAULT).into(this)
    }
}
