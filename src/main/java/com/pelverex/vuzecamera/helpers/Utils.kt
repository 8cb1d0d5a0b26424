/*
 * Collects small helpers shared across the app: dp conversion, a null guard, logging tagged with
 * the caller's class name, timers and main-looper posting, and view-visibility and screen-on
 * switches. The two sub wrappers move Rx work off the main thread and bring results back to it.
 * Any error is logged, and errorBlock can also show a warning modal that offers to send the error
 * to Crashlytics. Camera setting codes map to display strings, and fromApi and toApi gate code by
 * SDK level. showLoading and hideLoading share one rule: loading modals carry a fragment tag
 * starting with "loading", which is how hideLoading finds them.
 */
package com.pelverex.vuzecamera.helpers

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import com.crashlytics.android.Crashlytics
import com.pelverex.vuze.dal.CameraRecSetting
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.ui.views.modals.Modal
import com.pelverex.vuzecamera.ui.views.modals.ModalBase

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

/**
 * Scales by the display density, so 8f at density 2.0 gives 16f pixels.
 */
fun Float.toDP(displayMetrics: DisplayMetrics) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, displayMetrics)
@JvmName("toDPOf") fun toDP(value: Float, displayMetrics: DisplayMetrics) = value.toDP(displayMetrics)

// Runs the block when the receiver is null, then throws; otherwise returns the non-null receiver.
fun <T : Any> T?.guard(block: (T?) -> Unit): T {
    return this ?: run {
        // The block always receives null here, and the NullPointerException follows whatever it
        // does, unless the block throws its own exception first.
        block(this)
        throw NullPointerException()
    }
}

/**
 * The tag is the receiver's runtime class simple name, so a subclass logs under its own name, not
 * the declaring class.
 */
fun Any.d(msg: String) = Log.d(this.javaClass.simpleName, msg)
fun Any.e(msg: String) = Log.e(this.javaClass.simpleName, msg)
fun Any.w(msg: String) = Log.w(this.javaClass.simpleName, msg)
@JvmName("logD") fun d(obj: Any, msg: String) = obj.d(msg)
@JvmName("logE") fun e(obj: Any, msg: String) = obj.e(msg)

/**
 * The task runs at once (delay 0), then every interval milliseconds on the Timer's own thread, not
 * the UI thread. The caller must cancel the returned Timer to stop it. Timer rejects an interval
 * of zero or less.
 */
fun scheduleTimer(interval: Long, block: () -> Unit): Timer {
    val timer = Timer()
    timer.scheduleAtFixedRate(object: TimerTask() {
        override fun run() = block()
    }, 0, interval)
    return timer
}

/**
 * Handler() binds to the calling thread's Looper, so this must be called from a thread that has
 * one, such as the main thread.
 */
fun dispatchAfter(delay: Long, block: () -> Unit) { Handler().postDelayed(Runnable { block() }, delay) }

/**
 * Returns the Handler so a caller can remove the pending callback before it fires.
 */
fun dispatchAfterOnUiThread(delay: Long, block: () -> Unit) = android.os.Handler(Looper.getMainLooper()).also {
        it.postDelayed(Runnable { block() }, delay)
}
/**
 * The receiver is the delay: 500L.dispatchAfterOnUiThread { } runs the block after 500 ms.
 */
@JvmName("dispatchAfterOnUiThreadOf") fun Long.dispatchAfterOnUiThread(block: () -> Unit) = dispatchAfterOnUiThread(this, block)

/**
 * Even from the main thread the block is queued, not run inline; it runs on a later turn of the
 * main loop.
 */
fun dispatchOnUIThread(block: () -> Unit) = android.os.Handler(Looper.getMainLooper()).also {
    it.post(Runnable { block() })
}

// Subscribes on a background thread and observes on the main thread; errors show a modal (when errorBlock allows) and are logged.
// The named blocks join the positional ones: onSuccess and checkAction (also a trailing lambda) run on each item,
// onCompleted and onDone on completion, onError on an error, onFinish and finallyHandler on either end; error and
// finallyHandler also decide, with errorBlock, whether the error modal shows.
fun <T : Any> Observable<T>.sub(fragmentManager: FragmentManager, view: View,
                          onNextBlock:(T) -> Unit = {},
                          onCompleteBlock:(() -> Unit)? = {},
                          errorBlock:() -> Boolean = { true },
                          onSuccess: (T) -> Unit = {}, onError: (Throwable) -> Unit = {}, error: () -> Boolean = { true },
                          finallyHandler: () -> Boolean = { true }, onFinish: () -> Unit = {}, onDone: () -> Unit = {},
                          onCompleted: () -> Unit = {}, checkAction: (T) -> Unit = {}): Disposable {
    // Shadows the parameter. The modal shows only if all three return true, and "and" does not
    // short-circuit, so all three run on every error.
    val errorBlock = { errorBlock() and error() and finallyHandler() }
    // finallyHandler runs here only for its side effects; its Boolean is ignored on completion.
    // onFinish runs once on either end: here on completion, in doOnError on error.
    val onCompleteBlock = { finallyHandler(); onCompleteBlock?.invoke(); onCompleted(); onDone(); onFinish() }

    val context = view.context

    // Items and errors arrive on the main thread, so the modal and the views are touched there.
    // doOnNext runs before onNextBlock for each item. The error is always logged, message then
    // stack trace, whether or not the modal shows. Inside the lambda, "this" is the Observable, so
    // its class names the log tag.
    return this.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { onSuccess(it); checkAction(it) }
            .doOnError { onError(it); onFinish() }
            .subscribeBy(onError = { error ->
                if (errorBlock()) {
                    // A warning modal with two actions. Only "send logs" reports the error to
                    // Crashlytics; Cancel just dismisses.
                    Modal.action(
                            context.getString(R.string.general_error_title),
                            context.getString(R.string.general_error_msg),
                            Modal.WARNING)
                            .addAction(Modal.Action(context.getString(R.string.send_logs)) {
                                Crashlytics.logException(error)
                                it.dismiss()

                                // After the first modal closes, a second "thanks" modal with a
                                // custom layout confirms the submission.
                                Modal.action(context.getString(R.string.thanks_submit_error),"", customView = LayoutInflater.from(context).inflate(R.layout.view_thanks_send_logs, null))
                                        .addAction(Modal.Action(context.getString(R.string.got_it)) { it.dismiss(); false })
                                        .show(view, fragmentManager, "thanks")
                                true
                            })
                            .addAction(Modal.Action("Cancel") { it.dismiss(); true })
                            .show(view, fragmentManager, "error")
                }
                this.e(error.message ?: "")
                this.e(Log.getStackTraceString(error))
            }, onComplete = onCompleteBlock, onNext = onNextBlock)
}

/**
 * Java-facing form: only the three positional blocks pass through, and every named block keeps its
 * default.
 */
fun <T : Any> sub(observable: Observable<T>, fragmentManager: FragmentManager, view: View, onNextBlock: (T) -> Unit,
             onCompleteBlock: () -> Unit, errorBlock: () -> Boolean) = observable.sub(fragmentManager, view, onNextBlock, onCompleteBlock, errorBlock)

/**
 * Maybe form: newThread starts a fresh thread for each subscription. onNextBlock gets the single
 * value, or onCompleteBlock runs if the Maybe is empty; never both. Errors are handled as in the
 * Observable form.
 */
fun <T : Any> Maybe<T>.sub(fragmentManager: FragmentManager, view: View,
                     onNextBlock:(T) -> Unit,
                     onCompleteBlock:() -> Unit = {},
                     errorBlock:() -> Boolean = { true }): Disposable {

    val context = view.context

    return this.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { error ->
                if (errorBlock()) {
                        // Same flow as the Observable form: report on request, a thanks modal,
                        // then dismissal.
                        Modal.action(
                                context.getString(R.string.general_error_title),
                                context.getString(R.string.general_error_msg),
                                Modal.WARNING)
                                .addAction(Modal.Action("Send Logs") {
                                    Crashlytics.logException(error)
                                    it.dismiss()

                                    Modal.action(context.getString(R.string.thanks_submit_error),"", customView = LayoutInflater.from(context).inflate(R.layout.view_thanks_send_logs, null))
                                            .addAction(Modal.Action(context.getString(R.string.got_it)) { it.dismiss(); false })
                                            .show(view, fragmentManager, "thanks")
                                    true
                                })
                                .addAction(Modal.Action("Cancel") { it.dismiss(); true })
                                .show(view, fragmentManager, "error")
                    }
                this.e(error.message ?: "")
                this.e(Log.getStackTraceString(error))
            }, onComplete = onCompleteBlock, onSuccess = onNextBlock)
}

/**
 * INVISIBLE keeps the view's layout space; GONE, when gone is true, frees it.
 */
fun View.hide(gone: Boolean = false) { visibility = if (gone) View.GONE else View.INVISIBLE }
fun View.show() { visibility = View.VISIBLE }
@JvmName("hideView") fun hide(view: View, gone: Boolean = false) = view.hide(gone)
@JvmName("showView") fun show(view: View) = view.show()
/**
 * Reads only this view's own flag, so it can be true while a parent is hidden.
 */
fun View.visible() = visibility == View.VISIBLE

/**
 * Null input gives null; a code that is neither bitrate constant gives an empty string, not null.
 */
fun Context.bitrateToString(value: Int?): String? {
    return value?.let {
        when(value) {
            CameraRecSetting.BITRATE_80MBps ->  getString(R.string.bitrate_80)
            CameraRecSetting.BITRATE_120MBps ->  getString(R.string.bitrate_120)
            else -> ""
        }
    }
}

/**
 * Same rule as bitrateToString: null stays null, unknown codes give an empty string.
 */
fun Context.fpsToString(value: Int?): String? {
    return value?.let {
        when(value) {
            CameraRecSetting.FPS_30 ->  getString(R.string.fps_30)
            CameraRecSetting.FPS_60 ->  getString(R.string.fps_60)
            else -> ""
        }
    }
}

/**
 * Three codes map to labels; null and unknown codes follow the bitrateToString rule.
 */
fun Context.antiflickerToString(value: Int?): String? {
    return value?.let {
        when(value) {
            CameraRecSetting.ANTIFLICKER_AUTO ->  getString(R.string.antiflicker_auto)
            CameraRecSetting.ANTIFLICKER_50HZ ->  getString(R.string.antiflicker_50)
            CameraRecSetting.ANTIFLICKER_60HZ ->  getString(R.string.antiflicker_60)
            else -> ""
        }
    }
}

@JvmName("bitrateToStringOf") fun bitrateToString(context: Context, value: Int?) = context.bitrateToString(value)
@JvmName("fpsToStringOf") fun fpsToString(context: Context, value: Int?) = context.fpsToString(value)
@JvmName("antiflickerToStringOf") fun antiflickerToString(context: Context, value: Int?) = context.antiflickerToString(value)

@JvmName("keepScreenAliveOf") fun keepScreenAlive(activity: Activity, keepAlive: Boolean) = activity.keepScreenAlive(keepAlive)
/**
 * The flag stays on the window until cleared here or until the window is gone.
 */
fun Activity.keepScreenAlive(keepAlive: Boolean) {
    if (keepAlive) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * Builds the modal with Modal.loading(msg) and hands it to the overload below.
 */
fun AppCompatActivity.showLoading(backgroundView: View, msg: String, allowDuplicate: Boolean = false): ModalBase
        = showLoading(backgroundView, Modal.loading(msg), allowDuplicate)

/**
 * Both overloads share one JVM name; their parameter lists differ, so the signatures do not clash.
 */
@JvmName("showLoadingOf") fun showLoading(activity: AppCompatActivity, backgroundView: View, msg: String, allowDuplicate: Boolean = false) = activity.showLoading(backgroundView, msg, allowDuplicate)
@JvmName("showLoadingOf") fun showLoading(activity: AppCompatActivity, backgroundView: View, loadingModal: ModalBase) = activity.showLoading(backgroundView, loadingModal)

/**
 * The modal is returned at once, while showing happens inside runOnUiThread; called off the main
 * thread, it may return before the modal is shown.
 */
fun AppCompatActivity.showLoading(backgroundView: View, loadingModal: ModalBase, allowDuplicate: Boolean = false): ModalBase {
    // A modal shown without allowDuplicate gets the exact tag "loading"; a duplicate gets a
    // millisecond suffix. hideLoading finds either by the "loading" prefix.
    runOnUiThread { supportFragmentManager.let { loadingModal.show(backgroundView, it, "loading"+(if(allowDuplicate) "_${System.currentTimeMillis()}" else "")) } }
    return loadingModal
}

@JvmName("hideLoadingOf") fun hideLoading(activity: AppCompatActivity) = activity.hideLoading()
/**
 * Dismisses every ModalBase in this activity's fragment manager whose tag has the prefix,
 * duplicates included. Fragments in child managers are not searched.
 */
fun AppCompatActivity.hideLoading() {
    supportFragmentManager.fragments.filter { it.tag?.startsWith("loading") == true }
            .forEach { fragment -> if (fragment is ModalBase) fragment.dismiss() }
}

/**
 * Inclusive: fromApi(23) runs the block on API 23 and above.
 */
fun fromApi(apiVersion: Int, block: () -> Unit) {
    if (Build.VERSION.SDK_INT >= apiVersion)
        block()
}

/**
 * Inclusive: toApi(22) runs the block on API 22 and below.
 */
fun toApi(apiVersion: Int, block: () -> Unit) {
    if (Build.VERSION.SDK_INT <= apiVersion)
        block()
}

/**
 * True only while the fragment is added, not detached, not being removed, and has both an activity
 * and a view, so callers can use either one.
 */
fun Fragment.isSafe() = !isRemoving && this.activity != null && !this.isDetached && this.isAdded && this.view != null
