/*
 * Sends a test print to an Epson TM-20III at the IP address typed on the screen. A click builds a
 * job with just a "TEST" header and hands it to the shared PrintQueue singleton. The subscription
 * lives in a CompositeDisposable that follows the same onResume/onPause lifecycle as the Chainway
 * screen. Results reach the user only through onPrintEvent snackbars.
 */
package com.galvanix.accesscontrol.modules.settings.options.print.printers.epson;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.galvanix.accesscontrol.R;
import com.garbezo.openitemcore.lib.utils.UIHelper;
import com.galvanix.openitemsdk.lib.printer.PrintEvent;
import com.galvanix.openitemsdk.lib.printer.PrintJob;
import com.galvanix.openitemsdk.lib.printer.PrintQueue;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrintJob;
import com.galvanix.openitemsdk.lib.printer.printers.epos_tm20III.EposTM20III;
import com.galvanix.openitemsdk.utils.printer.Print;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.disposables.CompositeDisposable;

public class EposTM20IIISettingsFragment extends Fragment implements IPrintJob.IPrintEventListener
{
    private static final String TAG = "EposTM20III";
    private CompositeDisposable mDisposables;
    private TextInputEditText mIPAddress;
    private View mRootView;
    private Button mBtnPrint;

    @Override
    public void onResume()
    {
        super.onResume();
        mDisposables = new CompositeDisposable();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mDisposables != null && !mDisposables.isDisposed())
        {
            mDisposables.dispose();
            mDisposables = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.printer_epos_tm20, container, false);
        mIPAddress = mRootView.findViewById(R.id.tvIPAddress);
        mBtnPrint = mRootView.findViewById(R.id.btnPrint);
        mBtnPrint.setOnClickListener(v ->
        {
            if (mIPAddress != null)
            {
                // A null editor text becomes an empty string, and the address is passed to the
                // printer exactly as typed.
                final String ip = (mIPAddress.getText() != null) ? mIPAddress.getText().toString() : "";

                // The listener is set on the job, so events from this print return to this
                // fragment.
                PrintJob _pj = new PrintJob(new EposTM20III().setIPAddress(ip), new Print(getContext()).addHeader("TEST"))
                        .setPrintEventListener(this);

                // Both subscribe callbacks are empty; whether the print succeeded is only seen
                // through print events.
                mDisposables.add(PrintQueue.getInstance().print(getActivity(), _pj).subscribe(() ->
                {
                }, error ->
                {
                }));
            }
        });

        return mRootView;
    }

    @Override
    public void onPrintEvent(IPrintJob job, PrintEvent printEvent)
    {
        if (printEvent != null)
        {
            Log.d("PrintJob", printEvent.getEventMessage() + " : " + printEvent.getMessage());
            if (!UIHelper.isFinishingOrNull(getActivity()))
            {
                // The activity is checked both before posting and when the task runs, because it
                // may finish in between.
                getActivity().runOnUiThread(() ->
                {
                    if (!UIHelper.isFinishingOrNull(getActivity()))
                    {
                        SnackbarHelper.showSnackbar(getActivity().findViewById(R.id.fragment_print_settings), "" + printEvent.getMessage(), Snackbar.LENGTH_LONG);
                    }
                });
            }
        }
    }
}
