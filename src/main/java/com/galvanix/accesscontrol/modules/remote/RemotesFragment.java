/*
 * Builds one FrameLayout per supported module inside R.id.remote_modules, giving each the id at
 * the module's position in FRAMES. It places the module's fragment there under its tag unless the
 * child fragment manager already holds one. Failures posted to the activity-scoped
 * RemotesViewModel are observed here and shown as a snackbar. When no module is supported,
 * tvNoRemotes is shown instead.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.remote.model.RemotesViewModel;
import com.galvanix.accesscontrol.modules.remote.remotes.RemoteModule;
import com.galvanix.accesscontrol.modules.remote.remotes.auth.AuthRemoteModule;
import com.galvanix.accesscontrol.modules.remote.remotes.ble.RemoteBleModule;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import java.util.Arrays;
import java.util.List;

/**
 * Lists the fragment of every supported remote module as a child fragment, below each other, and
 * shows the failures the remotes report to RemotesViewModel on R.id.root.
 */
public class RemotesFragment extends Fragment {
    public static final String TAG = "RemotesFragment";
    private RemotesViewModel mViewModel;

    /** One container a module, with ids that stay the same when the screen is made again. */
    private static final int[] FRAMES = {R.id.remote_module_1, R.id.remote_module_2};

    private static List<RemoteModule> getModules() {
        // Creates new module objects on each call; here they only decide support and supply the
        // fragment and tag.
        return Arrays.asList(new AuthRemoteModule(), new RemoteBleModule());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so the model and its events survive this fragment's recreation.
        mViewModel = ViewModelProviders.of(requireActivity()).get(RemotesViewModel.class);
        mViewModel.onException().observe(this, event -> {
            // Skips null events, events already handled, and any that arrive while there is no
            // view to show them on.
            if (event != null && !event.isHandled() && getView() != null) {
                Throwable exception = event.getEvent();
                // A null exception shows Error. One without a message shows its toString, which
                // names its class.
                String message = exception == null ? "Error" : exception.getMessage();
                SnackbarHelper.showExceptionSnackbar(getView().findViewById(R.id.root), message == null ? exception.toString() : message);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remotes, container, false);
        LinearLayout modules = view.findViewById(R.id.remote_modules);
        int supported = 0;
        List<RemoteModule> all = getModules();
        for (int i = 0; i < all.size(); i++) {
            RemoteModule module = all.get(i);
            // The index still advances for a skipped module, so each module keeps its own frame id
            // whatever else is supported.
            if (!module.isSupported(requireContext())) continue;
            supported++;
            FrameLayout frame = new FrameLayout(requireContext());
            // A fixed id lets the restored child fragment find its container again after
            // recreation.
            frame.setId(FRAMES[i]);
            modules.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Restored child fragments are found by tag, so a module's fragment is added only when
            // none is held yet.
            if (getChildFragmentManager().findFragmentByTag(module.getTag()) == null) {
                getChildFragmentManager().beginTransaction()
                        .replace(frame.getId(), module.getFragment(), module.getTag())
                        .commit();
            }
        }
        view.findViewById(R.id.tvNoRemotes).setVisibility(supported == 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
