/*
 * Demo host activity. On create it records itself in JSBridge and starts the SDK with default
 * InitParams. Once start-up succeeds it reports init, plus install when getIsFirstOpenApp returns
 * true. It forwards activity results to both the SDK and the permission handler.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welbelix.game.util.SharePreferencesUtil;
import com.welbelix.permission.MkPermissionHandler;
import com.welbelix.tracksdk.MkTrackSdk;
import com.welbelix.tracksdk.entity.InitParams;
import com.welbelix.tracksdk.inf.SdkInitListener;
import com.welbelix.tracksdk.util.CommonLog;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSBridge.mMainActivity = this;
        MkTrackSdk.getInstance().sdkInit(this, new InitParams(), new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                MkTrackSdk.getInstance().trackInit(MainActivity.this);
                // Install is reported only on a first open, and only after trackInit has been
                // called.
                if (SharePreferencesUtil.getIsFirstOpenApp(MainActivity.this))
                    MkTrackSdk.getInstance().trackInstall(MainActivity.this);
            }

            @Override
            public void onInitFailed(int code, String msg) {
                CommonLog.e("init failed " + code + ": " + msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both receive every result and each acts only on its own request codes, as the tests show
        // for the SDK's settings-screen code.
        MkTrackSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        MkPermissionHandler.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
