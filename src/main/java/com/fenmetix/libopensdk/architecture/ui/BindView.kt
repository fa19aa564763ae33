package com.fenmetix.libopensdk.architecture.ui

import com.fenmetix.libopensdk.model.UserResponse

/**
 * 绑定页面回调
 */
interface BindView {

  /**
   * 绑定成功
   */
  fun bindSuccess(user: UserResponse)

  /**
   * 绑定失败
   */
  fun bindFail(msg: String?)

  /**
   * 取消绑定
   */
  fun bindCancel(user: UserResponse)
}
