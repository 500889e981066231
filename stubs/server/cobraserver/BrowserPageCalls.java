package cobraserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static cobraserver.StandInServer.fail;
import static cobraserver.StandInServer.ok;

/**
 * The stand-in server's calls from the browser screen: a visit to a page opened from a shared link,
 * which earns the member who shared it coins under the CPM share rule.
 */
public class BrowserPageCalls {

    public final Map<String, Integer> selfVisits = new HashMap<>();   // share code -> pages visited
    private final Set<String> visitors = new HashSet<>();              // share code + did, counted once
    private final StandInServer server;

    BrowserPageCalls(StandInServer server) {
        this.server = server;
        server.on("/ad/save_ad_self_visit_proc_app.php", this::selfVisit);
    }

    private JSONObject selfVisit(Request r) throws Exception {
        String sc = r.param("sc");
        if (sc == null || sc.isEmpty()) {
            return fail("공유 코드가 없습니다.");
        }
        Member sharer = server.area(SnsCalls.class).sharer(sc);
        synchronized (this) {
            // 같은 기기의 반복 방문과 공유한 회원 본인의 방문은 세지 않는다
            if (!visitors.add(sc + " " + r.param("did")) || sharer != null && sharer == r.member()) {
                return ok();
            }
            selfVisits.merge(sc, 1, Integer::sum);
        }
        if (sharer != null) {
            server.area(CoinCalls.class).credit(sharer.mins, SnsCalls.VISIT_COINS, "share", sc);
        }
        return ok();
    }
}
