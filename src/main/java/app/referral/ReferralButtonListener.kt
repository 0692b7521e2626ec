/*
 * Handles clicks on the referral screen's buttons using the code held by ReferralActivity. While
 * referralCode is null, both actions do nothing, so a click before the code is loaded has no
 * effect.
 */
package app.referral

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.example.smartdriver.R
import com.example.smartdriver.referral.ReferralActivity

// Action 0 shares the referral code, any other action copies it to the clipboard.
class ReferralButtonListener(
    val activity: ReferralActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val code = activity.referralCode
                if (code != null) {
                    // The code is formatted into the share message string, and the chooser is
                    // titled with the share label.
                    val message = activity.getString(R.string.driver_referral_share_message, code)
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, message)
                    }
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.driver_referral_share)))
                }
            }
            else -> {
                val code = activity.referralCode
                if (code != null) {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip is labelled with the referral title string, and a short toast
                    // confirms the copy.
                    clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.driver_referral_title), code))
                    Toast.makeText(activity, R.string.driver_referral_copied, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
