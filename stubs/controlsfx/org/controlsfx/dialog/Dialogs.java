/*
 * Stand-in for ControlsFX 8's org.controlsfx.dialog.Dialogs, which is built for
 * JavaFX 8 and fails on JavaFX 21 (later ControlsFX versions no longer have it).
 * Only the members that CyberSAGE calls: it shows a plain JavaFX Alert.
 */
package org.controlsfx.dialog;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Window;

public class Dialogs {
	private Object owner;
	private String masthead;
	private String title;
	private String message;

	public static Dialogs create() {
		return new Dialogs();
	}

	public Dialogs nativeTitleBar() {
		return this;
	}

	public Dialogs owner(Object owner) {
		this.owner = owner;
		return this;
	}

	public Dialogs masthead(String masthead) {
		this.masthead = masthead;
		return this;
	}

	public Dialogs title(String title) {
		this.title = title;
		return this;
	}

	public Dialogs message(String message) {
		this.message = message;
		return this;
	}

	public void showError() {
		show(AlertType.ERROR);
	}

	public void showInformation() {
		show(AlertType.INFORMATION);
	}

	private void show(AlertType type) {
		Alert alert = new Alert(type);
		if (owner instanceof Window)
			alert.initOwner((Window) owner);
		alert.setTitle(title);
		alert.setHeaderText(masthead);
		alert.setContentText(message);
		alert.showAndWait();
	}
}
