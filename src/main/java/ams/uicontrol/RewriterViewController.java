/*
 * Lists the project's micro rewriters in an editable table with a checkbox column for enabling
 * each one and a description column whose text wraps. initialize configures the columns once;
 * refresh must be called to load the rewriters from the current project's argument rewriter.
 */
package ams.uicontrol;

import ams.core.ArgumentMicroRewriter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class RewriterViewController implements Initializable {

	@FXML
	private TableView<ArgumentMicroRewriter> micro_rewriters_table;
	@FXML
	private TableColumn<ArgumentMicroRewriter, String> rewriter_description_column;
	@FXML
	private TableColumn<ArgumentMicroRewriter, Boolean> rewriter_enabled_column;
	@FXML
	private TableColumn<ArgumentMicroRewriter, Integer> rewriter_index_column;
	@FXML
	private TableColumn<ArgumentMicroRewriter, String> rewriter_name_column;

	@Override
	public void initialize(URL url, ResourceBundle bundle) {
		// Both the table and the column have to be editable for the checkbox cells to accept
		// clicks.
		micro_rewriters_table.setEditable(true);
		rewriter_enabled_column.setEditable(true);
		rewriter_enabled_column.setCellValueFactory(new PropertyValueFactory<>("enabled"));
		// Each checkbox is bound to the value returned by the "enabled" cell value factory, so a
		// click writes back to the rewriter only if that value is a writable BooleanProperty.
		rewriter_enabled_column.setCellFactory(CheckBoxTableCell.<ArgumentMicroRewriter> forTableColumn(rewriter_enabled_column));
		rewriter_name_column.setCellValueFactory(new PropertyValueFactory<>("name"));
		rewriter_description_column.setCellValueFactory(new PropertyValueFactory<>("description"));
		rewriter_index_column.setCellValueFactory(new PropertyValueFactory<>("index"));
		// Swaps the default text cell for DescriptionTableCell, so long descriptions wrap instead
		// of being cut off.
		rewriter_description_column.setCellFactory(new Callback<TableColumn<ArgumentMicroRewriter, String>, TableCell<ArgumentMicroRewriter, String>>() {

			@Override
			public TableCell<ArgumentMicroRewriter, String> call(TableColumn<ArgumentMicroRewriter, String> p) {
				return new DescriptionTableCell();
			}

		});

	}

	public void refresh() {
		// A fresh list is built on each call; changes to the rewriter's list appear only after the
		// next refresh.
		ObservableList<ArgumentMicroRewriter> data = FXCollections.observableArrayList(MainApplicationController.current_project.getArgumentRewriter().getMicroRewriters());
		micro_rewriters_table.setItems(data);
	}

	/** private class showing the description as text wrapped to the column width
	 */
	private class DescriptionTableCell extends TableCell<ArgumentMicroRewriter, String> {
		private Text text;

		@Override
		public void updateItem(String item, boolean empty) {
			super.updateItem(item, empty);
			// Cells are reused while scrolling, so an empty cell must clear its graphic, or it
			// would keep showing an old description.
			if (!isEmpty()) { //empty check
				text = new Text(item);
				// Binding the wrap width to the column width re-wraps the text whenever the column
				// is resized.
				text.wrappingWidthProperty().bind(getTableColumn().widthProperty());
				setGraphic(text);
			} else
				setGraphic(null);
		}
	}
}
