package com.brivelix.yuehome.ad.tobid

enum class TobidAdSource(
    private val channelCodes: Set<String> = emptySet()
) {
    TOBID(setOf("TOBID")),
    TOBID_CSJ(setOf("CSJ", "PANGLE", "PANGOLIN")),
    TOBID_GDT(setOf("GDT", "YOULIANGHUI", "YLH")),
    TOBID_ELNOTO(setOf("ELNOTO", "GRO_MORE")),
    TOBID_ADSCOPE(setOf("ADSCOPE", "AD_SCOPE", "BEIZI")),
    TOBID_LINGYE(setOf("LINGYE", "CJ")),
    TOBID_JGSSP(setOf("JGSSP", "JIGUANG", "JG")),
    TOBID_MEISHU(setOf("MEISHU", "MSAD", "MS")),
    TOBID_BAICHUAN(setOf("BAICHUAN", "BC", "BQT", "BD", "BAIDU", "XH", "STAR", "XINGHUI")),
    TOBID_UBIDDING(setOf("UBIDDING", "UBIDING", "LANTEDEX", "UBIX")),
    TOBID_KUAISHOU(setOf("KUAISHOU", "KS", "KWAI", "KWAD", "KSAD")),
    TOBID_XBID(setOf("XBID"));

    val isTobidSource: Boolean
        get() = true

    companion object {
        fun fromChannelCode(channelCode: String?): TobidAdSource? {
            val normalized = normalizeChannelCode(channelCode)
            // Null, blank or punctuation-only codes never match a source.
            if (normalized.isEmpty()) {
                return null
            }
            // Entries are checked in declaration order, and aliases are normalized like the input,
            // so "gro-more" becomes "ELNOTO" and matches TOBID_ELNOTO; an alias listed under two
            // sources resolves to the earlier one.
            return entries.firstOrNull { source ->
                source.channelCodes.any { code -> normalizeChannelCode(code) == normalized }
            }
        }

        // Upper-cases the code and keeps only letters and digits.
        private fun normalizeChannelCode(code: String?): String {
            return (code ?: "")
                .trim()
                .uppercase()
                .filter { it.isLetterOrDigit() }
        }
    }
}
