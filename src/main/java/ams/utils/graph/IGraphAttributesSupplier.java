package ams.utils.graph;

/**
 * Attribute supplier for vertices and edges in graphs.
 * 
 * @param <V> the vertex type
 * @param <E> the edge type
 */
public interface IGraphAttributesSupplier<V, E> {
    
    /**
     * Get the vertex style attributes.
     */
    public String getVertexAttribute(V vertex);
    
    /**
     * Get the edge style attributes.
     * @param edge the edge
     * @param source the edge source
     * @param target the edge target
     */
    public String getEdgeAttribute(E edge, V source, V target);
    
    /**
     * Get global vertex style.
     */
    public String getGlobalVertexAttributes();
    
    /**
     * Get global edge style.
     */
    public String getGlobalEdgeAttributes();
    
    /**
     * Get the DPI value (scale factor between pixels and width unit).
     * @return the DPI value
     */
    public double getDPI();
    
}
