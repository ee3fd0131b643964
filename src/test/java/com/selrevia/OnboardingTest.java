/*
 * Checks what happens to players without a sponsor: on join they are restricted (zero walk and fly
 * speed, blindness and slowness), moved to the sponsor_lobby world when it exists, and held to
 * /sponsor accept and /sponsor info until a sponsor is set or a bypass applies. Each test types
 * console lines through ServerTest.run and searches the printed transcript for substrings.
 * Operators join free and get no messages, and sponsorships written to players.yml are read back
 * after a restart.
 */
package com.selrevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;

class OnboardingTest extends ServerTest {

    /**
     * RESTRICTED is the status text of a held player, FREE that of a released one (default speeds
     * 0.2 and 0.1 with no effects); the tests match them inside longer status lines.
     */
    private static final String RESTRICTED = "walk speed 0.0, fly speed 0.0, effects [BLINDNESS 0, SLOW 254]";
    private static final String FREE = "walk speed 0.2, fly speed 0.1, effects []";
    /**
     * Each entry matches one "Bob does <action>" line in act(), which the server answers with "Bob
     * <action>: cancelled" or "done".
     */
    private static final List<String> ACTIONS = List.of("break", "place", "interact", "hit", "click", "drop", "pickup");

    @Test
    void enableWritesTheFilesRestrictsOnlinePlayersAndDataSurvivesRestart() throws Exception {
        // Enabling the plugin in the set-up must already have written the config file and all four
        // data files, before any command runs.
        for (String file : List.of("config.yml", "players.yml", "sponsorships.yml", "pending_invites.yml", "punishments.yml")) {
            assertTrue(Files.exists(dir.resolve("plugins/SelreVia").resolve(file)), file);
        }
        run("join Alice", "sponsor set Bob Alice");
        // Building a new Server on the same folder models a restart; Bob and Zed join before
        // enablePlugin, so enabling has to restrict players already online and load Bob's sponsor
        // from players.yml.
        server.stop();

        server = new Server(dir.toFile(), out::add);
        run("join Bob", "join Zed");
        server.enablePlugin();
        String after = run("Bob: /sponsor info", "status Zed");
        assertTrue(after.contains("[to Bob] Sponsor: Alice"), after);
        assertTrue(after.contains(RESTRICTED), after);
    }

    @Test
    void helpPageAndUnknownSubcommand() {
        String help = run("sponsor", "sponsor help", "sponsor frobnicate");
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts the
        // headers: two means both "sponsor" and "sponsor help" print the page, and the unknown
        // word prints only the last line.
        assertEquals(2, help.split("SelreVia Commands:", -1).length - 1, help);
        assertTrue(help.contains("§7/sponsor punishments §8- View punishment history"), help);
        assertTrue(help.endsWith("[console] Unknown subcommand."), help);
    }

    @Test
    void unsponsoredPlayerIsRestrictedOnJoinAndSentToTheLobbyWhenItExists() {
        // With no sponsor_lobby world the player stays at the default spawn in world, yet is still
        // restricted.
        String noLobby = run("join Carol", "status Carol");
        assertTrue(noLobby.contains("Carol: at world 0.0 64.0 0.0, " + RESTRICTED), noLobby);

        // Creating sponsor_lobby only now means Carol's join above was tested without it; Admin is
        // made an operator before joining.
        run("world sponsor_lobby", "op Admin");
        String joined = run("join Bob", "status Bob", "join Admin", "status Admin");
        assertTrue(joined.contains("[to Bob] You are in unverified mode."), joined);
        assertTrue(joined.contains("Bob: at sponsor_lobby 0.0 100.0 0.0, " + RESTRICTED), joined);
        assertTrue(joined.contains("Admin: at world 0.0 64.0 0.0, " + FREE), joined);
        assertFalse(joined.contains("[to Admin]"), joined);
    }

    @Test
    void restrictedPlayerCanOnlyAcceptOrViewInfoUntilSponsored() {
        run("join Alice", "join Bob");
        // Alice is online so that a chat line from the restricted Bob can be shown never to reach
        // anyone.
        String restricted = act();
        for (String action : ACTIONS) {
            assertTrue(restricted.contains("Bob " + action + ": cancelled"), restricted);
        }
        // The move is undone, leaving Bob at x 0.0; after sponsorship the same move carries him to
        // x 1.0.
        assertTrue(restricted.contains("Bob stands at world 0.0 64.0 0.0"), restricted);
        assertTrue(restricted.contains("[to Bob] You are restricted until you accept sponsorship."), restricted);
        assertFalse(restricted.contains("<Bob> hello"), restricted);
        assertTrue(restricted.contains("[to Bob] Only /sponsor accept and /sponsor info are allowed while restricted."), restricted);
        assertFalse(restricted.contains("Sponsor chain"), restricted);
        assertTrue(restricted.contains("[to Bob] Sponsor info for Bob"), restricted);

        // Setting a sponsor from the console releases Bob at once, with no rejoin.
        run("sponsor set Bob Alice");
        String free = act();
        for (String action : ACTIONS) {
            assertTrue(free.contains("Bob " + action + ": done"), free);
        }
        assertTrue(free.contains("Bob stands at world 1.0 64.0 0.0"), free);
        assertTrue(free.contains("[to Alice] <Bob> hello"), free);
        assertTrue(free.contains("[to Bob] Sponsor chain:"), free);
    }

    /**
     * Runs, as Bob, one move, the seven ACTIONS, a chat line and the history and info commands, in
     * that order.
     */
    private String act() {
        return run("Bob does move", "Bob does break", "Bob does place", "Bob does interact", "Bob does hit",
                "Bob does click", "Bob does drop", "Bob does pickup", "Bob: hello", "Bob: /sponsor history", "Bob: /sponsor info");
    }

    @Test
    void bypassReleasesAnOnlinePlayerAndAnOfflineOneWhenTheyJoin() {
        // A bypass on an offline name is only held in memory, so it applies at Carol's next join
        // in this run.
        assertEquals("[console] Player is offline; bypass applied in memory when they join.", run("sponsor bypass Carol"));
        String joined = run("join Carol", "Carol: hi", "Carol does move", "status Carol");
        assertTrue(joined.contains("[to Carol] <Carol> hi"), joined);
        assertTrue(joined.contains("Carol: at world 1.0 64.0 0.0, " + FREE), joined);

        run("join Dave");
        // For an online player the bypass lifts the restriction immediately.
        String online = run("sponsor bypass Dave", "status Dave");
        assertTrue(online.contains("[console] Bypass applied."), online);
        assertTrue(online.contains(FREE), online);
    }
}
