/*
 * Wraps a JGraphT directed graph and mirrors it as JavaFX nodes: each vertex becomes a Label with
 * wrapped text and each edge a Line between vertex centres, all under one view that supports
 * dragging vertices and zooming with Ctrl and the scroll wheel. Graph queries and edits are
 * forwarded to the wrapped graph, and after a successful edit the matching scene change is mostly
 * queued with Platform.runLater. vertex_map and edge_map link model objects to their nodes, while
 * a vertex node's userData points back to its vertex for the drag and bounds listeners. Any change
 * to a vertex node's bounds re-renders its edges, and layoutWithGraphviz can request new positions
 * that are applied on a later FX pulse.
 */
package ams.utils.graph;

import ams.utils.IResultListener;
import ams.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.Line;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;
import org.jgrapht.Graph;

public class FXGraph <V,E> implements Graph<V,E>, DirectedGraph<V,E>{

	/** Stylesheet for graph component. */
	public static String graph_stylesheet;
	
	/**
	 * Every query is forwarded to this model; the constructor casts its argument, so a graph that
	 * is not a DirectedGraph fails there with ClassCastException.
	 */
	private DirectedGraph<V,E> graph;
	/**
	 * Filled at once by addNodeForVertex, even though the node joins vertices_group later through
	 * runLater.
	 */
	protected Map<V, Node> vertex_map;
	protected Map<E, Node> edge_map;
	protected Group graph_view;
	protected Group vertices_group;
	protected Group edges_group;

	/**
	 * Read by onVertexBoundChanged; while true, size changes do not start performGraphLayout.
	 */
	protected boolean performing_layout;
	
	private IGraphAttributesSupplier<V,E> graphviz_attribute_supplier;
	
	/**
	 * One shared instance is attached to the boundsInParent property of every vertex node.
	 */
	private ChangeListener<? super Bounds> vertex_bound_changed_listener;

	private GraphZoomHandler zoom_event_handler;
	
	private LayoutResultListener layout_listener;

	protected static final boolean DEBUG_LAYOUT = false;
	protected static final boolean DEBUG_BOUND_CHANGED = false;
	
	public FXGraph(Graph<V,E> graph) {
		this.graph = (DirectedGraph<V,E>) graph;
		vertex_map = new HashMap<V, Node>();
		edge_map = new HashMap<E, Node>();
		
		graph_view = new Group();
		// Unmanaged, so a parent pane neither positions nor resizes the view; its scale is the
		// zoom factor used by the zoom and drag handlers.
		graph_view.setManaged(false);
		graph_view.setAutoSizeChildren(true);
		// The static graph_stylesheet is read only here, so changing it later does not affect
		// views that already exist.
		graph_view.getStylesheets().add(graph_stylesheet);
		graph_view.addEventHandler(MouseEvent.ANY, new GraphMouseEventHandler());
		zoom_event_handler = new GraphZoomHandler();
		graph_view.addEventHandler(ScrollEvent.ANY, zoom_event_handler);
		
		vertices_group = new Group();
		edges_group = new Group();
		// Edges are added first so lines are painted beneath the vertex labels.
		graph_view.getChildren().addAll(edges_group, vertices_group);
		
		vertex_bound_changed_listener = new VertexBoundsChangedListener();
		// Must follow creation of the bounds listener, because addNodeForVertex attaches it to
		// every vertex node placed here.
		initializeVerticesLayout();
	}

	@Override
	public E addEdge(V sourceVertex, V targetVertex) {
		// The model changes now; the Line is made later on the FX thread, where AddMissingEdge
		// skips edges that already have a node.
		E edge = graph.addEdge(sourceVertex, targetVertex);
		if (edge != null) {
			Platform.runLater(new AddMissingEdge(edge));
		}
		return edge;
	}
	@Override
	public boolean addEdge(V sourceVertex, V targetVertex, E e) {
		boolean b = graph.addEdge(sourceVertex, targetVertex, e);
		if (b) {
			Platform.runLater(new AddMissingEdge(e));
		}
		return b;
	}
	
	/**
	 * Creates lines for edges without one and adds each edge node to edges_group; it runs once
	 * from the constructor, while edge_map is still empty.
	 */
	protected void addMissingEdges() {
		Node en;
		for (E e : edgeSet()) {
			en = edge_map.get(e);
			if (en == null) {
				en = renderEdge(e, null);
				edge_map.put(e, en);	
			}
			edges_group.getChildren().add(en);
		}		
	}
	
	/**
	 * userData links the node back to v for the handlers, the translation places it, and the
	 * listener keeps its edges in step; the node joins vertices_group later on the FX thread.
	 */
	protected void addNodeForVertex(V v, Node vn, double x, double y) {
		vn.setUserData(v);
		vn.setTranslateX(x);
		vn.setTranslateY(y);
		vn.boundsInParentProperty().addListener(vertex_bound_changed_listener);
		vertex_map.put(v, vn);
		Platform.runLater(new AddNodeToVertexGroup(vn));
	}
	
	@Override
	public boolean addVertex(V v) {
		boolean b = graph.addVertex(v);
		if (b) {
			Node vn = renderVertex(v);
			addNodeForVertex(v, vn, 0, 0);
		}
		return b;
	}
	
	public void beginMassUpdate() {
		
	}
	
	@Override
	public boolean containsEdge(E e) {
		return graph.containsEdge(e);
	}
	@Override
	public boolean containsEdge(V sourceVertex, V targetVertex) {
		return graph.containsEdge(sourceVertex, targetVertex);
	}
	
	@Override
	public boolean containsVertex(V v) {
		return graph.containsVertex(v);
	}
	
	@Override
	public Set<E> edgeSet() {
		return graph.edgeSet();
	}
	
	@Override
	public Set<E> edgesOf(V vertex) {
		return graph.edgesOf(vertex);
	}
	
	public void endMassUpdate() {
		
	}
	
	@Override
	public Set<E> getAllEdges(V sourceVertex, V targetVertex) {
		return graph.getAllEdges(sourceVertex, targetVertex);
	}
	
	@Override
	public E getEdge(V sourceVertex, V targetVertex) {
		return graph.getEdge(sourceVertex, targetVertex);
	}
	
	@Override
	public EdgeFactory<V, E> getEdgeFactory() {
		return graph.getEdgeFactory();
	}
	
	@Override
	public V getEdgeSource(E e) {
		return graph.getEdgeSource(e);
	}
	
	@Override
	public V getEdgeTarget(E e) {
		return graph.getEdgeTarget(e);
	}
	
	@Override
	public double getEdgeWeight(E e) {
		return graph.getEdgeWeight(e);
	}
	
	public Node getView() {
		return graph_view;
	}
	
	public EventHandler<? super ScrollEvent> getZoomHandler() {
		return zoom_event_handler;
	}
	
	@Override
	public Set<E> incomingEdgesOf(V vertex) {
		return graph.incomingEdgesOf(vertex);
	}
	
	@Override
	public int inDegreeOf(V vertex) {
		return graph.inDegreeOf(vertex);
	}
	
	/**
	 * Places vertices on a grid 300 units apart from (30,30), floor(sqrt(n)) per row: for 10
	 * vertices pi is 3, so the rows hold 3, 3, 3 and 1, the second row starting at (30,330).
	 */
	protected void initializeVerticesLayout() {
		Set<V> vertices = vertexSet();
		final int grid_delta = 300;
		double x = 30, y = 30, p = Math.sqrt(vertices.size());
		int pi = (int) p;
		int c = 0;
		for (V v : vertices) {
			addNodeForVertex(v, renderVertex(v), x, y);
			c++;
			if (c == pi) {
				x = 30;
				c = 0;
				y += grid_delta;
			} else {
				x += grid_delta;
			}
		}
		// Runs only after every vertex has a node in vertex_map, which renderEdge needs to look up
		// both endpoints.
		addMissingEdges();
	}
	
	/**
	 * Gets new layout for vertices from graphviz asynchronously and sets it
	 * on the next animation frame.
	 */
	protected synchronized void layoutWithGraphviz() {
		// Prepare data
		if (graphviz_attribute_supplier == null) {
			// By default each vertex is described to the layout engine by its current on-screen
			// size.
			graphviz_attribute_supplier = new SizeOnlyAttributesSupplier();
		}
		// One listener is reused for every request, so successive results all pass through the
		// same UpdateLayoutRunnable.
		if (layout_listener == null) {
			layout_listener = new LayoutResultListener();
		}

		// Do the requesting of layout
		GraphUtils.getPlainLayout(this, graphviz_attribute_supplier, layout_listener);
	}
	
	/**
	 * When a vertex's size has changed, request a layout of the whole graph,
	 * then update all edges related to this vertex.
	 */
	protected void onVertexBoundChanged(V v, Node vn, Bounds old, Bounds newb) {
		// we layout all nodes because when the size of one node changed, the layout should change for all other nodes.
		if (!performing_layout && (Math.abs(newb.getWidth() - old.getWidth()) > 1.0 || Math.abs(newb.getHeight() - old.getHeight()) > 1.0)) {
			// Only a change of more than one unit in width or height counts as a resize; a smaller
			// change or a pure move only refreshes edges.
			performGraphLayout();
		}
		
		// Runs for every bounds change, including moves from dragging or a new layout, so the
		// lines follow their vertices.
		updateEdgesOf(v);
	}
	
	
	@Override
	public int outDegreeOf(V vertex) {
		return graph.outDegreeOf(vertex);
	}
	
	@Override
	public Set<E> outgoingEdgesOf(V vertex) {
		return graph.outgoingEdgesOf(vertex);
	}
	
	public void performGraphLayout() {
		
	}
	
	public void printVertexPositions() {
		Node vn;
		for (V v: vertexSet()) {
			vn = vertex_map.get(v);
			if (vn != null) {
				System.out.println(v+": ["+vn.getTranslateX()+" "+vn.getTranslateY()+"]");
			}
		}
	}
	
	@Override
	public boolean removeAllEdges(Collection<? extends E> edges) {
		if (edges == null) return false;
		// Every edge is tried even after a failure; the result is true only if all of them were
		// removed.
		boolean allremoved = true;
		for (E e : edges) 
			allremoved &= removeEdge(e);
		return allremoved;
	}
	
	@Override
	public Set<E> removeAllEdges(V sourceVertex, V targetVertex) {
		Set<E> edges = getAllEdges(sourceVertex, targetVertex);	
		// A null result from getAllEdges is passed back unchanged.
		if (edges == null) return null;
		
		removeAllEdges(edges);
		return edges;
	}
	
	@Override
	public boolean removeAllVertices(Collection<? extends V> vertices) {
		if (vertices == null) return false;		
		boolean allremoved = true;
		for (V v : vertices) 
			allremoved &= removeVertex(v);
		return allremoved;
	}
	
	@Override
	public boolean removeEdge(E e) {
		boolean b = graph.removeEdge(e);
		if (b) {
			// The node leaves edge_map now and leaves the scene later on the FX thread.
			Node n = edge_map.remove(e);		
			Platform.runLater(new RemoveNodeInEdgeGroup(n));
		}
		return b;
	}
	
	@Override
	public E removeEdge(V sourceVertex, V targetVertex) {
		E e =  graph.removeEdge(sourceVertex, targetVertex);
		if (e != null) {
			Node n = edge_map.remove(e);		
			Platform.runLater(new RemoveNodeInEdgeGroup(n));
		}
		return e;
	}
	
	@Override
	public boolean removeVertex(V v) {
		// Edges touching v are removed through this class first so their lines leave edge_map and
		// the scene; removing the vertex from the wrapped graph would drop those edges from the
		// model but not their nodes.
		List<E> edges = new ArrayList<E>();
		
		// Matches are collected into a list before removal, so edgeSet is not changed while it is
		// being walked.
		for (E e : edgeSet()) {
			if (getEdgeSource(e).equals(v) || getEdgeTarget(e).equals(v)) {
				edges.add(e);
			}  
		}		
		removeAllEdges(edges);
		
		boolean b = graph.removeVertex(v);
		if (b) {
			Node n = vertex_map.remove(v);		
			Platform.runLater(new RemoveNodeInVertexGroup(n));
		}
		return b;
	}
	
	/**
	 * Reuses n when it is already a Line and stretches it between the centres of both vertex
	 * nodes' parent bounds; a label at translate (330,30) sized 100 by 40 gives the point
	 * (380,50). Both endpoints must already have nodes, or the bounds lookup throws
	 * NullPointerException.
	 */
	protected Node renderEdge(E e, Node n) {
		Line el;
		if (n instanceof Line) {
			el = (Line) n;
		} else {
			el = new Line();
		}
		
		V v0 = graph.getEdgeSource(e);
		V v1 = graph.getEdgeTarget(e);
		Node vn0 = vertex_map.get(v0);
		Node vn1 = vertex_map.get(v1);
		Bounds nb0 = vn0.getBoundsInParent();
		Bounds nb1 = vn1.getBoundsInParent();
		el.setStartX((nb0.getMinX() + nb0.getMaxX()) / 2);
		el.setStartY((nb0.getMinY() + nb0.getMaxY()) / 2);
		el.setEndX((nb1.getMinX() + nb1.getMaxX()) / 2);
		el.setEndY((nb1.getMinY() + nb1.getMaxY()) / 2);
		el.getStyleClass().add("edge");
		return el;
	}
	
	protected Node renderVertex(V v) {
		return renderVertex(v, vertex_map.get(v));
	}
	/**
	 * The passed node is not used: a new Label is built each time, with the vertex's toString
	 * wrapped at the default width.
	 */
	protected Node renderVertex(V v, Node n) {
		Label l = new Label(StringUtils.linewrap(v.toString()));
		l.getStyleClass().add("vertex");
		return l;		
	}
	
	/**
	 * Tries to replace the old vertex in the graph with the new vertex
	 * by preserving all edges.
	 */
	public void replaceVertex(V oldVertex, V newVertex) {
		if (oldVertex != newVertex && !oldVertex.equals(newVertex)) {
			addVertex(newVertex);
			// Each edge is recreated with the old endpoint replaced by the new vertex, so a
			// self-loop stays a self-loop; the new edges come from the edge factory, so edge
			// objects and weights are not carried over.
			for (E e : edgesOf(oldVertex)) {
				V v0 = getEdgeSource(e);
				V v1 = getEdgeTarget(e);
				if (v0.equals(oldVertex))
					v0 = newVertex;
				if (v1.equals(oldVertex))
					v1 = newVertex;
				addEdge(v0, v1);
			}
			// Removing the old vertex last also deletes its old edges and their lines, after the
			// copies exist.
			removeVertex(oldVertex);
		}
	}
	
	/**
	 * This re-renders all vertices. Necessary to update css.
	 */
	public void updateAllVertices() {
		for (V v : vertexSet())
			updateVertex(v);
	}
	/**
	 * Takes each edge's node out, re-renders it against the current vertex bounds and adds it
	 * back, creating one if it was missing; unlike most edit paths it changes edges_group
	 * directly, not through runLater.
	 */
	protected void updateEdgesOf(V v) {		
		for (E e : graph.edgesOf(v)) {
			Node en = edge_map.get(e);
			if (en != null) {
				edges_group.getChildren().remove(en);
			}
			en = renderEdge(e, en);
			edge_map.put(e, en);
			edges_group.getChildren().add(en);
		}
	}
	/**
	 * A vertex without a node gets one at the origin; otherwise a new label replaces the old one
	 * at the same translation, the old one leaving the group at once and the new one joining
	 * later.
	 */
	public void updateVertex(V v) {
		Node vn = vertex_map.get(v);
		if (vn == null) {
			vn = renderVertex(v);
			addNodeForVertex(v, vn, 0, 0);
		} else {
			Node nvn = renderVertex(v);
			vertices_group.getChildren().remove(vn);
			addNodeForVertex(v, nvn, vn.getTranslateX(), vn.getTranslateY());
		}
	}
	
	@Override
	public Set<V> vertexSet() {
		return graph.vertexSet();
	}
	
	/* ******************************************************************
	 * Listeners and handlers
	 * ******************************************************************/
	private class VertexBoundsChangedListener implements ChangeListener<Bounds>{
		@Override
		public void changed(ObservableValue<? extends Bounds> observable, Bounds oldValue, Bounds newValue) {
			// The observable is a node's boundsInParent property, whose bean is that node; the
			// vertex comes back through the userData set in addNodeForVertex.
			Node vn = (Node) ((ReadOnlyObjectProperty<Bounds>) observable).getBean();
			V v = (V) vn.getUserData();
			// Bounds changes from nodes of vertices no longer in the graph are ignored.
			if (containsVertex(v)) 
				onVertexBoundChanged(v, vn, oldValue, newValue);
		}
	}
	
	/**
	 * Moves each vertex node to its position in the layout map, skipping vertices with no node or
	 * no point; setLayoutResult stores the map and then schedules run, so if a newer result
	 * arrives before run executes, run applies the newer map.
	 */
	private class UpdateLayoutRunnable implements Runnable {
		private Map<V, Point2D> layout;

		@Override
		public synchronized void run() {
			Node n;
			Point2D p;
			for (V v : layout.keySet()) {
				n = vertex_map.get(v);
				if (n == null) continue;
				p = layout.get(v);
				if (p == null) continue;
				n.setTranslateX(p.getX());
				n.setTranslateY(p.getY());
			}
		}
		
		public void setLayoutResult(Map<V, Point2D> layout) {
			this.layout = layout;
			Platform.runLater(this);
		}
	}
	
	/**
	 * Passes each non-null layout result to one UpdateLayoutRunnable, created on the first result.
	 */
	private class LayoutResultListener implements IResultListener<Map<V,Point2D>> {
		private UpdateLayoutRunnable layout_updater;
		
		@Override
		public synchronized void onResultReady(Map<V,Point2D> result) {
			if (result == null) return;
			if (layout_updater == null) {
				layout_updater = new UpdateLayoutRunnable();
			}
			layout_updater.setLayoutResult(result);
		}		
	}

	/**
	 * Describes the graph to the layout engine by size alone: every edge gets minlen=2, vertices
	 * are not fixed-size, and a vertex's bounds are divided by 72, so a 144 by 36 label becomes
	 * width=2.0 height=0.5.
	 */
	private class SizeOnlyAttributesSupplier implements IGraphAttributesSupplier<V,E>{

		@Override
		public double getDPI() {
			return 72.0;
		}

		@Override
		public String getEdgeAttribute(E e, V source, V target) {
			return null;
		}

		@Override
		public String getGlobalEdgeAttributes() {
			return "minlen=2";
		}

		@Override
		public String getGlobalVertexAttributes() {
			return "fixedsize=false";
		}

		@Override
		public String getVertexAttribute(V vertex) {
			Node n = vertex_map.get(vertex);
			if (n == null)
			 return null;
			
			Bounds b = n.getBoundsInParent();
			return "width="+b.getWidth()/getDPI()+
					" height="+b.getHeight()/getDPI();
		}		
		
	}
	
	/**
	 * With Ctrl held, minus divides the view scale by 1.25 and the keypad add key multiplies it by
	 * 1.25, keeping X and Y equal.
	 */
	private class GraphKeyEventHandler implements EventHandler<KeyEvent> {

		@Override
		public void handle(KeyEvent event) {
			if (event.isControlDown()) {
				switch (event.getCode()) {
				case MINUS:
					double s1 = graph_view.getScaleX() / 1.25;
					graph_view.setScaleX(s1);
					graph_view.setScaleY(s1);
					break;
				case ADD:
					double s2 = graph_view.getScaleX() * 1.25;
					graph_view.setScaleX(s2);
					graph_view.setScaleY(s2);
					break;
				default:
					break;
				}
			}
		}
		
	}
	
	/**
	 * On press it records the screen position; each drag moves the nearest ancestor with userData
	 * by the screen delta divided by the view scale, then resets the reference point, so at scale
	 * 2 a 10 pixel drag moves the node 5 units. A drag that finds no such ancestor is not
	 * consumed.
	 */
	private class GraphMouseEventHandler implements EventHandler<MouseEvent> {
		double cx, cy;
		boolean dragging = false;
		
		@Override
		public void handle(MouseEvent event) {
			EventType<? extends MouseEvent> type = event.getEventType(); 
				
			if (type == MouseEvent.MOUSE_PRESSED) {
				cx = event.getScreenX();
				cy = event.getScreenY();
				dragging = false;
				event.consume();
			} else if (type == MouseEvent.MOUSE_DRAGGED) {
				dragging = true;
				double dx = event.getScreenX() - cx;
				double dy = event.getScreenY() - cy;
				Node n = (Node) event.getTarget();
				while (n != null && n.getUserData() == null) {
					n = n.getParent();
				}
				if (n == null) return;
				dx /= graph_view.getScaleX();
				dy /= graph_view.getScaleY();
				n.setTranslateX(n.getTranslateX() + dx);
				n.setTranslateY(n.getTranslateY() + dy);
				cx = event.getScreenX();
				cy = event.getScreenY();
				event.consume();
			} else if (type == MouseEvent.MOUSE_RELEASED) {
				event.consume();
			}
		}
		
	}
	
	/**
	 * With Ctrl held, a positive deltaY multiplies the scale by 1.25 and any other deltaY divides
	 * it, so one step from 1.0 gives 1.25 or 0.8; scrolling without Ctrl is left alone.
	 */
	private class GraphZoomHandler implements EventHandler<ScrollEvent> {
		
		@Override
		public void handle(ScrollEvent event) {
			if (event.isControlDown()) {
				double s = 1.25;
				s = graph_view.getScaleX() * (event.getDeltaY() > 0 ? s : 1/s);
				graph_view.setScaleX(s);
				graph_view.setScaleY(s);
			}
		}
		
	}
	
	/**
	 * Adds a prepared vertex node to vertices_group when run on the FX thread.
	 */
	private class AddNodeToVertexGroup implements Runnable {
		
		private Node node;
		
		public AddNodeToVertexGroup(Node node) {
			this.node = node;
		}

		@Override
		public void run() {
			FXGraph.this.vertices_group.getChildren().add(node);
		}
		
	}
	
	/**
	 * Adds a line only if the edge still has no node, so scheduling the same edge twice adds one
	 * line; both endpoint nodes must be in vertex_map by the time it runs.
	 */
	private class AddMissingEdge implements Runnable {
		
		E edge;
		
		public AddMissingEdge(E edge) {
			this.edge = edge;
		}

		@Override
		public void run() {
			if (!FXGraph.this.edge_map.containsKey(edge)) {
				Node n = renderEdge(edge, null);
				edge_map.put(edge, n);
				FXGraph.this.edges_group.getChildren().add(n);
			}			
		}
	}

	/**
	 * Removes a line from edges_group; its entry left edge_map when this was scheduled.
	 */
	private class RemoveNodeInEdgeGroup implements Runnable {
		Node n;
		RemoveNodeInEdgeGroup(Node n) {
			this.n = n;
		}
		@Override
		public void run() {
			FXGraph.this.edges_group.getChildren().remove(n);
		}
	}

	private class RemoveNodeInVertexGroup implements Runnable {
		Node n;
		RemoveNodeInVertexGroup(Node n) {
			this.n = n;
		}
		@Override
		public void run() {
			FXGraph.this.vertices_group.getChildren().remove(n);
		}
		
	}
}
