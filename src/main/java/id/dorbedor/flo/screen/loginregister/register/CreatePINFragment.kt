/*
 * Collects a PIN on an on-screen keyboard in one of two modes, chosen by a boolean argument: first
 * entry or confirmation. Keys go from the keyboard into the input view, and the input view reports
 * deletions and completion back through inputPINOTPListener. The host activity calls isValid,
 * which passes the typed PIN to that activity as a RegisterView; on failure it shows a toast,
 * shakes the input and vibrates. onCreateView must inflate the layout before the setup steps run,
 * and the input is emptied on every resume.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import id.dorbedor.baseapp.util.hide
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.baseapp.util.vibrate
import id.dorbedor.flo.R
import id.dorbedor.flo.shared.supportclasses.InputPINOTPView
import id.dorbedor.flo.shared.supportclasses.KeyboardView

class CreatePINFragment : Fragment() {
    private val TAG = CreatePINFragment::class.java.simpleName
    /**
     * False means first entry and true means confirmation; only initBundle sets it, from the
     * arguments.
     */
    private var isRecreatePIN = false

    companion object {
        val IS_RECREATE_PIN = "is_recreate_pin"
        /**
         * The mode is stored in the arguments Bundle rather than a field, so a fragment the system
         * recreates keeps it.
         */
        fun newInstance(isRecreatePIN: Boolean): CreatePINFragment {
            val fragment = CreatePINFragment()
            val bundle = Bundle()
            bundle.putBoolean(IS_RECREATE_PIN, isRecreatePIN)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in onCreateView, and every other method looks up its views here, so none of them
     * may run before it.
     */
    private lateinit var viewContainer: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        viewContainer = inflater.inflate(R.layout.fragment_create_pin, container, false)

        initView()
        // Runs after inflation because in confirmation mode it rewrites the label text.
        initBundle()

        return viewContainer
    }

    private fun initView() {

        viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).setBgInput(R.drawable.bg_rounded_register_grey)
        viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).setVisibleInput(false)
        viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).setOnInputListener(inputPINOTPListener)
        // Each key press or delete is forwarded to the input view, which then calls back into
        // inputPINOTPListener.
        viewContainer.findViewById<KeyboardView>(R.id.keyboardViewPIN).onClickKeyboard = object : KeyboardView.KeyboardListener {
            override fun onDeletePressed() {
                viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).deletePIN()
            }

            override fun onKeyPressed(value: String) {
                viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).inputPIN(value)
            }

        }
    }

    private fun initBundle() {
        if (arguments != null) {
            // If the key is missing, for example when the fragment is built without newInstance,
            // the mode stays first entry.
            if (arguments!!.containsKey(IS_RECREATE_PIN)) {
                isRecreatePIN = arguments!!.getBoolean(IS_RECREATE_PIN)
            }
        }

        if (isRecreatePIN) {
            viewContainer.findViewById<TextView>(R.id.lblCreatePIN).text = resources.getString(R.string.register_input_pin_validate)
        }
    }

    /**
     * Returns false when the fragment is not attached. For a full first entry, the PIN goes to
     * setFirstPIN and the result is true. For a confirmation that setSecondPIN rejects, the input
     * is cleared and the result is false.
     */
    fun isValid(): Boolean {
        if (isAdded) {
            var validate1 = false
            var validate2 = false
            if (!isRecreatePIN) {
                validate1 = viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).isInputFull()
                if (validate1) {
                    (activity as RegisterView).setFirstPIN(viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).getInput())
                } else {
                    activity?.toastLong(resources.getString(R.string.register_input_pin_please))
                    alertPIN()
                }
            } else {
                validate2 = viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).isInputFull()
                if (validate2) {
                    validate2 = (activity as RegisterView).setSecondPIN(viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).getInput())
                    if (!validate2) {
                        activity?.toastLong(resources.getString(R.string.register_input_pin_repeate_please))
                        alertPIN()

                        // The input is deleted one digit at a time until it is empty, so the
                        // confirmation is retyped from scratch.
                        while (!viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).isInputEmpty()) {
                            viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).deletePIN()
                        }
                    }
                } else {
                    activity?.toastLong(resources.getString(R.string.register_input_pin_repeate_please))
                    alertPIN()
                }
            }

            // Only one of the two flags is set in each mode, and the other stays false.
            return validate1 || validate2
        }
        return false
    }

    private val inputPINOTPListener = object : InputPINOTPView.InputPINOTPListener {
        // Hides the alert label and shows or hides the keyboard's delete key as the input view
        // asks.
        override fun onDeleted(visible: Boolean) {
            viewContainer.findViewById<TextView>(R.id.lblAlertCreatePIN).hide()
            (viewContainer.findViewById<KeyboardView>(R.id.keyboardViewPIN)).visibleDelete = visible
        }

        override fun onValidate(input: String) {
            // Six digits entered: go on as the Next action does.
            (activity as? RegisterView)?.nextPage()
        }
    }

    private fun alertPIN() {
        // The shake runs for 1000 ms, while the vibration lasts 500 ms.
        YoYo.with(Techniques.Shake).duration(1000).playOn(viewContainer.findViewById<InputPINOTPView>(R.id.createPIN))
        activity?.let { vibrate(it, 500) }
    }

    override fun onResume() {
        super.onResume()
        // Coming back to this page always shows an empty input.
        while (!viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).isInputEmpty()) {
            viewContainer.findViewById<InputPINOTPView>(R.id.createPIN).deletePIN()
        }
    }
}
