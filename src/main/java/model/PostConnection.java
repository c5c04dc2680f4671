/*
 * Holds one page of posts from a GraphQL connection: the edges, plus page_info saying whether
 * another page exists and giving the cursor that asks for it.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A GraphQL media connection: {page_info: {...}, edges: [Post]}. */
public class PostConnection {
    @SerializedName("page_info")
    private PageInfo pageInfo;
    @SerializedName("edges")
    private List<Post> edges;

    public static class PageInfo {
        /**
         * This is a primitive, so an answer without has_next_page reads as false.
         */
        @SerializedName("has_next_page")
        private boolean hasNextPage;
        @SerializedName("end_cursor")
        private String endCursor;

        public boolean hasNextPage() {
            return hasNextPage;
        }

        public String getEndCursor() {
            return endCursor;
        }
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Post> getEdges() {
        return edges;
    }
}
