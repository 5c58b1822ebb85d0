/*
 * RecyclerView adapter that lists video search results, inflated from item_music_online, with
 * title and duration text and a play button. The caller fills the public listData and notifies the
 * adapter; getItemCount reads its size. Tapping either the play button or anywhere on the row
 * calls the same listener method with that row's VideoFromSearch, so both paths behave
 * identically.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R;
import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.model.VideoFromSearch;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Starts empty, so nothing is shown until results are added.
     */
    public ArrayList<VideoFromSearch> listData = new ArrayList<>();
    public Context context;
    public OnItemSearchClick listener;


    public VideoAdapter(Context context, OnItemSearchClick listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_online, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoFromSearch data = listData.get(position);
        holder.tvTitle.setText(data.title);
        // Duration is already a String and is shown exactly as stored, with no formatting.
        holder.tvDuration.setText(data.duration);
        // The lambda captures the bound object, not the position, so a tap delivers the item shown
        // when the row was bound.
        holder.btnPlay.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVideoClick(data);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onVideoClick(data);
            }
        });

    }


    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvDuration;
        public ImageButton btnPlay;


        public VideoViewHolder(@NonNull View itemView) {

            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            // The duration text goes into the view with id tv_rate.
            tvDuration = itemView.findViewById(R.id.tv_rate);
            btnPlay = itemView.findViewById(R.id.btn_play);
        }
    }

    public interface OnItemSearchClick {
        void onVideoClick(VideoFromSearch video);
    }
}
