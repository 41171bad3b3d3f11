/*
 * Drives MainActivity's Flutter method channels as the Dart side would, and checks each reply and
 * the screens the activity starts. Each test builds a fresh activity and calls through the stub
 * messenger from getFlutterView. It then takes started intents one by one from the Robolectric
 * shadow's queue. The permission request behind sharing answers off the main thread, so two
 * helpers keep running the main looper in real time.
 */
package selsatix.days.matter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import selsatix.days.matter.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Must match the name MainActivity registers; an unknown name makes the stub messenger throw a
     * NullPointerException.
     */
    private static final String UTILS = "flutter_method_channel_utils";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start and resume, so the handlers are registered; each activity owns
     * its messenger and its own queue of started intents.
     */
    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void utilsAnswerTheDarkModeAndOpenTheStoreAndMail() {
        MainActivity activity = main();
        assertEquals(Map.of("isDark", false), activity.getFlutterView().invokeMethod(UTILS, "isInDarkMode", null));
        // Affects activities built from here on, so the dark reply is read from a new activity
        // while the older one serves the other calls.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals(Map.of("isDark", true), main().getFlutterView().invokeMethod(UTILS, "isInDarkMode", null));

        assertEquals(Map.of(), activity.getFlutterView().invokeMethod(UTILS, "goAppStore", null));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selsatix.daycount", store.getDataString());

        activity.getFlutterView().invokeMethod(UTILS, "sendEmail", Map.of("email", "help@mail.invalid"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@mail.invalid", mail.getDataString());

        // An unknown method still gets an empty map, and the null below also shows that no earlier
        // start was left unconsumed.
        assertEquals(Map.of(), activity.getFlutterView().invokeMethod(UTILS, "unknown", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void analyticsEventsReachTheAnalyticsLog() {
        // The stub FirebaseAnalytics logs each event as its name, a space and the Bundle, so the
        // event is checked through the captured log.
        main().getFlutterView().invokeMethod(UTILS, "analyticsEvent", Map.of("eventName", "share_card", "eventMap", Map.of("from", "detail")));
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0);
        assertTrue(item.msg, item.msg.startsWith("share_card") && item.msg.contains("from=detail"));
    }

    /**
     * Writes a real 4 by 4 PNG to the cache directory, giving the share code bytes to copy.
     */
    private String picture() throws Exception {
        File file = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void aSharedPictureReachesTheShareSheetOnceStorageIsGranted() throws Exception {
        // Granted before the activity is built, so no permission request screen is opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = main();
        String path = picture();
        // The assertions expect the media store insert to return this uri; its registered stream
        // captures what the app writes there.
        Uri stored = Uri.parse("content://media/external/images/media/1");
        ByteArrayOutputStream store = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(stored, store);
        // shareImage replies 0 at once; the share sheet only appears after the permission answer
        // arrives.
        assertEquals(0, activity.getFlutterView().invokeMethod("flutter_method_channel_share", "shareImage",
                Map.of("filePath", path, "fileName", "卡片")));

        Intent sheet = awaitStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(stored, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), store.toByteArray());
        assertEquals("卡片", shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void nothingIsSharedWhenStorageIsDenied() throws Exception {
        MainActivity activity = main();
        String path = picture();
        assertEquals(0, activity.getFlutterView().invokeMethod("flutter_method_channel_share", "shareImage",
                Map.of("filePath", path, "fileName", "卡片")));
        Intent ask = awaitStarted(activity);
        assertEquals(BridgeActivity.class.getName(), ask.getComponent().getClassName());
        // Built from the captured intent so it reads the request from its extras, then fed a
        // result that denies both permissions.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, ask).setup().get();
        bridge.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Gives the denial time to reach the main looper, then drains every started intent and
        // requires that none is a chooser.
        runFor(500);
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, next.getAction());
        }
    }

    /** AndPermission answers through threads of its own, so the main looper runs until a screen starts. */
    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Checks every 20 ms for at most 5 s of wall time; a timeout returns null, so the caller
        // fails when it dereferences the result.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(activity).peekNextStartedActivity() != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        return null;
    }

    /**
     * Never stops early, for tests that expect nothing more to happen.
     */
    private static void runFor(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
