/*
 * Wizard step for runtime permissions, followed by ConfHomeActivity. Each onStart advances at once
 * when VerifyPermission reports that all permissions are granted. The Ok button sets a flag and
 * calls requestPermissions, which advances when checkPermissions returns true. Because of that
 * flag, every later onResume repeats the request. Sair closes the screen.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.renlano.homelockapp.R;

@SuppressWarnings("all")
public class ConfPermissionActivity extends AbstractConfigurationApp<ConfHomeActivity> {

    private boolean mSolicitarPermissao = false;

    @Override
    protected View getView() {
        return getLayoutInflater().inflate(R.layout.activity_conf_permission, null);
    }

    @Override
    protected void accept() {
    }

    @Override
    protected void skip() {
    }

    @Override
    protected Class<ConfHomeActivity> nextActivity() {
        return ConfHomeActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener((view) -> {
            // Setting the flag before the request makes each later onResume retry, so the result
            // is picked up when the user returns from a permission prompt.
            mSolicitarPermissao = true;
            requestPermissions();
        });

        Button btnSair = findViewById(R.id.btnSair);
        btnSair.setOnClickListener((view) -> finish());
    }

    @Override
    protected void onStart() {

        super.onStart();
        allPermissionsOk();
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (mSolicitarPermissao) {
            requestPermissions();
        }
    }

    private void requestPermissions() {

        allPermissionsOk();

        // Advances only when checkPermissions returns true; otherwise the user stays on this step.
        if (mActivityPermissions.checkPermissions()) {
            goToNextActivity();
        }
    }

    private void allPermissionsOk() {

        if (mActivityPermissions.allPermissionsAreGranted()) {
            goToNextActivity();
        }
    }
}
