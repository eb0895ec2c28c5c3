/*
 * Robolectric tests of the operation and native logs. They cover what the app writes for start,
 * navigation and toolbar taps, the line format a page can ask for with a logoperation message,
 * error-level filtering of the native log, and the renumber and delete rules of SdeCmnLogRotate.
 * The log tests read the real day file under the app's external Documents/SBrowser folder through
 * logLines, which polls until the expected last line turns up. Rotation is tested in its own
 * temporary folder with chosen sizes and modification times.
 */
package com.zenlabex.jp.sbrowser4android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;

import com.zenlabex.jp.sbrowser4android.AppHost;
import com.zenlabex.jp.sbrowser4android.R;
import com.zenlabex.jp.sbrowser4android.pub.control.SdeCntlTopActivityPub;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The operation log, its page message and the native log; the format tokens and the rotation rules. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    @Test
    public void operationLogRecordsStartNavigationAndToolbarTaps() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        AppHost.navigate(activity.mWidgetWebView, "sde-smt-fw://data.hashtable/set?name=a&value=b");
        activity.findViewById(R.id.btn_reload).performClick();
        // With its timestamp removed, each line is a kind, a user field and the content; the
        // reload tap is logged by button name after the two navigations.
        assertEquals(Arrays.asList("CO user Application Start", "SB user file:///android_asset/index.html",
                "SB user sde-smt-fw://data.hashtable/set?name=a&value=b", "SB user ReloadBtn"),
                logLines(activity, "OperationTran/operation", "ReloadBtn"));
    }

    @Test
    public void pageWritesAnOperationLineInEachFormatToken() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        SdeLogInfo info = SdeCmnLogParser.getOperationLogInfo();
        // Changing format and ver on the shared info object changes how the next operation line is
        // written; fields without a value come out as dashes.
        info.format = "DATE KIND PROCESS_ID CONTENTS_ID VERSION DEVICE_ID LOCATION USER MACHINE_NAME DATA";
        info.ver = "7";
        AppHost.navigate(activity.mWidgetWebView,
                "sde-smt-fw://sdelogoperation/logoperation?logdetail=&userid=u1&contentsid=c1");
        // The wait ends on the user id followed by dashes, which only the format set here
        // produces.
        List<String> lines = logLines(activity, "OperationTran/operation", "u1 - -");
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("CO " + Process.myPid() + " c1 7 " + deviceId + " - - u1 - -", lines.get(lines.size() - 1));
    }

    @Test
    public void nativeLogKeepsErrorsAtTheConfiguredLevel() throws Exception {
        SdeCntlTopActivityPub activity = AppHost.start();
        // A link for the outside browser with a broken escape: the client logs the error
        AppHost.navigate(activity.mWidgetWebView, "ex-browser://%zz");
        List<String> lines = logLines(activity, "NativeTran/native", "\"zz\"");
        String error = lines.get(lines.size() - 1);
        assertTrue(error, error.matches("ERROR \\w+ -E:URLDecoder: Illegal hex characters in escape .* in: \"zz\""));
        // Every line kept is ERROR or FATAL, so lower levels are not written at the configured
        // level.
        for (String line : lines) {
            assertTrue(line, line.startsWith("ERROR ") || line.startsWith("FATAL "));
        }
    }

    @Test
    public void rotationRenumbersBySizeDeletesByAgeThenOldestOverMaxSize() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        // This file's span is older, and its modification time is set ten days back, past the
        // 7-day save period.
        File old = log(dir, "a_2026010100-2026010123_1.log", 600);
        old.setLastModified(System.currentTimeMillis() - 10L * 24 * 60 * 60 * 1000);
        File current = log(dir, "a_2026121200-2026121223_1.log", 700);
        log(dir, "a_2026121200-2026121223_2.log", 500);
        // Over size: the span's files move up one number; save_period 7: the 10-day-old file goes
        SdeCmnLogRotate.rotate(current.getPath(), 2, 7, true);
        assertEquals(Set.of("a_2026121200-2026121223_2.log", "a_2026121200-2026121223_3.log"), Set.of(dir.list()));
        // All files over max_size 1 KB: the highest number of the oldest span is deleted first
        SdeCmnLogRotate.rotate(current.getPath(), 1, 0, false);
        assertEquals(Set.of("a_2026121200-2026121223_2.log"), Set.of(dir.list()));
    }

    private static File log(File dir, String name, int size) throws Exception {
        // Writes size zero bytes, so only the file length matters to rotation.
        return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
    }

    /**
     * The lines of the day's log <extFiles>/Documents/SBrowser/<base>_<day>00-<day>23_1.log once its last line ends
     * with last, each checked for its date and given without it.
     */
    private static List<String> logLines(Context context, String base, String last) throws Exception {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SBrowser");
        // The backreference makes the start and end of the span the same eight-digit day.
        String name = new File(base).getName() + "_(\\d{8})00-\\1" + "23_1\\.log";
        List<String> lines = new ArrayList<>();
        // Polls every 20 ms for up to 15 seconds; on timeout it goes on with the lines last read,
        // so the later asserts fail on content rather than here.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            File[] files = new File(dir, new File(base).getParent()).listFiles();
            // Exactly one file is expected in the folder; until then the loop keeps waiting.
            if (files != null && files.length == 1) {
                assertTrue(files[0].getName(), files[0].getName().matches(name));
                lines = Files.readAllLines(files[0].toPath());
                if (!lines.isEmpty() && lines.get(lines.size() - 1).endsWith(last)) {
                    break;
                }
            }
        }
        List<String> undated = new ArrayList<>();
        for (String line : lines) {
            assertTrue(line, line.matches("\\[\\d{4}/\\d\\d/\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.\\d{3}] .*"));
            // The bracketed timestamp and the space after it are 26 characters.
            undated.add(line.substring(26));
        }
        return undated;
    }
}
