/*
 * Runs MainActivity under Robolectric against a local TrackServer and checks which tracking events
 * it reports; it also checks NotchUtil and the first-open flag. Before each test, setUp starts a
 * fresh server and points ComConstant.REQUEST_URL at it, and tearDown stops that server
 * afterwards. The server queues each accepted event, and nextMethod takes them off that queue one
 * at a time.
 */
package demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.welbelix.game.notch.NotchUtil;
import com.welbelix.game.util.SharePreferencesUtil;
import com.welbelix.tracksdk.constant.ComConstant;
import com.welbelix.tracksdk.entity.InitParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import trackserver.TrackServer;

/**
 * 启动游戏: mvn -B test -Dtest=MainActivityTest#start -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TrackServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port. The server checks signs with the api key of a
        // default InitParams, and a form whose sign does not match is answered with code 403 and
        // never queued.
        server = new TrackServer(0, new InitParams().apiKey);
        // This is reset before every test, so each launch in a test reports to that test's own
        // server.
        ComConstant.REQUEST_URL = "http://127.0.0.1:" + server.getPort();
        // 用户授予读取手机状态权限
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity launch() {
        // setup() runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs the tasks posted to the main looper during startup before the test makes its
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String nextMethod(long millis) throws InterruptedException {
        // The poll blocks for up to millis and gives null on timeout, so nextMethod returns null
        // when no event arrives in time.
        Map<String, String> event = server.events.poll(millis, TimeUnit.MILLISECONDS);
        return event == null ? null : event.get("method");
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        assertSame(activity, JSBridge.mMainActivity);
        // install and init may arrive in either order, so they are gathered into a set and
        // compared as a set.
        Set<String> first = new HashSet<>();
        first.add(nextMethod(10000));
        first.add(nextMethod(10000));
        assertEquals(Set.of("init", "install"), first);

        // 再次打开: 只上报 init
        launch();
        assertEquals("init", nextMethod(10000));
        // Waiting one second with nothing arriving confirms that the second launch sent no
        // install.
        assertNull(nextMethod(1000));
    }

    @Test
    public void notchUtilOnMainActivity() {
        launch();
        NotchUtil.setFullScreen(true);
        assertTrue(NotchUtil.isFullScreen());
        NotchUtil.setFullScreen(false);
        assertFalse(NotchUtil.isFullScreen());

        // Robolectric 的屏幕没有刘海
        assertFalse(NotchUtil.hasNotchInScreen());
        assertFalse(NotchUtil.hasCutout());
        assertArrayEquals(new int[]{10000000, 0}, NotchUtil.getNotchSize());
        assertNull(NotchUtil.getInsetRects());
        assertNull(NotchUtil.getSafeInsetRect());
    }

    @Test
    public void isFirstOpenAppOnlyTheFirstTime() {
        // The first call returns true and the second returns false, so reading the flag also
        // records that the app has been opened.
        assertTrue(SharePreferencesUtil.getIsFirstOpenApp(RuntimeEnvironment.getApplication()));
        assertFalse(SharePreferencesUtil.getIsFirstOpenApp(RuntimeEnvironment.getApplication()));
    }
}
