package ams;

import ams.utils.graph.FXGraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit and the server stand-in once, as MainApplication.start
 * and the README do, and runs work on the JavaFX thread for the tests.
 */
public class FxSupport {
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started)
			return;
		started = true;
		CountDownLatch latch = new CountDownLatch(1);
		Platform.startup(latch::countDown);
		latch.await();
		// Keeps the toolkit running when the tests hide every window after each test.
		Platform.setImplicitExit(false);
		MainApplication.application_class = MainApplication.class;
		FXGraph.graph_stylesheet = MainApplication.class.getResource("/ams/res/css/Graph.css").toExternalForm();

		int port;
		// Port 0 lets the system pick a free port; the socket is closed again so the server
		// process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process server = new ProcessBuilder(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/server/CyberSageServer.java", String.valueOf(port))
				.redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// the stand-in prints one line once it listens
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		MainApplication.SERVER_URI = "http://127.0.0.1:" + port + "/cybersage/";
	}

	public static <T> T fx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(60, TimeUnit.SECONDS);
	}

	public static void fx(Runnable task) throws Exception {
		fx(() -> {
			task.run();
			return null;
		});
	}

	/** Waits for the program's own threads (rewriting, case loading) and the graph updates they post. */
	public static void awaitBackgroundWork() throws Exception {
		// Repeats until a full pass finds no live thread, since a thread that ends may have
		// started another.
		boolean waited;
		do {
			waited = false;
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getClass().getName().startsWith("ams.") && thread.isAlive()) {
					thread.join();
					waited = true;
				}
		} while (waited);
		// Two round trips, so updates posted during the first also run before returning.
		fx(() -> {});
		fx(() -> {});
	}

	public static void waitUntil(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// The condition is read on the JavaFX thread, where the controls live.
		while (!fx(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in time");
			Thread.sleep(50);
		}
	}

	public static File data(String name) throws Exception {
		return new File(FxSupport.class.getResource(name).toURI());
	}

	/** Imports the small test case into the assessment, as the import handlers do after their file choosers. */
	public static Assessment importTestCase(Assessment assessment) throws Exception {
		assessment.importSystem(data("test_system.xml"));
		assessment.importWorkflow(data("test_workflow.xml"));
		awaitBackgroundWork();
		return assessment;
	}
}
