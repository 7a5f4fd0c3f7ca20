/*
 * Reads its rows straight from the Playlist it holds, so a new playlist has to go through
 * setPlaylist to redraw. Each row's marker comes from the playlist's current index and its
 * playerState, which AudioService keeps in step. Rows report clicks and context-menu requests,
 * with their position, to the two listeners given at construction.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each with title, description and a marker on the track
 * that is playing or paused. Taps and long presses go to the screen.
 */
public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.RowHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ContextMenuListener {
        void onCreateItemContextMenu(ContextMenu menu, int position);
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayout;
    private Playlist playlist;

    public AudioListAdapter(Context context, ItemClickListener clickListener, ContextMenuListener menuListener,
                            Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        // Without a playlist there are no rows, so onBindViewHolder, which reads the playlist
        // unchecked, is not called then.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(rowLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        holder.title.setText(item.title);
        holder.description.setText(item.description);
        // The marker is cleared for every other row, since recycled rows keep the text of their
        // last bind.
        String marker = "";
        if (playlist.isCurrentIndex(position)) {
            // Preparing shows the same marker as Playing; a Stopped current track shows none.
            if (playlist.playerState == AudioService.PlayerState.Playing || playlist.playerState == AudioService.PlayerState.Preparing) {
                marker = "\u25B6";
            } else if (playlist.playerState == AudioService.PlayerState.Paused) {
                marker = "\u275A\u275A";
            }
        }
        holder.state.setText(marker);
    }

    /**
     * Each holder sets itself as its row's click and context-menu listener once, when the row is
     * created.
     */
    class RowHolder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.Selectable,
            View.OnClickListener, View.OnCreateContextMenuListener {
        final TextView title;
        final TextView description;
        final TextView state;

        RowHolder(View row) {
            super(row);
            title = row.findViewById(R.id.row_title);
            description = row.findViewById(R.id.row_description);
            state = row.findViewById(R.id.row_state);
            row.setOnClickListener(this);
            row.setOnCreateContextMenuListener(this);
        }

        @Override
        public boolean isSelectable() {
            // Every track row answers true to SelectiveDividerItemDecoration's Selectable check.
            return true;
        }

        @Override
        public void onClick(View view) {
            // The position is read when the row is tapped, not stored at bind time, so it follows
            // rows that have moved; the context menu does the same.
            clickListener.onItemClick(getAdapterPosition());
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            menuListener.onCreateItemContextMenu(menu, getAdapterPosition());
        }
    }
}
