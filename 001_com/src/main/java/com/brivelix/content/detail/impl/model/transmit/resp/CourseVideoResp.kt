/*
 * Holds one course video entry as Gson reads it from a JSON response; every field is nullable, so
 * any key absent from the JSON arrives as null.
 */
package com.brivelix.content.detail.impl.model.transmit.resp

import com.google.gson.annotations.SerializedName

/**
 * The JSON key title is read into titleAlias, which is kept apart from videoName.
 */
data class CourseVideoResp(
    @SerializedName("id")
    val id: Long?,
    @SerializedName("courseId")
    val courseId: Long?,
    @SerializedName("videoName")
    val videoName: String?,
    @SerializedName("title")
    val titleAlias: String?,
    @SerializedName("videoUrl")
    val videoUrl: String?,
    @SerializedName("sort")
    val sort: Int?,
    @SerializedName("createTime")
    val createTime: String?,
    @SerializedName("progress")
    val progress: Long?,
    @SerializedName("duration")
    val duration: Long?,
    @SerializedName("isFree")
    val isFree: Boolean?
)
