/*
 * Stand-in for Android's own Activity.removeDialog on the Robolectric device: Android dismisses
 * the managed dialog it forgets, while Robolectric's ShadowActivity only forgets it, which leaves
 * a closed progress dialog showing over the screen.
 */
package host;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {
    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}
