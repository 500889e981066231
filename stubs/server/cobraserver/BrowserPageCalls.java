package cobraserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static cobraserver.StandInServer.fail;
import static cobraserver.StandInServer.ok;

/**
 * The stand-in server's calls from the browser screen: a visit to a page opened from a shared link.
 */
public class BrowserPageCalls {

    public final Map<String, Integer> selfVisits = new HashMap<>();   // share code -> pages visited

    BrowserPageCalls(StandInServer server) {
        server.on("/ad/save_ad_self_visit_proc_app.php", this::selfVisit);
    }

    private JSONObject selfVisit(Request r) throws Exception {
        String sc = r.param("sc");
        if (sc == null || sc.isEmpty()) {
            return fail("공유 코드가 없습니다.");
        }
        synchronized (this) {
            selfVisits.merge(sc, 1, Integer::sum);
        }
        return ok();
    }
}
