/*
 * Fetches one page of a user's home feed from a GraphQL endpoint and turns the JSON into a
 * FeedPage holding FeedItem entries. fetchFeed builds the query URL, adding a cursor when one is
 * given, and calls fetchResponse. fetchResponse checks connectivity, sends a GET request with
 * session cookies, and reads the body through readResponse, which decompresses gzip. Callers page
 * through the feed by passing the nextCursor of one FeedPage into the next fetchFeed call. Any
 * network or parse failure makes fetchFeed return null, and the context is used only to show a
 * toast when offline.
 */
package app.feed2

import android.app.Activity
import android.content.Context
import android.widget.Toast
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ProtocolException
import java.net.URL
import java.util.zip.GZIPInputStream
import org.json.JSONObject
import app.util.ApiClient
import app.model.FeedItem
import model.FeedPage

class FeedFetcher(private val context: Context) {

    /**
     * Returns the body on HTTP 200, the sentinel "NOINTERNET" when the connectivity check fails,
     * and null when any exception is thrown, including the one raised for a non-200 status.
     */
    private fun fetchResponse(url: String): String? {
        try {
            if (isOnline()) {
                val myUrl = URL(url)
                val httpConn = myUrl.openConnection() as HttpURLConnection?
                httpConn?.requestMethod = "GET"
                // Gzip is requested here, and readResponse decides whether to decompress from the
                // Content-Encoding the server sends back.
                httpConn?.setRequestProperty("accept-encoding", "gzip")
                httpConn?.setRequestProperty("x-ig-capabilities", "3w==")

                httpConn?.setRequestProperty("Accept-Language", "en-GB,en-US;q=0.8,en;q=0.6")
                httpConn?.setRequestProperty("User-Agent", "Instagram 128.0.0.19.128 (Linux; Android 8.0; ANE-LX1 Build/HUAWEIANE-LX1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36")
                httpConn?.setRequestProperty("Accept", "*/*")
                httpConn?.setRequestProperty("Referer", "https://www.instagram.com/")
                httpConn?.setRequestProperty("authority", "i.instagram.com/")

                // The cookie header is built from the user id and session id values that ApiClient
                // returns, so the request runs as that logged-in session.
                val cookies = ("ds_user_id=" + ApiClient.userId()
                        + "; sessionid=" + ApiClient.sessionId() + ";")


                httpConn?.setRequestProperty("Cookie", cookies)

                // Reading responseCode sends the request. Any other status throws with the
                // response message, and the generic catch below prints it and falls through to
                // null.
                if (httpConn != null && httpConn.responseCode == 200) {
                    return readResponse(httpConn)
                } else {
                    throw Exception("NOT_OK-" + httpConn?.responseMessage)
                }
            } else {
                // The toast is shown only for an Activity context and is posted with
                // runOnUiThread, because this method may run on a background thread.
                if (context is Activity) {
                    context.runOnUiThread {
                        Toast.makeText(
                            context, "Internet is not available",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                return "NOINTERNET"
            }
        } catch (e: ProtocolException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            println(e)
        }

        return null
    }


    /**
     * Performs a DNS lookup of a well-known host name. Any exception, such as failed name
     * resolution, yields false.
     */
    private fun isOnline(): Boolean {
        var inetAddress: InetAddress? = null
        try {
            inetAddress = InetAddress.getByName("google.com")
            return if (inetAddress.equals("")) {
                false
            } else {
                true
            }
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * Reads the whole body as text, concatenating lines without separators, so line breaks are
     * dropped; this does not affect JSON parsing.
     */
    @Throws(Exception::class)
    fun readResponse(httpconn: HttpURLConnection): String {
        var bufferedreader = BufferedReader(InputStreamReader(httpconn.inputStream))
        if ("gzip" == httpconn.getContentEncoding()) {
            // When the server reports gzip, a reader over a GZIPInputStream replaces the plain
            // reader, and the plain reader is left unused.
            bufferedreader = BufferedReader(InputStreamReader(GZIPInputStream(httpconn.inputStream)))
        }

        val stringbuffer = StringBuffer()
        while (true) {
            val line = bufferedreader.readLine() ?: break
            stringbuffer.append(line)
        }


        return stringbuffer.toString()
    }


    fun fetchFeed(cursor: String? = null): FeedPage? {
        // The query variables are a JSON object, URL-encoded into the query string, that asks for
        // 12 media items and 4 comments per item.
        var url = "https://www.instagram.com/graphql/query/?query_hash=be74df6f00b60e676929508979bee98c&variables=" + java.net.URLEncoder.encode("{\"cached_feed_item_ids\":[],\"fetch_media_item_count\":12,\"fetch_comment_count\":4,\"fetch_like\":3,\"has_stories\":false,\"has_threaded_comments\":true}", "UTF-8")

        if (cursor != null) {
            // The same variables with the previous page's end_cursor added as
            // fetch_media_item_cursor, so the server continues after that page.
            url="https://www.instagram.com/graphql/query/?query_hash=be74df6f00b60e676929508979bee98c&variables=" + java.net.URLEncoder.encode("{\"cached_feed_item_ids\":[],\"fetch_media_item_count\":12,\"fetch_media_item_cursor\":\""+cursor+"\",\"fetch_comment_count\":4,\"fetch_like\":3,\"has_stories\":false,\"has_threaded_comments\":true}", "UTF-8");

        }

        val feedPage = FeedPage()

        try {
            // When fetchResponse gives null or the "NOINTERNET" sentinel, this parse throws, and
            // the catch returns null for the whole page.
            val feedJson = JSONObject(fetchResponse(url))

            // The page_info values drive pagination: hasNextPage tells the caller whether to
            // continue, and nextCursor is what it passes back as cursor.
            feedPage.hasNextPage = feedJson.getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONObject("page_info").getBoolean("has_next_page")
            feedPage.nextCursor = feedJson.getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONObject("page_info").getString("end_cursor")
            feedPage.userId = feedJson.getJSONObject("data").getJSONObject("user").getString("id")
            feedPage.username = feedJson.getJSONObject("data").getJSONObject("user").getString("username")
            feedPage.profilePicUrl = feedJson.getJSONObject("data").getJSONObject("user").getString("profile_pic_url")




            val feedJsonArray = feedJson.getJSONObject("data").getJSONObject("user").getJSONObject("edge_web_feed_timeline").getJSONArray("edges")

            feedPage.items = ArrayList()

            for (i in 0 until feedJsonArray.length()) {
                val feedItem = FeedItem()

                val node = feedJsonArray.getJSONObject(i).getJSONObject("node")

                // The __typename value decides the handling. Suggested-user units are skipped
                // entirely, so items can hold fewer entries than edges.
                feedItem.mediaType = node.getString("__typename")

                if (feedItem.mediaType != "GraphSuggestedUserFeedUnit") {
                    feedItem.height = node.getJSONObject("dimensions").getInt("height")
                    feedItem.width = node.getJSONObject("dimensions").getInt("width")
                    feedItem.mediaId = node.getString("id")
                    feedItem.isVideo = node.getBoolean("is_video")
                    // Videos take video_url and all other media take display_url; thumbnailUrl
                    // below always comes from the first display_resources entry.
                    if (feedItem.isVideo!!) feedItem.mediaUrl = node.getString("video_url")
                    else feedItem.mediaUrl = node.getString("display_url")

                    feedItem.thumbnailUrl = node.getJSONArray("display_resources").getJSONObject(0).getString("src")

                    val captionJsonArray = node.getJSONObject("edge_media_to_caption").getJSONArray("edges")

                    // The caption is set only when the caption edges array is non-empty; otherwise
                    // it keeps FeedItem's default.
                    if (captionJsonArray.length() > 0) {
                        feedItem.caption = captionJsonArray.getJSONObject(0).getJSONObject("node").getString("text")
                    }

                    feedItem.timestamp = node.getLong("taken_at_timestamp")
                    feedItem.userId = node.getJSONObject("owner").getString("id")
                    feedItem.username = node.getJSONObject("owner").getString("username")
                    feedItem.fullName = node.getJSONObject("owner").getString("full_name")
                    feedItem.profilePicUrl = node.getJSONObject("owner").getString("profile_pic_url")
                    feedItem.isLiked = node.getBoolean("viewer_has_liked")
                    feedItem.viewerHasSaved = node.getBoolean("viewer_has_saved")
                    feedItem.commentCount = node.getJSONObject("edge_media_preview_comment").getInt("count")
                    feedItem.shortcode = node.getString("shortcode")
                    feedItem.likeCount = node.getJSONObject("edge_media_preview_like").getInt("count")
                    // Children is always initialized, even for single-media posts, and only
                    // GraphSidecar posts fill it.
                    feedItem.children = ArrayList()


                    // Each carousel child records only its type, id, media URL and thumbnail, not
                    // the counts or owner fields of the parent.
                    if (feedItem.mediaType == "GraphSidecar") {
                        val childrenJsonArray = node.getJSONObject("edge_sidecar_to_children").getJSONArray("edges")

                        for (j in 0 until childrenJsonArray.length()) {
                            val feedSubItem = FeedItem()
                            val subNode = childrenJsonArray.getJSONObject(j).getJSONObject("node")
                            feedSubItem.mediaType = subNode.getString("__typename")
                            feedSubItem.mediaId = subNode.getString("id")
                            feedSubItem.isVideo = subNode.getBoolean("is_video")
                            if (feedSubItem.isVideo!!) feedSubItem.mediaUrl = subNode.getString("video_url")
                            else feedSubItem.mediaUrl = subNode.getString("display_url")
                            feedSubItem.thumbnailUrl = subNode.getJSONArray("display_resources").getJSONObject(0).getString("src")

                            feedItem.children?.add(feedSubItem)
                        }

                    }

                    feedPage.items?.add(feedItem)

                }
            }


        } catch (e: Exception) {
            // A single malformed edge or a missing key anywhere discards the whole page, because
            // the method then returns null instead of a partial FeedPage.
            try {
                println(e)
            } catch (e1: Exception) {
                println(e1)
            }
            return null
        }

        return feedPage
    }

}
