/*
 * Pages a user's posts from a GraphQL endpoint into a two-column grid, ten posts per request.
 * onCreateView reads the user id and username from the host activity's intent and calls loadPosts,
 * which enqueues a Retrofit call with this fragment as the callback. The first successful page
 * builds the adapter and installs the scroll listener. When the last item becomes visible and
 * hasNextPage is set, loadNextPage appends a null placeholder row and requests the page after
 * endCursor. onResponse and onFailure remove that placeholder again, and both use isLoadingMore to
 * choose between first-load and next-page handling.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misano.videodownload.R;
import com.google.gson.JsonObject;

import app.adapter.IgtvAdapter;
import app.res.ApiService;

import app.util.ApiClient;
import app.util.AppUtils;

import model.Post;
import model.PostConnection;
import model.PostPageResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class IgtvFragment extends Fragment implements Callback<PostPageResponse> {
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView noMediaText;
    /**
     * True while a next-page request is in flight. It is set before loadNextPage runs and cleared
     * once the page is merged or the request fails, and both callbacks branch on it.
     */
    boolean isLoadingMore = false;
    /**
     * Holds the loaded posts and is passed to the adapter in setupAdapter. While a next-page
     * request is in flight, it ends with exactly one null placeholder.
     */
    private List<Post> items = new ArrayList<>();
    IgtvAdapter adapter;
    /**
     * Paging state copied from each successful response's page info; endCursor is sent as the
     * "after" variable of the next request.
     */
    boolean hasNextPage = false;
    String endCursor = "";
    private String userId;
    private String username;

    @SuppressLint("WrongConstant")
    private void loadPosts() {
        // Only the first load shows the full progress bar; next-page loads leave it hidden.
        if (!isLoadingMore) {
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonObject variables = new JsonObject();
        variables.addProperty("id", userId);
        variables.addProperty("first", 10);
        variables.addProperty("after", endCursor);

        Retrofit retrofit = ApiClient.getClient(requireContext(), "https://www.instagram.com/graphql/");
        // If no client can be built, the bar is hidden and no request is made, so neither
        // onResponse nor onFailure runs for this attempt.
        if (retrofit == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        ApiService apiService = retrofit.create(ApiService.class);
        Call<PostPageResponse> call = apiService.getIgtvPosts("bc78b344a68ed16dd5d7f264681c4c76", variables);
        // Retrofit delivers the result asynchronously on the main thread to onResponse or
        // onFailure of this fragment.
        call.enqueue(this);
    }

    private void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!hasNextPage) return;
                // The cast holds for the GridLayoutManager set in onCreateView, because that class
                // extends LinearLayoutManager.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (isLoadingMore || lm == null) return;
                int last = lm.findLastVisibleItemPosition();
                // Fires when the last item is visible: with 10 posts, position 9 equals 10 - 1.
                // Setting isLoadingMore before the request keeps later scroll events from starting
                // a second one.
                if (last == items.size() - 1) {
                    isLoadingMore = true;
                    loadNextPage();
                }
            }
        });
    }

    /**
     * Consumes mouse-wheel ACTION_SCROLL events by stopping any running scroll and starting a
     * SlowSmoothScroller on the layout manager. Every other event returns false and keeps its
     * normal handling.
     */
    private boolean onMotionEvent(View view, MotionEvent event) {
        // Handle mouse wheel scroll
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            recyclerView.stopScroll();
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // Custom scroller for mouse wheeel
                SlowSmoothScroller scroller = new SlowSmoothScroller(this, requireContext());
                layoutManager.startSmoothScroll(scroller);
            }
            return true; // Event consumed
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_post, container, false);
        Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            userId = extras.getString("userid");
        }
        recyclerView = v.findViewById(R.id.recycler_view_igtvpost);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recyclerView.setOnTouchListener((view, event) -> onMotionEvent(view, event));
        progressBar = v.findViewById(R.id.nProgressbar);
        noMediaText = v.findViewById(R.id.txt_noMedia);

        loadPosts();
        return v;
    }

    public void loadNextPage() {
        // The null entry is the placeholder row that onResponse and onFailure later remove. Its
        // insert notification is posted because this runs inside onScrolled, and RecyclerView
        // rejects adapter change notifications while it is scrolling or computing a layout.
        items.add(null);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemInserted(items.size() - 1);
            }
        });
        loadPosts();
    }

    /**
     * Builds the adapter for the first page, clears isLoadingMore and only then adds the scroll
     * listener, so paging can start only once the grid has content.
     */
    public void setupAdapter(List<Post> items) {
        adapter = new IgtvAdapter(requireActivity(), items, username, "igtv");
        recyclerView.setAdapter(adapter);
        isLoadingMore = false;
        addScrollListener();
    }

    @Override
    public void onFailure(@NonNull Call<PostPageResponse> call, Throwable t) {
        t.printStackTrace();
        // requireContext throws if the fragment is detached when the callback arrives, and the
        // catch keeps that from crashing the app.
        try {
            if (!isLoadingMore) {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                AppUtils.showToast(requireContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG);
            } else {
                // Removes the placeholder. With 10 posts the list is 11 long, so index 10 is
                // removed and notifyItemRemoved(10) uses the new size.
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
                isLoadingMore = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call<PostPageResponse> call, Response<PostPageResponse> response) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Drops the placeholder before merging so new posts follow the old ones directly: 10 posts
        // plus the placeholder become 10 posts, then 20 after a full page.
        if (isLoadingMore) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }

        try {
            if (response.isSuccessful() && response.body() != null) {
                // A null anywhere in this chain throws, and the catch below handles it.
                PostConnection postConnection = response.body().getData().getUser().getPostConnection();
                items.addAll(postConnection.getEdges());
                hasNextPage = postConnection.getPageInfo().hasNextPage();
                endCursor = postConnection.getPageInfo().getEndCursor();
            }

            // An unsuccessful response also reaches this branch, so posts already loaded stay
            // shown. Only a first load that yields no posts shows the empty-state text.
            if (items.size() > 0) {
                if (!isLoadingMore) {
                    setupAdapter(items);
                } else {
                    adapter.notifyDataSetChanged();
                    isLoadingMore = false;
                }
            } else if (!isLoadingMore) {
                noMediaText.setText(getResources().getString(R.string.no_igtv_found));
                noMediaText.setVisibility(View.VISIBLE);
            }

        } catch (Exception exception) {
            // On a first load the error is only reported. On a next-page load the grid is
            // refreshed and the flag is cleared, so scrolling can request again.
            if (!isLoadingMore) {
                try {
                    AppUtils.showToast(requireContext(), "Something went wrong, please try again later", Toast.LENGTH_LONG);
                } catch (Exception e) {
                    exception.printStackTrace();
                }
            } else {
                adapter.notifyDataSetChanged();
                isLoadingMore = false;
            }
        }
    }
}
