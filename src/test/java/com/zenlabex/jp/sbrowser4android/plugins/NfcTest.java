package com.zenlabex.jp.sbrowser4android.plugins;

import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.args;
import static com.zenlabex.jp.sbrowser4android.plugins.PluginHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.webkit.WebView;

import com.zenlabex.jp.sbrowser4android.AppHost;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sde4sd.commons.nfcctrl.SdeDevNfcCtrlActivity;
import com.zenlabex.jp.stubs.nfc.MifareCardStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** NFC connect, read and write through SdeDevNfcCtrlActivity's "hold the card" screen. */
@RunWith(RobolectricTestRunner.class)
public class NfcTest {
    /**
     * Robolectric's application; its shadow records activity starts, which hold() and
     * PluginHost.started read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Hardware presence and FEATURE_NFC are set before getDefaultAdapter so the lookup yields an
     * adapter; enabled=false leaves a reader that exists but is switched off.
     */
    private NfcAdapter nfc(boolean enabled) {
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    /** The page connects: the "hold the card" screen opens. */
    private ActivityController<SdeDevNfcCtrlActivity> connect(WebView web, String callback) {
        AppHost.navigate(web, "sde-smt-fw://sdedevnfcctrl/connect?callback=" + callback);
        return started(SdeDevNfcCtrlActivity.class);
    }

    /** The system's foreground dispatch: the tag comes through the PendingIntent the screen registered. */
    private void hold(ActivityController<SdeDevNfcCtrlActivity> screen, NfcAdapter adapter, Tag tag) throws Exception {
        // Foreground dispatch must have been enabled by this very screen, otherwise the tag would
        // not be routed to it.
        assertEquals(screen.get(), shadowOf(adapter).getEnabledActivity());
        // The fill-in intent carrying EXTRA_TAG is merged into the registered PendingIntent; the
        // activity start it causes is recorded by the application shadow.
        shadowOf(adapter).getIntent().send(app, 0, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // The recorded intent goes to the running screen through newIntent instead of building a
        // second activity.
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        // The screen finishes as soon as it has a tag, even for an unsupported card, so every
        // connect ends here.
        assertTrue(screen.get().isFinishing());
    }

    /**
     * Returns the second callback argument as text, or null when the plug-in passed none;
     * org.json's isNull is also true past the end, so a write's lone [{"status":"status.OK"}]
     * gives null.
     */
    private static String ok(JSONArray args) throws Exception {
        assertEquals("status.OK", args.getJSONObject(0).getString("status"));
        return args.isNull(1) ? null : args.get(1).toString();
    }

    private static void call(WebView web, String method, String callback, String params) {
        // Uri.encode keeps the braces, quotes and commas of the JSON params intact in the query;
        // the callback name is inserted as is.
        AppHost.navigate(web, "sde-smt-fw://sdedevnfcctrl/" + method + "?callback=" + callback + "&params=" + Uri.encode(params));
    }

    @Test
    public void ultralightConnectReadWrite() throws Exception {
        NfcAdapter adapter = nfc(true);
        WebView web = AppHost.start().mWidgetWebView;
        MifareCardStub card = MifareCardStub.ultralight();
        // Page 5 is preloaded so the later read checks data the plug-in did not write itself.
        card.memory[5] = "ABCD".getBytes("US-ASCII");
        hold(connect(web, "c1"), adapter, card.tag());
        assertEquals("{\"type\":\"MIFAREUltralight\"}", ok(args(web, "c1")));

        call(web, "write", "w1", "{\"type\":\"MIFAREUltralight\",\"data\":[{\"page\":6,\"data\":\"wxyz\"}]}");
        assertEquals(null, ok(args(web, "w1")));
        assertEquals("wxyz", new String(card.memory[6], "US-ASCII"));

        call(web, "read", "r1", "{\"type\":\"MIFAREUltralight\",\"pages\":[5,6]}");
        JSONObject read = new JSONObject(ok(args(web, "r1")));
        assertEquals("MIFAREUltralight", read.getString("type"));
        // The pages arrive as a JSON string nested inside data, keyed by page number as text.
        JSONObject pages = new JSONObject(read.getString("data"));
        assertEquals("ABCD", pages.getString("5"));
        assertEquals("wxyz", pages.getString("6"));
    }

    @Test
    public void classicReadsAndWritesSectorsWithTheirKey() throws Exception {
        NfcAdapter adapter = nfc(true);
        WebView web = AppHost.start().mWidgetWebView;
        // One key, "secret", opens the sectors; the write below passes it as keyb and the read as
        // keya.
        MifareCardStub card = MifareCardStub.classic1k("secret".getBytes("US-ASCII"));
        hold(connect(web, "c1"), adapter, card.tag());
        assertEquals("{\"type\":\"MIFAREClassic1K\"}", ok(args(web, "c1")));

        call(web, "write", "w1", "{\"type\":\"MIFAREClassic1K\",\"data\":[{\"sector\":2,\"keyb\":\"secret\","
                + "\"data\":[{\"block\":1,\"data\":\"hello\"}]}]}");
        ok(args(web, "w1"));
        // Sector 2 block 1 is memory[9], since 2 × 4 blocks per sector + 1 = 9; trim drops the
        // padding that fills the rest of the 16-byte block.
        assertEquals("hello", new String(card.memory[9], "US-ASCII").trim());

        call(web, "read", "r1", "{\"type\":\"MIFAREClassic1K\",\"sectorblocks\":[{\"sector\":2,\"blocks\":[1],\"keya\":\"secret\"}]}");
        JSONObject read = new JSONObject(ok(args(web, "r1")));
        assertEquals("hello", new JSONObject(read.getString("data")).getJSONObject("2").getString("1").trim());

        // A wrong key fails the read and forgets the card
        call(web, "read", "r2", "{\"type\":\"MIFAREClassic1K\",\"sectorblocks\":[{\"sector\":2,\"blocks\":[1],\"keya\":\"wrong!\"}]}");
        assertNg(web, "r2", R.string.result_msg_failed_to_read);
        call(web, "read", "r3", "{\"type\":\"MIFAREClassic1K\",\"sectorblocks\":[{\"sector\":2,\"blocks\":[1],\"keya\":\"secret\"}]}");
        // Even the correct key now fails, because no card is held until another connect.
        assertNg(web, "r3", R.string.result_msg_nfc_not_detected);
    }

    /**
     * Compares errormsg with the resource text, so these checks follow the app's strings rather
     * than fixed wording.
     */
    private void assertNg(WebView web, String callback, int message) throws Exception {
        JSONObject result = args(web, callback).getJSONObject(0);
        assertEquals("status.NG", result.getString("status"));
        assertEquals(app.getString(message), result.getString("errormsg"));
    }

    @Test
    public void noReaderOrReaderOffGivesNg() throws Exception {
        nfc(false);
        WebView web = AppHost.start().mWidgetWebView;
        // With no hardware at all the connect reports a general error, which is distinct from the
        // disabled case checked next.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        AppHost.navigate(web, "sde-smt-fw://sdedevnfcctrl/connect?callback=c1");
        assertNg(web, "c1", R.string.result_msg_error);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        AppHost.navigate(web, "sde-smt-fw://sdedevnfcctrl/connect?callback=c2");
        assertNg(web, "c2", R.string.result_msg_nfc_disabled);
        call(web, "read", "r1", "{\"type\":\"MIFAREUltralight\",\"pages\":[0]}");
        // No connect ever succeeded here, so a read has no card to use.
        assertNg(web, "r1", R.string.result_msg_nfc_not_detected);
    }

    @Test
    public void cancelOtherCardsAndWrongTypes() throws Exception {
        NfcAdapter adapter = nfc(true);
        WebView web = AppHost.start().mWidgetWebView;
        // Cancel on the "hold the card" dialog: OK with no card type
        ActivityController<SdeDevNfcCtrlActivity> screen = connect(web, "c1");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("{\"type\":\"\"}", ok(args(web, "c1")));
        assertTrue(screen.get().isFinishing());
        // A card of another kind
        hold(connect(web, "c2"), adapter, ShadowNfcAdapter.createMockTag());
        assertNg(web, "c2", R.string.result_msg_unsupported_type);
        // Reading a card as another type
        hold(connect(web, "c3"), adapter, MifareCardStub.ultralight().tag());
        // The connect must succeed first; the read below then fails on type before any sector is
        // touched, even with an empty sectorblocks list.
        ok(args(web, "c3"));
        call(web, "read", "r1", "{\"type\":\"MIFAREClassic1K\",\"sectorblocks\":[]}");
        assertNg(web, "r1", R.string.result_msg_type_mismatch);
    }
}
