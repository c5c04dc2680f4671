/*
 * Lays out a RecyclerView as a LinearLayoutManager does, vertical by default, but swallows
 * IndexOutOfBoundsException thrown while laying out children, so that layout pass ends instead of
 * crashing.
 */
package com.misano.videodownload;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AppWrapContentLinLayManager extends LinearLayoutManager {


    public AppWrapContentLinLayManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // ignore index errors thrown during layout
        }
    }
}
