package com.brivelix.common.storage

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.flow.first

/**
 * DataStore 本地键值存储空间封装。
 */
public class LocalStoreSpace internal constructor(private val dataStore: DataStore<Preferences>) {

  /**
   * 读取字符串。
   *
   * @param key 存储键名，禁止空白。
   * @return 字符串值，不存在或类型不匹配时返回 `null`。
   */
  public suspend fun readString(key: String): String? {
    return readValue(key, LocalStoreValueType.STRING, OPERATION_READ) as? String
  }

  /**
   * 读取字符串。
   *
   * @param key 存储键名，禁止空白。
   * @param defaultValue 未命中时返回的默认值。
   * @return 字符串值或默认值。
   */
  public suspend fun readString(key: String, defaultValue: String): String {
    // Both a missing key and a type mismatch fall back to defaultValue. An Int stored under this
    // name therefore yields the default.
    return readString(key) ?: defaultValue
  }

  /**
   * 读取整数。
   *
   * @param key 存储键名，禁止空白。
   * @return 整数值，不存在或类型不匹配时返回 `null`。
   */
  public suspend fun readInt(key: String): Int? {
    return readValue(key, LocalStoreValueType.INT, OPERATION_READ) as? Int
  }

  /**
   * 读取整数。
   *
   * @param key 存储键名，禁止空白。
   * @param defaultValue 未命中时返回的默认值。
   * @return 整数值或默认值。
   */
  public suspend fun readInt(key: String, defaultValue: Int): Int {
    return readInt(key) ?: defaultValue
  }

  /**
   * 读取长整数。
   *
   * @param key 存储键名，禁止空白。
   * @return 长整数值，不存在或类型不匹配时返回 `null`。
   */
  public suspend fun readLong(key: String): Long? {
    return readValue(key, LocalStoreValueType.LONG, OPERATION_READ) as? Long
  }

  /**
   * 读取长整数。
   *
   * @param key 存储键名，禁止空白。
   * @param defaultValue 未命中时返回的默认值。
   * @return 长整数值或默认值。
   */
  public suspend fun readLong(key: String, defaultValue: Long): Long {
    return readLong(key) ?: defaultValue
  }

  /**
   * 读取浮点数。
   *
   * @param key 存储键名，禁止空白。
   * @return 浮点数值，不存在或类型不匹配时返回 `null`。
   */
  public suspend fun readFloat(key: String): Float? {
    return readValue(key, LocalStoreValueType.FLOAT, OPERATION_READ) as? Float
  }

  /**
   * 读取浮点数。
   *
   * @param key 存储键名，禁止空白。
   * @param defaultValue 未命中时返回的默认值。
   * @return 浮点数值或默认值。
   */
  public suspend fun readFloat(key: String, defaultValue: Float): Float {
    return readFloat(key) ?: defaultValue
  }

  /**
   * 读取双精度浮点数。
   *
   * @param key 存储键名，禁止空白。
   * @return 双精度浮点数值，不存在或类型不匹配时返回 `null`。
   */
  public suspend fun readDouble(key: String): Double? {
    return readValue(key, LocalStoreValueType.DOUBLE, OPERATION_READ) as? Double
  }

  /**
   * 读取双精度浮点数。
   *
   * @param key 存储键名，禁止空白。
   * @param defaultValue 未命中时返回的默认值。
   * @return 双精度浮点数值或默认值。
   */
  public suspend fun readDouble(key: String, defaultValue: Double): Double {
    return readDouble(key) ?: defaultValue
  }

  /**
   * 读取布尔值。
   *
   * @param key 存储键名，禁止空白。
   * @return 布尔值，不存在或类型不匹配时返回 `null`。
   */
  public suspend fun readBoolean(key: String): Boolean? {
    return readValue(key, LocalStoreValueType.BOOLEAN, OPERATION_READ) as? Boolean
  }

  /**
   * 读取布尔值。
   *
   * @param key 存储键名，禁止空白。
   * @param defaultValue 未命中时返回的默认值。
   * @return 布尔值或默认值。
   */
  public suspend fun readBoolean(key: String, defaultValue: Boolean): Boolean {
    return readBoolean(key) ?: defaultValue
  }

  /**
   * 写入字符串，`value` 为 `null` 时删除该键。
   *
   * @param key 存储键名，禁止空白。
   * @param value 待写入字符串；为 `null` 时删除键。
   * @return 空间实例，便于链式调用。
   */
  public suspend fun writeString(key: String, value: String?): LocalStoreSpace {
    writeValue(key, LocalStoreValueType.STRING, value)
    return this
  }

  /**
   * 写入整数，`value` 为 `null` 时删除该键。
   *
   * @param key 存储键名，禁止空白。
   * @param value 待写入整数；为 `null` 时删除键。
   * @return 空间实例，便于链式调用。
   */
  public suspend fun writeInt(key: String, value: Int?): LocalStoreSpace {
    writeValue(key, LocalStoreValueType.INT, value)
    return this
  }

  /**
   * 写入长整数，`value` 为 `null` 时删除该键。
   *
   * @param key 存储键名，禁止空白。
   * @param value 待写入长整数；为 `null` 时删除键。
   * @return 空间实例，便于链式调用。
   */
  public suspend fun writeLong(key: String, value: Long?): LocalStoreSpace {
    writeValue(key, LocalStoreValueType.LONG, value)
    return this
  }

  /**
   * 写入浮点数，`value` 为 `null` 时删除该键。
   *
   * @param key 存储键名，禁止空白。
   * @param value 待写入浮点数；为 `null` 时删除键。
   * @return 空间实例，便于链式调用。
   */
  public suspend fun writeFloat(key: String, value: Float?): LocalStoreSpace {
    writeValue(key, LocalStoreValueType.FLOAT, value)
    return this
  }

  /**
   * 写入双精度浮点数，`value` 为 `null` 时删除该键。
   *
   * @param key 存储键名，禁止空白。
   * @param value 待写入双精度浮点数；为 `null` 时删除键。
   * @return 空间实例，便于链式调用。
   */
  public suspend fun writeDouble(key: String, value: Double?): LocalStoreSpace {
    writeValue(key, LocalStoreValueType.DOUBLE, value)
    return this
  }

  /**
   * 写入布尔值，`value` 为 `null` 时删除该键。
   *
   * @param key 存储键名，禁止空白。
   * @param value 待写入布尔值；为 `null` 时删除键。
   * @return 空间实例，便于链式调用。
   */
  public suspend fun writeBoolean(key: String, value: Boolean?): LocalStoreSpace {
    writeValue(key, LocalStoreValueType.BOOLEAN, value)
    return this
  }

  /**
   * 判断指定字符串键在当前空间内是否有可用值。
   *
   * @param key 存储键名，禁止空白。
   * @return 当键存在且类型匹配时返回 `true`，否则返回 `false`。
   */
  public suspend fun containsString(key: String): Boolean {
    return containsValue(key, LocalStoreValueType.STRING)
  }

  /**
   * 判断指定整数键在当前空间内是否有可用值。
   *
   * @param key 存储键名，禁止空白。
   * @return 当键存在且类型匹配时返回 `true`，否则返回 `false`。
   */
  public suspend fun containsInt(key: String): Boolean {
    return containsValue(key, LocalStoreValueType.INT)
  }

  /**
   * 判断指定长整数键在当前空间内是否有可用值。
   *
   * @param key 存储键名，禁止空白。
   * @return 当键存在且类型匹配时返回 `true`，否则返回 `false`。
   */
  public suspend fun containsLong(key: String): Boolean {
    return containsValue(key, LocalStoreValueType.LONG)
  }

  /**
   * 判断指定浮点数键在当前空间内是否有可用值。
   *
   * @param key 存储键名，禁止空白。
   * @return 当键存在且类型匹配时返回 `true`，否则返回 `false`。
   */
  public suspend fun containsFloat(key: String): Boolean {
    return containsValue(key, LocalStoreValueType.FLOAT)
  }

  /**
   * 判断指定双精度浮点数键在当前空间内是否有可用值。
   *
   * @param key 存储键名，禁止空白。
   * @return 当键存在且类型匹配时返回 `true`，否则返回 `false`。
   */
  public suspend fun containsDouble(key: String): Boolean {
    return containsValue(key, LocalStoreValueType.DOUBLE)
  }

  /**
   * 判断指定布尔键在当前空间内是否有可用值。
   *
   * @param key 存储键名，禁止空白。
   * @return 当键存在且类型匹配时返回 `true`，否则返回 `false`。
   */
  public suspend fun containsBoolean(key: String): Boolean {
    return containsValue(key, LocalStoreValueType.BOOLEAN)
  }

  /**
   * 清空当前空间内的全部存储项。
   *
   * @return 空间实例，便于链式调用。
   */
  public suspend fun clear(): LocalStoreSpace {
    // Removes every entry in this DataStore regardless of type, not only keys written through this
    // class.
    dataStore.edit { preferences -> preferences.clear() }
    return this
  }

  private suspend fun readValue(
    key: String,
    valueType: LocalStoreValueType,
    operation: String,
  ): Any? {
    // A blank key throws IllegalArgumentException before the store is touched.
    validateKey(key)
    // Takes one current snapshot of the store. Each read call re-reads the data and does not
    // observe later changes.
    val preferences = dataStore.data.first()
    // A value stored under this name with a different type can throw here. It is logged and
    // treated as absent instead of reaching the caller.
    val value = try {
      valueType.read(preferences, key)
    } catch (exception: ClassCastException) {
      logTypeMismatch(operation, key, valueType, exception)
      null
    }
    // A missing key is normal and is not logged.
    if (value == null) {
      return null
    }
    // Second guard for values that read without throwing but are not of the expected type. They
    // are also reported as absent.
    if (!valueType.accepts(value)) {
      logTypeMismatch(operation, key, valueType, null)
      return null
    }
    return value
  }

  private suspend fun writeValue(
    key: String,
    valueType: LocalStoreValueType,
    value: Any?,
  ) {
    validateKey(key)
    // Removal and write run in a single edit transaction, and the call suspends until DataStore
    // finishes it.
    dataStore.edit { preferences ->
      if (value == null) {
        removeValue(preferences, key, valueType)
      } else {
        valueType.write(preferences, key, value)
      }
    }
  }

  private suspend fun containsValue(
    key: String,
    valueType: LocalStoreValueType,
  ): Boolean {
    // Reuses the read path, so a type mismatch counts as "not present" and is logged with the
    // contains operation name.
    return readValue(key, valueType, OPERATION_CONTAINS) != null
  }

  private fun removeValue(
    preferences: MutablePreferences,
    key: String,
    valueType: LocalStoreValueType,
  ) {
    val existingValue = try {
      // Reads through the same mutable snapshot that the edit transaction is about to commit, so
      // the type check and the removal see the same state.
      valueType.read(preferences, key)
    } catch (exception: ClassCastException) {
      logTypeMismatch(OPERATION_REMOVE, key, valueType, exception)
      null
    }
    // Nothing is stored under this name, or its type could not be read, so there is nothing to
    // remove.
    if (existingValue == null) {
      return
    }
    // A value of another type under the same name is kept and only logged. Writing null with the
    // wrong type never deletes it.
    if (!valueType.accepts(existingValue)) {
      logTypeMismatch(OPERATION_REMOVE, key, valueType, null)
      return
    }
    valueType.remove(preferences, key)
  }

  private fun validateKey(key: String) {
    require(key.isNotBlank()) { ERROR_BLANK_KEY }
  }

  private fun logTypeMismatch(
    operation: String,
    key: String,
    valueType: LocalStoreValueType,
    exception: Throwable?,
  ) {
    val level = QuillLevel.ERROR
    val writers = Quill.selectWriters(level, TAG)
    // Returns early when no writer accepts ERROR for this tag, so the message is never built.
    if (writers.isEmpty()) {
      return
    }
    // If building the message throws, a fallback message is published instead. It carries both the
    // new throwable and the mismatch exception, which is null when the mismatch was found by the
    // type check. The normal publish is then skipped.
    val message = try {
      "LocalStore key type mismatched. operation=$operation key=$key expectedType=${valueType.name}"
    } catch (throwable: Throwable) {
      Quill.publish(
        writers = writers,
        level = level,
        tag = TAG,
        throwable = Quill.preserveOriginalThrowable(throwable, exception),
        message = Quill.messageSupplierFailureMessage(exception),
      )
      return
    }
    Quill.publish(
      writers = writers,
      level = level,
      tag = TAG,
      throwable = exception,
      message = message,
    )
  }

  private companion object {
    private const val ERROR_BLANK_KEY = "LocalStore key must not be blank."
    private const val TAG = "LocalStoreSpace"
    private const val OPERATION_READ = "read"
    private const val OPERATION_CONTAINS = "contains"
    private const val OPERATION_REMOVE = "remove"
  }
}
