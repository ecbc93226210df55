package com.brivelix.content

import android.view.View
import android.widget.TextView
import com.brivelix.content.detail.impl.R
import com.brivelix.content.detail.impl.ui.article.ArticleDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleDetailTest {
    private val env = ContentTestEnv()

    @After
    fun tearDown() = env.close()

    /** The article from its link, its collection bar, the next article in place, browse history, a recommendation without arrows. */
    @Test
    fun articleOpensWithCollectionAndSwitchesInPlace() {
        val activity = env.open("ydj://content/article?id=301", ArticleDetailActivity::class.java).get()
        val vm = activity.viewModel
        env.await { !vm.uiState.value.loading }
        val state = vm.uiState.value
        assertEquals("春季养生：早睡早起精神好", state.title)
        assertTrue(state.htmlContent.contains("春季万物生发"))
        assertEquals("四季养生 1/2", activity.findViewById<TextView>(R.id.content_detail_article_collection).text.toString())
        // Likes, favourites and comments are off in this release.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.content_detail_article_interaction_bar).visibility)
        env.await { 301L in env.history(2) }

        env.play(1_000)
        activity.findViewById<View>(R.id.content_detail_article_next).performClick()
        env.await { vm.uiState.value.articleId == 302L && !vm.uiState.value.loading }
        assertEquals("2/2", vm.uiState.value.collectionInfo?.indexText)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.content_detail_article_next).visibility)
        env.await { 302L in env.history(2) }

        // A recommendation without a collection, opened in place, keeps none of the arrows.
        vm.onRecommendArticleClicked(303L)
        env.await { vm.uiState.value.articleId == 303L && !vm.uiState.value.loading }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.content_detail_article_previous).visibility)
    }

    /** An article outside any collection shows at most two recommendations; a tap on one opens it in place. */
    @Test
    fun recommendationsOnlyWithoutCollection() {
        val vm = env.open("ydj://content/article?id=303", ArticleDetailActivity::class.java).get().viewModel
        env.await { !vm.uiState.value.loading }
        assertEquals(null, vm.uiState.value.collectionInfo)
        assertEquals(2, vm.uiState.value.recommendArticles.size)
        assertTrue(vm.uiState.value.htmlContent.contains("推荐内容"))

        vm.onRecommendArticleClicked(vm.uiState.value.recommendArticles.first().id)
        env.await { vm.uiState.value.articleId != 303L && !vm.uiState.value.loading }
        assertFalse(vm.uiState.value.htmlContent.contains("推荐内容"))
    }

    /** A missing article shows the server's message with Retry. */
    @Test
    fun missingArticleShowsError() {
        val activity = env.open("ydj://content/article?id=999", ArticleDetailActivity::class.java).get()
        env.await { !activity.viewModel.uiState.value.loading }
        assertEquals("内容不存在或已下架", activity.viewModel.uiState.value.errorMessage)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.content_detail_article_error_group).visibility)
    }
}
