// Stand-in for the Paper 1.20 API, for the stand-in server in stubs/; not packed into the plugin's jar.
// Only name bans; an entry without an expiry date lasts for ever.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type { NAME }

    private final Map<String, Date> expiries = new HashMap<>();

    public void addBan(String target, String reason, Date expires, String source) {
        expiries.put(target.toLowerCase(), expires);
    }

    /** When the ban on the name ends: "forever", an instant, or null when it is not banned. */
    public String bannedUntil(String target) {
        String key = target.toLowerCase();
        if (!expiries.containsKey(key)) {
            return null;
        }
        Date expires = expiries.get(key);
        if (expires == null) {
            return "forever";
        }
        return expires.after(new Date()) ? expires.toInstant().toString() : null;
    }
}
