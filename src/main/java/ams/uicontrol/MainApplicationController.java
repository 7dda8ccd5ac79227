/*
 * Drives the main window of an assessment tool. A navigation tree with six labels (workflows,
 * system, attack model, rewrite, arguments, evaluation) swaps one view at a time into content_pane
 * and rebuilds the toolbar for that step. The static current_project holds the open Assessment
 * that the handlers read. loadUseCase, openAssessment and the import handlers fill it, and then
 * updateNavigationTree derives a single Argument from the first workflow. The int field selection
 * tracks the selected row and is kept in step by nextPage, previousPage and the selection
 * listener. Sub-views are loaded from FXML on first use and reused, and exports write the graph as
 * DOT to a temp file before running the external dot program.
 */
package ams.uicontrol;

import ams.Assessment;
import ams.MainApplication;
import ams.argument.Argument;
import ams.argument.evaluate.BayesianEvaluator;
import ams.core.AbstractArgument;
import ams.core.EvaluationResult;
import ams.core.goal.AvailabilityActivity;
import ams.core.system.AbstractSystemDescription;
import ams.core.workflow.AbstractWorkflow;
import ams.utils.NetworkUtils;
import ams.utils.graph.GraphUtils;
import ams.workflow.Workflow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.util.Callback;

import org.controlsfx.dialog.Dialogs;

/**
 * The main JavaFX controller of the application.
 */
public class MainApplicationController extends WindowController implements Initializable {

	// ---------------------------------------------------------------------------
	// Constants

	private static final String ACTION_EVALUATE_ARGUMENT = "Evaluate";
	private static final String ACTION_RENAME = "Rename";

	private static final String ACTION_RESET = "Reset";
	/**
	 * Menu texts used twice: updateItem builds the argument context menu from them, and
	 * NavigationTreeContextActionHandler dispatches by comparing the clicked item's getText
	 * against them, so both sides must use the same constant.
	 */
	private static final String ACTION_SELECT_ROOT_GOAL = "Select Assessment Goal";
	/**
	 * Shared by every handler and nested class. It is null before a project is loaded and after
	 * closeAssessment, and the handlers below use it directly, so they expect a loaded project.
	 */
	public static Assessment current_project; // TODO: make non static
	private static final boolean DEBUG = false;
	/**
	 * Because this is false, initializeNavigationTree attaches
	 * MockedUpNavigationTreeSelectionChangedListener, which maps the six fixed labels to views,
	 * instead of the listener that switches on the item's value type.
	 */
	public static final boolean IS_NOT_MOCKED_UP_VERSION = false;

	/**
	 * Tree item texts; MockedUpNavigationTreeSelectionChangedListener matches the selected value
	 * against these with equals, so one edit changes both the shown label and the dispatch.
	 */
	private static final String LABEL_ARGUMENTS = "Arguments";
	private static final String LABEL_ATTACKER = "Attacker";

	private static final String LABEL_EVALUATE = "Evaluation";
	private static final String LABEL_REWRITE = "Rewrite";
	private static final String LABEL_SYSTEM = "System";

	private static final String LABEL_WORKFLOWS = "Workflows";
	private static final boolean TEST_SAVE = true;

	// ---------------------------------------------------------------------------
	// FXML injected fields

	@FXML
	private ScrollPane argument_view;

	/**
	 * Loaded by showAttackerModel on the first visit together with its controller, then reused on
	 * later visits.
	 */
	private Node attack_model_view;

	private AttackModelViewController attack_model_view_controller;

	@FXML
	private Button back_button;

	@FXML
	private Button import_workflow_button;

	@FXML
	private Button import_system_button;

	@FXML
	private Button rewrite_button;
	@FXML
	private Button layout_button;
	@FXML
	private Button evaluate_button;
	@FXML
	private Button next_button;
	@FXML
	private Button component_position_button;
	@FXML
	private Button pdfexport_button;
	@FXML
	private Button imageexport_button;
	@FXML
	private StackPane content_pane;

	@FXML
	private Label current_status_label;

	/**
	 * Stays null until the first showEvaluation, and so does evaluation_view_controller, which is
	 * why evaluateArgument checks the controller before reloading.
	 */
	private Node evaluation_view;

	private EvaluationViewController evaluation_view_controller;

	/**
	 * Starts false to match a windowed stage; toggleFullscreen flips it and derives the stage
	 * mode, the button icon and the divider position from it.
	 */
	private boolean in_fullscreen_mode;

	@FXML
	private ToolBar maintoolbar;
	@FXML
	private StackPane mainwindow;

	@FXML
	private SplitPane navigation_splitpane;

	@FXML
	private TreeView navigation_tree;

	private Node rewriter_view;

	private RewriterViewController rewriter_view_controller;

	/**
	 * Current step from 0 to 5, equal to the row of the selected label: workflows 0, system 1,
	 * attack model 2, rewrite 3, arguments 4, evaluation 5. nextPage and previousPage clamp it,
	 * and updateButtonBar reads it.
	 */
	private int selection;

	@FXML
	private Node start_page;

	// ---------------------------------------------------------------------------
	// Dynamic UI fields

	@FXML
	private Node system_view;

	private SystemViewController system_view_controller;

	/**
	 * Raw TreeItems, so that their values can be the String labels that the mocked-up listener
	 * casts to.
	 */
	private TreeItem workflow_tree, system_tree, attacker_tree, rewriter_tree, arguments_tree, evaluation_tree;

	@FXML
	private ScrollPane workflow_view;

	/**
	 * Closes the current assessment and shows the start page again.
	 */
	@FXML
	private void closeAssessment() {
		// Only the project reference and two scroll pane contents are cleared. The selection index
		// and lazily loaded views stay as they are, and the start page covers them until
		// hideStartPage runs.
		current_project = null;
		workflow_view.setContent(null);
		argument_view.setContent(null);
		start_page.setVisible(true);
	}

	@FXML
	private void evaluateArgument() {
		// TODO Take in the tree item from the panel, for now select root argument
		TreeItem<Argument> item = current_project.getArguments().get(0);
		// Always passes the first argument tree item, which is the single item that
		// updateNavigationTree places in the list.
		evaluateArgument(item);
	}

	private void evaluateArgument(TreeItem<Argument> argument_tree_item) {
		AbstractArgument argument = argument_tree_item.getValue();

		// TODO perform evaluation on argument with possibility to choose
		// different evaluators and system description.

		BayesianEvaluator evaluator = new BayesianEvaluator(current_project);
		try {
			EvaluationResult result = evaluator.eval(argument);
			// Each successful evaluation appends a result to the project instead of replacing one,
			// so repeated evaluations accumulate results.
			current_project.addEvaluationResult(result);
			// TODO Rather update the title in the tree
			if (evaluation_view_controller != null) {
				// The evaluation view may not be loaded yet; in that case showEvaluation reloads
				// it after loading.
				evaluation_view_controller.reloadEvaluationResult();
			}
		} catch (Exception e) {
			// Any Exception from evaluation ends here: nothing is added to the project, and the
			// exception text becomes the dialog masthead.
			e.printStackTrace();
			Dialogs.create().nativeTitleBar().owner(null).masthead(e.toString()).title("Evaluation Result")
					.message("There was an error evaluating the argument").showError();
		}
	}
	
	@FXML
	private void exportimage() {
		// Steps: pick a directory, write the current DOT graph to a temp file, run dot to render
		// it as JPEG into that directory, then decide success from dot's error output.
		DirectoryChooser dirChooser = new DirectoryChooser();
		File images_directory = dirChooser.showDialog(mainwindow.getScene().getWindow());
		if (images_directory != null) {
			long timestamp = System.currentTimeMillis();
			// The name is Output followed by the current millisecond count, so repeated exports to
			// one directory get distinct files.
			String filename = new File(images_directory, "Output" + timestamp + ".jpeg").getAbsolutePath();
			try {
				String tDir = System.getProperty("java.io.tmpdir");
				File temp = File.createTempFile("tmp", ".dot", new File(tDir));
				// The DOT file is only needed until dot has read it and is removed when the JVM
				// exits.
				temp.deleteOnExit();
				String content = GraphUtils.getDotContent();
				try (FileOutputStream out = new FileOutputStream(temp)) {
					// getBytes uses the platform default charset, so dot receives the graph text
					// in that encoding.
					out.write(content.getBytes());
					out.flush();
				}
				// An array is passed to exec so that paths with spaces reach dot as single
				// arguments; if dot is not on the PATH, exec throws an IOException.
				Process process = Runtime.getRuntime()
						.exec(new String[] { "dot", "-Tjpeg", temp.getAbsolutePath(), "-o", filename });
				process.waitFor();
				StringBuffer sb = new StringBuffer();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
					String line = "";
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
				}
				// More than 10 characters of error output counts as failure. Each read line gets a
				// newline, so a 9-character line gives length 10 and counts as success, while a
				// 40-character warning shows the error dialog with the text as masthead.
				if (sb.toString().length() > 10) {
					Dialogs.create().nativeTitleBar().owner(null).masthead(sb.toString())
							.title("Image Export Result").message("There was an error exporting the Image").showError();
				} else {
					Dialogs.create().nativeTitleBar().owner(null).masthead(null).title("Image Export Result")
							.message("Graph image was successfully exported . ").showInformation();
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@FXML
	private void exportpdf() {
		// Same pipeline as exportimage, but dot renders the DOT file with -Tpdf into Output plus
		// the millisecond count with a .pdf extension.
		DirectoryChooser dirChooser = new DirectoryChooser();
		File pdf_directory = dirChooser.showDialog(mainwindow.getScene().getWindow());
		if (pdf_directory != null) {
			long timestamp = System.currentTimeMillis();
			String filename = new File(pdf_directory, "Output" + timestamp + ".pdf").getAbsolutePath();
			try {
				String tDir = System.getProperty("java.io.tmpdir");
				File temp = File.createTempFile("tmp", ".dot", new File(tDir));
				temp.deleteOnExit();
				String content = GraphUtils.getDotContent();
				try (FileOutputStream out = new FileOutputStream(temp)) {
					out.write(content.getBytes());
					out.flush();
				}
				Process process = Runtime.getRuntime()
						.exec(new String[] { "dot", "-Tpdf", temp.getAbsolutePath(), "-o", filename });
				process.waitFor();
				StringBuffer sb = new StringBuffer();
				try (BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
					String line = "";
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
				}
				// Same threshold as the image export: more than 10 characters of error output,
				// counting the appended newlines, is reported as a failure.
				if (sb.toString().length() > 10) {
					Dialogs.create().nativeTitleBar().owner(null).masthead(sb.toString()).title("Pdf Export Result")
							.message("There was an error exporting the PDF").showError();
				} else {
					Dialogs.create().nativeTitleBar().owner(null).masthead(null).title("Pdf Export Result")
							.message("PDF was successfully exported . ").showInformation();
				}
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hide the start page and switch to the control page when a desired state
	 * has been reached.
	 */
	public void hideStartPage() {
		// Posted with runLater so it can be called from any thread. Work queued this way runs
		// after the caller's remaining synchronous code, such as updateNavigationTree in
		// openAssessment.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {

				// Selecting row 0 fires the selection listener when the selection changes, which
				// shows the workflows view and sets selection to 0.
				navigation_tree.getSelectionModel().select(0);
				start_page.setVisible(false);

			}
		});
	}

	@FXML
	private void importSystem() {

		File selected_file;
		if ((selected_file = showFileDialog("Import system from", true)) != null) {
			try {
				// A RuntimeException aborts with an error dialog and returns before any view
				// refresh, so the system view is not updated with a partial import.
				current_project.importSystem(selected_file);
			} catch (RuntimeException e) {
				e.printStackTrace();
				Dialogs.create().nativeTitleBar().owner(null).masthead(e.toString()).title("Import System Result")
						.message("There was an error importing the system").showError();
				return;
			}
			// If the system view has not been loaded yet, showSystemDescription refreshes it on
			// the first visit instead.
			if (system_view_controller != null) {
				system_view_controller.updateView();
			}
		}

	}

	/**
	 * Opens a file dialog as a means of importing a workflow into the project.
	 */
	@FXML
	private void importWorkflow() {

		File selected_file;
		if ((selected_file = showFileDialog("Import workflow from", true)) != null) {
			current_project.importWorkflow(selected_file);

			// The size is taken before updateNavigationTree, which reads the same workflow list to
			// build the argument from the first workflow; the diagram shown is also that first
			// workflow.
			int size = current_project.getWorkflows().size();
			updateNavigationTree();
			if (size > 0) {
				showActivityDiagram((Workflow) current_project.getWorkflows().get(0));
			}
		}

	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Runs after FXML injection, so the @FXML fields are set. With selection still at 0, the
		// bar shows a disabled back button, next and import workflow.
		initializeNavigationTree();
		updateButtonBar();
	}

	private void initializeNavigationTree() {

		TreeItem root_item = new TreeItem();
		workflow_tree = new TreeItem(LABEL_WORKFLOWS);
		system_tree = new TreeItem(LABEL_SYSTEM);
		attacker_tree = new TreeItem(LABEL_ATTACKER);
		rewriter_tree = new TreeItem(LABEL_REWRITE);

		arguments_tree = new TreeItem(LABEL_ARGUMENTS);
		evaluation_tree = new TreeItem(LABEL_EVALUATE);

		root_item.getChildren().addAll(workflow_tree, system_tree, attacker_tree, rewriter_tree, arguments_tree,
				evaluation_tree);

		root_item.setExpanded(true);
		// With the root hidden and the six labels holding no children, the labels become rows 0 to
		// 5, which is what select(int) in nextPage, previousPage and hideStartPage relies on.
		navigation_tree.setShowRoot(false);
		navigation_tree.setRoot(root_item);

		// We want to watch the selection status of the tree
		MultipleSelectionModel<TreeItem> selection_model = navigation_tree.getSelectionModel();
		selection_model.setSelectionMode(SelectionMode.SINGLE);

		if (!IS_NOT_MOCKED_UP_VERSION) {
			selection_model.selectedItemProperty().addListener(new MockedUpNavigationTreeSelectionChangedListener());

		} else {

			selection_model.selectedItemProperty().addListener(new NavigationTreeSelectionChangedListener());
		}

		// Every cell is a NavigationTreeCell, which gives argument items their context menu and
		// supports inline text editing.
		navigation_tree.setCellFactory(new Callback<TreeView, TreeCell>() {
			@Override
			public TreeCell call(TreeView tv) {

				return new NavigationTreeCell();
			}
		});

	}

	@FXML
	private void layoutArgumentGraph() {
		// TODO Extract the selected Argument
		Argument argument = current_project.getArguments().get(0).getValue();
		argument.getArgumentGraph().performGraphLayout();
	}

	public void loadUseCase(String workflow, String system, String name) throws Exception {
		// In client mode, both inputs are fetched as text by POSTing to SERVER_URI plus the given
		// name. If any step fails, current_project is reset to null before the exception is
		// rethrown, so no half-loaded project remains.
		if (MainApplication.AS_CLIENT) {
			try {
				current_project = new Assessment();
				String contentSystem = NetworkUtils.post(MainApplication.SERVER_URI + system, null, null);
				current_project.importSystem(contentSystem);
				String contentFlow = NetworkUtils.post(MainApplication.SERVER_URI + workflow, null, null);
				current_project.importWorkflow(contentFlow);
				updateNavigationTree();
			} catch (Exception e) {
				current_project = null; // no half-loaded project; the start page stays
				throw e;
			}
			return;
		}
		// load flow and system from disk
		current_project = new Assessment();
		// Locally, the names resolve under inp relative to the working directory. In both branches
		// the system is imported before the workflow, and the start page is not hidden here.
		current_project.importSystem(new File("inp/" + system));
		current_project.importWorkflow(new File("inp/" + workflow));
		updateNavigationTree();
	}

	/**
	 * Generic helper method for creating and showing a dialog with the provided
	 * dimensions.
	 */
	private Stage makeDialog(String title, String fxml_uri_string, int width, int height) {

		// Loads the FXML from the classpath and shows the stage before returning it. An
		// IOException from loading makes it return null.
		Stage dialog_stage;
		Parent gui_parent;

		try {

			dialog_stage = new Stage();
			dialog_stage.setTitle(title);
			dialog_stage.initStyle(StageStyle.UTILITY);

			gui_parent = FXMLLoader.load(getClass().getResource(fxml_uri_string));
			dialog_stage.setScene(new Scene(gui_parent, width, height));
			dialog_stage.initStyle(StageStyle.UNDECORATED);
			dialog_stage.sizeToScene();
			dialog_stage.show();

		} catch (IOException e) {
			return null;
		}

		return dialog_stage;
	}

	@FXML
	private void nextPage() {
		// Moves one step forward and stops at 5: from 5, min(6, 5) keeps 5. Selecting the row also
		// triggers the listener, which sets selection again and swaps the view.
		selection = Math.min(selection + 1, 5);
		navigation_tree.getSelectionModel().select(selection);
		updateButtonBar();
	}

	/**
	 * Opens a {@link DirectoryChooser} and imports the workflow and system
	 * files found in the selected directory into a new assessment.
	 */
	@FXML
	public void openAssessment() {

		DirectoryChooser dirChooser = new DirectoryChooser();
		dirChooser.setTitle("Select the project directory ");
		File file = dirChooser.showDialog(null);

		if (file != null) {
			System.out.println(file.getPath());
			// Only top-level .xml files are used. A name containing workflow is imported as a
			// workflow even if it also contains system, and a name such as my_workflow_system.xml
			// counts as a workflow. Other files are ignored, and the import order follows
			// listFiles.
			File[] contents = file.listFiles();
			current_project = new Assessment();
			for (int i = 0; i < contents.length; i++) {
				File f = contents[i];
				if (f.isFile() && f.getName().endsWith(".xml")) {
					if (f.getName().contains("workflow")) {
						current_project.importWorkflow(f);
					} else if (f.getName().contains("system")) {
						current_project.importSystem(f);
					}
				}
			}

			// hideStartPage only queues its work, so updateNavigationTree below builds the
			// argument before the queued row-0 selection shows the workflows view.
			hideStartPage();
			updateNavigationTree();
		}

	}

	@FXML
	private void play() {
		System.out.println("play");
	}

	@FXML
	private void previousPage() {
		// Moves one step back and stops at 0: from 0, max(-1, 0) keeps 0.
		selection = Math.max(selection - 1, 0);
		navigation_tree.getSelectionModel().select(selection);
		updateButtonBar();
	}

	@FXML
	private void printArgumentGraphStat() {
		// Prints the vertex count of the first argument's graph and its recorded rewrite time in
		// milliseconds.
		AbstractArgument argument = current_project.getArguments().get(0).getValue();
		System.out.println("Argument graph size: " + argument.getArgumentGraph().vertexSet().size());
		System.out.println("Time taken to rewrite: " + argument.rewrite_time + "ms");

	}

	@FXML
	private void printSystemComponentPositions() {

		current_project.getSystemDescription().getTopology().printVertexPositions();

	}

	@FXML
	private void rewriteArgumentGraph() {
		// TODO Extract the selected Argument
		Argument argument = current_project.getArguments().get(0).getValue();
		// The first argument's graph is reset and rewritten in place; the views showing it read
		// the same graph object.
		argument.resetAndRewrite();

	}

	@FXML
	private void saveAssessment() {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save assessment as");
		File file = fileChooser.showSaveDialog(mainwindow.getScene().getWindow());
		System.out.println("Save assessment as " + file);
		// A null file means the dialog was cancelled, so nothing is saved.
		if (file != null) {
			try {
				// Save failures of any kind are shown as an error dialog with the exception text
				// as masthead.
				current_project.saveAs(file);
			} catch (Exception e) {
				e.printStackTrace();
				Dialogs.create().nativeTitleBar().owner(null).masthead(e.toString()).title("Save Assessment Result")
						.message("There was an error saving the assessment").showError();
			}
		}

	}

	@FXML
	private void showAboutDialog() {
		makeDialog("About", "/ams/res/fxml/AboutDialog.fxml", 500, 150).show();
	}

	private void showActivityDiagram(Workflow workflow_in) {
		// TODO Workflow flow_in to identify which Workflow model we are
		// currently showing

		if (workflow_in != null) {
			// The zoom handler comes from the workflow's flow graph, so scrolling over the pane
			// zooms that graph.
			workflow_view.setContent(workflow_in.getFlowGraph().getView());
			workflow_view.addEventHandler(ScrollEvent.ANY, workflow_in.getFlowGraph().getZoomHandler());
		} else {
			workflow_view.setContent(null);
		}
		// content_pane holds exactly one view at a time; each show method clears it before adding
		// its own view.
		content_pane.getChildren().clear();
		content_pane.getChildren().add(workflow_view);

	}

	private void showArgument(Argument argument) {

		// Unlike showActivityDiagram, a null argument keeps the previously set graph content
		// instead of clearing it.
		if (argument != null) {
			argument_view.setContent(argument.getArgumentGraph().getView());
			argument_view.addEventHandler(ScrollEvent.ANY, argument.getArgumentGraph().getZoomHandler());
		}
		content_pane.getChildren().clear();
		content_pane.getChildren().add(argument_view);
	}

	private void showAttackerModel() {
		// Loaded once and reused. If loading fails, it returns before clearing content_pane, so
		// the previous view stays visible.
		if (attack_model_view == null) {
			// Load the attack model view
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/ams/res/fxml/AttackModelView.fxml"));

			try {
				attack_model_view = loader.load();
				attack_model_view_controller = loader.getController();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		content_pane.getChildren().clear();

		// The view is refreshed from the current project before it is shown again, because the
		// loaded node is reused across visits.
		attack_model_view_controller.updateView();
		content_pane.getChildren().add(attack_model_view);

	}

	private void showEditRootGoalDialog(AbstractArgument argument) {

		// The dialog opens only for an argument with a base goal. Its combo box is found by the
		// fx:id goals_box in the loaded scene and filled with the project's goals.
		if (argument.getBaseGoal() != null) {
			Stage stage = makeDialog("Edit goal", "/ams/res/fxml/GoalEditDialog.fxml", 480, 200);

			ComboBox goals_box = (ComboBox) stage.getScene().lookup("#goals_box");

			goals_box.setItems(FXCollections.observableArrayList(current_project.getGoals()));

			stage.show();

		}
	}

	private void showEvaluation() {
		if (evaluation_view == null) {
			// Load the evaluation view
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/ams/res/fxml/EvaluationView.fxml"));
			try {
				// Loaded once, like the other lazily created views; a load failure returns before
				// the content pane changes.
				evaluation_view = loader.load();
				evaluation_view_controller = loader.getController();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		// Each visit to the evaluation step evaluates the first argument again, so every visit
		// adds one more result before the view reloads.
		evaluateArgument();
		evaluation_view_controller.reloadEvaluationResult();

		content_pane.getChildren().clear();
		content_pane.getChildren().add(evaluation_view);

	}

	/**
	 * Creates a {@link FileChooser} and shows either an open or save dialog for
	 * the file.
	 * 
	 * @param title
	 *            the title of the dialog to show
	 * @param open_dialog
	 *            set to open if we want to show an open dialog
	 * @return the selected {@link File} or null
	 */
	private File showFileDialog(String title, boolean open_dialog) {

		FileChooser chooser = new FileChooser();
		chooser.setTitle(title);

		if (open_dialog) {
			// Returns the chosen file, or null when the dialog is cancelled; callers check for
			// null before importing.
			return chooser.showOpenDialog(null);
		} else {
			return chooser.showSaveDialog(null);
		}
	}

	private void showRewriter() {
		if (rewriter_view == null) {
			// Load the rewriter view
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/ams/res/fxml/RewriterView.fxml"));

			try {
				rewriter_view = loader.load();
				rewriter_view_controller = loader.getController();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}

		content_pane.getChildren().clear();
		// Refreshed on each visit because the same rewriter view is reused.
		rewriter_view_controller.refresh();

		content_pane.getChildren().add(rewriter_view);

	}

	@FXML
	private void showSettingsDialog() {
		makeDialog("Settings", "/ams/res/fxml/SettingsDialog.fxml", 800, 500).show();
	}

	private void showSystemDescription() {

		if (system_view == null) {
			// Load the system view
			FXMLLoader loader = new FXMLLoader(getClass().getResource("/ams/res/fxml/SystemView.fxml"));

			try {
				system_view = loader.load();
				system_view_controller = loader.getController();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		// The view is refreshed from the project on every visit, including the first one, before
		// being placed in the content pane.
		system_view_controller.updateView();
		content_pane.getChildren().clear();
		content_pane.getChildren().add(system_view);

	}

	@FXML
	private void step() {
		System.out.println("step");

	}

	@FXML
	private void toggleFullscreen(ActionEvent event) {
		Button source = (Button) event.getSource();
		Scene scene = source.getScene();
		Window window = scene.getWindow();
		// Only a Stage can enter full screen. For other windows nothing changes, including the
		// flag.
		if (window instanceof Stage) {
			in_fullscreen_mode = !in_fullscreen_mode;

			((Stage) window).setFullScreen(in_fullscreen_mode);

			// The icon shows the opposite action: fullscreen_off while in full screen,
			// fullscreen_on otherwise.
			source.setStyle("-fx-graphic:url('ams/res/images/fullscreen_" + (in_fullscreen_mode ? "off" : "on")
					+ ".png');");

			// The divider is a fraction of the split pane width: 0.1 in full screen and 0.15 in a
			// window.
			navigation_splitpane.setDividerPosition(0, in_fullscreen_mode ? 0.1 : 0.15);
		}
	}

	private void updateButtonBar() {
		// Rebuilt from scratch each time, so buttons of the previous step disappear.
		maintoolbar.getItems().clear();

		maintoolbar.getItems().addAll(back_button, next_button);

		// Back is disabled at step 0 and next at step 5, matching the clamps in previousPage and
		// nextPage.
		back_button.disableProperty().set(selection <= 0);
		next_button.disableProperty().set(selection >= 5);

		// Extra tools per step: 0 import workflow, 1 import system, 4 rewrite, layout and the two
		// exports, 5 evaluate. Steps 2 and 3 show only back and next.
		switch (selection) {
		case 0:
			maintoolbar.getItems().add(import_workflow_button);
			break;
		case 1:
			maintoolbar.getItems().addAll(import_system_button);
			break;

		case 5:
			maintoolbar.getItems().addAll(evaluate_button);
			break;
		case 4:
			maintoolbar.getItems().addAll(rewrite_button, layout_button, pdfexport_button, imageexport_button);
			break;
		default:
			break;
		}
	}

	private void updateNavigationTree() {

		// The labels are emptied so that they keep no children and stay rows 0 to 5.
		workflow_tree.getChildren().clear();
		system_tree.getChildren().clear();
		attacker_tree.getChildren().clear();
		evaluation_tree.getChildren().clear();
		arguments_tree.getChildren().clear();

		// With no project or no workflows, it returns before touching the argument list, so any
		// earlier argument stays.
		if (current_project == null || current_project.getWorkflows().isEmpty()) {
			return;
		}

		Argument argument = new Argument(current_project, "Uninitialized argument");
		AbstractWorkflow workflow = current_project.getWorkflows().get(0);

		// Replaces the new argument's base goal with an availability goal over the first workflow.
		argument.updateGoal(argument.getBaseGoal(), new AvailabilityActivity(workflow));

		// Afterwards the list holds exactly this one item, which the get(0) calls elsewhere read.
		current_project.getArguments().clear();
		current_project.getArguments().add(new TreeItem(argument));

	}

	/**
	 * Listens to selection changed events from the navigation tree. Called when
	 * a new item is selected.
	 */
	private class NavigationTreeSelectionChangedListener implements ChangeListener<TreeItem> {

		@Override
		public void changed(ObservableValue observable, TreeItem old_value, TreeItem selected_item) {

			// A null selection, such as when the selection is cleared, leaves the current view
			// unchanged.
			if (selected_item == null) {
				return; // no new selection // TODO: perhaps clear content window?
			}

			Object selected_object = selected_item.getValue();

			// Dispatches on the selected value's type. Among String labels, only the system label
			// switches the view.
			if (selected_object instanceof Workflow) {

				// Show the activity diagram of the selected workflow
				showActivityDiagram((Workflow) selected_object);

			} else if (selected_object instanceof AbstractSystemDescription) {

				// System descriptions are not shown from here

			} else if (selected_object instanceof Argument) {
				// Then switch the view to display the selected argument

				showArgument((Argument) selected_object);

			} else if (selected_object instanceof String) {

				if (selected_object.equals(LABEL_SYSTEM)) {
					showSystemDescription();
				}
			}
		}
	}

	/**
	 * Listens to action events from the context menu from the navigation tree.
	 */
	private class NavigationTreeContextActionHandler implements EventHandler<ActionEvent> {

		/**
		 * The tree item of the cell that built the menu; each click acts on that item.
		 */
		TreeItem tree_item;

		public NavigationTreeContextActionHandler(TreeItem tree_item_in) {
			tree_item = tree_item_in;
		}

		@Override
		public void handle(ActionEvent e) {

			if (tree_item == null) {
				return;
			}

			Object value = tree_item.getValue();
			MenuItem source = null;

			// Only argument items react. The clicked MenuItem's text chooses between the goal
			// dialog and evaluation.
			if (value instanceof AbstractArgument) {

				AbstractArgument argument = ((AbstractArgument) value);
				source = (MenuItem) e.getSource();

				if (source.getText().equals(ACTION_SELECT_ROOT_GOAL)) {
					showEditRootGoalDialog(argument);
				} else if (source.getText().equals(ACTION_EVALUATE_ARGUMENT)) {
					// Evaluates this specific tree item instead of the first argument, as the
					// toolbar does.
					evaluateArgument(tree_item);
				}

				return;
			}
		}

	}

	/**
	 * Editable tree cell of the navigation tree, with a context menu for
	 * arguments.
	 */
	private class NavigationTreeCell extends TreeCell {

		public NavigationTreeCell() {
		}

		@Override
		public void cancelEdit() {
			super.cancelEdit();
			// Restores the text from the item; the cast assumes the item is a String.
			setText((String) getItem());
			setGraphic(getTreeItem().getGraphic());
		}

		private void createTextField() {
			// Created once per cell and reused by later edits. Its text starts as the item's
			// string form.
			textField = new TextField(getString());
			textField.setOnKeyReleased(new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent t) {
					// Enter commits the typed text as the new item value, and Escape restores the
					// previous display.
					if (t.getCode() == KeyCode.ENTER) {
						commitEdit(textField.getText());
					} else if (t.getCode() == KeyCode.ESCAPE) {
						cancelEdit();
					}
				}
			});
		}

		private String getString() {
			// An empty cell or a null item shows as an empty string.
			return getItem() == null ? "" : getItem().toString();
		}

		@Override
		public void startEdit() {
			super.startEdit();

			// Lazily created, then reused for later edits of this cell; select-all lets typing
			// replace the old text.
			if (textField == null) {
				createTextField();
			}
			setText(null);
			setGraphic(textField);
			textField.selectAll();
		}

		@Override
		public void updateItem(Object item, boolean empty) {

			super.updateItem(item, empty);

			// Cells are reused for other rows, so empty ones must clear leftover text and graphic.
			if (empty) {
				setText(null);
				setGraphic(null);

				return;
			} else {
				// During an edit, the text field replaces the label so the cell stays in edit mode
				// when the item updates.
				if (isEditing()) {
					if (textField != null) {
						textField.setText(getString());
					}
					setText(null);
					setGraphic(textField);
				} else {

					setText(getString());
					setGraphic(getTreeItem().getGraphic());

					if (item instanceof AbstractArgument) {

						// Argument items get a fresh context menu on every update, wired to one
						// handler that holds this cell's tree item.
						ContextMenu context_menu = new ContextMenu();

						EventHandler action_handler = new NavigationTreeContextActionHandler(getTreeItem());

						for (String action_label : new String[] { ACTION_SELECT_ROOT_GOAL, ACTION_EVALUATE_ARGUMENT }) {
							MenuItem menu_item = new MenuItem(action_label);
							context_menu.getItems().add(menu_item);
							menu_item.setOnAction(action_handler);
						}

						setContextMenu(context_menu);
					}
				}
			}

		}

		/**
		 * Null until the first edit of this cell.
		 */
		TextField textField;

	}

	/**
	 * Listens to selection changed events from the navigation tree. Called when
	 * a new item is selected.
	 */
	private class MockedUpNavigationTreeSelectionChangedListener implements ChangeListener<TreeItem> {

		@Override
		public void changed(ObservableValue observable, TreeItem old_value, TreeItem selected_item) {

			if (selected_item == null) {
				return; // no new selection // TODO: perhaps clear content window?
			}

			// The cast holds because every top-level item's value is one of the six String labels.
			String selected_object = (String) selected_item.getValue();

			// Each branch shows its view and sets selection to that label's row, so the row and
			// the step number agree.
			if (selected_object.equals(LABEL_WORKFLOWS)) {

				if (current_project.getWorkflows().size() > 0) {
					showActivityDiagram((Workflow) current_project.getWorkflows().get(0));
				} else {
					showActivityDiagram(null);
				}
				selection = 0;
			} else if (selected_object.equals(LABEL_SYSTEM)) {
				showSystemDescription();

				selection = 1;
			} else if (selected_object.equals(LABEL_ARGUMENTS)) {
				// With no argument built yet, showArgument(null) keeps the argument pane's earlier
				// content.
				if (current_project.getArguments().size() > 0) {
					showArgument(current_project.getArguments().get(0).getValue());
				} else {
					showArgument(null);
				}
				selection = 4;
			} else if (selected_object.equals(LABEL_ATTACKER)) {
				showAttackerModel();
				selection = 2;
			} else if (selected_object.equals(LABEL_EVALUATE)) {
				showEvaluation();
				selection = 5;
			} else if (selected_object.equals(LABEL_REWRITE)) {
				showRewriter();
				selection = 3;
			}
			// The toolbar follows the new step. When nextPage or previousPage triggered this, it
			// is rebuilt a second time with the same step.
			updateButtonBar();
		}
	}
}
