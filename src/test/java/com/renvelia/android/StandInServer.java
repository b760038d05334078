package com.renvelia.android;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: runs the stand-in server (stubs/server/StandInServer.java) on the port that the
 * app's settings (res/values/settings.xml) point at, unless one already answers there.
 */
public final class StandInServer implements AutoCloseable {

    public static final int PORT = 8089;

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
        File java = new File(System.getProperty("java.home"), "bin/java");
        Process process = new ProcessBuilder(java.getPath(), "stubs/server/StandInServer.java", String.valueOf(PORT))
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
