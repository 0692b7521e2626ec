/*
 * A permission step that checks whether the system exempts this app from battery optimizations,
 * and that opens the system request to grant the exemption.
 */
package app.exemption

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

class BatteryExemption : PermissionStepFragment() {

    override fun getTitle(): String =
        "Otimizações de bateria"

    override fun getDescription(): String =
        "O Android tende a fechar apps em segundo plano para poupar bateria. " +
                "Esta exceção mantém o Radar a funcionar enquanto conduz. " +
                "Não dá acesso a quaisquer dados — apenas impede que o sistema desligue o serviço."

    override fun isGranted(): Boolean {
        // With no attached context the step reports not granted rather than failing.
        val ctx = context ?: return false
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    override fun openSettings() {
        // Without a context no request is launched.
        val ctx = context ?: return
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
            // The package URI aims the request at this app alone.
            data = Uri.parse("package:${ctx.packageName}")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
