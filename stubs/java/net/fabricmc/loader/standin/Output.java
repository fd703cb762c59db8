// Stand-in launcher's console: every line that reaches the local player or the console (the part
// of Minecraft's chat and log that a player would see) is printed here and kept for tests.
package net.fabricmc.loader.standin;

import java.util.ArrayList;
import java.util.List;

public final class Output {
    private static final List<String> LINES = new ArrayList<>();

    private Output() {
    }

    public static synchronized void line(String text) {
        LINES.add(text);
        System.out.println(text);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
