/*
 * A compound view that shows a counter-password and a seed from SecurityUtils, with a 180-second
 * countdown on a progress bar and a spinner that picks the access level used to generate them.
 * startTimer fills the texts and starts a CountDownTimer whose ticks update the bar and the
 * seconds label. When it finishes, restartKey resets the password through SecurityUtils and starts
 * again, so the cycle repeats until stopTimer. Changing the spinner level or tapping the restart
 * icon also calls restartKey. The host must call startTimer to begin the countdown and stopTimer
 * to end it.
 */
package br.com.renlano.homelockapp.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.renlano.homelockapp.R;
import br.com.renlano.homelockapp.classes.ItemSpinner;
import br.com.renlano.homelockapp.utils.SecurityUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyGenerator extends FrameLayout {

    private static final int TEMPO_CONTADOR_REGRESSIVO = 180;
    private ProgressBar mProgressBar;
    private CountDownTimer mCountDownTimer;
    private TextView mTextViewShowTime;
    private TextView mTextViewSeed;
    private Spinner mSpinnerNivel;
    private TextView mTextViewInfoLabel;
    private TextView mTextViewContraSenha;
    private ImageView mImageViewRestartKey;

    private SecurityUtils mSecurityUtils;
    /**
     * Stays -1 until the spinner's first selection callback, which is recorded without restarting
     * the key.
     */
    private int mItemSelecionado = -1;

    public static final String PARAM_NIVEL_ACESSO = "PARAM_NIVEL_ACESSO";
    /**
     * Equal to the ids of the two spinner items built in initComponents, which is what
     * getNivelAcesso returns.
     */
    public static final int NIVEL_BASICO = 1;
    public static final int NIVEL_AVANCADO = 2;

    public KeyGenerator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.layout_key_generator, this);

        // The views must be found before the infoLabel attribute is applied to mTextViewInfoLabel
        // below.
        initComponents();
        initListener();

        int[] attrsArray = {
                R.attr.infoLabel
        };

        TypedArray ta = context.obtainStyledAttributes(attrs, attrsArray);
        CharSequence infoLabel = ta.getText(0);
        mTextViewInfoLabel.setText(infoLabel);
        ta.recycle();
    }

    private void initComponents() {

        mProgressBar = findViewById(R.id.viewProgressBar);
        mTextViewShowTime = findViewById(R.id.textViewShowTime);
        mSpinnerNivel = findViewById(R.id.spinnerNivel);
        mTextViewSeed = findViewById(R.id.textViewSeed);
        mTextViewContraSenha = findViewById(R.id.textViewContraSenha);
        mTextViewInfoLabel = findViewById(R.id.textViewInfoLabel);
        mImageViewRestartKey = findViewById(R.id.imageViewRestartKey);

        mSecurityUtils = SecurityUtils.getInstance(getContext());

        // Rotates the bar -90 degrees about its own center, and setFillAfter keeps it that way.
        // Max and secondary progress are 180, one unit per second.
        RotateAnimation anim = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        mProgressBar.startAnimation(anim);
        mProgressBar.setMax(TEMPO_CONTADOR_REGRESSIVO);
        mProgressBar.setSecondaryProgress(TEMPO_CONTADOR_REGRESSIVO);
        mProgressBar.setProgress(0);

        List<ItemSpinner> spinnerArrayList = new ArrayList<>();
        spinnerArrayList.add(new ItemSpinner(1, "Básico"));
        spinnerArrayList.add(new ItemSpinner(2, "Avançado"));

        ArrayAdapter<ItemSpinner> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, spinnerArrayList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerNivel.setAdapter(spinnerAdapter);

        if (!mSecurityUtils.isResetSenha()) {
            // Spinner positions are the id minus 1, so a stored level 2 selects position 1. When
            // isResetSenha is true, the first item stays selected.
            mSpinnerNivel.setSelection(mSecurityUtils.getNivelSelecionado() - 1);
        }
    }

    private void initListener() {

        mImageViewRestartKey.setOnClickListener(view -> restartKey());

        mSpinnerNivel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Restarts only on a real change after the first callback. The first call, with
                // mItemSelecionado at -1, only records the position, and picking the same item
                // again does nothing.
                if (mItemSelecionado != position && mItemSelecionado != -1) {
                    mSecurityUtils.setNivelSelecionado(getNivelAcesso());
                    restartKey();
                }

                mItemSelecionado = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void startTimer() {

        // The password is generated for the level currently selected in the spinner.
        mTextViewContraSenha.setText(mSecurityUtils.getRandomPassGenerated(getNivelAcesso()));
        mTextViewSeed.setText(mSecurityUtils.getRandomSeed());

        // Cancelling first stops two timers from running at once and both calling restartKey when
        // they finish.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }

        mSecurityUtils.setDataHoraLimiteTrocaSenha(3);
        initCountDownTimer();
        mCountDownTimer.start();
    }

    public void stopTimer() {

        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    public void restartKey() {

        mSecurityUtils.reiniciarSenha();
        stopTimer();
        startTimer();
    }

    @SuppressLint("SetTextI18n")
    private void initCountDownTimer() {

        long tempoRestanteTrocaSenha = mSecurityUtils.getTempoRestanteTrocaSenha();
        // A remaining time of 0 or less falls back to 180 × 1000 = 180000 ms; otherwise the
        // remaining time is used as milliseconds.
        long tempoRegressivo = tempoRestanteTrocaSenha <= 0 ? TEMPO_CONTADOR_REGRESSIVO * 1000L : tempoRestanteTrocaSenha;

        mCountDownTimer = new CountDownTimer(tempoRegressivo, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds, truncated: 179500 ms shows 179 and sets the progress to 179 of
                // 180.
                int tempo = (int) (millisUntilFinished / 1000L);
                mProgressBar.setProgress(tempo);
                mTextViewShowTime.setText(String.valueOf(tempo));
            }

            public void onFinish() {
                // Finishing regenerates the key and starts a new countdown.
                restartKey();
            }
        };
    }

    public boolean validateKey(String key) {
        return mSecurityUtils.validatePass(key);
    }

    public int getNivelAcesso() {
        // Returns 1 or 2, the id of the selected ItemSpinner, which matches NIVEL_BASICO or
        // NIVEL_AVANCADO.
        return ((ItemSpinner) mSpinnerNivel.getSelectedItem()).getId();
    }
}
