/*
 * A Room table row that keys an address string by its integer id.
 */
package com.dalvoza.host.ui.test.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Address(@PrimaryKey val id: Int, val addr: String)
