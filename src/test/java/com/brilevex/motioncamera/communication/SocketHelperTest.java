/*
 * Checks that SocketHelper cuts the camera's command stream into messages at each '#', even when a
 * message is split over two writes. It also checks that the text after a message's third '&',
 * later '&'s kept, reaches EventBus subscribers as the extra of an action_track_return_info
 * broadcast. The test plays the camera: it listens on the command address and port before
 * connecting, then collects the extras that reach onEvent.
 */
package com.brilevex.motioncamera.communication;

import static org.junit.Assert.assertEquals;

import com.brilevex.common.model.BroadcastActionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocketHelperTest {
    /**
     * Filled by onEvent while the test thread polls its size, so a thread-safe list is used.
     */
    private final List<String> boxes = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(BroadcastActionEvent event) {
        if ("action_track_return_info".equals(event.getAction())) boxes.add(event.getExtra());
    }

    @Test
    public void framesAreCutAtEachHashAcrossReadsAndKeepAmpersandsInTheirMessage() throws Exception {
        // Registered before connecting so no message can be posted before the subscriber exists.
        EventBus.getDefault().register(this);
        // A backlog of 1 is enough for the single connection that connectSocket makes.
        try (ServerSocket camera = new ServerSocket(CMD.CMDPORT, 1, InetAddress.getByName(CMD.CMDIP))) {
            SocketHelper.getInstance().connectSocket();
            try (Socket s = camera.accept()) {
                OutputStream out = s.getOutputStream();
                // One whole message plus the first bytes "1&78" of the next, which must be held
                // until the rest arrives.
                out.write("1&780&4&x:1;y:2;w:3;h:4;&f:1;#1&78".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // The pause makes it likely that the second write arrives as a separate read.
                Thread.sleep(100);
                out.write("0&4&x:5;y:6;w:7;h:8;f:1;#".getBytes(StandardCharsets.UTF_8));
                out.flush();
                // Polls for up to 100 × 20 ms = 2 s, stopping as soon as both extras are in.
                for (int i = 0; i < 100 && boxes.size() < 2; i++) Thread.sleep(20);
            }
        } finally {
            // Both singletons are reset even when the test fails, so no socket or subscriber
            // carries into other tests.
            SocketHelper.getInstance().disConnectSocket();
            EventBus.getDefault().unregister(this);
        }
        assertEquals(List.of("x:1;y:2;w:3;h:4;&f:1;", "x:5;y:6;w:7;h:8;f:1;"), boxes);
    }
}
