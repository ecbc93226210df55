/*
 * Maps each of three route paths to the activity that opens it, by registering them with the
 * AsterRegistrar passed to install.
 */
package com.brivelix.content.detail.impl.aster.generated

import com.brivelix.aster.runtime.registry.AsterRegistrar
import com.brivelix.aster.runtime.registry.AsterRegistryInstaller
import com.brivelix.content.detail.impl.ui.article.ArticleDetailActivity
import com.brivelix.content.detail.impl.ui.course.CourseDetailActivity
import com.brivelix.content.detail.impl.ui.video.VideoPlayActivity

/**
 * Aster 路由注册表。
 */
class AsterGeneratedRegistry : AsterRegistryInstaller {
    /**
     * These path literals repeat the values in ContentDetailRoutes. Changing one side without the
     * other leaves that constant pointing at a path with no activity registered here.
     */
    override fun install(registrar: AsterRegistrar) {
        registrar.registerRoute("/content_detail/article_detail", ArticleDetailActivity::class.java)
        registrar.registerRoute("/content_detail/course_detail", CourseDetailActivity::class.java)
        registrar.registerRoute("/content_detail/video_play", VideoPlayActivity::class.java)
    }
}
