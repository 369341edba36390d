/*
 * Lists support tickets from a Realm collection in a RecyclerView, showing them a page at a time.
 * getItemCount exposes at most itemCount rows, starting at 100, and loadMore raises that cap by up
 * to 30 and notifies the insertion, so the host calls loadMore as the user nears the end. Each
 * bound row fills its summary, thumbnail, date, coloured state badge, optional contact name and
 * optional star rating through separate setters called from bind. The setters set their views in
 * both branches, so recycled rows do not keep the previous ticket's values.
 */
package com.galvanix.accesscontrol.modules.support.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.adapters.RealmRecyclerViewAdapter;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.utils.Crashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;

import java.util.Objects;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class SupportTicketAdapter extends RealmRecyclerViewAdapter<SupportTicket, SupportTicketAdapter.ViewHolder> {

    private static final int INITIAL_LOAD_COUNT = 100;
    private static final int LOAD_INCREMENT = 30;

    /**
     * This is the current cap on visible rows. It only grows and can be larger than the
     * collection, which getItemCount handles with Math.min.
     */
    private int itemCount = INITIAL_LOAD_COUNT;

    public SupportTicketAdapter(OrderedRealmCollection<SupportTicket> tickets) {
        super(tickets, false);
    }

    @Override
    public int getItemCount() {
        if (getData() != null) {
            // With 40 tickets the list shows 40 rows; with 250 it shows 100 until loadMore is
            // called.
            return Math.min(itemCount, getData().size());
        }

        return 0;
    }

    public void loadMore() {
        if (getData() != null) {
            // With 145 tickets and itemCount 100, nrOfExtraItems is min(45, 30) = 30, so rows 100
            // to 129 are added. The next call adds min(15, 30) = 15. After that the value is 0 or
            // negative and nothing changes.
            int nrOfExtraItems = Math.min(getData().size() - itemCount, LOAD_INCREMENT);

            if (nrOfExtraItems > 0) {
                int previousIndex = itemCount;
                itemCount += nrOfExtraItems;
                // Notifying only the appended range, starting at the old cap, lets the
                // RecyclerView add rows without rebinding the ones already shown.
                notifyItemRangeInserted(previousIndex, nrOfExtraItems);
            }
        }
    }

    @NonNull
    @Override
    public SupportTicketAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View ticketView = inflater.inflate(R.layout.support_ticket, parent, false);

        return new SupportTicketAdapter.ViewHolder(ticketView);
    }

    @Override
    public void onBindViewHolder(@NonNull SupportTicketAdapter.ViewHolder holder, int position) {

        SupportTicket ticket = getItem(position);
        // A null item from the base adapter leaves the holder unbound, so it keeps whatever it
        // showed before.
        if (ticket != null) {
            holder.bind(ticket);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvSummary;
        TextView tvDetails;
        TextView tvCreationDate;
        TextView tvState;
        CircleImageView ivIcon;
        ConstraintLayout lSupportTicket;
        TextView tvContactName;
        LinearLayout lPersonIdentifier;
        MaterialRatingBar ratingBar;

        ViewHolder(View item) {
            super(item);

            tvSummary = item.findViewById(R.id.tvSummary);
            tvDetails = item.findViewById(R.id.tvDetails);
            tvCreationDate = item.findViewById(R.id.tvCreationDate);
            tvState = item.findViewById(R.id.tvState);
            ivIcon = item.findViewById(R.id.ivIcon);
            lSupportTicket = item.findViewById(R.id.support_ticket);
            tvContactName = item.findViewById(R.id.tvContactName);
            lPersonIdentifier = item.findViewById(R.id.lPersonIdentifier);
            ratingBar = item.findViewById(R.id.ratingBar);
        }

        void bind(SupportTicket ticket) {
            setDetails(ticket);
            setImage(ticket);
            setCreationDate(ticket);
            setState(ticket);
            setContactName(ticket);
            setRating(ticket);
        }

        private void setDetails(SupportTicket ticket) {
            String description = " - " + ticket.getDescription();

            tvDetails.setText(description);

            // GUID "1234" with an empty feedback type code and query type "Billing" gives "#1234 -
            // Billing". A non-empty feedback type code takes precedence over the query type.
            String summary = String.format("#%s - %s",
                    ticket.getTicketGUID(),
                    (!StringHelper.isNullOrEmpty(ticket.getQueryFeedbackTypeCode()) ?
                            ticket.getQueryFeedbackTypeCode() :
                            ticket.getQueryType()));

            tvSummary.setText(summary);

        }

        private void setImage(SupportTicket ticket) {
            String imageURL = null;
            // The photo GUID is also rejected when it is the literal text "null". With a usable
            // GUID, the server image URL is built from the API base URL plus the image handler
            // path. Otherwise, the thumbnail name derived from the query type is appended to a
            // fixed CDN folder.
            if ((ticket.getPhotoGUID() != null) && !ticket.getPhotoGUID().equals("null")) {
                String location = "/Data/Image.ashx";
                String baseURL = APIHelper.getBaseUrlWithPathString(location);
                imageURL = baseURL + "?DrawImageType=Photo&PhotoGuid=" + ticket.getPhotoGUID();
            } else if (!StringHelper.isNullOrEmpty(getThumbnail(ticket.getQueryType()))) {
                imageURL = "https://cdn.galvanix.com/content/Images/supporttickettypes/" + getThumbnail(ticket.getQueryType());
            }

            // A "null.png" name comes from a query type that is the text "null" and is
            // treated as having no thumbnail.
            if (!StringHelper.isNullOrEmpty(imageURL) && !Objects.requireNonNull(imageURL).contains("null.png")) {
                // The bundled supporttickets drawable is shown while the image loads and is also
                // the fallback when there is no usable URL.
                Glide.with(ivIcon.getContext()).load((imageURL == null) ? R.drawable.supporttickets : imageURL).placeholder(R.drawable.supporttickets).into(ivIcon);
            } else {
                Glide.with(ivIcon.getContext()).load(R.drawable.supporttickets).into(ivIcon);
            }
        }

        /**
         * Removes the spaces and appends ".png"; for example, "Access Card" becomes
         * "AccessCard.png".
         */
        private String getThumbnail(String queryType) {
            return queryType.replace(" ", "") + ".png";
        }

        private void setCreationDate(SupportTicket ticket) {

            String creationDate = DateHelper.getISODateOnlyFormatted(ticket.getCreationDate());

            tvCreationDate.setText(creationDate);
        }

        private void setState(SupportTicket ticket) {

            if (StringHelper.isNullOrEmpty(ticket.getState())) {
                tvState.setVisibility(View.GONE);
            } else {
                tvState.setText(ticket.getState());
                tvState.setVisibility(View.VISIBLE);

                setTicketStateColor(ticket);
            }
        }

        private void setTicketStateColor(SupportTicket ticket) {
            try {
                // mutate(): the rows' badges share one drawable state, so each row takes its own
                GradientDrawable drawable = (GradientDrawable) tvState.getBackground().mutate();
                // The state colour is stored without a leading '#', so "FF8800" becomes "#FF8800".
                // The same colour fills the badge and draws its 2 px border, with white text on
                // top.
                drawable.setStroke(2, Color.parseColor("#" + ticket.getStateColor()));
                drawable.setColor(Color.parseColor("#" + ticket.getStateColor()));
                tvState.setTextColor(tvState.getResources().getColor(R.color.white));
            } catch (Exception e) {
                Crashlytics.getInstance().log("Failed to Set the Support Tickets Color.");
                Crashlytics.getInstance().recordException(e);
            }
        }

        private void setContactName(SupportTicket ticket) {
            // The contact name row appears only for supervisors, and only when the ticket has a
            // contact name that differs from the member's own name by
            // StringHelper.isEqualsIgnoreCaseAndWhiteSpaceAndEncoding. In that case the summary
            // may wrap without limit; otherwise it is cut to two lines.
            if (AppData.getInstance().getIsSupervisor() &&
                    !StringHelper.isNullOrEmpty(ticket.getContactName()) &&
                    !(StringHelper.isEqualsIgnoreCaseAndWhiteSpaceAndEncoding(ticket.getContactName(), AppData.getInstance().getMemberName()))) {
                lPersonIdentifier.setVisibility(View.VISIBLE);
                tvContactName.setText(ticket.getContactName());
                tvSummary.setMaxLines(Integer.MAX_VALUE);
            } else {
                lPersonIdentifier.setVisibility(View.GONE);
                tvSummary.setMaxLines(2);
            }
        }

        private void setRating(SupportTicket ticket) {
            // Hidden unless this ticket has a rating, so a recycled row drops the previous stars.
            ratingBar.setVisibility(View.GONE);
            if (!StringHelper.isNullOrEmpty(ticket.getCustomerSatisfactionRating())) {

                try {
                    // Only whole numbers parse. A value like "4.5" throws NumberFormatException,
                    // which is logged, and the bar stays hidden.
                    int rating = Integer.parseInt(ticket.getCustomerSatisfactionRating());
                    // A zero or negative rating leaves the bar hidden.
                    if (rating > 0) {
                        ratingBar.setVisibility(View.VISIBLE);
                        // The bar is disabled so the stars only display the stored rating and
                        // cannot be changed by touch.
                        ratingBar.setEnabled(false);
                        ratingBar.setRating(rating);
                    }
                } catch (NumberFormatException e) {
                    Crashlytics.getInstance().log("Failed to Set the Support Tickets Rating.");
                    Crashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public interface LoadMoreListener {

        void onRequestLoadMore(int sinceId, int untilId);
    }
}
