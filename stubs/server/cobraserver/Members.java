// Stand-in for the app's own server (Global.SERVER), run on this machine by the tests and the start command.
package cobraserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * All members of the stand-in server, in memory, found by device (did), member number (mins) or id.
 */
public class Members {
    private final Map<Integer, Member> byMins = new LinkedHashMap<>();
    private final Map<String, Member> byDid = new HashMap<>();
    private int nextMins = 1;

    /** A new member with a generated unique id, linked to no device. */
    public synchronized Member create() {
        int mins = nextMins++;
        String id = "cobra" + mins;
        while (byId(id) != null) {
            id = id + "_";
        }
        Member m = new Member(mins, id);
        byMins.put(mins, m);
        return m;
    }

    public synchronized Member byDid(String did) {
        return byDid.get(did);
    }

    public synchronized Member byMins(int mins) {
        return byMins.get(mins);
    }

    public synchronized Member byId(String id) {
        for (Member m : byMins.values()) {
            if (m.id != null && m.id.equals(id)) {
                return m;
            }
        }
        return null;
    }

    public synchronized Collection<Member> all() {
        return new ArrayList<>(byMins.values());
    }

    /** Moves the device to the member (log-in). */
    public synchronized void link(String did, Member m) {
        Member old = byDid.put(did, m);
        if (old != null) {
            old.dids.remove(did);
        }
        m.dids.add(did);
    }

    synchronized Member forDid(String did) {
        Member m = byDid.get(did);
        if (m == null) {
            m = create();
            link(did, m);
        }
        return m;
    }
}
