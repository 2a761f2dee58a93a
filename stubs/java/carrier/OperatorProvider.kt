// Stand-in for the outside SDK's operator lookup: maps the SIM operator (MCC+MNC) to the name of
// a Chinese carrier, or null for any other.
package carrier

import android.content.Context
import android.telephony.TelephonyManager

class OperatorProvider private constructor() {

    fun getOperatorName(context: Context): String? =
        when (context.getSystemService(TelephonyManager::class.java)?.simOperator) {
            "46000", "46002", "46004", "46007", "46008" -> "CMCC"
            "46001", "46006", "46009" -> "CUCC"
            "46003", "46005", "46011" -> "CTCC"
            else -> null
        }

    companion object {
        private val instance = OperatorProvider()

        @JvmStatic
        fun getInstance(): OperatorProvider = instance
    }
}
