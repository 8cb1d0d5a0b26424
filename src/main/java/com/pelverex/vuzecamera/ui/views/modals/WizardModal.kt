/*
 * Shows a full-screen dialog that walks through a chain of step fragments, swapping each into the
 * content area along with its title and up to two buttons. The first step must be assigned to
 * currentStep before the dialog starts, because onStart displays it. A positive action that
 * returns true moves along the step's nextStep link and pushes the step being left onto a history
 * stack. A negative action that returns true pops back to the previous step, or dismisses the
 * dialog when the history is empty. Dismissal clears the history and then calls the dialog-dismiss
 * callback.
 */
package com.pelverex.vuzecamera.ui.views.modals

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.pelverex.vuzecamera.R
import com.pelverex.vuzecamera.helpers.bind
import com.pelverex.vuzecamera.helpers.hide
import com.pelverex.vuzecamera.helpers.show
import java.util.Stack

class WizardModal : ModalBase() {

    var dismissListener: ((Any) -> Unit)? = null
    private var dialogDismissListener: ((WizardModal) -> Unit)? = null

    override val fullScreen = true

    /**
     * History of the steps left by moving forward, newest on top; previousStep pops from it to go
     * back.
     */
    private val fragmentStack = Stack<Modal.Step>()
    private val txtTitle by bind<TextView>(this, R.id.txt_title)
    private val btnNegative by bind<Button>(this, R.id.btn_negative)
    private val btnPositive by bind<Button>(this, R.id.btn_positive)

    private var negativeBtn: Modal.Action? = null
    private var positiveBtn: Modal.Action? = null

    lateinit var currentStep: Modal.Step

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_full_screen_modal, container, false)
    }

    /**
     * Steps flagged skipStep are passed over along their nextStep links, so with A(skip)→B, B is
     * shown. If a skipped step has no successor, or nextStep is null, nothing changes and
     * currentStep keeps its old value.
     */
    private fun setNextStep(nextStep: Modal.Step?) {
        nextStep?.let {
            var step = it

            while (step.skipStep) {
                step = step.nextStep ?: return // todo: handle if skip step is the last one
            }

            val fragmentManager = this.childFragmentManager
            // Committed synchronously, so the new step is already in place before the modal
            // reference, title and buttons are taken from it.
            fragmentManager.beginTransaction().replace(R.id.modal_content, step).commitNow()
            fragmentManager.executePendingTransactions()

            step.modal = this
            currentStep = step

            txtTitle.text = step.title

            initModal()
        }
    }

    /**
     * Returns this so the call can be chained while the modal is being set up.
     */
    fun setOnDismissListener(dismissListener: ((Any) -> Unit)?): WizardModal {
        this.dismissListener = dismissListener
        return this
    }

    fun setOnDialogDismissCallback(callback: ((WizardModal) -> Unit)?): WizardModal {
        this.dialogDismissListener = callback
        return this
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        fragmentStack.clear()
        dialogDismissListener?.invoke(this)
    }

    /**
     * Runs again on every start and re-shows the current step, so currentStep must be set by then
     * or the lateinit access throws.
     */
    override fun onStart() {
        super.onStart()
        setNextStep(currentStep)
    }

    private fun initModal() {
        setPositive(currentStep.positiveAction)
        setNegative(currentStep.negativeAction)
    }

    private fun setNegative(button: Modal.Action?) {
        if (button == null) {
            btnNegative.hide()
            return
        }

        btnNegative.show()

        negativeBtn = button
        btnNegative.text = negativeBtn!!.title

        // Goes back only when the action returns true; returning false keeps the current step on
        // screen.
        btnNegative.setOnClickListener {
            if (button.action(this))
                previousStep()
        }
    }

    private fun setPositive(button: Modal.Action?) {
        if (button == null) {
            btnPositive.hide()
            return
        }

        btnPositive.show()

        positiveBtn = button
        btnPositive.text = positiveBtn!!.title

        // Advances only when the action returns true.
        btnPositive.setOnClickListener {
            if (button.action(this))
                nextStep()
        }
    }

    fun nextStep() {
        val nextStep = currentStep.nextStep
        // Pushed before moving, so the negative button can return here; taken off again when no
        // step follows and this one stays shown.
        fragmentStack.push(currentStep)
        setNextStep(nextStep)
        if (fragmentStack.peek() === currentStep) fragmentStack.pop()
    }

    private fun previousStep() {
        if (!fragmentStack.empty()) {
            val previousFragment = fragmentStack.pop()
            setNextStep(previousFragment)
        } else
            dismiss()
    }
}
