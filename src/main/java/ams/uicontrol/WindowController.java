/*
 * Base class for windows that are moved by mouse drag, with handlers to exit the program or hide
 * the window. onWindowPressed must run before dragging so the stored pointer position marks the
 * start; each drag event then moves the window by how far the pointer moved since the last event.
 */
package ams.uicontrol;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

public class WindowController {

	final static boolean DEBUG = false;
	protected double pointer_x;
	protected double pointer_y;

	public WindowController() {
	}

	@FXML
	protected void exitApplication() {
		// Status 0 ends the JVM at once, including any background threads.
		System.exit(0); //Exit JVM
	}

	@FXML
	protected void onWindowClose(MouseEvent event) {
		((Node) (event.getSource())).getScene().getWindow().hide();
	}

	@FXML
	protected void onWindowDragged(MouseEvent event) {
		// For example, a pointer at screen x 100 on press and 112 on drag moves the window 12
		// pixels right, and 112 becomes the new reference.
		final double delta_x = event.getScreenX() - pointer_x;
		final double delta_y = event.getScreenY() - pointer_y;
		pointer_x = event.getScreenX();
		pointer_y = event.getScreenY();
		Window w = ((Node) (event.getSource())).getScene().getWindow();
		w.setX(w.getX() + delta_x);
		w.setY(w.getY() + delta_y);
		event.consume();
	}

	@FXML
	protected void onWindowPressed(MouseEvent event) {
		pointer_x = event.getScreenX();
		pointer_y = event.getScreenY();
		// consume event
		event.consume();
	}
}
