package in.velletec.app.mclientpro.activity;

/**
 * The fragment manager (getSupportFragmentManager) and the progress dialog come from BaseActivity.
 */
public class BaseFragmentActivity extends BaseActivity {
}
