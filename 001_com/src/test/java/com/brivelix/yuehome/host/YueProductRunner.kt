package com.brivelix.yuehome.host

import java.util.Properties
import org.robolectric.RobolectricTestRunner

/**
 * Runs a test class on one product's build, as installing that product's APK would: the product named by -Dproduct
 * (the start command) runs on tools/build-app.sh's target/resources-PRODUCT.apk, the default product on resources.apk.
 */
open class YueProductRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    protected open fun product(): String? = System.getProperty("product")?.takeIf { it.isNotBlank() && it != "default" }

    override fun getBuildSystemApiProperties(): Properties = Properties().apply {
        putAll(super.getBuildSystemApiProperties())
        product()?.let { setProperty("android_resource_apk", getProperty("android_resource_apk").replace("resources.apk", "resources-$it.apk")) }
    }
}

/** Runs a test class on the neighborhood product (小区版). */
class NeighborhoodRunner(testClass: Class<*>) : YueProductRunner(testClass) {
    override fun product() = "neighborhood"
}
