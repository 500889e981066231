package cobraserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static cobraserver.StandInServer.fail;
import static cobraserver.StandInServer.ok;

/**
 * Stand-in for the app server's capture calls: the capture feed and its search, a member's captures and
 * timeline, capture details and the members who captured the same page, visits, shares, the share rules,
 * deletes, reports, votes on hot pages, yesterday's best managers, and the capture upload.
 * Captures, pages, shares, visits, votes and reports are kept in memory; "me" is the member of the calling
 * device. Capture images are served under /capture_image/.
 *
 * The upload (/capture_image_upload/capture_upload_proc_app.php, multipart) takes the fields
 * did, url, title, memo (its #words become the hash tags), attr ("a" = adult) and the image file part
 * "capture_file"; it answers proc, cin, img, img_org, share_url, capture_image_path, rule_title, rule, rule_table.
 */
public class SnsCalls {

    /** Captures per page (the grid shows a "more" cell after every nine). */
    static final int PAGE = 9;
    /** Members per page of the member lists. */
    static final int MEMBER_PAGE = 10;
    /** Hot pages shown above the first page of the feed. */
    static final int HOT = 3;
    /** Reports on a member's captures after which the member may not share. */
    static final int REPORT_LIMIT = 3;
    /** Coins (won) a shared capture link earns its sharer per counted visit: 1,000 won per 1,000 visits. */
    public static final int VISIT_COINS = 1;

    /** A 1x1 PNG, the image of captures made without a file. */
    private static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private final StandInServer server;
    private final List<Capture> captures = new ArrayList<>();
    /** Captured pages by url. */
    private final Map<String, Page> pages = new LinkedHashMap<>();
    public final List<String[]> shares = new ArrayList<>();      // {mins, cin, target}
    public final List<String[]> reports = new ArrayList<>();     // {mins, cin, why}
    /** Hosts whose captures may not be shared. */
    public final Set<String> denyHosts = new LinkedHashSet<>();
    /** Words that keep a capture's title or memo from being shared. */
    public final Set<String> denyWords = new LinkedHashSet<>();
    private int nextCin = 1;

    public static class Capture {
        public final int cin;
        public final Member owner;
        public final Page page;
        public String memo, hashTag, attr;
        public byte[] image;
        public int views, visits;
        public boolean deleted;
        final long time = System.nanoTime();
        final long made = System.currentTimeMillis();

        Capture(int cin, Member owner, Page page) {
            this.cin = cin;
            this.owner = owner;
            this.page = page;
        }
    }

    public static class Page {
        public final int no;
        public final String url, title;
        /** Member -> last vote (1 yes, -1 no, or the score the browser gave). */
        public final Map<Integer, Integer> votes = new LinkedHashMap<>();

        Page(int no, String url, String title) {
            this.no = no;
            this.url = url;
            this.title = title;
        }

        String host() {
            try {
                return URI.create(url).getHost();
            } catch (Exception e) {
                return "";
            }
        }

        String scheme() {
            int i = url.indexOf(':');
            return i < 0 ? "" : url.substring(0, i).toLowerCase(Locale.ROOT);
        }

        String shortCode() {
            return "u" + no;
        }

        /** Share of the yes side in percent; 50 before any vote. */
        int bar() {
            int good = 0, bad = 0;
            for (int v : votes.values()) {
                if (v > 0) good += v; else bad -= v;
            }
            return good + bad == 0 ? 50 : good * 100 / (good + bad);
        }
    }

    SnsCalls(StandInServer server) {
        this.server = server;
        on("/capture/capture_list_view_app.php", this::listView);
        on("/capture/capture_url_short_list_app.php", this::urlShortList);
        on("/capture/capture_detail_app.php", this::detail);
        on("/capture/capture_same_member_more_app.php", this::sameMemberMore);
        on("/capture/capture_visit_save_app.php", this::visit);
        on("/capture/capture_share_save_app.php", this::share);
        on("/capture/get_capture_share_rule_app.php", this::shareRule);
        on("/capture/capture_delete_app.php", this::delete);
        on("/abuse/abuse_capture_save_proc_app.php", this::abuse);
        on("/browser/browser_url_hot_score_save_app.php", this::hotScore);
        on("/capture/get_yesterday_best_manage_info_app.php", this::yesterdayBest);
        on("/capture_image_upload/capture_upload_proc_app.php", this::upload);
        serveFiles();
    }

    /** Every call here acts for the member of the calling device. */
    private void on(String path, StandInServer.Handler h) {
        server.on(path, r -> {
            if (r.member() == null) return fail("단말기 정보가 없습니다.");
            synchronized (this) {
                return h.handle(r);
            }
        });
    }

    /** Adds a capture of a page by a member (what the upload does), newest first in the lists. */
    public synchronized Capture capture(Member owner, String url, String title, String memo, byte[] image) {
        Page page = pages.get(url);
        if (page == null) {
            page = new Page(pages.size() + 1, url, title == null ? "" : title);
            pages.put(url, page);
        }
        Capture c = new Capture(nextCin++, owner, page);
        c.memo = memo == null ? "" : memo;
        StringBuilder tags = new StringBuilder();
        for (String w : c.memo.split("\\s+")) {
            if (w.startsWith("#") && w.length() > 1) tags.append(tags.length() == 0 ? "" : ",").append(w.substring(1));
        }
        c.hashTag = tags.toString();
        c.attr = "";
        c.image = image == null ? BLANK_PNG : image;
        captures.add(0, c);
        return c;
    }

    public synchronized Capture byCin(String cin) {
        for (Capture c : captures) {
            if (!c.deleted && String.valueOf(c.cin).equals(cin)) return c;
        }
        return null;
    }

    private String imageUrl(Capture c, String suffix) {
        return server.url() + "/capture_image/" + c.cin + suffix + ".png";
    }

    private String shareUrl(Capture c) {
        return server.url() + "/s/c" + c.cin;
    }

    /** Live captures of the page, oldest first. */
    private List<Capture> ofPage(Page p) {
        List<Capture> list = new ArrayList<>();
        for (Capture c : captures) {
            if (!c.deleted && c.page == p) list.add(0, c);
        }
        return list;
    }

    private boolean follows(Member from, Member to) {
        return server.area(SocialCalls.class).follows(from.mins, to.mins);
    }

    private static String leftTime(long made) {
        long min = (System.currentTimeMillis() - made) / 60000;
        if (min < 1) return "방금 전";
        if (min < 60) return min + "분 전";
        if (min < 60 * 24) return (min / 60) + "시간 전";
        return (min / 60 / 24) + "일 전";
    }

    /** A capture row as the lists read it. */
    private JSONObject row(Capture c, Member viewer) throws Exception {
        Capture first = ofPage(c.page).get(0);
        return new JSONObject()
                .put("cin", String.valueOf(c.cin))
                .put("property", "capture")
                .put("img", imageUrl(c, ""))
                .put("img_org", imageUrl(c, "_org"))
                .put("url", c.page.url)
                .put("url_host", c.page.host())
                .put("url_short", c.page.shortCode())
                .put("no", String.valueOf(c.page.no))
                .put("title", c.page.title)
                .put("meta_title", c.page.title)
                .put("memo", c.memo)
                .put("hash_tag", c.hashTag)
                .put("attr", c.attr)
                .put("share_url", shareUrl(c))
                .put("id", c.owner.id)
                .put("mins", String.valueOf(c.owner.mins))
                .put("profile_img", c.owner.toJson().getString("profile_img"))
                .put("first_id", first.owner.id)
                .put("first_mins", String.valueOf(first.owner.mins))
                .put("follow_button", follows(viewer, c.owner) ? "Following" : "Follow");
    }

    /** A hot page row: several members captured it; taps lead to those members or to a vote. */
    private JSONObject hotRow(Page p) throws Exception {
        List<Capture> of = ofPage(p);
        Capture first = of.get(0);
        return new JSONObject()
                .put("cin", "")
                .put("property", "url")
                .put("no", String.valueOf(p.no))
                .put("bar", p.bar())
                .put("url", p.url)
                .put("url_host", p.host())
                .put("url_short", p.shortCode())
                .put("attr", "capture")
                .put("profile_img", imageUrl(of.get(of.size() - 1), ""))
                .put("title", p.title)
                .put("memo", "")
                .put("id", first.owner.id)
                .put("mins", String.valueOf(first.owner.mins))
                .put("first_id", first.owner.id)
                .put("first_mins", String.valueOf(first.owner.mins));
    }

    /** A member row of a page's capturers, with the memo and time of that member's capture. */
    private JSONObject memberRow(Capture c, Member viewer) throws Exception {
        boolean followed = follows(viewer, c.owner);
        return c.owner.toJson()
                .put("memo", c.memo)
                .put("hash_tag", c.hashTag)
                .put("left_time", leftTime(c.made))
                .put("title", c.page.title)
                .put("follow_stat", followed ? 1 : 0)
                .put("follow_stat_button_txt", followed ? "Following" : "Follow");
    }

    /** Page 1 without a cursor, nothing for a cursor of 0 or less; puts the rows and the next page under the keys. */
    private static void page(int pg, JSONObject reply, String listKey, String nextKey, List<JSONObject> rows, int size)
            throws Exception {
        JSONArray out = new JSONArray();
        int from = Math.max(pg - 1, 0) * size;
        for (int i = from; pg > 0 && i < rows.size() && i < from + size; i++) {
            out.put(rows.get(i));
        }
        reply.put(nextKey, pg > 0 && from + size < rows.size() ? pg + 1 : 0);
        reply.put(listKey, out);
    }

    private static int pageOf(Request r, String key) {
        return r.param(key) == null ? 1 : r.intParam(key, 0);
    }

    private static boolean matches(Capture c, String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        if (k.startsWith("#")) k = k.substring(1);
        if (k.isEmpty()) return true;
        for (String s : new String[]{c.memo, c.hashTag, c.page.title, c.page.host(), c.page.url}) {
            if (s != null && s.toLowerCase(Locale.ROOT).contains(k)) return true;
        }
        return false;
    }

    JSONObject listView(Request r) throws Exception {
        Member me = r.member();
        Member owner = me;
        if (r.param("mins") != null && !r.param("mins").isEmpty()) {
            owner = server.members.byMins(r.intParam("mins", -1));
            if (owner == null) return fail("없는 회원입니다.");
        }
        String pos = r.param("pos");
        String keyword = r.param("keyword");
        List<JSONObject> rows = new ArrayList<>();
        Capture latest = null;
        for (Capture c : captures) {
            if (c.deleted) continue;
            if (c.owner == owner && latest == null) latest = c;
            boolean in;
            if ("capture".equals(pos)) {
                in = c.owner == owner;
            } else if ("timeline".equals(pos) || "1".equals(r.param("timeline"))) {
                in = c.owner == owner || follows(owner, c.owner);
            } else {
                in = keyword == null || matches(c, keyword);
            }
            if (in) rows.add(row(c, me));
        }
        int pg = pageOf(r, "next_pg");
        JSONObject reply = ok()
                .put("total_capture_count", rows.size())
                .put("profile_id", owner.id)
                .put("profile_profile", owner.profile == null ? "" : owner.profile)
                .put("profile_img", owner.profileImg == null ? "" : owner.profileImg)
                .put("profile_latest_capture_memo", latest == null ? "" : latest.memo)
                .put("follow_button_view", 1)
                .put("promotion_list", new JSONArray(owner.links));
        page(pg, reply, "capture_list", "next_pg", rows, PAGE);
        if ("list".equals(pos) && keyword == null && pg == 1) {
            // 여러 회원이 캡처한 페이지를 표가 많은 순으로 맨 위에
            List<Page> hot = new ArrayList<>();
            for (Page p : pages.values()) {
                if (ofPage(p).size() > 1) hot.add(p);
            }
            hot.sort((a, b) -> b.votes.size() - a.votes.size());
            JSONArray list = new JSONArray();
            for (int i = 0; i < hot.size() && i < HOT; i++) list.put(hotRow(hot.get(i)));
            JSONArray caps = reply.getJSONArray("capture_list");
            for (int i = 0; i < caps.length(); i++) list.put(caps.get(i));
            reply.put("capture_list", list);
        }
        return reply;
    }

    JSONObject urlShortList(Request r) throws Exception {
        Page page = null;
        for (Page p : pages.values()) {
            if (p.shortCode().equals(r.param("url_short"))) page = p;
        }
        if (page == null) return fail("없는 페이지입니다.");
        List<JSONObject> rows = new ArrayList<>();
        for (Capture c : ofPage(page)) rows.add(memberRow(c, r.member()));
        JSONObject reply = ok().put("capture_member_count", rows.size());
        page(pageOf(r, "next_pg"), reply, "capture_member_list", "next_pg", rows, MEMBER_PAGE);
        return reply;
    }

    /** The other members who captured the capture's page, newest first. */
    private List<JSONObject> sameMembers(Capture c, Member viewer) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (Capture o : ofPage(c.page)) {
            if (o.owner != c.owner) rows.add(0, memberRow(o, viewer));
        }
        return rows;
    }

    JSONObject detail(Request r) throws Exception {
        Capture c = byCin(r.param("cin"));
        if (c == null) return fail("삭제된 캡처입니다.");
        Member me = r.member();
        c.views++;
        int good = 0, bad = 0;
        for (int v : c.page.votes.values()) {
            if (v > 0) good++; else bad++;
        }
        JSONObject info = new JSONObject()
                .put("img", imageUrl(c, ""))
                .put("img_org", imageUrl(c, "_org"))
                .put("left_time", leftTime(c.made))
                .put("view_count", c.views)
                .put("visit_count", c.visits)
                .put("good_count", good)
                .put("bad_count", bad)
                .put("delete_possible", c.owner == me ? 1 : 0)
                .put("meta_title", c.page.title)
                .put("hash_tag", c.hashTag)
                .put("url", c.page.url)
                .put("host", c.page.host())
                .put("scheme", c.page.scheme())
                .put("share_url", shareUrl(c))
                .put("memo", c.memo)
                .put("attr", c.attr);
        List<JSONObject> same = sameMembers(c, me);
        JSONObject reply = ok()
                .put("capture_info", info)
                .put("member_info", c.owner.toJson());
        page(1, reply, "same_member", "same_member_next_pg", same, MEMBER_PAGE);
        if (same.isEmpty()) {
            reply.put("same_member", "null").put("same_member_count_view", "[null]");
        } else {
            JSONObject view = new JSONObject()
                    .put("first_id", same.get(0).getString("id"))
                    .put("first_mins", same.get(0).getString("mins"))
                    .put("first_profile_img", same.get(0).getString("profile_img"))
                    .put("other_count", Math.max(same.size() - 2, 0));
            if (same.size() > 1) {
                view.put("second_id", same.get(1).getString("id"))
                        .put("second_mins", same.get(1).getString("mins"))
                        .put("second_profile_img", same.get(1).getString("profile_img"));
            }
            reply.put("same_member_count_view", new JSONArray().put(view));
        }
        return reply;
    }

    JSONObject sameMemberMore(Request r) throws Exception {
        Capture c = byCin(r.param("cin"));
        if (c == null) return fail("삭제된 캡처입니다.");
        JSONObject reply = ok();
        page(r.intParam("same_member_next_pg", 0), reply, "same_member", "same_member_same_member_next_pg",
                sameMembers(c, r.member()), MEMBER_PAGE);
        return reply;
    }

    JSONObject visit(Request r) throws Exception {
        Capture c = byCin(r.param("cin"));
        if (c == null) return fail("삭제된 캡처입니다.");
        c.visits++;
        return ok();
    }

    JSONObject share(Request r) throws Exception {
        String cin = r.param("cin") == null ? "" : r.param("cin");
        if (!cin.isEmpty() && byCin(cin) == null) return fail("삭제된 캡처입니다.");
        shares.add(new String[]{String.valueOf(r.member().mins), cin, r.param("share")});
        if (!cin.isEmpty()) server.area(CoinCalls.class).credit(r.member().mins, 0, "share", "c" + cin);
        return ok();
    }

    /**
     * The member who first shared the capture of this share code ("c" + cin), else the capture's maker (the
     * link the upload hands the browser's share screen), or null.
     */
    public synchronized Member sharer(String sc) {
        for (String[] s : shares) {
            if (("c" + s[1]).equals(sc)) return server.members.byMins(Integer.parseInt(s[0]));
        }
        Capture made = sc.startsWith("c") ? byCin(sc.substring(1)) : null;
        return made == null ? null : made.owner;
    }

    private static JSONObject deny(String key, int value, String notice) throws Exception {
        return new JSONObject().put(key, value).put(key + "_notice", notice == null ? JSONObject.NULL : notice);
    }

    JSONObject shareRule(Request r) throws Exception {
        String sc = r.param("sc");
        Capture c = null;
        for (Capture o : captures) {
            if (!o.deleted && (shareUrl(o).equals(sc) || ("c" + o.cin).equals(sc))) c = o;
        }
        int host = -1, member = -1, title = -1, scheme = -1;
        if (c != null) {
            host = denyHosts.contains(c.page.host()) || "a".equals(c.attr) ? 1 : 0;
            int reported = 0;
            for (String[] rep : reports) {
                Capture o = byCinAll(rep[1]);
                if (o != null && o.owner == c.owner) reported++;
            }
            member = reported >= REPORT_LIMIT ? 1 : 0;
            title = 0;
            for (String w : denyWords) {
                if (c.page.title.contains(w) || c.memo.contains(w)) title = 1;
            }
            String s = c.page.scheme();
            scheme = s.equals("http") || s.equals("https") ? 0 : 1;
        }
        JSONObject reply = ok()
                .put("share_deny_member", deny("share_deny_member", member, null).toString())
                .put("share_deny_host", deny("share_deny_host", host, host == 1 && c != null ? c.page.host() + " 페이지는 공유할 수 없습니다." : null).toString())
                .put("share_deny_title", deny("share_deny_title", title, null).toString())
                .put("share_deny_scheme", deny("share_deny_scheme", scheme, null).toString());
        putRule(reply);
        if (c != null) {
            reply.put("share_url", shareUrl(c)).put("capture_image_path", imageUrl(c, ""));
        }
        return reply;
    }

    private synchronized Capture byCinAll(String cin) {
        for (Capture c : captures) {
            if (String.valueOf(c.cin).equals(cin)) return c;
        }
        return null;
    }

    private static void putRule(JSONObject reply) throws Exception {
        reply.put("rule_title", "CPM 공유 규칙")
                .put("rule", String.format(Locale.ROOT, "<p>공유한 캡처 링크가 1,000회 방문되면 %,d원이 적립됩니다(방문 1회에 %d원).</p>", 1000 * VISIT_COINS, VISIT_COINS)
                        + "<p>같은 기기의 반복 방문과 본인의 방문은 세지 않습니다.</p>")
                .put("rule_table", "<table><tr><th>방문 수</th><th>적립금</th></tr>"
                        + String.format(Locale.ROOT, "<tr><td>1,000회</td><td>%,d원</td></tr><tr><td>10,000회</td><td>%,d원</td></tr></table>",
                        1000 * VISIT_COINS, 10000 * VISIT_COINS));
    }

    JSONObject delete(Request r) throws Exception {
        Capture c = byCin(r.param("cin"));
        if (c == null) return fail("삭제된 캡처입니다.");
        if (c.owner != r.member()) return fail("본인의 캡처만 삭제할 수 있습니다.");
        c.deleted = true;
        return ok();
    }

    JSONObject abuse(Request r) throws Exception {
        Capture c = byCin(r.param("cin"));
        if (c == null) return fail("삭제된 캡처입니다.");
        if (c.owner == r.member()) return fail("본인의 캡처는 신고할 수 없습니다.");
        reports.add(new String[]{String.valueOf(r.member().mins), r.param("cin"), r.param("why")});
        return ok();
    }

    JSONObject hotScore(Request r) throws Exception {
        Page page = null;
        for (Page p : pages.values()) {
            if (String.valueOf(p.no).equals(r.param("no"))) page = p;
        }
        if (page == null) return fail("없는 페이지입니다.");
        int sc = r.intParam("sc", 0);
        if (sc == 0) return fail("평가 값이 없습니다.");
        if ((sc == 1 || sc == -1) && page.votes.containsKey(r.member().mins)) return fail("이미 평가한 페이지입니다.");
        page.votes.put(r.member().mins, sc);
        return ok().put("bar", page.bar());
    }

    JSONObject yesterdayBest(Request r) throws Exception {
        return ok().put("title", "어제의 베스트 매니저").put("url", server.url() + "/capture/yesterday_best_manage.html");
    }

    /** Members by how many visits their captures of yesterday brought, as a small page. */
    private synchronized String yesterdayBestPage() {
        long day = 24L * 60 * 60 * 1000, today = System.currentTimeMillis() / day * day;
        Map<String, Integer> best = new LinkedHashMap<>();
        for (Capture c : captures) {
            if (c.made >= today - day && c.made < today) best.merge(c.owner.id, c.visits + 1, Integer::sum);
        }
        StringBuilder html = new StringBuilder("<html><body><ol>");
        best.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
                .forEach(e -> html.append("<li>").append(e.getKey()).append("</li>"));
        return html.append("</ol></body></html>").toString();
    }

    JSONObject upload(Request r) throws Exception {
        String url = r.param("url");
        byte[] file = r.file("capture_file");
        if (url == null || url.isEmpty() || file == null) return fail("캡처 정보가 없습니다.");
        Capture c = capture(r.member(), url, r.param("title"), r.param("memo"), file);
        if (r.param("attr") != null) c.attr = r.param("attr");
        JSONObject reply = ok()
                .put("cin", String.valueOf(c.cin))
                .put("img", imageUrl(c, ""))
                .put("img_org", imageUrl(c, "_org"))
                .put("share_url", shareUrl(c))
                .put("capture_image_path", imageUrl(c, ""));
        putRule(reply);
        return reply;
    }

    /** Capture images and the best-manager page, beside the JSON calls of the same server. */
    private void serveFiles() {
        server.files("/capture_image/", "image/png", name -> {
            Capture c = byCinAll(name.replace("_org", "").replace(".png", ""));
            return c == null ? null : c.image;
        });
        server.files("/capture/yesterday_best_manage.html", "text/html; charset=utf-8",
                name -> yesterdayBestPage().getBytes(StandardCharsets.UTF_8));
    }
}
