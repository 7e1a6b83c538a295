package br.com.renlavio.ceo.geral;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import br.com.renlavio.ceo.FuturaCeoApplication;
import br.com.renlavio.ceo.R;

public class FuturaCeoUtils {

    /** Aplica o tema do app à activity. */
    public static void setTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    /** Preferências do app. */
    public static SharedPreferences getSharedPreferences() {
        // Requires FuturaCeoApplication.onCreate to have run. Cache, accounts and webservice
        // address all share the "futura_ceo" file.
        return FuturaCeoApplication.getInstance().getSharedPreferences("futura_ceo", Context.MODE_PRIVATE);
    }

    /** Endereço do webservice, sem a barra final. */
    public static String getWebserviceUrl() {
        // A stored webservice_url overrides the default. It must have no trailing slash, since
        // "/login" is appended.
        return getSharedPreferences().getString("webservice_url", "https://servidor.example/webservice");
    }
}
