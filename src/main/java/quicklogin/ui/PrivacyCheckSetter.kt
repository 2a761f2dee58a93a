/*
 * Sets the custom privacy checkbox state whenever the core invokes this function with a Boolean.
 */
package quicklogin.ui

import android.app.Activity
import android.widget.CheckBox

import com.qiniu.qlogin.R

/**
 * 设置隐私协议复选框状态
 */
internal class PrivacyCheckSetter(private val activity: Activity) : (Boolean) -> Unit {

    override fun invoke(isChecked: Boolean) {
        activity.findViewById<CheckBox>(R.id.qn_checkbox_privacy_status).isChecked = isChecked
    }
}
