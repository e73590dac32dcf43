/*
 * The open-helper callback of TordelorDatabase: Room's RoomOpenHelper over the version-15 schema
 * of VariantHolder, checked against that schema's identity hash. TordelorDatabase_Impl builds it
 * in createOpenHelper.
 */
package app.sync

import androidx.room.DatabaseConfiguration
import androidx.room.RoomOpenHelper
import app.net.VariantHolder

class AllocatorAdapter(config: DatabaseConfiguration, schema: VariantHolder) :
    RoomOpenHelper(config, schema, VariantHolder.IDENTITY_HASH, VariantHolder.IDENTITY_HASH)
