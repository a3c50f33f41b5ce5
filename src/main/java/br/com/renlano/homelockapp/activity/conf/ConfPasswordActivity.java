/*
 * Creates or changes the password stored in Usuario; in creation mode it is the wizard step before
 * MainActivity. Intent extras choose change mode (ALTERAR_SENHA) and the access level. In creation
 * mode, an existing Usuario makes onStart skip straight ahead. submitButton validates the fields,
 * saves the password and shows a toast, then finishes in change mode or advances otherwise. accept
 * and skip are empty because this screen uses its own Criar and Cancelar buttons.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.activity.MainActivity;
import br.com.renlano.homelockapp.component.KeyGenerator;
import br.com.renlano.homelockapp.model.Usuario;

import com.google.android.material.textfield.TextInputLayout;

public class ConfPasswordActivity extends AbstractConfigurationApp<MainActivity> {

    public static final String ALTERAR_SENHA = "ALTERAR_SENHA";

    private TextView mTextViewTitle;
    private TextInputLayout mTextInputLayoutSenhaAtual;
    private TextInputLayout mTextInputLayoutSenha;
    private TextInputLayout mTextInputConfirmarSenha;
    private EditText mEditTextSenhaAtual;
    private EditText mEditTextSenha;
    private EditText mEditTextConfirmarSenha;
    private Button mBtnCriar;
    private Button mBtnCancelar;

    /**
     * In change mode the current-password field and the Cancelar button are shown, and a
     * successful save finishes instead of advancing.
     */
    private boolean mAlterarSenha = false;
    /**
     * Read from PARAM_NIVEL_ACESSO. Only the advanced level may change the password without giving
     * the current one.
     */
    private int mNivelAcesso = 0;
    /**
     * Set only in creation mode, so in change mode a stored user never triggers the skip.
     */
    private boolean mExistsPassword = false;

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_conf_password, null);
    }

    @Override
    protected void accept() {
    }

    @Override
    protected void skip() {
    }

    @Override
    protected Class<MainActivity> nextActivity() {
        return MainActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras, the defaults apply: creation mode at level 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAlterarSenha = extras.getBoolean(ALTERAR_SENHA, false);
            mNivelAcesso = extras.getInt("PARAM_NIVEL_ACESSO", 0);
        }

        mTextViewTitle = findViewById(R.id.textViewTitle);
        mTextInputLayoutSenhaAtual = findViewById(R.id.textInputLayoutSenhaAtual);
        mEditTextSenhaAtual = findViewById(R.id.editTextSenhaAtual);
        mTextInputLayoutSenha = findViewById(R.id.textInputLayoutSenha);
        mEditTextSenha = findViewById(R.id.editTextSenha);
        mTextInputConfirmarSenha = findViewById(R.id.textInputConfirmarSenha);
        mEditTextConfirmarSenha = findViewById(R.id.editTextConfirmarSenha);
        // Any editor action on the confirmation field submits. Returning false leaves the action
        // unconsumed, so the keyboard's default handling still runs.
        mEditTextConfirmarSenha.setOnEditorActionListener((v, actionId, event) -> {
            submitButton();
            return false;
        });
        mBtnCriar = findViewById(R.id.btnCriar);
        mBtnCriar.setOnClickListener((v) -> submitButton());
        mBtnCancelar = findViewById(R.id.btnCancelar);
        // Cancelar closes the screen without saving anything.
        mBtnCancelar.setOnClickListener((v) -> finish());

        if (!mAlterarSenha) {
            Usuario usuario = Usuario.loadUsuario();
            if (usuario != null) {
                mExistsPassword = true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // mExistsPassword is only true when mAlterarSenha is false, so the change-mode setup below
        // never runs after this jump.
        if (mExistsPassword) {
            goToNextActivity();
        }

        if (mAlterarSenha) {
            mTextViewTitle.setText(getString(R.string.activity_conf_password_title_alterar));
            mBtnCriar.setText(getString(R.string.activity_conf_password_btn_alterar));
            mTextInputLayoutSenha.setHint(getString(R.string.activity_conf_password_senha));
            mTextInputLayoutSenhaAtual.setVisibility(View.VISIBLE);
            mBtnCancelar.setVisibility(View.VISIBLE);

            // The advanced level hides the current-password field, matching confereSenhaAtual,
            // which accepts without it.
            if (isNivelAvancado()) {
                mTextInputLayoutSenhaAtual.setVisibility(View.GONE);
            }
        }
    }

    private String getSenhaAtual() {
        // Input is trimmed, so "  abc  " becomes "abc" and input of spaces alone counts as empty.
        // The saved password also goes through trimming.
        return mEditTextSenhaAtual.getText() == null ? "" : mEditTextSenhaAtual.getText().toString().trim();
    }

    private String getSenha() {
        return mEditTextSenha.getText() == null ? "" : mEditTextSenha.getText().toString().trim();
    }

    private String getConfirmarSenha() {
        return mEditTextConfirmarSenha.getText() == null ? "" : mEditTextConfirmarSenha.getText().toString().trim();
    }

    /**
     * Returns true at the advanced level. Otherwise it flags an empty field, or clears the field
     * and flags a mismatch, and returns false in both cases.
     */
    private boolean confereSenhaAtual() {

        if (isNivelAvancado()) {
            // Nível  Avançado não necessita informar a senha  atual
            return true;
        }

        String password = getSenhaAtual();
        boolean camposOk = true;

        if ("".equals(password)) {
            camposOk = false;
            mTextInputLayoutSenhaAtual.setError(getString(R.string.campo_obrigatorio));
        }
        if (camposOk) {

            // Requires a stored Usuario, since getSenha is called on the loaded object. The
            // comparison is plain string equality on the trimmed input.
            if (!password.equals(Usuario.loadUsuario().getSenha())) {
                mTextInputLayoutSenhaAtual.setError(getString(R.string.activity_conf_password_senha_atual_nao_confere));
                mEditTextSenhaAtual.setText("");
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Every check runs before the result is decided, so all bad fields show their errors together.
     * Example: password "abc" with an empty confirmation clears the password and shows the
     * minimum-length error on it, shows the required error on the confirmation, and returns false
     * without comparing the two.
     */
    private boolean validaSenhaConfirmarSenha() {

        String password = getSenha();
        String confirmPassword = getConfirmarSenha();
        boolean camposOk = true;

        if ("".equals(password)) {
            camposOk = false;
            mTextInputLayoutSenha.setError(getString(R.string.campo_obrigatorio));
        }

        // Length is counted after trimming: "12345" fails, "123456" passes.
        if (!"".equals(password) && (password.length() < 6)) {
            camposOk = false;
            mTextInputLayoutSenha.setError(getString(R.string.campo_minimo_6_caracteres));
            mEditTextSenha.setText("");
        }

        if ("".equals(confirmPassword)) {
            camposOk = false;
            mTextInputConfirmarSenha.setError(getString(R.string.campo_obrigatorio));
        }

        if (!"".equals(confirmPassword) && (confirmPassword.length() < 6)) {
            camposOk = false;
            mTextInputConfirmarSenha.setError(getString(R.string.campo_minimo_6_caracteres));
            mEditTextConfirmarSenha.setText("");
        }

        if (camposOk) {
            // The two values are compared only when both pass the empty and length checks.
            return confereSenhaConfirmarSenha();
        }

        return false;
    }

    private boolean confereSenhaConfirmarSenha() {

        String password = getSenha();
        String confirmPassword = getConfirmarSenha();

        // A mismatch clears only the confirmation field; the first password stays as typed.
        if (!password.equals(confirmPassword)) {
            mTextInputConfirmarSenha.setError(getString(R.string.activity_conf_password_senhas_nao_conferem));
            mEditTextConfirmarSenha.setText("");
            return false;
        }

        return true;
    }

    private void submitButton() {

        boolean camposOK;
        String toast;

        if (mAlterarSenha) {
            // && short-circuits: if the current password fails, the new-password fields are
            // neither validated nor marked.
            camposOK = confereSenhaAtual() && validaSenhaConfirmarSenha();
            toast = getString(R.string.activity_conf_password_senha_alterada);
        } else {
            camposOK = validaSenhaConfirmarSenha();
            toast = getString(R.string.activity_conf_password_senha_criada);
        }

        if (camposOK) {

            // Saves a new Usuario when none is stored and updates the existing one otherwise; both
            // paths persist the trimmed password.
            Usuario usuario = Usuario.loadUsuario();
            if (usuario == null) {
                usuario = new Usuario(getSenha());
                usuario.save();

            } else {
                usuario.setSenha(getSenha());
                usuario.save();
            }

            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();

            // Change mode returns to the calling screen, while creation mode continues to
            // MainActivity.
            if (mAlterarSenha) {
                finish();
            } else {
                goToNextActivity();
            }
        }
    }

    private boolean isNivelAvancado() {
        // A missing PARAM_NIVEL_ACESSO extra leaves the level at 0, which matches the advanced
        // level only if NIVEL_AVANCADO is 0.
        return mNivelAcesso == KeyGenerator.NIVEL_AVANCADO;
    }
}
