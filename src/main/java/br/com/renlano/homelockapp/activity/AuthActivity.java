/*
 * Password screen in front of the configuration screen. A password passes if the key generator
 * component accepts it as a provisional key, if it equals the stored user's password, or if it
 * equals a fixed literal; the first and last of these set an access level. That level is sent to
 * ConfiguracaoActivity as PARAM_NIVEL_ACESSO. The key generator is hidden on each resume, toggled
 * together with its timer from the menu, and its timer is stopped in onStop.
 */
package br.com.renlano.homelockapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.component.KeyGenerator;
import br.com.renlano.homelockapp.model.Usuario;
import br.com.renlano.homelockapp.utils.NavigationUtils;

import com.google.android.material.textfield.TextInputLayout;

public class AuthActivity extends AbstractActivity {

    private EditText mEditTextSenha;
    private KeyGenerator mComponentKeyGenerator;
    private TextInputLayout mTextInputLayoutSenha;
    /**
     * Stays 0 unless a provisional key or the fixed literal authenticates. ConfiguracaoActivity
     * disables nothing for a value matching neither NIVEL_BASICO nor NIVEL_AVANCADO.
     */
    private int mNivelAcessoProvisorio = 0;

    @Override
    protected View getView() {
        LayoutInflater li = getLayoutInflater();
        return li.inflate(R.layout.activity_auth, null);
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        mToolbar.setTitle(getString(R.string.activity_auth_subtitle));

        mTextInputLayoutSenha = findViewById(R.id.textInputLayoutSenha);

        mEditTextSenha = findViewById(R.id.editTextSenha);
        // The keyboard's editor action authenticates just like the button; returning false leaves
        // the default action handling in place.
        mEditTextSenha.setOnEditorActionListener((v, actionId, event) -> {
            autenticar();
            return false;
        });

        Button mButtonAcessar = findViewById(R.id.buttonAcessar);
        mButtonAcessar.setOnClickListener(v -> autenticar());

        mComponentKeyGenerator = findViewById(R.id.componentKeyGenerator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The generator starts hidden after every resume; its timer is stopped only in onStop or
        // from the menu.
        mComponentKeyGenerator.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mComponentKeyGenerator.stopTimer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Shows the provisional access item and hides about; miSobre is only set by the super
        // call, so that call must come first.
        menu.findItem(R.id.action_acesso_provisorio).setVisible(true);
        miSobre.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_acesso_provisorio) {
            // The menu item toggles the generator: showing it starts its timer and hiding it stops
            // the timer.
            if (mComponentKeyGenerator.getVisibility() == View.GONE) {
                mComponentKeyGenerator.setVisibility(View.VISIBLE);
                mComponentKeyGenerator.startTimer();
            } else {
                mComponentKeyGenerator.setVisibility(View.GONE);
                mComponentKeyGenerator.stopTimer();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void autenticar() {
        if (validarCampos()) {
            goConfiguration();
        }
    }

    /**
     * Example: an empty field sets the required error and returns false; "abc" that is neither a
     * valid key, nor the user's password, nor the literal sets the invalid error, clears the field
     * and returns false.
     */
    private boolean validarCampos() {
        Usuario usuario = null;

        // May be null when no user is saved, and then only a key or the literal can pass.
        usuario = Usuario.loadUsuario();

        boolean b = false;
        final String senha = getSenha();

        if (senha.length() == 0) {
            mTextInputLayoutSenha.setError(getString(R.string.activity_auth_error_senha_obrigatorio));
        } else {
            // Provisional key from the key generator, otherwise the stored user password
            if (mComponentKeyGenerator.validateKey(senha)) {
                b = true;
                mNivelAcessoProvisorio = mComponentKeyGenerator.getNivelAcesso();
            } else {
                if (usuario != null && senha.equals(usuario.getSenha())) {
                    b = true;
                }
            }
        }
        // An empty password keeps its own error, set above.
        if (!b && senha.length() > 0) {
            // This fixed literal passes with access level 1.
            if ("MASTER_PASSWORD_PLACEHOLDER".equals(senha)) {
                b = true;
                mNivelAcessoProvisorio = 1;
            } else {
                mTextInputLayoutSenha.setError(getString(R.string.activity_auth_error_senha_invalida));
                mEditTextSenha.setText("");
            }
        }
        return b;
    }

    private String getSenha() {
        // Trimmed, so leading and trailing spaces are ignored.
        return mEditTextSenha.getText().toString().trim();
    }

    private void goConfiguration() {
        new NavigationUtils.Builder<AuthActivity>(this)
                .setDestino(ConfiguracaoActivity.class)
                .addExtraInt("PARAM_NIVEL_ACESSO", mNivelAcessoProvisorio)
                .perform();
        // Finishing keeps the password screen out of the back stack.
        finish();
    }

}
