// Stand-in for the app's own server (Global.SERVER), run on this machine by the tests and the start command.
package cobraserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static cobraserver.StandInServer.fail;
import static cobraserver.StandInServer.ok;

/**
 * Stand-in for the app server's follow, member search and message calls. Follows, message rooms
 * and messages between members are kept in memory; "me" is the member of the calling device and
 * "mins" always names the other member (the followed member, the list owner or the room).
 */
public class SocialCalls {

    /** Rows per page of the follow and member lists. */
    static final int PAGE = 10;
    /** Messages per page of a room. */
    static final int MESSAGE_PAGE = 30;

    private final StandInServer server;
    /** {follower, followed} pairs, oldest first. */
    private final List<int[]> follows = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    /** "member:room" -> the last message number the member had when leaving that room. */
    private final Map<String, Integer> left = new HashMap<>();

    static class Message {
        int no, from, to;
        String text;
        long time = System.currentTimeMillis();
    }

    SocialCalls(StandInServer server) {
        this.server = server;
        on("/follow/follow_list_app.php", this::followList);
        on("/follow/follow_act_app.php", this::followAct);
        on("/member/id_search_list_app.php", this::idSearchList);
        on("/message/message_get_group_list_proc_app.php", this::rooms);
        on("/message/message_get_proc_app.php", this::messageGet);
        on("/message/message_send_proc_app.php", this::messageSend);
        on("/message/message_exit_proc_app.php", this::messageExit);
        on("/abuse/abuse_message_save_proc_app.php", this::abuseMessage);
    }

    /** Every call here acts for the member of the calling device. */
    private void on(String path, StandInServer.Handler h) {
        server.on(path, r -> r.member() == null ? fail("단말기 정보가 없습니다.") : h.handle(r));
    }

    /** True when member {@code from} follows member {@code to}. */
    public synchronized boolean follows(int from, int to) {
        for (int[] f : follows) {
            if (f[0] == from && f[1] == to) return true;
        }
        return false;
    }

    /** How many members follow {@code mins}. */
    public synchronized int followers(int mins) {
        return followMins(mins, 1).size();
    }

    /** How many members {@code mins} follows. */
    public synchronized int followings(int mins) {
        return followMins(mins, 0).size();
    }

    /** Followers (side 1) or followings (side 0) of a member, newest follow first. */
    private List<Integer> followMins(int mins, int side) {
        List<Integer> list = new ArrayList<>();
        for (int[] f : follows) {
            if (f[side] == mins) list.add(0, f[1 - side]);
        }
        return list;
    }

    /** A member row as the lists show it, with the follow state seen by {@code viewer}. */
    private JSONObject memberRow(Member m, Member viewer) throws Exception {
        boolean followed = follows(viewer.mins, m.mins);
        JSONObject row = m.toJson();
        row.put("follow_stat", followed ? 1 : 0);
        row.put("follow_stat_button_txt", followed ? "Following" : "Follow");
        row.put("follower_count", followers(m.mins));
        return row;
    }

    /** Page 1 without "next_pg", nothing for a "next_pg" of 0 or less; puts the page's rows and the next page. */
    private void page(Request r, JSONObject reply, String key, List<JSONObject> rows, int size) throws Exception {
        int pg = r.param("next_pg") == null ? 1 : r.intParam("next_pg", 0);
        JSONArray out = new JSONArray();
        int from = Math.max(pg - 1, 0) * size;
        for (int i = from; pg > 0 && i < rows.size() && i < from + size; i++) {
            out.put(rows.get(i));
        }
        reply.put("next_pg", pg > 0 && from + size < rows.size() ? pg + 1 : 0);
        reply.put(key, out);
    }

    synchronized JSONObject followList(Request r) throws Exception {
        Member me = r.member();
        Member owner = r.param("mins") == null ? me : server.members.byMins(r.intParam("mins", -1));
        if (owner == null) return fail("없는 회원입니다.");
        boolean follower = "follower".equals(r.param("what"));
        List<JSONObject> rows = new ArrayList<>();
        for (int mins : followMins(owner.mins, follower ? 1 : 0)) {
            Member m = server.members.byMins(mins);
            if (m != null) rows.add(memberRow(m, me));
        }
        JSONObject reply = ok();
        reply.put("follower_count", followers(owner.mins));
        reply.put("following_count", followings(owner.mins));
        page(r, reply, "follow_member", rows, PAGE);
        return reply;
    }

    synchronized JSONObject followAct(Request r) throws Exception {
        Member me = r.member();
        Member to = server.members.byMins(r.intParam("mins", -1));
        if (to == null) return fail("없는 회원입니다.");
        if (to.mins == me.mins) return fail("자신은 팔로우할 수 없습니다.");
        boolean followed = follows(me.mins, to.mins);
        if (followed) {
            follows.removeIf(f -> f[0] == me.mins && f[1] == to.mins);
        } else {
            follows.add(new int[]{me.mins, to.mins});
        }
        JSONObject reply = ok();
        reply.put("act", followed ? to.id + "님 팔로우를 취소했습니다." : to.id + "님을 팔로우했습니다.");
        reply.put("follow_stat", followed ? 0 : 1);
        reply.put("follow_stat_button_txt", followed ? "Follow" : "Following");
        return reply;
    }

    /** Members, newest first; a keyword keeps those whose id contains it, and none found is a null list. */
    synchronized JSONObject idSearchList(Request r) throws Exception {
        Member me = r.member();
        String keyword = r.param("keyword");
        List<Member> found = new ArrayList<>();
        for (Member m : server.members.all()) {
            if (keyword == null || keyword.isEmpty()
                    || (m.id != null && m.id.toLowerCase().contains(keyword.toLowerCase()))) {
                found.add(m);
            }
        }
        found.sort((a, b) -> b.mins - a.mins);
        List<JSONObject> rows = new ArrayList<>();
        for (Member m : found) rows.add(memberRow(m, me));
        JSONObject reply = ok();
        reply.put("total_member_count", rows.size());
        page(r, reply, "member_list", rows, PAGE);
        if (rows.isEmpty() && keyword != null && !keyword.isEmpty()) reply.put("member_list", JSONObject.NULL);
        return reply;
    }

    /** The messages between {@code me} and {@code other} since {@code me} last left the room, oldest first. */
    private List<Message> room(int me, int other) {
        int since = left.getOrDefault(me + ":" + other, 0);
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.no > since && ((m.from == me && m.to == other) || (m.from == other && m.to == me))) list.add(m);
        }
        return list;
    }

    private Object messageArray(List<Message> list, Member me) throws Exception {
        if (list.isEmpty()) return JSONObject.NULL;
        JSONArray out = new JSONArray();
        for (Message m : list) {
            Member from = server.members.byMins(m.from);
            JSONObject o = new JSONObject();
            o.put("who", m.from == me.mins ? "me" : "you");
            o.put("profile_img", from.profileImg);
            o.put("profile_id", from.id);
            o.put("message", m.text);
            o.put("before_time", beforeTime(m.time));
            o.put("message_no", String.valueOf(m.no));
            out.put(o);
        }
        return out;
    }

    synchronized JSONObject rooms(Request r) throws Exception {
        Member me = r.member();
        List<Message> last = new ArrayList<>();
        for (Member other : server.members.all()) {
            List<Message> room = room(me.mins, other.mins);
            if (other.mins != me.mins && !room.isEmpty()) last.add(room.get(room.size() - 1));
        }
        last.sort((a, b) -> b.no - a.no);
        JSONArray out = new JSONArray();
        for (Message m : last) {
            Member other = server.members.byMins(m.from == me.mins ? m.to : m.from);
            JSONObject o = new JSONObject();
            o.put("id", other.id);
            o.put("profile_img", other.profileImg);
            o.put("mins", String.valueOf(other.mins));
            o.put("message", m.text);
            o.put("before_time", beforeTime(m.time));
            out.put(o);
        }
        JSONObject reply = ok();
        reply.put("message_group_info", out.length() == 0 ? JSONObject.NULL : out);
        return reply;
    }

    /** The latest page; with "mp" the messages after it; with "top_scroll" the page before "top_mp". */
    synchronized JSONObject messageGet(Request r) throws Exception {
        Member me = r.member();
        Member other = server.members.byMins(r.intParam("mins", -1));
        if (other == null) return fail("없는 회원입니다.");
        List<Message> room = room(me.mins, other.mins);
        JSONObject reply = ok();
        if (r.intParam("top_scroll", 0) == 1) {
            int top = r.intParam("top_mp", 0);
            List<Message> older = new ArrayList<>();
            for (Message m : room) if (m.no < top) older.add(m);
            older = older.subList(Math.max(older.size() - MESSAGE_PAGE, 0), older.size());
            reply.put("top_message_count", older.size());
            reply.put("top_message_info", messageArray(older, me));
        } else {
            int mp = r.intParam("mp", 0);
            List<Message> newer = new ArrayList<>();
            for (Message m : room) if (m.no > mp) newer.add(m);
            if (r.param("mp") == null) newer = newer.subList(Math.max(newer.size() - MESSAGE_PAGE, 0), newer.size());
            reply.put("message_info", messageArray(newer, me));
        }
        return reply;
    }

    synchronized JSONObject messageSend(Request r) throws Exception {
        Member me = r.member();
        Member other = server.members.byMins(r.intParam("mins", -1));
        String text = r.param("mssg");
        if (other == null) return fail("없는 회원입니다.");
        if (other.mins == me.mins) return fail("자신에게는 쪽지를 보낼 수 없습니다.");
        if (text == null || text.isEmpty() || text.length() > 200) return fail("쪽지는 1~200자로 입력해주세요.");
        Message m = new Message();
        m.no = messages.size() + 1;
        m.from = me.mins;
        m.to = other.mins;
        m.text = text;
        messages.add(m);
        return ok();
    }

    /** Leaving hides the room and its messages so far from the leaving member; a new message opens it again. */
    synchronized JSONObject messageExit(Request r) throws Exception {
        Member me = r.member();
        Member other = server.members.byMins(r.intParam("mins", -1));
        if (other == null) return fail("없는 회원입니다.");
        left.put(me.mins + ":" + other.mins, messages.size());
        JSONObject reply = ok();
        reply.put("result", "쪽지방에서 나갔습니다.");
        return reply;
    }

    /** A report of a room is recorded in the server log. */
    synchronized JSONObject abuseMessage(Request r) throws Exception {
        Member me = r.member();
        Member other = server.members.byMins(r.intParam("mins", -1));
        if (other == null) return fail("없는 회원입니다.");
        server.log.add("abuse message " + me.mins + " -> " + other.mins + ": " + r.param("why"));
        return ok();
    }

    static String beforeTime(long time) {
        long min = (System.currentTimeMillis() - time) / 60000;
        if (min < 1) return "방금 전";
        if (min < 60) return min + "분 전";
        if (min < 60 * 24) return min / 60 + "시간 전";
        return min / (60 * 24) + "일 전";
    }
}
