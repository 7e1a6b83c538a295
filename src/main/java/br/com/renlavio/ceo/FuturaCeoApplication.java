package br.com.renlavio.ceo;

import android.app.Application;

import java.util.List;

import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.geral.LoginSaved;

public class FuturaCeoApplication extends Application {

    private static FuturaCeoApplication instance;

    private List<LoginSaved.LoginInfo> accounts;

    private String nroSerie;

    public static FuturaCeoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before load() and initNroSerieController(), since both reach the preferences through
        // getInstance().
        instance = this;
        accounts = LoginSaved.load();
        initNroSerieController();
    }

    /** Contas salvas; LoginSaved altera esta mesma lista ao adicionar ou esquecer uma conta. */
    public List<LoginSaved.LoginInfo> getAccounts() {
        return accounts;
    }

    /** Toma o número de série (usuario_ci) da conta logada como o atual. */
    public void initNroSerieController() {
        // Read once here. The field does not follow later writes to usuario_ci until this is
        // called again, and it is empty before any login.
        nroSerie = FuturaCeoUtils.getSharedPreferences().getString("usuario_ci", "");
    }

    public String getNroSerie() {
        return nroSerie;
    }
}
