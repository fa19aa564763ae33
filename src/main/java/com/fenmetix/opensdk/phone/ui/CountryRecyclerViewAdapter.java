/*
 * Feeds a RecyclerView from a list of Country entries. Each row is inflated from the country item
 * layout and shows the entry's name and calling code. A tap passes the row's position to the
 * Callback given at construction, and that position indexes the same list the caller handed in.
 */
package com.fenmetix.opensdk.phone.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmetix.libopensdk.repository.Country;
import com.fenmetix.opensdk.plugin.phonelogin.R;

import java.util.List;

/**
 * Country list of the mobile sign-in popup: name and calling code, a click reports the position.
 */
public class CountryRecyclerViewAdapter extends RecyclerView.Adapter<CountryRecyclerViewAdapter.ViewHolder> {

    public interface Callback {
        void onClick(int position);
    }

    private final Context context;
    private final List<Country> list;
    private final Callback callback;

    /**
     * Context is used only to inflate rows. The list may be null, and getItemCount turns that into
     * zero rows.
     */
    public CountryRecyclerViewAdapter(Context context, List<Country> list, Callback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.opensdk_country_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Country country = list.get(position);
        holder.nameView.setText(country.getName());
        holder.numberView.setText(country.getNumber());
        // The position is read at tap time rather than the bound one, so it stays right after rows
        // move. While a row is being removed it can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> callback.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // No country list in the init config gives an empty popup.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView numberView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.country_name);
            numberView = itemView.findViewById(R.id.country_number);
        }
    }
}
