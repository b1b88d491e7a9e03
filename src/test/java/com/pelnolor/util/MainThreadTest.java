package com.pelnolor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pelnolor.Trmt;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainThreadTest {

    @AfterEach
    void noServer() {
        Trmt.useHost(null);
    }

    @Test
    void serverWorkRunsInOrderOnTheServerThreadAtItsTick(@TempDir Path world) throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        server.start();
        Trmt.useHost(() -> server);
        List<String> ran = new ArrayList<>();
        Thread network = new Thread(() -> {
            for (String each : new String[] {"a", "b", "c"}) {
                MainThread.onServer(() -> ran.add(each + (Trmt.onServerThread() ? "" : " off the server thread")));
            }
        });
        network.start();
        network.join();
        assertEquals(List.of(), ran);
        server.tickServer(() -> true);
        assertEquals(List.of("a", "b", "c"), ran);

        Trmt.useHost(null);
        MainThread.onServer(() -> ran.add("with no server"));
        server.tickServer(() -> true);
        assertEquals(3, ran.size());
    }

    @Test
    void clientWorkRunsInSubmissionOrder() {
        List<Integer> ran = new ArrayList<>();
        for (int at = 0; at < 3; at++) {
            int each = at;
            MainThread.onClient(() -> ran.add(each));
        }
        Minecraft.getInstance().runAllTasks();
        assertEquals(List.of(0, 1, 2), ran);
    }
}
