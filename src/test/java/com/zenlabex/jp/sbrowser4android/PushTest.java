/*
 * Robolectric tests that send sdepush page messages through the top activity's web view and check
 * the callbacks it loads. They also deliver messages directly to the Firebase messaging service
 * and to the app's own SdeFirebaseMessagingService. Most tests first send initializeApp, whose
 * saved options also let a later delivery rebuild the Firebase app after its instances are
 * cleared. Delivered messages collect in the static PushMessageQueue, which pullMessages empties,
 * and tearDown clears both after every test.
 */
package com.zenlabex.jp.sbrowser4android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenlabex.jp.sbrowser4android.service.SdeFirebaseMessagingService;
import com.zenlabex.jp.sde4sd.commons.push.PushMessageQueue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: sde-smt-fw://sdepush/... page messages and the two messaging services. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Query giving a project id, an Android app id and an API key; tests change or drop parts of
     * it to test replacement and errors.
     */
    private static final String INIT = "initializeApp?projectid=p1&appid_android=1:123:android:abc&apikey=AIza-key";

    @After
    public void tearDown() {
        // Firebase and the message queue are static: they would outlive the test's application
        FirebaseApp.clearInstancesForTest();
        // pullAll is called only for its effect of emptying the queue; its result is dropped.
        PushMessageQueue.pullAll();
    }

    /** Sends sde-smt-fw://sdepush/<message> and returns the last call of callback cb, or null. */
    private static String call(WebView web, String message, String cb) {
        AppHost.navigate(web, "sde-smt-fw://sdepush/" + message);
        // The trailing "(" keeps a callback named tok from matching a call of tok2.
        return AppHost.last(web, cb + "(");
    }

    private static String token(String answer) {
        // Keeps the last single-quoted argument: for init({...},'abc') the greedy .* and the
        // anchored ,'(.*)'\)$ leave abc.
        return answer.replaceAll("^.*,'(.*)'\\)$", "$1");
    }

    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Reads the arguments as key, value pairs in order; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The tests put notification fields in this bundle under gcm.n.title and gcm.n.body keys,
        // beside plain data keys.
        return new RemoteMessage(bundle);
    }

    @Test
    public void initializeAppSavesTheOptionsAnswersTheTokenAndTheServiceReinitializesFromThem() {
        WebView web = AppHost.start().mWidgetWebView;
        String answer = call(web, INIT + "&callback=init", "init");
        // An OK status followed by a token of 32 lowercase hex characters.
        assertTrue(answer, answer.matches("init\\(\\{'status':'status.OK'\\},'[0-9a-f]{32}'\\)"));
        // a second initializeApp replaces the running app (it is deleted first) and saves the new options
        assertTrue(call(web, INIT.replace("p1", "p2") + "&callback=again", "again").contains("status.OK"));
        // getInstance() returns the default app, which now carries the second project id.
        assertEquals("p2", FirebaseApp.getInstance().getOptions().getProjectId());

        FirebaseApp.clearInstancesForTest();   // as after a process restart
        // With no app in memory the delivery still succeeds, and afterwards a default app exists
        // again.
        assertTrue(FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), message("k", "v")));
        FirebaseOptions options = FirebaseApp.getInstance().getOptions();
        // All three fields match the second initializeApp, so the rebuilt app came from its saved
        // options.
        assertEquals("p2", options.getProjectId());
        assertEquals("1:123:android:abc", options.getApplicationId());
        assertEquals("AIza-key", options.getApiKey());
    }

    @Test
    public void getTokenAndGetDeviceTokenGiveTheSameTokenUntilDeleteToken() {
        WebView web = AppHost.start().mWidgetWebView;
        String token = token(call(web, INIT + "&callback=init", "init"));
        // getToken repeats the token that initializeApp answered.
        assertEquals("tok({'status':'status.OK'},'" + token + "')", call(web, "getToken?callback=tok", "tok"));
        // fcm.SdePush: CheckIF passes push.SdePush (same simple name, no such method) and finds it
        assertEquals("dev({'status':'status.OK','errormsg':''},'" + token + "')",
                call(web, "getdevicetoken?callback=dev", "dev"));
        // deleteToken answers OK with an empty token.
        assertEquals("del({'status':'status.OK'},'')", call(web, "deleteToken?callback=del", "del"));
        // The next getToken creates a new 32-character token that differs from the deleted one.
        String fresh = token(call(web, "getToken?callback=tok2", "tok2"));
        assertEquals(32, fresh.length());
        assertNotEquals(token, fresh);
    }

    @Test
    public void subscribeAndUnsubscribeAnswerTheTopic() {
        WebView web = AppHost.start().mWidgetWebView;
        // Sent without a callback; the null that call returns is ignored.
        call(web, INIT, "init");
        // Both answers echo the topic back as their second argument.
        assertEquals("sub({'status':'status.OK'},'news')", call(web, "subscribeToTopic?topic=news&callback=sub", "sub"));
        assertEquals("un({'status':'status.OK'},'news')", call(web, "unsubscribeFromTopic?topic=news&callback=un", "un"));
    }

    @Test
    public void deliveredMessagesArePulledOnceInOrderAndOnMessageAnswersNothing() {
        WebView web = AppHost.start().mWidgetWebView;
        call(web, INIT, "init");
        // The first message has notification fields and a from topic; the second carries only
        // data.
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(),
                message("gcm.n.title", "T1", "gcm.n.body", "B1", "from", "/topics/news"));
        FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), message("url", "https://x/"));
        // The pulled JSON lists both in delivery order, the first as notification with title and
        // body and the second as data, the from key absent; the double quotes are escaped inside
        // the single-quoted argument.
        assertEquals("pull({'status':'status.OK'},'[{\\\"notification\\\":{\\\"title\\\":\\\"T1\\\",\\\"body\\\":"
                        + "\\\"B1\\\"}},{\\\"data\\\":{\\\"url\\\":\\\"https://x/\\\"}}]')",
                call(web, "pullMessages?callback=pull", "pull"));
        // A second pull gives an empty array, so each message is handed out once.
        assertEquals("again({'status':'status.OK'},'[]')", call(web, "pullMessages?callback=again", "again"));
        // onMessage loads no callback at all.
        assertNull(call(web, "onMessage?callback=on", "on"));
    }

    @Test
    public void errorsAnswerNG() {
        WebView web = AppHost.start().mWidgetWebView;
        // no Firebase app yet
        assertEquals("tok({'status':'status.NG'},'')", call(web, "getToken?callback=tok", "tok"));
        // missing options: no app is made, nothing is saved, the token fails
        assertEquals("init({'status':'status.NG'},'')",
                call(web, "initializeApp?projectid=p1&apikey=AIza-key&callback=init", "init"));
        // Only a project id is also refused.
        assertEquals("init2({'status':'status.NG'},'')", call(web, "initializeApp?projectid=p1&callback=init2", "init2"));
        // A valid app, so the refusals below come from the missing topic alone.
        call(web, INIT, "init");
        // A missing topic answers NG with an empty topic.
        assertEquals("sub({'status':'status.NG'},'')", call(web, "subscribeToTopic?callback=sub", "sub"));
        assertEquals("un({'status':'status.NG'},'')", call(web, "unsubscribeFromTopic?callback=un", "un"));
        // without a callback nothing is answered
        int before = AppHost.loaded(web).size();
        // With an empty callback name the lookup in call is meaningless; only the loaded list is
        // checked.
        call(web, "getToken", "");
        call(web, "getdevicetoken", "");
        call(web, "subscribeToTopic?topic=news", "");
        List<String> after = AppHost.loaded(web).subList(before, AppHost.loaded(web).size());
        // Anything loaded after before other than the javascript:sde.smt.local. scripts would be
        // an answer; the list itself is the failure message.
        assertFalse(after.toString(), after.stream().anyMatch(s -> !s.startsWith("javascript:sde.smt.local.")));
    }

    @Test
    public void otherMessagingServiceBroadcastsDoActionOnlyWithTitleBodyAndUrl() {
        // Robolectric builds and creates this service alone, without starting the app.
        SdeFirebaseMessagingService service = Robolectric.buildService(SdeFirebaseMessagingService.class).create().get();
        // Title and body without a URL: no broadcast.
        service.onMessageReceived(message("gcm.n.title", "T", "gcm.n.body", "B"));
        // The key here is uppercase URL, while the extra it yields is named url.
        service.onMessageReceived(message("gcm.n.title", "T", "gcm.n.body", "B", "URL", "https://example.com/a"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the second message was broadcast.
        assertEquals(1, sent.size());
        Intent intent = sent.get(0);
        assertEquals("DO_ACTION", intent.getAction());
        // The broadcast is limited to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), intent.getPackage());
        assertEquals("T", intent.getStringExtra("title"));
        assertEquals("B", intent.getStringExtra("body"));
        assertEquals("https://example.com/a", intent.getStringExtra("url"));
    }
}
