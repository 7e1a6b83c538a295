/*
 * Signs a user in against the webservice and keeps the last signed-in login, password and serial
 * number (ci) in the app preferences as the cached user. login posts the credentials as JSON on a
 * background thread through FuturaCeoAsyncTask. On success it writes the three preference keys on
 * the main thread and then calls the listener. logout removes the login and password keys.
 * getUsuarioEmCache rebuilds a LoginInfo from those keys, and hasUsuarioEmCache depends only on
 * whether the login key exists.
 */
package br.com.renlavio.ceo.controller;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.geral.LoginSaved;

/** Login no webservice e o usuário em cache, que permite entrar sem digitar a senha. */
public class ControleAcesso {

    public interface OnLoginListener {
        void onSucesso();

        void onError(Exception error);
    }

    private static ControleAcesso instance;

    public static ControleAcesso getInstance() {
        // The object has no fields, so every piece of state lives in the preferences and a single
        // instance is enough.
        if (instance == null)
            instance = new ControleAcesso();
        return instance;
    }

    public boolean hasUsuarioEmCache() {
        return getUsuarioEmCache() != null;
    }

    public LoginSaved.LoginInfo getUsuarioEmCache() {
        SharedPreferences prefs = FuturaCeoUtils.getSharedPreferences();
        // Only "usuario_login" is tested. After logout, which keeps "usuario_ci", this returns
        // null.
        if (!prefs.contains("usuario_login"))
            return null;
        return LoginSaved.LoginInfo.create(prefs.getString("usuario_login", ""), prefs.getString("usuario_senha", ""),
                LoginSaved.LoginInfo.InfoType.ACCOUNT, prefs.getString("usuario_ci", ""));
    }

    public void login(LoginSaved.LoginInfo usuario, OnLoginListener listener) {
        login(usuario.getLogin(), usuario.getSenha(), listener);
    }

    /** Valida o login no webservice em segundo plano; o listener é chamado na thread principal. */
    public void login(final String login, final String senha, final OnLoginListener listener) {
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener<String>() {
            @Override
            public String doInBackground() throws Exception {
                // The reply must be a JSON object with a string "ci", or the parse throws and the
                // listener gets onError instead. For example, {"ci":"CI-1001"} yields CI-1001.
                return new JSONObject(postLogin(new JSONObject().put("login", login).put("senha", senha))).getString("ci");
            }

            @Override
            public void onPostExecute(String ci) {
                // The keys are written before onSucesso, so the listener already sees the new
                // cached user and ci. apply makes the values readable in memory at once, even
                // though the disk write comes later.
                FuturaCeoUtils.getSharedPreferences().edit().putString("usuario_ci", ci)
                        .putString("usuario_login", login).putString("usuario_senha", senha).apply();
                listener.onSucesso();
            }

            @Override
            public void onError(Exception error) {
                listener.onError(error);
            }
        });
    }

    /** Esquece o usuário em cache; o próximo início não entra sozinho. */
    public void logout() {
        FuturaCeoUtils.getSharedPreferences().edit().remove("usuario_login").remove("usuario_senha").apply();
    }

    private String postLogin(JSONObject body) throws Exception {
        HttpURLConnection conexao = (HttpURLConnection) new URL(FuturaCeoUtils.getWebserviceUrl() + "/login").openConnection();
        conexao.setRequestMethod("POST");
        conexao.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conexao.setDoOutput(true);
        try (OutputStream out = conexao.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // For a code of 400 or above the error stream is read instead. Its text becomes the
        // exception message with the quotes stripped, so a 401 body of "Usuário ou senha
        // inválidos." in quotes becomes that sentence without them.
        boolean ok = conexao.getResponseCode() < 400;
        ByteArrayOutputStream resposta = new ByteArrayOutputStream();
        try (InputStream in = ok ? conexao.getInputStream() : conexao.getErrorStream()) {
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream, and every chunk read before that is kept.
            for (int n; (n = in.read(buffer)) >= 0; ) resposta.write(buffer, 0, n);
        } finally {
            // The connection is released in finally even when reading throws.
            conexao.disconnect();
        }
        String texto = resposta.toString("UTF-8");
        if (!ok)
            throw new Exception(texto.replace("\"", ""));
        return texto;
    }
}
