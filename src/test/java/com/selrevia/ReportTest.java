/*
 * Checks moderation reports: "sponsor report <type> <player> <reason>" and the joined
 * "report<type>" form, the actions each type triggers (a mute and a warning to the sponsor for
 * harassment, a kick and timed ban for grief), the loss of reputation, the parsing of ban
 * durations, the stored punishment list and the optional Discord webhook post. Ban expiries are
 * read back from the server's status line and checked against the clock on both sides.
 */
package com.selrevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ReportTest extends ServerTest {

    @Test
    void reportAppliesTheConfiguredActionsAndCostsASponsoredOffenderReputation() {
        // Bob has Alice as sponsor so a report on him can warn her and cost reputation; Carol has
        // no sponsor.
        run("join Alice", "join Bob", "join Carol", "sponsor set Bob Alice");
        String muted = run("sponsor report harassment Bob spammed chat", "Bob: /sponsor info");
        assertTrue(muted.contains("[to Bob] You have been muted. Reason: spammed chat"), muted);
        assertTrue(muted.contains("[to Alice] Warning: spammed chat"), muted);
        // One report takes reputation from 100, the value an untouched player shows, down by 10 to
        // 90.
        assertTrue(muted.contains("[to Bob] Reputation: 90"), muted);

        // The clock is read before the report so the ban's expiry can be bounded from below.
        Instant before = Instant.now();
        String banned = run("sponsor reportgrief Carol broke the spawn", "join Carol");
        // The ban kicks the online Carol with the report's reason, and her rejoin is refused.
        assertTrue(banned.startsWith("[Carol kicked] broke the spawn"), banned);
        assertTrue(banned.contains("[Carol kicked] You are banned"), banned);
        assertBannedFor("Carol", Duration.ofDays(7), before);
    }

    @Test
    void tempbanDurationUnits() throws Exception {
        // Each pair is a configured duration and the expected one: 90000 ms is 90 seconds, 90m is
        // 90 minutes, 2w is 2 × 7 × 24 = 336 hours.
        String[][] cases = {{"90000ms", "PT90S"}, {"90m", "PT90M"}, {"2w", "PT336H"}};
        for (String[] unit : cases) {
            config("punishments.grief.offender.duration", unit[0]);
            Instant before = Instant.now();
            // A new player per case, named after the value, keeps earlier bans from matching;
            // reload makes the plugin reread config.yml.
            run("sponsor reload", "join P" + unit[0], "sponsor reportgrief P" + unit[0] + " x");
            assertBannedFor("P" + unit[0], Duration.parse(unit[1]), before);
        }
        // An empty duration yields a ban with no expiry, which status prints as "forever".
        config("punishments.grief.offender.duration", "");
        assertTrue(run("sponsor reload", "join Q", "sponsor reportgrief Q x", "status Q").contains("banned until forever"));
    }

    /**
     * Parses the ISO instant after "banned until" and requires it to lie between before + duration
     * − 1 ms and now + duration; the expiry is kept as a Date, which holds only milliseconds,
     * hence the 1 ms slack below.
     */
    private void assertBannedFor(String name, Duration duration, Instant before) {
        String status = run("status " + name);
        Matcher until = Pattern.compile("banned until (\\S+),").matcher(status);
        assertTrue(until.find(), status);
        Instant expires = Instant.parse(until.group(1));
        assertFalse(expires.isBefore(before.plus(duration).minusMillis(1)), status);
        assertFalse(expires.isAfter(Instant.now().plus(duration)), status);
    }

    @Test
    void reportTypeWords() {
        run("join P1", "join P2", "join P3", "join P4");
        // The expected list shows types match case-insensitively, "theft" is filed as grief, and a
        // grief report whose reason mentions stealing is filed as stealing.
        run("sponsor report STEALING P1 x", "sponsor report theft P2 x", "sponsor reportharassment P3 x", "sponsor reportgrief P4 stealing chests");
        String list = run("sponsor punishments");
        assertTrue(list.contains(" stealing P1: x"), list);
        assertTrue(list.contains(" grief P2: x"), list);
        assertTrue(list.contains(" harassment P3: x"), list);
        assertTrue(list.contains(" stealing P4: stealing chests"), list);
    }

    @Test
    void punishmentsListsTheStoredReports() {
        assertEquals("[console] No punishments recorded.", run("sponsor punishments"));
        run("join Bob", "join Carol", "sponsor reportgrief Bob broke the spawn", "sponsor reportharassment Carol spammed chat");
        String list = run("sponsor punishments");
        // (?s) lets the pattern span both lines; \S+ takes the token printed before each type, and
        // entries must appear in the order reported.
        assertTrue(list.matches("(?s)\\[console] \\S+ grief Bob: broke the spawn\n\\[console] \\S+ harassment Carol: spammed chat"), list);
    }

    @Test
    void reportIsPostedToTheDiscordWebhookOnlyWhenEnabled() throws Exception {
        // Each request is queued as "METHOD body"; the handler answers 204 with no body (length
        // -1) before queuing.
        BlockingQueue<String> posted = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, read back below for the URL.
        HttpServer webhook = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        webhook.createContext("/hook", exchange -> {
            String body = exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            posted.add(body);
        });
        webhook.start();
        try {
            config("discord.webhook-url", "http://127.0.0.1:" + webhook.getAddress().getPort() + "/hook");
            run("sponsor reload", "join Alice", "join Bob", "sponsor set Bob Alice", "sponsor reportharassment Bob spammed chat");
            // Only the URL is set and discord.enabled is not, so no post may arrive within one
            // second.
            assertNull(posted.poll(1, TimeUnit.SECONDS));

            config("discord.enabled", true);
            run("sponsor reload", "sponsor reportgrief Bob broke the spawn");
            // Waits up to ten seconds, since the request reaches the handler on the HTTP server's
            // own thread.
            String message = posted.poll(10, TimeUnit.SECONDS);
            assertEquals("POST {\"content\":\"Punishment report: Bob (sponsor: Alice). Reason: broke the spawn\"}", message);
        } finally {
            // Stopping with delay 0 releases the port at once, even when an assertion failed.
            webhook.stop(0);
        }
    }
}
