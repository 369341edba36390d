/*
 * Shows a list of support contacts in a RecyclerView, one row per SupportContact, each with a
 * name, a detail line and an icon. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder hands the contact at that position to ViewHolder.bind. bind picks the icon from
 * the kind of contact that getContactType derives from the contact's number string. The list given
 * to the constructor is kept as passed and read directly for size and items, so changes to it show
 * up on the next bind or count.
 */
package com.galvanix.accesscontrol.modules.support.adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.support.model.SupportContact;

import java.util.List;
import java.util.Locale;

/**
 * Adapter for the contact recycler view.
 */
public class SupportContactAdapter extends RecyclerView.Adapter<SupportContactAdapter.ViewHolder> {

    private final List<SupportContact> mContacts;

    public SupportContactAdapter(List<SupportContact> contacts) {
        mContacts = contacts;
    }

    @NonNull
    @Override
    public SupportContactAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating recycle view item layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View contactView = inflater.inflate(R.layout.support_ticket_contact, parent, false);

        // Returning the ViewHolder
        return new SupportContactAdapter.ViewHolder(contactView);
    }

    @Override
    public void onBindViewHolder(@NonNull SupportContactAdapter.ViewHolder holder, int position) {
        holder.bind(mContacts.get(position));
    }

    @Override
    public int getItemCount() {
        return mContacts.size();
    }

    /**
     * Returns null for any position at or past getItemCount() instead of throwing; for example,
     * position 3 in a three-contact list gives null.
     */
    @Nullable
    public SupportContact getItem(int position) {

        if (position < getItemCount()) {
            return mContacts.get(position);
        } else {
            return null;
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvContact;
        public TextView tvIcon;
        public ImageView ivIcon;
        public TextView tvDetails;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvContact = itemView.findViewById(R.id.tvContact);
            tvIcon = itemView.findViewById(R.id.tvIcon);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvDetails = itemView.findViewById(R.id.tvDetails);
        }

        /**
         * Every bind first restores the text-icon layout, with the details and font icon visible
         * and the image hidden. A recycled row may still carry the image-only layout of a WhatsApp
         * or W8R contact, and the switch below then overrides these defaults where needed.
         */
        public void bind(SupportContact supportContact) {

            tvContact.setText(supportContact.mContactName);
            tvDetails.setText(supportContact.mContactNumber);
            tvDetails.setVisibility(View.VISIBLE);
            tvIcon.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.GONE);
            Log.d("Contact", "View Contact: " + supportContact.mContactName);

            switch (getContactType(supportContact.mContactNumber)) {
                case TELEPHONE:
                    tvIcon.setText(tvContact.getContext().getString(R.string.icon_phone));
                    break;
                case MAIL:
                    tvIcon.setText(tvContact.getContext().getString(R.string.icon_email));
                    break;
                case LINK:
                    tvIcon.setText(tvContact.getContext().getString(R.string.icon_external_link));
                    break;
                case WHATSAPP:
                case WHATSAPP_LINK:
                    // Sizes are dp multiplied by screen density to get pixels: 32 by 35 dp with 5
                    // and 4 dp side padding. At density 2.0 the icon is 64 px tall and 70 px wide,
                    // with 10 and 8 px of padding. requestLayout makes the new size take effect.
                    ivIcon.getLayoutParams().height = (int) (32 * ivIcon.getContext().getResources().getDisplayMetrics().density);
                    ivIcon.getLayoutParams().width = (int) (35 * ivIcon.getContext().getResources().getDisplayMetrics().density);
                    ivIcon.setPadding((int) (5 * ivIcon.getContext().getResources().getDisplayMetrics().density), 0,
                                         (int) (4 * ivIcon.getContext().getResources().getDisplayMetrics().density), 0);
                    ivIcon.requestLayout();
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(ivIcon.getContext(), R.drawable.whatsapp_brands));
                    ivIcon.setVisibility(View.VISIBLE);
                    tvIcon.setVisibility(View.GONE);
                    tvDetails.setVisibility(View.GONE);
                    break;
                case W8R:
                    // The layout's 32dp square with no padding, undoing a recycled WhatsApp row's size.
                    ivIcon.getLayoutParams().height = (int) (32 * ivIcon.getContext().getResources().getDisplayMetrics().density);
                    ivIcon.getLayoutParams().width = ivIcon.getLayoutParams().height;
                    ivIcon.setPadding(0, 0, 0, 0);
                    ivIcon.setImageDrawable(ContextCompat.getDrawable(ivIcon.getContext(), R.drawable.ic_app_w8r));
                    ivIcon.setVisibility(View.VISIBLE);
                    tvIcon.setVisibility(View.GONE);
                    tvDetails.setVisibility(View.GONE);
                    break;
            }

            // This is applied on every bind so that the icon strings set above draw as glyphs of
            // the typeface returned by AppData.getFontAwesome().
            tvIcon.setTypeface(AppData.getInstance().getFontAwesome());
        }
    }

    public static ContactType getContactType(@NonNull String contact) {

        if (contact.contains("tel:")) {
            return ContactType.TELEPHONE;
        }

        if (contact.contains("https://wa.me")) {
            return ContactType.WHATSAPP_LINK;
        }

        // contains() is case-sensitive, so only the lowercase "whatsapp" matches here, and
        // "Whatsapp" with a capital letter does not.
        if (contact.contains("Whatsapp".toLowerCase(Locale.getDefault()))) {
            return ContactType.WHATSAPP;
        }

        if (contact.contains("w8r.app")) {
            return ContactType.W8R;
        }

        if (contact.contains("https://")) {
            return ContactType.LINK;
        }

        if (contact.contains("mailto")) {
            return ContactType.MAIL;
        }

        return ContactType.TELEPHONE;
    }

    public enum ContactType {
        TELEPHONE, WHATSAPP, WHATSAPP_LINK, LINK, MAIL, DEFAULT, W8R
    }
}
