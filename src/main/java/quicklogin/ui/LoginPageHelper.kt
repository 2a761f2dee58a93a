/*
 * Replaces a login Activity's content with a custom or built-in layout while keeping the original
 * view tree attached but hidden, and forwards user actions to that hidden tree. setupView must run
 * first. It sets orientation and status bar, swaps the layouts, and wires the back, login and
 * privacy-checkbox listeners. It also moves the custom loading view into the original loading
 * container, sets the operator privacy text and registers core callbacks. The companion helpers
 * find the original views by resource name and call performClick on them, while syncTextViews
 * copies their current text into the custom TextViews.
 */
package quicklogin.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import com.qiniu.qlogin.R
import com.qiniu.qlogin_core.getQUIConfig
import com.qiniu.qlogin_core.setCloseActivityCall
import com.qiniu.qlogin_core.setSetPrivacyCheckBoxCall
import com.qiniu.qlogin_core.OperatorType
import com.qiniu.qlogin_core.view.PrivacyTextView

import carrier.OperatorProvider

import logging.ShanYanLogger

import shanyan.ShanYanSdk

import statusbar.StatusBarUtil

internal class LoginPageHelper(
    private val activity: Activity
) {

    /**
     * 覆写登录页 UI , 并设置回调
     */
    fun setupView() {
        //设置 Activity 默认为竖屏/横屏
        if (getQUIConfig()?.loginPage?.isVerticalActivity != false) {
            // Portrait is the default: a missing config, page or flag makes the `!= false` test
            // pass; the orientation is only assigned when it differs from the current one.
            if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            if (activity.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }

        // The light-mode flag is inverted before it is passed on, so isLightColor = true calls
        // setLightMode with false.
        getQUIConfig()?.loginPage?.statusBarConfig?.also {
            StatusBarUtil.setColor(activity, it.statusBarColor)
            //设置状态栏的深色浅色模式
            StatusBarUtil.setLightMode(activity, !it.isLightColor)
        }

        //设置自定义布局
        val contentView: ViewGroup =
            activity.findViewById(android.R.id.content)
        // The original root is hidden and made unclickable rather than discarded, because later
        // lookups and performClick calls target views inside it.
        val originalRoot = contentView.getChildAt(0)
        originalRoot?.isClickable = false
        originalRoot?.visibility = View.GONE
        contentView.removeAllViews()

        // -1 means no custom layout; for example, a null config gives -1 and the built-in layout
        // is inflated.
        val customLayoutId = getQUIConfig()?.loginPage?.customLayoutID ?: -1
        // Inflated with a null parent, so the root's XML layout params are ignored and the
        // MATCH_PARENT params passed to addView apply instead.
        val customView: View = if (customLayoutId > -1) {
            LayoutInflater.from(activity)
                .inflate(customLayoutId, null)
        } else {
            LayoutInflater
                .from(activity)
                .inflate(R.layout.qlogin_activity_quick_login, null)
        }


        //设置布局参数
        contentView.addView(
            customView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Re-adding the hidden original root at 1x1 keeps its views in the window, so findViewById
        // by the "shanyan_..." names still finds them.
        contentView.addView(originalRoot, ViewGroup.LayoutParams(1, 1))

        //设置默认返回按钮
        activity.findViewById<View>(R.id.qn_iv_navigationbar_back).setOnClickListener {
            clickBackRoot(activity, this)
        }

        //设置点击一键登录事件
        activity.findViewById<View>(R.id.qn_btn_one_key_login).setOnClickListener {
            onOneKeyLoginClick(
                activity,
                this
            )
        }

        //设置隐私复选框回调
        // Throws ClassCastException if the view with this id is not a CheckBox.
        val privacyCheckBox = activity.findViewById<CheckBox>(R.id.qn_checkbox_privacy_status)
            ?: throw NullPointerException()
        // Forwards changes to onPrivacyCheckChanged, whose body is empty.
        privacyCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
            onPrivacyCheckChanged(buttonView, isChecked)
        }

        //覆写Loading
        activity.findViewById<ViewGroup>(
            activity.resources
                .getIdentifier(
                    "shanyan_view_onkeylogin_loading",
                    "id", activity.packageName
                )
        )?.also { shanyanOkl ->
            //Loading View 从原布局中移出, 并替换为自定义的 Loading 布局
            (shanyanOkl.parent as ViewGroup).removeView(shanyanOkl)
            // The original container keeps its identity while its children are replaced by the
            // custom loading view from the inflated layout; since it is added last to contentView,
            // it draws above the other children.
            val loadingOkl = activity.findViewById<ViewGroup>(R.id.qn_view_loading)
            (loadingOkl.parent as ViewGroup).removeView(loadingOkl)
            shanyanOkl.removeAllViews()
            shanyanOkl.addView(loadingOkl)
            contentView.addView(shanyanOkl)
        }


        //内置运营商协议布局

        ShanYanSdk.getInstance()
        val applicationContext = activity.applicationContext
        ShanYanLogger.log("ProcessShanYanLogger", "getOperatorType")
        // Matches the provider's name string against the enum names, e.g. "CMCC" gives CMCC; any
        // other string or null gives UNKNOWN_OPERATOR.
        val operatorType: OperatorType =
            when (OperatorProvider.getInstance().getOperatorName(applicationContext)) {
                OperatorType.CTCC.name -> {
                    OperatorType.CTCC
                }
                OperatorType.CMCC.name -> {
                    OperatorType.CMCC
                }
                OperatorType.CUCC.name -> {
                    OperatorType.CUCC
                }
                else -> {
                    OperatorType.UNKNOWN_OPERATOR
                }
            }

        // Shows the matched operator's built-in privacy name and URL; setup fails with
        // NullPointerException if the layout lacks this view.
        activity.findViewById<PrivacyTextView>(R.id.qn_tv_privacy_text)?.also {
            it.setInnerPrivacyText(
                operatorType.privacyName,
                operatorType.privacyURL
            )
        } ?: throw NullPointerException()

        //设置关闭页面/状态切换回调
        setSetPrivacyCheckBoxCall(PrivacyCheckSetter(activity))
        // Registers callbacks that let the core set the checkbox state and close this page.
        setCloseActivityCall(CloseActivityAction(activity, this))
    }

    /**
     * Copies a snapshot of the original page's number and code text; later changes are not
     * mirrored unless this is called again. Throws NullPointerException if either custom TextView
     * is missing.
     */
    fun syncTextViews() {
        // TextView  同步原页面显示的文本
        activity.findViewById<TextView>(R.id.qn_tv_identify_tip)
            ?.also { qn_tv_identify_tip ->
                //同步号码
                qn_tv_identify_tip.text = activity.findViewById<TextView>(
                    activity.resources
                        .getIdentifier(
                            "shanyan_view_identify_tv",
                            "id", activity.packageName
                        )
                )
                    .text

                //同步随机码
                activity.findViewById<TextView>(R.id.qn_tv_per_code)
                    ?.also { qn_tv_per_code ->
                        qn_tv_per_code.text = activity.findViewById<TextView>(
                            activity.resources
                                .getIdentifier(
                                    "shanyan_view_tv_per_code",
                                    "id", activity.packageName
                                )
                        )
                            .text
                    } ?: throw NullPointerException()
            } ?: throw NullPointerException()
    }

    companion object {

        /**
         * Runs action only when this box is checked at the moment of the call.
         */
        private fun CheckBox.invokeIfChecked(
            dialog: DialogInterface,
            action: () -> Unit
        ) {
            if (isChecked) {
                action()
            }
        }

        private fun onPrivacyCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {}

        private fun onOneKeyLoginClick(
            activity: Activity,
            helper: LoginPageHelper
        ) {
            // A null builder means no privacy dialog is shown before login.
            val privacyAlertDialogBuilder = getQUIConfig()
                ?.loginPage
                ?.privacyAlertDialogBuilder
            val cb = activity.findViewById<CheckBox>(R.id.qn_checkbox_privacy_status)
                ?: throw NullPointerException()
            // If checked, clicks the hidden original login button; otherwise shows checkTipText,
            // or the default Chinese tip when none is configured.
            val action: () -> Unit = {
                if (cb.isChecked) {
                    //触发原页面的一键登录按钮
                    activity.findViewById<View>(
                        helper.activity.resources
                            .getIdentifier(
                                "shanyan_view_bt_one_key_login",
                                "id",
                                helper.activity.packageName
                            )
                    ).performClick()
                } else {
                    Toast.makeText(
                        activity,
                        getQUIConfig()
                            ?.loginPage
                            ?.checkTipText
                            ?: "请同意隐私协议",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // With no dialog the action runs at once. With a dialog it runs on dismiss and only if
            // the box is then checked, so dismissing while unchecked shows no toast.
            if (privacyAlertDialogBuilder == null) {
                action()
            } else {
                privacyAlertDialogBuilder
                    .show(activity)
                    .setOnDismissListener {
                        cb.invokeIfChecked(
                            it,
                            action
                        )
                    }
            }
        }

        /**
         * The back button is forwarded to the original page's back container by calling
         * performClick on it.
         */
        internal fun clickBackRoot(
            activity: Activity,
            helper: LoginPageHelper
        ) {
            activity
                .findViewById<View>(
                    helper.activity.resources
                        .getIdentifier(
                            "shanyan_view_navigationbar_back_root",
                            "id",
                            helper.activity.packageName
                        )
                )
                .performClick()
        }
    }

}
