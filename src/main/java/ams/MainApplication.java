/*
 * Starts the JavaFX desktop interface: main launches the toolkit, and start sets the graph
 * stylesheet, loads the main window from FXML and keeps its controller in a static field for other
 * code. runExperiment runs a batch pipeline without the interface. It imports a system and then a
 * workflow, builds an availability argument for the first workflow, rewrites it, evaluates it with
 * the Bayesian evaluator and prints the timings, graph size and result.
 */
package ams;

import ams.argument.Argument;
import ams.argument.evaluate.BayesianEvaluator;
import ams.core.EvaluationResult;
import ams.core.goal.AvailabilityActivity;
import ams.core.workflow.AbstractWorkflow;
import ams.uicontrol.MainApplicationController;
import ams.utils.graph.FXGraph;

import java.io.File;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MainApplication extends Application {
	public static Class<? extends MainApplication> application_class;
	
	/**
	 * The application name.
	 */
	private static final String APPLICATION_NAME = "CyberSAGE";
	
	/**
	 * Indicates whether the server is used for web service.
	 */
	public static boolean AS_CLIENT = true;
	
	/**
	 * The main controller.
	 */
	public static MainApplicationController main_controller;
	
	private static final boolean RUN_EXP = false;
	
	/**
	 * The web service of the app.
	 */
	public static String SERVER_URI = System.getProperty("ams.server_uri", "https://ams.example/cybersage/");
	
	/**
	 * The main application method.
	 */
	public static void main(String[] args) {
		launch(args);
	}
	
	private static void runExperiment(
			String workflow_path,
			String system_path
		) throws Exception
	{
		System.out.println("Workflow file: " + workflow_path);
		System.out.println("System file: " + system_path);
		
		Assessment assessment = new Assessment();
		assessment.importSystem(new File(system_path));
		assessment.importWorkflow(new File(workflow_path));
		
		// Throws if the workflow import produced no workflows.
		AbstractWorkflow first_workflow = assessment.getWorkflows().get(0);
		Argument argument = new Argument(assessment, "Availability");
		argument.updateGoal(
				argument.root_goal,
				new AvailabilityActivity(first_workflow)
			);
		
		// The returned rewrite time is in milliseconds, as the printed line states.
		long rw_time = assessment.getArgumentRewriter().rewriteInf(argument);
		System.out.println("Rewriting time: " + rw_time + "ms");
		
		BayesianEvaluator evaluator = new BayesianEvaluator(assessment);
		EvaluationResult res = evaluator.eval(argument);
		// The evaluator records its own duration, so this is read only after eval returns.
		long e_time = evaluator.evaluation_time;
		System.out.println("Evaluation time: " + e_time + "ms");
		System.out.println("Total time: " + (rw_time + e_time) + "ms");
		
		System.out.println("Argument graph size: "
						+ argument.getArgumentGraph().vertexSet().size());
		System.out.println("Evaluation result: " + res + "\n");	
	}
	/**
	 * Starts the application with the primary UI stage.
	 */
	@Override
	public void start(final Stage primary_stage) throws Exception {
		// Both resource paths start with a slash, so they are resolved from the class path root.
		application_class = getClass();
		// The stylesheet is set before the FXML is loaded, so graphs created while the window
		// loads can already use it.
		FXGraph.graph_stylesheet =
				application_class
					.getResource("/ams/res/css/Graph.css")
					.toExternalForm();
		
		FXMLLoader main_loader = new FXMLLoader(
				application_class.getResource("/ams/res/fxml/MainApplication.fxml")
			);
		Parent main_window = main_loader.load();
		main_controller = main_loader.getController();
		
		// The window opens at 1200 by 900 pixels.
		Scene scene = new Scene(main_window, 1200, 900);
		primary_stage.setTitle(APPLICATION_NAME);
		primary_stage.setScene(scene);
		// The stage style can only be set before the stage is first shown, so this must stay ahead
		// of show.
		primary_stage.initStyle(StageStyle.UNDECORATED);
		primary_stage.setFullScreen(false);
		primary_stage.show();
	}
}
