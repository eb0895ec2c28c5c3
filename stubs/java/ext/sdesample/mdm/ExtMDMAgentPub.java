/*
 * Stand-in for the MDM agent (ext.sdesample.mdm.ExtMDMAgentPub, named by
 * SdeCmnSettingManagerPub.getMdmInfo): another program on the device, driven by an MDM server, that
 * is not rebuilt here. It answers fixed sample auth values and one pending update entry; an update
 * request downloads nothing and tells the pages at once that the files are ready.
 */
package ext.sdesample.mdm;

import com.zenlabex.jp.sbrowser4android.common.SdeCmnLogTrace;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMAgent;
import com.zenlabex.jp.sbrowser4android.mdm.SdeMDMFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtMDMAgentPub implements SdeMDMAgent {
    private static final String TAG = "ExtMDMAgentPub";

    /** auth, name, info */
    private final String[] auth = {"sample-auth", "sample-user", "sample-info"};
    private final List<HashMap<String, String>> updates = List.of(new HashMap<>(Map.of("file", "index.html")));

    @Override
    public void updateNotify() {
        SdeMDMFile.getInstance().fileUpdateNotify();
    }

    @Override
    public String[] getAuth() {
        return auth;
    }

    @Override
    public boolean checkUpdate() {
        return !updates.isEmpty();
    }

    @Override
    public List<HashMap<String, String>> getUpdateInfo() {
        return updates;
    }

    @Override
    public int requestUpdate(List<HashMap<String, String>> MDMFileUpdateInfo) {
        updateNotify();
        return 0;
    }

    @Override
    public void writeLog(String log, int logLevel) {
        SdeCmnLogTrace.i(TAG, log);
    }

    @Override
    public void sendLog(int attempts) {
        // No MDM server here: nothing is sent.
    }
}
