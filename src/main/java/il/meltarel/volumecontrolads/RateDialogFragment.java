/*
 * Builds the rating prompt, whose three buttons record the user's answer through RateManager.
 * Rating or declining ends the prompt for good, while later restarts the open count so the prompt
 * comes back after more opens.
 */
package il.meltarel.volumecontrolads;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class RateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created once per dialog and shared by all three button listeners.
        final RateManager rateManager = new RateManager(getActivity().getApplicationContext());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the store is opened, so it is already set when
                        // startActivity runs.
                        rateManager.setDone();
                        // The market scheme points at the store page for this app's own package
                        // id.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the counter is cleared and the done flag stays false, so
                        // needToShowRateUs turns true again after five more calls to
                        // increaseOpenedTimes.
                        rateManager.resetOpenedTimes();
                    }
                })
                .setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the same flag as rating, so declining also ends the prompt
                        // permanently.
                        rateManager.setDone();
                    }
                })
                .create();
    }
}
