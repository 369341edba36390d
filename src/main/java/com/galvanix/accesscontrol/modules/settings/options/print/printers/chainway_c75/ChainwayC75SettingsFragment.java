/*
 * Runs a test print on a Chainway C75 using a fixed sample receipt. A button click gets the
 * hardware scanner from ScanHelper, wraps it in a ChainwayC75 printer and submits a PrintJob
 * through PrintManager. The print subscription is held in a CompositeDisposable that is created in
 * onResume and disposed in onPause, so leaving the screen cancels work that is still running.
 * Print events appear as snackbars, and barcode scans are only logged.
 */
package com.galvanix.accesscontrol.modules.settings.options.print.printers.chainway_c75;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.garbezo.openitemcore.lib.utils.UIHelper;
import com.galvanix.openitemsdk.helpers.scanners.ScanHelper;
import com.galvanix.openitemsdk.helpers.scanners.ScannerBase;
import com.galvanix.openitemsdk.helpers.scanners.ScannerBaseEventArgs;
import com.galvanix.openitemsdk.helpers.scanners.ScannerEventListener;
import com.galvanix.openitemsdk.lib.printer.PrintEvent;
import com.galvanix.openitemsdk.lib.printer.PrintJob;
import com.galvanix.openitemsdk.lib.printer.PrintManager;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrintJob;
import com.galvanix.openitemsdk.lib.printer.printers.chainway_c75.ChainwayC75;
import com.galvanix.openitemsdk.utils.printer.Print;
import com.garbezo.openitemcore.lib.utils.SnackbarHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class ChainwayC75SettingsFragment extends Fragment implements IPrintJob.IPrintEventListener, ScannerEventListener.BarcodeScannedListener
{
    /**
     * Exists only between onResume and onPause and is null at other times.
     */
    private CompositeDisposable mDisposables;

    @Override
    public void onResume()
    {
        super.onResume();
        // A new container is made on each resume because a disposed CompositeDisposable disposes
        // anything added to it straight away.
        mDisposables = new CompositeDisposable();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mDisposables != null && !mDisposables.isDisposed())
        {
            // Disposing cancels any print subscription still running; setting the field to null
            // lets the next onResume start clean.
            mDisposables.dispose();
            mDisposables = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.printer_chainway_c75, container, false);

        Button mBtnPrint = view.findViewById(R.id.btnPrint);
        if (mBtnPrint != null)
        {
            mBtnPrint.setOnClickListener(v -> {
                // Skips the print when the activity is gone or finishing, since the steps that
                // follow need it and its context.
                if (!UIHelper.isFinishingOrNull(getActivity()))
                {
                    Print print = new Print(getContext())
                            .addHeader("Demo")
                            .addBody("PIN: 26543\n" +
                                    "2020-05-27 11:10\n" +
                                    "JANE\n" +
                                    "MARIE\n" +
                                    "SAMPLE\n" +
                                    "DOE\n" +
                                    "0000000000000\n" +
                                    "Male");

                    // The fragment is passed as the barcode listener. The scanner is asked for
                    // hardware scanning only, with RFID and NFC set to NONE and the remaining
                    // options off or null.
                    ScannerBase sb = ScanHelper.getHardwareScanner(ChainwayC75SettingsFragment.this,
                            getActivity(),
                            getContext(),
                            false,
                            ScannerBase.RFIDType.NONE,
                            ScannerBase.NfcType.NONE,
                            null,
                            false,
                            null);

                    // With no hardware scanner available, the click does nothing and no message is
                    // shown.
                    if (sb != null)
                    {
                        // The printer is driven through the scanner object it wraps.
                        ChainwayC75 cwc75 = new ChainwayC75(sb);

                        // Inside the lambda, this still means the fragment, which acts as the
                        // job's print event listener.
                        PrintJob job = new PrintJob(cwc75, print).setPrintEventListener(this);
                        mDisposables.add(PrintManager.print(getActivity(), job).
                                subscribeOn(AndroidSchedulers.mainThread()).
                                subscribe(() -> LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "Printing", job.getPrintTrace()),
                                        error -> LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "Printing", job.getPrintTrace()))
                        );
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onPrintEvent(IPrintJob job, PrintEvent printEvent)
    {
        if (printEvent != null)
        {
            // Logs every event, whether or not a snackbar can be shown.
            Log.d("PrintJob", printEvent.getEventMessage() + " : " + printEvent.getMessage());
            if (!UIHelper.isFinishingOrNull(getActivity()))
            {
                // Events may arrive off the main thread. The activity is checked again inside
                // because it can finish between posting the task and running it.
                getActivity().runOnUiThread(() ->
                {
                    if (!UIHelper.isFinishingOrNull(getActivity()))
                    {
                        // The empty-string prefix makes a null message show as the text "null"
                        // instead of failing.
                        SnackbarHelper.showSnackbar(getActivity().findViewById(R.id.fragment_print_settings), "" + printEvent.getMessage(), Snackbar.LENGTH_LONG);
                    }
                });
            }
        }
    }

    @Override
    public void onBarcodeEvent(ScannerBaseEventArgs args)
    {
        // Scanned barcodes are only logged and never acted on.
        Log.i("ChainwayC75", "Barcode Scanned: " + args.BarcodeData);
    }
}
