/* Stand-in for ExoPlayer r1's HlsPlaylistParser (not served): parses master playlists (variants, audio and subtitle renditions) and media playlists (segments, end). */
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist>
{
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> lines = new ArrayList<String>();
        for (String line; (line = reader.readLine()) != null; )
        {
            if (!line.trim().isEmpty())
            {
                lines.add(line.trim());
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U"))
        {
            throw new IOException("Input does not start with the #EXTM3U header: " + connectionUrl);
        }
        for (String line : lines)
        {
            if (line.startsWith("#EXT-X-STREAM-INF:"))
            {
                return parseMaster(connectionUrl, lines);
            }
        }
        return parseMedia(connectionUrl, lines);
    }

    private static HlsMasterPlaylist parseMaster(String baseUri, List<String> lines) throws IOException
    {
        List<Variant> variants = new ArrayList<Variant>();
        List<Variant> audios = new ArrayList<Variant>();
        List<Variant> subtitles = new ArrayList<Variant>();
        for (int i = 1; i < lines.size(); i++)
        {
            String line = lines.get(i);
            if (line.startsWith("#EXT-X-STREAM-INF:"))
            {
                Map<String, String> attributes = attributes(line);
                if (!attributes.containsKey("BANDWIDTH") || i + 1 >= lines.size())
                {
                    throw new IOException("Incomplete #EXT-X-STREAM-INF: " + line);
                }
                int width = -1;
                int height = -1;
                String resolution = attributes.get("RESOLUTION");
                if (resolution != null)
                {
                    String[] size = resolution.split("x");
                    width = Integer.parseInt(size[0]);
                    height = Integer.parseInt(size[1]);
                }
                String url = resolve(baseUri, lines.get(++i));
                variants.add(new Variant(url, new Format(Integer.toString(variants.size()), "video/mp2t", width, height,
                        Integer.parseInt(attributes.get("BANDWIDTH")), null)));
            }
            else if (line.startsWith("#EXT-X-MEDIA:"))
            {
                Map<String, String> attributes = attributes(line);
                String uri = attributes.get("URI");
                // A rendition with no URI is dropped here. ExoPlayer keeps its language as that of
                // the audio or captions muxed into the variants.
                if (uri == null)
                {
                    continue;
                }
                String type = attributes.get("TYPE");
                Format format = new Format(attributes.get("NAME"), "SUBTITLES".equals(type) ? "text/vtt" : "audio/mp4a-latm",
                        -1, -1, -1, attributes.get("LANGUAGE"));
                if ("AUDIO".equals(type))
                {
                    audios.add(new Variant(resolve(baseUri, uri), format));
                }
                else if ("SUBTITLES".equals(type))
                {
                    subtitles.add(new Variant(resolve(baseUri, uri), format));
                }
            }
        }
        return new HlsMasterPlaylist(baseUri, variants, audios, subtitles);
    }

    private static HlsMediaPlaylist parseMedia(String baseUri, List<String> lines) throws IOException
    {
        List<HlsMediaPlaylist.Segment> segments = new ArrayList<HlsMediaPlaylist.Segment>();
        boolean live = true;
        // Only #EXTINF and #EXT-X-ENDLIST are read here. ExoPlayer's parser also reads tags such
        // as the media sequence, target duration, keys, byte ranges and discontinuities.
        for (int i = 1; i < lines.size(); i++)
        {
            String line = lines.get(i);
            if (line.startsWith("#EXTINF:") && i + 1 < lines.size())
            {
                String duration = line.substring("#EXTINF:".length()).split(",")[0];
                segments.add(new HlsMediaPlaylist.Segment(resolve(baseUri, lines.get(++i)), (long) (Double.parseDouble(duration) * 1000000)));
            }
            else if (line.startsWith("#EXT-X-ENDLIST"))
            {
                live = false;
            }
        }
        return new HlsMediaPlaylist(baseUri, segments, live);
    }

    private static Map<String, String> attributes(String line)
    {
        Map<String, String> attributes = new HashMap<String, String>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find())
        {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    static String resolve(String baseUri, String reference)
    {
        return URI.create(baseUri).resolve(reference).toString();
    }
}
