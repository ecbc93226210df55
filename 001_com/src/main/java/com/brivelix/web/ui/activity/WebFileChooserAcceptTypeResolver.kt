package com.brivelix.web.ui.activity

import java.net.URLConnection

internal object WebFileChooserAcceptTypeResolver {
    private const val MIME_ALL = "*/*"
    private val MIME_TYPE_PATTERN = "[a-z0-9!#\$&^_.+-]+/(\\*|[a-z0-9!#\$&^_.+-]+)".toRegex()
    private val EXTENSION_MIME_TYPES = mapOf(
        "heic" to "image/heic",
        "heif" to "image/heif",
        "3gp" to "video/3gpp",
        "3gpp" to "video/3gpp",
    )

    /**
     * Example: ".HEIC;q=1" becomes ".HEIC", then extension "heic". The guess from a file name
     * wins, then the table. Otherwise the input is returned unchanged.
     */
    fun normalize(rawType: String): String {
        val normalized = rawType.trim().substringBefore(";")
        // Accept entries like ".jpg" are file extensions and get mapped to a MIME type.
        val extension = normalized.takeIf { it.startsWith(".") }
            ?.drop(1)
            ?.lowercase()
            ?: return normalized
        val guessedType = URLConnection.guessContentTypeFromName("file.${extension}")
        if (guessedType != null) return guessedType
        return EXTENSION_MIME_TYPES[extension] ?: normalized
    }

    fun isMimeType(type: String): Boolean {
        return type == MIME_ALL || MIME_TYPE_PATTERN.matches(type.lowercase())
    }
}
