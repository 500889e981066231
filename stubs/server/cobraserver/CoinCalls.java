// Stand-in server: the coin calls (ledger, invite rewards, SMS codes, withdrawals and their cancel), in memory.
package cobraserver;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app server's coin calls: each member's coin ledger (invite rewards, share
 * earnings, withdrawals), the one pending withdrawal a member may cancel, the SMS codes of the
 * reward and payment flows (written to the server log instead of being texted) and the invite
 * codes, which are member ids. Other calls credit coins through {@link #credit}.
 */
public class CoinCalls implements StandInServer.StartInfo {

    /** Coins credited to both the new member and the inviter for one invite code. */
    public static final int INVITE_COINS = 5000;
    static final int PAGE = 10;

    /** Amounts a member may withdraw (price_info keys, in won); the smallest is the minimum. */
    static final int[] PRICES = {10000, 30000, 50000};
    static final String[][] BANKS = {{"국민은행", "004"}, {"신한은행", "088"}, {"우리은행", "020"}, {"하나은행", "081"}, {"농협은행", "011"}};

    static class Entry {
        String kind, date, comment, code;
        int coins;
    }

    static class Withdrawal {
        Entry entry;
        String name, email, bankName, bankSerialNo;
    }

    private final StandInServer server;
    private final Map<Integer, List<Entry>> ledger = new HashMap<>();
    private final Map<Integer, Withdrawal> pending = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();       // flow + mins -> {phone, code}
    private final Map<Integer, String> certified = new HashMap<>();    // mins -> phone certified for payment
    private final Set<Integer> invited = new HashSet<>();              // members who used an invite code
    private final Set<Integer> sexBirth = new HashSet<>();
    private final Set<Integer> smsAgree = new HashSet<>();
    private final Map<Integer, Integer> ratings = new HashMap<>();
    private final Random random = new Random();

    CoinCalls(StandInServer server) {
        this.server = server;

        server.on("/reward/get_coin_info_app.php", this::coinInfo);
        server.on("/reward/get_coin_info_rule_app.php", r -> StandInServer.ok().put("coin_info_rule", new JSONArray()
                .put(new JSONArray().put("1. 친구가 내 초대코드를 입력하면 친구와 나에게 각각 " + won(INVITE_COINS) + "원이 적립됩니다.")
                        .put("2. 페이지를 공유하면 공유 적립금이 쌓입니다."))
                .put(new JSONArray().put("※ 출금은 " + won(PRICES[0]) + "원부터 신청할 수 있습니다."))));
        server.on("/reward/get_reward_method_info_app.php", r -> StandInServer.ok().put("reward_method",
                "<b>적립 방법</b><br>초대코드를 공유하고, 페이지를 공유하세요.<br><br><b>지급 방법</b><br>출금 신청 후 등록한 계좌로 입금됩니다."));
        server.on("/reward/get_coin_detail_info_app.php", this::coinDetail);
        server.on("/reward/get_coin_detail_reward_info_app.php", r -> detailPage(r, "reward", "<p>초대 적립 내역</p>"));
        server.on("/reward/get_coin_detail_share_info_app.php", r -> detailPage(r, "share", "<p>공유 적립 내역</p>")
                .put("title_bar", new JSONArray().put("링크").put("방문").put("클릭").put("금액")));
        server.on("/reward/get_coin_detail_payment_info_app.php", r -> detailPage(r, "payment", "<p>출금 내역</p>"));
        server.on("/reward/reward_next_proc_app.php", r -> {
            String refused = inviteRefused(r.member(), r.param("reward_id"));
            return refused != null ? StandInServer.fail(refused)
                    : StandInServer.ok().put("reward_sex_birth", sexBirth.contains(r.member().mins) ? 1 : 0);
        });
        server.on("/reward/reward_sms_certify_no_send_app.php", r -> sendCode(r, "reward"));
        server.on("/reward/reward_proc_app.php", this::reward);
        server.on("/payment/payment_sms_certify_no_send_app.php", r -> sendCode(r, "payment"));
        server.on("/payment/payment_sms_certify_proc_app.php", r -> {
            if (!checkCode(r, "payment")) return StandInServer.fail("인증번호가 일치하지 않습니다.");
            certified.put(r.member().mins, phone(r));
            return StandInServer.ok().put("result", "인증되었습니다.");
        });
        server.on("/payment/payment_bank_info_app.php", r -> {
            JSONObject banks = new JSONObject(), prices = new JSONObject();
            for (String[] b : BANKS) banks.put(b[0], b[1]);
            for (int p : PRICES) prices.put(String.valueOf(p), won(p) + "원");
            return StandInServer.ok().put("bank_info", banks).put("price_info", prices);
        });
        server.on("/payment/payment_withdraw_app.php", this::withdraw);
        server.on("/payment/payment_get_withdraw_info_app.php", r -> {
            Withdrawal w = pending.get(r.member().mins);
            if (w == null) return StandInServer.ok().put("possible_cancel", 0);   // no withdraw_info while none is pending
            return StandInServer.ok().put("possible_cancel", 1).put("possible_price", won(-w.entry.coins)).put("email", w.email)
                    .put("withdraw_info", new JSONObject().put("name", w.name).put("bank_serial_no", w.bankSerialNo).put("bank_name", w.bankName));
        });
        server.on("/payment/payment_withdraw_cancel_app.php", r -> {
            int mins = r.member().mins;
            Withdrawal w = pending.remove(mins);
            if (w == null) return StandInServer.fail("취소할 출금 신청이 없습니다.");
            entries(mins).remove(w.entry);
            return StandInServer.ok().put("result", "출금 신청이 취소되었습니다.");
        });
        server.on("/app_rating/app_rating_save_app.php", r -> {
            ratings.put(r.member().mins, r.intParam("rating", 0));
            return StandInServer.ok();
        });
        server.on("/app_rating/app_rating_comment_app.php", r -> StandInServer.ok());
    }

    /** Adds coins earned by a member; kind is "reward", "share" or "payment" (negative coins). */
    public void credit(int mins, int coins, String kind) {
        credit(mins, coins, kind, null);
    }

    /**
     * As above; code names what earned it (a share's short code, which makes the share row re-sharable, or an invited member's id).
     * A share code keeps one row, to which its later earnings are added.
     */
    public synchronized void credit(int mins, int coins, String kind, String code) {
        for (Entry e : entries(mins)) {
            if ("share".equals(kind) && code != null && kind.equals(e.kind) && code.equals(e.code)) {
                e.coins += coins;
                return;
            }
        }
        Entry e = new Entry();
        e.kind = kind;
        e.coins = coins;
        e.code = code;
        e.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        e.comment = ("reward".equals(kind) ? "초대 적립" : "share".equals(kind) ? "공유 적립" : "출금") + (code == null ? "" : " " + code);
        entries(mins).add(0, e);
    }

    /** The withdrawable balance: everything earned less the withdrawals, pending ones included. */
    public synchronized int balance(int mins) {
        int sum = 0;
        for (Entry e : entries(mins)) sum += e.coins;
        return sum;
    }

    /** start_app: the member's reward state, balance, consent and rating. */
    @Override
    public synchronized void startInfo(Member m, JSONObject answer) throws Exception {
        int possible = inviteOpen(m) && !invited.contains(m.mins) ? 1 : 0;
        Integer rating = ratings.get(m.mins);
        answer.put("reward_info", new JSONObject().put("reward_possible", possible).put("reward_popup", possible)
                .put("reward_coin", balance(m.mins)).put("link", "https://link.example/sns_link/sns_link.php?code=" + m.id)
                .put("reward_popup_notice", "초대코드를 입력하면 <b>" + won(INVITE_COINS) + "원</b>이 적립됩니다.")
                .put("reward_code_notice", "초대코드는 앱을 소개해 준 친구의 아이디입니다."))
                .put("sms_agree", smsAgree.contains(m.mins) ? 1 : 0)
                .put("reward_sex_birth", sexBirth.contains(m.mins) ? 1 : 0).put("payment_sex_birth", sexBirth.contains(m.mins) ? 1 : 0)
                .put("rating", rating == null ? -1 : rating);
    }

    private static boolean inviteOpen(Member m) {
        return System.currentTimeMillis() - m.joined < BrowserCalls.REWARD_WINDOW_MS;
    }

    private List<Entry> entries(int mins) {
        List<Entry> list = ledger.get(mins);
        if (list == null) ledger.put(mins, list = new ArrayList<>());
        return list;
    }

    private static String won(int coins) {
        return new DecimalFormat("#,##0").format(coins);
    }

    private static String phone(Request r) {
        String p = r.param("phone_no");
        return p == null ? "" : p.replace(" ", "");
    }

    private synchronized JSONObject coinInfo(Request r) throws Exception {
        Member m = r.member();
        int coin = balance(m.mins), total = 0;
        for (Entry e : entries(m.mins)) if (e.coins > 0) total += e.coins;
        JSONObject o = StandInServer.ok().put("coin", won(coin)).put("total_coin", won(total)).put("total_coin_k", total / 1000 + "K")
                .put("sms_agree", smsAgree.contains(m.mins) ? 1 : 0)
                .put("reward_sex_birth", sexBirth.contains(m.mins) ? 1 : 0).put("payment_sex_birth", sexBirth.contains(m.mins) ? 1 : 0)
                .put("notice", new JSONArray().put("출금은 <b>" + won(PRICES[0]) + "원</b>부터 신청할 수 있습니다."))
                .put("comment", new JSONArray().put("친구가 내 초대코드를 입력하면 친구와 나에게 각각 " + won(INVITE_COINS) + "원이 적립됩니다."));
        if (pending.containsKey(m.mins)) return o.put("withdraw_go_page", "cancel");
        if (coin < PRICES[0]) return o.put("withdraw_go_page", "stop").put("withdraw_button_comment", "잔액이 " + won(PRICES[0]) + "원 이상일 때 출금할 수 있습니다.");
        return o.put("withdraw_go_page", "payment");
    }

    private synchronized JSONObject coinDetail(Request r) throws Exception {
        int mins = r.member().mins;
        int[] sums = new int[3];
        String[] kinds = {"reward", "share", "payment"};
        String[] names = {"초대 적립금", "공유 적립금", "출금"};
        for (Entry e : entries(mins)) for (int i = 0; i < 3; i++) if (kinds[i].equals(e.kind)) sums[i] += e.coins;
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 3; i++) rows.put(new JSONObject().put("coin", won(sums[i])).put("comment", names[i]).put("url", kinds[i]));
        return StandInServer.ok().put("coin", won(balance(mins))).put("coin_detail", rows);
    }

    private synchronized JSONObject detailPage(Request r, String kind, String title) throws Exception {
        List<Entry> all = new ArrayList<>();
        for (Entry e : entries(r.member().mins)) if (kind.equals(e.kind)) all.add(e);
        int page = Math.max(1, r.intParam("next_pg", 1));
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            Entry e = all.get(i);
            rows.put("share".equals(kind)
                    ? new JSONObject().put("short_code", e.code == null ? "-" : e.code)
                        .put("visit_count", String.valueOf(server.area(BrowserPageCalls.class).selfVisits.getOrDefault(e.code, 0)))
                        .put("click_count", String.valueOf(server.area(BrowserCalls.class).shareClicks.getOrDefault(e.code, 0)))
                        .put("amount", won(e.coins)).put("url", "").put("share_view", e.code == null ? 0 : 1)
                    : new JSONObject().put("coin", won(e.coins)).put("date", e.date).put("comment", e.comment));
        }
        return StandInServer.ok().put("next_pg", page * PAGE < all.size() ? page + 1 : 0).put("title", title).put("coin_detail", rows);
    }

    private synchronized JSONObject sendCode(Request r, String flow) throws Exception {
        Member m = r.member();
        String phone = phone(r);
        if (!phone.matches("01[016-9]\\d{7,8}")) return StandInServer.fail("올바른 핸드폰번호를 입력해주세요");
        if ("1".equals(r.param("agree"))) smsAgree.add(m.mins);
        String sex = r.param("sex"), birth = r.param("birth");
        if (("m".equals(sex) || "f".equals(sex)) && birth != null && birth.matches("\\d{4}")) sexBirth.add(m.mins);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(flow + m.mins, new String[]{phone, code});
        server.log.add("SMS " + phone + " " + code);
        return StandInServer.ok().put("result", "인증번호가 발송되었습니다.");
    }

    /** True once for the code last sent to this member and phone in this flow. */
    private synchronized boolean checkCode(Request r, String flow) {
        String[] sent = codes.get(flow + r.member().mins);
        if (sent == null || !sent[0].equals(phone(r)) || !sent[1].equals(r.param("certify_no"))) return false;
        codes.remove(flow + r.member().mins);
        return true;
    }

    private String inviteRefused(Member m, String rewardId) {
        Member inviter = rewardId == null ? null : server.members.byId(rewardId.trim());
        if (inviter == null) return "존재하지 않는 초대코드입니다.";
        if (inviter == m) return "본인의 초대코드는 입력할 수 없습니다.";
        if (invited.contains(m.mins)) return "이미 초대코드를 입력하셨습니다.";
        if (!inviteOpen(m)) return "초대코드 입력 기간(설치 후 1시간)이 지났습니다.";
        return null;
    }

    private synchronized JSONObject reward(Request r) throws Exception {
        Member m = r.member();
        String refused = inviteRefused(m, r.param("reward_id"));
        if (refused != null) return StandInServer.fail(refused);
        if (!checkCode(r, "reward")) return StandInServer.fail("인증번호가 일치하지 않습니다.");
        Member inviter = server.members.byId(r.param("reward_id").trim());
        invited.add(m.mins);
        credit(m.mins, INVITE_COINS, "reward", inviter.id);
        credit(inviter.mins, INVITE_COINS, "reward", m.id);
        return StandInServer.ok().put("result", "포인트가 적립되었습니다.");
    }

    private synchronized JSONObject withdraw(Request r) throws Exception {
        Member m = r.member();
        int price = r.intParam("price", 0);
        String bankName = null;
        for (String[] b : BANKS) if (b[1].equals(r.param("bank_code"))) bankName = b[0];
        boolean offered = false;
        for (int p : PRICES) offered |= p == price;
        if (pending.containsKey(m.mins)) return StandInServer.fail("이미 출금 신청 중입니다.");
        if (!phone(r).equals(certified.get(m.mins))) return StandInServer.fail("휴대폰 인증을 먼저 해주세요.");
        if (!offered) return StandInServer.fail("출금금액을 선택해주세요.");
        if (price > balance(m.mins)) return StandInServer.fail("잔액이 부족합니다.");
        if (bankName == null) return StandInServer.fail("은행을 선택해주세요.");
        certified.remove(m.mins);
        credit(m.mins, -price, "payment");
        Withdrawal w = new Withdrawal();
        w.entry = entries(m.mins).get(0);
        w.name = r.param("name");
        w.email = r.param("email");
        w.bankName = bankName;
        w.bankSerialNo = r.param("bank_serial_no");
        pending.put(m.mins, w);
        return StandInServer.ok().put("result", "출금 신청이 완료되었습니다.");
    }
}
