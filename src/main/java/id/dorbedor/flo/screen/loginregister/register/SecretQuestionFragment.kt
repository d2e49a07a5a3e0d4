/*
 * Runs the secret question and answer step of registration, backed by a SecretQuestionPresenter
 * that loads the list of suggested questions. onCreateView restores any saved list, creates the
 * presenter and asks it for questions only when none are held, then wires the listeners. The
 * presenter reports back through onProgress, onSuccess and onFailed, which toggle the progress bar
 * and replace the held list. The hosting activity, cast to RegisterView, receives that list when
 * the user taps to choose a question, and receives the typed pair through isValid.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Questions
import id.dorbedor.flo.model.StatusResponse

class SecretQuestionFragment : Fragment(), SecretQuestionInterface{
    private val TAG = SecretQuestionFragment::class.java.simpleName
    private lateinit var viewContainer : View
    private lateinit var presenter : SecretQuestionPresenter
    private var cache : HashMap<*, *> ?= null

    /**
     * Replaced as a whole by onSuccess. The choose-question tap passes on its data, and
     * onSaveInstanceState saves it.
     */
    private var questions = Questions()

    companion object {
        fun newInstance():SecretQuestionFragment {
            return SecretQuestionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewContainer = inflater.inflate(R.layout.fragment_secret_question, container, false)
        // Must run before initPresenter so that a restored list makes the emptiness check there
        // skip the fetch.
        initBundle(savedInstanceState)
        initPresenter()
        initView()
        return viewContainer
    }

    /**
     * Reads the key "list_question" that onSaveInstanceState writes. With no bundle or no key,
     * questions keeps the data Questions() starts with.
     */
    private fun initBundle(savedInstanceState: Bundle?) {
        if (savedInstanceState != null){
            if(savedInstanceState.containsKey("list_question")){
                questions.data = savedInstanceState.getStringArrayList("list_question")
            }
        }
    }

    private fun initView() {
        // One watcher serves both fields and uses focus to tell which one was edited.
        viewContainer.findViewById<EditText>(R.id.txtQuestion).addTextChangedListener(textWatcher)
        viewContainer.findViewById<EditText>(R.id.txtAnswer).addTextChangedListener(textWatcher)

        // Passes whatever list is held at tap time, which can still be the initial one if loading
        // has not finished.
        viewContainer.findViewById<TextView>(R.id.lblChooseQuestion).setOnClickListener {
            (activity as RegisterView).intentListQuestion(questions.data)
        }
    }

    /**
     * Only the focused field is checked. Clearing the question while it has focus shows the
     * placeholder text as its error, and typing one character removes it. Text set on an unfocused
     * field changes neither error.
     */
    private val textWatcher = object :TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (viewContainer.findViewById<EditText>(R.id.txtQuestion).isFocused){
                if (viewContainer.findViewById<EditText>(R.id.txtQuestion).text.isEmpty()){
                    viewContainer.findViewById<EditText>(R.id.txtQuestion).error = resources.getString(R.string.register_secret_question_placeholder)
                }else{
                    viewContainer.findViewById<EditText>(R.id.txtQuestion).error = null
                }
            } else{
                if (viewContainer.findViewById<EditText>(R.id.txtAnswer).isFocused){
                    if (viewContainer.findViewById<EditText>(R.id.txtAnswer).text.isEmpty()){
                        viewContainer.findViewById<EditText>(R.id.txtAnswer).error = resources.getString(R.string.register_secret_answer_placeholder)
                    }else{
                        viewContainer.findViewById<EditText>(R.id.txtAnswer).error = null
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }
    }

    /**
     * Returns false at once when the fragment is not added. Otherwise each field is checked on its
     * own, so both errors and both toasts can appear together. For example, question "Pet?" with
     * an empty answer flags only the answer and returns false without calling setSecretWord.
     */
    fun isValid():Boolean{
        if (isAdded){
            var valid = false

            if (viewContainer.findViewById<EditText>(R.id.txtQuestion).text.isEmpty()){
                viewContainer.findViewById<EditText>(R.id.txtQuestion).error = resources.getString(R.string.register_secret_question_placeholder)
                activity?.let {
                    it.toastLong(resources.getString(R.string.register_secret_question_placeholder))
                }
            }else{
                viewContainer.findViewById<EditText>(R.id.txtQuestion).error = null
            }

            if (viewContainer.findViewById<EditText>(R.id.txtAnswer).text.isEmpty()){
                viewContainer.findViewById<EditText>(R.id.txtAnswer).error = resources.getString(R.string.register_secret_answer_placeholder)
                activity?.let {
                    it.toastLong(resources.getString(R.string.register_secret_answer_placeholder))
                }
            }else{
                viewContainer.findViewById<EditText>(R.id.txtAnswer).error = null
            }

            // Validity is recomputed from the current texts rather than from the branches above.
            if (viewContainer.findViewById<EditText>(R.id.txtQuestion).text.isNotEmpty() && viewContainer.findViewById<EditText>(R.id.txtAnswer).text.isNotEmpty()){
                valid = true
            }

            // The activity receives the trimmed-free raw texts only when the result is true.
            if (valid){
                (activity as RegisterView).setSecretWord(viewContainer.findViewById<EditText>(R.id.txtQuestion).text.toString(), viewContainer.findViewById<EditText>(R.id.txtAnswer).text.toString())
            }

            return valid
        }else{
            return false
        }
     }

    fun setSelectedQuestion(question: String){
        if (isAdded){
            viewContainer.findViewById<EditText>(R.id.txtQuestion).setText(question)
            viewContainer.findViewById<EditText>(R.id.txtAnswer).requestFocus()
            // Handler() binds to the calling thread's looper. The callback checks activity again
            // when it runs 200 ms later, since the fragment may have left by then.
            Handler().postDelayed({
                activity?.let {
                    ViewUtils.showKeyboard(it,viewContainer.findViewById<EditText>(R.id.txtAnswer))
                }
            },200)

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets a recreated fragment skip the network fetch in initPresenter.
        outState.putStringArrayList("list_question",questions.data)
    }

    fun initPresenter(){
        // Requires an attached activity, since the cast would throw on null.
        presenter = SecretQuestionPresenter(activity as Context)
        presenter.onAttach(this)
        if (questions.data.isEmpty()){
            presenter.getListQuestion()
        }
    }

    override fun onDetach() {
        presenter.onDetach()
        super.onDetach()
    }

    /**
     * The presenter is detached at destroy, not at stop, so a result that arrives while the screen
     * is stopped is still delivered.
     */
    override fun onDestroy() {
        onDetach()
        super.onDestroy()
    }

    /**
     * Ignored when the fragment is not added, so a late callback touches no views.
     */
    override fun onProgress() {
        if (isAdded){
            ViewUtils.show(viewContainer.findViewById<ProgressBar>(R.id.progressBarSecretQuestion))
        }
    }

    /**
     * Has no isAdded guard of its own. Both callers here check it first.
     */
    fun onFinishProgress(){
        ViewUtils.hide(viewContainer.findViewById<ProgressBar>(R.id.progressBarSecretQuestion))
    }

    override fun onSuccess(questions: Questions) {
        if (isAdded){
            this.questions = questions
            onFinishProgress()
        }
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (isAdded){
            // The failure message from the response is shown as a long toast.
            onFinishProgress()
            activity?.let {
                it.toastLong(statusResponse.message)
            }
        }
    }

    fun clearCache() {
        // A null cache makes this a no-op.
        cache?.let {
            it.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
