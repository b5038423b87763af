package com.telneno.liveorecounter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the plugin in the stand-in server of stubs/ as the README's start does (plugin.yml, then
 * onEnable), types console lines and returns what they printed.
 */
abstract class ServerTest {
    /**
     * One folder per test, kept across restarts within that test.
     */
    @TempDir
    File folder;
    StandInServer server;
    private ByteArrayOutputStream output;

    @BeforeEach
    void start() throws Exception {
        // Each start gets a new buffer, so offsets taken before a restart do not apply after it.
        output = new ByteArrayOutputStream();
        server = new StandInServer(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /**
     * The file is written before the restart so the next enable reads it instead of the default.
     */
    void restartWithConfig(String yaml) throws Exception {
        Files.writeString(dataFile("config.yml").toPath(), yaml);
        restart();
    }

    File dataFile(String name) {
        return new File(folder, "plugins/LiveOreCounter/" + name);
    }

    String run(String... lines) {
        int from = output.size();
        for (String line : lines) server.handle(line);
        return since(from);
    }

    String ticks(int count) {
        int from = output.size();
        for (int i = 0; i < count; i++) server.tick();
        return since(from);
    }

    String saved() throws IOException {
        return Files.readString(dataFile("player-data.properties").toPath());
    }

    String since(int from) {
        byte[] bytes = output.toByteArray();
        // Offsets are buffer sizes taken between whole writes, so decoding from them never splits
        // a UTF-8 character.
        return new String(Arrays.copyOfRange(bytes, from, bytes.length), StandardCharsets.UTF_8);
    }

    static void assertShows(String output, String... expected) {
        for (String text : expected) assertTrue(output.contains(text), "expected \"" + text + "\" in:\n" + output);
    }

    static void assertHides(String output, String... unexpected) {
        for (String text : unexpected) assertFalse(output.contains(text), "did not expect \"" + text + "\" in:\n" + output);
    }
}
