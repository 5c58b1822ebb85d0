/*
 * RecyclerView adapter that shows one text row per suggestion string, inflated from
 * item_recomend_search, and passes the tapped string to an OnSugestClickListener. The caller fills
 * the public list and must notify the adapter itself, since getItemCount simply reads the list
 * size.
 */
package com.dorridex.mp3downloader.fastmusic.downloader.freemusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorridex.mp3downloader.fastmusic.downloader.freemusic.R;

import java.util.ArrayList;

public class SuguestionAdapter extends RecyclerView.Adapter<SuguestionAdapter.SuguestionViewHolder> {
    public Context context;
    /**
     * Starts empty, so a new adapter shows no rows until strings are added.
     */
    public ArrayList<String> list=new ArrayList<>();
    public OnSugestClickListener listener;

    public SuguestionAdapter(Context context, OnSugestClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SuguestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_recomend_search,parent,false);
        return new SuguestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuguestionViewHolder holder, int position) {
        String data=list.get(position);
        holder.tvSuguest.setText(data);
        // The string is looked up again at tap time using the position captured at bind time,
        // rather than reusing data.
        holder.itemView.setOnClickListener(v->{
            // With a null listener, taps are ignored.
            if (listener!=null){
                listener.onClick(list.get(position));
            }

        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class SuguestionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSuguest;

        public SuguestionViewHolder(@NonNull View itemView) {
            super(itemView);
            tvSuguest=itemView.findViewById(R.id.tv_controll);
        }
    }

    public interface OnSugestClickListener{
        void onClick(String keyword);
    }
}
