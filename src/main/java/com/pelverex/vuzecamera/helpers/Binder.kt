/*
 * Extension helpers that defer resource, string and view lookups until first read by returning
 * unsynchronized Lazy values, plus full-screen and runtime-permission helpers; the @JvmName
 * variants give Java callers an owner-as-argument form.
 */
package com.pelverex.vuzecamera.helpers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.IdRes
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.WindowManager

/**
 * The !! throws on first read if no drawable comes back for the id.
 */
fun Context.bindDrawable(@DrawableRes idRes: Int): Lazy<Drawable> = unsafeLazy { ContextCompat.getDrawable(this, idRes)!! }

fun Context.bindColor(@ColorRes idRes: Int) = unsafeLazy { ContextCompat.getColor(this, idRes) }

@JvmName("bindDrawableOf") fun bindDrawable(context: Context, @DrawableRes idRes: Int) = context.bindDrawable(idRes)

@JvmName("bindColorOf") fun bindColor(context: Context, @ColorRes idRes: Int) = context.bindColor(idRes)

/**
 * context!! throws if the value is first read while the fragment is detached.
 */
fun Fragment.bindColor(@ColorRes idRes: Int) = unsafeLazy { ContextCompat.getColor(context!!, idRes) }

/**
 * The cast selects the Context overload; without it the call would resolve to this Activity
 * extension and recurse forever.
 */
fun Activity.bindColor(@ColorRes idRes: Int) = (this as Context).bindColor(idRes)

fun Activity.bindString(@StringRes idRes: Int) = unsafeLazy { getString(idRes) }

@JvmName("fullScreenOf") fun fullScreen(activity: Activity) = activity.fullScreen()

fun Activity.fullScreen() {
	window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
			WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.isPermissionGranted(permission: String): Boolean =
		ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * requestPermissions exists from API 23 (M) onward, so the lint warning is suppressed here.
 */
@SuppressLint("NewApi")
fun Activity.requestPermissionsWrapper(requestCode: Int, vararg permissions: String): Unit =
		fromApi(Build.VERSION_CODES.M) { requestPermissions(permissions, requestCode) }

// bind by id
fun <T: View> Activity.bind(@IdRes idRes: Int): Lazy<T> = unsafeLazy { findViewById<T>(idRes) }

fun <T: View> View.bind(@IdRes idRes: Int): Lazy<T> = unsafeLazy { findViewById<T>(idRes) }

/**
 * view!! throws if read before the fragment's view is created or after it is destroyed.
 */
fun <T: View> Fragment.bind(@IdRes idRes: Int): Lazy<T> = unsafeLazy { view!!.findViewById<T>(idRes) }

fun <T: View> RecyclerView.ViewHolder.bind(@IdRes idRes: Int): Lazy<T> = unsafeLazy { itemView.findViewById<T>(idRes) }

// bind(owner, id), for callers that name the owner
@JvmName("bindOf") fun <T: View> bind(activity: Activity, @IdRes idRes: Int) = activity.bind<T>(idRes)
/**
 * These share the JVM name bindOf, which is allowed because their parameter types differ.
 */
@JvmName("bindOf") fun <T: View> bind(view: View, @IdRes idRes: Int) = view.bind<T>(idRes)
@JvmName("bindOf") fun <T: View> bind(fragment: Fragment, @IdRes idRes: Int) = fragment.bind<T>(idRes)

/**
 * NONE skips locking, so each value must be read from a single thread, normally the main thread
 * where views and resources are used.
 */
private fun <T> unsafeLazy(initializer: () -> T) = lazy(LazyThreadSafetyMode.NONE, initializer)
