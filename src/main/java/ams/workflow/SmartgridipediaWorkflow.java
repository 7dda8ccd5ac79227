package ams.workflow;

import ams.Assessment;
import ams.core.workflow.AbstractWorkflow;
import ams.core.workflow.ActivityState;
import ams.core.workflow.ActivityTransition;
import ams.core.workflow.UmlActor;
import ams.utils.XmlUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jgrapht.DirectedGraph;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <b>Smartgridipedia version</b> of {@link Workflow}.
 * Workflow reader for a specific Enterprise Architect XMI format.
 * 
 * Expected format:
 * <ul>
 * 	<li>workflows are the 'UML:Package' elements of the first package's owned elements;</li>
 * 	<li>each package name is interpreted as a workflow name;</li>
 * 	<li>each pseudo state and action state is interpreted as an activity;</li>
 * 	<li>an activity is associated to an actor via a 'UML:Dependency' element whose
 *      'UML:TaggedValue' children declare an 'ea_sourceType' of 'Actor'; the actor name
 *      is given by the 'ea_sourceName' tagged value and the activity by the dependency supplier.</li>
 * </ul>
 */
public class SmartgridipediaWorkflow extends Workflow {
    
    /**
     * Import workflows from an XMI document.
     * 
     * @param doc_workflow the XMI document
     * @param assessment the assessment
     */
    public static void importWorkflows(Document doc_workflow, Assessment assessment) {
        
        // Descends from the first ownedElement to its first Package, then to that package's first
        // ownedElement. A missing element gives null from item(0), and the next call then throws,
        // which the File and String overloads catch and print.
        Element node_iterator = (Element) doc_workflow
                .getElementsByTagName("UML:Namespace.ownedElement").item(0);
        node_iterator = (Element) node_iterator.getElementsByTagName("UML:Package").item(0);
        node_iterator = (Element) node_iterator
                .getElementsByTagName("UML:Namespace.ownedElement").item(0);
        
        /* fetch actor names associated to activities */
        Map<String, String> entity_role_map = new TreeMap<String, String>();
        
        // getElementsByTagName searches all descendants, so dependencies inside nested packages
        // are collected too.
        NodeList xml_dependencies = node_iterator.getElementsByTagName("UML:Dependency");
        for (int i = 0; i < xml_dependencies.getLength(); i++) {
            Element xml_dependency = (Element) xml_dependencies.item(i);
            NodeList xml_values = xml_dependency.getElementsByTagName("UML:TaggedValue");
            
            boolean action_associated = false;
            String actor_name = null;
            for (int j = 0; j < xml_values.getLength(); j++) {
                Element e = (Element) xml_values.item(j);
                
                // |= makes the order of tagged values irrelevant. actor_name takes the last
                // ea_sourceName seen and may stay null.
                action_associated |= e.getAttribute("tag")
                        .equals("ea_sourceType")
                        && e.getAttribute("value").equals("Actor");
                if (e.getAttribute("tag").equals("ea_sourceName"))
                    actor_name = e.getAttribute("value");
                
            }
            if (action_associated) {
                // The key is the supplier id, which is matched against an activity's xmi.id. A
                // later dependency for the same supplier overwrites an earlier one.
                entity_role_map.put(xml_dependency.getAttribute("supplier"), actor_name);
            }
        }
        
        /* fetch actors (attached to workflow) */
        Set<UmlActor> available_actors = assessment.getAllActors();
        
        /* iterate on workflows */
        List<AbstractWorkflow> workflows = new LinkedList<AbstractWorkflow>();
        // This map is shared across all workflows and keyed by xmi.id.
        Map<String, ActivityState> state_id_map = new TreeMap<String, ActivityState>();
        
        // The search covers all descendants, so nested packages are also read as workflows.
        NodeList xml_wfs = node_iterator.getElementsByTagName("UML:Package");
        for (int i = 0; i < xml_wfs.getLength(); i++) {
            Element xml_wf = (Element) xml_wfs.item(i);
            Workflow new_wf = new SmartgridipediaWorkflow(xml_wf, entity_role_map, state_id_map);
            workflows.add(new_wf);
            
            /* add actors */
            if (available_actors != null)
                available_actors.addAll(new_wf.getInvolvingActors());
        }
        
        assessment.setWorkflows(workflows);
    }

    /**
     * Import workflows from a file object.
     * 
     * @param workflow_file the XML Enterprise Architect file object
     * @param assessment the assessment
     */
    public static void importWorkflows(File workflow_file, Assessment assessment) {
        try {
            // A missing file only prints a message, and the assessment is left unchanged.
            if (workflow_file == null || !workflow_file.exists()) {
                System.out.println("Specified Workflow file does not exist");
                return;
            }
            Document doc_workflow = XmlUtils.getXmlDOM(workflow_file);
            importWorkflows(doc_workflow, assessment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Import workflows from an XML Enterprise Architect source.
     * 
     * @param xml the XML Enterprise Architect source
     * @param assessment the assessment
     */
    public static void importWorkflows(String xml, Assessment assessment) {
        try {
            Document doc_workflow = XmlUtils.getXmlDOM(xml);
            importWorkflows(doc_workflow, assessment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Construct a workflow using the given workflow XML description.
     */
    private SmartgridipediaWorkflow(Element xml_workflow,
            Map<String, String> entity_role_map, Map<String, ActivityState> state_id_map) {
        super();
        
        /* read workflow information */
        this.name = xml_workflow.getAttribute("name");
        
        /* analyse workflow content */
        DirectedGraph<ActivityState, ActivityTransition> graph =
                new DefaultDirectedGraph<ActivityState, ActivityTransition>(ActivityTransition.FACTORY);
        
        /* vertices */
        String[] xml_states_to_read = {
                "UML:PseudoState",
                "UML:ActionState" };
        for (String xml_tag: xml_states_to_read) {
            // The first tag is the pseudo-state tag.
            boolean is_pseudo = xml_tag.equals(xml_states_to_read[0]);
            NodeList xml_activities = xml_workflow.getElementsByTagName(xml_tag);
            
            for (int i = 0; i < xml_activities.getLength(); i++) {
                Element xml_activity = (Element) xml_activities.item(i);
                String activity_id = xml_activity.getAttribute("xmi.id");
                
                // simple check for pseudo state subtype
                String subtype = null;
                // Only pseudo states read "kind", so action states always get a null subtype.
                if (is_pseudo) 
                    if (xml_activity.hasAttribute("kind"))
                        subtype = xml_activity.getAttribute("kind");
                
                ActivityState new_activity = new ActivityState(this,
                        xml_activity.getAttribute("name"),
                        entity_role_map.containsKey(activity_id) ? 
                                UmlActor.get(entity_role_map.get(activity_id)) : null,
                        subtype);
                state_id_map.put(activity_id, new_activity);
                graph.addVertex(new_activity);
            }
        }
        
        /* edges */
        NodeList xml_transitions = xml_workflow.getElementsByTagName("UML:Transition");
        for (int i = 0; i < xml_transitions.getLength(); i++) {
            Element xml_transition = (Element) xml_transitions.item(i);
            ActivityState from = state_id_map.get(xml_transition.getAttribute(
                    "source"));
            ActivityState to = state_id_map.get(xml_transition.getAttribute(
                    "target"));
            // Transitions whose source or target id is not in state_id_map are skipped.
            if (from == null || to == null)
                continue;
            graph.addEdge(from, to);
        }
        this.activity_flow_graph = new WorkflowGraph(graph);
        this.formalize();
    }
    
}
