package app.heartbeat;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.heartbeat.HeartBeatInfo.HeartBeatResult;
import app.version.LibraryInfo;
import app.version.LibraryInfoImpl;
import app.version.LibraryVersionComponent;
import app.version.VersionInfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import kotlin.KotlinVersion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 22-24: the heart beat, the user agent and the version string, built by firebase's
 * component runtime as an app's container builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private static final long DAY = 86400000L;

    private Context context;
    private ComponentRuntime runtime;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class),
                HeartBeatInfoImpl.createComponent(),
                LibraryInfoImpl.createComponent(),
                LibraryVersionComponent.create("fire-core", "20.0.0"),
                LibraryVersionComponent.create("kotlin", VersionInfo.getVersionString()));
    }

    @Test
    public void heartBeatIsDueOncePerDayPerTagAndGlobally() {
        HeartBeatInfo heartBeat = runtime.get(HeartBeatInfo.class);
        assertEquals(HeartBeatResult.COMBINED, heartBeat.checkHeartBeat("fire-a"));
        assertEquals(HeartBeatResult.NONE, heartBeat.checkHeartBeat("fire-a"));
        assertEquals(HeartBeatResult.SDK, heartBeat.checkHeartBeat("fire-b"));

        // Entries a day old are due again: fire-b then gets the global beat, fire-a its own.
        long dayAgo = System.currentTimeMillis() - DAY;
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE).edit()
                .putLong("fire-global", dayAgo).putLong("fire-a", dayAgo).commit();
        assertEquals(HeartBeatResult.GLOBAL, heartBeat.checkHeartBeat("fire-b"));
        assertEquals(HeartBeatResult.SDK, heartBeat.checkHeartBeat("fire-a"));
    }

    @Test
    public void userAgentJoinsTheRegisteredVersions() {
        String userAgent = runtime.get(LibraryInfo.class).getUserAgent();
        assertEquals(new HashSet<>(Arrays.asList("fire-core/20.0.0", "kotlin/" + KotlinVersion.CURRENT)),
                new HashSet<>(Arrays.asList(userAgent.split(" "))));
    }

    @Test
    public void versionStringIsKotlins() {
        assertEquals(KotlinVersion.CURRENT.toString(), VersionInfo.getVersionString());
    }
}
