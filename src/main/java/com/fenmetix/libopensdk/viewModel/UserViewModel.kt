package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.fenmetix.libopensdk.repository.UserRepository
import com.fenmetix.libopensdk.repository.dao.User
import com.fenmetix.libopensdk.util.LogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserViewModel(private val repository: UserRepository) : ViewModel() {

    // Using LiveData and caching what allUsers returns has several benefits:
    // - We can put an observer on the data (instead of polling for changes) and only update the
    //   the UI when the data actually changes.
    // - Repository is completely separated from the UI through the ViewModel.
    val allUsers: LiveData<List<User>> = repository.allUsers.asLiveData()

    /**
     * Launched in viewModelScope, so clearing the ViewModel cancels an unfinished write. Returns
     * the Job.
     */
    fun insert(user: User) = viewModelScope.launch {
        LogUtil.d("insert $user")
        repository.insert(user)
    }

    fun delete(openId: String) = viewModelScope.launch {
        LogUtil.d("delete: $openId")
        repository.delete(openId)
    }

    /**
     * Each call wraps a fresh LiveData around the repository flow, so keep and observe one result.
     */
    fun findByOpenId(openId: String) : LiveData<User> {
        return repository.find(openId).asLiveData()
    }
}
