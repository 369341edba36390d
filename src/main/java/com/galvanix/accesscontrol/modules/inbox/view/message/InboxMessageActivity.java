/*
 * Reads the title and body extras and shows them. It then scans the body for the first web
 * address, which decides whether the link button appears and where it leads.
 */
package com.galvanix.accesscontrol.modules.inbox.view.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.controls.web.WebActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows one inbox message: MESSAGE_TITLE_EXTRA and MESSAGE_BODY_EXTRA (MESSAGE_GUID_EXTRA names
 * it). A web address in the body is opened in WebActivity with "Open Link".
 */
public class InboxMessageActivity extends AppCompatActivity {

    private static final String TAG = "InboxMessageActivity";

    /**
     * Matches http or https followed by any run of non-space characters. Punctuation right after
     * an address, such as a closing full stop, therefore becomes part of it.
     */
    private static final Pattern WEB_LINK = Pattern.compile("https?://\\S+");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_message_activity);

        String title = getIntent().getStringExtra("MESSAGE_TITLE_EXTRA");
        String body = getIntent().getStringExtra("MESSAGE_BODY_EXTRA");

        setTitle(title);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvBody)).setText(body);

        View link = findViewById(R.id.btnLink);
        // A null body is matched as empty text, which finds nothing and hides the button.
        Matcher matcher = WEB_LINK.matcher(body == null ? "" : body);
        if (matcher.find()) {
            // Only the first address in the body is used; later ones get no button.
            String url = matcher.group();
            // WebActivity receives the address under TARGET_URL.
            link.setOnClickListener(v -> startActivity(new Intent(this, WebActivity.class).putExtra("TARGET_URL", url)));
        } else {
            link.setVisibility(View.GONE);
        }
    }
}
