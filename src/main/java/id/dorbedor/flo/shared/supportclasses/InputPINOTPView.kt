/*
 * Six-slot PIN/OTP entry widget. It inflates six text fields, each paired with an indicator image,
 * into itself, then fills slots left to right and clears them right to left. inputPIN and
 * deletePIN both go through setPIN, which writes the text and switches the indicator between the
 * filled drawable and a grey one. The registered listener hears when the sixth slot holds text and
 * after every deletion. Emptiness and fullness are read only from the first and last slots, which
 * works because of that fill order.
 */
package id.dorbedor.flo.shared.supportclasses

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.flo.R
import kotlinx.android.synthetic.main.item_otp_pin.view.*

class InputPINOTPView : ConstraintLayout {

    private val TAG: String = InputPINOTPView::class.java.simpleName

    private lateinit var mContext: Context
    // With attachToRoot true, LayoutInflater returns the root, so this is the widget itself; all
    // slot fields and images are reached through it.
    private lateinit var viewContent: View
    private var listener: InputPINOTPListener? = null
    // setPIN reads this when a slot is filled, so changing it with setDrawablePIN only affects
    // slots filled afterwards.
    private var drawablePIN = R.drawable.bg_red_circle

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attributeSet: AttributeSet?) {
        mContext = context
        viewContent = LayoutInflater.from(mContext).inflate(R.layout.item_otp_pin, this, true)
    }

    fun setOnInputListener(listener: InputPINOTPListener) {
        this.listener = listener
    }

    // Each slot's background is looked up separately from the same resource id; hideBgInput
    // reverses this by setting every background to null.
    fun setBgInput(drawable: Int) {
        viewContent.relBgFormOTP1.background = ContextCompat.getDrawable(context, drawable)
        viewContent.relBgFormOTP2.background = ContextCompat.getDrawable(context, drawable)
        viewContent.relBgFormOTP3.background = ContextCompat.getDrawable(context, drawable)
        viewContent.relBgFormOTP4.background = ContextCompat.getDrawable(context, drawable)
        viewContent.relBgFormOTP5.background = ContextCompat.getDrawable(context, drawable)
        viewContent.relBgFormOTP6.background = ContextCompat.getDrawable(context, drawable)
    }

    fun setDrawablePIN(drawable: Int) {
        this.drawablePIN = drawable
    }

    fun hideBgInput() {
        viewContent.relBgFormOTP1.background = null
        viewContent.relBgFormOTP2.background = null
        viewContent.relBgFormOTP3.background = null
        viewContent.relBgFormOTP4.background = null
        viewContent.relBgFormOTP5.background = null
        viewContent.relBgFormOTP6.background = null
    }

    fun setVisibleInput(visible: Boolean) {
        ViewUtils.setVisible(viewContent.txtOTP1, visible)
        ViewUtils.setVisible(viewContent.txtOTP2, visible)
        ViewUtils.setVisible(viewContent.txtOTP3, visible)
        ViewUtils.setVisible(viewContent.txtOTP4, visible)
        ViewUtils.setVisible(viewContent.txtOTP5, visible)
        ViewUtils.setVisible(viewContent.txtOTP6, visible)
    }

    // Fills the first empty slot; once the last slot is filled the listener validates the whole input
    fun inputPIN(otp: String) {
        if(viewContent.txtOTP1.text.isEmpty()){
            setPIN(viewContent.txtOTP1, viewContent.imgPin1, otp)
        } else if(viewContent.txtOTP2.text.isEmpty()){
            setPIN(viewContent.txtOTP2, viewContent.imgPin2, otp)
        } else if(viewContent.txtOTP3.text.isEmpty()){
            setPIN(viewContent.txtOTP3, viewContent.imgPin3, otp)
        } else if(viewContent.txtOTP4.text.isEmpty()){
            setPIN(viewContent.txtOTP4, viewContent.imgPin4, otp)
        } else if(viewContent.txtOTP5.text.isEmpty()){
            setPIN(viewContent.txtOTP5, viewContent.imgPin5, otp)
        } else if(viewContent.txtOTP6.text.isEmpty()){
            setPIN(viewContent.txtOTP6, viewContent.imgPin6, otp)
        }

        // This check runs after the fill step, so the sixth character triggers validation. A call
        // made while all slots are full matches no branch above but still sends the same input
        // again. For example, entering 1 through 6 gives onValidate("123456").
        if(viewContent.txtOTP6.text.isNotEmpty()){
            listener?.onValidate(getInput())
        }
    }

    // Clears the last filled slot and reports whether any input is left
    fun deletePIN() {
        if(viewContent.txtOTP6.text.isNotEmpty()){
            setPIN(viewContent.txtOTP6, viewContent.imgPin6, "")
        } else if(viewContent.txtOTP5.text.isNotEmpty()){
            setPIN(viewContent.txtOTP5, viewContent.imgPin5, "")
        } else if(viewContent.txtOTP4.text.isNotEmpty()){
            setPIN(viewContent.txtOTP4, viewContent.imgPin4, "")
        } else if(viewContent.txtOTP3.text.isNotEmpty()){
            setPIN(viewContent.txtOTP3, viewContent.imgPin3, "")
        } else if(viewContent.txtOTP2.text.isNotEmpty()){
            setPIN(viewContent.txtOTP2, viewContent.imgPin2, "")
        } else if(viewContent.txtOTP1.text.isNotEmpty()){
            setPIN(viewContent.txtOTP1, viewContent.imgPin1, "")
        }

        // This runs even when nothing was cleared, so an already empty widget still reports false;
        // true means slot one still holds text.
        listener?.onDeleted(viewContent.txtOTP1.text.isNotEmpty())
    }

    fun isInputEmpty(): Boolean{
        // An empty first slot means every slot is empty, because slots only fill from left to
        // right.
        return viewContent.txtOTP1.text.isEmpty()
    }

    fun isInputFull(): Boolean{
        // A filled last slot means every slot is filled, for the same fill-order reason.
        return viewContent.txtOTP6.text.isNotEmpty()
    }

    // The pin is not limited to one character; whatever string is passed goes whole into a single
    // slot.
    private fun setPIN(editText:EditText, imageView : ImageView, pin: String){
        editText.setText(pin)
        if(pin.isNotEmpty()){
            imageView.setImageResource(drawablePIN)
        } else if(pin.isEmpty()){
            imageView.setImageResource(R.drawable.bg_grey_circle_pin)
        }
    }

    // Empty slots add nothing, so partial input gives a shorter string; for example, entries "4"
    // then "7" give "47".
    fun getInput(): String {
        val completeText = StringBuilder()
            .append(viewContent.txtOTP1.text)
            .append(viewContent.txtOTP2.text)
            .append(viewContent.txtOTP3.text)
            .append(viewContent.txtOTP4.text)
            .append(viewContent.txtOTP5.text)
            .append(viewContent.txtOTP6.text)

        return completeText.toString()
    }

    interface InputPINOTPListener{
        fun onValidate(input : String)
        /**
         * The flag tells whether any input is left after the deletion.
         */
        fun onDeleted(visible : Boolean)
    }
}
