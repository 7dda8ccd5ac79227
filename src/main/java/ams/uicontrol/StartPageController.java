/*
 * Start page actions: create an empty assessment, open a saved one, or load one of three built-in
 * use cases. Each use case is loaded on a new background thread that passes a workflow file, a
 * system file and an output assessment path to loadUseCase. The thread hides the start page only
 * if loading did not throw.
 */
package ams.uicontrol;

import ams.Assessment;
import ams.MainApplication;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;

public class StartPageController extends WindowController {

	@FXML
	private void createNewAssessment() {
		// The shared current project is replaced before the start page is hidden, so the main
		// views find the new, empty assessment.
		MainApplicationController.current_project = new Assessment();
		/* hide startpage */
		MainApplication.main_controller.hideStartPage();
	}

	@FXML
	private void loadLargerCase() {
		// Loading runs off the JavaFX application thread, which keeps the UI responsive while the
		// case loads; any exception is only printed, and the start page stays visible.
		new Thread() {
			@Override
			public void run() {
				try {
					MainApplication.main_controller.loadUseCase(
							"LargeWorkflow.xml",
							"LargeSystem.xml",
							"out/large_case_assessment.xml");
					MainApplication.main_controller.hideStartPage();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	@FXML
	private void loadMeterReadingCase(ActionEvent event) {
		new Thread() {
			@Override
			public void run() {
				try {
					MainApplication.main_controller.loadUseCase(
							"example_usecase.xml",
							"simpleAMI.xml",
							"meter_reading_assessment.xml");
					MainApplication.main_controller.hideStartPage();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	@FXML
	private void loadSubstationCase(ActionEvent event) {
		new Thread() {
			@Override
			public void run() {
				try {
					MainApplication.main_controller.loadUseCase(
							"SubstationWorkflow.xml",
							"SubstationSystem.xml",
							"out/substation_case_assessment.xml");
					MainApplication.main_controller.hideStartPage();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	@FXML
	private void openAssessment() {
		MainApplication.main_controller.openAssessment();
	}
}
