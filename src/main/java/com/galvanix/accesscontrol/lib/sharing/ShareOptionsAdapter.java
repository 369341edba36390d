/*
 * Shows a list of IShareVia options in a RecyclerView, one share_option_row per option with its
 * icon and label resources. A tap goes straight to the OnOptionClickListener given at
 * construction. The adapter never calls onShare itself, so running the option and reporting
 * through OnShareListener is left to the caller.
 */
package com.galvanix.accesscontrol.lib.sharing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;

import java.util.List;

/**
 * Rows of share options (icon and label); a tap hands the option to the click listener.
 */
public class ShareOptionsAdapter extends RecyclerView.Adapter<ShareOptionsAdapter.OptionHolder> {

    /**
     * Told after an option was used: error is null when the text was handed over.
     */
    public interface OnShareListener {
        void onShare(IShareVia option, Throwable error);
    }

    public interface OnOptionClickListener {
        void onClick(IShareVia option);
    }

    /**
     * Kept as given, not copied; if the caller changes the list it must also notify the adapter.
     */
    private final List<IShareVia> mOptions;
    private final OnOptionClickListener mListener;

    public ShareOptionsAdapter(List<IShareVia> options, OnOptionClickListener listener) {
        mOptions = options;
        mListener = listener;
    }

    @NonNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_option_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        IShareVia option = mOptions.get(position);
        holder.icon.setImageResource(option.getIcon());
        holder.label.setText(option.getLabel());
        // The listener is set again on every bind so that a recycled row reports the option now at
        // its position.
        holder.itemView.setOnClickListener(v -> mListener.onClick(option));
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        OptionHolder(View view) {
            super(view);
            // Looked up once per holder, so each bind reuses these references instead of searching
            // the row again.
            icon = view.findViewById(R.id.ivShareIcon);
            label = view.findViewById(R.id.tvShareLabel);
        }
    }
}
