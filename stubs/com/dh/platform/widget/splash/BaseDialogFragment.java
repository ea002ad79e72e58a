// Stand-in for the platform SDK's dialog base class.
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    public void showDialog(Activity activity, String tag) {
        show(activity.getFragmentManager(), tag);
    }

    /** Dismisses; a dialog already dismissed stays so. */
    public void dismissDialog() {
        dismissAllowingStateLoss();
    }
}
