/*
 * Loads more data as a RecyclerView scrolls, calling onLoadMore once the last visible item comes
 * within visibleThreshold items of the end of the list. Each scroll event is ignored while the
 * subclass's isLoading() reports a request in progress. Otherwise onScrolled finds the last
 * visible position for the kind of layout manager held, then updates the page counter and the
 * loading flag. It resets when the item count shrinks, clears loading once the count grows, and
 * then asks for the next page. The subclass supplies isLoading and onLoadMore and must append
 * items to the adapter so that the count grows.
 */
package app.feed2

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Abstract Endless ScrollListener.
 * Calls [onLoadMore] once the last visible item comes within
 * [visibleThreshold] items of the end of the list.
 *
 *
 *
 * The default starting page is 0.
 * The default visible threshold is 5 items.
 *
 */
abstract class EndlessScrollListener
/**
 * Initializes an EndlessScrollListener with given layout manager.
 *
 * @param layoutManager LinearLayoutManager to use.
 */
(layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    // Held as the general LayoutManager type so that onScrolled can pick a lookup per subclass;
    // GridLayoutManager extends LinearLayoutManager, so grid managers are accepted here too.
    private var layoutManager: RecyclerView.LayoutManager = layoutManager

    // The minimum amount of items to have below your current
    // scroll position before loading more.
    private var visibleThreshold = 5

    // The page index to go back to when the list is invalidated
    private var startingPage = 0
    // The current page you are on
    private var currentPage = 0
    // The total number of items in the dataset after the last load
    private var previousTotal = 0
    // True if we are still waiting for the last set of data to load.
    private var loading = true

    /**
     * Gets the maximum of an array of ints.
     *
     * @param lastVisibleItemPositions array of integers
     * @return the maximum
     */
    fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        // Seeding from the first element rather than trusting 0 lets negative positions, such as
        // -1 for an empty span, be returned; an empty array gives 0. For [3, 7, 5] the result is
        // 7.
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    /**
     * Determines whether the async API currently has a pending request in progress.
     *
     * @return true if there is a task in progress, false otherwise
     */
    abstract fun isLoading(): Boolean

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        // The subclass's own pending state takes priority over the internal loading flag, so no
        // counters move while a request is running.
        if (isLoading()) {
            return
        }

        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem: Int

        // A manager of any other type gives a last visible position of 0.
        when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                val lastVisibleItemPositions = (layoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
                lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> lastVisibleItem = (layoutManager as GridLayoutManager).findLastVisibleItemPosition()
            is LinearLayoutManager -> lastVisibleItem = (layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            else -> lastVisibleItem = 0
        }


        // If the total item count dropped below the previous one, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotal) {
            // The page counter rewinds and the shrunken count becomes the new baseline, so a later
            // growth is detected against it.
            currentPage = startingPage
            previousTotal = totalItemCount
            // With an empty list, loading is set again so that the first nonzero count clears it
            // before any page is requested.
            if (totalItemCount == 0) {
                loading = true
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the
        // total item count.
        if (loading && totalItemCount > previousTotal) {
            // A count that has grown past the baseline, for example from 20 to 32, marks the last
            // request as finished and becomes the new baseline.
            loading = false
            previousTotal = totalItemCount
        }

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && lastVisibleItem + visibleThreshold > totalItemCount) {
            // The counter is pre-incremented, so the first request passes page 1. With a last
            // visible position of 16, a threshold of 5 and 20 items, 21 > 20 triggers
            // onLoadMore(1, 20, view).
            onLoadMore(++currentPage, totalItemCount, view)
            // This blocks further requests until the item count grows beyond previousTotal.
            loading = true
        }
    }

    /**
     * Defines the process for actually loading more data based on page.
     *
     * @param page the index of page to load
     * @param totalItemsCount the total count of items in the list
     * @param view the RecyclerView that is currently scrolling
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
