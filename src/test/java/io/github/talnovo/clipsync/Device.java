/*
 * Runs another device as a separate JVM that executes Host through JUnitCore, with its own temp
 * dir and a clipsync.properties file written there. The test drives it with text commands on its
 * stdin, such as "copy", "clip" and "quit". A daemon thread gathers every stdout and stderr line
 * into lines. The has, await and awaitClip methods search that list under its monitor, and the
 * reader's notifyAll wakes any waiter.
 */
package io.github.talnovo.clipsync;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Another device for the tests: the start program (Host) in a process of its own, with its own identity. */
final class Device implements AutoCloseable {
    final File dir;
    final Process process;
    final PrintWriter input;
    final List<String> lines = new ArrayList<>();

    Device(String... config) throws IOException {
        dir = Files.createTempDirectory("clipsync-device").toFile();
        Properties properties = new Properties();
        properties.setProperty("files_dir", dir + "/ClipSync");
        // Config comes as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // config[i + 1], and a key given twice keeps its last value.
        for (int i = 0; i < config.length; i += 2) {
            properties.setProperty(config[i], config[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(new File(dir, "clipsync.properties"))) {
            properties.store(out, null);
        }
        // The class path comes from surefire.test.class.path when Maven Surefire sets it, else
        // java.class.path. clipsync.nsd is shared when the test JVM sets it, else private to this
        // dir. Stderr is merged into the lines that are read.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--add-opens=java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
                "-Dclipsync.dir=" + dir, "-Dclipsync.nsd=" + System.getProperty("clipsync.nsd", dir + "/nsd"),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "org.junit.runner.JUnitCore", Host.class.getName()).redirectErrorStream(true);
        builder.environment().put("PATH", "/system/bin");
        process = builder.start();
        // Autoflush is on, so each command reaches the child as soon as send prints it.
        input = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        // As a daemon, the reader cannot keep the test JVM alive if the child's output never
        // closes.
        reader.setDaemon(true);
        reader.start();
    }

    void send(String action) {
        input.println(action);
    }

    boolean has(String text) {
        synchronized (lines) {
            return lines.stream().anyMatch(line -> line.contains(text));
        }
    }

    /** The first output line holding text, waiting up to two minutes for it. */
    String await(String text) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 120000;
        synchronized (lines) {
            // seen survives each wait, so no line is scanned twice. wait releases the monitor so
            // the reader can add lines, and each wake-up rechecks both the new lines and the
            // deadline.
            for (int seen = 0; ; ) {
                for (; seen < lines.size(); seen++) {
                    if (lines.get(seen).contains(text)) {
                        return lines.get(seen);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no \"" + text + "\" in:\n" + String.join("\n", lines));
                }
                lines.wait(left);
            }
        }
    }

    /** Waits up to a minute for text to be on this device's clipboard, by its answers from now on. */
    void awaitClip(String text) throws InterruptedException {
        int from;
        synchronized (lines) {
            // Only lines after this snapshot count, so an answer to an earlier "clip" query cannot
            // satisfy this wait. contains needs the whole line to equal "clip: " + text.
            from = lines.size();
        }
        // Sixty queries one second apart give about a minute.
        for (int i = 0; i < 60; i++) {
            send("clip");
            Thread.sleep(1000);
            synchronized (lines) {
                if (lines.subList(from, lines.size()).contains("clip: " + text)) {
                    return;
                }
            }
        }
        throw new AssertionError("the clipboard never held " + text + " in:\n" + String.join("\n", lines));
    }

    @Override
    public void close() throws InterruptedException {
        send("quit");
        // The child gets 20 seconds to quit on its own before it is killed.
        if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
    }
}
