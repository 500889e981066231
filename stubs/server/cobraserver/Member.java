// Stand-in for the app's own server (Global.SERVER), run on this machine by the tests and the start command.
package cobraserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One account on the stand-in server. A device (did) belongs to one member; logging in links the device.
 */
public class Member {
    public final int mins;
    public String id, pw, profile, phone, profileImg, fcm;
    public final Set<String> dids = new LinkedHashSet<>();
    /** Promotion links: {no, subject, url, image, comment}. */
    public final List<JSONObject> links = new ArrayList<>();
    /** When the member was first seen (install time of its first device). */
    public final long joined = System.currentTimeMillis();

    Member(int mins, String id) {
        this.mins = mins;
        this.id = id;
    }

    /** The MemberData JSON the lists read. */
    public JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("mins", String.valueOf(mins))
                    .put("id", id)
                    .put("profile", profile == null ? "" : profile)
                    .put("profile_img", profileImg == null ? "" : profileImg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
