/*
 * Builds a UserViewModel that needs a UserRepository, for use with ViewModelProvider.
 */
package com.fenmetix.libopensdk.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.fenmetix.libopensdk.repository.UserRepository

// When you need a ViewModel with params
class UserViewModelFactory(private val repository: UserRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Any modelClass that is neither UserViewModel nor one of its supertypes falls through to
        // the IllegalArgumentException.
        if (modelClass.isAssignableFrom(UserViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return UserViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
