/*
 * Dialog handlers that either cancel or replace the base goal of the project's first argument with
 * the goal picked in a combo box; both paths close the window.
 */
package ams.uicontrol;

import ams.argument.Argument;
import ams.core.goal.AbstractGoal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

public class GoalEditDialogController extends WindowController {

	@FXML
	private void onCancelGoalEdit(ActionEvent event) {
		((Button) event.getSource()).getScene().getWindow().hide();
	}

	@FXML
	private void onGoalSelected(ActionEvent event) {
		Scene current_scene = ((Button) event.getSource()).getScene();
		@SuppressWarnings("unchecked")
		ComboBox<AbstractGoal> goals_box = (ComboBox<AbstractGoal>) current_scene.lookup("#goals_box");
		// Always edits the argument held by the first entry of the project's argument list.
		Argument arg = MainApplicationController.current_project.getArguments().get(0).getValue();
		AbstractGoal old_goal = arg.getBaseGoal();
		AbstractGoal new_goal = goals_box.getValue();
		arg.updateGoal(old_goal, new_goal);
		current_scene.getWindow().hide();
	}

}
