/*
 * Keeps the device's saved accounts as a JSON array of objects holding login, senha and ci under
 * one preference key. load parses that array into the list that FuturaCeoApplication holds.
 * addLogin and deleteLogin change that same list in place and then rewrite the whole array with
 * save, so the list in memory and the stored array match. Accounts are matched by exact login.
 */
package br.com.renlavio.ceo.geral;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import br.com.renlavio.ceo.FuturaCeoApplication;

/** Contas salvas no aparelho, guardadas nas preferências como um array JSON. */
public class LoginSaved {

    /**
     * When this key is absent it is read as "[]", meaning no saved accounts.
     */
    private static final String PREF_ACCOUNTS = "login_saved";

    public static class LoginInfo {

        public enum InfoType {ACCOUNT, NEW_ACCOUNT}

        private String login;
        private String senha;
        private InfoType type;
        private String ci;

        public static LoginInfo create(String login, String senha, InfoType type, String ci) {
            LoginInfo info = new LoginInfo();
            info.login = login;
            info.senha = senha;
            info.type = type;
            info.ci = ci;
            return info;
        }

        public String getLogin() {
            return login;
        }

        public String getSenha() {
            return senha;
        }
    }

    /** Lê as contas salvas nas preferências. */
    public static List<LoginInfo> load() {
        List<LoginInfo> accounts = new ArrayList<>();
        try {
            // If the stored text is not a JSON array, or an entry lacks login, senha or ci,
            // parsing throws and is rethrown below as a RuntimeException.
            JSONArray array = new JSONArray(FuturaCeoUtils.getSharedPreferences().getString(PREF_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject conta = array.getJSONObject(i);
                accounts.add(LoginInfo.create(conta.getString("login"), conta.getString("senha"),
                        LoginInfo.InfoType.ACCOUNT, conta.getString("ci")));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return accounts;
    }

    /** Salva a conta, ou atualiza a de mesmo login. */
    public static void addLogin(String login, String senha, String ci) throws JSONException {
        List<LoginInfo> accounts = FuturaCeoApplication.getInstance().getAccounts();
        LoginInfo info = LoginInfo.create(login, senha, LoginInfo.InfoType.ACCOUNT, ci);
        // For example, with ANA and BRUNO saved, adding BRUNO again replaces index 1, so the order
        // and the count stay the same.
        int index = indexOf(accounts, login);
        if (index < 0)
            accounts.add(info);
        else
            accounts.set(index, info);
        save(accounts);
    }

    /** Esquece a conta. */
    public static void deleteLogin(String login, String senha) throws JSONException {
        List<LoginInfo> accounts = FuturaCeoApplication.getInstance().getAccounts();
        int index = indexOf(accounts, login);
        // Removal also requires the stored password to match. With a wrong password the list stays
        // as it was but is still rewritten.
        if (index >= 0 && accounts.get(index).senha.equals(senha))
            accounts.remove(index);
        save(accounts);
    }

    private static int indexOf(List<LoginInfo> accounts, String login) {
        for (int i = 0; i < accounts.size(); i++) {
            // The first match wins, and the comparison is case-sensitive.
            if (accounts.get(i).login.equals(login))
                return i;
        }
        return -1;
    }

    private static void save(List<LoginInfo> accounts) throws JSONException {
        JSONArray array = new JSONArray();
        for (LoginInfo info : accounts) {
            array.put(new JSONObject().put("login", info.login).put("senha", info.senha).put("ci", info.ci));
        }
        // apply updates the in-memory preferences at once and writes them to disk later.
        FuturaCeoUtils.getSharedPreferences().edit().putString(PREF_ACCOUNTS, array.toString()).apply();
    }
}
