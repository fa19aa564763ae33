/*
 * Adapts a ConnectApi callback to an Interactor callback for a TwitterToken, passing each success
 * token and each ApiError failure through unchanged.
 */
package com.fenmetix.opensdk.domain.interactor.impl

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor
import com.fenmetix.libopensdk.architecture.network.ConnectApi
import com.fenmetix.libopensdk.model.ApiError
import com.fenmetix.libopensdk.model.TwitterToken

class TwitterLoginCallback(private val callback: Interactor.Callback<TwitterToken>) : ConnectApi.Callback<TwitterToken> {
    override fun onSuccess(data: TwitterToken) = callback.success(data)

    override fun onFail(error: ApiError) = callback.fail(error)

}
