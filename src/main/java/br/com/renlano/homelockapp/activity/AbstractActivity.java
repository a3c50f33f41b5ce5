/*
 * Base screen that the app's activities extend: it inflates a shared layout, places the subclass's
 * view from getView inside the toolbar container, sets up the toolbar and an about menu, and
 * starts each lock feature that the configuration enables. The same service and overlay starts run
 * in onCreate and again on later resumes, and mCreating makes the first onResume skip them. A
 * HomeWatcher records long home presses in mLongClick, which onWindowFocusChanged reads to bring
 * the task back to the front. onDestroy stops the watcher and closes the about dialog.
 */
package br.com.renlano.homelockapp.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.classes.BlockStatusBar;
import br.com.renlano.homelockapp.classes.HomeWatcher;
import br.com.renlano.homelockapp.classes.SecurityAdmin;
import br.com.renlano.homelockapp.classes.SecurityViewerBar;
import br.com.renlano.homelockapp.listeners.OnHomePressedListener;
import br.com.renlano.homelockapp.model.Configuracao;
import br.com.renlano.homelockapp.nucleo.StartApplication;
import br.com.renlano.homelockapp.utils.KtCompatibilityVersion;
import br.com.renlano.homelockapp.utils.KtConfiguracaoAppHelper;
import br.com.renlano.homelockapp.utils.Utils;

public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate; onResume reads this same object and does not load it again.
     */
    protected Configuracao mConfiguracao;
    protected KtConfiguracaoAppHelper mConfiguracaoAppHelper;
    /**
     * True from the end of onCreate until the first onResume, so that resume does not repeat the
     * starts onCreate has just made.
     */
    protected boolean mCreating;
    protected SecurityAdmin mSecurityAdmin;

    private AlertDialog mDialogSobre;
    protected HomeWatcher mHomeWatcher;
    protected LinearLayout mContainerToolbar;
    protected MenuItem miSobre;
    protected StartApplication mStartApplication;
    protected Toolbar mToolbar = null;
    protected SecurityViewerBar mSecurityViewerBar;
    /**
     * Set only by the home watcher's long-press callback and cleared in onStart and after every
     * focus change, so one long press affects at most the next focus loss.
     */
    protected boolean mLongClick = false;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        Log.i("HOME_LOCK_APP", "onCreate: " + getLocalClassName());

        setContentView(R.layout.activity_abstract);

        mStartApplication = StartApplication.getInstance();

        mContainerToolbar = findViewById(R.id.containerToolbar);
        // getView runs before configureToolbar and before the configuration, helper and security
        // fields are set, so a subclass's getView must not use them.
        View view = getView();
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainerToolbar.addView(view);

        configureToolbar();

        mConfiguracaoAppHelper = KtConfiguracaoAppHelper.Companion.getInstance(this);

        mConfiguracao = Configuracao.loadConfiguracao();
        mSecurityAdmin = SecurityAdmin.getInstance(this);
        mSecurityViewerBar = SecurityViewerBar.getInstance(this);

        // Start Service Lock Screen
        if (mConfiguracaoAppHelper.isEnableUsageStats()) {
            // Each feature is checked on its own: the usage-stats lock service, the force-home
            // service and the overlay block can be on in any combination.
            mSecurityAdmin.startServiceLockScreen();
        }
        if (mConfiguracao.isForceHomeApp()) {
            Log.i(getClass().getName(), "IamHomeService: INICIANDO SERVICO? " + mConfiguracao.isForceHomeApp());
            mSecurityAdmin.startServiceIamHome();
        }
        if (mConfiguracaoAppHelper.isEnableDrawOverlay()) {
            mSecurityViewerBar.blockAll();
        }
        mCreating = true;

        mHomeWatcher = new HomeWatcher(this);
        // A short home press does nothing here; a long press only raises the flag that
        // onWindowFocusChanged reads.
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {

            }

            @Override
            public void onHomeLongPressed() {
                mLongClick = true;
            }

        });
        // Paired with stopWatch in onDestroy.
        mHomeWatcher.startWatch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Status bar handling runs only on Android O or later: with the overlay enabled it records
        // the focus and, on losing focus, unpauses the blocker and collapses the bar at once; with
        // the overlay disabled it pauses the blocker.
        if(KtCompatibilityVersion.INSTANCE.isBiggerOrEqual(Build.VERSION_CODES.O)) {
            if (mConfiguracaoAppHelper.isEnableDrawOverlay()) {
                BlockStatusBar.setCurrentFocus(hasFocus);
                if (!hasFocus) {
                    BlockStatusBar.setIsPaused(false);
                    new BlockStatusBar(this).collapseNow();
                }
            } else {
                BlockStatusBar.setIsPaused(true);
            }
        }
        // After a long press on home, while this app is the home app, losing focus brings this
        // task back to the front and sends close-system-dialogs to the system.
        if (!hasFocus && mLongClick && Utils.isHomeApp(this)) {
            ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        mLongClick = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("HOME_LOCK_APP", "onStart: " + getLocalClassName());
        mLongClick = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("HOME_LOCK_APP", "onResume: " + getLocalClassName());

        // Later resumes, such as a return from another screen, start the enabled features again.
        if (!mCreating) {
            if (mConfiguracaoAppHelper.isEnableUsageStats()) {
                mSecurityAdmin.startServiceLockScreen();
            }
            if (mConfiguracao.isForceHomeApp()) {
                mSecurityAdmin.startServiceIamHome();
            }
            if (mConfiguracaoAppHelper.isEnableDrawOverlay()) {
                mSecurityViewerBar.blockAll();
            }
        } else {
            mCreating = false;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("HOME_LOCK_APP", "onDestroy: " + getLocalClassName());
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        // The about dialog is dismissed when the activity is finishing or recreated, as on rotation.
        if (isFinishing() || isChangingConfigurations()) {
            if ((mDialogSobre != null) && (mDialogSobre.isShowing())) {
                mDialogSobre.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Kept so that a subclass can hide the about item after calling super, as AuthActivity
        // does.
        miSobre = menu.findItem(R.id.action_sobre);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_sobre) {
            mostrarDialogSobre();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies the subclass's content view; it is called from onCreate before the toolbar and the
     * configuration fields are set up.
     */
    protected abstract View getView();

    protected void configureToolbar() {
        mToolbar = findViewById(R.id.myToolbar);
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);
    }

    /**
     * Shows the IMEI and version from the application object. The dialog cannot be cancelled by
     * the user and closes only through its OK button. It is kept in mDialogSobre so that onDestroy
     * can dismiss it.
     */
    protected void mostrarDialogSobre() {
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_sobre, null);
        TextView tbImei = view.findViewById(R.id.tbImei);
        TextView tbVersion = view.findViewById(R.id.tbVersion);
        tbImei.setText(mStartApplication.getImei());
        tbVersion.setText(mStartApplication.getVersion());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dialog_sobre_lock_app));
        builder.setNeutralButton(getString(R.string.ok), null);
        mDialogSobre = builder.show();
    }
}
