/*
 * Maps each supported primitive type to typed Preferences key operations, so callers can read,
 * write, remove or type-check a value with just a string key and the enum constant. Each call
 * builds a fresh typed key from the string name. write casts its value unconditionally, so callers
 * are expected to check accepts first.
 */
package com.brivelix.common.storage

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * LocalStore 支持的值类型。
 */
internal enum class LocalStoreValueType {
    STRING {
        // Returns null when the key is absent.
        override fun read(preferences: Preferences, key: String): Any? =
            preferences[stringPreferencesKey(key)]

        override fun write(preferences: MutablePreferences, key: String, value: Any) {
            // Passing anything but a String throws ClassCastException here.
            preferences[stringPreferencesKey(key)] = value as String
        }

        override fun remove(preferences: MutablePreferences, key: String) {
            // Removing an absent key leaves the preferences unchanged.
            preferences.minusAssign(stringPreferencesKey(key))
        }

        override fun accepts(value: Any): Boolean = value is String
    },
    /**
     * INT accepts only Int, so a Long such as 5L is rejected; numbers are never widened or
     * narrowed between types.
     */
    INT {
        override fun read(preferences: Preferences, key: String): Any? =
            preferences[intPreferencesKey(key)]

        override fun write(preferences: MutablePreferences, key: String, value: Any) {
            preferences[intPreferencesKey(key)] = value as Int
        }

        override fun remove(preferences: MutablePreferences, key: String) {
            preferences.minusAssign(intPreferencesKey(key))
        }

        override fun accepts(value: Any): Boolean = value is Int
    },
    LONG {
        override fun read(preferences: Preferences, key: String): Any? =
            preferences[longPreferencesKey(key)]

        override fun write(preferences: MutablePreferences, key: String, value: Any) {
            preferences[longPreferencesKey(key)] = value as Long
        }

        override fun remove(preferences: MutablePreferences, key: String) {
            preferences.minusAssign(longPreferencesKey(key))
        }

        override fun accepts(value: Any): Boolean = value is Long
    },
    /**
     * FLOAT accepts 1.5f but not the Double 1.5; DOUBLE is the match for that value.
     */
    FLOAT {
        override fun read(preferences: Preferences, key: String): Any? =
            preferences[floatPreferencesKey(key)]

        override fun write(preferences: MutablePreferences, key: String, value: Any) {
            preferences[floatPreferencesKey(key)] = value as Float
        }

        override fun remove(preferences: MutablePreferences, key: String) {
            preferences.minusAssign(floatPreferencesKey(key))
        }

        override fun accepts(value: Any): Boolean = value is Float
    },
    DOUBLE {
        override fun read(preferences: Preferences, key: String): Any? =
            preferences[doublePreferencesKey(key)]

        override fun write(preferences: MutablePreferences, key: String, value: Any) {
            preferences[doublePreferencesKey(key)] = value as Double
        }

        override fun remove(preferences: MutablePreferences, key: String) {
            preferences.minusAssign(doublePreferencesKey(key))
        }

        override fun accepts(value: Any): Boolean = value is Double
    },
    BOOLEAN {
        override fun read(preferences: Preferences, key: String): Any? =
            preferences[booleanPreferencesKey(key)]

        override fun write(preferences: MutablePreferences, key: String, value: Any) {
            preferences[booleanPreferencesKey(key)] = value as Boolean
        }

        override fun remove(preferences: MutablePreferences, key: String) {
            preferences.minusAssign(booleanPreferencesKey(key))
        }

        override fun accepts(value: Any): Boolean = value is Boolean
    };

    /**
     * 从 Preferences 读取值。
     */
    abstract fun read(preferences: Preferences, key: String): Any?

    /**
     * 将值写入可变 Preferences。
     */
    abstract fun write(preferences: MutablePreferences, key: String, value: Any)

    /**
     * 从可变 Preferences 删除值。
     */
    abstract fun remove(preferences: MutablePreferences, key: String)

    /**
     * 判断值是否属于该类型。
     */
    abstract fun accepts(value: Any): Boolean
}
