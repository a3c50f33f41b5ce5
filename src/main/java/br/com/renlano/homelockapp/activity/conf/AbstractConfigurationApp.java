/*
 * Base for the configuration wizard screens. onCreate puts the subclass view from getView into a
 * shared container, wires the Aceitar and Pular buttons (when the layout has them) to accept and
 * skip, and loads the helpers and Configuracao. onStart rechecks the overlay and usage-stats
 * permissions, and onResume rechecks home-app status, so a subclass that calls super first sees
 * fresh flags. goToNextActivity opens the class returned by nextActivity and finishes the current
 * screen. The back key is blocked.
 */
package br.com.renlano.homelockapp.activity.conf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.manager.ManagerPermission;
import br.com.renlano.homelockapp.manager.VerifyPermission;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.nucleo.StartApplication;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;
import br.com.renlano.homelockapp.utils.NavigationUtils;
import br.com.renlano.homelockapp.utils.Utils;

/**
 * T is the class of the following wizard screen, which ties nextActivity's return type to the
 * subclass declaration.
 */
public abstract class AbstractConfigurationApp<T> extends AppCompatActivity {

    /**
     * Request codes that subclasses pass to startActivityForResult and match in onActivityResult.
     */
    protected static final int REQUEST_MANAGE_OVERLAY_PERMISSION = 666;
    protected static final int REQUEST_PACKAGE_USAGE_STATS_PERMISSION = 6666;

    protected StartApplication                application;
    protected LinearLayout                    mContainer;
    protected VerifyPermission                mActivityPermissions;
    protected ManagerPermission               mManagerPermissions;
    protected KtConfiguracaoAppHelper         mConfiguracaoAppHelper;
    protected Configuracao                    mConfiguracao;
    protected Button                          mBtnAceitar, mBtnPular;
    /**
     * These flags start false. mIsHome is refreshed on each onResume, and the two permission flags
     * on each onStart.
     */
    protected boolean                         mIsHome               = false;
    protected boolean                         mCanDrawOverlays      = false;
    protected boolean                         mCanUsageStats        = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("HOME_LOCK_APP", "onCreate: " + getLocalClassName());

        setContentView(R.layout.activity_conf_abstract);

        application = (StartApplication) getApplication();

        // getView runs inside super.onCreate, before a subclass's own onCreate body, so it must
        // not rely on fields the subclass sets there. It must also return a non-null view.
        View view = getView();
        // A view inflated with a null parent carries no layout params, so MATCH_PARENT
        // LinearLayout params are set to make it fill the container.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        mContainer = findViewById(R.id.container);
        mContainer.addView(view);

        // A layout without one of these buttons makes findViewById return null and
        // setOnClickListener throw. Aceitar is looked up inside the subclass view and Pular in the
        // whole activity; if Aceitar is missing, the exception also skips wiring Pular.
        try {
            mBtnAceitar = view.findViewById(R.id.btnAceitar);
            mBtnAceitar.setOnClickListener((v) -> accept());

            mBtnPular = this.findViewById(R.id.btnPular);
            mBtnPular.setOnClickListener((v) -> skip());

        } catch (Exception e) {
            Log.e("HOME_LOCK_APP", "Esta não não possui os botões de Aceitar e Pular, descarta");
        }

        mConfiguracaoAppHelper = KtConfiguracaoAppHelper.Companion.getInstance(this);
        mManagerPermissions    = ManagerPermission.getInstance();
        mActivityPermissions   = VerifyPermission.getInstance(this, mManagerPermissions);
        mConfiguracao          = Configuracao.loadConfiguracao();
    }

    @Override
    protected void onStart() {

        super.onStart();
        Log.i("HOME_LOCK_APP", "onStart: " + getLocalClassName());

        // Rechecked on each onStart because the user may grant a permission in system settings and
        // then return to this screen.
        mCanDrawOverlays = Utils.checkCanDrawOverlaysPermission(this);
        mCanUsageStats   = Utils.checkUsageStatsPermission(this);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Set in onResume, which runs after onStart, so subclass onResume code sees the current
        // home status.
        mIsHome = Utils.isHomeApp(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //Block Keys
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back is consumed on every wizard screen.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void goToNextActivity() {

        Log.i("HOME_LOCK_APP", "goToNextActivity(" + nextActivity() + ")");

        // CLEAR_TOP removes any screens above an existing instance of the target. Calling finish
        // afterwards takes this step out of the back stack.
        new NavigationUtils.Builder<>(this)
                .addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlag(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .setDestino(nextActivity())
                .perform();
        finish();
    }

    /**
     * The inflated content for this step, attached during onCreate.
     */
    protected abstract View getView();
    /**
     * accept and skip are called only from the Aceitar and Pular buttons.
     */
    protected abstract void accept();
    protected abstract void skip();
    protected abstract Class<T> nextActivity();
}
