/*
 * Runs one lazily started HTTP server on the loopback address, backed by a map from request path
 * to playlist text, so tests can give the player a real URL for HLS text built here. serve
 * registers the text and returns its URL, and the one handler answers every path from the shared
 * map, so later registrations need no restart. VOD and LIVE are composed with segments(), whose
 * counts set each playlist's length and cue times.
 */
package tv.milevex.tvsdk;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Serves the tests' stream descriptions (small HLS playlists) on the loopback interface. */
public final class StreamServer
{
    /**
     * Keys carry the leading slash of the request path. The map is concurrent because the server's
     * handler reads it while tests write to it.
     */
    private static final Map<String, String> FILES = new ConcurrentHashMap<String, String>();
    private static HttpServer server;

    /** The URL that serves playlist under name; unknown names answer 404. */
    public static synchronized String serve(String name, String playlist) throws IOException
    {
        if (server == null)
        {
            // Port 0 lets the system pick a free port, which is read back from getAddress() when
            // each URL is built.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                String body = FILES.get(exchange.getRequestURI().getPath());
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells the server that no body follows, which is what the 404 for
                // an unknown name sends.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(bytes);
                }
            });
            server.start();
        }
        // Serving the same name again replaces its playlist for later requests.
        FILES.put("/" + name, playlist);
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/" + name;
    }

    /** Content of 120 s with two ad cues (20 s: 30 s avail, 60 s: 15 s avail), two variants, two audio tracks, captions and SCTE35/custom tags. */
    public static final String VOD = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x480\nlow.m3u8\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\nhigh.m3u8\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",DEFAULT=YES\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Spanish\"\n"
            + "#EXT-X-MEDIA:TYPE=CLOSED-CAPTIONS,GROUP-ID=\"cc\",NAME=\"English CC\",INSTREAM-ID=\"CC1\",DEFAULT=YES\n"
            + segments(0, 2, 10)
            + "#EXT-X-CUE-OUT:DURATION=30\n#EXT-X-ASSET:CAID=0x4142\n"
            + segments(2, 2, 10)
            + "#EXT-X-SCTE35:CUE=\"/DAlAAAAAAAAAP/wFAUAAAABf+/+AAAAAH4AUmXAAAAAAAA=\"\n#EXT-X-PROGRAM:ID=42,TITLE=\"Second half\"\n"
            + segments(4, 2, 10)
            + "#EXT-X-CUE-OUT:DURATION=15\n#EXT-X-ASSET:CAID=0x4143\n"
            + segments(6, 6, 10) + "#EXT-X-ENDLIST\n";

    /** A live window of 60 s (6 s segments, live point at 42 s) with ad cues at 30 s (behind the live point) and 48 s. */
    public static final String LIVE = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:6\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=960x540\nlive.m3u8\n"
            + segments(0, 5, 6)
            + "#EXT-X-CUE-OUT:DURATION=20\n#EXT-X-ASSET:CAID=0x4142\n"
            + segments(5, 3, 6)
            + "#EXT-X-CUE-OUT:DURATION=20\n#EXT-X-ASSET:CAID=0x4143\n"
            + segments(8, 2, 6);

    /**
     * Appends count segments numbered from first, each seconds long; segments(2, 2, 10) adds
     * seg2.ts and seg3.ts, 20 s in all. VOD's 2+2+2+6 ten-second segments give its 120 s with cues
     * after 20 s and 60 s. LIVE's 5+3+2 six-second segments give 60 s with cues at 30 s and 48 s.
     */
    private static String segments(int first, int count, int seconds)
    {
        StringBuilder playlist = new StringBuilder();
        for (int i = first; i < first + count; i++)
        {
            playlist.append("#EXTINF:").append(seconds).append(",\nseg").append(i).append(".ts\n");
        }
        return playlist.toString();
    }

    private StreamServer()
    {
    }
}
