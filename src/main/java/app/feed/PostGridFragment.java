/*
 * Shows a user's posts in a three-column grid, fetching them from a GraphQL endpoint one page at a
 * time and appending each page as the user scrolls. onCreateView reads the user id from the
 * activity's extras and starts the first request, and the fragment itself is the Retrofit callback
 * for every page. The loading flag tells the callbacks which kind of reply they are handling: the
 * first page builds the adapter, and a later page replaces the temporary null footer row.
 * endCursor and hasNextPage carry the paging position from each reply into the next request.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.google.gson.JsonObject;

import app.adapter.StoryAdapter2;
import app.res.ApiService;

import java.util.ArrayList;
import java.util.List;

import app.util.ApiClient;
import app.util.AppUtils;

import model.Post;
import model.PostConnection;
import model.PostPageResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PostGridFragment extends Fragment implements Callback<PostPageResponse> {
    /**
     * True only while a page after the first is being fetched; the scroll listener sets it, and
     * the reply or failure handler clears it.
     */
    boolean loading = false;
    RecyclerView recyclerView;
    /**
     * Cursor from the previous reply, sent as "after"; it is empty for the first page.
     */
    String endCursor = "";
    boolean hasNextPage = false;
    /**
     * Incremented after each successful reply.
     */
    private int pageNumber = 1;
    StoryAdapter2 adapter;
    /**
     * The adapter receives this same list, so appending here and then notifying the adapter
     * updates the grid.
     */
    private List<Post> posts = new ArrayList<>();
    ProgressBar progressBar;
    private String username;
    TextView noMediaText;
    private String userId;


    /**
     * Builds the query variables (user id, 18 items, cursor) and enqueues the call with this
     * fragment as callback; if no Retrofit client comes back, the progress bar is hidden and no
     * request is made.
     */
    private void loadPosts(int pageNumber) {
        String url = "https://www.instagram.com/graphql/";

        // The full-screen progress bar is only for the first page; later pages show the null
        // footer row instead.
        if (!loading)
        {
            Log.d("CHECK_LOADING", "getDownloadList : qprogressBar VISIBLE");
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonObject object = new JsonObject();
        object.addProperty("id", userId);
        object.addProperty("first", 18);
        object.addProperty("after", endCursor);
        String query = "e769aa130647d2354c40ea6a439bfc08";


        Retrofit retrofit = ApiClient.getClient(getActivity(), url);
        if (retrofit == null) {
            progressBar.setVisibility(View.GONE);

        } else {

            ApiService apiService = retrofit.create(ApiService.class);
            Call<PostPageResponse> call = apiService.getPosts(query, object);
            call.enqueue(this);
        }
    }

    /**
     * Only one next-page request runs at a time, because loading is set before the fetch starts
     * and checked first on every scroll.
     */
    private void attachScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (hasNextPage) {
                    if (loading)
                        return;
                    // The cast holds because GridLayoutManager extends LinearLayoutManager.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int pos = layoutManager.findLastVisibleItemPosition();
                        // With 18 posts loaded, the fetch fires when position 17 becomes visible.
                        if (pos == posts.size() - 1) {
                            loading = true;
                            loadNextPage();
                        }
                    }
                }

            }
        });
    }

    // A mouse-wheel scroll stops the current fling and starts a slower smooth scroll
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            recyclerView.stopScroll();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                PostSlowScroller scroller = new PostSlowScroller(this, getActivity());
                layoutManager.startSmoothScroll(scroller);
            }
            // Returning true consumes the scroll event, so the RecyclerView does not also handle
            // it.
            return true;
        }
        return false;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post, container, false);
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            username = bundle.getString("username");
            userId = bundle.getString("userid");

        }
        recyclerView = v.findViewById(R.id.recycler_view_igtvpost);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setOnTouchListener((view, event) -> PostGridFragment.this.handleTouch(view, event));


        progressBar = v.findViewById(R.id.nProgressbar);
        noMediaText = v.findViewById(R.id.txt_noMedia);


        // The first page is requested as soon as the view exists, so the user id must already be
        // in the extras.
        loadPosts(pageNumber);
        return v;
    }

    // A null entry serves as the loading footer while the next page is fetched
    public void loadNextPage() {
        posts.add(null);
        adapter.notifyItemInserted(posts.size() - 1);
        loadPosts(pageNumber);
    }

    public void showPosts(List<Post> posts) {
        // The adapter gets the fragment's own list, so later pages only need notify calls.
        adapter = new StoryAdapter2(getActivity(), posts, username, "post");
        recyclerView.setAdapter(adapter);
        loading = false;
        // The listener is attached only here, so scrolling before the first page arrives cannot
        // start a next-page fetch.
        attachScrollListener();
    }


    @Override
    public void onFailure(Call<PostPageResponse> call, Throwable t) {
        Log.e("onFailure", "" + t);
        t.printStackTrace();
        try {
            // A first-page failure shows a toast; a later-page failure only drops the footer.
            if (!loading) {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(getActivity(), "Something went wrong, please try again later", Toast.LENGTH_LONG);
            } else {
                // Removes the footer that loadNextPage added; for example, 18 posts plus the
                // footer give size 19, so index 18 is removed and position 18 is notified.
                // Clearing loading lets the next scroll retry with the same cursor.
                posts.remove(posts.size() - 1);
                adapter.notifyItemRemoved(posts.size());
                loading = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<PostPageResponse> call, Response<PostPageResponse> response) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // The footer is removed before the new page is appended, so the posts stay contiguous.
        if (loading) {
            posts.remove(posts.size() - 1);
            adapter.notifyItemRemoved(posts.size());
        }
        try {

            if (response.isSuccessful() && response.body() != null) {
                // A missing level in the reply throws, and the catch below handles it.
                PostConnection connection = response.body().getData().getUser().getMedia();
                posts.addAll(connection.getEdges());
                hasNextPage = connection.getPageInfo().hasNextPage();
                // The next request continues from this cursor.
                endCursor = connection.getPageInfo().getEndCursor();
                pageNumber += 1;
            }
            // An unsuccessful reply also reaches this check; on a later page it just refreshes the
            // existing grid and clears loading.
            if (posts.size() > 0) {

                if (!loading) {
                    showPosts(posts);
                } else {
                    adapter.notifyDataSetChanged();
                    loading = false;
                }
            } else {
                // The empty message appears only when the first page produced nothing.
                if (!loading) {
                    noMediaText.setText("No Post Found");
                    noMediaText.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Only a first-page error shows a toast; on later pages the grid is refreshed and the
            // next scroll may ask again.
            if (!loading) {
                try {
                    Log.e("MyActivity", "Error " + e);
                    AppUtils.showToast(getActivity(), "Something went wrong, please try again later", Toast.LENGTH_LONG);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            } else {
                adapter.notifyDataSetChanged();
                loading = false;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
