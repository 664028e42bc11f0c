// A test-run listener (JUnit 4, loaded by Surefire as its "listener" property) that runs the
// stand-in for the app's server for the whole test run: it starts AppServer on the port named by
// http.proxyPort (default 18089) when the run starts, unless standin.stopped is "true", and stops
// it when the run finishes.
package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.IOException;

@RunListener.ThreadSafe
public class ServerListener extends RunListener {

	private static AppServer server;

	@Override
	public void testRunStarted(Description description) throws IOException {
		synchronized (ServerListener.class) {
			if (server != null || Boolean.getBoolean("standin.stopped")) return;
			int port = Integer.parseInt(System.getProperty("http.proxyPort", "18089"));
			server = AppServer.start(port);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		synchronized (ServerListener.class) {
			if (server != null) {
				server.stop();
				server = null;
			}
		}
	}
}
