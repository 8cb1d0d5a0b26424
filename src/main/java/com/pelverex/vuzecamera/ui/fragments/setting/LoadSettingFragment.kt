/*
 * A modal step lists saved camera setting names so the user can pick one to load or delete. The
 * selection lives in the adapter, and the next step receives the chosen name through its
 * arguments. Delete opens a nested confirmation that removes the setting from Pref, commits,
 * rebuilds the list and closes this modal. The lateinit adapter is first set by refreshAdapter in
 * onStart, so reading nextStep or either action's selection check before then throws.
 */
package com.pelverex.vuzecamera.ui.fragments.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.setting.Pref
import com.pelverex.vuzecamera.ui.adapters.LoadSettingAdapter
import com.pelverex.vuzecamera.ui.views.modals.Modal

class LoadSettingFragment : Modal.Step() {

    private val btnDelete by  bind<Button>(R.id.btn_delete)
    private val settingsList by bind<RecyclerView>(R.id.settings_list)

    private lateinit var adapter: LoadSettingAdapter
    private var rootView: View? = null

    override val title get() = getString(R.string.load_settings)
    /**
     * Each read builds a new confirm fragment carrying the current selection, which may be null.
     */
    override val nextStep: Modal.Step? get() = ConfirmLoadSettingFragment().apply {
        arguments = Bundle().apply {
            putString(ConfirmLoadSettingFragment.SELECTED_SETTING, adapter.selectedItem)
        }
    }

    /**
     * The dismiss listener fires with true before the check, so it runs even when the lambda
     * returns false for an empty selection.
     */
    override val positiveAction: Modal.Action? get() =
        Modal.Action(getString(R.string.load)) {
            modal?.dismissListener?.invoke(true)
            adapter.selectedItem != null
        }

    override val negativeAction: Modal.Action? get() =
        Modal.Action(getString(R.string.cancel)) {
            modal?.dismissListener?.invoke(true)
            true
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The inflated view is kept, so later calls return the same view instead of inflating
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_load_setting, container, false)
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
        refreshAdapter()

        btnDelete.setOnClickListener {
            // With nothing selected, the click does nothing.
            adapter.selectedItem ?: return@setOnClickListener
            Modal.action(
                getString(R.string.delete_setting),
                getString(R.string.delete_setting_confirmation),
                2
            ).addAction(
                Modal.Action(getString(R.string.delete)) {
                    // The !! assumes the selection is still set when the confirm button is
                    // pressed.
                    Pref.deleteCameraSetting(adapter.selectedItem!!)
                    Pref.commit()
                    refreshAdapter()

                    // close self
                    modal?.dismissListener?.invoke(true)
                    modal?.dismiss()

                    false
                }
            ).addAction(
                Modal.Action(getString(R.string.cancel)) {
                    it.dismiss()
                    false
                }
            ).show(view!!, childFragmentManager, "delete_confirm")
        }
    }

    internal fun refreshAdapter() {
        // Each call replaces the adapter with one built from the current Pref names, so the old
        // adapter's selection is no longer read.
        adapter = LoadSettingAdapter(Pref.getSettingNames().toList())
        settingsList.layoutManager = LinearLayoutManager(context)
        settingsList.adapter = adapter
    }
}
