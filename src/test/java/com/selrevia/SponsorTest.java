/*
 * Checks the sponsorship life cycle: a free player invites, the invited player accepts and is
 * released, and invites are refused for oneself, for an already sponsored player, for a name not
 * online, from the console, when they would close a sponsor cycle and once the inviter's
 * reputation is too low. It also checks the info and history output, including a loop written into
 * players.yml, that only the direct sponsor can revoke, and that set, bypass, remove, the report
 * commands and reload need permission. Every test drives the server through console lines and
 * compares the printed transcript.
 */
package com.selrevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SponsorTest extends ServerTest {

    @Test
    void invitedPlayerAcceptsAndIsReleased() {
        // Making Alice an operator lets her join free without a sponsor, so she can invite.
        run("op Alice", "join Alice", "join Bob", "join Carol");
        String invite = run("Alice: /sponsor invite Bob");
        assertTrue(invite.contains("[to Bob] You have been sponsored by Alice."), invite);
        assertTrue(invite.contains("[to Alice] Invite sent."), invite);

        // Bob is released only when he accepts; the invite alone leaves him restricted.
        String accept = run("Bob: /sponsor accept", "status Bob");
        assertTrue(accept.contains("[to Alice] Bob accepted your sponsorship."), accept);
        assertTrue(accept.contains("[to Bob] Sponsorship accepted."), accept);
        assertTrue(accept.contains("walk speed 0.2, fly speed 0.1, effects []"), accept);

        // Carol was never invited, so she has nothing to accept.
        assertEquals("[to Carol] You do not have a pending invitation.", run("Carol: /sponsor accept"));
    }

    @Test
    void inviteIsRefusedForOneselfASponsoredPlayerAnOfflineNameAndTheConsole() {
        run("op Alice", "join Alice", "join Bob", "sponsor set Bob Alice");
        // Inviting oneself and inviting Bob, who already has a sponsor, both give the same generic
        // failure.
        assertEquals("[to Alice] Invite failed.", run("Alice: /sponsor invite Alice"));
        assertEquals("[to Alice] Invite failed.", run("Alice: /sponsor invite Bob"));
        // Nobody never joined, so the name is not found; the console line below fails because the
        // console is not a player.
        assertEquals("[to Alice] Player not found.", run("Alice: /sponsor invite Nobody"));
        assertEquals("[console] Only players can use this command.", run("sponsor invite Bob"));
    }

    @Test
    void inviteIsRefusedWhenItWouldMakeASponsorCycle() {
        // The chain is Carol, then Bob, then Alice; Alice being invited by Bob or Carol would
        // close a loop, so both invites fail.
        run("op Alice", "join Alice", "join Bob", "join Carol", "sponsor set Bob Alice", "sponsor set Carol Bob");
        assertEquals("[to Bob] Invite failed.", run("Bob: /sponsor invite Alice"));
        assertEquals("[to Carol] Invite failed.", run("Carol: /sponsor invite Alice"));
        // A refused invite leaves no pending invitation behind.
        assertEquals("[to Alice] You do not have a pending invitation.", run("Alice: /sponsor accept"));
    }

    @Test
    void inviteIsRefusedOnceReputationFallsUnderTheMinimum() {
        run("op Alice", "join Alice", "join Bob", "join Dave", "join Eve", "sponsor set Bob Alice");
        // Five reports at 10 each take Bob from 100 to 50.
        for (int i = 0; i < 5; i++) {
            run("sponsor reportharassment Bob spam");
        }
        assertTrue(run("Bob: /sponsor info").contains("Reputation: 50"));
        // At 50 inviting still works, while one more report makes 40 and fails, so the minimum
        // lies above 40 and at most 50.
        assertTrue(run("Bob: /sponsor invite Dave").contains("[to Bob] Invite sent."));
        run("sponsor reportharassment Bob spam");
        assertEquals("[to Bob] Invite failed.", run("Bob: /sponsor invite Eve"));
    }

    /**
     * Running on its own thread lets a chain walk that never ends fail the test after ten seconds
     * instead of hanging.
     */
    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void infoNamesTheSponsorAndReputationAndHistoryTheChain() throws Exception {
        run("join Alice", "join Bob", "join Carol", "sponsor set Bob Alice", "sponsor set Carol Bob");
        String info = run("Carol: /sponsor info Bob");
        assertEquals("[to Carol] Sponsor info for Bob\n[to Carol] Sponsor: Alice\n[to Carol] Reputation: 100", info);
        // History lists from the asking player up to the top sponsor, one name per line.
        assertEquals("[to Carol] Sponsor chain:\nCarol\nBob\nAlice\n", run("Carol: /sponsor history"));

        // A loop stored in players.yml, Alice sponsored by Bob, ends the chain where it closes.
        String alice = server.getPlayer("Alice").getUniqueId().toString();
        String bob = server.getPlayer("Bob").getUniqueId().toString();
        // The file is edited after stop so that start(), which builds a new server on the same
        // folder, reads the loop.
        server.stop();
        File file = dir.resolve("plugins/SelreVia/players.yml").toFile();
        YamlConfiguration players = YamlConfiguration.loadConfiguration(file);
        players.set("players." + alice + ".sponsor", bob);
        players.save(file);
        start();
        // The walk stops at Alice instead of naming Bob again.
        assertEquals("[to Carol] Sponsor chain:\nCarol\nBob\nAlice\n", run("join Carol", "Carol: /sponsor history"));
    }

    @Test
    void onlyTheSponsorRevokesAndThePlayerIsRestrictedAgain() {
        // Admin sponsors Alice and Alice sponsors Bob; Admin is above Bob in the chain but not his
        // direct sponsor, so his revoke is refused.
        run("op Admin", "join Admin", "join Alice", "join Bob", "sponsor set Alice Admin", "sponsor set Bob Alice");
        assertEquals("[to Admin] You cannot revoke that sponsorship.", run("Admin: /sponsor revoke Bob"));
        // Revoking restricts Bob at once and removes his sponsor record.
        String revoked = run("Alice: /sponsor revoke Bob", "status Bob", "Bob: /sponsor info");
        assertTrue(revoked.contains("[to Alice] Sponsorship revoked."), revoked);
        assertTrue(revoked.contains("walk speed 0.0, fly speed 0.0, effects [BLINDNESS 0, SLOW 254]"), revoked);
        assertTrue(revoked.contains("[to Bob] No sponsor found."), revoked);
    }

    @Test
    void adminSetsAndRemovesSponsorsAndReloadsWhileOthersHaveNoPermission() throws Exception {
        run("op Admin", "join Admin", "join Alice", "join Bob");
        String set = run("Admin: /sponsor set Bob Alice", "status Bob");
        assertTrue(set.contains("[to Admin] Sponsor set."), set);
        assertTrue(set.contains("walk speed 0.2, fly speed 0.1, effects []"), set);
        // Bob's sponsor is now Alice, so making Bob Alice's sponsor would form a loop and fails.
        assertEquals("[to Admin] Failed to set sponsor.", run("Admin: /sponsor set Alice Bob"));

        // Each admin subcommand is refused for Bob, who is no operator; the case is passed as the
        // failure message.
        for (String admin : new String[] {"set Bob Bob", "bypass Bob", "remove Bob", "report grief Bob x", "reportgrief Bob x", "reload"}) {
            assertEquals("[to Bob] No permission.", run("Bob: /sponsor " + admin), admin);
        }

        // Removing a sponsorship from the console restricts Bob again.
        String removed = run("sponsor remove Bob", "status Bob");
        assertTrue(removed.contains("[console] Sponsorship removed."), removed);
        assertTrue(removed.contains("walk speed 0.0, fly speed 0.0, effects [BLINDNESS 0, SLOW 254]"), removed);

        // Turning off blindness and reloading leaves only slowness on players who join afterwards.
        config("effects.blindness", false);
        assertEquals("[to Admin] Configuration reloaded.", run("Admin: /sponsor reload"));
        assertTrue(run("join Carol", "status Carol").contains("effects [SLOW 254]"));
    }
}
