/*
 * Provides helpers for JGraphT graphs: returning the stored equal vertex, clearing a graph,
 * copying vertices and edges into another graph, and replacing a vertex while moving its edges.
 * getDot turns a graph into Graphviz dot text and names each vertex by System.identityHashCode.
 * getPlainLayout lays that text out through a local dot process or a server, maps the node lines
 * of the plain output back to vertices by the same codes, and returns top-left points scaled by
 * the supplier's DPI. As a side effect it leaves the dot text, with laid-out ids replaced by
 * quoted vertex strings, in processed_dot for getDotContent.
 */
package ams.utils.graph;

import ams.MainApplication;
import ams.core.IFunction;
import ams.utils.IResultListener;
import ams.utils.NetworkUtils;
import ams.utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.geometry.Point2D;

import org.jgrapht.DirectedGraph;
import org.jgrapht.Graph;

public class GraphUtils {
    private static final boolean DEBUG_GRAPHVIZ_PLAIN = false;

    /**
     * Group 1 is the node name and groups 2, 4, 6 and 8 are its four numbers; only unsigned
     * decimals match, so other node lines are skipped by the caller.
     */
    public static final Pattern GRAPHVIZ_PLAIN_NODE_LINE_PATTERN = Pattern
            .compile("node ([0-9]+) ([0-9]+(\\.[0-9]+)?) ([0-9]+(\\.[0-9]+)?) ([0-9]+(\\.[0-9]+)?) ([0-9]+(\\.[0-9]+)?) .*");

    /**
     * Add a vertex to a graph. If the vertex is already existing in the graph, return
     * the existing equivalent vertex. Otherwise return the new vertex.
     * 
     * @param <V> the vertex type
     * @param graph the graph
     * @param vertex the vertex to add
     * @return the vertex contained in the graph
     */
    @SuppressWarnings("unchecked")
    public static <V> V addVertex(Graph<V, ?> graph, V vertex) {
        // containsVertex goes by equals, so the loop looks for the instance the graph already
        // holds and returns it, letting callers share one object per equal value.
        if (graph.containsVertex(vertex)) {
            /* check if perfect equivalent vertex is existing */
            for (V v: graph.vertexSet()) {
                if (v.equals(vertex))
                    return v;
            }
        } else {
            graph.addVertex(vertex);
        }
        return vertex;
    }

    /**
     * Completely clears the given graph.
     * 
     * @param <V>
     * @param <E>
     * @param graph the graph
     */
    @SuppressWarnings("unchecked")
    public static <V, E> void clearGraph(Graph<V, E> graph) {
        // Copies into an array first because removing vertices while iterating the live vertexSet
        // would modify it during iteration; removing a vertex also drops its edges, so no separate
        // edge pass is needed.
        Object[] vertices = graph.vertexSet().toArray(new Object[graph.vertexSet().size()]);
        for (int i = 0; i < vertices.length; i++)
            graph.removeVertex((V) vertices[i]);
    }

    /**
     * Works in two passes: all vertices are converted and recorded in vertexMap first, so each
     * edge can look up the converted forms of both endpoints.
     */
    public static <V, E, TV, TE> void cloneGraph(Graph<V, E> graphOrigin,
            Graph<TV, TE> graphTarget, IFunction<V, TV> vertexFunction,
            IFunction<E, TE> edgeFunction) throws Exception {
        Map<V, TV> vertexMap = new HashMap<V, TV>();
        for (V v: graphOrigin.vertexSet()) {
            TV tv = vertexFunction.eval(v);
            graphTarget.addVertex(tv);
            vertexMap.put(v, tv);
        }
        for (E e: graphOrigin.edgeSet()) {
            V vsource = graphOrigin.getEdgeSource(e);
            V vtarget = graphOrigin.getEdgeTarget(e);
            graphTarget.addEdge(vertexMap.get(vsource), vertexMap.get(vtarget),
                    edgeFunction.eval(e));
        }
    }

    /**
     * Vertex and edge objects are added to the target as they are; vertexMap maps each vertex to
     * itself.
     */
    public static <V, E> void cloneGraph(Graph<V, E> graphOrigin, Graph<V, E> graphTarget) {
        Map<V, V> vertexMap = new HashMap<V, V>();
        for (V v: graphOrigin.vertexSet()) {
            V tv = v;
            graphTarget.addVertex(tv);
            vertexMap.put(v, tv);
        }
        for (E e: graphOrigin.edgeSet()) {
            V vsource = graphOrigin.getEdgeSource(e);
            V vtarget = graphOrigin.getEdgeTarget(e);
            graphTarget.addEdge(vertexMap.get(vsource), vertexMap.get(vtarget), e);
        }
    }

    /**
     * Return a dot representation of the given graph.
     * 
     * @param graph the assessment graph to be represented
     * @param supplier the attributes supplier to be used
     * @return the dot representation
     */
    public static <V, E> String getDot(Graph<V, E> graph,
            IGraphAttributesSupplier<V, E> supplier) throws Exception {
        assert (supplier != null);
        
        StringBuilder sb = new StringBuilder();
        
        String edgechar;
        // Directed graphs get a digraph with "->" edges; any other graph gets "--".
        if (graph instanceof DirectedGraph) {
            sb.append("digraph G { ");
            edgechar = " -> ";
        }
        else {
            sb.append("graph G {");
            edgechar = " -- ";
        }
        
        String global_node_attr = supplier.getGlobalVertexAttributes();
        String global_edge_attr = supplier.getGlobalEdgeAttributes();
        
        // Without global vertex attributes, id="\N" sets each node's id to its own name.
        sb.append("node [" + (global_node_attr == null ? "id=\"\\N\"" : global_node_attr) + "]; ");
        if (global_edge_attr != null)
            sb.append("edge [" + global_edge_attr + "]; ");
        
        
        /* vertices */
        for (V v: graph.vertexSet()) {
            // Vertices are named by identity code, so two objects that are equal under equals
            // still become separate nodes; getPlainLayout maps names back through the same code.
            sb.append(System.identityHashCode(v));
            String attr = supplier.getVertexAttribute(v);
            if (attr != null)
                sb.append(" [" + attr + "]; ");
            else
                sb.append("; ");
        }
        
        /* edges */
        for (E e: graph.edgeSet()) {
            V source = graph.getEdgeSource(e);
            V target = graph.getEdgeTarget(e);
            int s = System.identityHashCode(source);
            int t = System.identityHashCode(target);
            sb.append(s + edgechar + t);
            String attr = supplier.getEdgeAttribute(e, source, target);
            if (attr != null)
                sb.append("[" + attr + "]; ");
            else
                sb.append("; ");
        }
        sb.append("}");
        
        /* escape line breaks inside quoted strings */
        StringBuilder sb_dot = new StringBuilder();
        // Flips at each double quote, so a newline between quotes is written as the two characters
        // \n and attribute strings keep their line breaks in the dot text.
        boolean under_string = false;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c == '\"') {
                under_string = !under_string;
            }
            if (c == '\n' && under_string)
                sb_dot.append("\\n");
            else
                sb_dot.append(c);
        }
        return sb_dot.toString();
    }

    /**
     * Shared static state, overwritten on each getPlainLayout call.
     */
    public static String processed_dot;

    public static String getDotContent() {
        return processed_dot;
    }

    public static <V, E> Map<V, Point2D> getPlainLayout(Graph<V, E> graph,
            IGraphAttributesSupplier<V, E> supplier) throws Exception {
        /* initialize */
        Map<V, Point2D> map = new HashMap<V, Point2D>();
        // Identity code to vertex, built from the same codes getDot writes as node names.
        Map<Integer, V> vertex_id_map = new TreeMap<Integer, V>();
        for (V v: graph.vertexSet())
            vertex_id_map.put(System.identityHashCode(v), v);
        
        String dotString = getDot(graph, supplier);
        processed_dot = dotString;
        String plainString = "";
        
        // A client posts the dot text to the server's graphviz endpoint and uses the returned text
        // in place of the local process output.
        if (MainApplication.AS_CLIENT == false) {
            /* perform layout using the 'system' dot command */
            Process dot_process = null;
            try {
                // -Tplain asks dot for the plain text format, and -y inverts the y coordinates.
                dot_process = new ProcessBuilder("dot", "-Tplain", "-y").start();
                OutputStream os = dot_process.getOutputStream();
                os.write(dotString.getBytes());
                os.write("\n".getBytes());
                os.flush();
                 
                BufferedReader in = new BufferedReader(new InputStreamReader(dot_process.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // The loop ends at the plain format's "stop" line rather than at end of
                    // stream, since dot's input is left open and the process is only killed in the
                    // finally block.
                    if (line.equals("stop"))
                        break;
                    sb.append(line).append('\n');
                }
                plainString = sb.toString();
            } catch (Exception e) {
                System.out.println("Error executing graphviz!");
                e.printStackTrace();
                // Any failure yields null; the finally block still kills the process.
                return null;
            } finally {
                ProcessUtils.killProcess(dot_process);
            }
        } else {
            /* send graph to server */
            plainString = NetworkUtils.post(MainApplication.SERVER_URI + "graphviz",
                            "text/dot", dotString.getBytes());
        }
        if (plainString == null)
            return null;
        
        String[] lines = plainString.split("\\n");
        // Reused for each node line, and all four entries are overwritten each time.
        double[] rect = new double[4];
        
        for (String line: lines) {
            if (!line.startsWith("node"))
                continue;
            
            Matcher matcher = GRAPHVIZ_PLAIN_NODE_LINE_PATTERN.matcher(line);
            if (!matcher.matches())
                continue;
            
            String id_str = matcher.group(1);
            int id = Integer.parseInt(id_str);
            V v = vertex_id_map.get(id);
                
            /* replace id by string version of the vertex */
            processed_dot = processed_dot.replaceAll("(?<![0-9.])" + id_str + "(?![0-9.])",
                    Matcher.quoteReplacement("\"" + v.toString() + "\""));
            
            /* extract bounds */
            for (int i = 0; i < 4; i++) {
                String s = matcher.group(2 + i * 2);
                // Plain output gives center x, center y, width and height in inches; DPI turns
                // them into pixels.
                rect[i] = Double.parseDouble(s) * supplier.getDPI();
            }
            
            // Example at DPI 72: center x 1.5 and width 0.75 give 108 and 54, so the left edge is
            // 108 - 27 = 81.
            rect[0] -= rect[2] / 2.0; // center locates node; top-left expected
            rect[1] -= rect[3] / 2.0;
            
            Point2D point = new Point2D(rect[0], rect[1]);
            map.put(v, point);
        }
        return map;
    }

    public static <V, E> void getPlainLayout(Graph<V, E> graph,
            IGraphAttributesSupplier<V, E> supplier, IResultListener<Map<V, Point2D>> listener) {
        try {
            // Runs on the calling thread; an exception becomes a null result handed to the
            // listener.
            listener.onResultReady(getPlainLayout(graph, supplier));
        } catch (Exception e) {
            System.out.println("Exception while generating layout: " + e);
            listener.onResultReady(null);
        }
    }

    public static <V, E> void replaceVertex(Graph<V, E> graph, V v1, V v2) {
        if (v1 == v2 || v1.equals(v2))
            return;
        System.out.println("Add " + v2);
        graph.addVertex(v2);

        // Iterates a copy of v1's edges because edges are added while the loop runs. Each edge is
        // re-added through the graph's edge factory with v1 swapped for v2, so a self-loop on v1
        // becomes one on v2 and the old edge objects are not carried over.
        for (E e: new ArrayList<E>(graph.edgesOf(v1))) {
            V s = graph.getEdgeSource(e);
            V t = graph.getEdgeTarget(e);
            graph.addEdge(s.equals(v1) ? v2 : s, t.equals(v1) ? v2 : t);
        }
        System.out.println("Remove " + v1);
        // Removing v1 also removes its old edges, leaving only the re-created ones on v2.
        graph.removeVertex(v1);
    }

}
