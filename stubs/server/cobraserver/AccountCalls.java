// Stand-in server: the account calls (log-in, password, profile, photo, promotion links, SMS check, leaving), in memory.
package cobraserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the app server's account calls (/member/...): my profile, profile save, profile photo,
 * promotion links, log-in, password change, phone check by SMS code and withdrawal. Uploaded photos and
 * link images are served under /member_image/. SMS codes are not sent anywhere: the
 * server writes each one to its log.
 */
class AccountCalls {

    private final StandInServer server;
    /** SMS codes waiting to be checked, by member number: {phone, code}. */
    private final Map<Integer, String[]> codes = new HashMap<>();
    private final Random random = new Random();
    /** Uploaded profile photos and promotion link images, by file name. */
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private int lastImage, lastLink;

    AccountCalls(StandInServer server) {
        this.server = server;
        server.on("/member/member_get_profile_app.php", this::profile);
        server.on("/member/member_edit_profile_proc_app.php", this::editProfile);
        server.on("/member/member_login_proc_app.php", this::login);
        server.on("/member/member_change_pw_proc_app.php", this::changePw);
        server.on("/member/get_member_sms_certify_info_app.php", this::certifyInfo);
        server.on("/member/member_sms_certify_no_send_app.php", this::sendCode);
        server.on("/member/member_sms_certify_proc_app.php", this::checkCode);
        server.on("/member/member_delete_proc_app.php", this::delete);
        server.on("/member/member_photo_upload_proc_app.php", this::photo);
        server.on("/member/member_promotion_link_save_app.php", this::saveLink);
        server.on("/member/member_promotion_link_delete_app.php", this::deleteLink);
        server.files("/member_image/", "image/png", images::get);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static int isPw(Member m) {
        return text(m.pw).isEmpty() ? 0 : 1;
    }

    private JSONObject profile(Request r) throws Exception {
        Member m = r.member();
        return StandInServer.ok().put("id", text(m.id)).put("profile", text(m.profile))
                .put("phone", text(m.phone)).put("is_pw", isPw(m)).put("profile_img", text(m.profileImg));
    }

    private synchronized String image(byte[] file) {
        String name = ++lastImage + ".png";
        images.put(name, file);
        return server.url() + "/member_image/" + name;
    }

    // 멀티파트: did 와 사진 파일 profile_file
    private JSONObject photo(Request r) throws Exception {
        Member m = r.member();
        byte[] file = r.file("profile_file");
        if (m == null || file == null) {
            return StandInServer.fail("사진이 없습니다.");
        }
        m.profileImg = image(file);
        return StandInServer.ok().put("result", "프로필 사진이 저장되었습니다.").put("profile_img", m.profileImg);
    }

    // 멀티파트: did, subject, url, comment 와 선택한 이미지 파일 promotion_file
    private JSONObject saveLink(Request r) throws Exception {
        Member m = r.member();
        String subject = text(r.param("subject")).trim();
        String url = text(r.param("url")).trim();
        if (m == null || subject.isEmpty() || url.isEmpty()) {
            return StandInServer.fail("제목과 주소를 입력해주세요.");
        }
        byte[] file = r.file("promotion_file");
        m.links.add(new JSONObject().put("no", ++lastLink).put("subject", subject).put("url", url)
                .put("image", file == null ? "" : image(file)).put("comment", text(r.param("comment"))));
        return StandInServer.ok().put("result", "링크가 등록되었습니다.");
    }

    // 내 링크만 지운다
    private JSONObject deleteLink(Request r) throws Exception {
        Member m = r.member();
        for (JSONObject link : m.links) {
            if (link.getInt("no") == r.intParam("no", -1)) {
                m.links.remove(link);
                return StandInServer.ok().put("result", "삭제되었습니다.");
            }
        }
        return StandInServer.fail("삭제할 수 없는 링크입니다.");
    }

    private JSONObject editProfile(Request r) throws Exception {
        Member m = r.member();
        String id = text(r.param("id")).trim();
        String pw = text(r.bodyParam("pw"));
        if (id.isEmpty()) {
            return StandInServer.fail("아이디를 입력해주세요.");
        }
        Member other = server.members.byId(id);
        if (other != null && other != m) {
            return StandInServer.fail("이미 사용중인 아이디입니다.");
        }
        if (!pw.isEmpty() && isPw(m) == 1) {
            return StandInServer.fail("비밀번호는 비밀번호 변경에서 바꿔주세요.");
        }
        m.id = id;
        m.profile = text(r.param("profile"));
        if (!pw.isEmpty()) {
            m.pw = pw;
        }
        return StandInServer.ok().put("result", "저장되었습니다.").put("is_pw", isPw(m));
    }

    private JSONObject login(Request r) throws Exception {
        Member m = server.members.byId(text(r.param("id")));
        if (m == null || isPw(m) == 0 || !m.pw.equals(r.bodyParam("pw"))) {
            return StandInServer.fail("아이디 또는 비밀번호가 일치하지 않습니다.");
        }
        server.members.link(r.param("did"), m);
        return StandInServer.ok().put("result", m.id + "님 로그인되었습니다.");
    }

    private JSONObject changePw(Request r) throws Exception {
        Member m = r.member();
        String newPw = text(r.bodyParam("new_pw"));
        if (!text(m.pw).equals(text(r.bodyParam("pw")))) {
            return StandInServer.fail("현재 비밀번호가 일치하지 않습니다.");
        }
        if (newPw.isEmpty()) {
            return StandInServer.fail("새 비밀번호를 입력해주세요.");
        }
        m.pw = newPw;
        return StandInServer.ok().put("result", "비밀번호가 변경되었습니다.");
    }

    private JSONObject certifyInfo(Request r) throws Exception {
        return StandInServer.ok().put("phone", text(r.member().phone));
    }

    private JSONObject sendCode(Request r) throws Exception {
        Member m = r.member();
        String phone = text(r.param("phone_no")).replace(" ", "");
        if (!"1".equals(r.param("agree"))) {
            return StandInServer.fail("문자수신동의를 체크해주세요.");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(m.mins, new String[]{phone, code});
        server.log.add("SMS " + phone + " 인증번호 " + code);
        return StandInServer.ok().put("result", "인증번호를 보냈습니다.");
    }

    private JSONObject checkCode(Request r) throws Exception {
        Member m = r.member();
        String phone = text(r.param("phone_no")).replace(" ", "");
        String[] sent = codes.get(m.mins);
        if (sent == null || !sent[0].equals(phone) || !sent[1].equals(text(r.param("certify_no")).trim())) {
            return StandInServer.fail("인증번호가 일치하지 않습니다.");
        }
        codes.remove(m.mins);
        m.phone = phone;
        return StandInServer.ok().put("result", "휴대폰 인증이 완료되었습니다.");
    }

    private JSONObject delete(Request r) throws Exception {
        Member m = r.member();
        codes.remove(m.mins);
        // 탈퇴한 회원은 아이디로 찾을 수 없고, 이 기기는 새 회원이 된다
        m.id = null;
        m.pw = null;
        m.profile = null;
        m.phone = null;
        for (String did : new ArrayList<>(m.dids)) {
            server.members.link(did, server.members.create());
        }
        return StandInServer.ok().put("result", "탈퇴되었습니다.");
    }
}
