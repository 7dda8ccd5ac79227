/*
 * Shows the current project's evaluation result as a name/value table. initialize sets up the
 * columns and loads the result at once, and reloadEvaluationResult can be called again to refresh
 * the table after a new evaluation.
 */
package ams.uicontrol;

import ams.core.EvaluationResult;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class EvaluationViewController implements Initializable {

	@FXML
	private TableColumn<Property, String> evaluation_property_column;
	@FXML
	private TableView<Property> evaluation_table;
	@FXML
	private TableColumn<Property,Object> evaluation_value_column;

	@Override
	public void initialize(URL url, ResourceBundle bundle) {
		// Rows are JavaFX Property objects, so "name" and "value" resolve to their getName() and
		// getValue().
		evaluation_property_column.setCellValueFactory(new PropertyValueFactory<>("name"));
		evaluation_value_column.setCellValueFactory(new PropertyValueFactory<>("value"));
		// MainApplicationController.current_project must already be set when this view is loaded,
		// because the reload dereferences it.
		reloadEvaluationResult();
	}

	public void reloadEvaluationResult() {
		/* load evaluation result into tableview */
		EvaluationResult evaluation_result = MainApplicationController.current_project.getEvaluationResult();
		if (evaluation_result != null) {
			ObservableList<Property> data = FXCollections.observableArrayList(evaluation_result.properties);
			evaluation_table.setItems(data);
		} else {
			evaluation_table.setItems(null);
		}
	}
}
