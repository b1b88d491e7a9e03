package com.pelnolor;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs one of the host starts in its own process, as a player would run the game. */
public final class Starts {

    /** What a start printed and how it ended. */
    public record Ran(int exit, String output) {}

    private Starts() {}

    /**
     * Runs the start's main class on the game folder, typing the console lines.
     *
     * @param mainClass the start, e.g. {@code host.FabricStart}.
     * @param gameDir the game folder.
     * @param console the console lines, each ended by a line break.
     * @param options the start's options after the game folder, e.g. {@code --mods theoneprobe}.
     */
    public static Ran run(String mainClass, Path gameDir, String console, String... options)
            throws IOException, InterruptedException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path"), mainClass,
                gameDir.toString()));
        command.addAll(List.of(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (OutputStream in = process.getOutputStream()) {
            in.write(console.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the start did not end:\n" + output);
        }
        return new Ran(process.exitValue(), output);
    }
}
