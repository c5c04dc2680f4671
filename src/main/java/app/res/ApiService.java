package app.res;

import com.google.gson.JsonObject;

import model.HighlightFeedResponse;
import model.HighlightResponse;
import model.MediaResponse;
import model.PostPageResponse;
import model.StoryFeedPage;
import model.UserResponse;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Instagram endpoints. Each caller builds its client on the base the comment names.
 */
public interface ApiService {

    /** Base BASE_URL + "highlights/" + userId + "/": the user's highlight tray. */
    @GET("highlights_tray/")
    Call<HighlightFeedResponse> getHighlights();

    /** Base BASE_URL + "feed/": the items of one highlight ("highlight:<id>"). */
    @GET("reels_media/")
    Call<HighlightResponse> getHighlightStories(@Query("reel_ids") String highlightId);

    /** Base BASE_URL + "feed/user/" + userId + "/": the user's current stories. */
    @GET("reel_media/")
    Call<StoryFeedPage> getStories();

    /** Base BASE_URL: the current account's stories tray. */
    @GET("feed/reels_tray/")
    Call<ReelsTrayResponse> getReelsTray();

    /** Base "https://www.instagram.com/graphql/": a page of the user's posts. */
    @GET("query/")
    Call<PostPageResponse> getPosts(@Query("query_hash") String queryHash, @Query("variables") JsonObject variables);

    /** Base "https://www.instagram.com/graphql/": a page of the user's IGTV posts. */
    @GET("query/")
    Call<PostPageResponse> getIgtvPosts(@Query("query_hash") String queryHash, @Query("variables") JsonObject variables);

    /** Base "https://i.instagram.com/api/v1/media/" + mediaId + "/". */
    @GET("info/")
    Call<MediaResponse> getMediaInfo();

    /** Base BASE_URL + "users/" + userId + "/". */
    @GET("info/")
    Call<UserResponse> getUserInfo();
}
