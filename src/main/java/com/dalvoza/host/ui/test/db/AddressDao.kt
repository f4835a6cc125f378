/*
 * Declares the blocking Room operations on the Address table; Room generates the implementation,
 * and these calls are run off the main thread.
 */
package com.dalvoza.host.ui.test.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AddressDao {

    @Query("SELECT * FROM Address")
    fun getAll(): List<Address>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg address: Address)

    @Delete
    fun delete(address: Address)
}
