package ams.system;

import ams.MainApplication;
import ams.core.system.SystemComponent;
import ams.core.system.SystemLink;
import ams.utils.graph.FXGraph;

import java.io.IOException;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.jgrapht.Graph;

public class SystemTopology extends FXGraph<SystemComponent, SystemLink> {
	private static final boolean DEBUG = false; // denote test

	public SystemTopology(Graph<SystemComponent, SystemLink> base) {
		super(base);
	}

	@Override
	protected void initializeVerticesLayout() {
		// Vertices are placed at their stored coordinates before edges are added.
		for (SystemComponent vertex : vertexSet()) {
			Node layout = renderVertex(vertex);
			addNodeForVertex(vertex, layout, vertex.x, vertex.y);
		}

		// add links after node positions
		addMissingEdges();
	}

	/**
	 * Add status for link color representation.
	 *
	 * @param edge system link
	 * @param layout node passed to the default edge rendering
	 * @return Graph edge layout.
	 */
	@Override
	protected Node renderEdge(SystemLink edge, Node layout) {
		// Style classes are added on top of the default rendering. The comparison is
		// case-sensitive, and other values add nothing.
		Node edge_layout = super.renderEdge(edge, layout);

		if (edge.security != null) {
			if (edge.security.equals("Trusted"))
				edge_layout.getStyleClass().add("trustedlink");
			else if (edge.security.equals("Untrusted"))
				edge_layout.getStyleClass().add("untrustedlink");
		}

		return edge_layout;
	}

	// enrich vertex with type icon
	@Override
	protected Node renderVertex(SystemComponent vertex) {
		try {
			URL icon = null;
			String IMAGE_LOCATION = "/ams/res/images/";

			// A missing type becomes "", which matches no icon and falls back to the base
			// rendering.
			String device_type = vertex.type != null ? vertex.type.name : "";
			Class<?> app = MainApplication.application_class;

			// select icon per class
			if (device_type.equals("RTU"))
				icon = app.getResource(IMAGE_LOCATION + "rtu.fxml");
			else if (device_type.equals("MTU"))
				icon = app.getResource(IMAGE_LOCATION + "dcu.fxml");
			else if (device_type.equals("HMI"))
				icon = app.getResource(IMAGE_LOCATION + "hmi.fxml");
			else if (device_type.equals("Hub"))
				icon = app.getResource(IMAGE_LOCATION + "ami_router.fxml");
			else if (device_type.endsWith("Server"))
				icon = app.getResource(IMAGE_LOCATION + "ami_mdms.fxml");

			// keep self-drawn icon
			if (icon == null) {
				return super.renderVertex(vertex);
			}

			// load vertex layout from fxml
			VBox layout = FXMLLoader.load(app.getResource("/ams/res/fxml/SystemComponent.fxml"));

			// text label
			Label label = (Label) layout.getChildren().get(0);
			label.setText(vertex.name);

			Node image = FXMLLoader.load(icon);
			layout.getChildren().add(0, image); // label at bottom

			return layout;
		} catch (IOException ex) {
			// A load failure is printed and the vertex falls back to the base rendering.
			ex.printStackTrace();
			return super.renderVertex(vertex);
		}
	}
}
