/*
 * Supplies WebActivity's view model, which passes the version query map to the repository's
 * GetVersion and returns its result unchanged.
 */
package com.yy.ktmes.ui.packingcodecopy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalvoza.host.data.VersionRepository

class WebFactory(private val repository: VersionRepository) : ViewModelProvider.Factory {
    /**
     * Any requested class gets a WebViewModel; the unchecked cast matches the generic return type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = WebViewModel(repository) as T
}

class WebViewModel(private val repository: VersionRepository) : ViewModel() {
    fun getVersion(map: Map<String, String>) = repository.GetVersion(map)
}
