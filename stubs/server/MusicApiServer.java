/*
 * Stand-in for the music app's API server (http://api.musicapp.example/api/v1/...), which can't be had
 * here: the three calls the editor makes, answered from a small catalogue of pieces and piano notes.
 * Run it with `java stubs/server/MusicApiServer.java [port]` and point the app at it with an HTTP
 * proxy setting (http.proxyHost/http.proxyPort, or the phone's HTTP proxy); the app keeps its URLs.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

public class MusicApiServer {

    /** A piece: its bars of beatsPerBar beats at bpm; the first beat is the bar, the others its paces. */
    record Piece(String aid, String name, int bpm, int beatsPerBar, int bars) {
    }

    static final List<Piece> PIECES = List.of(
            new Piece("1", "Twinkle Twinkle", 60, 4, 2),
            new Piece("2", "Ode to Joy", 120, 4, 4));

    /** The piano's note groups by octave; each holds the numbered notes 1-7, the middle one the rest 0 too. */
    static final String[] GROUPS = {"Low", "Middle", "High"};
    static final int[] SEMITONES = {0, 2, 4, 5, 7, 9, 11};

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Music API stand-in on port " + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/5ffc2fa28c05b", handler("aid", MusicApiServer::piece));
        server.createContext("/api/v1/5ffd069972015", handler("tone", MusicApiServer::noteGroups));
        server.createContext("/api/v1/5ffd09a5aa499", handler("id", MusicApiServer::note));
        server.start();
        return server;
    }

    /** Answers a POST from one form field; a null answer is a 404. */
    static HttpHandler handler(String field, Function<String, String> answer) {
        return exchange -> {
            String value = null;
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && URLDecoder.decode(kv[0], StandardCharsets.UTF_8).equals(field)) {
                    value = URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
            String json = value == null ? null : answer.apply(value);
            send(exchange, json == null ? 404 : 200, json == null ? "{}" : json);
        };
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String piece(String aid) {
        for (Piece piece : PIECES) {
            if (piece.aid().equals(aid)) {
                double beat = 60.0 / piece.bpm();
                List<String> bars = new ArrayList<>();
                for (int bar = 0; bar < piece.bars(); bar++) {
                    List<String> paces = new ArrayList<>();
                    for (int b = 1; b < piece.beatsPerBar(); b++) {
                        paces.add(String.format("{\"name\":\"%d-%d\",\"seconds\":%s}", bar + 1, b + 1,
                                seconds((bar * piece.beatsPerBar() + b) * beat)));
                    }
                    bars.add(String.format("{\"name\":\"%d\",\"seconds\":%s,\"pace\":[%s]}", bar + 1,
                            seconds(bar * piece.beatsPerBar() * beat), String.join(",", paces)));
                }
                int total = (int) Math.round(piece.bars() * piece.beatsPerBar() * beat);
                return String.format("{\"code\":1,\"msg\":\"ok\",\"data\":{\"name\":\"%s\",\"music\":\"%s\","
                                + "\"format_duration\":\"%02d:%02d\",\"lists\":[%s]}}", piece.name(),
                        "http://api.musicapp.example/music/" + aid + ".mp3", total / 60, total % 60,
                        String.join(",", bars));
            }
        }
        return null;
    }

    static String seconds(double seconds) {
        return seconds == Math.rint(seconds) ? String.valueOf((long) seconds) : String.valueOf(seconds);
    }

    static String noteGroups(String tone) {
        if (!"piano".equals(tone)) {
            return null;
        }
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < GROUPS.length; g++) {
            List<String> notes = new ArrayList<>();
            for (int no = g == 1 ? 0 : 1; no <= SEMITONES.length; no++) {
                notes.add(String.format("{\"id\":%d,\"name\":\"%d\"}", (g + 1) * 10 + no, no));
            }
            groups.add(String.format("{\"name\":\"%s\",\"lists\":[%s]}", GROUPS[g], String.join(",", notes)));
        }
        return "{\"code\":1,\"msg\":\"ok\",\"data\":[" + String.join(",", groups) + "]}";
    }

    static String note(String id) {
        int group = -1;
        int no = 0;
        try {
            group = Integer.parseInt(id) / 10 - 1;
            no = Integer.parseInt(id) % 10;
        } catch (NumberFormatException e) {
            // not a note id
        }
        if (group < 0 || group >= GROUPS.length || no < 1 || no > SEMITONES.length) {
            return "{\"code\":\"0\",\"msg\":\"No sound for note " + id + "\"}";
        }
        int midi = 12 * (group + 4) + SEMITONES[no - 1];
        double frequency = 440 * Math.pow(2, (midi - 69) / 12.0);
        return String.format("{\"code\":\"1\",\"msg\":\"ok\",\"data\":{\"fileUrl\":\"%s\",\"group\":\"%s\",\"no\":\"%d\"}}",
                Base64.getEncoder().encodeToString(wav(frequency)), GROUPS[group], no);
    }

    /** A 0.3 s sine tone at the frequency: 8 kHz, 16-bit mono PCM in a WAV file. */
    static byte[] wav(double frequency) {
        int rate = 8000;
        int samples = rate * 3 / 10;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLittleEndian(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLittleEndian(out, 16, 4);
        writeLittleEndian(out, 1, 2);
        writeLittleEndian(out, 1, 2);
        writeLittleEndian(out, rate, 4);
        writeLittleEndian(out, rate * 2, 4);
        writeLittleEndian(out, 2, 2);
        writeLittleEndian(out, 16, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLittleEndian(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            writeLittleEndian(out, (int) (Math.sin(2 * Math.PI * frequency * i / rate) * 12000), 2);
        }
        return out.toByteArray();
    }

    static void writeLittleEndian(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i));
        }
    }
}
