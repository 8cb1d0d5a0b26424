/*
 * Holds the modal factories, the type constants and the shared action and step types. Each factory
 * creates a modal and sets its fields before it is shown. loading sets the title, action sets
 * type, title, message and custom view, and wizard sets the first step. An Action's callback
 * returns a Boolean that tells ActionModal whether to dismiss.
 */
package com.pelverex.vuzecamera.ui.views.modals

import android.support.v4.app.Fragment
import android.view.View

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

class Modal {
    companion object {
        @Target(AnnotationTarget.TYPE,
                AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.VALUE_PARAMETER)
        /**
         * SOURCE retention keeps this marker in source only, tagging Int values meant to be
         * DEFAULT or WARNING.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ModalType

        const val DEFAULT = 1
        const val WARNING = 2

        fun loading(title: String): LoadingModal {
            return LoadingModal().apply {
                this.title = title
            }
        }

        fun action(title: String, message: String, @ModalType type: Int = DEFAULT, customView: View? = null): ActionModal {
            return ActionModal().apply {
                this.type = type
                this.title = title
                this.message = message
                this.customView = customView
            }
        }

        fun wizard(firstStep: Step): WizardModal {
            return WizardModal().apply {
                this.currentStep = firstStep
            }
        }
    }

    data class Action(val title: String, val action: (modal: ModalBase) -> Boolean)

    abstract class Step: Fragment() {
        abstract val title: String
        abstract val nextStep: Step?
        abstract val positiveAction: Action?
        abstract val negativeAction: Action?
        open val skipStep = false
        var modal: WizardModal? = null
    }
}
