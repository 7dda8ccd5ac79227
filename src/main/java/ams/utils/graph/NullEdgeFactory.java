package ams.utils.graph;

import org.jgrapht.EdgeFactory;

/**
 * Edge factory class to be used while importing edges to
 * object graph. Returns a null edge object.
 */
public class NullEdgeFactory implements EdgeFactory<Object, Object> {
    
    /**
     * This is the only instance, because the constructor is private.
     */
    static final EdgeFactory SINGLETON = new NullEdgeFactory();
    
    private NullEdgeFactory() {
    }
    
    /**
     * Always null, so the factory itself never supplies an edge object.
     */
    public Object createEdge(Object sourceVertex, Object targetVertex) {
        // return null edge object
        return null;
    }

}
