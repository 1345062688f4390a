// Start (stubs/, tests only): the README's start command runs this; StartHost does the work.
package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Main class of the start (`mvn -q test-compile exec:java`): runs StartHost, the Robolectric host
 * that starts the stand-in server and the app against it, through JUnit, the way Robolectric
 * runs. Exits with 0 when the app came up, 1 when it didn't.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // Robolectric instruments android-all itself; the preinstrumented jars aren't fetched here
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The start failed: " + failure.getMessage());
            System.out.println(failure.getTrace());
        }
        // Robolectric's and the server's threads would keep Maven's JVM waiting
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
