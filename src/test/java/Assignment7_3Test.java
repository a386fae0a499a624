/*
 * Tests a JavaFX window that shows a square part of an image, slides it toward the pointer's side,
 * and stops its worker thread on a close request. The toolkit starts once. Each test opens a fresh
 * window through start(Stage) on the FX thread and takes the root's first child as the ImageView.
 * Each test ends by firing a close request. The fx helpers run code on the FX thread and block for
 * the result.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.*;
import java.util.function.*;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Rectangle2D;
import javafx.scene.image.ImageView;
import javafx.scene.input.*;
import javafx.stage.*;
import org.junit.jupiter.api.*;

public class Assignment7_3Test {

    private Stage stage;
    private ImageView iv;

    @BeforeAll
    static void startFx() {
	Platform.startup(() -> {});
	// Keeps the FX runtime alive after a window closes, so later tests' runLater calls still run.
	Platform.setImplicitExit(false);
    }

    //プログラムと同じく start(Stage) で窓を開く
    @BeforeEach
    void open() throws Exception {
	fx(() -> {
	    stage = new Stage();
	    new Assignment7_3().start(stage);
	    return iv = (ImageView) stage.getScene().getRoot().getChildrenUnmodifiable().get(0);
	});
    }

    @AfterEach
    void close() throws Exception {
	fx(() -> Event.fireEvent(stage, new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
    }

    private <T> T fx(Callable<T> c) throws Exception {
	FutureTask<T> task = new FutureTask<>(c);
	Platform.runLater(task);
	// Blocks up to 60 seconds; an exception from the callable arrives wrapped in
	// ExecutionException.
	return task.get(60, TimeUnit.SECONDS);
    }

    private void fx(Runnable r) throws Exception {
	fx(Executors.callable(r));
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
	// Polls the condition on the FX thread every 20 ms and fails after 60 seconds.
	for (long end = System.nanoTime() + 60_000_000_000L; !fx(condition::getAsBoolean); Thread.sleep(20))
	    assertTrue(System.nanoTime() < end, "timed out");
    }

    //端に着き、続けて二度見ても動いていないまで待つ
    private Rectangle2D waitForRest(Predicate<Rectangle2D> atEdge) throws Exception {
	// One-element array so the lambda can keep the previous poll's viewport.
	Rectangle2D[] last = {null};
	waitFor(() -> {
	    Rectangle2D vp = iv.getViewport(), seen = last[0];
	    last[0] = vp;
	    // On the first poll, seen is null, so at least two equal readings are needed.
	    return vp.equals(seen) && atEdge.test(vp);
	});
	return last[0];
    }

    private void moveTo(double x) throws Exception {
	fx(() -> Event.fireEvent(stage.getScene(), new MouseEvent(MouseEvent.MOUSE_MOVED, x, 10, x, 10,
	    MouseButton.NONE, 0, false, false, false, false, false, false, false, false, false, false, null)));
    }

    @Test
    void startShowsRightPartInFixedSquareWindow() throws Exception {
	double w = iv.getImage().getWidth(), h = iv.getImage().getHeight();
	Rectangle2D vp = fx(iv::getViewport);
	assertEquals(h, vp.getWidth());
	assertEquals(h, vp.getHeight());
	// For example, with a 400-wide image the square's minX must be at least 200.
	assertTrue(vp.getMinX() >= w / 2 && vp.getMaxX() <= w, vp.toString());
	assertEquals(h, stage.getScene().getWidth());
	assertEquals(h, stage.getScene().getHeight());
	assertFalse(stage.isResizable());
    }

    @Test
    void slidesTowardPointerSideAndStopsAtEachEdge() throws Exception {
	boolean[] offFx = {false};
	// Records whether any viewport change ran off the FX thread.
	fx(() -> iv.viewportProperty().addListener((o, a, b) -> offFx[0] |= !Platform.isFxApplicationThread()));
	double w = iv.getImage().getWidth(), h = iv.getImage().getHeight();
	// A pointer at h/4 sits in the window's left half, so the viewport should reach minX near 0;
	// at h*3/4 it should reach maxX near w.
	moveTo(h / 4);
	assertTrue(waitForRest(vp -> vp.getMinX() <= 1).getMinX() >= 0);
	moveTo(h * 3 / 4);
	assertTrue(waitForRest(vp -> vp.getMaxX() >= w - 1).getMaxX() <= w);
	assertFalse(offFx[0], "viewport set off the FX thread");
    }

    @Test
    void closeRequestStopsTheThread() throws Exception {
	close();
	// Passes once no live thread has the class Assignment7_3$MyThread.
	waitFor(() -> Thread.getAllStackTraces().keySet().stream()
		.noneMatch(t -> t.getClass().getName().equals("Assignment7_3$MyThread")));
    }
}
