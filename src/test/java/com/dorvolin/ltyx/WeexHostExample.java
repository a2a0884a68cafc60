/*
 * Replays a script of bridge calls against one WeexPage under Robolectric. It prints each script
 * line and then only the output lines that line produced, so the run reads as a transcript. A
 * small local HTTP service runs alongside for the whole script and is stopped after the page
 * closes.
 */
package com.dorvolin.ltyx;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the JS host of one page: reads the calls file named by -Dcalls and makes each call through
 * the Weex bridge, printing what comes back. Without -Dcalls it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeexHostExample {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        // With no script the test returns at once, so an ordinary test run skips it.
        if (calls == null || calls.isEmpty()) {
            return;
        }
        WeexPage page = new WeexPage();
        HttpServer shares = shareService();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Output lines up to this count belong to earlier script lines; only the ones after it
            // are printed.
            int printed = page.lines.size();
            try {
                perform(page, line);
            } catch (Exception e) {
                // For a wrapped exception the cause's message is printed, or the throwable itself
                // when there is no message, and the script goes on.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + (cause.getMessage() != null ? cause.getMessage() : cause));
            }
            // Pumping first lets answers queued by the call appear before printing.
            page.pump();
            for (String out : page.lines.subList(printed, page.lines.size())) {
                System.out.println(out);
            }
        }
        page.close();
        shares.stop(0);
    }

    /**
     * The example's own sharing service on localhost:18080, where a calls file points
     * IOTModule.shareDeviceDelete: it answers a DELETE with what it deleted.
     */
    private static HttpServer shareService() throws Exception {
        // The port is fixed: if it is already taken, create throws and the run stops before any
        // script line.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
        server.createContext("/", exchange -> {
            boolean delete = "DELETE".equals(exchange.getRequestMethod());
            // A DELETE gets 200 and echoes the path it deleted, e.g.
            // {"retCode":"00000","deleted":"/share/7"}; any other method gets 405.
            byte[] body = (delete ? "{\"retCode\":\"00000\",\"deleted\":\"" + exchange.getRequestURI().getPath() + "\"}"
                    : "{\"retCode\":\"405\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(delete ? 200 : 405, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * One line: "wait MS", "result CODE RESULT [{extras}]", "click TEXT" (the user taps what shows
     * TEXT), "fix LAT LON" (a GPS fix) or "Module.method [json, args, ...]".
     */
    private static void perform(WeexPage page, String line) {
        // The first word picks the action, and the rest is its argument text.
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "wait":
                page.waitFor(Long.parseLong(rest));
                break;
            case "result":
                // For example "result 120 -1 {"qr_scan_result":"X"}" gives request 120, result
                // code -1 and those extras; without the third part the extras are null.
                String[] args = rest.split("\\s+", 3);
                page.result(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                        args.length > 2 ? JSON.parseObject(args[2]) : null);
                break;
            case "click":
                page.click(rest);
                break;
            case "fix":
                String[] at = rest.split("\\s+");
                page.fix(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
                break;
            default:
                int dot = parts[0].indexOf('.');
                // The rest is wrapped in brackets and parsed as a JSON array, so
                // QRCodeEvent.toCopy "A", "c" calls toCopy on QRCodeEvent with "A" and "c". A
                // first word without a dot makes substring throw, and run prints that as an error.
                Object ret = page.call(parts[0].substring(0, dot), parts[0].substring(dot + 1),
                        JSON.parseArray("[" + rest + "]").toArray());
                // A non-null return from the call is added to the output as "= " plus its JSON.
                if (ret != null) {
                    page.lines.add("= " + JSON.toJSONString(ret));
                }
                break;
        }
    }
}
