package com.melnevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends GameTestBase {
    @Test
    void startLoadsTheModAndWritesTheDefaultConfig() throws Exception {
        JsonObject written = new Gson().fromJson(Files.readString(CONFIG_DIR.resolve("borrowed_echo.json")), JsonObject.class);
        assertEquals(new Gson().toJsonTree(new MelneVanConfig()), written);
        assertTrue(command("melnevan clips").contains("[Player] In-memory voice clips for you: 0"));
    }
}
