/*
 * Application entry point that keeps a static application context, sets up preferences and the
 * Wi-Fi manager at startup, and installs a global RxJava error handler.
 */
package com.pelverex.vuzecamera

import android.content.Context
import android.support.multidex.MultiDexApplication

import com.pelverex.vuzecamera.helpers.e
import com.pelverex.vuzecamera.helpers.WifiConnectionManager
import com.pelverex.vuzecamera.helpers.setting.Pref

import io.reactivex.plugins.RxJavaPlugins

class VuzeApp : MultiDexApplication() {
	companion object {
		@JvmStatic
		var appContext: Context? = null
			private set
	}

	override fun onCreate() {
		super.onCreate()
		appContext = this.applicationContext

		Pref.init(this)
		WifiConnectionManager.init(this)

		RxJavaPlugins.setErrorHandler { } // undelivered Rx errors are ignored
	}

	override fun onLowMemory() {
		super.onLowMemory()
		e(this, "Low Memory!!!!")
	}
}
