/*
 * Room database holding the User table, built once per process and then shared; the DAO from
 * userDao is the kind UserRepository takes for its reads and writes.
 */
package com.fenmetix.libopensdk.repository

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import kotlinx.coroutines.CoroutineScope

@Database(entities = [User::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)
abstract class UserRoomDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        @Volatile
        private var INSTANCE: UserRoomDatabase? = null

        /**
         * One database for the app, made on the first call.
         */
        fun getDatabase(context: Context, scope: CoroutineScope): UserRoomDatabase {
            // Double-checked: the unlocked read serves every call after the first, and the second
            // check inside the lock keeps two threads making their first call together from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    UserRoomDatabase::class.java,
                    "opensdk_user_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
