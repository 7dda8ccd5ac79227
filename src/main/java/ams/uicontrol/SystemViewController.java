/*
 * Shows the current project's system as a zoomable topology view in a scroll pane and an editable
 * table of components with name, role and device type. initialize installs commit handlers that
 * write each edit back to the component of the edited row. updateView must be called after the
 * project changes to load the topology and fill the role and device-type choices, which depend on
 * the project.
 */
package ams.uicontrol;

import ams.core.system.DeviceClass;
import ams.core.system.SystemComponent;
import ams.core.workflow.UmlActor;
import ams.system.SystemDescription;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.ScrollEvent;

public class SystemViewController implements Initializable {

	@FXML
	private TableColumn<SystemComponent, String> component_column;
	@FXML
	private TableView<SystemComponent> component_table;
	@FXML
	private TableColumn<SystemComponent, DeviceClass> devtype_column;
	@FXML
	private TableColumn<SystemComponent, UmlActor> role_column;
	@FXML
	private ScrollPane topology_container;
	/**
	 * Initializes the controller class.
	 */
	@Override
	public void initialize(URL url, ResourceBundle bundle) {

		// Text field cells make names editable; committing a new name calls setName on that row's
		// component.
		component_column.setCellFactory(TextFieldTableCell.<SystemComponent> forTableColumn());
		component_column.setOnEditCommit(
				new EventHandler<CellEditEvent<SystemComponent, String>>() {
					@Override
					public void handle(CellEditEvent<SystemComponent, String> t) {
						// The row index from the table position picks the component from the
						// table's items, so the edit changes the SystemComponent object itself.
						t.getTableView().getItems().get(
								t.getTablePosition().getRow())
								.setName(t.getNewValue());
					}
				}
		);
		// Role and device-type edits commit the same way; their combo box cells are set in
		// updateView, because the choices come from the loaded project.
		role_column.setOnEditCommit(
				new EventHandler<CellEditEvent<SystemComponent, UmlActor>>() {
					@Override
					public void handle(CellEditEvent<SystemComponent, UmlActor> t) {
						t.getTableView().getItems().get(
								t.getTablePosition().getRow())
								.setRole(t.getNewValue());
					}
				}
		);

		devtype_column.setOnEditCommit(new EventHandler<CellEditEvent<SystemComponent, DeviceClass>>() {
			@Override
			public void handle(CellEditEvent<SystemComponent, DeviceClass> t) {
				t.getTableView().getItems().get(
						t.getTablePosition().getRow()).setType(t.getNewValue());
			}
		}
		);
		// The cell value factories read the "name", "role" and "type" properties of each
		// SystemComponent.
		component_column.setCellValueFactory(new PropertyValueFactory<>("name"));
		role_column.setCellValueFactory(new PropertyValueFactory<>("role"));
		devtype_column.setCellValueFactory(new PropertyValueFactory<>("type"));
	}

	/** This method needs to be called to update this view.
	 */
	public void updateView() {
		SystemDescription system_description = MainApplicationController.current_project.getSystemDescription();
		if (system_description != null) {
			topology_container.setContent(system_description.getTopology().getView());
			// Scroll events over the container are passed to the topology's zoom handler.
			topology_container.addEventHandler(ScrollEvent.ANY, system_description.getTopology().getZoomHandler());

			// The choices are snapshots taken when updateView runs: actors come from the whole
			// project, device classes from the system description.
			role_column.setCellFactory(
					ComboBoxTableCell.forTableColumn(
					FXCollections.observableArrayList(MainApplicationController.current_project.getAllActors())
					)
					);
			devtype_column
					.setCellFactory(
							ComboBoxTableCell.forTableColumn(
							FXCollections.observableArrayList(MainApplicationController.current_project.getSystemDescription().getDeviceClasses())));
			ObservableList<SystemComponent> data = FXCollections.observableArrayList(MainApplicationController.current_project.getSystemDescription().getComponents());
			component_table.setItems(data);
		} else {
			topology_container.setContent(null);
			component_table.setItems(null);
		}
	}

}
