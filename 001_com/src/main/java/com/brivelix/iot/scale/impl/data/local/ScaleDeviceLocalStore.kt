/*
 * Persists a single paired scale device as separate keys in one local store space and rebuilds it
 * on read. save writes every field. read returns null unless a non-blank MAC is stored, and fills
 * any missing field with a default. updateName is a read followed by a save, and clear writes null
 * to every key. The device type is stored as its enum ordinal, so reordering the ScaleDeviceType
 * entries changes how saved values are read back.
 */
package com.brivelix.iot.scale.impl.data.local

import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.iot.scale.impl.model.domain.ScaleDevice
import com.brivelix.iot.scale.impl.model.domain.ScaleDeviceType

object ScaleDeviceLocalStore {
    private const val SPACE_NAME = "iot.scale.device"
    private const val KEY_MAC = "mac"
    private const val KEY_NAME = "name"
    private const val KEY_TYPE = "type"
    private const val KEY_PRODUCT_ID = "product_id"
    private const val KEY_PROTOCOL_VERSION = "protocol_version"
    private const val KEY_BINDING_ID = "binding_id"
    private const val KEY_SERVER_DEVICE_ID = "server_device_id"
    private const val KEY_SERVER_PRODUCT_ID = "server_product_id"
    private const val KEY_UNIT = "unit"
    private const val DEFAULT_DEVICE_NAME = "OKOK 体重秤"
    private const val BROADCAST_PROTOCOL_VERSION = 0xC0

    /**
     * The space is looked up from LocalStore on each access rather than kept in a field.
     */
    private val store: LocalStoreSpace get() = LocalStore.space(SPACE_NAME)

    /**
     * A blank serverProductId or unit is replaced by the same default that read uses, so a round
     * trip never yields a blank value for either.
     */
    suspend fun save(device: ScaleDevice) {
        store
            .writeString(KEY_MAC, device.mac)
            .writeString(KEY_NAME, device.name)
            .writeInt(KEY_TYPE, device.type.ordinal)
            .writeInt(KEY_PRODUCT_ID, device.productId)
            .writeInt(KEY_PROTOCOL_VERSION, device.protocolVersion)
            .writeLong(KEY_BINDING_ID, device.bindingId)
            .writeString(KEY_SERVER_DEVICE_ID, device.serverDeviceId)
            .writeString(
                KEY_SERVER_PRODUCT_ID,
                device.serverProductId.ifBlank { "body_fat_scale_v1" },
            )
            .writeString(KEY_UNIT, device.unit.ifBlank { "kg" })
    }

    suspend fun read(): ScaleDevice? {
        // The MAC alone decides whether a device exists; the other keys are not checked before
        // they are read with defaults.
        val mac = store.readString(KEY_MAC)?.takeIf { it.isNotBlank() } ?: return null
        val protocol = store.readInt(KEY_PROTOCOL_VERSION, 0)
        return ScaleDevice(
            mac = mac,
            name = store.readString(KEY_NAME, DEFAULT_DEVICE_NAME),
            type = readDeviceType(protocol),
            productId = store.readInt(KEY_PRODUCT_ID, 0),
            protocolVersion = protocol,
            bindingId = store.readLong(KEY_BINDING_ID, 0L),
            serverDeviceId = store.readString(KEY_SERVER_DEVICE_ID, ""),
            serverProductId = store.readString(KEY_SERVER_PRODUCT_ID, "body_fat_scale_v1"),
            unit = store.readString(KEY_UNIT, "kg"),
        )
    }

    /**
     * Nothing is written when no device is stored or the trimmed name is blank; for example, "
     * Scale " is saved as "Scale".
     */
    suspend fun updateName(name: String): Boolean {
        val current = read() ?: return false
        val newName = name.trim()
        if (newName.isBlank()) return false
        save(current.copy(name = newName))
        return true
    }

    suspend fun clear() {
        store
            .writeString(KEY_MAC, null)
            .writeString(KEY_NAME, null)
            .writeInt(KEY_TYPE, null)
            .writeInt(KEY_PRODUCT_ID, null)
            .writeInt(KEY_PROTOCOL_VERSION, null)
            .writeLong(KEY_BINDING_ID, null)
            .writeString(KEY_SERVER_DEVICE_ID, null)
            .writeString(KEY_SERVER_PRODUCT_ID, null)
            .writeString(KEY_UNIT, null)
    }

    // Without a valid stored type, the type is derived from the protocol version.
    private suspend fun readDeviceType(protocolVersion: Int): ScaleDeviceType {
        // -1 stands for a missing type and lies outside the valid indices.
        val typeOrdinal = store.readInt(KEY_TYPE, -1)
        return when {
            // For example, a missing type with protocol 0xC0 gives BROADCAST, while any other
            // protocol gives CONNECTED.
            typeOrdinal in ScaleDeviceType.entries.indices -> ScaleDeviceType.entries[typeOrdinal]
            protocolVersion == BROADCAST_PROTOCOL_VERSION -> ScaleDeviceType.BROADCAST
            else -> ScaleDeviceType.CONNECTED
        }
    }
}
