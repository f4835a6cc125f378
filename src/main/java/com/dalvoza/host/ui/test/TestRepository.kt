/*
 * Exposes the address table as LiveData: each call returns a fresh LiveData already in the loading
 * state, runs the DAO work on the disk-IO executor, and posts the result back through the
 * main-thread executor. Save and delete read the whole table back after writing, so observers
 * always receive the full list. One shared instance is handed out by getInstance.
 */
package com.dalvoza.host.ui.test

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.base.app.executor.ExecutorUtils
import com.hprt.lib_base.data.Resource
import com.dalvoza.host.ui.test.db.Address
import com.dalvoza.host.ui.test.db.AddressDao

class TestRepository private constructor(
    val addressDao: AddressDao
) {

    fun getAddrs(): LiveData<Resource<List<Address>>> {
        val d = MutableLiveData<Resource<List<Address>>>()
        // setValue is called directly here, so these methods must be invoked on the main thread.
        d.setValue(Resource.loading(null))
        ExecutorUtils.diskIO().execute {
            val addrs = addressDao.getAll()
            if (!addrs.isEmpty()) {
                // setValue is only allowed on the main thread, hence the hop; an empty table is
                // reported as an error, not as an empty success list.
                ExecutorUtils.mainThread().execute { d.setValue(Resource.success(addrs)) }
            } else {
                ExecutorUtils.mainThread().execute { d.setValue(Resource.error("history is empty", null)) }
            }
        }
        return d
    }

    fun saveAddr(vararg addrs: Address): LiveData<Resource<List<Address>>> {
        val d = MutableLiveData<Resource<List<Address>>>()
        d.setValue(Resource.loading(null))
        ExecutorUtils.diskIO().execute {
            // The insert uses REPLACE, so a row with an existing primary key is overwritten before
            // the table is read back.
            addressDao.insertAll(*addrs)
            val list = addressDao.getAll()
            if (!list.isEmpty()) {
                ExecutorUtils.mainThread().execute {
                    d.setValue(Resource.success(list))
                }
            }
        }
        return d
    }

    fun delAddr(address: Address): LiveData<Resource<List<Address>>> {
        val d = MutableLiveData<Resource<List<Address>>>()
        d.setValue(Resource.loading(null))
        ExecutorUtils.diskIO().execute {
            // Room deletes by primary key; if that leaves the table empty, the same error as in
            // getAddrs is posted.
            addressDao.delete(address)
            val addrs = addressDao.getAll()
            if (!addrs.isEmpty()) {
                ExecutorUtils.mainThread().execute {
                    d.setValue(Resource.success(addrs))
                }
            } else {
                ExecutorUtils.mainThread().execute { d.setValue(Resource.error("history is empty", null)) }
            }
        }
        return d
    }

    companion object {
        private var instance: TestRepository? = null
        /**
         * Later calls return the first instance and ignore the DAO they pass.
         */
        fun getInstance(addressDao: AddressDao) =
            instance ?: synchronized(TestRepository::class.java) {
                instance
                    ?: TestRepository(
                        addressDao
                    ).also { instance = it }
            }
    }
}
