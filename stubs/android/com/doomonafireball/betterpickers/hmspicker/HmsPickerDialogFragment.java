/*
 * Builds a plain AlertDialog holding three NumberPickers: hours from 0 to 23, then minutes and
 * seconds from 0 to 59. OK always reports reference 0, and it casts the target fragment to the
 * handler, so a target that does not implement it fails.
 */
package com.doomonafireball.betterpickers.hmspicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * Stand-in for the betterpickers hours/minutes/seconds dialog, which no package registry serves:
 * three number pickers (hours, minutes, seconds) and an OK button that hands the picked values to
 * the target fragment's HmsPickerDialogHandler.
 */
public class HmsPickerDialogFragment extends DialogFragment {

    public interface HmsPickerDialogHandler {
        void onDialogHmsSet(int reference, int hours, int minutes, int seconds);
    }

    static HmsPickerDialogFragment newInstance(int styleResId) {
        HmsPickerDialogFragment fragment = new HmsPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("styleResId", styleResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        final NumberPicker hours = addPicker(layout, 23);
        final NumberPicker minutes = addPicker(layout, 59);
        final NumberPicker seconds = addPicker(layout, 59);

        return new AlertDialog.Builder(getActivity(), getArguments().getInt("styleResId"))
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((HmsPickerDialogHandler) getTargetFragment()).onDialogHmsSet(0,
                                hours.getValue(), minutes.getValue(), seconds.getValue());
                    }
                })
                .setNegativeButton("Отмена", null)
                .create();
    }

    private NumberPicker addPicker(LinearLayout layout, int max) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        layout.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }
}
