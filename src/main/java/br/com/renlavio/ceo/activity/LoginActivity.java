/*
 * Runs the login screen, which either logs in straight away with the only saved account, lists the
 * saved accounts, or shows a user and password form. The two cards are inflated into the container
 * the first time they are needed, and after that only their visibility is switched. The
 * isLoginDireto flag records which card is showing, and changeCardView swaps between them. Every
 * path ends in ControleAcesso.login, whose callback saves the account, opens MainActivity and
 * finishes this activity on success, or restores the form state and shows a toast on error. The
 * saved-account list held by FuturaCeoApplication is read both by onCreate and by the adapter.
 */
package br.com.renlavio.ceo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.renlavio.ceo.FuturaCeoApplication;
import br.com.renlavio.ceo.R;
import br.com.renlavio.ceo.controller.ControleAcesso;
import br.com.renlavio.ceo.geral.FuturaCeoUtils;
import br.com.renlavio.ceo.geral.LoginSaved;

import futura.android.util.br.FuncoesUteis;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * True while the saved-accounts card is showing and false while the form card is showing;
     * setCursorVisible relies on it because the form's EditTexts are only inflated with the form
     * card.
     */
    private boolean isLoginDireto;

    private RecyclerView mRecyclerView;

    /**
     * Reads the system auto-rotate setting, defaulting to 0 when it is absent, so a missing
     * setting counts as disabled.
     */
    private boolean isAutoRotationEnabled(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private boolean isLandscapeOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tablet is locked to landscape when auto-rotate is on or the screen is already
        // landscape, and to portrait otherwise; a phone is always locked to portrait.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (isAutoRotationEnabled(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (isLandscapeOrientation(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The translucent navigation and status flags are cleared before the theme and layout are
        // applied.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        FuturaCeoUtils.setTheme(this);
        setContentView(R.layout.activity_login);

        boolean loggedOut = false;

        // The "loggout_command" extra marks an arrival after logout, and it stops the single saved
        // account from being logged in again automatically.
        if (getIntent() != null)
            loggedOut = getIntent().getBooleanExtra("loggout_command", false);

        // With one account and no logout extra, the form is shown and login starts at once with
        // the stored credentials. With one account after a logout, or with two or more accounts,
        // the list is shown. With no accounts, only the form is shown.
        if (FuturaCeoApplication.getInstance().getAccounts().size() == 1 && !loggedOut) {
            isLoginDireto = false;
            inflateLogin();
            login(FuturaCeoApplication.getInstance().getAccounts().get(0).getLogin(),
                    FuturaCeoApplication.getInstance().getAccounts().get(0).getSenha());
        } else if (FuturaCeoApplication.getInstance().getAccounts().size() > 0) {
            isLoginDireto = true;
            inflateAccounts();
        } else {
            isLoginDireto = false;
            inflateLogin();
        }
    }

    /**
     * Hides the form card if it exists and inflates the accounts layout only on the first call. A
     * new adapter is attached on each call, so the rows are rebuilt from the current account list.
     */
    private void inflateAccounts() {
        if (findViewById(R.id.LoginActivity_cvDados) != null)
            findViewById(R.id.LoginActivity_cvDados).setVisibility(View.GONE);

        if (findViewById(R.id.LoginActivity_cvDadosAccounts) != null)
            findViewById(R.id.LoginActivity_cvDadosAccounts).setVisibility(View.VISIBLE);
        else {
            ((ViewGroup) findViewById(R.id.container)).addView(getLayoutInflater().inflate(R.layout.login_container_accounts, null));
            findViewById(R.id.LoginActivity_cvDadosAccounts).setVisibility(View.VISIBLE);
        }

        mRecyclerView = findViewById(R.id.LoginActivity_rvAccounts);

        AccountsAdapter mAdapter = new AccountsAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Hides the accounts card and inflates the form only on the first call. The filters and
     * listeners are attached inside that branch, so showing the form again does not attach them
     * twice.
     */
    private void inflateLogin() {
        if (findViewById(R.id.LoginActivity_cvDadosAccounts) != null)
            findViewById(R.id.LoginActivity_cvDadosAccounts).setVisibility(View.GONE);

        if (findViewById(R.id.LoginActivity_cvDados) != null)
            findViewById(R.id.LoginActivity_cvDados).setVisibility(View.VISIBLE);
        else {
            ((ViewGroup) findViewById(R.id.container)).addView(getLayoutInflater().inflate(R.layout.login_container, null));
            findViewById(R.id.LoginActivity_cvDados).setVisibility(View.VISIBLE);

            EditText edUsuario = findViewById(R.id.LoginActivity_edUsuario);
            EditText edSenha = findViewById(R.id.LoginActivity_edSenha);

            // AllCaps turns typed letters into upper case in both fields, so the password sent to
            // login is upper case as well.
            edUsuario.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            edSenha.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

            edSenha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME_NULL covers the Enter key of a hardware keyboard, so either key submits
                    // the form.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                        login();
                        return true;
                    }
                    return false;
                }
            });

            findViewById(R.id.LoginActivity_btnLogin).setOnClickListener(this);
            findViewById(R.id.LoginActivity_tvEsqueciSenha).setOnClickListener(this);
        }
    }

    private void login(final String pAcc, final String pPass) {
        try {
            // The cursor is hidden and the progress shown before the login call; every failure
            // path below undoes both.
            setCursorVisible(false);
            setProgressVisible(true);
            ControleAcesso.getInstance().login(pAcc, pPass, new ControleAcesso.OnLoginListener() {

                @Override
                public void onSucesso() {
                    try {
                        // Stores the account together with the "usuario_ci" preference (empty when
                        // unset) and refreshes the list if one exists, before the activity moves
                        // on.
                        LoginSaved.addLogin(pAcc, pPass, FuturaCeoUtils.getSharedPreferences().getString("usuario_ci", ""));
                        notifyDataSetChanged();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // The serial-number controller is started after MainActivity is launched
                        // and before this activity finishes.
                        FuturaCeoApplication.getInstance().initNroSerieController();
                        finish();
                    } catch (Exception e) {
                        setCursorVisible(true);
                        setProgressVisible(false);
                        Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onError(Exception pException) {
                    setCursorVisible(true);
                    setProgressVisible(false);
                    Toast.makeText(LoginActivity.this, pException.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Handles exceptions thrown synchronously by ControleAcesso.login itself, as opposed
            // to failures reported through onError.
            setCursorVisible(true);
            setProgressVisible(false);
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Trims both fields and throws an exception with a message when either one is empty. The
     * shared catch shows that message, so validation errors and login errors reach the user the
     * same way.
     */
    private void login() {
        try {
            String usuario = ((EditText) findViewById(R.id.LoginActivity_edUsuario)).getText().toString().trim();
            String senha = ((EditText) findViewById(R.id.LoginActivity_edSenha)).getText().toString().trim();

            if (TextUtils.isEmpty(usuario))
                throw new Exception("Informe o usuário.");

            if (TextUtils.isEmpty(senha))
                throw new Exception("Informe a senha.");

            login(usuario, senha);
        } catch (Exception e) {
            setCursorVisible(true);
            setProgressVisible(false);
            Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void setCursorVisible(boolean pVisible) {

        // When the accounts card is showing, the form fields may never have been inflated, and
        // findViewById would return null.
        if (isLoginDireto)
            return;

        ((EditText) findViewById(R.id.LoginActivity_edUsuario)).setCursorVisible(pVisible);
        ((EditText) findViewById(R.id.LoginActivity_edSenha)).setCursorVisible(pVisible);
    }

    private void setProgressVisible(boolean pVisible) {
        findViewById(R.id.LoginActivity_progress).setVisibility(pVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back on the form card switches to the accounts list, even when no accounts exist, in
        // which case only the "Usar outra conta" row appears. Back on the list leaves for
        // FirstTimeUserActivity with a slide animation.
        if (!isLoginDireto)
            changeCardView();
        else {
            finish();
            startActivity(new Intent(this, FirstTimeUserActivity.class));
            overridePendingTransition(0, R.anim.trans_activity_left_to_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LoginActivity_btnLogin:
                login();
                break;
            case R.id.LoginActivity_tvEsqueciSenha:
                recuperaSenha();
                break;
        }
    }

    private void recuperaSenha() {
        startActivity(new Intent(this, RecuperarSenhaActivity.class));
    }

    /**
     * Shows one row per saved account plus a final row for entering another account, which is why
     * getItemCount adds 1.
     */
    public class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout mLinear;

            public ViewHolder(LinearLayout v) {
                super(v);
                mLinear = v;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.accounts_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The extra row sits at index size. For example, with 2 accounts, positions 0 and 1
            // are accounts and position 2 opens the form.
            if (position == FuturaCeoApplication.getInstance().getAccounts().size()) {
                LoginSaved.LoginInfo info = LoginSaved.LoginInfo.create("Usar outra conta", "", LoginSaved.LoginInfo.InfoType.NEW_ACCOUNT, "");
                ((ImageView) holder.mLinear.findViewById(R.id.Accounts_Image)).setImageResource(R.drawable.ic_account_add);
                holder.mLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCardView();
                    }
                });

                ((TextView) holder.mLinear.findViewById(R.id.Accounts_Login)).setText(info.getLogin());
                // The "new account" row has nothing to delete, so its delete button is hidden;
                // because ViewHolders are recycled, the other branch sets it visible again.
                holder.mLinear.findViewById(R.id.Accounts_Deletar).setVisibility(View.GONE);
            } else {
                ((TextView) holder.mLinear.findViewById(R.id.Accounts_Login)).setText(FuturaCeoApplication.getInstance().getAccounts().get(position).getLogin());
                holder.mLinear.findViewById(R.id.Accounts_Deletar).setVisibility(View.VISIBLE);
                // The position is captured when the row is bound. notifyDataSetChanged after a
                // delete rebinds the rows, so the captured positions match the list again.
                holder.mLinear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login(FuturaCeoApplication.getInstance().getAccounts().get(position).getLogin(),
                                FuturaCeoApplication.getInstance().getAccounts().get(position).getSenha());
                    }
                });

                holder.mLinear.findViewById(R.id.Accounts_Deletar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation before forgetting the account; the second listener
                        // is the negative choice and does nothing.
                        FuncoesUteis.Confirmacao("Confirmação", "Deseja realmente esquecer desta conta?", LoginActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Removes the account identified by the login and password at
                                    // that position; any failure is shown as a toast and the list
                                    // is left unchanged.
                                    LoginSaved.deleteLogin(FuturaCeoApplication.getInstance().getAccounts().get(position).getLogin(),
                                            FuturaCeoApplication.getInstance().getAccounts().get(position).getSenha());

                                    notifyDataSetChanged();
                                } catch (Exception e) {
                                    Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return FuturaCeoApplication.getInstance().getAccounts().size() + 1;
        }
    }

    /**
     * Safe to call before the list exists, since it does nothing while mRecyclerView or its
     * adapter is null, for example on the form-only path.
     */
    public void notifyDataSetChanged() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void changeCardView() {
        // Flips the flag first, and then shows the card that matches it.
        if(isLoginDireto) {
            isLoginDireto = false;
            inflateLogin();
        } else {
            isLoginDireto = true;
            inflateAccounts();
        }
    }
}
