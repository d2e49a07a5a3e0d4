/*
 * Which mode runs is decided once in onCreate by whether a Register extra arrived, and every later
 * step checks that same field. In picker mode only the list from the intent is shown, and a tap
 * ends the screen with a result. In registration mode two presenters are attached: one replaces
 * the shown list with the server's questions, and the other submits the filled Register when the
 * Next menu item is chosen. Both report into the same progress bar and failure toast, and a
 * successful registration leaves for the home screen.
 */
package id.dorbedor.flo.screen.loginregister.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import id.dorbedor.baseapp.util.ViewUtils
import id.dorbedor.baseapp.util.toastLong
import id.dorbedor.flo.R
import id.dorbedor.flo.model.Questions
import id.dorbedor.flo.model.Register
import id.dorbedor.flo.model.StatusResponse
import id.dorbedor.flo.model.User
import id.dorbedor.flo.screen.home.HomeView
import id.dorbedor.flo.shared.ui.base.BaseFloActivity

/**
 * Secret questions. Opened with a list, it returns the tapped question (RESULT_OK, extra
 * SELECTED_QUESTION). Opened with registration data (from CreatePINView), it is the last step of
 * registration: the question is picked from the server's list or typed, answered, and the member
 * is registered with the given PIN credential.
 */
class SecretQuestionView : BaseFloActivity(), SecretQuestionInterface, RegisterInterface {

    /**
     * Backing list of the adapter; it is refilled in place, so a clicked position always indexes
     * what is on screen.
     */
    private val questions = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>
    private var register: Register? = null
    private var credential = ""
    /**
     * Both presenters are created only in registration mode, so in picker mode they stay null and
     * the nullable calls in onDestroy skip them.
     */
    private var questionPresenter: SecretQuestionPresenter? = null
    private var registerPresenter: RegisterPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secret_question)
        title = getString(R.string.register_choose_question)

        // Absent in picker mode, so a null here selects picker behaviour in every later check.
        register = intent.getParcelableExtra(REGISTER_DATA)
        credential = intent.getStringExtra(CREDENTIAL) ?: ""
        // A missing list leaves it empty; the registration newIntent sends none, so in that mode
        // the list fills only from the server.
        questions.addAll(intent.getStringArrayListExtra(LIST_QUESTION) ?: arrayListOf())

        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, questions)
        val lvQuestion = findViewById<ListView>(R.id.lvSecretQuestion)
        lvQuestion.adapter = adapter
        lvQuestion.setOnItemClickListener { _, _, position, _ -> onQuestionSelected(questions[position]) }

        if (register != null) {
            ViewUtils.show(findViewById(R.id.layoutSecretAnswer))
            questionPresenter = SecretQuestionPresenter(this).also {
                it.onAttach(this)
                // The fetched list replaces any entries in onSuccess; if the request fails the
                // list stays empty, and the question can still be typed.
                it.getListQuestion()
            }
            registerPresenter = RegisterPresenter(this).also { it.onAttach(this) }
        }
    }

    private fun onQuestionSelected(question: String) {
        // In registration mode a tap only fills the question field and moves focus to the answer;
        // the member still confirms with Next.
        if (register == null) {
            setResult(Activity.RESULT_OK, Intent().putExtra(SELECTED_QUESTION, question))
            finish()
        } else {
            findViewById<EditText>(R.id.txtSecretQuestion).setText(question)
            findViewById<EditText>(R.id.txtSecretAnswer).requestFocus()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning false keeps the options menu from showing in picker mode, so registerMember is
        // reached only in registration mode.
        if (register != null) menuInflater.inflate(R.menu.menu_next, menu)
        return register != null
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.action_next) {
            registerMember()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun registerMember() {
        val data = register ?: return
        val txtQuestion = findViewById<EditText>(R.id.txtSecretQuestion)
        val txtAnswer = findViewById<EditText>(R.id.txtSecretAnswer)
        val question = txtQuestion.text.toString().trim()
        // Both values are trimmed here, and only the answer is lowercased when the secret word is
        // built, so " Blue " becomes "blue" while the question keeps its case.
        val answer = txtAnswer.text.toString().trim()
        // Only the first empty field gets an error per press: with both empty, just the question
        // is marked.
        when {
            question.isEmpty() -> txtQuestion.error = getString(R.string.register_secret_question_placeholder)
            answer.isEmpty() -> txtAnswer.error = getString(R.string.register_secret_answer_placeholder)
            else -> {
                // Same secret word and credential form as RegisterView, so the answer and the PIN
                // work for forgot-PIN and login.
                data.secretWord = String.format(getString(R.string.register_secret_answer_value), question, answer.lowercase())
                // The credential is the one passed in through the intent, sent as is; the PIN
                // itself never reaches this screen.
                data.credentials = credential
                registerPresenter?.register(data)
            }
        }
    }

    /**
     * One progress bar serves the question list and the registration request alike.
     */
    override fun onProgress() {
        if (!isFinishing) ViewUtils.show(findViewById(R.id.progressBarSecretQuestionList))
    }

    override fun onFinishProgress() {
        ViewUtils.hide(findViewById(R.id.progressBarSecretQuestionList))
    }

    override fun onSuccess(questions: Questions) {
        if (isFinishing) return
        onFinishProgress()
        // Clearing and refilling the adapter's own list, then notifying it, updates the rows
        // without building a new adapter.
        this.questions.clear()
        this.questions.addAll(questions.data)
        adapter.notifyDataSetChanged()
    }

    override fun onSuccessRegister(user: User) {
        if (isFinishing) return
        onFinishProgress()
        toastLong(getString(R.string.register_success_desc))
        startActivity(HomeView.newIntent(this, true))
        finish()
    }

    override fun onFailed(statusResponse: StatusResponse) {
        if (isFinishing) return
        onFinishProgress()
        // The screen stays open with its fields filled, so the member can correct them and press
        // Next again.
        toastLong(statusResponse.message)
    }

    override fun onDestroy() {
        questionPresenter?.onDetach()
        registerPresenter?.onDetach()
        super.onDestroy()
    }

    companion object {
        const val SELECTED_QUESTION = "selected_question"
        private const val LIST_QUESTION = "list_question"
        private const val REGISTER_DATA = "register_data"
        private const val CREDENTIAL = "credential"

        /** Lists [questions]; the tapped one comes back as SELECTED_QUESTION. */
        fun newIntent(context: Context, questions: ArrayList<String>): Intent =
            Intent(context, SecretQuestionView::class.java).putStringArrayListExtra(LIST_QUESTION, questions)

        /** Last registration step for [register]; [credential] is CredentialHelper's credential of the new PIN. */
        fun newIntent(context: Context, register: Register, credential: String): Intent =
            Intent(context, SecretQuestionView::class.java)
                .putExtra(REGISTER_DATA, register)
                .putExtra(CREDENTIAL, credential)
    }
}
