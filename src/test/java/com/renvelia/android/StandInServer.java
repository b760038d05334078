package com.renvelia.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/**
 * Test helper: runs the stand-in server (stubs/server/StandInServer.java) on the port that the
 * app's settings (res/values/settings.xml) point at, unless one already answers there, with its
 * data files in DATA, a copy of stubs/server's that tests append to.
 */
public final class StandInServer implements AutoCloseable {

    public static final int PORT = 8089;
    public static final Path DATA = Path.of("target/stand-in-server");

    private final Process process;

    private StandInServer(Process process) {
        this.process = process;
    }

    public static StandInServer start() throws IOException {
        try (Socket ignored = new Socket("127.0.0.1", PORT)) {
            return new StandInServer(null);
        } catch (IOException free) {
            // nothing listens yet: start one
        }
        seed();
        File java = new File(System.getProperty("java.home"), "bin/java");
        Process process = new ProcessBuilder(java.getPath(), "stubs/server/StandInServer.java", String.valueOf(PORT), DATA.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IOException("the stand-in server did not start");
        }
        return new StandInServer(process);
    }

    /** Lists a hash as known-bad; the server reads the file on every request. */
    public static void markKnownBad(String sha256) throws IOException {
        Files.writeString(DATA.resolve("known_bad.txt"), sha256 + "\n", StandardOpenOption.APPEND);
    }

    /** Copies stubs/server's data files into DATA, dropping what tests appended. */
    public static void seed() throws IOException {
        Files.createDirectories(DATA);
        for (String name : new String[]{"known_bad.txt", "analyst_codes.txt"}) {
            Files.copy(Path.of("stubs/server", name), DATA.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Override
    public void close() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
