/*
 * Part of the Android device stand-in: Robolectric's own shadow forgets a removed managed dialog
 * but leaves it on screen, and prepares a managed dialog only when it creates it; on a device
 * removeDialog also dismisses it and showDialog prepares it each time, so this shadow does that.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected boolean showDialog(int dialogId, Bundle args) {
        Dialog dialog = getDialogById(dialogId);
        if (dialog != null) {
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onPrepareDialog",
                    ClassParameter.from(int.class, dialogId), ClassParameter.from(Dialog.class, dialog),
                    ClassParameter.from(Bundle.class, args));
        }
        return super.showDialog(dialogId, args);
    }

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
