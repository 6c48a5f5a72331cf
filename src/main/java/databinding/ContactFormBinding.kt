package databinding

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import com.quarinex.scanner.R

/**
 * The views of layout contact_form (ContactFormActivity), bound from its root [mainLayout].
 */
class ContactFormBinding private constructor(val mainLayout: LinearLayout) {
    val formLayout: LinearLayout = mainLayout.findViewById(R.id.formLayout)
    val messageEditText: EditText = mainLayout.findViewById(R.id.messageEditText)
    val includeEmailCheckBox: CheckBox = mainLayout.findViewById(R.id.includeEmailCheckBox)
    val emailLayout: LinearLayout = mainLayout.findViewById(R.id.emailLayout)
    val emailEditText: EditText = mainLayout.findViewById(R.id.emailEditText)
    val confirmationLayout: LinearLayout = mainLayout.findViewById(R.id.confirmationLayout)
    val cancelButton: Button = mainLayout.findViewById(R.id.cancelButton)
    val submitButton: Button = mainLayout.findViewById(R.id.submitButton)

    companion object {
        @JvmStatic
        fun bind(root: View) = ContactFormBinding(root as LinearLayout)
    }
}
