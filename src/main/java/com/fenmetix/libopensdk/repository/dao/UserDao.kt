/*
 * Room access to the user table. getAll and findById return Flows that emit again when the table
 * changes. insert replaces any row with the same openId, and both deletes are suspend calls.
 */
package com.fenmetix.libopensdk.repository.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    @Query("SELECT * FROM user ")
    fun getAll(): Flow<List<User>>

    @Query("SELECT * FROM user WHERE openId = :openId")
    fun findById(openId: String): Flow<User>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: User)

    @Query("DELETE FROM user WHERE openId = :openId")
    suspend fun deleteById(openId: String)

    @Query("DELETE FROM user")
    suspend fun deleteAll()

}
