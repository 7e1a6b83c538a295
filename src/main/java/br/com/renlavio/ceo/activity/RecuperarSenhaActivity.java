package br.com.renlavio.ceo.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.FuturaCeoAsyncTask;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;

import com.google.android.material.textfield.TextInputEditText;

import futura.android.util.br.Formatadores;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class RecuperarSenhaActivity extends AppCompatActivity implements View.OnClickListener {

    /** Verifica se a rotação automática do aparelho está habilitada. */
    private boolean isAutoRotationEnabled(Context context) {
        // A missing setting counts as 0, so rotation is treated as disabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,0) == 1;
    }

    /** Verifica se a activity está na orientação deitada. */
    private boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets keep landscape if auto-rotation is on or they already are landscape; phones are
        // always locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (isAutoRotationEnabled(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else if (isLandscapeOrientation(this))
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        FuturaCeoUtils.setTheme(this);
        setContentView(R.layout.activity_recuperar_senha);
        findViewById(R.id.RecuperarSenhaActivity_btnRecuperar).setOnClickListener(this);

    }

    /**Mostra ou não o cursor no campo de CPF ou CNPJ. */
    private void setCursorVisible(boolean visible){
        ((EditText) findViewById(R.id.RecuperarSenhaActivity_edCPF_CNPJ)).setCursorVisible(visible);
    }

    /**Mostra ou não a barra de progresso enquanto carrega a pagina.*/
    private void setProgressVisible(boolean visible){
        findViewById(R.id.RecuperarSenhaActivity_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {

        finish();
        // Exit animation is applied right after finish so the screen slides out to the right.
        overridePendingTransition(0, R.anim.trans_activity_left_to_right);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.RecuperarSenhaActivity_btnRecuperar:
                resetaSenhaThread();
                break;
        }
    }
/**Executa em segundo plano a requisição para resetar a senha. */
    private void resetaSenhaThread(){
        setProgressVisible(true);
        // The network request must not run on the main thread, so it goes through the background
        // task; only the listener callbacks touch the progress bar and toast.
        FuturaCeoAsyncTask.execute(new FuturaCeoAsyncTask.Listener<String>() {
            @Override
            public String doInBackground() throws Exception {
                return recuperaSenha();
            }
            @Override
            public void onPostExecute(String result) {
                setProgressVisible(false);
                setResponseText(result);
                // The field is cleared only on success; on error the typed value stays so the user
                // can correct it.
                setTextCnpjCpf("");
            }
            @Override
            public void onError(Exception error) {
                setProgressVisible(false);
                // An empty string hides any previous server response.
                setResponseText("");
                Toast.makeText(RecuperarSenhaActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
/**Mostra a resposta do servidor, ou esconde o campo se ela estiver vazia. */
    private void setResponseText(String text){
        // Quotes are stripped because the server may return the message as a JSON string literal,
        // e.g. "\"E-mail enviado\"" becomes E-mail enviado.
        text = text.replace("\"","");
        if (text.length()>0){
            ((TextView) findViewById(R.id.RecuperarSenhaActivity_tvResponse)).setText(text);
            findViewById(R.id.RecuperarSenhaActivity_tvResponse).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.RecuperarSenhaActivity_tvResponse).setVisibility(View.GONE);
        }
    }
/**Define o texto do campo de CPF ou CNPJ. */
    private void setTextCnpjCpf(String text){
        ((TextView) findViewById(R.id.RecuperarSenhaActivity_edCPF_CNPJ)).setText(text);
    }
/**Valida o cpf ou cnpj */
    private String validaCpfCnpj(String cpf_cnpj) throws Exception {

        // Only an exactly empty string is rejected here; whitespace-only input goes on to the
        // formatter.
        if (cpf_cnpj.equals("")) throw new Exception("Por favor, informe o CPF ou CNPJ.");

        try {
            // Any failure of the mask formatter is reported as an invalid CPF/CNPJ, so the user
            // sees one fixed message whatever the cause.
            cpf_cnpj = Formatadores.getInstance().CNPJ_CPFSetMask(cpf_cnpj);
        }catch (Exception e){
            throw new Exception("CPF / CNPJ inválido.");
        }

        return cpf_cnpj;
    }

/**Conexão com o servidor para submeter a requisição enviando o CPF ou CNPJ via POST retornando a resposta. */
    private String connectionEnviaEmail(String cpf_cnpj) throws Exception {

        URL url = new URL(FuturaCeoUtils.getWebserviceUrl() + "/resetasenha");
        HttpURLConnection conexao = (HttpURLConnection) url.openConnection();
        conexao.setRequestMethod("POST");
        conexao.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        conexao.setRequestProperty("Accept","application/json");
        conexao.setDoOutput(true);
        conexao.setDoInput(true);

        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("email_or_cnpj", cpf_cnpj);

        DataOutputStream wr = new DataOutputStream(conexao.getOutputStream());
        // The request body is sent before the response is read; getOutputStream must come before
        // getInputStream, or the connection is already committed and writing fails.
        wr.writeBytes(mJSONObject.toString());
        wr.flush();
        wr.close();

        Reader in = null;
        // For an HTTP error status getInputStream throws, so the body is read from the error
        // stream instead and returned like a success, letting the server's message reach the
        // screen either way; with no response at all the original error is thrown.
        try {
            in = new BufferedReader(new InputStreamReader(conexao.getInputStream(), "UTF-8"));
        }catch (Exception e){
            if (conexao.getErrorStream() == null) throw e;
            in = new BufferedReader(new InputStreamReader(conexao.getErrorStream(), "UTF-8"));
        }

        StringBuilder output = new StringBuilder();
        // Reads one char at a time until -1 (end of stream); an empty body yields an empty string,
        // which setResponseText then hides.
        try {
            for (int c; (c = in.read()) >= 0; ) output.append((char) c);
        } finally {
            in.close();
            conexao.disconnect();
        }

        return output.toString();
    }

/**Recupera a senha.*/
    private String recuperaSenha() throws Exception{
        // Runs inside doInBackground, so the field is overwritten with the masked value on the
        // main thread.
        String cpf_cnpj = ((TextInputEditText) findViewById(R.id.RecuperarSenhaActivity_edCPF_CNPJ)).getText().toString();
        cpf_cnpj = validaCpfCnpj(cpf_cnpj);
        final String mascarado = cpf_cnpj;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTextCnpjCpf(mascarado);
            }
        });

        return connectionEnviaEmail(cpf_cnpj);
    }

}
