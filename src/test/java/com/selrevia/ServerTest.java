package com.selrevia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs SelreVia in the stand-in server as its console does, in a temporary folder.
 */
abstract class ServerTest {

    /**
     * A new empty folder for each test.
     */
    @TempDir
    Path dir;

    final List<String> out = new ArrayList<>();
    Server server;

    @BeforeEach
    void start() throws Exception {
        // Enabling here writes the plugin's files into dir.
        server = new Server(dir.toFile(), out::add);
        server.enablePlugin();
    }

    /** Types the console lines and returns what they printed. */
    String run(String... lines) {
        // Cleared first so the result holds only these lines' output.
        out.clear();
        for (String line : lines) {
            server.handle(line);
        }
        // No trailing newline; tests compare exact text.
        return String.join("\n", out);
    }

    /** Writes one value into the plugin's config.yml; "sponsor reload" reads it. */
    void config(String path, Object value) throws IOException {
        File file = dir.resolve("plugins/SelreVia/config.yml").toFile();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
    }
}
