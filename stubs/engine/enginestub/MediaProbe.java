/*
 * Stand-in part of the native video engine (libaveditor): what the engine's demuxer reports for a
 * media file — duration (us), display size, rotation and which streams it has. It asks Android's
 * MediaMetadataRetriever / BitmapFactory first and otherwise reads the MP4/M4A, WAV, MP3, PNG and JPEG
 * headers itself, since Robolectric decodes no media.
 */
package enginestub;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

final class MediaProbe {
    long durationUs;
    int width;
    int height;
    int rotation;
    boolean hasVideo;
    boolean hasAudio;
    boolean image;

    static final long IMAGE_DURATION_US = 3_000_000L;

    static MediaProbe of(String path) {
        MediaProbe p = new MediaProbe();
        if (path == null) return p;
        int hash = path.indexOf('#');
        if (hash >= 0) path = path.substring(0, hash);
        File f = new File(path);
        if (!f.isFile()) return p;
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.matches(".*\\.(png|jpe?g|webp|gif|bmp|heic)$") || isImageMagic(f)) {
            p.image = true;
            p.hasVideo = true;
            p.durationUs = IMAGE_DURATION_US;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(path, o);
            } catch (Throwable ignored) {
            }
            p.width = o.outWidth;
            p.height = o.outHeight;
            if (p.width <= 0 || p.height <= 0) p.readImageHeader(f);
            return p;
        }
        p.readRetriever(path);
        if (p.durationUs <= 0) {
            try {
                if (lower.endsWith(".wav")) p.readWav(f);
                else if (lower.endsWith(".mp3")) p.readMp3(f);
                else p.readMp4(f);
            } catch (IOException ignored) {
            }
        }
        return p;
    }

    private static boolean isImageMagic(File f) {
        byte[] b = new byte[4];
        try (FileInputStream in = new FileInputStream(f)) {
            if (in.read(b) < 4) return false;
        } catch (IOException e) {
            return false;
        }
        return (b[0] == (byte) 0x89 && b[1] == 'P') || (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
    }

    private void readRetriever(String path) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) durationUs = Long.parseLong(d) * 1000L;
            String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rot = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (w != null && h != null) {
                width = Integer.parseInt(w);
                height = Integer.parseInt(h);
                hasVideo = true;
            }
            if (rot != null) rotation = Integer.parseInt(rot);
            hasAudio = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;
        } catch (Throwable ignored) {
        } finally {
            try {
                r.release();
            } catch (Throwable ignored) {
            }
        }
    }

    private void readImageHeader(File f) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            int b0 = in.readUnsignedByte(), b1 = in.readUnsignedByte();
            if (b0 == 0x89 && b1 == 'P') {
                in.skipBytes(14);
                width = in.readInt();
                height = in.readInt();
            } else if (b0 == 0xFF && b1 == 0xD8) {
                while (true) {
                    int m = in.readUnsignedByte();
                    if (m != 0xFF) continue;
                    int type = in.readUnsignedByte();
                    int len = in.readUnsignedShort();
                    if (type >= 0xC0 && type <= 0xC3) {
                        in.readUnsignedByte();
                        height = in.readUnsignedShort();
                        width = in.readUnsignedShort();
                        return;
                    }
                    in.skipBytes(len - 2);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private void readWav(File f) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            in.seek(12);
            long byteRate = 0;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] id = new byte[4];
                in.readFully(id);
                long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                String name = new String(id, "US-ASCII");
                if (name.equals("fmt ")) {
                    in.skipBytes(8);
                    byteRate = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
                    in.skipBytes((int) size - 12);
                } else if (name.equals("data")) {
                    if (byteRate > 0) durationUs = size * 1_000_000L / byteRate;
                    hasAudio = true;
                    return;
                } else {
                    in.skipBytes((int) size);
                }
            }
        }
    }

    private static final int[] MP3_KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] MP3_RATES = {44100, 48000, 32000};

    /** Counts the MPEG audio layer III frames after an ID3v2 tag: each adds its samples at its rate. */
    private void readMp3(File f) throws IOException {
        byte[] b = java.nio.file.Files.readAllBytes(f.toPath());
        int i = 0;
        if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
            i = 10 + ((b[6] & 0x7F) << 21 | (b[7] & 0x7F) << 14 | (b[8] & 0x7F) << 7 | (b[9] & 0x7F));
        }
        double seconds = 0;
        while (i + 4 <= b.length) {
            int h = (b[i] & 0xFF) << 24 | (b[i + 1] & 0xFF) << 16 | (b[i + 2] & 0xFF) << 8 | (b[i + 3] & 0xFF);
            int version = (h >> 19) & 3, layer = (h >> 17) & 3, kbpsIndex = (h >> 12) & 15, rateIndex = (h >> 10) & 3;
            if ((h & 0xFFE00000) != 0xFFE00000 || version == 1 || layer != 1 || kbpsIndex == 0 || kbpsIndex == 15 || rateIndex == 3) {
                i++;
                continue;
            }
            boolean v1 = version == 3;
            int rate = MP3_RATES[rateIndex] >> (v1 ? 0 : version == 2 ? 1 : 2);
            int kbps = (v1 ? MP3_KBPS_V1 : MP3_KBPS_V2)[kbpsIndex];
            int samples = v1 ? 1152 : 576;
            i += samples / 8 * kbps * 1000 / rate + ((h >> 9) & 1);
            seconds += (double) samples / rate;
            hasAudio = true;
        }
        durationUs = (long) (seconds * 1_000_000L);
    }

    /** Walks the MP4 boxes: mvhd gives the duration, each trak's tkhd/hdlr its size and kind. */
    private void readMp4(File f) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            walk(in, 0, in.length(), null);
        }
    }

    private void walk(RandomAccessFile in, long start, long end, int[] track) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            in.seek(pos);
            long size = in.readInt() & 0xFFFFFFFFL;
            byte[] t = new byte[4];
            in.readFully(t);
            String type = new String(t, "US-ASCII");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) return;
            long body = pos + header;
            switch (type) {
                case "moov":
                case "mdia":
                    walk(in, body, pos + size, track);
                    break;
                case "trak": {
                    int[] tr = new int[4];
                    walk(in, body, pos + size, tr);
                    if (tr[3] == 1) {
                        hasVideo = true;
                        width = tr[0];
                        height = tr[1];
                        rotation = tr[2];
                    } else if (tr[3] == 2) {
                        hasAudio = true;
                    }
                    break;
                }
                case "mvhd": {
                    int version = in.readUnsignedByte();
                    in.skipBytes(3);
                    long timescale, duration;
                    if (version == 1) {
                        in.skipBytes(16);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readLong();
                    } else {
                        in.skipBytes(8);
                        timescale = in.readInt() & 0xFFFFFFFFL;
                        duration = in.readInt() & 0xFFFFFFFFL;
                    }
                    if (timescale > 0) durationUs = duration * 1_000_000L / timescale;
                    break;
                }
                case "tkhd":
                    if (track != null) {
                        int version = in.readUnsignedByte();
                        in.skipBytes(3 + (version == 1 ? 32 : 20) + 16);
                        int a = in.readInt(), b = in.readInt();
                        in.skipBytes(28);
                        track[0] = in.readInt() >> 16;
                        track[1] = in.readInt() >> 16;
                        int deg = (int) Math.round(Math.toDegrees(Math.atan2(b, a)));
                        track[2] = (deg + 360) % 360;
                    }
                    break;
                case "hdlr":
                    if (track != null) {
                        in.skipBytes(8);
                        byte[] h = new byte[4];
                        in.readFully(h);
                        String ht = new String(h, "US-ASCII");
                        track[3] = ht.equals("vide") ? 1 : ht.equals("soun") ? 2 : 0;
                    }
                    break;
                default:
                    break;
            }
            pos += size;
        }
    }
}
