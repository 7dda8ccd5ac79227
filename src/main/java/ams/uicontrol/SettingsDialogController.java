/*
 * Shows the application's configuration entries as a key/value table in a dialog. The static
 * properties_manager is shared program-wide. The first initialize creates it with default paths
 * for Graphviz and libDAI, and later dialogs reuse it and show whatever values it holds by then.
 */
package ams.uicontrol;

import ams.utils.PropertyManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class SettingsDialogController extends WindowController implements Initializable {

	/* static singleton object for internal property access.
	 * It is populated with default values here if not yet set */
	static public PropertyManager properties_manager;
	@FXML
	private TableColumn<Property<Object>, String> config_key_column;
	@FXML
	private TableView<Property<Object>> configuration_table;
	@FXML
	private TableColumn<Property<Object>, Object> config_value_column;

	/**
	 * Casting the source to Node lets any control, not only a button, close the dialog.
	 */
	@FXML
	private void closeDialog(ActionEvent event) {
		((Node) event.getSource()).getScene().getWindow().hide();
	}

	@Override
	public void initialize(URL url, ResourceBundle bundle) {
		// Defaults are set only when no manager exists yet, so reopening the dialog keeps earlier
		// values.
		if (properties_manager == null) {
			properties_manager = new PropertyManager();
			properties_manager.put("Path to Graphviz", "dot.exe");
			properties_manager.put("Path to libDAI", "daifgp.exe");
		}
		config_key_column.setCellValueFactory(new PropertyValueFactory<>("name"));
		config_value_column.setCellValueFactory(new PropertyValueFactory<>("value"));
		// Each Property from the manager becomes one row, and its getName() and getValue() fill
		// the two columns.
		ObservableList<Property<Object>> data = FXCollections.observableArrayList(properties_manager.getProperties());
		configuration_table.setItems(data);
	}
}
