/*
 * Binds a list of News items to RecyclerView rows that show a formatted date, the content text and
 * an optional image. A tapped item goes to the listener set with setOnItemListener. Rows are
 * inflated from news_item in onCreateViewHolder and filled in onBindViewHolder. The list is held
 * as given, so getItemCount and each bind read its current contents.
 */
package com.brarolor.stox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.Strings;
import com.brarolor.stox.R;
import com.brarolor.stox.model.News;
import com.brarolor.stox.utils.Helper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    private List<News>     newsDtoList;
    private LayoutInflater mInflater;
    private OnItemClickListener listener;

    public NewsAdapter(Context context, List<News> data) {
        this.mInflater = LayoutInflater.from(context);
        this.newsDtoList = data;
    }

    public void setOnItemListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public NewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.news_item, parent, false);
        return new NewsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsAdapter.ViewHolder holder, int position) {

        News newsDto = newsDtoList.get(position);
        // The date goes through the shared Helper.dateFormat, so every row uses the same format.
        holder.dateTextView.setText(Helper.dateFormat.format(newsDto.getNewsDate()));
        holder.descriptionTextView.setText(newsDto.getContent());
        // Picasso loads only for a non-blank URL. An empty or whitespace URL loads a null path,
        // which clears what a reused row showed.
        if(!Strings.isEmptyOrWhitespace(newsDto.getNewsImageUrl()))
            Picasso.get().load(newsDto.getNewsImageUrl()).into(holder.imageView);
        else
            Picasso.get().load((String) null).into(holder.imageView);

        // The listener passed here is the one set at bind time, so setting a new listener affects
        // only rows bound afterwards.
        holder.bind(newsDto,listener);
    }

    @Override
    public int getItemCount() {
        return newsDtoList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView dateTextView,descriptionTextView;
        LinearLayout rowConstraint;
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
            imageView=itemView.findViewById(R.id.news_image);
            rowConstraint = itemView.findViewById(R.id.row_constraint);
        }

        /**
         * The handler goes on the whole row view, not on rowConstraint. Each bind replaces it, so
         * a reused row reports the item it shows now.
         */
        public void bind(final News item, final OnItemClickListener listener) {
           itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }
    public interface OnItemClickListener {
        void onItemClick(News item);
    }
}
