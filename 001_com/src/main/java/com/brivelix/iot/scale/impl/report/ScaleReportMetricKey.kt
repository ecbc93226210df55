/*
 * Lists the body metrics a scale report can show, each paired with the string key used in backend
 * data and threshold maps.
 */
package com.brivelix.iot.scale.impl.report

enum class ScaleReportMetricKey(val backendKey: String) {
    BODY_TYPE("body_type"),
    OBESITY_DEGREE("obesity_degree"),
    WEIGHT("weight"),
    BMI("bmi"),
    BODY_FAT("body_fat"),
    FAT_MASS("fat_mass"),
    SKELETAL_MUSCLE_RATE("skeletal_muscle_rate"),
    SKELETAL_MUSCLE_MASS("skeletal_muscle_mass"),
    MUSCLE_RATE("muscle_rate"),
    MUSCLE_MASS("muscle_mass"),
    VISCERAL_FAT("visceral_fat"),
    BODY_WATER_RATE("body_water_rate"),
    BODY_WATER_MASS("body_water_mass"),
    BMR("bmr"),
    BONE_MASS("bone_mass"),
    PROTEIN("protein"),
    LEAN_BODY_MASS("lean_body_mass"),
    BODY_AGE("body_age"),
    STANDARD_WEIGHT("standard_weight"),
    WEIGHT_CONTROL("weight_control"),
    ;

    companion object {
        /**
         * Accepts the backend key exactly or the enum name in any case, so "body_fat" and
         * "BODY_FAT" both resolve; unknown keys give null.
         */
        fun fromBackendKey(key: String): ScaleReportMetricKey? =
            entries.firstOrNull { it.backendKey == key || it.name.equals(key, ignoreCase = true) }
    }
}
