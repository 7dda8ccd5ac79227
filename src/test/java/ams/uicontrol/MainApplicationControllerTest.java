/*
 * Tests the main window by driving it through real JavaFX events. Each test builds a new stage
 * with MainApplication.start on the FX thread, then finds controls by CSS id. It fires buttons,
 * cell edits and mouse events through fx so they run on that thread, and waits for rewriting with
 * awaitBackgroundWork. The tests share the static MainApplicationController.current_project, and
 * withoutServer swaps the static MainApplication.SERVER_URI for a while. After each test every
 * window is hidden, so the next test starts from the start page.
 */
package ams.uicontrol;

import static ams.FxSupport.awaitBackgroundWork;
import static ams.FxSupport.fx;
import static ams.FxSupport.importTestCase;
import static ams.FxSupport.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ams.FxSupport;
import ams.MainApplication;
import ams.argument.Argument;
import ams.core.ArgumentMicroRewriter;
import ams.core.attacker.AttackClass;
import ams.core.goal.DefenseGoal;
import ams.core.system.DeviceClass;
import ams.core.system.SystemComponent;
import ams.core.workflow.UmlActor;
import ams.utils.StringUtils;
import ams.utils.graph.GraphUtils;
import ams.workflow.Workflow;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.property.Property;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class MainApplicationControllerTest {
	/**
	 * Page numbers are row indexes in the navigation tree, in the order its pages are listed.
	 */
	private static final int WORKFLOWS = 0, SYSTEM = 1, ATTACKER = 2, REWRITE = 3, ARGUMENTS = 4, EVALUATION = 5;

	private Stage stage;
	private Scene scene;

	@BeforeAll
	static void startToolkit() throws Exception {
		FxSupport.start();
	}

	@BeforeEach
	void startApplication() throws Exception {
		// A Stage may only be built on the FX thread, so it is created and started inside fx,
		// which returns it once start has run.
		stage = fx(() -> {
			Stage primary_stage = new Stage();
			new MainApplication().start(primary_stage);
			return primary_stage;
		});
		scene = stage.getScene();
	}

	@AfterEach
	void closeWindows() throws Exception {
		fx(() -> {
			// Hiding a window removes it from the live list, so the loop walks a copy to avoid
			// changing the list it iterates.
			for (Window window : List.copyOf(Window.getWindows()))
				window.hide();
		});
	}

	/** Finds a node of the window; CSS is applied first so that controls have built their skins' children. */
	@SuppressWarnings("unchecked")
	private <T extends Node> T node(String id) {
		// Called off the FX thread, the method runs itself again on that thread, since the scene
		// graph must only be read there. The checked exception is wrapped so that lambdas can call
		// node.
		if (!Platform.isFxApplicationThread())
			try {
				return fx(() -> node(id));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		scene.getRoot().applyCss();
		// lookup returns null for an unknown id; the unchecked cast only fails when the caller
		// uses the node.
		return (T) scene.lookup("#" + id);
	}

	private void click(String id) throws Exception {
		fx(() -> ((Button) node(id)).fire());
	}

	private void showPage(int page) throws Exception {
		// Selecting a page may start work, such as rewriting, that the assertions depend on.
		fx(() -> ((TreeView<?>) node("navigation_tree")).getSelectionModel().select(page));
		awaitBackgroundWork();
	}

	private List<String> toolbarIds() throws Exception {
		return fx(() -> ((ToolBar) node("maintoolbar")).getItems().stream().map(Node::getId).collect(Collectors.toList()));
	}

	/** A new assessment with the small test case imported, as the import handlers do after their file choosers. */
	private void openTestCase() throws Exception {
		click("new_assessment_button");
		// The button sets current_project, so the import has to come after the click.
		importTestCase(MainApplicationController.current_project);
	}

	/**
	 * Only screen coordinates are set, with the primary button down; the tests measure movement
	 * from screen positions, so scene x and y stay 0.
	 */
	private static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double screen_x, double screen_y) {
		return new MouseEvent(type, 0, 0, screen_x, screen_y, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, false, null);
	}

	@Test
	void startShowsTheStartPageOverTheMainView() throws Exception {
		assertEquals("CyberSAGE", stage.getTitle());
		assertEquals(StageStyle.UNDECORATED, stage.getStyle());
		assertEquals(1200, scene.getWidth());
		assertEquals(900, scene.getHeight());
		Parent main_window = node("mainwindow");
		Node start_page = node("start_page");
		assertTrue(start_page.isVisible());
		// The last child is drawn on top, so the start page covers the main view.
		assertSame(start_page, main_window.getChildrenUnmodifiable().get(main_window.getChildrenUnmodifiable().size() - 1));
	}

	@Test
	void newAssessmentOpensTheWorkflowsPage() throws Exception {
		click("new_assessment_button");
		awaitBackgroundWork();
		assertFalse(node("start_page").isVisible());
		assertTrue(MainApplicationController.current_project.getWorkflows().isEmpty());
		assertEquals(List.of("back_button", "next_button", "import_workflow_button"), toolbarIds());
		// The first page has no page before it, so Back is disabled.
		assertTrue(((Button) node("back_button")).isDisabled());
		// Next walks the pages, each with its own tools
		click("next_button");
		assertEquals(List.of("back_button", "next_button", "import_system_button"), toolbarIds());
	}

	/** Runs the task with the server unreachable. */
	private static void withoutServer(Executable task) throws Throwable {
		// The old URI is restored in finally, so later tests reach the server even when the task
		// throws.
		String server = MainApplication.SERVER_URI;
		MainApplication.SERVER_URI = "http://127.0.0.1:1/cybersage/";
		try {
			task.execute();
		} finally {
			MainApplication.SERVER_URI = server;
		}
	}

	@Test
	void sampleCaseLoadsFromTheServer() throws Throwable {
		// a case the server does not give leaves no project behind the start page
		withoutServer(() -> {
			click("meter_reading_button");
			awaitBackgroundWork();
		});
		// A failed sample load must leave no project.
		assertNull(MainApplicationController.current_project);
		assertTrue(node("start_page").isVisible());

		click("meter_reading_button");
		// Loading a sample goes through the server and hides the start page only when done, so
		// this polls instead of joining threads.
		waitUntil(() -> !node("start_page").isVisible());
		awaitBackgroundWork();
		Workflow workflow = (Workflow) MainApplicationController.current_project.getWorkflows().get(0);
		assertEquals("Meter Reading", workflow.name);
		assertEquals(6, MainApplicationController.current_project.getSystemDescription().getComponents().size());
		// the first workflow is drawn with a swim lane per actor
		assertSame(workflow.getFlowGraph().getView(), ((ScrollPane) node("workflow_view")).getContent());
		// Child 0 of the workflow view holds one lane per involved actor.
		Parent lanes = (Parent) ((Parent) workflow.getFlowGraph().getView()).getChildrenUnmodifiable().get(0);
		assertEquals(workflow.getInvolvingActors().size(), lanes.getChildrenUnmodifiable().size());
		// one argument of that workflow, rewritten while loading
		List<TreeItem<Argument>> arguments = MainApplicationController.current_project.getArguments();
		assertEquals(1, arguments.size());
		assertTrue(arguments.get(0).getValue().getArgumentGraph().vertexSet().size() > 1);
	}

	@Test
	void importedWorkflowIsShownOnTheWorkflowsPage() throws Exception {
		openTestCase();
		showPage(SYSTEM);
		click("back_button");
		Workflow workflow = (Workflow) MainApplicationController.current_project.getWorkflows().get(0);
		// Going to another page and back shows the same view object again, not a rebuilt one.
		assertSame(workflow.getFlowGraph().getView(), ((ScrollPane) node("workflow_view")).getContent());
		assertEquals(4, workflow.getFlowGraph().vertexSet().size());
	}

	@Test
	@SuppressWarnings("unchecked")
	void systemPageShowsTheTopologyAndEditsComponents() throws Exception {
		openTestCase();
		showPage(SYSTEM);
		assertSame(MainApplicationController.current_project.getSystemDescription().getTopology().getView(),
				((ScrollPane) node("topology_container")).getContent());
		TableView<SystemComponent> table = node("component_table");
		assertEquals(4, table.getItems().size());

		SystemComponent component = table.getItems().get(0);
		// The first component is given a device class other than its own, so a change of type can
		// be seen.
		DeviceClass other_type = MainApplicationController.current_project.getSystemDescription().getDeviceClasses()
				.stream().filter(type -> type != component.type).findFirst().get();
		fx(() -> {
			// Commit events go to the first three columns in turn, name, role and type, for row 0,
			// as the table sends them after a cell edit.
			Object[] values = { "Renamed", UmlActor.get("MDMS"), other_type };
			for (int column = 0; column < 3; column++) {
				TableColumn<SystemComponent, Object> table_column = (TableColumn<SystemComponent, Object>) table.getColumns().get(column);
				Event.fireEvent(table_column, new TableColumn.CellEditEvent<>(table,
						new TablePosition<>(table, 0, table_column), TableColumn.editCommitEvent(), values[column]));
			}
		});
		assertEquals("Renamed", component.name);
		assertSame(UmlActor.get("MDMS"), component.role);
		assertSame(other_type, component.type);
	}

	@Test
	void attackerPageListsTwoAttacksPerDeviceClass() throws Exception {
		openTestCase();
		showPage(ATTACKER);
		TableView<AttackClass<?, ?>> table = node("attack_skills_table");
		// RTU, Hub and MDMSServer: the two routers share one class
		assertEquals(6, table.getItems().size());
		// Rows come in pairs per class: Compromise on the OS, then Disable on the hardware.
		assertEquals("Compromise", table.getItems().get(0).getAttackGoal());
		assertEquals("OS of RTU", table.getItems().get(0).getTargetDevice().name);
		assertEquals("Disable", table.getItems().get(1).getAttackGoal());
		assertEquals("Hardware of RTU", table.getItems().get(1).getTargetDevice().name);
		assertTrue(table.getItems().get(0).getAbilityLevel().toString().startsWith("Probability success = "));
	}

	@Test
	void untickedRewriterTakesNoPartInTheNextRewrite() throws Exception {
		openTestCase();
		showPage(REWRITE);
		TableView<ArgumentMicroRewriter> table = node("micro_rewriters_table");
		assertEquals(7, table.getItems().size());
		// Each rewriter's index matches its row, 0 through 6.
		for (int i = 0; i < 7; i++)
			assertEquals(i, table.getItems().get(i).index.get());
		ArgumentMicroRewriter attack_rewriter = table.getItems().get(6);
		assertEquals("Attack For Operational Goal Rewriter", attack_rewriter.name.get().trim());

		Argument argument = MainApplicationController.current_project.getArguments().get(0).getValue();
		assertTrue(argument.getArgumentGraph().vertexSet().stream().anyMatch(goal -> goal instanceof DefenseGoal));
		// enabled is set on the FX thread, as a ticked check box in the table would set it.
		fx(() -> attack_rewriter.enabled.set(false));
		showPage(ARGUMENTS);
		// Rewrite reruns the argument with the current rewriter set, so the defence goals must
		// vanish.
		click("rewrite_button");
		awaitBackgroundWork();
		assertFalse(argument.getArgumentGraph().vertexSet().stream().anyMatch(goal -> goal instanceof DefenseGoal));
	}

	@Test
	void argumentsPageLaysTheGraphOutThroughTheServer() throws Exception {
		openTestCase();
		showPage(ARGUMENTS);
		Argument argument = MainApplicationController.current_project.getArguments().get(0).getValue();
		assertSame(argument.getArgumentGraph().getView(), ((ScrollPane) node("argument_view")).getContent());
		assertEquals(List.of("back_button", "next_button", "rewrite_button", "layout_button", "pdfexport_button",
				"imageexport_button"), toolbarIds());

		// The cached DOT is cleared so that the check below reads the output of this layout, not
		// an older one.
		GraphUtils.processed_dot = null;
		click("layout_button");
		awaitBackgroundWork();
		// the laid out graph names its goals, ready for export
		assertTrue(GraphUtils.getDotContent().contains("\"" + argument.root_goal + "\""));
		// Child 1 of the argument view holds the vertices, and each vertex's userData is its goal.
		Parent vertices = (Parent) ((Parent) argument.getArgumentGraph().getView()).getChildrenUnmodifiable().get(1);
		double root_y = 0, lowest_y = 0;
		for (Node vertex : vertices.getChildrenUnmodifiable()) {
			if (vertex.getUserData() == argument.root_goal)
				root_y = vertex.getTranslateY();
			lowest_y = Math.max(lowest_y, vertex.getTranslateY());
		}
		// graphviz puts the root goal on top
		assertTrue(root_y < lowest_y);
		// a label breaks at the last space of its line only, and keeps a long word whole
		assertEquals("Compromise of OS of\n SubstationGatewayController",
				StringUtils.linewrap("Compromise of OS of SubstationGatewayController"));
	}

	@Test
	void evaluationPageShowsTheResultOfTheServer() throws Throwable {
		openTestCase();
		showPage(EVALUATION);
		TableView<Property<?>> table = node("evaluation_table");
		assertEquals(List.of("Assessment goal", "# steps in workflow", "# devices in system",
				"# vertices in argument graph", "Graph generation time (ms)", "Evaluation time (ms)", "Evaluation result"),
				table.getItems().stream().map(Property::getName).collect(Collectors.toList()));
		// Row 2 is the device count, which is four for the test system.
		assertEquals(4, table.getItems().get(2).getValue());
		double result = (Double) table.getItems().get(6).getValue();
		assertTrue(result > 0 && result < 1);
		assertEquals(List.of("back_button", "next_button", "evaluate_button"), toolbarIds());

		// Evaluate again: the table shows the new evaluation, not the first
		Property<?> first_goal_row = table.getItems().get(0);
		click("evaluate_button");
		// The table now shows the rows of the latest result, so the first row is a new Property
		// object.
		assertSame(MainApplicationController.current_project.getEvaluationResult().properties.get(0), table.getItems().get(0));
		assertNotSame(first_goal_row, table.getItems().get(0));

		// an evaluation that fails says so
		withoutServer(() -> {
			// The failure dialog blocks in showAndWait, so firing inside fx would wait until the
			// dialog closed; runLater fires it without waiting, and the test polls for the extra
			// window.
			Platform.runLater(() -> ((Button) node("evaluate_button")).fire());
			waitUntil(() -> Window.getWindows().size() > 1);
		});
		// The extra window is the error alert, whose title says which action failed.
		assertEquals("Evaluation Result", fx(() -> ((Stage) Window.getWindows().stream().filter(w -> w != stage)
				.findFirst().get()).getTitle()));
	}

	@Test
	void closeShowsTheStartPageAgain() throws Exception {
		openTestCase();
		showPage(WORKFLOWS);
		click("close_button");
		assertNull(MainApplicationController.current_project);
		assertTrue(node("start_page").isVisible());
		// Closing also clears the workflow view, so no old graph stays behind the start page.
		assertNull(((ScrollPane) node("workflow_view")).getContent());
	}

	@Test
	@SuppressWarnings("unchecked")
	void aboutAndSettingsDialogsOpenAndClose() throws Exception {
		click("about_button");
		Stage about = fx(() -> (Stage) Window.getWindows().stream().filter(w -> w != stage).findFirst().get());
		assertTrue(about.isShowing());
		// The About close control reacts to a mouse click rather than to fire.
		fx(() -> Event.fireEvent(about.getScene().lookup("#about_close_button"),
				mouse(MouseEvent.MOUSE_CLICKED, 0, 0)));
		assertFalse(about.isShowing());

		click("settings_button");
		Stage settings = fx(() -> (Stage) Window.getWindows().stream().filter(w -> w != stage).findFirst().get());
		TableView<Property<?>> table = (TableView<Property<?>>) settings.getScene().lookup("#configuration_table");
		// The settings table lists exactly the two tool paths, in this order.
		assertEquals(List.of("Path to Graphviz", "Path to libDAI"),
				table.getItems().stream().map(Property::getName).collect(Collectors.toList()));
		fx(() -> ((Button) settings.getScene().lookup("#settings_close_button")).fire());
		assertFalse(settings.isShowing());
	}

	@Test
	void windowAndGraphsFollowTheUser() throws Exception {
		click("fullscreen_button");
		assertTrue(stage.isFullScreen());
		click("fullscreen_button");
		assertFalse(stage.isFullScreen());

		double x = stage.getX(), y = stage.getY();
		fx(() -> {
			// A press at (100, 100) and a drag to (130, 120) must move the window by 30 and 20.
			Event.fireEvent(node("window_bar"), mouse(MouseEvent.MOUSE_PRESSED, 100, 100));
			Event.fireEvent(node("window_bar"), mouse(MouseEvent.MOUSE_DRAGGED, 130, 120));
		});
		assertEquals(x + 30, stage.getX(), 0.5);
		assertEquals(y + 20, stage.getY(), 0.5);

		openTestCase();
		showPage(ARGUMENTS);
		Node view = ((ScrollPane) node("argument_view")).getContent();
		// Control is held and the vertical delta is +40, the scroll that zooms the graph in.
		fx(() -> Event.fireEvent(view, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, true, false, false,
				false, false, 0, 40, 0, 40, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
				ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null)));
		assertTrue(view.getScaleX() > 1);

		// a vertex follows the pointer, in the graph's scale
		Node vertex = ((Parent) ((Parent) view).getChildrenUnmodifiable().get(1)).getChildrenUnmodifiable().get(0);
		// The position is read and the events fired in one FX call, so nothing else runs between
		// them.
		double moved = fx(() -> {
			double vertex_x = vertex.getTranslateX();
			Event.fireEvent(vertex, mouse(MouseEvent.MOUSE_PRESSED, 200, 200));
			Event.fireEvent(vertex, mouse(MouseEvent.MOUSE_DRAGGED, 250, 200));
			return vertex.getTranslateX() - vertex_x;
		});
		// A 50-pixel screen drag is divided by the scale; at a scale of 2 the vertex would move
		// 25.
		assertEquals(50 / view.getScaleX(), moved, 1e-6);
	}

	@Test
	void consoleActionsPrintTheirLines() throws Exception {
		openTestCase();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured with autoflush, and System.out is restored in finally even when a
		// click throws.
		System.setOut(new PrintStream(printed, true));
		try {
			// click waits for each handler on the FX thread, so every line is printed before the
			// stream is restored.
			for (String id : new String[] { "stat_button", "component_position_button", "play_button", "step_button" })
				click(id);
		} finally {
			System.setOut(out);
		}
		Argument argument = MainApplicationController.current_project.getArguments().get(0).getValue();
		String text = printed.toString();
		assertTrue(text.contains("Argument graph size: " + argument.getArgumentGraph().vertexSet().size()), text);
		assertTrue(text.contains("Time taken to rewrite: "), text);
		// The component position action prints each component's name with its x and y.
		assertTrue(text.contains("Smart Meter: [50.0 50.0]"), text);
		// Play and Step each print their own line.
		assertTrue(text.contains("play\n") && text.contains("step\n"), text);
		assertNotEquals(0, argument.getArgumentGraph().vertexSet().size());
	}
}
