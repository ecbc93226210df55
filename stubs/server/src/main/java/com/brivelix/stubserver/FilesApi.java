package com.brivelix.stubserver;

import static com.brivelix.stubserver.Http.obj;
import static com.brivelix.stubserver.Http.str;

import com.brivelix.stubserver.Http.Raw;
import com.brivelix.stubserver.Http.Req;
import com.google.gson.JsonObject;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Files: OSS-style uploads (STS credentials from getOssToken, then PUT {base}/{bucket}/{objectKey} path style),
 * reading them back, placeholder images (/img/NAME.png), downloads with Range (/download/NAME: APKs, the X5 core)
 * and plain H5 and agreement pages (/h5/..., /protocol/...).
 */
final class FilesApi {
    private static final long STS_TTL_MS = 3_600_000;
    private final State s;
    private final String bucket;
    /** Issued STS credentials: security token -> {accessKeyId, expiresAt}. */
    private final Map<String, String[]> sts = new HashMap<>();

    FilesApi(State s) {
        this.s = s;
        this.bucket = str(s.seed.getAsJsonObject("oss"), "bucket");
    }

    void register(Http.Router r) {
        r.get("/app-api/brivelixApp/common/getOssToken", req -> {
            s.user(req);
            String keyId = "STS." + s.hex(8), token = s.hex(24);
            long expires = System.currentTimeMillis() + STS_TTL_MS;
            sts.put(token, new String[]{keyId, String.valueOf(expires)});
            return obj("accessKeyId", keyId, "accessKeySecret", s.hex(16), "securityToken", token,
                    "expiration", Instant.ofEpochMilli(expires).toString(), "bucket", bucket, "endpoint", s.base);
        });
        r.add("PUT", "/" + bucket + "/{+key}", this::put);
        r.get("/" + bucket + "/{+key}", req -> {
            byte[] data = s.objects.get(req.vars.get("key"));
            return data == null ? ossError(404, "NoSuchKey") : new Raw(200, type(req.vars.get("key")), data);
        });
        r.get("/img/{name}", req -> new Raw(200, "image/png", png(req.vars.get("name"))));
        r.get("/download/{name}", this::download);
        Http.Handler page = req -> {
            String path = req.vars.get("path");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path.substring(path.lastIndexOf('/') + 1)
                    + "</title></head><body><h1>" + path + "</h1><p>" + req.query + "</p></body></html>";
            return new Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        };
        r.get("/h5/{+path}", page);
        r.get("/protocol/{+path}", page);
    }

    /** A PUT needs an unexpired security token and the access key id issued with it. */
    private Object put(Req req) throws Exception {
        String[] cred = sts.get(String.valueOf(req.header("x-oss-security-token")));
        String auth = String.valueOf(req.header("Authorization"));
        // Real OSS checks the request signature computed with the access key secret; this stub
        // matches only the access key id inside the Authorization header (the "OSS id:" form or
        // "Credential=id/"), so the accessKeySecret it hands out is never used and any signature
        // text passes.
        if (cred == null || Long.parseLong(cred[1]) < System.currentTimeMillis()
                || !(auth.startsWith("OSS " + cred[0] + ":") || auth.contains("Credential=" + cred[0] + "/"))) {
            return ossError(403, "AccessDenied");
        }
        s.objects.put(req.vars.get("key"), req.body);
        String md5 = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(req.body));
        return new Raw(200, "application/xml", new byte[0], Map.of("ETag", "\"" + md5 + "\"",
                "x-oss-request-id", s.hex(12), "x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(req.body))));
    }

    private Raw ossError(int status, String code) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + s.hex(12) + "</RequestId></Error>";
        return new Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8), Map.of("x-oss-request-id", s.hex(12)));
    }

    /** CRC-64/XZ (ECMA-182, reflected), the checksum OSS reports for uploads. */
    private static long crc64(byte[] data) {
        long crc = -1;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".apk") ? "application/vnd.android.package-archive" : n.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
    }

    /**
     * A one-colour 64x64 PNG whose colour comes from the name, so different images look different; stored without
     * compression (12 KB, as a picture's size is: a photo picker hides images under 1 KB as broken).
     */
    private static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        ImageWriteParam stored = writer.getDefaultWriteParam();
        stored.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        stored.setCompressionQuality(1f);
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(img, null, null), stored);
        }
        return out.toByteArray();
    }

    /** Size of a generated download: 256 KiB plus up to 64 KiB, fixed per name. */
    static long size(String name) {
        return 262_144 + (name.hashCode() & 0xffff);
    }

    /** The length in seconds of the seed's video, episode or article video served as /download/NAME (60 when none says). */
    private long mediaSeconds(String name) {
        String tail = "/download/" + name;
        for (String kind : new String[]{"videos", "courses", "articles"}) {
            for (JsonObject item : Http.list(s.seed, kind)) {
                for (JsonObject v : kind.equals("videos") ? java.util.List.of(item) : Http.list(item, "videos")) {
                    for (String key : new String[]{"videoUrl480p", "videoUrl720p", "videoUrl", "url"}) {
                        String url = str(v, key);
                        if (url != null && url.endsWith(tail)) return Http.num(v, "duration", 60);
                    }
                }
            }
        }
        return 60;
    }

    /** An MP4 start, ftyp then moov holding an mvhd (timescale 1000), so players read the media's length. */
    private static void mp4Header(byte[] data, long seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(data);
        b.putInt(16).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0);
        b.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        b.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0).putInt(1000)
                .putInt((int) (seconds * 1000));
        while (b.position() < 16 + 8 + 108) b.put((byte) 0);
    }

    private Raw download(Req req) {
        String name = req.vars.get("name");
        byte[] seedBytes = ("yuehome stand-in file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[(int) size(name)];
        for (int i = 0; i < data.length; i++) data[i] = seedBytes[i % seedBytes.length];
        if (name.endsWith(".mp4")) mp4Header(data, mediaSeconds(name));
        String range = req.header("Range");
        if (range == null || !range.startsWith("bytes=")) return new Raw(200, type(name), data, Map.of("Accept-Ranges", "bytes"));
        // Only the start position of the Range header is read and the end is ignored:
        // bytes=100-199 still returns byte 100 through the last byte, with a Content-Range that
        // names that longer span.
        long start = Long.parseLong(range.substring(6, range.indexOf('-')));
        if (start >= data.length) return new Raw(416, type(name), new byte[0], Map.of("Content-Range", "bytes */" + data.length));
        return new Raw(206, type(name), Arrays.copyOfRange(data, (int) start, data.length),
                Map.of("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length, "Accept-Ranges", "bytes"));
    }
}
