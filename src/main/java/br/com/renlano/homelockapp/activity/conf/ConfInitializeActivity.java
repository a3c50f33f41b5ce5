/*
 * Exposes InitializeActivity unchanged under the conf package.
 */
package br.com.renlano.homelockapp.activity.conf;

import br.com.renlano.homelockapp.activity.InitializeActivity;

@SuppressWarnings("all")
public class ConfInitializeActivity extends InitializeActivity {
}
