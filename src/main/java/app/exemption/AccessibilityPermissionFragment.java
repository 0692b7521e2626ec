/*
 * Supplies the accessibility step of the permission flow. The shared step layout shows its title
 * and description, and the step counts as granted only while the fragment has a context and the
 * accessibility service check passes. It offers a settings button that opens the system
 * accessibility list, plus an extra button that opens this app's info page for the unlock sequence
 * the description walks through.
 */
package app.exemption;

import kotlin.Pair;

import app.shift.ShiftMetaUtils;

import android.content.Context;
import android.content.Intent;

public final class AccessibilityPermissionFragment extends PermissionStepFragment {
    @Override
    public final String getTitle() {
        return "Servi\u00e7o de Acessibilidade";
    }

    @Override
    public final String getDescription() {
        // The numbered steps must stay in this order, because the text tells the user the unlock
        // option in app info appears only after the denied attempt in accessibility settings.
        return "\u00c9 o que permite ao SmartDriver LER o texto da oferta no ecr\u00e3 (valor, dist\u00e2ncia, tempo) para calcular se compensa. A leitura \u00e9 feita 100% dentro do seu telem\u00f3vel, em tempo real \u2014 nada \u00e9 guardado nem enviado para servidores. N\u00e3o l\u00ea palavras-passe, mensagens nem dados banc\u00e1rios, e pode deslig\u00e1-la a qualquer momento nas Defini\u00e7\u00f5es do Android.\n\n\u26a0\ufe0f App beta (fora da Play Store): se o SmartDriver aparecer A CINZENTO na Acessibilidade, \u00e9 uma prote\u00e7\u00e3o do Android. A ORDEM TEM de ser esta \u2014 sen\u00e3o a op\u00e7\u00e3o de desbloquear nem aparece:\n1) \u00abAbrir defini\u00e7\u00f5es\u00bb (abaixo) \u2192 Acessibilidade \u2192 toca no SmartDriver (cinzento).\n2) Surge \u00abO acesso foi negado \u00e0 aplica\u00e7\u00e3o\u00bb \u2014 fecha a mensagem e volta atr\u00e1s.\n3) \u00abAbrir info da app (desbloquear)\u00bb (abaixo) \u2192 menu \u00ab\u22ee\u00bb \u2192 \u00abPermitir defini\u00e7\u00f5es restritas\u00bb.\n4) \u00abAbrir defini\u00e7\u00f5es\u00bb outra vez \u2192 o SmartDriver j\u00e1 fica selecion\u00e1vel; ativa-o.";
    }

    @Override
    public final Pair getExtraAction() {
        // The pair's first value becomes the extra button's label; the second is a function object
        // bound to this fragment that opens app info when invoked.
        return new Pair("Abrir info da app (desbloquear)", new OpenAppInfoAction(0, this, AccessibilityPermissionFragment.class, "openAppInfo", "openAppInfo()V", 0));
    }

    @Override
    public final boolean isGranted() {
        Context context = getContext();
        // Returns false before the fragment is attached, when getContext() is null.
        return context != null && ShiftMetaUtils.isAccessibilityServiceEnabled(context);
    }

    @Override
    public final void openSettings() {
        Context context = getContext();
        if (context != null) {
            Intent addFlags = new Intent("android.settings.ACCESSIBILITY_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(addFlags);
        }
    }
}
