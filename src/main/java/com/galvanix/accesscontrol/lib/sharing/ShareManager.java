/*
 * Keeps one shared registry of share targets, keyed by each target's label resource id, which
 * feeds the share list adapter and the bottom action sheet. A target enters the registry only when
 * its register check passes, so WhatsApp, for example, is left out when it is not installed.
 * Callers either share directly, packing recipient, subject and text into a bundle for the chosen
 * target and getting back its Throwable instead of a thrown exception, or open the action sheet.
 * Before showing the sheet, an email recipient swaps the email option in for WhatsApp and SMS.
 */
package com.galvanix.accesscontrol.lib.sharing;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.FragmentManager;

import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaCopyToClipboard;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaEmail;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaOther;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaSMS;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaSignal;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaTelegram;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaWhatsapp;
import com.galvanix.accesscontrol.lib.sharing.sharevia.ShareViaWhatsappBusiness;
import com.galvanix.accesscontrol.lib.ui.ShareViaBottomActionSheet;
import com.galvanix.openitemsdk.helpers.EmailHelper;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class managing share via application list
 */
public class ShareManager {
    /**
     * Created lazily by getInstance and null until the first call, which getOptionSize relies on
     * to report zero.
     */
    private static ShareManager mInstance;
    /**
     * Keyed by label resource id, so adding a second option with the same label replaces the
     * first, and a fresh instance of the same class can remove it. HashMap iteration order means
     * the option list does not follow the insertion order below.
     */
    private Map<Integer, IShareVia> mShareOptions = new HashMap<>();
    /**
     * Each option goes through addOption, so only those whose register check passes at
     * construction time are kept.
     */
    private ShareManager() {
        addOption(new ShareViaWhatsapp())
                .addOption(new ShareViaSMS())
                .addOption(new ShareViaCopyToClipboard())
                .addOption(new ShareViaTelegram())
                .addOption(new ShareViaOther())
                .addOption(new ShareViaWhatsappBusiness())
                .addOption(new ShareViaSignal());
    }

    public static ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    /**
     * Add new share via option to the managers share options collection
     *
     * @param option A reference to the share options to be added
     *
     * @return a reference to the share manager
     */
    public ShareManager addOption(IShareVia option) {
        if (option.register()) {
            mShareOptions.put(option.getLabel(), option);
        }
        return this;
    }

    /**
     * Remove a new share via option from the share options collection
     *
     * @param option A reference to the share with option to be removed
     *
     * @return a reference to the share manager
     */
    public ShareManager removeOption(IShareVia option) {
        // Like addOption, removal happens only when register returns true at the time of the call.
        if (option.register()) {
            mShareOptions.remove(option.getLabel());
        }
        return this;
    }

    /**
     * The number of share via options in the share manager
     *
     * @return an integer value of the number of registered share via options
     */
    public static int getOptionSize() {
        if (mInstance != null && mInstance.mShareOptions != null) {
            return mInstance.mShareOptions.size();
        }
        return 0;
    }
    /**
     *
     * @param label The 'to string' value of the 'share via' item
     * @return An IShareVia reference
     */
    public IShareVia getShareViaByTag(String label) {
        // Matches on toString, ignoring case, not on the label key. For example, "whatsapp" finds
        // the option tagged "Whatsapp". Returns null when nothing matches.
        for (IShareVia iShareVia : mShareOptions.values()) {
            String tag = iShareVia.toString();
            if (!StringHelper.isNullOrEmpty(tag) &&
                    tag.equalsIgnoreCase(label)) {
                return iShareVia;
            }
        }
        return null;
    }

    public List<IShareVia> getOptions() {
        // A new list on each call, so changing it does not change the registry.
        return new ArrayList<>(mShareOptions.values());
    }



    /**
     * Each row shows the option's toString value, as ArrayAdapter does for plain objects, over a
     * snapshot of the current options.
     */
    public static ArrayAdapter<IShareVia> getAdapter(Context context) {
        return new ArrayAdapter<IShareVia>(context, android.R.layout.simple_list_item_1, 
                ShareManager.getInstance().getOptions());
    }

    public static Throwable shareVia(Context context, IShareVia iShareVia, 
                                     String recipientNumber, String result) {
        // Shares with an empty subject.
        return shareVia(context, iShareVia, recipientNumber, "", result);
    }

    public static Throwable shareVia(Context context, IShareVia iShareVia, String recipientNumber,
                                     String recipientSubject, String result) {
        // The keys must match the ones the targets read back in onShare.
        Bundle extra = new Bundle();
        extra.putString("EXTRA_RECIPIENT_NUMBER", recipientNumber);
        extra.putString("EXTRA_RESULT", result);
        extra.putString("EXTRA_RECIPIENT_SUBJECT", recipientSubject);
        return iShareVia.onShare(context, extra);
    }

    public static void showShareViaActionSheet(FragmentManager fragmentManager, String recipientId, 
                                               String result) {
        showShareViaActionSheet(fragmentManager, recipientId, result, null);
    }
    public static void showShareViaActionSheet(FragmentManager fragmentManager, String recipientId, 
                                               String result, ShareOptionsAdapter.OnShareListener onShareListener) {

        // Nothing is shown when either the recipient or the text is null or empty.
        if (!StringHelper.isNullOrEmpty(recipientId) && !StringHelper.isNullOrEmpty(result)) {
            // For an email recipient the email option is added and the WhatsApp and SMS options
            // are removed. Because the registry is shared, the change also applies to later
            // callers.
            if (EmailHelper.validateEmail(recipientId)) {
                ShareManager.getInstance().addOption(new ShareViaEmail());
                ShareManager.getInstance().removeOption(new ShareViaWhatsapp());
                ShareManager.getInstance().removeOption(new ShareViaSMS());
            }

            ShareViaBottomActionSheet shareVia;
            shareVia = new ShareViaBottomActionSheet();
            shareVia.setOnShareListener(onShareListener);

            // Only the text and the recipient are passed to the sheet. No subject is set here.
            Bundle extras = new Bundle();
            extras.putString("EXTRA_RESULT", result);
            extras.putString("EXTRA_RECIPIENT_NUMBER", recipientId);
            shareVia.setArguments(extras);
            shareVia.show(fragmentManager, "ShareVia");
        }
    }
}
