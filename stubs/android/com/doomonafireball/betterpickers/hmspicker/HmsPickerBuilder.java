/*
 * Stores its three settings and, on show, opens the dialog under the tag "hms_dialog", with the
 * timer fragment as the target.
 */
package com.doomonafireball.betterpickers.hmspicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the betterpickers hours/minutes/seconds picker, which no package registry serves.
 * Holds only what TimerFragment calls: it shows an HmsPickerDialogFragment in the given manager,
 * and the picked time goes to the target fragment.
 */
public class HmsPickerBuilder {
    private FragmentManager manager;
    private Fragment targetFragment;
    private int styleResId;

    public HmsPickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public HmsPickerBuilder setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
        return this;
    }

    public HmsPickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public void show() {
        HmsPickerDialogFragment fragment = HmsPickerDialogFragment.newInstance(styleResId);
        fragment.setTargetFragment(targetFragment, 0);
        fragment.show(manager, "hms_dialog");
    }
}
