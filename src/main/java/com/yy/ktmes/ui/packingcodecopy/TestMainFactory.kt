/*
 * Builds the view model that forwards read, save and delete calls to the address repository and
 * returns the repository's results unchanged. The tests observe those results as LiveData of
 * Resource.
 */
package com.yy.ktmes.ui.packingcodecopy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalvoza.host.ui.test.TestRepository
import com.dalvoza.host.ui.test.db.Address

class TestMainFactory(private val repository: TestRepository) : ViewModelProvider.Factory {
    /**
     * Whatever class is asked for, a TestMainViewModel over the same repository is built.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TestMainViewModel(repository) as T
}

class TestMainViewModel(private val repository: TestRepository) : ViewModel() {
    fun getAddrs() = repository.getAddrs()
    fun saveAddr(vararg addrs: Address) = repository.saveAddr(*addrs)
    fun delAddr(address: Address) = repository.delAddr(address)
}
