/*
 * Fragment that fills a list with ShareManager's options through ShareOptionsAdapter. A tap goes
 * to ShareManager.shareVia with the recipient and text read from the fragment's arguments.
 */
package com.galvanix.accesscontrol.lib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.sharing.ShareManager;
import com.galvanix.accesscontrol.lib.sharing.ShareOptionsAdapter;

/**
 * Bottom sheet listing the share options. Its arguments carry EXTRA_RESULT (the text) and
 * EXTRA_RECIPIENT_NUMBER; a tapped option shares the text, the listener is told and the sheet
 * closes.
 */
public class ShareViaBottomActionSheet extends BottomSheetDialogFragment {
    /**
     * Optional; when null, taps still share and close the sheet without telling anyone.
     */
    private ShareOptionsAdapter.OnShareListener mOnShareListener;

    public void setOnShareListener(@Nullable ShareOptionsAdapter.OnShareListener listener) {
        mOnShareListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_via_sheet, container, false);
        // requireArguments throws if the sheet is shown without arguments, so callers must always
        // set them.
        Bundle args = requireArguments();
        String text = args.getString("EXTRA_RESULT");
        String recipient = args.getString("EXTRA_RECIPIENT_NUMBER");
        RecyclerView options = view.findViewById(R.id.rvShareOptions);
        options.setLayoutManager(new LinearLayoutManager(requireContext()));
        options.setAdapter(new ShareOptionsAdapter(ShareManager.getInstance().getOptions(), option -> {
            // shareVia returns null on success or else the error; the error's message is shown in
            // a long toast, prefixed with the option's toString name, e.g. "SMS: ...".
            Throwable error = ShareManager.shareVia(requireContext(), option, recipient, text);
            if (error != null) {
                Toast.makeText(requireContext(), option + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
            if (mOnShareListener != null) {
                mOnShareListener.onShare(option, error);
            }
            // Allowing state loss keeps the dismiss from throwing when the tap arrives after the
            // host's state was saved.
            dismissAllowingStateLoss();
        }));
        return view;
    }
}
