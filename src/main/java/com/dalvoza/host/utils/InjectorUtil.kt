/*
 * Builds view-model factories and wires each one to its repository. The web factory gets a
 * VersionRepository made from the passed context and the NetworkManager instance. The test factory
 * gets a TestRepository over the address DAO of AppDatabase. Each repository is obtained through
 * its getInstance method.
 */
package com.dalvoza.host.utils

import android.content.Context
import com.dalvoza.host.app.MyApp
import com.dalvoza.host.data.VersionRepository
import com.dalvoza.host.data.network.NetworkManager
import com.dalvoza.host.ui.test.TestRepository
import com.dalvoza.host.ui.test.db.AppDatabase
import com.yy.ktmes.ui.packingcodecopy.TestMainFactory
import com.yy.ktmes.ui.packingcodecopy.WebFactory

object InjectorUtil {
    fun getWebFactory(context: Context): WebFactory {
        return WebFactory(getVersionRepository(context))
    }

    fun getTestMainFactory(): TestMainFactory {
        return TestMainFactory(getTestRepository())
    }

    private fun getVersionRepository(context: Context): VersionRepository {
        return VersionRepository.getInstance(context, NetworkManager.getInstance())
    }

    private fun getTestRepository(): TestRepository {
        // The database is opened with MyApp.getInstance() rather than a passed context, so this
        // needs the application to exist already.
        return TestRepository.getInstance(AppDatabase.getDatabase(MyApp.getInstance()).addressDao())
    }

}
