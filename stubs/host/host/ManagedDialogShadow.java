/*
 * Part of the Android device stand-in: Robolectric's own shadow forgets a removed managed dialog
 * but leaves it on screen; on a device removeDialog also dismisses it, so this shadow does that.
 */
package host;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @Implementation
    @Override
    protected void removeDialog(int dialogId) {
        Dialog dialog = getDialogById(dialogId);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(dialogId);
    }
}
