package com.brivelix.web.file

/**
 * 下载文件的本地持久化记录。
 *
 * 该记录把下载 URL 与 Android 系统 downloadId、本地文件 URI 关联起来，
 * 用于判断文件是否已经下载。
 */
data class WebFileDownloadRecord(
    /** 下载地址。 */
    val url: String,
    /** DownloadManager 入队后返回的系统下载任务 id。 */
    val downloadId: Long,
    /** 下载到 Downloads 目录后的最终文件名。 */
    val fileName: String,
    /** 本地文件 URI。 */
    val localUri: String,
    /** 内部下载状态，取值为 queued/running/completed/failed，不直接暴露 DownloadManager 状态枚举。 */
    val status: String,
    /** 最近一次状态同步时间。 */
    val updatedAtMillis: Long,
)
