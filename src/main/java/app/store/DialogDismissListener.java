/*
 * Closes the given dialog when the view it is attached to is clicked; the store argument is not
 * kept.
 */
package app.store;

import android.app.Dialog;
import android.view.View;

import com.lordator.appstore.ActivityStore;

public class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissListener(ActivityStore store, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
