/*
 * Public entry point for the SDK. initializeApp must be called first: it builds the user database
 * and the repository on top of it. Until it returns non-null, reading database or userRepository
 * throws UninitializedPropertyAccessException. The remaining calls do no work here and pass
 * straight to OpenSDKInst's companion functions, which share one internal instance.
 */
package com.fenmetix.libopensdk

import android.app.Activity
import android.content.Context

import com.fenmetix.libopensdk.constant.ResultCode
import com.fenmetix.libopensdk.model.GameRoleInfo
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo
import com.fenmetix.libopensdk.model.OpenSDKPayInfo
import com.fenmetix.libopensdk.model.OpenSDKUserInfo
import com.fenmetix.libopensdk.model.StartConfig
import com.fenmetix.libopensdk.repository.UserRepository
import com.fenmetix.libopensdk.repository.UserRoomDatabase

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

object OpenSDK {

    /**
     * The SupervisorJob lets one failed child coroutine fail without cancelling the scope or its
     * other children. The scope lives as long as this object and is handed to the database
     * builder.
     */
    private val applicationScope = CoroutineScope(SupervisorJob())

    lateinit var database: UserRoomDatabase

    lateinit var userRepository: UserRepository

    fun initializeApp(context: Context?): OpenSDK? {
        // A null context returns null before either lateinit field is assigned, so both stay
        // uninitialized.
        context ?: return null
        database = UserRoomDatabase.getDatabase(context, applicationScope)
        userRepository = UserRepository(database.userDao())

        return this
    }

    fun start(
        activity: Activity,
        config: StartConfig,
        openSDKCallback: (String?, ResultCode, String?) -> Unit
    ) {
        OpenSDKInst.fetchConfig(activity, config, openSDKCallback)
    }

    fun login(
        activity: Activity,
        openSDKCallback: (OpenSDKUserInfo?, ResultCode, String?) -> Unit
    ) {
        OpenSDKInst.login(activity, openSDKCallback)
    }

    fun pay(
        activity: Activity,
        orderInfo: OpenSDKOrderInfo,
        openSDKCallback: (OpenSDKPayInfo?, ResultCode, String?) -> Unit
    ) {
        OpenSDKInst.pay(activity, orderInfo, openSDKCallback)
    }

    fun openUserCenter(activity: Activity, roleInfo: GameRoleInfo) {
        OpenSDKInst.userCenter(activity, roleInfo)
    }
}
