/*
 * Fills a three-column table of attack classes from the attack model of the shared current
 * project. initialize binds each column to a row property by name, and updateView must be called
 * afterwards, whenever the project changes, to load the rows.
 */
package ams.uicontrol;

import ams.core.attacker.AttackClass;
import ams.core.attacker.Attacker;
import ams.core.system.DeviceClass;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class AttackModelViewController implements Initializable {

	@FXML
	private TableColumn<AttackClass, Object> ability_level_column;
	@FXML
	private TableColumn<AttackClass, String>  attack_goal_column;
	@FXML
	private TableView<AttackClass> attack_skills_table;
	@FXML
	private TableColumn<AttackClass, DeviceClass> target_device_column;

	@Override
	public void initialize(URL url, ResourceBundle bundle) {
		// Each PropertyValueFactory reads the named property from the row's AttackClass, so
		// "attackGoal" looks for attackGoalProperty() or getAttackGoal().
		attack_goal_column.setCellValueFactory(new PropertyValueFactory<>("attackGoal"));
		target_device_column.setCellValueFactory(new PropertyValueFactory<>("targetDevice"));
		ability_level_column.setCellValueFactory(new PropertyValueFactory<>("abilityLevel"));
	}

	/**
	 * Loads the attack model information from the current project
	 * and shows it in the table.
	 */
	public void updateView() {
		Attacker attack_model = MainApplicationController.current_project.getAttackModel();
		// With no attack model the table keeps whatever rows it showed before.
		if (attack_model != null) {
			// The attack classes are copied into a new observable list, so later changes to the
			// model's list appear only after updateView runs again.
			ObservableList<AttackClass> data = FXCollections.observableArrayList(attack_model.getAttackClasses());
			attack_skills_table.setItems(data);
		}
	}
}
