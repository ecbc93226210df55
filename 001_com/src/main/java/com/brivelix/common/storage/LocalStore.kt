/*
 * Keeps one application context and gives out a cached LocalStoreSpace for each space name, each
 * backed by its own Preferences DataStore file. initialize must run before space, or space throws
 * IllegalStateException. A later initialize with a different application context keeps the first
 * one and only logs a warning. The context check and space creation share one lock, so each name
 * gets exactly one DataStore. A corrupted file is replaced with empty preferences after a warning.
 */
package com.brivelix.common.storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.quill.QuillWriter

object LocalStore {
    private const val ERROR_BLANK_NAME = "LocalStore space name must not be blank."
    private const val ERROR_INVALID_NAME = "LocalStore space name only supports letters, digits, dot, underscore and hyphen."
    private const val ERROR_NOT_INITIALIZED = "LocalStore is not initialized."
    private const val FILE_NAME_PREFIX = "local_store_"
    private const val TAG = "LocalStore"

    /**
     * Volatile because contextOrNull reads this without the lock, so it must see the value written
     * under the lock.
     */
    @Volatile
    private var applicationContext: Context? = null

    private val lock = Any()
    /**
     * The pattern has no path separator, so a name such as "a/b" is rejected and each space maps
     * to one flat file name.
     */
    private val spaceNamePattern = Regex("[A-Za-z0-9_.-]+")
    /**
     * Entries are never removed. Reusing one instance per name matters because DataStore does not
     * allow two active instances for the same file.
     */
    private val spaces = linkedMapOf<String, LocalStoreSpace>()

    /**
     * 初始化 LocalStore。
     *
     * 若已使用另一个上下文初始化，则保留原上下文并输出警告。
     */
    fun initialize(context: Context) {
        val appContext = context.applicationContext
        // Contexts are compared by identity after reducing to applicationContext. Repeated calls
        // from the same application are silent, and only a different object counts as a conflict.
        val conflictingInitialized = synchronized(lock) {
            val current = applicationContext
            when {
                current == null -> {
                    applicationContext = appContext
                    false
                }

                current === appContext -> false
                else -> true
            }
        }

        // The warning is published after the lock is released, so log writers never run while it
        // is held.
        if (conflictingInitialized) {
            val level = QuillLevel.WARN
            val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
            if (writers.isNotEmpty()) {
                Quill.publish(writers, level, TAG, null, "LocalStore has already been initialized with another context.")
            }
        }
    }

    fun contextOrNull(): Context? = applicationContext

    /**
     * 获取指定名称的空间。
     *
     * 空间名称用于映射到独立的 Preferences DataStore 文件；该方法不读取磁盘。
     */
    fun space(name: String): LocalStoreSpace {
        // Validation runs before the initialization check, so a bad name throws
        // IllegalArgumentException even when LocalStore is not initialized.
        validateName(name)
        return synchronized(lock) {
            val context = applicationContext
                ?: throw IllegalStateException(ERROR_NOT_INITIALIZED)
            // Because getOrPut runs under the lock, two threads asking for "prefs" get the same
            // space and the factory runs once.
            spaces.getOrPut(name) {
                val dataStore = createPreferencesDataStore(context, name)
                LocalStoreSpace(dataStore)
            }
        }
    }

    /**
     * 校验空间名称。
     */
    private fun validateName(name: String) {
        require(name.isNotBlank()) {
            ERROR_BLANK_NAME
        }
        require(spaceNamePattern.matches(name)) {
            ERROR_INVALID_NAME
        }
    }

    /**
     * 创建 Preferences DataStore。
     *
     * 使用 PreferenceDataStoreFactory 创建基于 Preferences 的 DataStore 实例；文件损坏时记录警告并以空 Preferences 替换。
     */
    private fun createPreferencesDataStore(context: Context, name: String): DataStore<Preferences> {
        // For name "user", the file is local_store_user.preferences_pb, because
        // preferencesDataStoreFile adds the .preferences_pb suffix.
        return PreferenceDataStoreFactory.create(
            corruptionHandler = ReplaceFileCorruptionHandler { cause ->
                val level = QuillLevel.WARN
                val writers: List<QuillWriter> = Quill.selectWriters(level, TAG)
                if (writers.isNotEmpty()) {
                    val message = try {
                        "LocalStore preferences were corrupted. name=$name"
                    } catch (failure: Throwable) {
                        Quill.publish(
                            writers,
                            level,
                            TAG,
                            Quill.preserveOriginalThrowable(failure, cause),
                            Quill.messageSupplierFailureMessage(cause)
                        )
                        return@ReplaceFileCorruptionHandler emptyPreferences()
                    }
                    Quill.publish(writers, level, TAG, cause, message)
                }

                // The corrupted file is replaced with these empty preferences, so later reads see
                // missing keys rather than an error.
                emptyPreferences()
            },
            produceFile = {
                context.preferencesDataStoreFile("$FILE_NAME_PREFIX$name")
            },
        )
    }
}
