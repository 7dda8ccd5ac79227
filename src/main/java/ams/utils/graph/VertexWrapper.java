package ams.utils.graph;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Wrapper class for graph vertices.
 * 
 * @param <V> graph vertex type
 */
public class VertexWrapper<V> {

    /**
     * Written as an XML attribute when bound.
     */
    @XmlAttribute
    public int id;

    public V vertex;

    public VertexWrapper() {
    }

    public VertexWrapper(V vertex, int id) {
        this.vertex = vertex;
        this.id = id;
    }

    /**
     * For example, "V_3 [x]".
     */
    public String toString() {
        return "V_" + id + " [" + vertex + "]";
    }

}
