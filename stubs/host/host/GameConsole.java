/*
 * The start: a console that plays the part of the game's engine and native code (the host that
 * drives NinjaMain). Robolectric is the Android device. Each typed command makes the call that the
 * native game makes; after it the device settles and the console prints what changed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirato.ninjawar.NinjaMain;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    private static final List<String> TAGS = Arrays.asList("game", "MobclickAgent", "GFAgent", "UmengUpdateAgent");
    private NinjaMain game;
    private int logsShown;
    private int toastsShown;
    private int intentsShown;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameConsole.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device.setUp();
        game = Device.start(NinjaMain.class);
        Device.settle();
        report();
        System.out.println("输入命令 (login, pay ORDER WARE AMOUNT, share, sharegold N, nick TYPE, web X Y W H, url U, noweb,"
                + " update, forceupdate OLD NEW, feedback, store, back, event ID, info, screen, tap TEXT, type TEXT, quit)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.equals("quit")) {
                break;
            }
            try {
                if (!command(line.split(" ", 2)[0], line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "")) {
                    System.out.println("未知命令: " + line);
                    continue;
                }
            } catch (Exception e) {
                System.out.println("出错: " + e);
            }
            Device.settle();
            if (game.isFinishing() || ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("游戏已退出。");
                return;
            }
            report();
        }
    }

    private boolean command(String name, String rest) throws Exception {
        String[] a = rest.split(" ");
        switch (name) {
        case "login": call("loginGFan"); break;
        case "pay": call("payGFan", a[0], a[1], Integer.parseInt(a[2])); break;
        case "share": call("UMengShareTo"); break;
        case "sharegold": call("popShareSuccessDialog", Integer.parseInt(a[0])); break;
        case "nick": call("GetInputDialog", Integer.parseInt(a[0])); break;
        case "web": call("DisplayWebPage", Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])); break;
        case "url": call("UpdatePageURL", rest); break;
        case "noweb": call("RemoveWebView"); break;
        case "update": call("bundleUpdate"); break;
        case "forceupdate": call("popUpdateDialog", a[0], a[1]); break;
        case "feedback": call("userFeedback"); break;
        case "store": call("goToAppStore"); break;
        case "event": call("UMengEventProcess", rest); break;
        case "back": back(); break;
        case "info":
            for (String fact : new String[] {"GetUDID", "GetDeviceModel", "GetAndroidVersion", "GetAppVersion",
                    "GetChannelId", "GetNetWorkType", "GetCpuCoreNum", "GetTotalMemory"}) {
                System.out.println(fact + " = " + call(fact));
            }
            break;
        case "screen": break;
        case "tap": tap(rest); break;
        case "type": type(rest); break;
        default: return false;
        }
        return true;
    }

    /** Calls a method of NinjaMain as the native game does over JNI, whatever its access. */
    private Object call(String method, Object... args) throws Exception {
        // Unlike JNI, which finds a method by its name and full type signature, this lookup
        // matches only the name and the argument count, so among overloads with the same number of
        // parameters whichever getDeclaredMethods lists first is called, and that order is not
        // specified.
        for (Method m : NinjaMain.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(game, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    private Dialog openDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && owner == Device.top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void back() {
        Dialog dialog = openDialog();
        if (dialog != null) {
            dialog.cancel();
            return;
        }
        Activity top = Device.top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void tap(String text) {
        Dialog dialog = openDialog();
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
            CharSequence[] items = items(alert);
            for (int i = 0; items != null && i < items.length; i++) {
                if (text.contentEquals(items[i])) {
                    shadowOf(alert).clickOnItem(i);
                    return;
                }
            }
        }
        View root = dialog != null ? dialog.getWindow().getDecorView() : Device.top().getWindow().getDecorView();
        if (!tapIn(root, text)) {
            System.out.println("没有找到: " + text);
        }
    }

    private boolean tapIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (hasLine(texts(row).toString(), text)) {
                    if (!tapIn(row, text)) {
                        list.performItemClick(row, i, adapter.getItemId(i));
                    }
                    return true;
                }
            }
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text) && view.isClickable()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapIn(group.getChildAt(i), text)) {
                    return true;
                }
            }
            if (view.isClickable() && hasLine(texts(view).toString(), text)) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private static boolean hasLine(String texts, String text) {
        for (String line : texts.split("\n")) {
            if (line.trim().startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    private void type(String text) {
        Dialog dialog = openDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : Device.top().getWindow().getDecorView();
        EditText field = firstField(root, true); // the first empty field (e.g. a card's password after its number)
        if (field == null) {
            field = firstField(root, false);
        }
        if (field == null) {
            System.out.println("没有输入框");
        } else {
            field.setText(text);
        }
    }

    private EditText firstField(View view, boolean empty) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE && (!empty || ((EditText) view).length() == 0)) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText field = firstField(((ViewGroup) view).getChildAt(i), empty);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /** The visible texts of a view tree: [button], {field}, [x] check box, list rows one a line. */
    private StringBuilder texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof WebView) {
            ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            out.append(String.format("(网页 %d,%d %dx%d %s)%n", place.leftMargin, place.topMargin, place.width,
                    place.height, shadowOf((WebView) view).getLastLoadedUrl()));
        } else if (view instanceof ListView) {
            ListAdapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.append(texts(adapter.getView(i, null, (ListView) view)).toString().trim()).append('\n');
            }
        } else if (view instanceof EditText) {
            out.append('{').append(((EditText) view).getText()).append("} ");
        } else if (view instanceof CheckBox) {
            out.append(((CheckBox) view).isChecked() ? "[x] " : "[ ] ").append(((CheckBox) view).getText()).append(' ');
        } else if (view instanceof Button) {
            out.append('[').append(((Button) view).getText()).append(view.isEnabled() ? "] " : " (不可用)] ");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            if (TAGS.contains(logs.get(logsShown).tag)) {
                System.out.println("[" + logs.get(logsShown).tag + "] " + logs.get(logsShown).msg);
            }
        }
        if (toastsShown < ShadowToast.shownToastCount()) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("(提示) " + ShadowToast.getTextOfLatestToast());
        }
        for (; intentsShown < Device.unhandled.size(); intentsShown++) {
            Intent intent = Device.unhandled.get(intentsShown);
            System.out.println("(无处理的意图) " + intent.getAction() + " " + intent.getData());
        }
        Activity top = Device.top();
        System.out.println("== " + top.getClass().getSimpleName() + " ==");
        System.out.println(texts(top.getWindow().getDecorView()).toString().trim());
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("-- 对话框 --");
            if (dialog instanceof AlertDialog) {
                ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
                print(alert.getTitle());
                print(alert.getMessage());
                CharSequence[] items = items((AlertDialog) dialog);
                for (int i = 0; items != null && i < items.length; i++) {
                    System.out.println("  * " + items[i]);
                }
                System.out.print(texts(alert.getView()));
                StringBuilder buttons = new StringBuilder();
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getVisibility() == View.VISIBLE) {
                        buttons.append('[').append(button.getText()).append("] ");
                    }
                }
                System.out.println(buttons);
            } else {
                System.out.print(texts(dialog.getWindow().getDecorView()));
            }
        }
    }

    private static CharSequence[] items(AlertDialog dialog) {
        try {
            return shadowOf(dialog).getItems();
        } catch (RuntimeException noList) {
            return null;
        }
    }

    private static void print(CharSequence text) {
        if (text != null && text.length() > 0) {
            System.out.println(text);
        }
    }
}
