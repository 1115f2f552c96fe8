/*
 * Maps a stream's declared type and URL to a MIME content type for casting, returning null when
 * none can be inferred. Both inputs are trimmed, lowercased and joined with a space. The joined
 * text is then tested for format tokens in a fixed order, and the first hit wins. Only when no
 * token matches is the URL's file extension looked up through Android's MimeTypeMap.
 */
package com.raltavo.moviess.Utils;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class CastMediaTypeResolver {

    private CastMediaTypeResolver() {
    }

    public static String resolveContentType(String streamType, String streamUrl) {
        String normalizedType = normalize(streamType);
        String normalizedUrl = normalize(streamUrl);
        // Searching the joined string lets a token in either the type or the URL decide. For
        // example, an empty type and the URL .../live/index.m3u8?fmt=mp4 give
        // application/x-mpegURL, because HLS is tested before MP4.
        String combined = normalizedType + " " + normalizedUrl;

        if (contains(combined, "m3u8") || contains(combined, "hls")) {
            return "application/x-mpegURL";
        }
        if (contains(combined, "mpd") || contains(combined, "dash")) {
            return "application/dash+xml";
        }
        if (contains(combined, "webm")) {
            return "video/webm";
        }
        if (contains(combined, "mkv")) {
            return "video/x-matroska";
        }
        if (contains(combined, "mp4") || contains(combined, "m4v")) {
            return "video/mp4";
        }
        // "mov" must stand alone, so a path such as /movies/film.avi is not taken for QuickTime.
        if (combined.matches("(?s).*\\bmov\\b.*")) {
            return "video/quicktime";
        }
        if (contains(combined, "avi")) {
            return "video/x-msvideo";
        }
        // The leading dot stops words that merely contain ts from matching MPEG-TS, while a URL
        // ending in .ts does match.
        if (contains(combined, ".ts") || contains(combined, "mpegts")) {
            return "video/mp2t";
        }
        if (contains(combined, "mp3")) {
            return "audio/mpeg";
        }
        if (contains(combined, "aac")) {
            return "audio/mp4a-latm";
        }
        if (contains(combined, "m4a")) {
            return "audio/mp4";
        }
        if (contains(combined, "wav")) {
            return "audio/wav";
        }
        if (contains(combined, "flac")) {
            return "audio/flac";
        }

        String guessedFromExtension = resolveFromExtension(normalizedUrl);
        if (guessedFromExtension != null && !guessedFromExtension.isEmpty()) {
            return guessedFromExtension;
        }

        return null;
    }

    private static boolean contains(String input, String token) {
        return input != null && input.contains(token);
    }

    private static String normalize(String input) {
        return input == null ? "" : input.trim().toLowerCase(Locale.US);
    }

    /**
     * The library's URL extension parser is tried first. When it yields nothing, the text after
     * the last dot of the parsed URI path is used, so /media/clip.ogg gives ogg. Any exception or
     * unknown extension ends in null.
     */
    private static String resolveFromExtension(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }

        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension == null || extension.trim().isEmpty()) {
                String path = Uri.parse(url).getPath();
                if (path != null) {
                    int dotIndex = path.lastIndexOf('.');
                    // At least one character must follow the dot, so a path ending in a dot gives
                    // no extension.
                    if (dotIndex >= 0 && dotIndex + 1 < path.length()) {
                        extension = path.substring(dotIndex + 1);
                    }
                }
            }

            if (extension == null || extension.trim().isEmpty()) {
                return null;
            }

            String mimeType = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            if (mimeType == null || mimeType.trim().isEmpty()) {
                return null;
            }
            return mimeType;
        } catch (Exception ignored) {
            return null;
        }
    }
}
