package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * The signed-in users kept on the device.
 */
class UserRepository(private val userDao: UserDao) {

    val allUsers: Flow<List<User>> = userDao.getAll()

    /**
     * Writes finish even when the asking page closes at once (the login and user center pages finish right after).
     */
    suspend fun insert(user: User) = withContext(NonCancellable) { userDao.insert(user) }

    suspend fun delete(openId: String) = withContext(NonCancellable) { userDao.deleteById(openId) }

    fun find(openId: String): Flow<User> = userDao.findById(openId)
}
