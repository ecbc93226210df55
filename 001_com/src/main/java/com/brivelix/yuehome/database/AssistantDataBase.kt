/*
 * Defines a separate Room database file for assistant data: calendar records, checklists and their
 * items, random groups and options, and assistant state, all reached through one DAO.
 * initialize(context) must run before getInstance(), which throws until then. The instance is
 * built once under the companion's monitor and kept in a volatile field.
 */
package com.brivelix.yuehome.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brivelix.assistant.impl.data.AssistantDao
import com.brivelix.assistant.impl.data.AssistantStateEntity
import com.brivelix.assistant.impl.data.CalendarRecordEntity
import com.brivelix.assistant.impl.data.ChecklistEntity
import com.brivelix.assistant.impl.data.ChecklistItemEntity
import com.brivelix.assistant.impl.data.RandomGroupEntity
import com.brivelix.assistant.impl.data.RandomOptionEntity

/**
 * Assistant 模块专属数据库
 * 仅存放 Assistant 相关数据
 */
@Database(
    entities = [
        CalendarRecordEntity::class,
        ChecklistEntity::class,
        ChecklistItemEntity::class,
        RandomGroupEntity::class,
        RandomOptionEntity::class,
        AssistantStateEntity::class,
    ],
    version = 1,
    exportSchema = false,
)
abstract class AssistantDataBase : RoomDatabase() {
    abstract fun assistantDao(): AssistantDao

    companion object {
        @Volatile
        private var currentInstance: AssistantDataBase? = null

        /**
         * Reads the volatile field without locking. Unlike AppDataBase, it never waits for an
         * initialize in progress, so a call that races the first initialize throws.
         */
        fun getInstance(): AssistantDataBase {
            return currentInstance
                ?: error("AssistantDataBase has not been initialized.")
        }

        @Synchronized
        fun initialize(context: Context) {
            if (currentInstance == null) {
                currentInstance = Room.databaseBuilder(
                    context.applicationContext,
                    AssistantDataBase::class.java,
                    "neighborhood_assistant.db"
                )
                    .build()
            }
        }
    }
}
