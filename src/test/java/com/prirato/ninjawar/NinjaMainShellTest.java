/*
 * Robolectric tests drive the game activity's shell methods: analytics, the embedded web page,
 * device facts, the store link, the exit prompt, update dialogs, nickname input, sharing and
 * feedback. Each test gets a freshly built activity from start(). The activity's calls into the
 * game appear as log lines under the tag "game". Dialogs are driven through the latest shown
 * dialog with press() and choose(), and both drain the main looper afterwards so a click's effects
 * are in place before the next assertion.
 */
package com.prirato.ninjawar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.umeng.fb.FeedbackActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.update.UmengUpdateAgent;

import host.Device;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The shell side of NinjaMain with the third-party stand-ins of stubs/java. */
@RunWith(RobolectricTestRunner.class)
public class NinjaMainShellTest {
    private NinjaMain main;

    /**
     * Device.setUp() runs before the activity is built, so whatever it prepares is in place during
     * onCreate; setup() takes the activity through create, start and resume, and idle() then runs
     * anything posted meanwhile.
     */
    @Before
    public void start() throws Exception {
        Device.setUp();
        main = Robolectric.buildActivity(NinjaMain.class).setup().get();
        idle();
    }

    /**
     * Runs every task queued on the main looper; without it, work the activity posts to the main
     * thread would not have run when the assertions look.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keeps only the message text of entries with this tag, in logging order; a tag never used
     * gives an empty list.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Newest "game" message, or "" when none exists, so an assertion fails on comparison rather
     * than on an index exception.
     */
    private static String lastGameLog() {
        List<String> lines = log("game");
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    /**
     * The most recent dialog of any kind, cast to AlertDialog, so any other dialog type throws
     * ClassCastException here.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Clicks the entry whose label equals item; a label not among the items gives index -1.
     */
    private static void choose(String item) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
        idle();
    }

    /**
     * Depth-first search in child order that may return the root itself; null when the tree holds
     * no view of that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private WebView webView() {
        return find(main.getWindow().getDecorView(), WebView.class);
    }

    /**
     * Uses a second game started through Device; opening and closing the feedback screen over it
     * produces the pause and resume lines that follow the event, so the last three analytics lines
     * come in that order.
     */
    @Test
    public void j2_eventsAndSessionsAreRecorded() {
        NinjaMain game = Device.start(NinjaMain.class);
        game.UMengEventProcess("stage_clear");
        game.userFeedback();
        Device.settle();
        assertTrue(Device.top() instanceof FeedbackActivity);
        Device.top().finish();
        Device.settle();
        List<String> analytics = log("MobclickAgent");
        assertEquals(Arrays.asList("onEvent stage_clear", "onPause NinjaMain", "onResume NinjaMain"),
                analytics.subList(analytics.size() - 3, analytics.size()));
    }

    /**
     * The four arguments end up as left margin, top margin, width and height of the WebView's
     * LinearLayout parameters; after RemoveWebView, no WebView is left under the decor view.
     */
    @Test
    public void j3_webPageIsPlacedLoadedAndRemoved() {
        main.DisplayWebPage(10, 20, 300, 200);
        idle();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView().getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        main.UpdatePageURL("http://game-intro.example/ninja/notice.htm");
        idle();
        assertEquals("http://game-intro.example/ninja/notice.htm", shadowOf(webView()).getLastLoadedUrl());
        main.RemoveWebView();
        idle();
        assertNull(webView());
    }

    /**
     * The UDID must be 40 lowercase hex characters and the same on every call. The channel comes
     * from the CHANNEL meta-data, and "10001" is returned once that key is gone.
     */
    @Test
    public void j4_deviceAndAppFacts() {
        String udid = main.GetUDID();
        assertTrue(udid, udid.matches("[0-9a-f]{40}"));
        assertEquals(udid, main.GetUDID());
        assertEquals("1.0", main.GetAppVersion());
        assertEquals("gfan", main.GetChannelId());
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.remove("CHANNEL");
        assertEquals("10001", main.GetChannelId());
    }

    @Test
    public void j5_appStorePageIsOpened() {
        main.goToAppStore();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://search?q=pname:com.prirato.ninjawarGFan", intent.getDataString());
    }

    /**
     * Back is consumed (onKeyDown returns true) and brings up a confirm dialog; the negative
     * button only closes it, so the activity keeps running.
     */
    @Test
    public void j6_backAsksAndCancelKeepsTheGame() {
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("确定退出游戏吗?", shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(main.isFinishing());
    }

    /**
     * For current version 1.0 and release 1.1, the first positive press leads to a dialog naming
     * 1.1, and the second downloads the package into the files directory as ninjawar-1.1.apk.
     */
    @Test
    public void j7_forcedUpdateDownloadsTheRelease() {
        main.popUpdateDialog("1.0", "1.1");
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("最新版本：1.1"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("下载完成，请安装最新版本。", shadowOf(dialog()).getMessage().toString());
        assertTrue(new File(main.getFilesDir(), "ninjawar-1.1.apk").isFile());
    }

    @Test
    public void updateStatusesAndFailedDownload() throws Exception {
        // 1: the app already has the release's version.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
        // With versionName 1.1 nothing newer exists, so only a toast appears and the latest dialog
        // is not showing.
        main.bundleUpdate();
        idle();
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 2: only Wi-Fi asked for, and no Wi-Fi connection.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // No Wi-Fi network info plus the Wi-Fi-only setting stops the check with a toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        UmengUpdateAgent.update(main);
        idle();
        assertEquals("无WIFI连接， 只在WIFI下更新", ShadowToast.getTextOfLatestToast());
        // Download that cannot store the package: result 0, no install prompt.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.0";
        // With the version back at 1.0 an update is offered again, but a directory at the
        // package's path keeps the file from being written, so the agent logs result 0 and the
        // completion message never appears.
        assertTrue(new File(main.getFilesDir(), "ninjawar-1.1.apk").mkdirs());
        main.bundleUpdate();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(log("UmengUpdateAgent").contains("result : 0"));
        assertFalse(shadowOf(dialog()).getMessage().toString().contains("下载完成"));
    }

    @Test
    public void j8_nicknameIsSentToTheGame() {
        main.GetInputDialog(1);
        idle();
        ((EditText) shadowOf(dialog()).getView()).setText("忍者小明");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("GetNickNameNotify 忍者小明", lastGameLog());
    }

    @Test
    public void nicknameInputTypesLengthAndCancel() {
        // Pairs of dialog type and expected InputType class: 1 to 4 give text, number, phone and
        // datetime, and an unlisted type such as 9 falls back to text.
        int[][] types = {{1, InputType.TYPE_CLASS_TEXT}, {2, InputType.TYPE_CLASS_NUMBER},
                {3, InputType.TYPE_CLASS_PHONE}, {4, InputType.TYPE_CLASS_DATETIME}, {9, InputType.TYPE_CLASS_TEXT}};
        for (int[] type : types) {
            main.GetInputDialog(type[0]);
            idle();
            EditText field = (EditText) shadowOf(dialog()).getView();
            assertEquals(type[1], field.getInputType());
            // Ten digits are cut to the first eight, showing an eight-character limit on the
            // field.
            field.setText("0123456789");
            assertEquals("01234567", field.getText().toString());
            // Cancel still notifies the game, with nothing after the space.
            press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("GetNickNameNotify ", lastGameLog());
        }
    }

    /**
     * Picking the first service reports PublicShareSuccessNotify Sina with an id and a name; the
     * backreference \1 requires the name to end with the same digits as the id.
     */
    @Test
    public void j9_shareTellsTheGameWhoShared() {
        main.UMengShareTo();
        idle();
        assertEquals(Arrays.asList("新浪微博", "腾讯微博", "QQ空间", "豆瓣", "人人网", "游客"),
                Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        choose("新浪微博");
        assertTrue(lastGameLog(), lastGameLog().matches("PublicShareSuccessNotify Sina (\\d+)-忍者\\1"));
    }

    /**
     * ShadowLog.clear() between the halves makes the second CancelLoading come from cancelling the
     * chooser, not from the guest entry.
     */
    @Test
    public void shareAsGuestOrCancelledEndsLoading() {
        main.UMengShareTo();
        idle();
        choose("游客");
        assertEquals("游客无法分享，请用QQ及微博等账号。", ShadowToast.getTextOfLatestToast());
        assertEquals("CancelLoading", lastGameLog());
        ShadowLog.clear();
        main.UMengShareTo();
        idle();
        dialog().cancel();
        idle();
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals("CancelLoading", lastGameLog());
    }

    /**
     * Posts text to the platform and passes the completion status and media to
     * shareSuccessProcess, whose toast and game log the tests then check.
     */
    private void post(final UMSocialService service, SHARE_MEDIA platform, String text) {
        UMShareMsg msg = new UMShareMsg();
        msg.text = text;
        service.postShare(main, platform, msg, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA media, int status, SocializeEntity entity) {
                main.shareSuccessProcess(service, status, media);
            }
        });
        idle();
    }

    /**
     * Logged out, a post is refused with -101; after logging in by picking the Douban entry, the
     * first post succeeds and the identical text is refused with 5016. System.nanoTime() keeps the
     * text unique across runs, so the first post is never itself a repeat.
     */
    @Test
    public void shareNotAuthorizedOrRepeated() {
        UMSocialService service = UMServiceFactory.getUMSocialService("NinjaUMengSocialService", RequestType.SOCIAL);
        service.loginout(main, null);
        post(service, SHARE_MEDIA.DOUBAN, "未登录的分享");
        assertEquals("分享失败[-101] 没有授权", ShadowToast.getTextOfLatestToast());
        assertEquals("CancelLoading", lastGameLog());
        service.showLoginDialog(main, new SocializeListeners.LoginListener() {
            public void loginSuccessed(SHARE_MEDIA platform, boolean success) {
            }

            public void loginFailed(int errorCode) {
            }

            public void dissmiss() {
            }
        });
        idle();
        choose("豆瓣");
        String text = "重复的分享 " + System.nanoTime();
        post(service, SHARE_MEDIA.DOUBAN, text);
        assertTrue(lastGameLog().startsWith("PublicShareSuccessNotify Douban "));
        post(service, SHARE_MEDIA.DOUBAN, text);
        assertEquals("分享失败[5016] 分享信息重复", ShadowToast.getTextOfLatestToast());
        assertEquals("CancelLoading", lastGameLog());
        service.loginout(main, null);
    }

    /**
     * getNextStartedActivity only records the intent, so the feedback screen is built by hand from
     * it; the typed text is saved followed by a newline in umeng_feedback.txt.
     */
    @Test
    public void j10_feedbackIsKept() throws Exception {
        main.userFeedback();
        idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        View content = screen.findViewById(android.R.id.content);
        find(content, EditText.class).setText("希望增加新关卡");
        find(content, Button.class).performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        String kept = new String(Files.readAllBytes(new File(screen.getFilesDir(), "umeng_feedback.txt").toPath()), "UTF-8");
        assertEquals("希望增加新关卡\n", kept);
    }
}
