/*
 * Builds a plain alert from a Bundle: callers put TITLE and MSG in the arguments, and the dialog
 * reads them back when it is first created or recreated.
 */
package com.galvedex.mountainwatch.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.galvedex.mountainwatch.R;

/**
 * A dialog that shows the arguments TITLE and MSG with an OK button that dismisses it.
 */
public class CommonDialog extends DialogFragment {

    /**
     * Keeping the text in arguments lets the fragment rebuild the same dialog after recreation.
     */
    public static CommonDialog newInstatnce(Bundle args) {
        CommonDialog dialog = new CommonDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Throws if the dialog was created without arguments; a missing TITLE or MSG just leaves
        // that part empty.
        Bundle args = requireArguments();
        // With a null listener the OK button still closes the dialog, as AlertDialog dismisses on
        // any button press.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("TITLE"))
                .setMessage(args.getString("MSG"))
                .setPositiveButton(getString(R.string.button_ok), null)
                .create();
    }
}
