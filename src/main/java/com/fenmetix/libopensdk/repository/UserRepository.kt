package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.repository.dao.UserDao
import kotlinx.coroutines.flow.Flow

/**
 * The signed-in users kept on the device.
 */
class UserRepository(private val userDao: UserDao) {

    val allUsers: Flow<List<User>> = userDao.getAll()

    suspend fun insert(user: User) = userDao.insert(user)

    suspend fun delete(openId: String) = userDao.deleteById(openId)

    fun find(openId: String): Flow<User> = userDao.findById(openId)
}
