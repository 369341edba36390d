/*
 * Lists stored documents in a RecyclerView, one row per DocumentContract. Each row parses the
 * document text, or its ID when the text is empty, into a credential. When parsing succeeds, the
 * row shows the full name, a masked identifier and a PDF417 barcode of that same text. When it
 * fails, the row shows the raw document text and no identifier. The adapter keeps the list it was
 * given and reads it on every bind and count, so changes to that list need a RecyclerView notify
 * call to appear.
 */
package com.galvanix.accesscontrol.modules.settings.options.identitydocuments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.databinding.SettingDocumentItemBinding;
import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.helpers.communication.DocumentContract;

import java.util.List;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.DocumentViewHolder> {

    private List<DocumentContract> mDocuments;

    public static class DocumentViewHolder extends RecyclerView.ViewHolder {
        private SettingDocumentItemBinding            binding;

        public DocumentViewHolder(View itemView) {
            super(itemView);
            binding = SettingDocumentItemBinding.bind(itemView);
        }

        public void bind(DocumentContract document) {
            try {
                // If the document text is empty, the ID is parsed instead; CredentialDocumentStore
                // sets it from DocumentNumber or PersonIdentificationNumber.
                String certificate = document.realmGet$Document();
                if (StringHelper.isNullOrEmpty(certificate))
                    certificate = document.realmGet$ID();
                CredentialBase credential = StringHelper.GetCredential(certificate);

                binding.documentType.setText(document.realmGet$DocumentType());
                // Holders are recycled, so the name visibility and image are reset first.
                // Otherwise a previous row's hidden name or barcode could carry over.
                binding.displayName.setVisibility(View.VISIBLE);
                binding.ivCertificate.setImageDrawable(null);
                if (credential != null) {
                    String displayName = credential.getFullName();
                    if (!StringHelper.isNullOrEmpty(displayName))
                        binding.displayName.setText(displayName);
                    else
                        binding.displayName.setVisibility(View.GONE);

                    binding.identifier.setText(StringHelper.maskPersonIdentifier(credential.PersonIdentificationNumber));
                    try {
                        // Render the credential as a PDF417 barcode image
                        PDF417Writer         writer = new PDF417Writer();
                        // 300x150 is the requested size; the writer may return other dimensions,
                        // so the real size is read from the matrix below.
                        BitMatrix            result = writer.encode(certificate, BarcodeFormat.PDF_417, 300, 150);

                        int width = result.getWidth();
                        int height = result.getHeight();
                        // Pixels are stored row-major: a 300x150 matrix gives 45000 ints, and
                        // point (x=5, y=2) lands at index 2*300+5=605.
                        int[] pixels = new int[width * height];
                        for (int y = 0; y < height; y++) {
                            int offset = y * width;
                            for (int x = 0; x < width; x++) {
                                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                            }
                        }
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        // A stride of width matches the row-major layout built above.
                        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                        binding.ivCertificate.setImageBitmap(bitmap);
                        binding.ivCertificate.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.e(DocumentViewHolder.class.getSimpleName(),String.valueOf(e.getMessage()));
                    }
                } else {
                    // Without a parsed credential, the raw document text stands in as the display
                    // name, not the ID fallback.
                    binding.displayName.setText(document.realmGet$Document());
                    binding.identifier.setText("");
                    if (StringHelper.isNullOrEmpty(document.realmGet$ImageBase64()))
                        binding.ivCertificate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(DocumentViewHolder.class.getSimpleName(),String.valueOf(e.getMessage()));
            }
        }
    }

    public DocumentsAdapter(List<DocumentContract> documents) {
        mDocuments = documents;
    }

    @NonNull
    @Override
    public DocumentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_document_item, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentViewHolder holder, int position) {
        // Binds the list element at this adapter position directly, so the list order is the
        // display order.
        holder.bind(mDocuments.get(position));

    }

    @Override
    public int getItemCount() {
        return mDocuments.size();
    }
}
