package com.zenlabex.jp.sbrowser4android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnDialog;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlEndActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlForceLogoutActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlForceLogoutChooserActivity;
import com.zenlabex.jp.sbrowser4android.control.SdeCntlTopActivity;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;
import com.zenlabex.jp.sbrowser4android.ui.screen.SdeUiScreenController;
import com.zenlabex.jp.stubs.keystore.AndroidKeyStoreStub;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.io.IOUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The host's part: starts the app the way a user does and talks to its pages. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the launcher activity of the manifest (create, start, resume) and runs the main looper. */
    public static SdeCntlTopActivityPub start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public static SdeCntlTopActivityPub start(Intent intent) {
        // The key store stub goes in before any activity is built, so key store calls made during
        // start reach it.
        AndroidKeyStoreStub.install();
        // Robolectric keeps the app's statics between tests; a new process has no dialog of an earlier one
        for (Class<?> holder : new Class<?>[] {SdeCmnDialog.class, SdeCntlTopActivity.class, SdeCntlEndActivity.class,
                SdeCntlForceLogoutActivity.class, SdeCntlForceLogoutChooserActivity.class}) {
            // Every static AlertDialog field of the listed classes is cleared through reflection.
            for (java.lang.reflect.Field field : holder.getDeclaredFields()) {
                // Only fields whose declared type is exactly AlertDialog match.
                if (field.getType() == android.app.AlertDialog.class && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // nor a parsed SDK configuration
        SdeUiScreenController.getInstance().mbReadyParseConfigFile = true;
        // The component is set explicitly, so the action and category only travel as data.
        intent.setClassName(RuntimeEnvironment.getApplication(), SdeCntlTopActivityPub.class.getName());
        ActivityController<SdeCntlTopActivityPub> controller =
                Robolectric.buildActivity(SdeCntlTopActivityPub.class, intent).create();
        // As on a device, an activity that finishes in onCreate is not started nor resumed
        if (!controller.get().isFinishing()) {
            // Like setup(), this runs start, postCreate, resume and visible.
            controller.start().postCreate(null).resume().visible();
        }
        // Tasks posted during start run now, before the caller looks at the activity.
        idle();
        return controller.get();
    }

    /** Waits (a few seconds at most) until the start has parsed the SDK configuration. */
    public static void awaitConfig() throws InterruptedException {
        // The flag stays true until the configuration is parsed. After 15000 ms the loop returns
        // without failing.
        for (long end = System.currentTimeMillis() + 15000;
                SdeUiScreenController.getInstance().mbReadyParseConfigFile && System.currentTimeMillis() < end; ) {
            // Sleeping lets background threads run, and idle runs the tasks they post.
            Thread.sleep(20);
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page navigates to url (for example an sde-smt-fw:// message) in the given WebView. */
    public static boolean navigate(WebView webView, String url) {
        // Returns true when the WebViewClient handled the URL. The looper is run so the effects
        // are visible.
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
        return handled;
    }

    /** Every URL and script the WebView was given, oldest first. */
    public static List<String> loaded(WebView webView) {
        // This needs RecordingWebViewShadow to be the shadow of WebView, or the cast fails.
        return ((RecordingWebViewShadow) Shadow.extract(webView)).loaded;
    }

    /** The last URL or script given to the WebView that starts with prefix, or null. */
    public static String last(WebView webView, String prefix) {
        List<String> all = loaded(webView);
        // The list is walked from the end, so the newest match wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).startsWith(prefix)) {
                return all.get(i);
            }
        }
        return null;
    }

    /**
     * The same password opens the shipped zip and encrypts the installed one.
     */
    private static final String PROFILE_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

    /** The XML of the security profile the app ships. */
    public static String assetProfile() throws IOException {
        // ZipFile needs a File, so the asset is first copied into the cache directory.
        File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "asset-profile.zip");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("SecurityProfile.zip")) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ZipFile zip = new ZipFile(copy, PROFILE_PASSWORD.toCharArray());
        try (InputStream in = zip.getInputStream(zip.getFileHeader("SecurityProfile.xml"))) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /** Installs a security profile as the remote manager does (files/SecurityProfile.zip overrides the asset). */
    public static void useProfile(String xml) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SecurityProfile.zip");
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        // The entry is encrypted with the standard zip method and the password above.
        parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        parameters.setFileNameInZip("SecurityProfile.xml");
        new ZipFile(file, PROFILE_PASSWORD.toCharArray())
                .addStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), parameters);
    }
}
