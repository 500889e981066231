// Stand-in for the app's own server (Global.SERVER), run on this machine by the tests and the start command.
package cobraserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static cobraserver.StandInServer.fail;
import static cobraserver.StandInServer.ok;

/**
 * The stand-in server's start and home-screen calls: start_app, the ad-block list, push tokens, the install
 * referrer, home URL, favorites, share-link clicks, id to member number, and the search keyword ranking and
 * auto-complete built from what the members type.
 */
public class BrowserCalls {
    /** Up to this long after joining, a member may still enter an invite code. */
    static final long REWARD_WINDOW_MS = 60 * 60 * 1000L;

    // 서버 설정
    public String browserTitle = "Cobra Browser";
    public String searchUrl = "";
    /** The newest app version; null when every version is current. */
    public String latestVersion;
    public final List<String> adPatterns = new CopyOnWriteArrayList<>(Arrays.asList(
            "doubleclick.net", "googlesyndication.com", "googleadservices.com", "adservice.google.com"));
    public final List<String> adReferHosts = new CopyOnWriteArrayList<>();

    // 기록
    public final Map<String, String> referrers = new LinkedHashMap<>();     // did -> install referrer
    public final Map<Integer, String> homeUrls = new HashMap<>();           // mins -> home URL
    public final Map<String, Set<Integer>> favorites = new LinkedHashMap<>(); // url -> members who saved it
    public final Map<String, Integer> shareClicks = new HashMap<>();        // share code -> clicks
    private final Map<Integer, List<String>> typed = new HashMap<>();       // mins -> keywords typed, newest last
    private final Map<String, Long> lastTyped = new HashMap<>();
    private long typedSeq;

    private final StandInServer server;

    BrowserCalls(StandInServer server) {
        this.server = server;
        server.on("/start_app/start_app.php", this::startApp);
        server.on("/start_app/get_app_ad_block_android.php", this::adBlock);
        server.on("/start_app/fcm_save_app.php", this::fcmSave);
        server.on("/install_app/install_app.php", this::installApp);
        server.on("/member/member_save_home_url_proc_app.php", this::saveHomeUrl);
        server.on("/member/member_save_favorites_url_proc_app.php", this::saveFavorite);
        server.on("/member/get_id_to_mins_app.php", this::idToMins);
        server.on("/browser/browser_url_share_save_proc_app.php", this::shareClick);
        server.on("/keyword/real_time_keyword_app.php", this::realTimeKeyword);
        server.on("/keyword/keyword_auto_complete_app.php", this::autoComplete);
    }

    private JSONObject startApp(Request r) throws Exception {
        Member m = r.member();
        if (m == null) {
            return fail("단말기 정보가 없습니다.");
        }
        String home;
        synchronized (this) {
            home = homeUrls.get(m.mins);
        }
        int rewardPossible = System.currentTimeMillis() - m.joined < REWARD_WINDOW_MS ? 1 : 0;
        JSONObject answer = ok()
                .put("android_update_check", isOlder(r.param("ver"), latestVersion) ? 1 : 0)
                .put("first_url", home == null ? "" : home)
                .put("rating", -1)
                .put("mins", String.valueOf(m.mins))
                .put("id", m.id)
                .put("is_pw", m.pw == null || m.pw.isEmpty() ? 0 : 1)
                .put("browser_title", browserTitle)
                .put("search_url", searchUrl)
                .put("reward_info", new JSONObject()
                        .put("reward_possible", rewardPossible)
                        .put("reward_popup", rewardPossible)
                        .put("reward_coin", 0))
                .put("app_host", server.url())
                .put("capture_upload_url", server.url() + "/capture_image_upload/capture_upload_proc_app.php")
                .put("profile_upload_url", server.url() + "/member/member_photo_upload_proc_app.php")
                .put("promotion_upload_url", server.url() + "/member/member_promotion_link_save_app.php")
                .put("ad_refer_host", new JSONArray(adReferHosts));
        for (StandInServer.StartInfo info : server.startInfos()) {
            info.startInfo(m, answer);
        }
        return answer;
    }

    private JSONObject adBlock(Request r) throws Exception {
        List<String> patterns = new ArrayList<>(adPatterns);
        return ok().put("ver", Integer.toHexString(patterns.hashCode())).put("block_pattern", new JSONArray(patterns));
    }

    private JSONObject fcmSave(Request r) throws Exception {
        Member m = r.member();
        String fcm = r.param("fcm");
        if (m == null || fcm == null || fcm.isEmpty()) {
            return fail("토큰이 없습니다.");
        }
        m.fcm = fcm;
        return ok();
    }

    private JSONObject installApp(Request r) throws Exception {
        String did = r.param("did");
        if (did == null) {
            return fail("단말기 정보가 없습니다.");
        }
        String referrer = r.param("referrer");
        synchronized (this) {
            referrers.put(did, referrer == null ? "" : referrer);
        }
        server.log.add("install_app did=" + did + " referrer=" + referrer);
        return ok();
    }

    private JSONObject saveHomeUrl(Request r) throws Exception {
        Member m = r.member();
        String url = r.param("home_url");
        if (m == null || url == null || url.isEmpty()) {
            return fail("주소를 입력해주세요.");
        }
        synchronized (this) {
            homeUrls.put(m.mins, url);
        }
        return ok();
    }

    private JSONObject saveFavorite(Request r) throws Exception {
        Member m = r.member();
        String url = r.param("favorites_url");
        if (m == null || url == null || url.isEmpty()) {
            return fail("주소가 없습니다.");
        }
        synchronized (this) {
            favorites.computeIfAbsent(url, k -> new LinkedHashSet<>()).add(m.mins);
        }
        return ok();
    }

    private JSONObject idToMins(Request r) throws Exception {
        Member m = server.members.byId(r.param("id"));
        if (m == null) {
            return fail("없는 아이디입니다.");
        }
        return ok().put("mins", String.valueOf(m.mins));
    }

    private JSONObject shareClick(Request r) throws Exception {
        String sc = r.param("sc");
        if (sc == null || sc.isEmpty()) {
            return fail("공유 코드가 없습니다.");
        }
        synchronized (this) {
            shareClicks.merge(sc, 1, Integer::sum);
        }
        return ok();
    }

    // 실시간 검색어: 회원들이 입력한 검색어, 입력한 회원 수 순
    private JSONObject realTimeKeyword(Request r) throws Exception {
        JSONArray list = new JSONArray();
        for (String k : ranking()) {
            list.put(new JSONObject().put("keyword", k).put("keyword_txt", k)
                    .put("url", "https://www.google.com/search?q=" + URLEncoder.encode(k, StandardCharsets.UTF_8)));
        }
        return ok().put("real_time_keyword", list);
    }

    // 자동완성: 저장된 즐겨찾기 사이트, 입력한 말로 시작하는 검색어, 그 말을 품은 검색어
    private JSONObject autoComplete(Request r) throws Exception {
        String text = r.param("keyword");
        Member m = r.member();
        if (text == null || text.isEmpty() || m == null) {
            return fail("검색어를 입력해주세요.");
        }
        addTyped(m, text);
        String low = text.toLowerCase(Locale.ROOT);

        JSONArray sites = new JSONArray();
        synchronized (this) {
            List<Map.Entry<String, Set<Integer>>> all = new ArrayList<>(favorites.entrySet());
            all.sort((a, b) -> b.getValue().size() - a.getValue().size());
            for (Map.Entry<String, Set<Integer>> e : all) {
                if (sites.length() < 2 && e.getKey().toLowerCase(Locale.ROOT).contains(low)) {
                    sites.put(e.getKey());
                }
            }
        }
        JSONArray starts = new JSONArray();
        JSONArray contains = new JSONArray();
        for (String k : ranking()) {
            String kl = k.toLowerCase(Locale.ROOT);
            if (kl.equals(low)) {
                continue;
            }
            if (kl.startsWith(low) && starts.length() < 4) {
                starts.put(k);
            } else if (kl.contains(low) && !kl.startsWith(low) && contains.length() < 4) {
                contains.put(k);
            }
        }
        return ok().put("top_site", sites).put("keyword", starts).put("search_keyword", contains);
    }

    /** Keeps what the member typed: a text that extends or shortens the member's last one replaces it. */
    private synchronized void addTyped(Member m, String text) {
        List<String> list = typed.computeIfAbsent(m.mins, k -> new ArrayList<>());
        int last = list.size() - 1;
        if (last >= 0 && (text.startsWith(list.get(last)) || list.get(last).startsWith(text))) {
            list.set(last, text);
        } else {
            list.add(text);
        }
        lastTyped.put(text.toLowerCase(Locale.ROOT), ++typedSeq);
    }

    /** Keywords by the number of members who typed them, then the most recent first. */
    synchronized List<String> ranking() {
        Map<String, Integer> count = new HashMap<>();
        Map<String, String> shown = new HashMap<>();
        for (List<String> list : typed.values()) {
            Set<String> seen = new LinkedHashSet<>();
            for (String k : list) {
                String key = k.toLowerCase(Locale.ROOT);
                if (seen.add(key)) {
                    count.merge(key, 1, Integer::sum);
                    shown.putIfAbsent(key, k);
                }
            }
        }
        List<String> keys = new ArrayList<>(count.keySet());
        keys.sort((a, b) -> count.get(a).equals(count.get(b))
                ? Long.compare(lastTyped.getOrDefault(b, 0L), lastTyped.getOrDefault(a, 0L))
                : count.get(b) - count.get(a));
        List<String> result = new ArrayList<>();
        for (int i = 0; i < keys.size() && i < 30; i++) {
            result.add(shown.get(keys.get(i)));
        }
        return result;
    }

    /** True when version a is older than b (dotted numbers); false when either is unknown. */
    static boolean isOlder(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q;
            }
        }
        return false;
    }
}
