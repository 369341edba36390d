package com.galvanix.accesscontrol.modules.support.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.support.model.TicketHistory;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.List;

public class SupportHistoryAdapter extends RecyclerView.Adapter<SupportHistoryAdapter.ViewHolder> {

    //  Reference to the list mHistory (this is the list that is displayed)
    private List<TicketHistory> mHistory;

    //  Constructor
    public SupportHistoryAdapter(List<TicketHistory> history) {
        // The list is kept by reference, not copied.
        mHistory = history;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //  Gets the parent's context, and starts up the LayoutInflater
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View historyView = inflater.inflate(R.layout.support_ticket_history, parent, false);

        //  Return a new viewholder, passing in the previously inflated historyView item
        return new ViewHolder(historyView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        //  Assigns the mHistory at the specified position to this viewHolder's bind method
        holder.bind(mHistory.get(position));
    }


    @Override
    public int getItemCount() {
        // This logs on every call, and RecyclerView calls it often.
        Log.d("SupportHistoryAdapter", "Size: " + mHistory.size());
        //  Returns the number of history entries in the list
        return mHistory.size();
    }

    //  This class contains the view elements for each "ticket_history" item
    public class ViewHolder extends RecyclerView.ViewHolder {
        //  Sets up variables for the "ticket_history" elements
        TextView tvComment, tvDate;
        ImageView ivImage;


        public ViewHolder(View item) {
            super(item);

            //  Connects the interactive elements of the "ticket_history" to the java
            tvComment = item.findViewById(R.id.tvComment);
            tvDate = item.findViewById(R.id.tvDate);

            ivImage = item.findViewById(R.id.ivImage);
        }

        public void bind(TicketHistory history) {

            //  Sets the text in each element to the relevant value
            tvComment.setText(history.Reply);
            // A ticket entry with no creation date is labelled as the most recent one.
            if (history.CreationDate == null) {
                tvDate.setText("Most Recent");
            } else {
                tvDate.setText(history.CreationDate);
            }

            // An image is requested only when a photo GUID is present. An empty or null GUID
            // clears ivImage, so a recycled row drops the previous entry's photo.
            if (!StringHelper.isNullOrEmpty(history.PhotoGuid)) {
                // The image URL is built from the SDK base URL, e.g. base +
                // "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + guid.
                String url = OpenItemData.getInstance().getBaseUrl() + "/Data/Image.ashx?DrawImageType=Photo&PhotoGuid=" + history.PhotoGuid;
                Glide.with(itemView.getContext()).load(url).into(ivImage);
            } else {
                Glide.with(itemView.getContext()).clear(ivImage);
            }
        }
    }
}
