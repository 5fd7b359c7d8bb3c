package com.brasavan.vumusic.host;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Stand-in for the device's media scanner (part of the media store host, which the JVM lacks):
 * reads title, artist, album, genre and length from a music file itself. Shared by
 * MediaStoreProvider (the rows) and the libVLC stand-in's Media (the length).
 *
 * WAV: RIFF chunks; the length is the data chunk size over the fmt chunk's byte rate, the tags
 * come from a LIST/INFO chunk (INAM title, IART artist, IPRD album, IGNR genre).
 * MP3: ID3v2 text frames (TIT2/TPE1/TALB/TCON, or TT2/TP1/TAL/TCO in v2.2), else ID3v1; the
 * length comes from the first MPEG frame: its Xing/Info frame count when there is one, else the
 * audio size over its bitrate.
 * Other audio extensions get the fallbacks and length 0. Missing title: the file name without its
 * extension; missing artist or album: "<unknown>"; missing genre: null.
 */
public final class AudioFileInfo {

    public static final String UNKNOWN = "<unknown>";

    private static final String[] EXTENSIONS = {"mp3", "wav", "ogg", "flac", "m4a", "aac", "wma"};

    // The ID3v1 genre numbers 0..79, as the format defines them.
    private static final String[] ID3_GENRES = ("Blues,Classic Rock,Country,Dance,Disco,Funk,Grunge,"
            + "Hip-Hop,Jazz,Metal,New Age,Oldies,Other,Pop,R&B,Rap,Reggae,Rock,Techno,Industrial,"
            + "Alternative,Ska,Death Metal,Pranks,Soundtrack,Euro-Techno,Ambient,Trip-Hop,Vocal,"
            + "Jazz+Funk,Fusion,Trance,Classical,Instrumental,Acid,House,Game,Sound Clip,Gospel,"
            + "Noise,AlternRock,Bass,Soul,Punk,Space,Meditative,Instrumental Pop,Instrumental Rock,"
            + "Ethnic,Gothic,Darkwave,Techno-Industrial,Electronic,Pop-Folk,Eurodance,Dream,"
            + "Southern Rock,Comedy,Cult,Gangsta,Top 40,Christian Rap,Pop/Funk,Jungle,"
            + "Native American,Cabaret,New Wave,Psychadelic,Rave,Showtunes,Trailer,Lo-Fi,Tribal,"
            + "Acid Punk,Acid Jazz,Polka,Retro,Musical,Rock & Roll,Hard Rock").split(",");

    public String title;
    public String artist;
    public String album;
    public String genre;
    public long durationMs;
    public String mimeType;

    private AudioFileInfo() {
    }

    public static boolean isAudio(File file) {
        String ext = extension(file);
        for (String e : EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    /** Reads the file; null when it is missing or cannot be read. */
    public static AudioFileInfo read(File file) {
        if (!file.isFile()) {
            return null;
        }
        AudioFileInfo info = new AudioFileInfo();
        String ext = extension(file);
        info.mimeType = "mp3".equals(ext) ? "audio/mpeg" : "wav".equals(ext) ? "audio/x-wav" : "audio/" + ext;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] magic = new byte[4];
            if (in.length() >= 4) {
                in.readFully(magic);
            }
            if ("RIFF".equals(ascii(magic, 0, 4))) {
                info.readWav(in);
            } else if ("mp3".equals(ext) || "ID3".equals(ascii(magic, 0, 3))) {
                info.readMp3(in);
            }
        } catch (IOException e) {
            return null;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (blank(info.title)) {
            info.title = dot > 0 ? name.substring(0, dot) : name;
        }
        if (blank(info.artist)) {
            info.artist = UNKNOWN;
        }
        if (blank(info.album)) {
            info.album = UNKNOWN;
        }
        if (blank(info.genre)) {
            info.genre = null;
        }
        return info;
    }

    private void readWav(RandomAccessFile in) throws IOException {
        long len = in.length();
        long pos = 12;
        long byteRate = 0;
        long dataSize = 0;
        while (pos + 8 <= len) {
            in.seek(pos);
            byte[] head = new byte[8];
            in.readFully(head);
            String id = ascii(head, 0, 4);
            long size = le32(head, 4);
            long body = pos + 8;
            if ("fmt ".equals(id) && size >= 12) {
                byte[] fmt = new byte[12];
                in.readFully(fmt);
                byteRate = le32(fmt, 8);
            } else if ("data".equals(id)) {
                dataSize = Math.min(size, len - body);
            } else if ("LIST".equals(id) && size >= 4 && size <= 1 << 20) {
                byte[] list = new byte[(int) Math.min(size, len - body)];
                in.readFully(list);
                if ("INFO".equals(ascii(list, 0, 4))) {
                    readInfo(list);
                }
            }
            pos = body + size + (size & 1);
        }
        if (byteRate > 0) {
            durationMs = dataSize * 1000 / byteRate;
        }
    }

    private void readInfo(byte[] list) {
        int p = 4;
        while (p + 8 <= list.length) {
            String id = ascii(list, p, 4);
            int size = (int) le32(list, p + 4);
            if (size < 0 || p + 8 + size > list.length) {
                break;
            }
            String text = trim(new String(list, p + 8, size, Charset.forName("UTF-8")));
            if ("INAM".equals(id)) {
                title = text;
            } else if ("IART".equals(id)) {
                artist = text;
            } else if ("IPRD".equals(id)) {
                album = text;
            } else if ("IGNR".equals(id)) {
                genre = genreName(text);
            }
            p += 8 + size + (size & 1);
        }
    }

    private void readMp3(RandomAccessFile in) throws IOException {
        long len = in.length();
        long audioStart = 0;
        long audioEnd = len;
        byte[] head = new byte[10];
        in.seek(0);
        if (len >= 10) {
            in.readFully(head);
        }
        if ("ID3".equals(ascii(head, 0, 3))) {
            int version = head[3];
            int flags = head[5] & 0xff;
            int size = syncsafe(head, 6);
            audioStart = 10 + size + ((flags & 0x10) != 0 ? 10 : 0);
            byte[] tag = new byte[(int) Math.min(size, len - 10)];
            in.readFully(tag);
            readId3v2(tag, version, flags);
        }
        if (len >= 128 + audioStart) {
            byte[] v1 = new byte[128];
            in.seek(len - 128);
            in.readFully(v1);
            if ("TAG".equals(ascii(v1, 0, 3))) {
                audioEnd = len - 128;
                title = blank(title) ? trim(new String(v1, 3, 30, Charset.forName("ISO-8859-1"))) : title;
                artist = blank(artist) ? trim(new String(v1, 33, 30, Charset.forName("ISO-8859-1"))) : artist;
                album = blank(album) ? trim(new String(v1, 63, 30, Charset.forName("ISO-8859-1"))) : album;
                int g = v1[127] & 0xff;
                genre = blank(genre) && g < ID3_GENRES.length ? ID3_GENRES[g] : genre;
            }
        }
        readFirstFrame(in, audioStart, audioEnd);
    }

    private void readId3v2(byte[] tag, int version, int flags) {
        int p = 0;
        if ((flags & 0x40) != 0 && tag.length >= 4) {
            // extended header: v2.4 counts its own size bytes, v2.3 does not
            p = version >= 4 ? syncsafe(tag, 0) : (int) be32(tag, 0) + 4;
        }
        int headSize = version <= 2 ? 6 : 10;
        while (p >= 0 && p + headSize <= tag.length && tag[p] != 0) {
            String id;
            int size;
            if (version <= 2) {
                id = ascii(tag, p, 3);
                size = ((tag[p + 3] & 0xff) << 16) | ((tag[p + 4] & 0xff) << 8) | (tag[p + 5] & 0xff);
            } else {
                id = ascii(tag, p, 4);
                size = version >= 4 ? syncsafe(tag, p + 4) : (int) be32(tag, p + 4);
            }
            int body = p + headSize;
            if (size < 0 || body + size > tag.length) {
                break;
            }
            if (size > 1) {
                if ("TIT2".equals(id) || "TT2".equals(id)) {
                    title = text(tag, body, size);
                } else if ("TPE1".equals(id) || "TP1".equals(id)) {
                    artist = text(tag, body, size);
                } else if ("TALB".equals(id) || "TAL".equals(id)) {
                    album = text(tag, body, size);
                } else if ("TCON".equals(id) || "TCO".equals(id)) {
                    genre = genreName(text(tag, body, size));
                }
            }
            p = body + size;
        }
    }

    private void readFirstFrame(RandomAccessFile in, long start, long end) throws IOException {
        byte[] buf = new byte[(int) Math.max(0, Math.min(65536, end - start))];
        in.seek(start);
        in.readFully(buf);
        for (int i = 0; i + 4 <= buf.length; i++) {
            if ((buf[i] & 0xff) != 0xff || (buf[i + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int version = (buf[i + 1] >> 3) & 3; // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int layer = 4 - ((buf[i + 1] >> 1) & 3); // 1, 2 or 3
            int rateIndex = (buf[i + 2] >> 4) & 15;
            int freqIndex = (buf[i + 2] >> 2) & 3;
            if (version == 1 || layer == 4 || rateIndex == 0 || rateIndex == 15 || freqIndex == 3) {
                continue;
            }
            boolean mpeg1 = version == 3;
            int kbps = bitrate(mpeg1, layer, rateIndex);
            int sampleRate = new int[]{44100, 48000, 32000}[freqIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
            int samples = layer == 1 ? 384 : layer == 3 && !mpeg1 ? 576 : 1152;
            boolean mono = ((buf[i + 3] >> 6) & 3) == 3;
            int xing = i + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            if (xing + 12 <= buf.length) {
                String mark = ascii(buf, xing, 4);
                if (("Xing".equals(mark) || "Info".equals(mark)) && (be32(buf, xing + 4) & 1) != 0) {
                    durationMs = be32(buf, xing + 8) * samples * 1000 / sampleRate;
                    return;
                }
            }
            durationMs = (end - start - i) * 8 / kbps;
            return;
        }
    }

    private static int bitrate(boolean mpeg1, int layer, int index) {
        int[] table;
        if (mpeg1) {
            table = layer == 1 ? new int[]{32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}
                    : layer == 2 ? new int[]{32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384}
                    : new int[]{32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        } else {
            table = layer == 1 ? new int[]{32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256}
                    : new int[]{8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        }
        return table[index - 1];
    }

    /** An ID3v2 text frame: encoding byte, then the text; only the first of several values. */
    private static String text(byte[] b, int off, int size) {
        String cs = new String[]{"ISO-8859-1", "UTF-16", "UTF-16BE", "UTF-8"}[Math.min(b[off] & 3, 3)];
        String s = new String(b, off + 1, size - 1, Charset.forName(cs));
        int nul = s.indexOf('\0');
        return trim(nul >= 0 ? s.substring(0, nul) : s);
    }

    /** "17", "(17)" and "(17)Rock" name a genre by its ID3v1 number; text stays as it is. */
    private static String genreName(String s) {
        if (s == null) {
            return null;
        }
        String number = s;
        if (s.startsWith("(") && s.indexOf(')') > 0) {
            String rest = trim(s.substring(s.indexOf(')') + 1));
            if (!rest.isEmpty()) {
                return rest;
            }
            number = s.substring(1, s.indexOf(')'));
        }
        if (number.matches("\\d{1,3}")) {
            int n = Integer.parseInt(number);
            return n < ID3_GENRES.length ? ID3_GENRES[n] : null;
        }
        return s;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static String trim(String s) {
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String ascii(byte[] b, int off, int n) {
        return off + n <= b.length ? new String(b, off, n, Charset.forName("ISO-8859-1")) : "";
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    private static long be32(byte[] b, int off) {
        return (b[off] & 0xffL) << 24 | (b[off + 1] & 0xffL) << 16 | (b[off + 2] & 0xffL) << 8 | (b[off + 3] & 0xffL);
    }

    private static int syncsafe(byte[] b, int off) {
        return (b[off] & 0x7f) << 21 | (b[off + 1] & 0x7f) << 14 | (b[off + 2] & 0x7f) << 7 | (b[off + 3] & 0x7f);
    }
}
